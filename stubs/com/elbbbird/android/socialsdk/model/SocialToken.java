// Stand-in for SocialSDK (com.elbbbird.android.socialsdk): the identity handed back by a sign-in.
package com.elbbbird.android.socialsdk.model;

public class SocialToken {

    private final String openId;
    private final String accessToken;

    public SocialToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
