/*
 * Gathers device, network, app, user and location details into one shared ClientSecurityInfo
 * record and serializes it as a CDO for outgoing requests. The singleton constructor fills the
 * static fields once. Each read through getClientSecurityInfo then refreshes the login-dependent
 * user id, the device id, a station value and a location fix, using three-minute throttles.
 * Network fields are re-read only when the listener from getListener fires. Both initUserMessage
 * and getSafeMessage build the same structure: one attaches it to a request, the other returns it
 * as XML.
 */
package com.bradenia.dafy.c2c.thirdmanager.safedata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.cdoframework.cdolib.data.cdo.CDO;
import com.evtalio.thirdlibrary.location.LocationManagerUtils;
import com.evtalio.ziru.utils.Logger;
import com.bradenia.dafy.c2c.C2cApp;
import com.bellevex.commonlibrary.CommonManager;
import com.bellevex.commonlibrary.UserInfoManager;

public class SecurityInfoUtils {
    /**
     * Set once under the class lock in getInstance and never reset.
     */
    private static SecurityInfoUtils instance = null;
    private String tag="SecurityInfoUtils";
    private static final int SHORT_INTERVAL = 1000 * 60 * 2 ;
    /**
     * 180000 ms, the minimum gap between station reads and between location requests that are not
     * forced by a missing fix.
     */
    private static final int LONG_INTERVAL= 1000 * 60 * 3 ;
    /**
     * Shared record that every refresh method writes into and both serializers read from.
     */
    private static ClientSecurityInfo clientSecurityInfo;
    /**
     * Starts at 0, so the first initStation call always passes the interval check.
     */
    private static long station_starttime=0L;
    private static long location_startTime=0L;
    /**
     * True while a location request is pending; set before posting the request and cleared in the
     * location callback.
     */
    private static boolean location_flag = false;
    private static Context mContext;
    private LocationManagerUtils.onMyLocationListener locationListener=null;
    private static NetChangeListener listener;
    /**
     * Bound to the main looper, so location requests start on the main thread whichever thread
     * asked for the data.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public interface NetChangeListener{
        void onchange();
    }


    boolean ishanding = false;
    /**
     * Requires C2cApp.mContext to be set before the first getInstance call, because the context is
     * captured here.
     */
    private SecurityInfoUtils() {
        mContext = C2cApp.mContext;
        initClientSecurityInfo(mContext);
    }

    /**
     * Creation is guarded by the class lock, so concurrent first calls still build a single
     * instance.
     */
    public static SecurityInfoUtils getInstance() {
        synchronized (SecurityInfoUtils.class) {
            if (instance == null) {
                instance = new SecurityInfoUtils();
            }
        }
        return instance;
    }

    private synchronized void initClientSecurityInfo(Context context) {

        clientSecurityInfo=new ClientSecurityInfo();
        // An exception in any step skips the steps after it, which can leave locationListener and
        // listener unset.
        try {

        clientSecurityInfo.setStrIMEI(CommonManager.clientEngine2.getDeviceCode());
        // Platform code is fixed to "0" for every record built here.
        clientSecurityInfo.setStrPlatform("0");
        clientSecurityInfo.setStrSysVersion(HardWareInfoUtils.getInstance().getSystemRelease());
        clientSecurityInfo.setStrAppVersion(HardWareInfoUtils.getInstance().getVersionName(context));
        clientSecurityInfo.setStrAppVersionCode(HardWareInfoUtils.getInstance().getVersionCode(context)+"");
        clientSecurityInfo.setAppIdentifier(HardWareInfoUtils.getInstance().getPackageName(context.getApplicationContext()));
        clientSecurityInfo.setStrPhoneNumber(HardWareInfoUtils.getInstance().getPhoneNumber(context));
        clientSecurityInfo.setStrPhoneModel(HardWareInfoUtils.getInstance().getPhoneModel());
        clientSecurityInfo.setStrPhoneManufacturer(HardWareInfoUtils.getInstance().getPhoneManufacturer());

        initWifiCommon();

        // The callback only stores coordinates: longitude goes to PosX and latitude to PosY. A
        // null location clears the pending flag but keeps the previous coordinates.
        locationListener=new LocationManagerUtils.onMyLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                location_flag=false;
                if (location!=null){

                    clientSecurityInfo.setStrPosX(location.getLongitude()+"");
                    clientSecurityInfo.setStrPosY(location.getLatitude()+"");

                }
            }
        };

        // Calling onchange re-reads the MAC, IP, SSID and BSSID into the shared record.
        listener = new NetChangeListener() {
            @Override
            public void onchange() {
                initWifiCommon();
            }
        };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 初始化安全数据必备信息
     */
    private ClientSecurityInfo getClientSecurityInfo() {
        // Lazily rebuilds the record if it is null. initActiveData then runs on every call, so
        // each serialization first refreshes the dynamic fields.
        synchronized (SecurityInfoUtils.class) {
            if (clientSecurityInfo==null){
                initClientSecurityInfo(mContext);
            }
        }
        initActiveData();
        return clientSecurityInfo;
    }

