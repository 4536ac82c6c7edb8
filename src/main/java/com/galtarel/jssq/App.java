/*
 * Application subclass that stores itself in a static field during onCreate, registers an Android
 * log adapter with Logger and prepares SharePrefHelper with itself. getInstance returns null until
 * onCreate has run.
 */
package com.galtarel.jssq;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.galtarel.jssq.utils.SharePrefHelper;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Logger.addLogAdapter(new AndroidLogAdapter());
        SharePrefHelper.getInstance(this);
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * 悬浮窗，本应用没有
     */
    public View getFloatLayout() {
        return null;
    }
}
