/*
 * Shares a link card to WeChat chats or to the WeChat timeline through SocialSDK. All methods
 * share one static scene. The two-argument methods send whatever scene is current. The
 * five-argument methods first replace it with room details, so later calls without those details
 * share the last room again.
 */
package com.galtarel.jssq.utils;

import android.content.Context;

import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;

public class ShareUtils {
    /**
     * The default scene used by the two-argument share methods until a five-argument call replaces
     * it.
     */
    private static SocialShareScene scene = new SocialShareScene(
            0,
            "演技派",
            2,
            "Android 开源社会化登录 SDK，支持微信，微博， QQ",
            "像友盟， ShareSDK 等平台也提供类似的 SDK ，之所以造轮子是因为这些平台的 SDK 内部肯定会带有数据统计功能，不想给他们共享数据。",
            "http://cdn.example/avatar.png",
            "http://www.v2ex.com/t/238165");
    public static void shareWechat(Context context) {
        // Debug mode is switched on again before every share call.
        SocialSDK.setDebugMode(true);
        SocialSDK.shareToWeChat(context,
                "YOUR_WECHAT_APP_ID",
                scene);
    }
    public static void shareWechatTim(Context context) {
        SocialSDK.setDebugMode(true);
        SocialSDK.shareToWeChatTimeline(context,
                "YOUR_WECHAT_APP_ID",
                scene);
    }
    public static void shareWechat(Context context, String roomName, String roomDescription, String url, String heardUrl) {
        scene = new SocialShareScene(
                0,
                "讲师神器",
                roomName,
                roomDescription,
                "http:" + heardUrl,
                url);
        SocialSDK.setDebugMode(true);
        SocialSDK.shareToWeChat(context,
                "YOUR_WECHAT_APP_ID",
                scene);
    }
    public static void shareWechatTim(Context context, String roomName, String roomDescription, String url, String heardUrl) {
        scene = new SocialShareScene(
                0,
                "讲师神器",
                roomName,
                roomDescription,
                "http:" + heardUrl,
                url);
        SocialSDK.setDebugMode(true);
        SocialSDK.shareToWeChatTimeline(context,
                "YOUR_WECHAT_APP_ID",
                scene);
    }

}
