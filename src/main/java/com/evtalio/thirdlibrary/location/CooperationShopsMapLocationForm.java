/*
 * Shows a map screen for one merchant. The destination coordinates, name and address come from the
 * form's JSON data, and a one-shot Baidu location fix supplies the device position. The
 * destination gets a marker and an info window with a navigate button; the device gets its own
 * marker and the my-location layer. Both navigate buttons need the two positions before starting
 * Baidu Map navigation, which falls back to web navigation. Setup runs in onCreateView in the
 * order view, data, location; onDestroyView tears down the location client and map view, and
 * onDestroy frees the marker bitmaps.
 */
package com.evtalio.thirdlibrary.location;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.evtalio.thirdlibrary.R;
import com.evtalio.ziru.clientengine.enginemanager.barstyle.BarStyles;
import com.evtalio.ziru.clientengine.view.ZiRuForm;
import com.evtalio.ziru.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作商户
 */

public class CooperationShopsMapLocationForm extends ZiRuForm {

    /**
     * Set in initView and nulled in onDestroyView; onResume and onPause forward to mMapView, so
     * they rely on the view having been created.
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    // 初始化图标,起始点 经纬度
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.map_start);
    /**
     * bdA marks the device position and bdB the destination. Both are recycled in onDestroy, so a
     * view made again for the same form still draws them.
     */
    BitmapDescriptor bdB = BitmapDescriptorFactory.fromResource(R.drawable.map_end);

    /**
     * Set only when the data holds non-zero latitude and longitude; while it is null the navigate
     * buttons do not start navigation.
     */
    private LatLng destlocation = null;// 商户经纬度
    /**
     * Device position, filled by the location listener; it stays null until a fix arrives.
     */
    private LatLng startlocation = null;

    private LocationClient mLocClient = null;

    private Button btn = null;
    private Button btn_back = null;
    private String merchantName = null;// 品牌
    private String merchantAddress = null;// 商户地址
    private TextView tv_title = null;

