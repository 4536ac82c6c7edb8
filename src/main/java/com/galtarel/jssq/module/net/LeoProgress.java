/*
 * Callback that adds byte-count progress reports to the success, empty-result and other-code
 * outcomes.
 */
package com.galtarel.jssq.module.net;

public interface LeoProgress<T> {
    void onSuccess(T t);

    void onProgress(long currentBytes,long totalBytes,boolean isDone);
    void onSuccessEmptyOrNull();
    void onOtherCode(int code,String message);
}
