// Stand-in for SocialSDK (com.elbbbird.android.socialsdk): share and sign-in are not connected; results go out on the otto bus.
package com.elbbbird.android.socialsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.elbbbird.android.socialsdk.model.SocialToken;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.elbbbird.android.socialsdk.otto.ShareBusEvent;

import java.security.SecureRandom;
import java.util.UUID;

public class SocialSDK {

    private static final String TAG = "SocialSDK";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * The appId is ignored here. The library hands it to the WeChat API before sharing.
     */
    public static void shareToWeChat(Context context, String appId, SocialShareScene scene) {
        share(context, "微信好友", scene);
    }

    public static void shareToWeChatTimeline(Context context, String appId, SocialShareScene scene) {
        share(context, "微信朋友圈", scene);
    }

    private static void share(Context context, String target, SocialShareScene scene) {
        final String message = "分享未接入：" + target + "「" + scene.getTitle() + "」没有发出";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        if (debug) {
            Log.d(TAG, message);
        }
        // Every share ends here as TYPE_FAILURE with the scene's id. The library posts success,
        // failure or cancel once WeChat answers.
        post(new ShareBusEvent(ShareBusEvent.TYPE_FAILURE, scene.getId(), new Exception(message)));
    }

    public static void oauthWeChat(Context context) {
        oauth(context, "wechat");
    }

    public static void oauthQQ(Context context) {
        oauth(context, "qq");
    }

    public static void oauthWeibo(Context context) {
        oauth(context, "weibo");
    }

    /**
     * Hands back this install's own openid for the platform (made on first use and kept) with a
     * fresh random token.
     */
    private static void oauth(Context context, String platform) {
        SharedPreferences prefs = context.getSharedPreferences("socialsdk", Context.MODE_PRIVATE);
        String key = "openid_" + platform;
        String openId = prefs.getString(key, null);
        if (openId == null) {
            openId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, openId).apply();
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        if (debug) {
            Log.d(TAG, "oauth " + platform + " openid " + openId);
        }
        post(new SSOBusEvent(SSOBusEvent.TYPE_GET_TOKEN, platform, new SocialToken(openId, token.toString())));
    }

    /**
     * Nothing is kept that a platform would have to forget: the tokens handed out are not stored.
     */
    public static void revoke(Context context) {
        if (debug) {
            Log.d(TAG, "revoke");
        }
    }

    private static void post(final Object event) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(event);
            }
        });
    }
}
