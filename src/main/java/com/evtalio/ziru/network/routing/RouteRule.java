/*
 * A host name with inclusive user-id ranges that DomainRouter tests in order to send matching
 * users to that host.
 */
package com.evtalio.ziru.network.routing;

import java.util.ArrayList;

public class RouteRule {
    public String name;
    /**
     * Each entry is a two-element {low, high} pair.
     */
    public ArrayList<long[]> ranges = new ArrayList<>();
    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }
    public void addRange(long[] range){
        this.ranges.add(range);
    }
    public ArrayList<long[]> getRanges(){
        return this.ranges;
    }
}
