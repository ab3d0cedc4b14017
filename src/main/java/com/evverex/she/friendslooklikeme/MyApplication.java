package com.evverex.she.friendslooklikeme;

import android.app.Application;
import android.content.Context;

/**
 * The application; keeps its context for code that has none of its own, such as
 * SharePreferencesManager.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until onCreate runs. The application context lives as long as the process.
        MyApplication.context = getApplicationContext();
    }

    public static Context getAppContext() {
        return MyApplication.context;
    }
}
