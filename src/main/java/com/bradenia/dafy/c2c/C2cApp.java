/*
 * Keeps the application object in a static context field from the moment the process starts.
 */
package com.bradenia.dafy.c2c;

import android.app.Application;
import android.content.Context;

public class C2cApp extends Application {

    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}
