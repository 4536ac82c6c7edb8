package com.galtarel.jssq.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String changeMS2Time(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Elapsed seconds as mm:ss, or HH:mm:ss from one hour on. For example 125 gives "02:05".
     */
    public static String format(long seconds) {
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /**
     * 年月日 星期 时分, for example "2018年05月02日 星期三 19:30".
     */
    public static String getNYRX(long millis) {
        return new SimpleDateFormat("yyyy年MM月dd日 EEEE HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
