/*
 * Keeps one list of NetRequest objects for the whole process; every method locks on the class.
 * NetRequest does not override equals, so contains and remove match by identity, and remove drops
 * only the first occurrence.
 */
package com.evtalio.ziru.network;

import java.util.ArrayList;

/**
 * 请求注册器
 */
public class RequestRegistry {

    private static ArrayList<NetRequest> requests = new ArrayList<NetRequest>();

    public synchronized static void clear() {
        requests.clear();
    }

    public static synchronized void add(NetRequest request) {
        requests.add(request);
    }

    public static synchronized boolean contains(NetRequest request) {
        return requests.contains(request);
    }

    public static synchronized void remove(NetRequest request) {

        if (requests.contains(request)) {
            requests.remove(request);
        }
    }

}
