/*
 * Thread-safe string map that answers "" for missing keys; every method is synchronized on the
 * instance around a Hashtable.
 */
package com.evtalio.ziru.manager;

import java.util.Hashtable;

public class StringCache {

    private Hashtable<String, String> map;

    public StringCache() {
        map = new Hashtable<>();
    }

    public synchronized String get(String key) {
        if (map.containsKey(key)) {
            return map.get(key);
        } else {
            // Callers cannot tell a missing key from a stored "".
            return "";
        }
    }

    public synchronized void put(String key, String value) {
        // Hashtable rejects null keys and values with a NullPointerException.
        map.put(key, value);
    }

    public synchronized void remove(String key) {
        if (map.containsKey(key)) {
            map.remove(key);
        }

    }
}