    public NetChangeListener getListener() {
        return listener;
    }

    /**
     * 获取动态state
     */
    private synchronized void initActiveData(){
       try {
            // Login state "1" with no stored id loads it from saved data under "lUserId". State
            // "0" with an id clears it to "". Any other combination keeps the current id.
            if ("1".equals(UserInfoManager.getLoginState())&&TextUtils.isEmpty(clientSecurityInfo.getUserId())){
                clientSecurityInfo.setUserId(CommonManager.clientEngine2.loadData("lUserId"));
            }else if ("0".equals(UserInfoManager.getLoginState())&&!TextUtils.isEmpty(clientSecurityInfo.getUserId())){
                clientSecurityInfo.setUserId("");
            }
            clientSecurityInfo.setStrDeviceId(HardWareInfoUtils.getInstance().getHadWareInfo());
            initStation();
           initLocationMessage();

       } catch (Exception e) {
           e.printStackTrace();
       }
    }
    private synchronized void initWifiCommon(){
        String macAddr=HardWareInfoUtils.getInstance().getDeviceMacAddress(mContext);
        // A null MAC is stored as an empty string.
        clientSecurityInfo.setStrMacAddress(macAddr==null?"":macAddr);
        clientSecurityInfo.setStrIP(HardWareInfoUtils.getInstance().getIPAdress(mContext));
        clientSecurityInfo.setStrWifiSSID(HardWareInfoUtils.getInstance().getSSID(mContext));
        clientSecurityInfo.setStrWifiAddress(HardWareInfoUtils.getInstance().getBSSID(mContext));


        Logger.d(tag,"initWifiCommon="+clientSecurityInfo.toString());
    }


