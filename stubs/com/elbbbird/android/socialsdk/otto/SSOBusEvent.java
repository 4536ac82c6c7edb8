// Stand-in for SocialSDK (com.elbbbird.android.socialsdk): the result of a sign-in.
package com.elbbbird.android.socialsdk.otto;

import com.elbbbird.android.socialsdk.model.SocialToken;

public class SSOBusEvent {

    public static final int TYPE_GET_TOKEN = 0;
    public static final int TYPE_FAILURE = 1;
    public static final int TYPE_CANCEL = 2;

    private final int type;
    // "wechat", "qq" or "weibo"
    private final String platform;
    private final SocialToken token;

    public SSOBusEvent(int type, String platform, SocialToken token) {
        this.type = type;
        this.platform = platform;
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public String getPlatform() {
        return platform;
    }

    public SocialToken getToken() {
        return token;
    }
}
