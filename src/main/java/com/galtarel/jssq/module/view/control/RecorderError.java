/*
 * Reasons a recorder reports through onInitFail and saveFailed.
 */
package com.galtarel.jssq.module.view.control;

public enum RecorderError {
    //未得到用户授权
    NO_PERMISSION_BY_USER,
    //软件调用层的原因，没权限
    NO_PERMISSION_BY_SOFT,
    //文件不存在
    FILE_NOT_EXISTS,
    //未知错误
    UNKNOWN_ERROR
}
