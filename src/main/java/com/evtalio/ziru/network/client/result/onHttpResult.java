package com.evtalio.ziru.network.client.result;

/**
 * 网络传输层状态监听
 */
public interface onHttpResult {
	/**
	 * 网络传输层返回的状态
	 * @param state 请求状态
	 * @param data 请求返回的实体
	 */
	public void onHttpResult(final int state, final String data);

}
