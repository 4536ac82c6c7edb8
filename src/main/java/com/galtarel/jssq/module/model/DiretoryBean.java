/*
 * Read-only folder record with an id, a name, an optional thumbnail path, a creation time and an
 * item count. It declares no setters.
 */
package com.galtarel.jssq.module.model;

/**
 * A PPT folder from /api/ppt/directory.
 */
public class DiretoryBean {

    private int directoryId;
    private String directoryName;
    private String directoryThumb;//可为空，显示时加 "https:"
    private long createTime;
    private int pptNum;

    public int getDirectoryId() {
        return directoryId;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public String getDirectoryThumb() {
        return directoryThumb;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getPptNum() {
        return pptNum;
    }
}
