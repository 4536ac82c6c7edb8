package com.galtarel.jssq.module.model;

/**
 * One page thumbnail in the page lists; check marks the current page.
 */
public class ImageBean {

    private String imageUrl;
    private boolean check;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
