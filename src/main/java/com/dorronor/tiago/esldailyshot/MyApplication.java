/*
 * Keeps the running Application in a static field set in onCreate, so other code can reach it
 * through getInstance, and writes screen views and events to the Android debug log.
 */
package com.dorronor.tiago.esldailyshot;

import android.app.Application;
import android.util.Log;

public class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public void trackScreenView(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    public void trackEvent(String category, String action) {
        Log.d(TAG, "event: " + category + " - " + action);
    }
}
