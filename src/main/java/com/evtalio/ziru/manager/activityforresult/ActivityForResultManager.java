/*
 * Keeps one shared registry, created on first use, that maps request codes to one-shot
 * activity-result listeners. A caller registers a listener with addListener before starting the
 * other activity. When a result arrives, callbackResult finds the listener for that code, calls
 * it, removes it and reports whether one was found. Registering again under the same code replaces
 * the earlier listener.
 */
package com.evtalio.ziru.manager.activityforresult;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class ActivityForResultManager {

	private static ActivityForResultManager manager= null;
	public static final int OPEN_CAMERA =2001;//打开相机
	public static final int OPEN_PHOTO =2002;//拍照
	public static final int CROP_IMAGE =2003;//剪切图片
	public static final int OPEN_CAMERA_NEW =2004;
	public static final int OPEN_CANTACTS =2005;//打开通讯录
	public static final int OPEN_MOXIE =2006;//调用第三方，魔蝎公积金
	public static final int OPEN_PHONE_NYMBER =2007;//获取手机联系人号码
	public static final int GET_CHOSE_PHONE_CONTACTS =2008;//选择手机联系人
	public static final int GET_CHOSE_Extral_SD =2009;//选择外部sd卡
	public static final int  GET_CHOSE_SHARE =2010;//分享

	/**
	 * Request code to listener, at most one listener per code.
	 */
	public HashMap<Integer,OnActivityForResult> map=new HashMap<>();
	public static ActivityForResultManager getInstance(){
		if(manager==null){
			manager=new ActivityForResultManager();
		}
		return manager;
	}
	public void addListener(int requestCode, OnActivityForResult listener){
		map.put(requestCode, listener);
	}

	/**
	 * Returns false when no listener is registered for requestCode, so the caller can fall back to
	 * its own handling.
	 */
	public boolean callbackResult(int requestCode, int resultCode, Intent data){
		boolean isBack=false;
		for (Map.Entry<Integer, OnActivityForResult> onActivityForResult:map.entrySet()
			 ) {
			int key=onActivityForResult.getKey();
			if(key==requestCode){
				OnActivityForResult listener=onActivityForResult.getValue();
				listener.onActivityResult(requestCode,resultCode,data);
				// The entry is removed during the iteration, so the break right after it is
				// needed; continuing the loop after the removal would throw
				// ConcurrentModificationException.
				deleteListener(key, listener);
				isBack= true;
				break;
			}
		}
		return isBack;
	}
	public void deleteListener(int requestCode, OnActivityForResult listener){
		map.remove(requestCode);
	}
}
