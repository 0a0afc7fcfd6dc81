/*
 * Holds one row of the response cache: the request key, when caching began, how long it lasts and
 * the stored response. All four are strings that match the data_cache columns CacheDao reads and
 * writes.
 */
package com.evtalio.ziru.manager.cache.bean;

public class CacheEntry {
	private String reqKey;// 唯一标识
	private String startTime;// 缓存起始日期
	private String life;// 缓存时长
	private String response;// 上次缓存数据

	public String getReqKey() {
		return reqKey;
	}

	public void setReqKey(String reqKey) {
		this.reqKey = reqKey;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getLife() {
		return life;
	}

	public void setLife(String life) {
		this.life = life;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
