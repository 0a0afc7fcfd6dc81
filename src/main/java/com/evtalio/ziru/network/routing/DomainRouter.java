/*
 * Rewrites the host in a service URL according to a JSON routing config, keyed either by service
 * name or by "service.transaction". For a given key, the host is chosen from the current user id:
 * a listed id first, then the first numeric range containing the id, then the default host, and
 * otherwise the URL's own host. Each choice is memoized in resolvedHosts until the user id or the
 * config changes. Once ServiceRetryHelper reports an upgrade retry, user-based routing is skipped
 * and only default hosts apply.
 */
package com.evtalio.ziru.network.routing;

import android.text.TextUtils;

import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainRouter {
    private DomainRouter fallback = null;
    private String userId;
    /**
     * Keyed by service name; used when no transaction-level entry exists.
     */
    private HashMap<String, DomainConfig> serviceHosts = new HashMap<>();
    /**
     * Keyed by "serviceName.transName"; checked before serviceHosts.
     */
    private HashMap<String, DomainConfig> transHosts = new HashMap<>();
    /**
     * Maps each key to its chosen host. When the original host is stored, later rewrites leave the
     * URL as it is.
     */
    private HashMap<String,String> resolvedHosts = new HashMap<>();
    public DomainRouter(){

    }

    /**
     * The rule name is the target host. Each id in "array" is pinned to that host in the shared
     * config, and each "range" entry "low-high" becomes a pair, so "1000-1999" gives {1000, 1999}.
     * A missing "array" throws before any ranges are read, leaving the rule with no ranges.
     */
    private RouteRule parseRouteRule(DomainConfig config, final String name, JSONObject body){
        RouteRule rule = new RouteRule();
        try {
            rule.setName(name);
            JSONArray array = body.getJSONArray("array");
            for(int i=0;i<array.length();i++){
                String key = array.getString(i);
                config.putHost(key,name);
            }
            JSONArray range = body.getJSONArray("range");
            for(int i=0;i<range.length();i++){
                String value = range.getString(i);
                String[] bounds = value.split("-");
                rule.addRange(new long[]{Long.parseLong(bounds[0]),Long.parseLong(bounds[1])});
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return rule;
    }

    /**
     * Swaps the URL's host with String.replace, so every occurrence of that host text in the URL
     * changes. A URL that cannot be parsed is returned unchanged.
     */
    private String resolveUrl(HashMap<String,DomainConfig> domainconfig, String serviceName, String url){
        try{
            URL parsedUrl = null;
            try {
                parsedUrl = new URL(url);
            } catch (Exception e) {
                e.printStackTrace();
                return url;
            }
            if(parsedUrl==null) return url;
            String domain = parsedUrl.getHost();
            // A memoized choice is reused without consulting the config again.
            if(resolvedHosts.containsKey(serviceName)){
                String val = resolvedHosts.get(serviceName);
                url = url.replace(domain,val);
                return url;
            }
            DomainConfig config = domainconfig.get(serviceName);
            if(config!=null){
                if(!ServiceRetryHelper.isUpgradeRetryed()){
                    if(!TextUtils.isEmpty(userId)){
                        if(config.hasHost(userId)){
                            String val = config.getHost(userId);
                            if(!TextUtils.isEmpty(val)){
                                url = url.replace(domain,val);
                                resolvedHosts.put(serviceName,val);
                                return url;
                            }
                        }
                        ArrayList<RouteRule> ranges = config.getRanges();
                        boolean match = false;

                        if(ranges!=null&&ranges.size()>0){

                            for(int i=0;i<ranges.size();i++){
                                RouteRule routeRule = ranges.get(i);
                                ArrayList<long[]> rangelist = routeRule.getRanges();

                                for(int jj=0;jj<rangelist.size();jj++){
                                    long[] rangevalue = rangelist.get(jj);
                                    // A non-numeric user id throws here. The outer catch then
                                    // returns the URL unchanged and stores nothing, so the lookup
                                    // runs again on the next call.
                                    long numericUserId = Long.parseLong(userId);
                                    // Bounds are inclusive: user id 1500 matches {1000, 1999}, and
                                    // so do 1000 and 1999 themselves.
                                    if(numericUserId==rangevalue[0]||numericUserId==rangevalue[1]||(numericUserId>rangevalue[0]&&numericUserId<rangevalue[1])){
                                        String domainvalue = routeRule.getName();
                                        // A rule with an empty name is passed over, and the next
                                        // range is tried.
                                        if(!TextUtils.isEmpty(domainvalue)){
                                            url = url.replace(domain,domainvalue);
                                            resolvedHosts.put(serviceName,domainvalue);
                                            match = true;
                                            break;
                                        }
                                    }
                                }
                                if(match) break;
                            }

                        }
                        // When nothing matched, the default host is used; without one, the
                        // original host is recorded so the search is not repeated.
                        if(!match){
                            if(!TextUtils.isEmpty(config.getDefaultHost())){
                                url = url.replace(domain,config.getDefaultHost());
                                resolvedHosts.put(serviceName,config.getDefaultHost());
                            } else {
                                resolvedHosts.put(serviceName,domain);

                            }

                        }
                    }else{
                        // Without a user id, only the default host can apply.
                        if(!TextUtils.isEmpty(config.getDefaultHost())){
                            url = url.replace(domain,config.getDefaultHost());
                            resolvedHosts.put(serviceName,config.getDefaultHost());

                        } else {
                            resolvedHosts.put(serviceName,domain);
                        }
                    }

                }else{
                    // After an upgrade retry, user-based routing is skipped entirely.
                    if(!TextUtils.isEmpty(config.getDefaultHost())){
                        url = url.replace(domain,config.getDefaultHost());
                        resolvedHosts.put(serviceName,config.getDefaultHost());
                    } else {
                        resolvedHosts.put(serviceName,domain);
                    }
                }
                return url;
            }
            resolvedHosts.put(serviceName,domain);
            return url;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return url;
    }

    /**
     * Only "serviceKeys" and "serviceTransKeys" are read. Every name in an entry's key array gets
     * its own DomainConfig parsed from the shared value, and a name repeated later overwrites the
     * earlier one. An exception stops parsing of all remaining entries.
     */
    private void parseConfig(JSONObject config){
        try{
            Iterator<String> keys = config.keys();
            while(keys.hasNext()){
                String root_key = keys.next();
                if("serviceKeys".equals(root_key)){
                    JSONArray serviceKeys = config.getJSONArray(root_key);
                    for(int i=0;i<serviceKeys.length();i++){
                        JSONObject object = serviceKeys.getJSONObject(i);
                        if(object!=null&&!object.isNull("serviceKey")&&!object.isNull("serviceValue")){
                            JSONArray serviceKey = object.getJSONArray("serviceKey");
                            JSONObject serviceValue = object.getJSONObject("serviceValue");
                            for(int jj=0;jj<serviceKey.length();jj++){
                                String serviceKeyName = serviceKey.getString(jj);
                                serviceHosts.put(serviceKeyName,parseDomainConfig(serviceValue));
                            }

                        }
                    }
                }else if("serviceTransKeys".equals(root_key)){
                    JSONArray serviceTransKeys = config.getJSONArray(root_key);
                    for(int ii=0;ii<serviceTransKeys.length();ii++){
                        JSONObject transObject = serviceTransKeys.getJSONObject(ii);
                        if(transObject!=null&&!transObject.isNull("serviceTransKey")&&!transObject.isNull("serviceTransValue")){
                            JSONArray serviceTransKey = transObject.getJSONArray("serviceTransKey");
                            JSONObject serviceTransValue = transObject.getJSONObject("serviceTransValue");
                            for(int jj=0;jj<serviceTransKey.length();jj++){
                                String serviceTransKeyName = serviceTransKey.getString(jj);
                                transHosts.put(serviceTransKeyName,parseDomainConfig(serviceTransValue));
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * "default" sets the default host; every other key is treated as a host name whose object
     * becomes a RouteRule. A bad entry is skipped without affecting the rest.
     */
    private DomainConfig parseDomainConfig(JSONObject config){
        DomainConfig dmConfig = new DomainConfig();
        ArrayList<RouteRule> ranges = new ArrayList<>();
        Iterator<String> keys = config.keys();
        while(keys.hasNext()){
            String key = keys.next();
            try{
                if("default".equals(key)){
                    dmConfig.setDefaultHost(config.getString("default"));
                }else{
                    JSONObject body = config.getJSONObject(key);
                    RouteRule rule = parseRouteRule(dmConfig,key,body);
                    ranges.add(rule);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
        dmConfig.setRanges(ranges);
        return dmConfig;
    }

    /**
     * The transaction-level key wins over the service name; for service "order" and transaction
     * "create" the key is "order.create". Missing names or an empty result leave the URL
     * unchanged.
     */
    public String rewriteUrl(CDO body, String url){
        try{
            String strServiceName = body.getStringValue("strServiceName");
            String strTransName = body.getStringValue("strTransName");
            if(!TextUtils.isEmpty(strServiceName)&&!TextUtils.isEmpty(strTransName)){
                String final_url  = null;
                String key = strServiceName + "." +strTransName;
                if(transHosts.containsKey(key)){
                    final_url = resolveUrl(transHosts,key,url);
                }else if(serviceHosts.containsKey(strServiceName)){
                    final_url = resolveUrl(serviceHosts,strServiceName,url);
                }
                if(!TextUtils.isEmpty(final_url)){
                    url = final_url;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return url;
    }


    /**
     * The memo is cleared only when the id changes. Replacing a set id with null or an empty id
     * counts as a change, while one empty id followed by another does nothing.
     */
    public void setUserId(String userId){
        if(!TextUtils.isEmpty(this.userId)){
            if(!this.userId.equals(userId)){
                this.userId = userId;
                this.resolvedHosts.clear();
            }
        }else{
            if(!TextUtils.isEmpty(userId)){
                if(!userId.equals(this.userId)){
                    this.userId = userId;
                    this.resolvedHosts.clear();
                }

            }
        }

    }

    /**
     * All maps are cleared before parsing, so invalid JSON leaves no routes and every URL passes
     * through unchanged.
     */
    public void updateConfig(String config){
        serviceHosts.clear();
        resolvedHosts.clear();
        transHosts.clear();
        try{
            JSONObject c = new JSONObject(config);
            parseConfig(c);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
