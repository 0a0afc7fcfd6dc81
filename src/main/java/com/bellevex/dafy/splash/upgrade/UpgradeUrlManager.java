/*
 * Builds and maintains the shared ServiceRetryHelper.urlInfos table. The table maps a base URL to
 * a ServiceUrlInfo that holds a list of alternative URLs and the position now in use.
 * initUpgradeURL fills it from a config file when that file has content, and otherwise from eight
 * fixed entries; initUpgradeUrlData can replace it from a JSON string. getCurrentUpgradeUrl then
 * looks up a request's scheme and host to find the URL to use, and changeDownloadHost moves that
 * entry on to its next alternative. Until the table is filled, the lookup returns null and the
 * rotation does nothing.
 */
package com.bellevex.dafy.splash.upgrade;

import android.text.TextUtils;

import com.evtalio.ziru.network.domainretry.ServiceRetryHelper;
import com.evtalio.ziru.network.domainretry.ServiceUrlInfo;
import com.evtalio.ziru.utils.Logger;
import com.bellevex.dafy.splash.utils.StreamUtil;

import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeUrlManager {

    //初始化url
    public static void  initUpgradeURL(){
        String strConfig = UpgradeVersionController.app_init_path;
        // An empty or missing read result falls back to the fixed table. Any non-empty text goes
        // to initUpgradeUrlZip even if it later fails to parse, and then the table gets no entries
        // from it.
        String res = StreamUtil.readDataByPath(strConfig);
        if (!TextUtils.isEmpty(res)) {
            initUpgradeUrlZip(res);
        }else {
            initUpgradeUrlLocal();
        }
    }
    //解析备份url,方式一
    public static boolean initUpgradeUrlData(String domains){
        boolean flag = false;
        try {
            if(!TextUtils.isEmpty(domains)){
                // The table is cleared before parsing starts. Malformed JSON or a value that is
                // not an array throws, which leaves the table empty or partly filled and makes the
                // method return false.
                ServiceRetryHelper.urlInfos.clear();
                JSONObject jsonObject = new JSONObject(domains);
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray value = jsonObject.getJSONArray(key);
                    ServiceUrlInfo info = new ServiceUrlInfo();
                    info.setCurrentUrl(key);
                    info.setIndex(0);
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(0,key);
                    for (int i = 0; i < value.length(); i++) {
                        jsonArray.put(i+1,value.get(i));
                    }
                    info.setServiceUrls(jsonArray);
                    ServiceRetryHelper.urlInfos.put(key, info);
                }
                // True only when the input was non-empty and every key parsed; an empty string
                // returns false without touching the table.
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    //解析网络配置url,方式二
    private static void initUpgradeUrlZip(String res){
        // Unlike initUpgradeUrlData, this adds to the existing table without clearing it, and it
        // does not put the key into its own list. The key is only the lookup base, so index 0 is
        // the first backup URL.
        JSONObject fromJson = null;
        try {
            fromJson = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //解析url配置ok
        if (fromJson != null && !fromJson.isNull("backupURL")) {
            // backupURL must be an object whose values are arrays; a value of another type throws
            // and ends the loop, keeping the entries added before it.
            try {
                JSONObject backupUrls = fromJson.getJSONObject("backupURL");
                Iterator<String> iter = backupUrls.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray value = backupUrls.getJSONArray(key);
                    ServiceUrlInfo info = new ServiceUrlInfo();
                    info.setCurrentUrl(key);
                    info.setIndex(0);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < value.length(); i++) {
                        jsonArray.put(i,value.get(i));
                    }
                    info.setServiceUrls(jsonArray);
                    ServiceRetryHelper.urlInfos.put(key, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //请求升级频率
        if (fromJson != null && !fromJson.isNull("upgradeTimeInterval")) {
            // A value that is not a whole number makes Long.parseLong throw, and the catch sets
            // the fallback of 86,400,000 (24*60*60*1000). An empty string leaves REQUEST_INTERVAL
            // as it was.
            try {
                String time_interval = fromJson.getString("upgradeTimeInterval");
                if (!TextUtils.isEmpty(time_interval)) {
                    UpgradeVersionController.REQUEST_INTERVAL = Long.parseLong(time_interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UpgradeVersionController.REQUEST_INTERVAL = 24 * 60 * 60 * 1000;
            }
        }
    }
    //解析请求升级频率
    private static void initUpgradeRequestInterVal(String res){
        // Applies the same interval rules as the second half of initUpgradeUrlZip, without
        // touching the URL table.
        JSONObject fromJson = null;
        try {
            fromJson = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求升级频率
        if (fromJson != null && !fromJson.isNull("upgradeTimeInterval")) {
            try {
                String time_interval = fromJson.getString("upgradeTimeInterval");
                if (!TextUtils.isEmpty(time_interval)) {
                    UpgradeVersionController.REQUEST_INTERVAL = Long.parseLong(time_interval);
                }
            } catch (Exception e) {
                e.printStackTrace();
                UpgradeVersionController.REQUEST_INTERVAL = 24 * 60 * 60 * 1000;
            }
        }
    }
    /**
     * Fallback table of two groups of four URLs. Every entry in a group is given that group's
     * array. Each URL is its own map key, with index and keyUrl set to its own position, so a
     * lookup by any member starts on that member and rotation walks the group's shared list.
     */
    private static void  initUpgradeUrlLocal(){
        String url1 = "https://upgrade.app-vendor.example/handleTrans.cdo";
        String url2 = "https://upgrade1.app-vendor.example/handleTrans.cdo";
        String url3 = "https://upgrade2.app-vendor.example/handleTrans.cdo";
        String url4 = "https://upgrade3.app-vendor.example/handleTrans.cdo";
        String url5 = "http://download.app-vendor.example";
        String url6 = "http://download1.app-vendor.example";
        String url7 = "http://download2.app-vendor.example";
        String url8 = "http://download3.app-vendor.example";
        JSONArray upgradeArray = new JSONArray();
        JSONArray downloadArray = new JSONArray();
        try {
            //升级url数组
            upgradeArray.put(0,url1);
            upgradeArray.put(1,url2);
            upgradeArray.put(2,url3);
            upgradeArray.put(3,url4);
            ServiceUrlInfo infoUrl1 = new ServiceUrlInfo();
            infoUrl1.setCurrentUrl(upgradeArray.getString(0));
            infoUrl1.setIndex(0);
            infoUrl1.setKeyUrl(upgradeArray.getString(0));
            infoUrl1.setServiceUrls(upgradeArray);
            ServiceRetryHelper.urlInfos.put(url1, infoUrl1);
            ServiceUrlInfo infoUrl2 = new ServiceUrlInfo();
            infoUrl2.setCurrentUrl(upgradeArray.getString(1));
            infoUrl2.setIndex(1);
            infoUrl2.setKeyUrl(upgradeArray.getString(1));
            infoUrl2.setServiceUrls(upgradeArray);
            ServiceRetryHelper.urlInfos.put(url2, infoUrl2);
            ServiceUrlInfo infoUrl3 = new ServiceUrlInfo();
            infoUrl3.setCurrentUrl(upgradeArray.getString(2));
            infoUrl3.setIndex(2);
            infoUrl3.setKeyUrl(upgradeArray.getString(2));
            infoUrl3.setServiceUrls(upgradeArray);
            ServiceRetryHelper.urlInfos.put(url3, infoUrl3);
            ServiceUrlInfo infoUrl4 = new ServiceUrlInfo();
            infoUrl4.setCurrentUrl(upgradeArray.getString(3));
            infoUrl4.setIndex(3);
            infoUrl4.setKeyUrl(upgradeArray.getString(3));
            infoUrl4.setServiceUrls(upgradeArray);
            ServiceRetryHelper.urlInfos.put(url4, infoUrl4);
            //下载地址数组
            downloadArray.put(0,url5);
            downloadArray.put(1,url6);
            downloadArray.put(2,url7);
            downloadArray.put(3,url8);
            ServiceUrlInfo infoUrl5 = new ServiceUrlInfo();
            infoUrl5.setCurrentUrl(downloadArray.getString(0));
            infoUrl5.setIndex(0);
            infoUrl5.setKeyUrl(downloadArray.getString(0));
            infoUrl5.setServiceUrls(downloadArray);
            ServiceRetryHelper.urlInfos.put(url5, infoUrl5);
            ServiceUrlInfo infoUrl6 = new ServiceUrlInfo();
            infoUrl6.setCurrentUrl(downloadArray.getString(1));
            infoUrl6.setIndex(1);
            infoUrl6.setKeyUrl(downloadArray.getString(1));
            infoUrl6.setServiceUrls(downloadArray);
            ServiceRetryHelper.urlInfos.put(url6, infoUrl6);
            ServiceUrlInfo infoUrl7 = new ServiceUrlInfo();
            infoUrl7.setCurrentUrl(downloadArray.getString(2));
            infoUrl7.setIndex(2);
            infoUrl7.setKeyUrl(downloadArray.getString(2));
            infoUrl7.setServiceUrls(downloadArray);
            ServiceRetryHelper.urlInfos.put(url7, infoUrl7);
            ServiceUrlInfo infoUrl8 = new ServiceUrlInfo();
            infoUrl8.setCurrentUrl(downloadArray.getString(3));
            infoUrl8.setIndex(3);
            infoUrl8.setKeyUrl(downloadArray.getString(3));
            infoUrl8.setServiceUrls(downloadArray);
            ServiceRetryHelper.urlInfos.put(url8, infoUrl8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static String getCurrentUpgradeUrl(String requestUrl){
        String host = null;
        String url = null;
        try {
            URL newUrl = new URL(requestUrl);
            if (newUrl != null) {
                host = newUrl.getHost();
                host = newUrl.getProtocol()+"://"+host;
                if (ServiceRetryHelper.urlInfos.containsKey(host)) { //是重试url
                    // Once a retry has happened, ServiceRetryHelper.getServiceCurrentUrl picks the
                    // URL; otherwise the entry's stored currentUrl is returned as it is.
                    if (ServiceRetryHelper.isUpgradeRetryed()) { //取可用的url
                        host = ServiceRetryHelper.getServiceCurrentUrl(host);
                        if (!TextUtils.isEmpty(host)) {
                            url = host;
                        }
                    }else{
                        ServiceUrlInfo info = ServiceRetryHelper.urlInfos.get(host);
                        String currentUrl = info.getCurrentUrl();
                        if (!TextUtils.isEmpty(currentUrl)) {
                           url = currentUrl;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Advances the entry for the request's base to the next URL in its list, wrapping to the
     * start. A malformed URL or an unknown base leaves the table unchanged.
     */
    public static void changeDownloadHost(String requestUrl){
        Logger.d("changeDownloadHost====");
        String host = null;
        URL newUrl = null;
        try {
            newUrl = new URL(requestUrl);
        }  catch (Exception e) {
            e.printStackTrace();
        }
        if (newUrl != null) {
            host = newUrl.getHost();
            host = newUrl.getProtocol()+"://"+host;
            if (host != null && ServiceRetryHelper.urlInfos.containsKey(host)) {
                ServiceUrlInfo info = ServiceRetryHelper.urlInfos.get(host);
                int index = ServiceRetryHelper.getCurrentUrlIndex(host, info.getServiceUrls());
                index = index + 1;
                Logger.d("index===="+index);
                // With four URLs, index 3 becomes 4, which equals the length, so it wraps back to
                // 0.
                if (index >= info.getServiceUrls().length()) {
                    index = 0;
                }
                try {
                    info.setIndex(index);
                    info.setCurrentUrl(info.getServiceUrls().getString(index));
                }catch (JSONException e) {
                    e.printStackTrace();
                    // If the list cannot give a string at the new index, the entry falls back to
                    // position 0 with the base itself as its current URL.
                    info.setIndex(0);
                    info.setCurrentUrl(host);
                }
                Logger.d("CurrentUrl===="+info.getCurrentUrl());
                ServiceRetryHelper.urlInfos.put(host, info);
            }
        }
    }

}
