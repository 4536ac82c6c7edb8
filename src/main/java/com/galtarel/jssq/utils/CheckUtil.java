/*
 * Static helpers for network state, click debouncing, input format checks and count formatting.
 * All callers of isFastClick share one lastClickTime.
 */
package com.galtarel.jssq.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtarel.jssq.App;

public class CheckUtil {
    private static final long FAST_CLICK_TIME = 500;
    private static long lastClickTime;

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network yields null, which both network checks
        // treat as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetwork() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when called again within FAST_CLICK_TIME of the last accepted click.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Rejected clicks do not move lastClickTime. With clicks at 1000, 1300 and 1600 ms only
        // the first and third pass, since 1600 - 1000 = 600 is not below 500.
        if (now - lastClickTime < FAST_CLICK_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * SMS verification code: 4 to 6 digits.
     */
    public static boolean isCode(String code) {
        return code != null && code.matches("^\\d{4,6}$");
    }

    /**
     * Play counts from 10000 on are shown in 万, for example 12345 gives "1.2万".
     */
    public static String formatNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        // Rounds to one decimal in the default locale, so 99999 gives "10.0万" and some locales
        // print a comma instead of a point.
        return String.format(java.util.Locale.getDefault(), "%.1f万", number / 10000f);
    }

    public static boolean keepAwakeWhenControl() {
        return PackageInfoTool.keepAwakeWhenControl();
    }
}
