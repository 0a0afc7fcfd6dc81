package com.android.clientengine.myinterface;

/**
 * A page view that follows its activity's life.
 */
public interface ActivityLifeInterface {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
