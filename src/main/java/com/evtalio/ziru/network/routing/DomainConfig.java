/*
 * Holds one service's routing table: a default host, user ids pinned to a host name, and the range
 * rules DomainRouter checks when no pinned id matches.
 */
package com.evtalio.ziru.network.routing;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainConfig {
    /**
     * Maps user id to host name; filled while each rule's id array is parsed.
     */
    public HashMap<String,String> hosts = new HashMap<>();
    public String defaultHost;
    public ArrayList<RouteRule> ranges;

    public DomainConfig(){
    }
    public String getDefaultHost(){
        return defaultHost;
    }
    public void setDefaultHost(String defaultHost){
        this.defaultHost = defaultHost;
    }
    public void putHost(String key,String host){
        hosts.put(key,host);
    }
    public void setRanges(ArrayList<RouteRule> ranges){
        this.ranges = ranges;
    }
    public String getHost(String key){
        return hosts.get(key);
    }
    public ArrayList<RouteRule> getRanges(){
        return ranges;
    }
    public boolean hasHost(String key){
        return hosts.containsKey(key);
    }
}
