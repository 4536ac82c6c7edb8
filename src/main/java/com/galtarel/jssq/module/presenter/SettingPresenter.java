/*
 * Signs the user out from the settings screen. singOut shows a loading state and sends the logout
 * request. On success it tells the view to move on, sets the stored login flag to false and
 * removes the cached selfBean and userBean. An empty response body counts as a successful logout.
 * On failure only the loading state is hidden, so the stored session stays as it was.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.os.Handler;

import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.view.ISettingView;
import com.galtarel.jssq.utils.SharePrefHelper;

import java.util.HashMap;
import java.util.Map;

public class SettingPresenter implements NetApi{

    ISettingView iSettingView;
    Context context;

    public SettingPresenter(Context context, ISettingView iSettingView) {
        this.iSettingView = iSettingView;
        this.context = context;
    }

    Handler mHandler = new Handler();

    /**
     * 退出
     */
    public void singOut() {
        iSettingView.showLoading();

        final Map<String, Object> map = new HashMap<>();
        LeoHttp.getInstance(context).get("logout", map, String.class, new LeoCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                iSettingView.transfer();
                iSettingView.hideLoading();
                SharePrefHelper.getInstance(context).put("logined", false);
                SharePrefHelper.getInstance(context).remove("selfBean");// 移除
                SharePrefHelper.getInstance(context).remove("userBean"); // 移除
            }

            @Override
            public void onSuccessEmptyOrNull() {
                // 退出成功，只是没有返回内容
                onSuccess(null);
            }

            @Override
            public void onFailure(int code, String content) {
                // The view gets no error message here; the loading state simply ends.
                iSettingView.hideLoading();
            }

        });
    }
}
