/* Stand-in for the Umeng analytics SDK (an analytics service): keeps the events and pages it is told. */
package com.umeng.analytics;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {

    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String eventId) {
        EVENTS.add("event " + eventId);
    }

    public static void onPageStart(String page) {
        EVENTS.add("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        EVENTS.add("pageEnd " + page);
    }
}
