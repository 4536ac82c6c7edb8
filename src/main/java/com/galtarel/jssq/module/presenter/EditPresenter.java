/*
 * Sends user feedback and uploads a feedback image, reporting each outcome to the IEditView given
 * to the constructor. Both calls go through the LeoHttp singleton for the stored context, and the
 * view is updated from their callbacks. The image upload wraps its request in showLoading and
 * hideLoading. The feedback post shows no progress.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;
import android.os.Handler;

import com.galtarel.jssq.module.model.EmptyBean;
import com.galtarel.jssq.module.model.UniversalImageUrlBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.view.IEditView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class EditPresenter implements NetApi {
    Context context;
    Handler mHandler = new Handler();
    UserBean userBean;
    IEditView iEditView;

    public EditPresenter(Context context, UserBean userBean, IEditView iEditView) {
        this.userBean = userBean;
        this.context = context;
        this.iEditView = iEditView;
    }

    /**
     * The caller's map is posted unchanged as the feedback body. Success calls doEditFankui, and a
     * failure passes its code and message to showFailedError. An empty success reply produces no
     * view call.
     */
    public void postEditFanKui(Map<String, Object> map) {
        LeoHttp.getInstance(context).post("/api/user/feedback", map, EmptyBean.class, new LeoCallBack<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean data) {
                iEditView.doEditFankui();
            }

            @Override
            public void onSuccessEmptyOrNull() {
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                iEditView.showFailedError(errorCode, errorInfo);
            }
        });
    }



    public void postUniversalImageUpload(String filePath) {
        // The indicator is shown before the request starts. Each result callback below, but not
        // onProgress, ends with hideLoading.
        iEditView.showLoading();
        File file = new File(filePath);//filePath 图片地址
        RequestBody.create(MediaType.parse("multipart/form-data"), file);
        Map<String, Object> map = new HashMap<String, Object>();
        // Every outcome hides the loading indicator; onSuccess and onOtherCode do it right after
        // their view call.
        LeoHttp.getInstance(context).uploadFile("/api/feedback", file, map, UniversalImageUrlBean.class, new LeoProgress<UniversalImageUrlBean>() {
            // Progress reports are ignored, so the view gets no upload percentage.
            @Override
            public void onProgress(long curLen, long total, boolean done) {
                //curLen 当前写入的大小 , total 总大小
                //done true 完成 false 未完成
            }

            @Override
            public void onSuccess(UniversalImageUrlBean data) {
                iEditView.doUploadImage(data);
                iEditView.hideLoading();
            }

            @Override
            public void onSuccessEmptyOrNull() {
                //这里表示访问成功,但是返回为空
                iEditView.hideLoading();
            }

            @Override
            public void onOtherCode(int errorCode, String errorInfo) {
                iEditView.showFailedError(errorCode,errorInfo);
                iEditView.hideLoading();
            }
        });
    }
}
