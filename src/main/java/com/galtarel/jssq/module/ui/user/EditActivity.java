/*
 * Serves three edit modes chosen by an EditType extra: nickname, signature and feedback. For
 * nickname and signature, tapping save in the title bar hands the typed text back to the caller
 * through setResult. Feedback mode checks an optional contact and uploads each picked image
 * through EditPresenter. Once one doUploadImage reply per image has arrived, it posts a single
 * feedback map, and with no images it posts at once. Fields set on the submit click carry the
 * text, contact and versions across to those asynchronous callbacks.
 */
package com.galtarel.jssq.module.ui.user;

import android.app.Activity;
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
import com.galtarel.jssq.module.presenter.EditPresenter;
import com.galtarel.jssq.module.view.IEditView;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.view.InputView;

import java.util.HashMap;
import java.util.Map;

public class EditActivity extends BaseActivity implements IEditView {

    InputView inputView;
    ScrollView sv_fankui;
    RecyclerView rv_choosePic;
    TextView tv_ni;
    Button btn_update;
    EditText et_phone;

    FankuiAdapter adapter;
    EditType type;

    String text;

    protected TextView tv_center;
    protected TextView tv_right;
    EditPresenter editPresenter;

    /**
     * The presenter is built once per instance, at construction, with the user bean read from
     * shared preferences under "userBean".
     */
    public EditActivity() {
        SharePrefHelper.getInstance(this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        editPresenter = new EditPresenter(this, userBean, this);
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
        tv_ni = (TextView) findViewById(R.id.tv_ni);
        tv_center = (TextView) findViewById(R.id.tv_titleBar);
        tv_right = (TextView) findViewById(R.id.tv_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Intent intent = getIntent();
        // type is read before super.onCreate so initView can switch on it. The prefilled content
        // is taken only for the nickname and signature modes, so text stays null in feedback mode.
        type = (EditType) intent.getSerializableExtra("type");
        if (type == EditType.USERNAME || type == EditType.DESCRIPTION) {
            text = intent.getStringExtra("content");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        // Nickname allows 16 characters and shows tv_ni, signature allows 30 and feedback allows
        // 256. Feedback hides the save button, so that mode submits only through btn_update.
        switch (type) {
            case USERNAME:
                tv_center.setText("昵称");
                inputView.setHintAndMaxCount("请输入昵称", 16, true);
                inputView.setText(text);
                tv_ni.setVisibility(View.VISIBLE);
                break;
            case DESCRIPTION:
                tv_center.setText("个性签名");
                inputView.setHintAndMaxCount("请输入个性签名", 30);
                inputView.setText(text);
                break;
            case FANKUI:
                sv_fankui.setVisibility(View.VISIBLE);
                tv_center.setText("意见反馈");
                inputView.setHintAndMaxCount("请输入反馈内容", 256);
                tv_right.setVisibility(View.GONE);
                break;
        }
        tv_right.setText("保存");
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps rejected by isFastClick are ignored. Blank input is refused after trimming,
                // but the returned result is untrimmed: "  abc " passes and goes back as "  abc ".
                if (!CheckUtil.isFastClick()) {
                    if (inputView.getText().toString().trim().length() == 0) {
                        UiUtils.Toast(EditActivity.this, "内容不可以为空哦");
                    } else {
                        String result = inputView.getText();
                        Intent intent = new Intent();
                        intent.putExtra("result", result);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        //设置activity切换减轻动画
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                osVersion = PackageInfoTool.getInstance(EditActivity.this).getOsVersion();
                appVersion = PackageInfoTool.getInstance(EditActivity.this).getVersion();

                content = inputView.getText().toString();
                phone = et_phone.getText().toString();
                boolean flag = CheckUtil.isMobileNO(phone);//判断手机号格式
                boolean flag2 = CheckUtil.isEmail(phone);//判断邮箱格式

                if (phone != null && phone.length() > 0) {//如果写手机号的话
                    if (!flag) {//判断是否是正确的手机号
                        if (!flag2) {
                            UiUtils.toast(EditActivity.this, "联系方式的格式不正确");
                            return;
                        }
                    }
                }

                int size = adapter.paths.size();

                if (size > 0) {
                    // each submit counts and links its own uploads
                    upNum = 0;
                    urlFnKui = "";
                    for (int i = 0; i < size; i++) {
                        // One upload request goes out per picked path. The feedback itself is
                        // posted later from doUploadImage, once every reply has come back.
                        editPresenter.postUniversalImageUpload(adapter.paths.get(i));
                        Logger.d(adapter.paths.get(i));
                    }
                } else {
                    // Without images, the content is the text, the contact and an empty image part
                    // joined by "@#@". Text "hi" with no contact gives "hi@#@@#@".
                    String urlF = content + "@#@" + phone + "@#@";
                    Map<String, Object> map = new HashMap<>();
                    map.put("content", urlF);
                    map.put("type", "USER_FEEDBACK");
                    map.put("platform", osVersion);
                    map.put("version", appVersion);
                    editPresenter.postEditFanKui(map);
                }

            }
        });

        // Pictures are laid out three to a row with 16dp spacing converted to pixels. The click
        // listeners above read adapter, which is assigned here. Clicks are dispatched only after
        // initView returns, so adapter is set by then.
        rv_choosePic.setLayoutManager(new GridLayoutManager(this, 3));
        SpaceDecoration itemDecoration = new SpaceDecoration((int) UiUtils.convertDpToPixel(16, this));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        rv_choosePic.addItemDecoration(itemDecoration);
        adapter = new FankuiAdapter(this);
        rv_choosePic.setAdapter(adapter);
    }

    /**
     * Called when the feedback post succeeds. It shows a toast and closes the screen without
     * setting a result.
     */
    @Override
    public void doEditFankui() {
        UiUtils.toast(this, "反馈成功");
        finish();
    }

    /**
     * These fields carry state from the submit click to the upload callbacks. content, phone and
     * the two versions are set on click, and upNum and urlFnKui start again there and build up
     * over the replies.
     */
    String urlFnKui = "";
    int upNum = 0;
    String content;
    String phone;
    String osVersion;
    String appVersion;

    @Override
    public void doUploadImage(UniversalImageUrlBean universalImageUrlBean) {
        // Each non-null URL is appended as "![url]" in the order replies arrive. A null URL still
        // counts toward upNum but adds nothing.
        String imgUrl = universalImageUrlBean.getUrl();
        Logger.d(imgUrl);
        if (imgUrl != null) {
            urlFnKui = urlFnKui + "![" + imgUrl + "]";
            Logger.d("urlFnKui ==========>>>>>> " + urlFnKui);
        }

        upNum++;
        // The post fires when the reply count equals the number of picked paths. With two images,
        // text "hi" and no contact, the content becomes "hi@#@@#@![u1]![u2]". If a reply never
        // reaches this method, upNum stays short and no feedback is posted.
        if (upNum == adapter.paths.size()) {
            String urlF = content + "@#@" + phone + "@#@" + urlFnKui;
            Logger.d("意见反馈：" + urlF);
            Map<String, Object> map = new HashMap<>();
            map.put("content", urlF);
            map.put("type", "USER_FEEDBACK");
            map.put("platform", osVersion);
            map.put("version", appVersion);
            editPresenter.postEditFanKui(map);
        }


    }


    /**
     * Shows the failure text as a toast, and the error code is not used.
     */
    @Override
    public void showFailedError(int code, String info) {
        UiUtils.Toast(this, info);
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long current, long total, boolean done) {

    }

    /**
     * This view's loading callbacks open an upload progress dialog through UiUtils, and
     * hideLoading closes it.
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
