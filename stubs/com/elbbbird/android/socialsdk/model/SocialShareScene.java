// Stand-in for SocialSDK (com.elbbbird.android.socialsdk): what is to be shared.
package com.elbbbird.android.socialsdk.model;

public class SocialShareScene {

    // Nothing is sent anywhere, so only what the share result and its notice show is kept.
    private final int id;
    private final String title;

    public SocialShareScene(int id, String appName, int type, String title, String desc, String thumbnail, String url) {
        this.id = id;
        this.title = title;
    }

    public SocialShareScene(int id, String appName, String title, String desc, String thumbnail, String url) {
        this(id, appName, 0, title, desc, thumbnail, url);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
