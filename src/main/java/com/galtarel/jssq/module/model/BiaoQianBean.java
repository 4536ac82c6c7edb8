package com.galtarel.jssq.module.model;

/**
 * One tag from /api/npp/getTags.
 */
public class BiaoQianBean {

    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
