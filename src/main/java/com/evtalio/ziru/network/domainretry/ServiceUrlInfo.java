/*
 * Holds the mutable retry state for one base URL, kept in ServiceRetryHelper's urlInfos map: the
 * alternate list, the last address that worked, the position reached and the switches made since
 * the last success.
 */
package com.evtalio.ziru.network.domainretry;

import org.json.JSONArray;

public class ServiceUrlInfo {
	
	//升级域名切换相关定义,切换域名
	private JSONArray serviceUrls; //返回的地址list
	private String currentUrl;  //上次访问成功的url
	private String keyUrl;
	private boolean isRetryed = false; //域名切换状态记录，切换过后设置为 true。
	/**
	 * getModifyUrl wraps any value at or past the list's end back to 0.
	 */
	private int index;           //urls列表中的index
	private int request_number;  //切换次数，切换时+1，重试成功后重置为0

	
	public String getCurrentUrl() {
		return currentUrl;
	}
	public int getIndex() {
		return index;
	}
	public String getKeyUrl() {
		return keyUrl;
	}
	
	public int getRequest_number() {
		return request_number;
	}
	public JSONArray getServiceUrls() {
		return serviceUrls;
	}
	public boolean isRetryed() {
		return isRetryed;
	}
	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setKeyUrl(String keyUrl) {
		this.keyUrl = keyUrl;
	}
	
	public void setRequest_number(int request_number) {
		this.request_number = request_number;
	}
	public void setRetryed(boolean isRetryed) {
		this.isRetryed = isRetryed;
	}
	public void setServiceUrls(JSONArray serviceUrls) {
		this.serviceUrls = serviceUrls;
	}
	
	
}
