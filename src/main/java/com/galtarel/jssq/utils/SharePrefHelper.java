/*
 * Stores and reads app settings in the private "jssq" SharedPreferences file. getInstance sets the
 * static SharedPreferences that every static put and getAs method uses, so it has to run once
 * before any of them. Strings, booleans, ints and longs are stored as their own types. Any other
 * value is serialized and kept as a Base64 string, which getAsObject turns back into an object.
 */
package com.galtarel.jssq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.galtarel.jssq.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 封装；对象用 Java 序列化后以 Base64 保存
 */
public class SharePrefHelper {

    private static final String NAME = "jssq";
    private static SharePrefHelper instance;
    private static Context context;
    private static SharedPreferences sp;

    public static SharePrefHelper getInstance(Context ctx) {
        // 可能在 Activity 构造时调用，此时只有 App 可用
        Context app = App.getInstance() != null ? App.getInstance() : ctx.getApplicationContext();
        // The preferences are reopened when the context changes. For example, an early call that
        // falls back to ctx's application context is followed by one after App exists.
        if (instance == null || context != app) {
            instance = new SharePrefHelper();
            context = app;
            sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // A null value removes the key, so later getAs calls return their default.
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // The value must be Serializable. If writeObject throws, the method returns before
            // apply, so any earlier value under the key stays.
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(value);
                oos.close();
                // NO_WRAP here has to match the flag getAsObject decodes with.
                editor.putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // apply writes to disk in the background, but reads in this process see the change at
        // once.
        editor.apply();
    }

    /**
     * Returns null when the key is missing or its string does not decode and deserialize.
     */
    public static Object getAsObject(String key) {
        String s = sp.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAsString(String key, String def) {
        return sp.getString(key, def);
    }

    public static int getAsInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public static boolean getAsBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public static void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
