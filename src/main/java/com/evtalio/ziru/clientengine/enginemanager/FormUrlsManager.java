/*
 * Maps form names to target urls read from config, and resolves any url to the one that should
 * actually be opened.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 路径映射
 */
public class FormUrlsManager {
	public HashMap<String, String> formURls = new HashMap<>();

	/**
	 * 根据指定的URL，返回实际应该打开的URL（如果在formURls中有配置 "表单编号" -> "目标地址" 且当前传入URL的表单编号跟配置中的相同，
	 * 则返回最新配置的“目标地址”；否则不带协议的.htm地址补上file://前缀，其余返回原样url）
	 */
	public String getFormUrl(String url){
		if (formURls.containsKey(url)) {
			url = formURls.get(url);
		} else {
			if (url.contains(".htm") && !url.startsWith("file:") && !url.startsWith("http")) {
				url = "file://" + url;
			}
		}
		return url;
	}

	/**
	 * 初始化formURls
	 */
	public void initFormUrlsData(JSONObject jsonObject) {
		formURls.clear();
		try{
			if (jsonObject != null){
				JSONObject nObject;
				Iterator<String> iterator = jsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// Common and android entries share one map, so on a duplicate name the key the
					// iterator reaches last wins.
					if ("android".equals(key)|| "common".equals(key)) {
						nObject = jsonObject.getJSONObject(key);
						Iterator<String> iter = nObject.keys();
						while (iter.hasNext()) {
							String urlName = iter.next();
							String urlValue = nObject.getString(urlName);
							formURls.put(urlName, urlValue);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
