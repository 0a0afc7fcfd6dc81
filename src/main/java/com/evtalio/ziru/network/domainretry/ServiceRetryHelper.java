/*
 * Switches requests for a configured base URL to alternate server addresses when they fail, and
 * keeps all of its state in static maps shared by every caller. initServerRetryData loads each
 * base URL's alternate list into urlInfos, and callers register in-flight requests with
 * addRequestTempList. On a retryable failure, handRequestInfo checks the switch budget and
 * rewrites the request path through getModifyUrl. On success, retrySuccessed records the URL that
 * worked and resets the switch count once at most this request remains registered. The
 * upgradeRetryed flag selects a second index rule in getModifyUrl and getServiceCurrentUrl.
 */
package com.evtalio.ziru.network.domainretry;

import android.text.TextUtils;

import com.evtalio.ziru.network.handler.ResultCallback;
import com.evtalio.ziru.network.NetRequest;
import com.evtalio.ziru.network.client.result.RequestMethods;
import com.evtalio.ziru.utils.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRetryHelper {
	/**
	 * Keyed by a request's base URL (getUrl); only requests whose base URL is a key here take part
	 * in switching.
	 */
	public static HashMap<String, ServiceUrlInfo> urlInfos = new HashMap<String, ServiceUrlInfo>();
	/**
	 * Requests registered per base URL; a request must be registered before it may switch, and the
	 * list size decides when the switch count is reset.
	 */
	public static HashMap<String, ArrayList<NetRequest>> requestInfoMap = new HashMap<String, ArrayList<NetRequest>>();
	
	/**
	 * When true, getModifyUrl and getServiceCurrentUrl use their upgrade rules instead of the
	 * per-entry isRetryed logic.
	 */
	private static boolean upgradeRetryed = false;
	
	/**
	 * Global list position that getServiceCurrentUrl uses in upgrade mode, independent of each
	 * entry's own index.
	 */
	private static int currentIndex = 0;

	/**
	 * Returns true when the request has been pointed at an alternate URL and should be sent again;
	 * the caller does the resend.
	 */
	public static synchronized boolean handRequestInfo(NetRequest request,ResultCallback callback) {
		if(isCanRetry(request)){
			modifySendRequest(request,callback);
			return true;
		}else{
			return false;
		}
	}
	private static void modifySendRequest(NetRequest request,ResultCallback callback) {
		// The path is replaced as a whole, so GET parameters must be appended again after the new
		// address.
		if (request.getMethod().equals(RequestMethods.HttpMethod.GET)) {
			request.setPath(getModifyUrl(request)+"?"+request.getParams().getUrlParams(true));
		}else{
			request.setPath(getModifyUrl(request));
		}
	}

	/**
	 * Variant for transport failures: switching is tried only if isRetryException accepts the
	 * error.
	 */
	public static synchronized boolean handRequestInfo(NetRequest request, ResultCallback callback,Exception e) {
		if(isRetryException(request, e)){
			Logger.i("isCanRetry==" + isCanRetry(request));
			if(isCanRetry(request)){
				modifySendRequest(request, callback);
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	public static synchronized boolean isCanRetry(NetRequest request){
		boolean isCanRetry = false;
		if(urlInfos.containsKey(request.getUrl())){
			ServiceUrlInfo serviceUrlInfo = urlInfos.get(request.getUrl());
			Logger.d("info.getRequest_number()=" + serviceUrlInfo.getRequest_number());
			Logger.d("info.getServiceUrls().length()=" + serviceUrlInfo.getServiceUrls().length());
			Logger.d("hasRequestInfo(requestInfo)=" + hasRequestInfo(request));
			// Budget rule: with three alternates, switching is allowed while request_number is 0
			// or 1, so there are at most two switches until resetRequestNumber clears the count.
			isCanRetry = (serviceUrlInfo.getRequest_number() < serviceUrlInfo.getServiceUrls().length()-1) && hasRequestInfo(request);
			// Every request with a configured base URL is marked cancelled, whatever the outcome;
			// setCurrentRequestUrl acts only on requests carrying this flag.
			request.setCancelled(true);
		}
		return isCanRetry;
	}
	
	public static synchronized int getRequestSize(NetRequest request){
		if(requestInfoMap.containsKey(request.getUrl())){
			return requestInfoMap.get(request.getUrl()).size();
		}else{
			return 0;
		}
	}
	
	public static synchronized void removeAllRequestInfo(){
		if(requestInfoMap.size() > 0){
			try {
				Iterator<Map.Entry<String, ArrayList<NetRequest>>> iter = requestInfoMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, ArrayList<NetRequest>> entry = iter.next();
					ArrayList<NetRequest> arrayList = entry.getValue();
					// The lists are emptied but their keys stay, so later registrations reuse the
					// existing list objects.
					arrayList.clear();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void removeRequestInfo(NetRequest request) {
		if(requestInfoMap.containsKey(request.getUrl())){
			ArrayList<NetRequest> arrayList = requestInfoMap.get(request.getUrl());
			if(arrayList != null && arrayList.size() > 0){
				// Removes one entry found through equals; a request that was added twice stays in
				// the list once.
				arrayList.remove(request);
			}
		}
	}
	public static synchronized boolean hasRequestInfo(NetRequest request) {
		if(urlInfos.containsKey(request.getUrl())){
			ArrayList<NetRequest> arrayList = requestInfoMap.get(request.getUrl());
			if(arrayList != null && arrayList.contains(request)){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}

	public static synchronized void addRequestTempList(NetRequest requestInfo){
		Logger.d("addRequestTempList=");
		// Requests whose base URL is not in urlInfos are ignored, and the same request can be
		// added more than once.
		if(urlInfos.containsKey(requestInfo.getUrl())){
			ArrayList<NetRequest> arrayList = requestInfoMap.get(requestInfo.getUrl());
			if(arrayList == null){
				arrayList = new ArrayList<NetRequest>();
				requestInfoMap.put(requestInfo.getUrl(), arrayList);
			}
			arrayList.add(requestInfo);
			Logger.d("requestInfos.size=" + arrayList.size());
		}
	}


	/**
	 * 根据获取每个服务器Url的另一个地址。
	 */
	public static synchronized String getModifyUrl(NetRequest requestInfo) {
		String url = requestInfo.getPath();
		ServiceUrlInfo info = urlInfos.get(requestInfo.getUrl());
		int index = 0;
			// Normal rule: the first switch for this base URL moves one past the request's current
			// path. Later switches advance only if the path still equals the stored index;
			// otherwise they follow a switch another request already made. Example with [A, B, C]
			// and path A: 0+1 = 1 gives B, and resending from B finds position 1, equal to the
			// stored 1, which gives 2 and C.
			if (!upgradeRetryed) {
				// 首先看本次调用是否做过切换。
				if (!info.isRetryed()) { // 本次调用没有做过切换 直接加载下一个节点。
					info.setRetryed(true); // 标记该调用切换节点。
					index = getCurrentUrlIndex(url, info.getServiceUrls())+1;
				} else {
					if (getCurrentUrlIndex(url, info.getServiceUrls()) == info.getIndex()) {
						index = info.getIndex() + 1;
					} else {
						index = info.getIndex();
					}
					info.setRetryed(true);
				}
			} else {
				// Upgrade rule: the first switch in a cycle starts from the path's position and
				// later ones from the stored index; both then advance by one.
				if(info.getRequest_number() == 0){
					index = getCurrentUrlIndex(url, info.getServiceUrls());
				}else{
					index = info.getIndex();
				}
				index++;
			}
		JSONArray array = info.getServiceUrls();
		int number = info.getRequest_number() + 1;  //已经提交次数加一。
		info.setRequest_number(number);
		Logger.d("number=========" + number);
	   Logger.d("index=========" + index);
		if(index >= array.length()){   //索引超出服务列表个数 则又从第一个开始提交。
			index = 0;
		}
		info.setIndex(index);  // 第几个。
		// The chosen position is kept on the request so that setCurrentRequestUrl can record the
		// alternate that actually succeeded.
		requestInfo.setStatus(index);
		try {
			url = info.getServiceUrls().getString(index);
		} catch (Exception e) {
			e.printStackTrace();
			// If the entry cannot be read, the returned URL stays the original path and the state
			// falls back to the first alternate and the base URL.
			info.setIndex(0);
			info.setCurrentUrl(requestInfo.getUrl());
		}
		urlInfos.put(requestInfo.getUrl(), info);
		return url;
	}
	
	/**
	 * Uses an exact string match; an unmatched URL or a JSON read error yields 0, so an unknown
	 * path is treated as the first alternate.
	 */
	public static int getCurrentUrlIndex(String url,JSONArray arrays){
		try {
			for(int i=0;i<arrays.length();i++){
				String s1 = arrays.getString(i);
				if(url.equals(s1)){
					return i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static boolean isRetryStatusCode(int statusCode){
		boolean status = false;
		int[] status_code = {502,503,504,404};
		int len = status_code.length;
		for(int i=0;i<len;i++){
			if(statusCode == status_code[i]){
				status = true;
				break;
			}
		}
		return status;
	}

	/**
	 * Unknown keys, entries that have not switched in normal mode, and read failures all return
	 * the input URL unchanged.
	 */
	public static String getServiceCurrentUrl(String url){
		try {
			if(urlInfos.containsKey(url)){
				ServiceUrlInfo info = urlInfos.get(url);
				if (!upgradeRetryed) {
					if(info.isRetryed()){
						url = info.getCurrentUrl();
					}
				}else {
					if (info.getServiceUrls().length() > currentIndex) {
						url = info.getServiceUrls().getString(currentIndex);
					} else {
						if (info.isRetryed()) {
							url = info.getCurrentUrl();
						}
					}
				}
		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	public static boolean isUpgradeRetryed() {
		return upgradeRetryed;
	}
	public static void setUpgradeRetryed(boolean upgradeRetryed) {
		ServiceRetryHelper.upgradeRetryed = upgradeRetryed;
	}

	public static synchronized boolean isRetryException(NetRequest requestInfo, Exception error) {
		boolean retry = false;
		try {
			String url = requestInfo.getUrl();
			String domainUrl = new URL(url).getHost();
			// Any failure against a host whose name contains "upgrade" is retryable, whatever the
			// exception type; a malformed URL ends in the catch and gives false.
			if(!TextUtils.isEmpty(domainUrl)&&domainUrl.contains("upgrade")){
				return true;
			}
			if (error instanceof SSLException) {
				retry = true;
			} else if (error instanceof UnknownHostException) {
				retry = true;
			} else if (error instanceof ConnectException) {
				retry = true;
			} else if (error instanceof SocketException) {
				retry = true;
			} else if (error instanceof HttpHostConnectException) {
				retry = true;
			} else if (error instanceof NoHttpResponseException) {
				retry = true;
			} else if (error instanceof ConnectionPoolTimeoutException) {
				retry = true;
			} else if (error instanceof ConnectTimeoutException) {
				retry = true;
			} else {
				// Other errors are not retried; their class and message are passed to
				// ExceptionManager instead.
				String errorMessage = error.getClass().getName() + ":" + error.getMessage();
				ExceptionManager.getInstance().setExceptionMessage(errorMessage);
				Logger.d("errorMessage=========" + errorMessage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retry = false;
		}
		Logger.d("isRetryException==" + retry);
		return retry;
	}

	public static synchronized void resetRequestNumber(NetRequest requestInfo) {
		try {
			if(requestInfo != null && requestInfo.getUrl() != null){
				if(urlInfos.containsKey(requestInfo.getUrl())){
					ServiceUrlInfo info = urlInfos.get(requestInfo.getUrl());
					// The count is reset only after at least one switch, and only while fewer than
					// two requests remain registered, which includes this one. The index is then
					// realigned to the position of currentUrl, so the next switch starts from the
					// working address.
					if(info.getRequest_number() >= 1 && getRequestSize(requestInfo) < 2){
						urlInfos.get(requestInfo.getUrl()).setRequest_number(0);
						String url = info.getCurrentUrl();
						JSONArray array = info.getServiceUrls();
						for(int i=0;i<array.length();i++){
							try {
								if(url.equals(array.getString(i))){
									urlInfos.get(requestInfo.getUrl()).setIndex(i);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The request is unregistered whether or not the count was reset.
					removeRequestInfo(requestInfo);
					Logger.d("getRequestSize==" + getRequestSize(requestInfo));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 当本次重试成功，将当前重试成功的url用于该次调用中后续的接口调用。
	 */
	public static synchronized void retrySuccessed(NetRequest requestInfo){
		Logger.d("retrySuccessed======");
		// Order matters: currentUrl must be updated first so that resetRequestNumber realigns the
		// index to the address that just worked.
		setCurrentRequestUrl(requestInfo);
		resetRequestNumber(requestInfo);
	}
	
	public static synchronized void setCurrentRequestUrl(NetRequest requestInfo){  //重试成功后设置当前URL。
		try {
			if(requestInfo != null && requestInfo.getUrl() != null){
				if(urlInfos.containsKey(requestInfo.getUrl())){
					if(!requestInfo.isCancelled()){ //正常提交任务。
						return;
					}
					ServiceUrlInfo info = urlInfos.get(requestInfo.getUrl());
					try {
						info.setCurrentUrl(info.getServiceUrls().getString(requestInfo.getStatus()));//访问成功时存储当前对应的url。
						Logger.d("setCurrentRequestUrl======" + info.getCurrentUrl() +"/"+info.getIndex());
					} catch (Exception e) {
						e.printStackTrace();
						// An out-of-range status falls back to the base URL and the first
						// alternate.
						info.setCurrentUrl(requestInfo.getUrl());
						info.setIndex(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static synchronized void clearRetryData(){
		// Only the alternate lists are dropped; the requests registered in requestInfoMap stay.
		urlInfos.clear();
	}
	public static void setCurrentIndex(int currentIndex) {
		ServiceRetryHelper.currentIndex = currentIndex;
	}
	public static int getCurrentIndex() {
		return currentIndex;
	}
	public static boolean isCanUsed(String url){
		long start = System.currentTimeMillis();
		boolean reachable = false;
		try { 
			String host = URI.create(url).getHost();
			Logger.d("host=" + host);
			Process p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + host);//ping一次
			// Blocks until the ping process exits; only exit code 0 counts as reachable, and any
			// IO or interrupt failure returns false.
			int status = p.waitFor();
			reachable = status == 0;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		long end = System.currentTimeMillis();
		Logger.i("timer==" + (end - start) + reachable);
		return reachable;
	}  

	public static boolean isSuccessRetryDomain(String url){
		boolean retry = false;
		// Matches any of these words as a substring of the host name; an empty or malformed URL
		// returns false.
		String[] domain_names = new String[]{"download","upgrade","file"};
		if(!TextUtils.isEmpty(url)){
			try {
				String domain_url = new URL(url).getHost();
				for(int i=0;i<domain_names.length;i++){
					if(domain_url.contains(domain_names[i])){
						retry = true;
						break;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return retry;
	}
	
	public static void initServerRetryData(JSONObject urlsObject){
		try {
			Iterator<String> iterator = urlsObject.keys();
			while(iterator.hasNext()){
				String url = iterator.next();
				// Each key is a base URL whose value is its alternate list, copied into a new
				// array. A key that is already present gets a fresh entry with zero switches, and
				// a JSON error stops the loop but keeps the entries already added.
				JSONArray array = urlsObject.getJSONArray(url);
				ServiceUrlInfo info = new ServiceUrlInfo();
				info.setCurrentUrl(url);
				info.setIndex(0);
				JSONArray arrays = new JSONArray();
				for(int i=0;i<array.length();i++){
					arrays.put(i, array.get(i));
				}
				info.setServiceUrls(arrays);
				urlInfos.put(url, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
