/*
 * Fetches label and category lists from the server and passes them to IBiaoQianView as string
 * arrays. Each method builds an empty parameter map, sends one request through the LeoHttp
 * singleton for the stored context, and turns the returned list into a String[] before calling the
 * view. Two methods read the same first-class category endpoint and differ only in which view
 * method gets the result. The third reads tag objects and keeps their tag names. A failed request
 * leads to no view call in any of them.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.os.Handler;

import com.galtarel.jssq.module.model.BiaoQianBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.view.IBiaoQianView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BiaoQianPresenter implements NetApi {
    Context context;
    Handler mHandler = new Handler();
    IBiaoQianView mIBiaoQianView;

    public BiaoQianPresenter(Context context, IBiaoQianView mIBiaoQianView) {
        this.context = context;
        this.mIBiaoQianView = mIBiaoQianView;
    }

    /**
     * Category names go to getBiaoqian, the same view method that getBiaoQianUp feeds with tag
     * names.
     */
    public void getBiaoQian() {
        Map<String, Object> map = new HashMap<String, Object>();
        LeoHttp.getInstance(context).get("api/npp/firstClassCategory", map, List.class, new LeoCallBack<List>() {
            @Override
            public void onSuccess(List data) {
                String[] str = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    // Each element is cast to String and every plus sign becomes a middle dot, so
                    // "A+B" is shown as "A·B".
                    str[i] = ((String) data.get(i)).replace("+", "·");
                }
                mIBiaoQianView.getBiaoqian(str);
            }

            @Override
            public void onSuccessEmptyOrNull() {
                // An empty category list is reported as code 1 with a no-data message, while
                // getBiaoQianUp sends an empty array instead.
                mIBiaoQianView.showFailedError(1, "没有数据");
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {

            }
        });
    }



    public void getBiaoQianUp() {
        Map<String, Object> map = new HashMap<String, Object>();
        LeoHttp.getInstance(context).getList("/api/npp/getTags", map, BiaoQianBean.class, new LeoCallBack<List<BiaoQianBean>>() {

            @Override
            public void onSuccess(List<BiaoQianBean> data) {
                String[] str = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    str[i] = data.get(i).getTagName();
                }
                mIBiaoQianView.getBiaoqian(str);
            }

            // No tags yet: the view still goes on to the categories.
            @Override
            public void onSuccessEmptyOrNull() {
                mIBiaoQianView.getBiaoqian(new String[0]);
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
            }
        });

    }

    public void getLeiBie() {
        Map<String, Object> map = new HashMap<String, Object>();
        LeoHttp.getInstance(context).get("api/npp/firstClassCategory", map, List.class, new LeoCallBack<List>() {
            @Override
            public void onSuccess(List data) {
                String[] str = new String[data.size()];
                for (int i = 0; i < data.size(); i++) {
                    str[i] = ((String) data.get(i)).replace("+", "·");
                }
                // The conversion matches getBiaoQian, but the array goes to getLeiBie.
                mIBiaoQianView.getLeiBie(str);
            }

            @Override
            public void onSuccessEmptyOrNull() {
                mIBiaoQianView.showFailedError(1, "没有数据");
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {

            }
        });
    }

}
