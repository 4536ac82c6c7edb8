/*
 * Base RxJava subscriber that passes each emitted item to _onNext and turns any error into a
 * single user-facing message for _onError. Subclasses implement the two underscore methods and may
 * override showDialog, which onStart and onCompleted check.
 */
package com.galtarel.jssq.module.net;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.utils.CheckUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import rx.Subscriber;

public abstract class RxSubscribe<T> extends Subscriber<T> {
    private Context mContext;
    private String msg;

    protected boolean showDialog() {
        return false;
    }


    public RxSubscribe() {

    }


    public RxSubscribe(Context context, String msg) {
        this.mContext = context;
        this.msg = msg;

    }

    public RxSubscribe(Context context) {
        this(context, "请稍后...");
    }

    @Override
    public void onCompleted() {
        if (showDialog()) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (showDialog()) {
        }
    }

    @Override
    public void onNext(T t) {

        _onNext(t);
    }

    /**
     * Only the throwable left in e is classified, and the checks run in order. For example, a
     * ServerException with no cause becomes its own message when the network is up, but "网络不可用"
     * when CheckUtil.isNetwork() returns false.
     */
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // walk the cause chain, keeping the throwable directly above the root cause
        Throwable throwable = e;
        while (throwable.getCause() != null) {
            e = throwable;
            throwable = throwable.getCause();
        }
        Logger.d("-------------onError ======>>>> " + e);
        if (e instanceof SocketTimeoutException) {
            _onError("服务器请求超时");
        } else if (e instanceof UnknownHostException) {
            _onError("服务器链接超时");
        } else if (!CheckUtil.isNetwork()) {
            _onError("网络不可用");
        } else if (e instanceof ServerException) {
            _onError(e.getMessage());
        } else {
            _onError("请求失败，请稍后再试...");
        }

    }

    protected abstract void _onNext(T t);

    protected abstract void _onError(String message);

}
