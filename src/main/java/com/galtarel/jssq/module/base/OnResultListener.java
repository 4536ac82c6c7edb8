/*
 * Generic result callback: typed data on success, or a message on failure.
 */
package com.galtarel.jssq.module.base;

public interface OnResultListener<T> {

    void onSuccess(T data);

    void onFailure(String message);
}
