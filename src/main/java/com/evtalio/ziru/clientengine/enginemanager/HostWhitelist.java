/*
 * Static list of allowed hosts, replaced as a whole from config and checked before an http url is
 * opened.
 */
package com.evtalio.ziru.clientengine.enginemanager;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 网址白名单
 */
public class HostWhitelist {

    public static ArrayList<String> hosts = new ArrayList<>();

    public static void setHosts(JSONArray hosts) {
        // The list is cleared first, so a null or empty array blocks every host.
        HostWhitelist.hosts.clear();
        try {
            if ((hosts != null && hosts.length() > 0)) {
                for (int i = 0; i < hosts.length(); i++) {
                    HostWhitelist.hosts.add(hosts.getString(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isAllowed(String url) {
        boolean flag = false;
        try {
            // Only the exact host string is compared, case-sensitively, and the port is not part
            // of it. A listed host h does not admit sub.h, and a url that fails to parse is
            // refused.
            URL urlTemp = new URL(url);
            String host = urlTemp.getHost();
            if (hosts.contains(host)) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
}
