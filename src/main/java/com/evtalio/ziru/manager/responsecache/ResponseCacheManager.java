/*
 * Caches service response strings under the MD5 of a request string. Mode 1 keeps them in a
 * CacheDao store and mode 2 in an in-process map. cacheResponseAsync queues a task on a thread
 * pool. The task looks for a rule in serviceRules whose service and transaction names match the
 * request, and if one matches it stores the response through saveEntry with the current time and
 * the rule's lifetime. getCachedEntry hashes its argument the same way and returns an entry only
 * while it is still within its life. Stored keys are the MD5 of cdo.toXML(), so readers must pass
 * that same XML to get a hit. With no rules in serviceRules, nothing is ever cached.
 */
package com.evtalio.ziru.manager.responsecache;

import android.content.Context;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.manager.cache.bean.CacheEntry;
import com.evtalio.ziru.manager.cache.bean.CacheInterface;
import com.evtalio.ziru.manager.cache.db.CacheDao;
import com.evtalio.ziru.utils.encrypt.Md5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ResponseCacheManager {

	/**
	 * Public and static, filled by callers. Rules are checked in order and the first match wins.
	 */
	public static List<CacheInterface> serviceRules = new ArrayList<CacheInterface>();// 缓存规则
	/**
	 * Created by the first getInstance call; entries last as long as the process.
	 */
	private static Map<String, CacheEntry> memoryCache = null;// 内存缓存对象
	private static CacheDao storage = null;// 持久化缓存对象
	private static ResponseCacheManager instance = null;
	private Context appContext = null;
	/**
	 * The queue is unbounded, so it never fills. Extra threads start only when the queue is full,
	 * so tasks run on at most two threads.
	 */
	ThreadPoolExecutor executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new  ThreadPoolExecutor.DiscardOldestPolicy());

	private ResponseCacheManager(Context inContext) {
		this.appContext = inContext;
		storage = CacheDao.getInstance(inContext);
		memoryCache = new HashMap<String, CacheEntry>();
	}

	/**
	 * Synchronized, so concurrent first calls create a single instance.
	 */
	public static synchronized ResponseCacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new ResponseCacheManager(context);
		}
		return instance;
	}

	/**
	 * Returns the first row stored under the key, or null when none exists.
	 */
	public CacheEntry queryStorage(String reqKey) {
		List<CacheEntry> returnValue = storage.queryByKey(reqKey);
		if (returnValue != null && returnValue.size() > 0) {
			return returnValue.get(0);
		}
		return null;
	}

	/**
	 * 根据存储模式和关键字查询已缓存的响应数据
	 * 
	 * @param strVal
	 * @param storageMode 1 为持久化存储，2 为内存存储
	 * @return 未过期的缓存数据，没有则返回 null
	 */
	public synchronized CacheEntry getCachedEntry(String strVal, int storageMode) {
		CacheEntry returnValue = null;
		// Hashed the same way as the keys written by cacheResponseAsync.
		String md5Key = Md5Utils.encode(strVal);
		CacheEntry temp = null;
		long curMilis = System.currentTimeMillis();
		long startTime = 0;
		int life = 0;
		switch (storageMode) {
		case 1:
			temp = queryStorage(md5Key);
			if (temp != null) {
				startTime = Long.parseLong(temp.getStartTime());
				life = Integer.parseInt(temp.getLife());
				// Life is in milliseconds. Example: startTime 1000 and life 500 match only current
				// times 1001 to 1499; exactly 1000, 1500 or later returns null. A start time or
				// life that is not a number throws NumberFormatException out of this method.
				if (curMilis < startTime + life && startTime < curMilis) {
					returnValue = temp;
				}
			}
			break;
		case 2:
			if (memoryCache.containsKey(md5Key)) {
				temp = memoryCache.get(md5Key);
				startTime = Long.parseLong(temp.getStartTime());
				life = Integer.parseInt(temp.getLife());
				if (curMilis < startTime + life && startTime < curMilis) {
					returnValue = temp;
				}
			}
		}
		return returnValue;
	}

	/**
	 * 获取当前调用的service代理的服务名称和方法名称，用于和服务规则中定义的匹配
	 * 
	 * @param req
	 * @return 匹配的规则，没有则返回 null
	 */
	public CacheInterface findRule(CDO req) {
		try {
			String serviceName = req.getStringValue("strServiceName");
			String transName = req.getStringValue("strTransName");
			if (serviceRules != null && serviceRules.size() > 0) {
				for (CacheInterface rule : serviceRules) {
					// Only the rule's names are trimmed, so the request's names must match them
					// exactly. A null name throws, which is caught and ends the search with null,
					// even if a later rule would have matched.
					if (rule.getServiceName().trim().equals(serviceName)
							&& rule.getTransName().trim().equals(transName)) {
						return rule;
					}
				}
			}
		} catch (Exception e) {
			// 读取失败时视为没有匹配的规则
		}
		return null;
	}

	/**
	 * 异步数据缓存
	 * 
	 * @param cdo
	 * @param response
	 */
	public synchronized void cacheResponseAsync(final CDO cdo,
			final String response) {
		try {
			final Runnable run = new Runnable() {
				public void run() {
					// Runs on a pool thread. Returning from this method means only that the task
					// was queued, not that the entry was stored.
					CacheInterface rule = findRule(cdo);
					if (rule != null) {
						CacheEntry temp = new CacheEntry();
						// The key covers the whole request XML, so any difference in the request
						// gives a separate entry.
						temp.setReqKey(Md5Utils.encode(cdo.toXML()));
						temp.setStartTime(System.currentTimeMillis() + "");
						// Kept as text and parsed back on each read in getCachedEntry.
						temp.setLife(rule.Life.trim());
						temp.setResponse(response);
						// A mode other than 1 or 2 stores nothing. A non-numeric mode throws
						// inside the task, outside the surrounding try.
						saveEntry(temp,
								Integer.parseInt(rule.getStorageMode().trim()));
					}
				}
			};
			this.executor.execute(run);
		} catch (Exception e) {
			// Catches failures in creating and queuing the task, not in running it.
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the same instance as getCachedEntry, so pool-thread writes and caller reads
	 * of the caches run one at a time.
	 */
	public synchronized void saveEntry(CacheEntry entry, int storageMode) {
		switch (storageMode) {
		case 1:
			// Updates an existing row or inserts a new one, keeping one row per key.
			if (queryStorage(entry.getReqKey()) != null) {
				storage.update(entry, entry.getReqKey());
			} else {
				storage.insert(entry);
			}
			break;
		case 2:
			if (memoryCache.containsKey(entry.getReqKey())) {
				memoryCache.remove(entry.getReqKey());
			}
			// Replaces any earlier entry for the key, so its lifetime restarts from the new start
			// time.
			memoryCache.put(entry.getReqKey(), entry);
			break;
		}
	}
}
