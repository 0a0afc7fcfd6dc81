/*
 * Sends a service CDO through OkHttpTransport after letting the shared DomainRouter rewrite the
 * URL's host for that service.
 */
package com.evtalio.ziru.network.client;

import android.content.Context;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.okhttpclient.request.OkHttpTransport;
import com.evtalio.ziru.network.handler.ResultCallback;
import com.evtalio.ziru.network.routing.DomainRouter;

public class ServiceDispatcher {
	
	private OkHttpTransport transport;
	private Context context;
	private DomainRouter domainRouter;
	public ServiceDispatcher(Context context, InMemoryCookieJar cookieJar,DomainRouter domainRouter){
		this.context = context;
		transport = new OkHttpTransport(context, cookieJar);
		this.domainRouter = domainRouter;

	}
	
	/**
	 * Cancels transport requests tagged with the observer rather than storing it.
	 */
	public void setObserver(Object observer){
		transport.cancel(observer);
	}


	public void dispatch(String url, CDO body, final ResultCallback callback,final Object tag) {
			// The URL is rewritten on every call, so router config or user changes apply to the
			// next dispatch.
			url = domainRouter.rewriteUrl(body,url);
			transport.postService(url, body,
					callback, tag);

	}
}
