/*
 * Gives callers one-call wrappers over OkHttpManager for GET, form POST, multipart POST, file
 * upload, raw-body POST and download. Each method builds a fresh HttpCallback bound to the main
 * looper. Both its success and failure paths feed the caller's single onHttpResult method, passing
 * the code and either the result or the error text. Each instance owns one OkHttpManager created
 * from the cookie jar given to the constructor, so every request made through it shares that jar.
 */
package com.evtalio.ziru.network.client;

import android.content.Context;
import android.os.Looper;

import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.client.okhttpclient.ZRParameterList;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.okhttpclient.request.OkHttpManager;
import com.evtalio.ziru.network.client.result.onHttpResult;
import com.evtalio.ziru.network.handler.HttpCallback;

import java.io.File;

public class RequestSender {
	private Context context;
	private InMemoryCookieJar cookieJar;
	/**
	 * Built once in the constructor and reused by every send method, so all requests go through
	 * the same manager and cookie jar.
	 */
	private OkHttpManager client;
	public RequestSender(Context context,InMemoryCookieJar cookieJar){
		this.context = context;
		this.cookieJar = cookieJar;
		client = new OkHttpManager(context,cookieJar);
	}
	
	/**
	 * The cast on null selects the Params overload of get. A caller tells success from failure
	 * only by the code, since both paths call the same onHttpResult method.
	 */
	public void send(final onHttpResult callback,String url){
		client.get(url, (Params) null, new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				// Runs the base HttpCallback handling before the caller sees the result.
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	/**
	 * Sends params as a form POST; results are reported exactly as in send.
	 */
	public void sendWithParams(final onHttpResult callback,String url,Params params){
		client.postForm(url, params, new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	/**
	 * Same contract as sendWithParams, but goes through postMultipart with a ZRParameterList.
	 */
	public void sendWithParameterList(final onHttpResult callback,String url,ZRParameterList params){
		client.postMultipart(url, params, new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	
	public void sendFile(final onHttpResult callback,String url,File file){
		client.upload(url, file, new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	/**
	 * Wraps the path in a File without checking that it exists; otherwise identical to sendFile.
	 */
	public void sendFilePath(final onHttpResult callback,String url,String filepath){
		client.upload(url, new File(filepath), new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code, result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	/**
	 * bodyType and body are handed to postRaw unchanged.
	 */
	public void sendRaw(final onHttpResult callback,String url,String bodyType,String body){
		client.postRaw(url, bodyType, body, new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
	}
	/**
	 * Unlike the other methods, this one takes the callback last; dest is wrapped in a File as the
	 * download target.
	 */
	public void downloadFile(String url, String dest, final onHttpResult callback){
		client.download(url, new File(dest), new HttpCallback(Looper.getMainLooper()){

			@Override
			public void onSuccess(int code,String result) {
				super.onSuccess(code,result);
				callback.onHttpResult(code,result);
			}

			@Override
			public void onFailure(int code,String error) {
				super.onFailure(code,error);
				callback.onHttpResult(code,error);
			}
			
		});
		
	}

	
}
