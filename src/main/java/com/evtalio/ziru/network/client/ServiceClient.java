/*
 * Runs each CDO transaction on a background pool. It stamps the platform and returns a cached
 * response when a cache rule matches. Otherwise it sends the request through ServiceDispatcher,
 * decrypts the reply when an encryption key is set, hands it to the caller on the main looper and
 * caches it asynchronously. The DomainRouter created here is shared with the dispatcher, so
 * updateConfig and setUserId change where later transactions are sent.
 */
package com.evtalio.ziru.network.client;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.ZiRuConstants;
import com.evtalio.ziru.manager.responsecache.ResponseCacheManager;
import com.evtalio.ziru.manager.cache.bean.CacheEntry;
import com.evtalio.ziru.manager.cache.bean.CacheInterface;
import com.evtalio.ziru.network.client.okhttpclient.cookie.InMemoryCookieJar;
import com.evtalio.ziru.network.client.result.onTransResult;
import com.evtalio.ziru.network.handler.ResultCallback;
import com.evtalio.ziru.network.routing.DomainRouter;
import com.evtalio.ziru.utils.encrypt.Encryptor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceClient {
	private ServiceDispatcher dispatcher = null;
	private Context context = null;
	private Encryptor encryptor;
	private DomainRouter domainRouter ;
	private InMemoryCookieJar cookieJar;
	
	public ServiceClient(Context context, InMemoryCookieJar cookieJar){
		this.context = context;
		this.domainRouter = new DomainRouter();
		dispatcher = new ServiceDispatcher(context, cookieJar,domainRouter);
		this.cookieJar = cookieJar;
	}

	/**
	 * Synchronized because transactions on different pool threads may call it at the same time;
	 * the encryptor is built once the key is non-empty.
	 */
	private synchronized void initEncryptor(){
		if(!TextUtils.isEmpty(ZiRuConstants.ENCRYPT_KEY)&&encryptor==null){
			 encryptor = new Encryptor(ZiRuConstants.ENCRYPT_KEY, ZiRuConstants.ENCRYPT_KEY1);
		}
		
	}

	/**
	 * With an unbounded queue the pool never grows past its two core threads, so at most two
	 * transactions run at once and the rest wait in order.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(2,  
	        Integer.MAX_VALUE, 60, TimeUnit.SECONDS,  
	        new LinkedBlockingQueue<Runnable>(),  
	        new ThreadPoolExecutor.DiscardOldestPolicy()
	);

	public void sendTransaction(final onTransResult callback, final CDO cdo,final Object observer) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Set on every transaction before the cache lookup, so the cache key matches the
				// request that is sent and stored.
				cdo.setStringValue("strPlatform", "ANDROID");
				//1. 先根据业务名称找到对应的缓存器
				CacheInterface cache = ResponseCacheManager.getInstance(context).findRule(cdo);
				CacheEntry cacheEntry = null;
				// The cache key is the CDO's XML after strPlatform is set. The storage mode must
				// parse as an integer, or the transaction ends with an exception on the pool
				// thread.
				if(cache != null) {
					//2. 如果找到，则去动态的存储器获取对应的缓存对象，如果有，就结束流程
					cacheEntry = ResponseCacheManager.getInstance(context).getCachedEntry(cdo.toXML(), Integer.parseInt(cache.getStorageMode().trim()));
					if (cacheEntry != null) {
						// A cache hit calls back on the pool thread, not on the main looper as the
						// network path does.
						callback.onTransResult(cacheEntry.getResponse());
						return;
					}
				}
				//3. 如果没有缓存对象，执行正常流程
				//初始化encryptor
				initEncryptor();
				// observer travels as the request tag, which setObserver later passes to
				// transport.cancel.
				dispatcher.dispatch(ZiRuConstants.serviceUrl, cdo, new ResultCallback(Looper.getMainLooper()){

					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						String response = result;
						// Callers receive the decrypted text, and that text is what gets cached, so a
						// cache hit gives the same.
						if(encryptor!=null){
							response = encryptor.decrypt(result);

						}
						callback.onTransResult(response);
						//4. 完成以后，预存储该对象
						ResponseCacheManager.getInstance(context).cacheResponseAsync(cdo,response);

					}

					@Override
					public void onErrorXml(String error, Object obj, String content) {
						// On error the caller receives content, and nothing is cached.
						super.onError(error, obj);
						callback.onTransResult(content);
					}
				},observer);
			}
		};
		executor.execute(runnable);


	}


	
	/**
	 * Despite the name, this cancels requests tagged with the observer, through transport.cancel.
	 */
	public void setObserver(Object observer){
		dispatcher.setObserver(observer);
	}

	public void updateConfig(String config){
		domainRouter.updateConfig(config);
	}

	public void setUserId(String userId){
		domainRouter.setUserId(userId);
	}
}
