/*
 * Stand-in for the Baidu navigation SDK: hands the route to whatever map app the device has,
 * as a geo: view intent of the end point (labelled with its name). The web variant does the same.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviParaOption para, Context context) {
        Uri uri = Uri.parse("geo:" + para.end.latitude + "," + para.end.longitude + "?q="
                + para.end.latitude + "," + para.end.longitude + "(" + Uri.encode(para.endName) + ")");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
        openBaiduMapNavi(para, context);
    }
}
