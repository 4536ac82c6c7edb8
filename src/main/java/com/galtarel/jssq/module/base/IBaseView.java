/*
 * Callbacks a screen implements for errors, empty results, progress counts and loading state.
 */
package com.galtarel.jssq.module.base;

public interface IBaseView {

    void showFailedError(int code, String msg);

    void onEmptyOrNull();

    void onProgress(long progress, long total, boolean done);

    void showLoading();

    void hideLoading();
}