    private synchronized void initStation(){
        long currenttime=System.currentTimeMillis();
        // Example: a call at t ms refreshes the station; another call at t+120000 sees a 120000
        // gap, not above 180000, and keeps the old value.
        if (currenttime-station_starttime> LONG_INTERVAL){
            station_starttime=currenttime;
            clientSecurityInfo.setStrStation(HardWareInfoUtils.getInstance().getJsonGPS(mContext)+"");
            Logger.d(tag,"initStation="+clientSecurityInfo.getStrStation());
        }
    }
    private synchronized void initLocationMessage(){
        long currenttime=System.currentTimeMillis();
        // A request is started when no longitude is stored and none is pending, or when more than
        // three minutes have passed since the last one. If a callback never arrives, only the
        // timer branch can trigger another request.
        if (((TextUtils.isEmpty(clientSecurityInfo.getStrPosX())&& !location_flag)
                ||(currenttime-location_startTime)> LONG_INTERVAL)){
            location_startTime=currenttime;
            location_flag=true;
            // The request is asynchronous, so the caller serializing now still sees the previous
            // coordinates or empty ones.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocationManagerUtils.getLocationCity(mContext,locationListener);
                    Logger.d(tag,"initLocationMessage="+clientSecurityInfo.getStrPosX());
                }
            });

        }


    }

    private synchronized void setUserId(String userId) {
        this.clientSecurityInfo.setUserId(userId);
    }
    private synchronized void setLocationXY(String x,String y) {
        // Coordinates are only replaced when both values are non-empty.
        if (!TextUtils.isEmpty(x)&&!TextUtils.isEmpty(y)){
            this.clientSecurityInfo.setStrPosX(x);
            this.clientSecurityInfo.setStrPosY(y);

        }

    }
    private synchronized void setPhoneLoc(String phoneLoc){
        this.clientSecurityInfo.setStrPhoneLoc(phoneLoc);
    }

    /**
     * Builds the same structure as getSafeMessage and stores it under "clientSecurityInfo" in the
     * given request, which must not be null.
     */
    public void initUserMessage(CDO cdoRequest) {
        CDO cdoF=new CDO();
        ClientSecurityInfo clientSecurityInfo= getClientSecurityInfo();
        String userid=clientSecurityInfo.getUserId();
        // An empty id is sent as 0.
        if (TextUtils.isEmpty(userid)){
            cdoF.setLongValue("userId ",0L);
        }else {
            long l=0l;
            try{
                // A numeric id such as "12345" becomes 12345L. A non-numeric id is logged and sent
                // as 0.
                l=Long.parseLong(userid);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            cdoF.setLongValue("userId ",l);
        }
        // The nested block holds device, network, location and app fields. The app identifier and
        // version code sit at the top level beside the user id.
        CDO catchInfo=new CDO();
        catchInfo.setStringValue("strPosX",clientSecurityInfo.getStrPosX());//经度
        catchInfo.setStringValue("strPosY",clientSecurityInfo.getStrPosY());//纬度
        catchInfo.setStringValue("strIMEI",clientSecurityInfo.getStrIMEI());
        catchInfo.setStringValue("strPlatform",clientSecurityInfo.getStrPlatform());
        catchInfo.setStringValue("strSysVersion",clientSecurityInfo.getStrSysVersion());
        catchInfo.setStringValue("strMacAddress",clientSecurityInfo.getStrMacAddress());
        catchInfo.setStringValue("strIP",clientSecurityInfo.getStrIP());
        catchInfo.setStringValue("strStation",clientSecurityInfo.getStrStation());
        catchInfo.setStringValue("strPhoneLoc",clientSecurityInfo.getStrPhoneLoc());
        catchInfo.setStringValue("strPhoneModel",clientSecurityInfo.getStrPhoneModel());
        catchInfo.setStringValue("strWifiSSID",clientSecurityInfo.getStrWifiSSID());
        catchInfo.setStringValue("strWifiAddress",clientSecurityInfo.getStrWifiAddress());
        catchInfo.setStringValue("strPhoneNumber",clientSecurityInfo.getStrPhoneNumber());
        catchInfo.setStringValue("strPhoneManufacturer",clientSecurityInfo.getStrPhoneManufacturer());
        catchInfo.setStringValue("strAppVersion",clientSecurityInfo.getStrAppVersion());
        catchInfo.setStringValue("strDeviceId",clientSecurityInfo.getStrDeviceId());//识别设备码
        catchInfo.setStringValue("strMoxieDeviceId",clientSecurityInfo.getStrMoxieDeviceId());//第三方设备码
        cdoF.setCDOValue("catchInfo",catchInfo);
        cdoF.setStringValue("appIdentifier",clientSecurityInfo.getAppIdentifier());
        cdoF.setStringValue("appVersionCode",clientSecurityInfo.getStrAppVersionCode());
        Logger.d(tag,"userMessage="+cdoF+"clientSecurityInfo="+clientSecurityInfo);
        Logger.d(tag,"AppIdentifier="+clientSecurityInfo.getAppIdentifier()+"appVersionCode="+clientSecurityInfo.getStrAppVersionCode());
        cdoRequest.setCDOValue("clientSecurityInfo",cdoF);
    }



    /**
     * Refreshes the record the same way as initUserMessage but returns the result as an XML string
     * instead of attaching it to a request.
     */
    public String getSafeMessage(){

        CDO cdoF=new CDO();
        ClientSecurityInfo clientSecurityInfo= getClientSecurityInfo();
        String userid=clientSecurityInfo.getUserId();
        if (TextUtils.isEmpty(userid)){
            cdoF.setLongValue("userId ",0L);
        }else {
            long l=0l;
            try{
                l=Long.parseLong(userid);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            cdoF.setLongValue("userId ",l);
        }
        CDO catchInfo=new CDO();
        catchInfo.setStringValue("strPosX",clientSecurityInfo.getStrPosX());//经度
        catchInfo.setStringValue("strPosY",clientSecurityInfo.getStrPosY());//纬度
        catchInfo.setStringValue("strIMEI",clientSecurityInfo.getStrIMEI());
        catchInfo.setStringValue("strPlatform",clientSecurityInfo.getStrPlatform());
        catchInfo.setStringValue("strSysVersion",clientSecurityInfo.getStrSysVersion());
        catchInfo.setStringValue("strMacAddress",clientSecurityInfo.getStrMacAddress());
        catchInfo.setStringValue("strIP",clientSecurityInfo.getStrIP());
        catchInfo.setStringValue("strStation",clientSecurityInfo.getStrStation());
        catchInfo.setStringValue("strPhoneLoc",clientSecurityInfo.getStrPhoneLoc());
        catchInfo.setStringValue("strPhoneModel",clientSecurityInfo.getStrPhoneModel());
        catchInfo.setStringValue("strWifiSSID",clientSecurityInfo.getStrWifiSSID());
        catchInfo.setStringValue("strWifiAddress",clientSecurityInfo.getStrWifiAddress());
        catchInfo.setStringValue("strPhoneNumber",clientSecurityInfo.getStrPhoneNumber());
        catchInfo.setStringValue("strPhoneManufacturer",clientSecurityInfo.getStrPhoneManufacturer());
        catchInfo.setStringValue("strAppVersion",clientSecurityInfo.getStrAppVersion());
        catchInfo.setStringValue("strDeviceId",clientSecurityInfo.getStrDeviceId());//识别设备码
        catchInfo.setStringValue("strMoxieDeviceId",clientSecurityInfo.getStrMoxieDeviceId());//第三方设备码
        cdoF.setCDOValue("catchInfo",catchInfo);
        cdoF.setStringValue("appIdentifier",clientSecurityInfo.getAppIdentifier());
        cdoF.setStringValue("appVersionCode",clientSecurityInfo.getStrAppVersionCode());
        // The XML reflects whatever coordinates the most recent location callback stored.
        return cdoF.toXML();
    }
}
