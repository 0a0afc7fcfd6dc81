/*
 * Turns a CDO request into the single-entry Params sent to the server: its XML, encrypted when a
 * key is configured and URL-encoded for GET. OkHttp responses are mapped to Android Messages with
 * what 1 and a status in arg1: 0 for a readable 200 body, 4 for a missing response or an empty or
 * unreadable body, 7 for HTTP 555 and 5 for anything else. Alongside posting, the handlers clear
 * ServiceRetryHelper state, drop the request from RequestRegistry and close the response.
 */
package com.evtalio.ziru.network.client;

import android.os.Message;
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.network.NetRequest;
import com.evtalio.ziru.network.Params;
import com.evtalio.ziru.network.RequestRegistry;
import com.evtalio.ziru.network.client.okhttpclient.request.OkHttpTransport;
import com.evtalio.ziru.network.client.result.RequestMethods;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.network.handler.HttpCallback;
import com.evtalio.ziru.network.handler.ResultCallback;
import com.evtalio.ziru.utils.encrypt.Encryptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class RequestUtils {
	/**
	 * Also serves as the lock object for lazily creating the shared encryptor.
	 */
	private static String CHARSET = "UTF-8";
	private static Encryptor encryptor = null;
	/**
	 * Returns null when the CDO yields no XML. For example, with a key set and type GET, the XML
	 * is encrypted and then URL-encoded before being stored under "$$CDORequest$$".
	 */
	public  static Params buildParams(RequestMethods.HttpMethod type, String[] serviceResult, CDO body)
			throws UnsupportedEncodingException {
		String content = body.toXML();
		Params params = null;
		if(content!=null){
			synchronized(CHARSET){
                // Created at most once, and only after ENCRYPT_KEY becomes non-empty; until then
                // content goes out unencrypted.
                if(!TextUtils.isEmpty(ZiRuConstants.ENCRYPT_KEY)&&encryptor==null){
                    encryptor = new Encryptor(ZiRuConstants.ENCRYPT_KEY, ZiRuConstants.ENCRYPT_KEY1);
                }

            }
            if(encryptor!=null){
                content = encryptor.encrypt(content);
            }
			if(type==RequestMethods.HttpMethod.GET){
				content = URLEncoder.encode(content, "UTF-8");
			}
			params = new Params();
			params.put("$$CDORequest$$", content);
		}
		return params;
		
	}
	/**
	 * Packs content into obj, the caller's status into arg1 and the HTTP code into arg2, then
	 * sends the message to the handler.
	 */
	public static void postMessage(int type, Object content, HttpCallback handler,int statusCode,int httpcode){
		Message msg = new Message();
		msg.what = type;
		msg.obj = content;
        msg.arg1 = statusCode;
        msg.arg2 = httpcode;
        handler.sendMessage(msg);

	}
	/**
	 * Same packing as postMessage but without an HTTP code, for ResultCallback handlers.
	 */
	public static void postTransMessage(int type, Object content, ResultCallback handler,int statusCode){
		Message msg = new Message();
		msg.what = type;
		msg.obj = content;
		msg.arg1 = statusCode;
		handler.sendMessage(msg);

	}
	public static void handleResponse(NetRequest req, okhttp3.Response response, HttpCallback handler){
		if(response==null){
			// A missing response counts as status 4 with HTTP code 0, and the request's retry and
			// registry state is still cleared.
			postMessage(1,response, handler, 4, 0);
			ServiceRetryHelper.retrySuccessed(req);
			RequestRegistry.remove(req);
		}else{
			// A cancelled upgrade request that returned a non-retry code records its status as the
			// current retry index and sets the upgrade-retried flag. That flag makes DomainRouter
			// fall back to default hosts.
			if(!ServiceRetryHelper.isRetryStatusCode(response.code())&&req!=null&&req.isCancelled()&&req.getPath().contains("upgrade")){

				ServiceRetryHelper.setCurrentIndex(req.getStatus());
				ServiceRetryHelper.setUpgradeRetryed(true);

			}
            if(response.code()==HttpURLConnection.HTTP_OK) {
				okhttp3.ResponseBody body = response.body();
				if (body != null && !TextUtils.isEmpty(body.toString())) {
					try {
						// string() consumes the body, so it is read only once here. An IOException
						// downgrades the result to status 4, with the Response object posted
						// instead of text.
						postMessage(1, body.string(), handler, 0, response.code());
					} catch (IOException e) {
						e.printStackTrace();
						postMessage(1, response, handler, 4, response.code());
					}
				} else {
					postMessage(1, response, handler, 4, response.code());
				}
				ServiceRetryHelper.retrySuccessed(req);
				RequestRegistry.remove(req);
			}else if(response.code()==555){
				postMessage(1,response, handler, 7, response.code());
				ServiceRetryHelper.retrySuccessed(req);
				RequestRegistry.remove(req);
			}else if(req!=null){
				ServiceRetryHelper.retrySuccessed(req);
				RequestRegistry.remove(req);
				postMessage(1,response, handler, 5, response.code());

			}else{
				postMessage(1,response, handler, 5, response.code());
			}
			// Every branch with a response ends here, so the response is closed whichever status
			// was posted.
			if(response!=null){
				response.close();
			}
		}
	}

	/**
	 * Applies the same mapping as handleResponse for ResultCallback handlers, with one extra case.
	 * A retryable code from a domain that ServiceRetryHelper marks as retry-capable is handed back
	 * to the transport instead of posting status 5.
	 */
	public static void handleTransResponse(OkHttpTransport transport, NetRequest req, okhttp3.Response response, ResultCallback handler){
		if(response==null){
			postTransMessage(1,response, handler, 4);
			ServiceRetryHelper.retrySuccessed(req);
			RequestRegistry.remove(req);
		}else{
			if(!ServiceRetryHelper.isRetryStatusCode(response.code())&&req!=null&&req.isCancelled()&&req.getPath().contains("upgrade")){

				ServiceRetryHelper.setCurrentIndex(req.getStatus());
				ServiceRetryHelper.setUpgradeRetryed(true);

			}
			if(response.code()==HttpURLConnection.HTTP_OK){
				okhttp3.ResponseBody body = response.body();
				String bodystring = null;
				try {
					bodystring = body.string();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(body!=null&&!TextUtils.isEmpty(bodystring)){
					postTransMessage(1,bodystring, handler, 0);
				}else{
					postTransMessage(1,response, handler, 4);
				}
				ServiceRetryHelper.retrySuccessed(req);
				RequestRegistry.remove(req);
			}else if(response.code()==555){
				postTransMessage(1,response, handler,7);
				ServiceRetryHelper.retrySuccessed(req);
				RequestRegistry.remove(req);
			}else if(req!=null){
				// In that case the retry state and the registry entry are left in place. The
				// response is still closed below once transport.handleResponse returns, so the
				// transport must be done with it by then.
				if(ServiceRetryHelper.isRetryStatusCode(response.code())&&ServiceRetryHelper.isSuccessRetryDomain(req.getUrl())){
					transport.handleResponse(req,response,handler);
				}else{
					ServiceRetryHelper.retrySuccessed(req);
					RequestRegistry.remove(req);
					postTransMessage(1,response, handler,5);
				}

			}else{
				postTransMessage(1,response, handler,5);
			}
			if(response!=null){
				response.close();
			}
		}
	}
	/**
	 * Checks that url, the CDO and both name fields are present, throwing IllegalArgumentException
	 * otherwise, and returns the service name then the transaction name; names "user" and "login"
	 * give ["user", "login"].
	 */
	public static String[] getServiceNames(String url, CDO body) {
		if(TextUtils.isEmpty(url)){
			throw new IllegalArgumentException("url must not be null");
		}
		if(body==null){
			throw new IllegalArgumentException("cdoRequest must not be null");
		}
		String serviceName = body.getStringValue("strServiceName");
		String transName = body.getStringValue("strTransName");
		if(TextUtils.isEmpty(serviceName)){
			throw new IllegalArgumentException("strServiceName must not be null");
		}
		if(TextUtils.isEmpty(transName)){
			throw new IllegalArgumentException("strTransName must not be null");
		}
		String[] results = new String[2];
		results[0] = serviceName;
		results[1] = transName;
		return results;
	}

}
