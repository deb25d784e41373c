/*
 * Holds the application context in a static field once onCreate runs, for code that has no Context
 * of its own; getAppContext returns null before that.
 */
package com.ixmetor.Mobile;

import android.app.Application;
import android.content.Context;

public class IxmetorApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
