/*
 * Serializable login state made up of an access token and a numeric user id, which toString
 * renders as JSON through Gson. RetrofitClient reads it from preferences under the key selfBean to
 * set the token header.
 */
package com.galtarel.jssq.module.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 登录状态：token 和用户 id
 */
public class SelfBean implements Serializable {

    private String accessToken;
    private int userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
