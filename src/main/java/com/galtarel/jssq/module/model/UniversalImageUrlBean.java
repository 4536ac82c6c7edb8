/*
 * A bean that holds one image URL string, with a getter and a setter.
 */
package com.galtarel.jssq.module.model;

public class UniversalImageUrlBean {

    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
