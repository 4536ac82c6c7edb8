/*
 * Serves one screen for three edit modes chosen by the EditType extra. Nickname and signature
 * modes hand the typed text back to the caller as a result. Feedback mode collects text, a phone
 * number and picked images, and sends them through EditPresenterNew. With images, each picked path
 * is uploaded on its own, and the presenter calls doUploadImage once per successful upload. This
 * activity gathers the returned links in urlFnKui and counts replies in upNum until every path has
 * answered, then posts the combined feedback. The presenter reports success or failure back
 * through the IEditViewNew methods.
 */
package com.galtarel.jssq.module.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.EditType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.FankuiAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.UniversalImageUrlBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.view.IEditViewNew;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.view.InputView;

import java.util.HashMap;
import java.util.Map;

public class EditActivityNew extends BaseActivity implements IEditViewNew {


    protected TextView tv_center;
    protected TextView tv_right;
    InputView inputView;

    /**
     * Set from the launching intent in onCreate. text is read only for USERNAME and DESCRIPTION,
     * so it stays null in feedback mode.
     */
    String text;
    EditType type;

    /**
     * Captured on each submit click and read again in doUploadImage, where the last upload reply
     * builds the feedback request from them.
     */
    String content;
    String phone;
    String osVersion;
    String appVersion;

    FankuiAdapter adapter;

    EditPresenterNew editPresenter;

    ScrollView sv_fankui;
    RecyclerView rv_choosePic;

    EditText et_phone;
    Button btn_update;

    /**
     * Number of upload replies received, and the joined image links, for the current submit.
     */
    int upNum;
    String urlFnKui;

    /**
     * Builds the presenter with the user object stored under the userBean key; this runs at
     * construction, before onCreate and before any view exists.
     */
    public EditActivityNew() {
        SharePrefHelper.getInstance(this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        editPresenter = new EditPresenterNew(this, userBean, this);
        upNum = 0;
        urlFnKui = "";
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void findView() {
        inputView = (InputView) findViewById(R.id.inputView);
        sv_fankui = (ScrollView) findViewById(R.id.sv_fankui);
        rv_choosePic = (RecyclerView) findViewById(R.id.rv_choosePic);
        et_phone = (EditText) findViewById(R.id.et_phone);
        btn_update = (Button) findViewById(R.id.btn_update);

        tv_center = (TextView) findViewById(R.id.tv_titleBar);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void initView() {

        // Each mode sets the title, hint and maximum length, and only USERNAME passes the extra
        // true flag. Feedback mode reveals the feedback panel and hides the done button, so
        // feedback can only be sent through btn_update.
        switch (type) {
            case USERNAME:
                tv_center.setText("昵称");
                inputView.setHintAndMaxCount("请输入昵称", 8, true);
                inputView.setText(text);
                break;
            case DESCRIPTION:
                tv_center.setText("个性签名");
                inputView.setHintAndMaxCount("请输入个性签名", 30);
                inputView.setText(text);
                break;
            case FANKUI:
                sv_fankui.setVisibility(View.VISIBLE);
                tv_center.setText("意见反馈");
                inputView.setHintAndMaxCount("亲，如果您在使用过程中有任何想法或遇到任何困难，请反 馈给我们。您的意见对讲师神器非常重要。", 256);
                tv_right.setVisibility(View.GONE);
                break;
        }

        tv_right.setText("完成");

        // The done button returns the input to the caller with RESULT_OK under the result key.
        // isFastClick drops repeated taps, and whitespace-only input is refused with a toast.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CheckUtil.isFastClick()) {
                    if (inputView.getText().toString().trim().length() == 0) {
                        UiUtils.Toast(EditActivityNew.this, "内容不可以为空哦");
                    } else {
                        // The trim applies only to the emptiness check; the returned result keeps
                        // any surrounding whitespace.
                        String result = inputView.getText();
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }
        });


        // Versions are read at click time, so both request paths below carry the same platform and
        // version fields.
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PackageInfoTool.getInstance(EditActivityNew.this);
                osVersion = PackageInfoTool.getOsVersion();

                appVersion = PackageInfoTool.getInstance(EditActivityNew.this).getVersion();

                content = inputView.getText().toString();
                phone = et_phone.getText().toString();
                // Only an exactly empty string is refused here; text made of spaces goes through.
                if ("".equals(content)) {
                    UiUtils.Toast(EditActivityNew.this, "请输入反馈信息");
                } else {
                    // adapter is created at the end of initView, after this listener is set, but a
                    // click can only arrive once initView has returned.
                    int size = adapter.paths.size();
                    if (size > 0) {

                        // each submit counts and links its own uploads
                        upNum = 0;
                        urlFnKui = "";

                        // Uploads start back to back without waiting for each other, and links are
                        // appended in the order their replies arrive.
                        for (int i = 0; i < size; i++) {

                            editPresenter.updateImage("api/npp/universalImageUpload", adapter.paths.get(i), false);
                            Logger.d(adapter.paths.get(i));

                        }
                    } else {
                        // Without images the content ends with an empty link part: text hello and
                        // phone 123 give hello@#@123@#@.
                        String urlF = content + "@#@" + phone + "@#@";
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("content", urlF);
                        map.put("type", "USER_FEEDBACK");
                        map.put("platform", osVersion);
                        map.put("version", appVersion);

                        editPresenter.postEditFanKui(map);
                    }

                }
            }
        });

        rv_choosePic.setLayoutManager(new GridLayoutManager(this, 3));
        SpaceDecoration itemDecoration = new SpaceDecoration((int) UiUtils.convertDpToPixel(16, this));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        rv_choosePic.addItemDecoration(itemDecoration);
        adapter = new FankuiAdapter(this);
        rv_choosePic.setAdapter(adapter);


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the extras before super.onCreate, so type and text are already set if the base
        // class builds the views during its own onCreate.
        Intent intent = getIntent();
        type = (EditType) intent.getSerializableExtra("type");
        if (type == EditType.USERNAME || type == EditType.DESCRIPTION) {
            text = intent.getStringExtra("content");
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by the presenter when the feedback post succeeds or returns empty; it closes the
     * screen without setting a result.
     */
    @Override
    public void doEditFankui() {
        UiUtils.hideDialog();
        UiUtils.toast(this, "反馈成功");
        finish();
    }

    @Override
    public void doUploadImage(UniversalImageUrlBean url) {
        String str = url.getUrl();
        if (str != null) {
            urlFnKui += "![" + str + "]";
        }
        upNum++;
        if (upNum == adapter.paths.size()) {
            String urlF = content + "@#@" + phone + "@#@" + urlFnKui;
            Logger.d("意见反馈：" + urlF);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("content", urlF);
            map.put("type", "USER_FEEDBACK");
            map.put("platform", osVersion);
            map.put("version", appVersion);

            editPresenter.postEditFanKui(map);
        }
    }

    /**
     * Called by the presenter when the feedback post fails; message is the server's info text.
     */
    @Override
    public void showFailedError(int code, String message) {
        UiUtils.hideDialog();
        UiUtils.Toast(this, message);
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    /**
     * Closed by UiUtils.hideDialog, which hideLoading and the failure and success paths also call.
     */
    @Override
    public void showLoading() {
        UiUtils.showIndeterminateProgressDialog(this, "上传中", "请稍候。。。", true);
    }

    @Override
    public void hideLoading() {
        UiUtils.hideDialog();
    }


}