    /**
     * Device marker, created on the first fix; a later fix moves it instead of adding another.
     */
    Marker myownMarker = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getZRActivity(), R.layout.activity_baidu_map, null);
        BarStyles.addBarView(getOrginUrl(), (LinearLayout) view.findViewById(R.id.ll_statusbar), getZRActivity());
        // Order matters: initData fills tv_title and draws on mBaiduMap, both set by initView. An
        // exception anywhere here is only printed, and the partly built view is still returned.
        try {
            initView(view);
            initData();
            initBaiduLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initView(View view) {
        btn = (Button) view.findViewById(R.id.map_goto);// 导航
        btn_back = (Button) view.findViewById(R.id.top_goback);//返回
        tv_title = (TextView) view.findViewById(R.id.top_title_text); //标题
        // 地图初始化
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Starts at zoom level 14; initOverlay later moves the map center to the destination
        // without changing the zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        mBaiduMap.setMapStatus(msu);
        //隐藏放大缩小图标
        mMapView.showZoomControls(false);

        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the map through the engine's back with the value 2, the same call
                // initData makes when the destination is missing.
                getClientEngine().back(2);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Navigation needs both ends, and each missing end gets its own message. For
                // example, a known destination with no fix yet gives the start-failure message.
                if (startlocation != null && destlocation != null) {
                    startNavi(startlocation, destlocation);
                } else if (startlocation == null && destlocation != null) {
                    getClientEngine().info("起始位置定位失败");
                } else if (startlocation != null && destlocation == null) {
                    getClientEngine().info("目标位置定位失败");
                } else {
                    getClientEngine().info("导航定位位置有问题");
                }
            }
        });
    }

    /**
     * 定位SDK监听函数
     */
    BDLocationListener mBDLocationListener = null;

    private void initBaiduLocation() {
        // 初始化定位
        if (mLocClient == null) {
            // Created once per form; onDestroyView nulls it, so a new view builds a new client.
            mLocClient = new LocationClient(getZRActivity());
            mBDLocationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // A null location leaves startlocation unchanged, so navigation still reports
                    // the start as failed.
                    if (location != null) {
                        startlocation = new LatLng(location.getLatitude(), location.getLongitude());
                        if (myownMarker != null) {
                            myownMarker.setPosition(startlocation);
                        } else {
                            // Anchor (.5, 1.0) puts the bottom center of the start icon on the
                            // position.
                            OverlayOptions ooA = new MarkerOptions().position(startlocation).icon(bdA)
                                    .zIndex(9).draggable(true).perspective(true).anchor(.5f, 1.0f);
                            myownMarker = (Marker) mBaiduMap.addOverlay(ooA);
                        }

                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(location.getRadius())
                                .direction(10).latitude(location.getLatitude())
                                .longitude(location.getLongitude()).build();
                        // Also feeds the my-location layer turned on in initView, using the fix
                        // radius as accuracy and a fixed direction of 10 degrees.
                        mBaiduMap.setMyLocationData(locData);

                    }

                    // Runs for null locations too, so the client stops after its first callback
                    // whatever that callback brought.
                    mLocClient.stop();
                }
            };
            mLocClient.registerLocationListener(mBDLocationListener); // 注册监听函数
            LocationClientOption option = new LocationClientOption();

            option.setCoorType("bd09ll"); // 设置坐标类型

            // A scan span of 0 asks for a single fix rather than periodic updates.
            option.setScanSpan(0);
            option.setLocationNotify(false);

            option.setAddrType("all");
            option.setOpenGps(true);
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    private void initData() {
        String params = getData();
        JSONObject jsonObject;
        try {
            // The data must be a JSON object holding all four keys; getString throws on a missing
            // key, and that exception goes to the catch below.
            jsonObject = new JSONObject(params);
            String latitude = jsonObject.getString("latitude");
            String longitude = jsonObject.getString("longitude");
            String strMerchantName = jsonObject.getString("strMerchantName");
            String strMerchantAddress = jsonObject.getString("strMerchantAddress");
            // 转换成经纬度
            double lat = Double.parseDouble(latitude);
            double lon = Double.parseDouble(longitude);
            merchantName = strMerchantName;
            merchantAddress = strMerchantAddress;

            if (!TextUtils.isEmpty(merchantName)) {
                tv_title.setText(merchantName);
            }
            // A zero in either coordinate counts as no destination. For example, latitude 31.2
            // with longitude 0 shows the empty-target message and goes back instead of drawing.
            if (lat != 0 && lon != 0) {
                destlocation = new LatLng(lat, lon);
                initOverlay(destlocation);
                // The info window is shown only together with the destination marker.
                showpopuWindow(destlocation, merchantName, merchantAddress, getZRActivity());
            } else {
                getClientEngine().info("获取目标位置信息为空！");
                getClientEngine().back(2);
            }
        } catch (JSONException | NumberFormatException e) {
            // A missing key or a coordinate that is no number is no destination either.
            e.printStackTrace();
            getClientEngine().info("获取目标位置信息为空！");
            getClientEngine().back(2);
        }

    }

    /**
     * 初始化覆盖物
     */


    public void initOverlay(LatLng mLatng) {
        // 添加终点的覆盖物
        OverlayOptions ooA = new MarkerOptions().position(mLatng).icon(bdB)
                .zIndex(9).draggable(true).perspective(true).anchor(.5f, .5f);
        // Anchor (.5, .5) centers the end icon on the point, unlike the start icon, which stands
        // on its point.
        mBaiduMap.addOverlay(ooA);
        // 把地图移动到地点所在的位置
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mLatng);
        // Only the map center moves; the zoom set in initView stays.
        mBaiduMap.animateMapStatus(u);

    }

    /**
     * 显示对话框
     *
     * @param mLatLng          中心点经纬度
     * @param merchantName     店铺名称
     * @param merchantAddress  商户地址
     * @param cooperationShops
     */
    private void showpopuWindow(LatLng mLatLng, String merchantName, String merchantAddress, Context cooperationShops) {
        LinearLayout singleWidowsLayout = (LinearLayout) LayoutInflater.from(getZRActivity())
                .inflate(R.layout.map_infowindow, null);
        singleWidowsLayout.setBackgroundResource(R.drawable.map_infowindow_background);
        TextView tv_title = (TextView) singleWidowsLayout.findViewById(R.id.map_title);
        // 动态设置标题及地址栏长度
        int maxwidth = 100;
        WindowManager wm = (WindowManager) getZRActivity().getSystemService(Context.WINDOW_SERVICE);
        // The max width is a third of the display width in pixels (for example, 1080 gives 360),
        // and it caps both the title and the address line.
        int width = wm.getDefaultDisplay().getWidth();
        try {
            maxwidth = width / 3;
            Logger.i("maxwidth", "maxwidth=" + maxwidth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("maxwidth", "maxwidth=======" + maxwidth);
        tv_title.setMaxWidth(maxwidth);
        TextView tv_adress = (TextView) singleWidowsLayout.findViewById(R.id.map_address);
        tv_adress.setMaxWidth(maxwidth);
        Button btn_guide = (Button) singleWidowsLayout.findViewById(R.id.map_goto);
        // A null name shows placeholder text, while an empty name is set as it is. An empty
        // address keeps the layout's own text.
        if (merchantName != null) {
            tv_title.setText(merchantName);
        } else {
            tv_title.setText("示例商户");
        }
        if (!TextUtils.isEmpty(merchantAddress)) {
            tv_adress.setText(merchantAddress);
        }

        btn_guide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (startlocation != null && destlocation != null) {
                    startNavi(startlocation, destlocation);
                } else if (startlocation == null && destlocation != null) {
                    getClientEngine().info("起始位置定位失败");
                } else if (startlocation != null && destlocation == null) {
                    getClientEngine().info("目标位置定位失败");
                } else {
                    getClientEngine().info("导航定位位置有问题");
                }

            }
        });

        // The y offset of -20 dp, turned into pixels by getPX, positions the window relative to
        // the destination point.
        InfoWindow m_Infowindow = new InfoWindow(singleWidowsLayout, mLatLng,
                getPX(getZRActivity(), -20));
        // 显示InfoWindow
        mBaiduMap.showInfoWindow(m_Infowindow);

    }

    /**
     * 清楚所有Overlay
     */
    public void clearOverlay(View view) {
        // Removes every overlay from the map, both markers included.
        mBaiduMap.clear();
    }

    /**
     * 重新添加Overlay
     */
    public void resetOverlay(View view, LatLng mLatng) {
        // Only the destination marker is added back, with the map recentered on it.
        clearOverlay(null);
        initOverlay(mLatng);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view has to follow the form's lifecycle, so it gets onResume and onPause
        // together with the form.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // activity 销毁时同时销毁地图控件

        if (mLocClient != null) {
            // 退出时销毁定位
            if (mLocClient.isStarted()) {
                // The client is stopped and its listener removed before the map goes, so no late
                // fix writes to a destroyed map.
                mLocClient.stop();
            }
            mLocClient.unRegisterLocationListener(mBDLocationListener);
            mLocClient = null;
        }
        // 关闭定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
        if (mMapView != null) {

            // The fields are nulled after destruction, so the null checks above skip them on a
            // second call.
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // 回收 bitmap 资源
        bdA.recycle();
        // Both descriptors are recycled once the form itself goes, after its map view.
        bdB.recycle();
        super.onDestroy();
    }

    public void startNavi(LatLng pt1, LatLng pt2) {

        // 构建 导航参数
        NaviParaOption para = new NaviParaOption();

        para.startPoint(pt1);
        para.startName("从这里开始");
        para.endPoint(pt2);
        para.endName("到这里结束");

        try {
            // Tries the installed Baidu Map app first; any exception falls back to navigation in a
            // web page, and if that also fails a message is shown.
            BaiduMapNavigation.openBaiduMapNavi(para, getZRActivity());

        } catch (Exception e) {
            e.printStackTrace();
            try {
                BaiduMapNavigation.openWebBaiduMapNavi(para, getZRActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
                getClientEngine().info("浏览器打开失败！");

            }

        }
    }


    public static int getPX(Context context, float dip) {
        // Converts dip to pixels with the display density and truncates toward zero. For example,
        // -20 dip gives -60 at density 3.0 and -30 at density 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
                .getDisplayMetrics());
    }
}
