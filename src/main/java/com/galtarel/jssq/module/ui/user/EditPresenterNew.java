/*
 * Sends the feedback form and single image uploads for the edit screen, and reports results back
 * through IEditViewNew. postEditFanKui shows its own loading dialog and posts the map to the
 * feedback endpoint. On success or an empty reply it closes the dialog and calls doEditFankui.
 * updateImage uploads one file and hands each successful result to doUploadImage, so the view must
 * count the replies itself when several uploads run at once.
 */
package com.galtarel.jssq.module.ui.user;

import android.content.Context;

import com.galtarel.jssq.module.base.BasePresenter;
import com.galtarel.jssq.module.model.UniversalImageUrlBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.module.view.IEditViewNew;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.view.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditPresenterNew extends BasePresenter {
    IEditViewNew iEditView;
    UserBean userBean;

    public EditPresenterNew(Context context, UserBean userBean, IEditViewNew iEditView) {
        super(context, iEditView);
        this.userBean = userBean;
        this.iEditView = iEditView;
    }

    public void postEditFanKui(Map<String, Object> map) {

        final LoadingDialog dialog = new LoadingDialog(context, "反馈中");

        // If showing the dialog throws, the error is only logged and the request is still sent.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        post("/api/user/feedback", map, String.class, new OnResponse<String>() {

            @Override
            public void onSuccess(String data) {
                dialog.close();
                iEditView.doEditFankui();
            }

            @Override
            public void onSuccessEmptyOrNull() {
                dialog.close();
                iEditView.doEditFankui();
            }

            // The user sees a generic retry toast here, and the view then receives the server's
            // code and info.
            @Override
            public void onFailure(int code, String info) {
                UiUtils.Toast(context, "请求出错，请重试");
                dialog.close();
                iEditView.showFailedError(code, info);
            }
        });

    }

    public void updateImage(String url, String filepath, final boolean isHeader) {

        File file = new File(filepath);
        // A missing file stops here with a toast; no upload starts, and doUploadImage is not
        // called for that path.
        if (!file.exists()) {
            UiUtils.Toast(context, "文件不存在");
            UiUtils.hideDialog();
            return;
        }
        Map<String, Object> description = new HashMap<>();

        // Sent with an empty description map. Only onSuccess reaches the view, while other codes
        // hide any dialog and show the server's error text.
        LeoHttp.getInstance(context).uploadFile(url, file, description, UniversalImageUrlBean.class, new LeoProgress<UniversalImageUrlBean>() {
            @Override
            public void onProgress(long bytesWrite, long contentLength, boolean done) {

            }

            @Override
            public void onSuccess(UniversalImageUrlBean data) {
                iEditView.doUploadImage(data);
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onOtherCode(int code, String errorInfo) {
                UiUtils.hideDialog();
                UiUtils.Toast(context, errorInfo);
            }
        });
    }
}
