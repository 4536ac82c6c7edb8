/*
 * Receives a request's outcome: a result, an empty or null result, or a failure code with a
 * message.
 */
package com.galtarel.jssq.module.net;

public interface LeoCallBack<T> {
    public void onSuccess(T o);
    public void onSuccessEmptyOrNull();
    public void onFailure(int code, String msg);

}
