/*
 * Base presenter that holds a Context and sends form POSTs through the shared LeoHttp instance.
 * OnResponse adds nothing to LeoCallBack, so replies reach subclasses on the main thread, as
 * LeoHttp delivers them.
 */
package com.galtarel.jssq.module.base;

import android.content.Context;

import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;

import java.util.Map;

public class BasePresenter {

    protected Context context;

    public BasePresenter(Context context, IBaseView view) {
        this.context = context;
    }

    protected <T> void post(String url, Map<String, Object> params, Class<T> clazz, OnResponse<T> callback) {
        LeoHttp.getInstance(context).post(url, params, clazz, callback);
    }

    public interface OnResponse<T> extends LeoCallBack<T> {
    }
}
