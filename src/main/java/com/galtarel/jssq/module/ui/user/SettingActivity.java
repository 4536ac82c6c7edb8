/*
 * Shows the general settings screen with a sign-out button and runs sign-out through
 * SettingPresenter. The presenter is given this activity as its view, so its callbacks land in the
 * ISettingView methods here. showLoading displays a progress dialog and hideLoading closes it.
 * transfer drops the activities tracked by ActivityCollector, opens the login screen and revokes
 * the social SDK authorization.
 */
package com.galtarel.jssq.module.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbbbird.android.socialsdk.SocialSDK;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.presenter.SettingPresenter;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.module.view.ISettingView;
import com.galtarel.jssq.utils.ActivityCollector;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CommonString, ISettingView {

    SettingPresenter settingPresenter;

    Button btSignout;
    TextView tv_center;

    FileUtils fileUtils;

    String H5_ABS_PATH;

    /**
     * Presenter and cache path are built at construction, before onCreate. The path is the app
     * path from PackageInfoTool with /npplist appended.
     */
    public SettingActivity() {
        settingPresenter = new SettingPresenter(this, this);
        H5_ABS_PATH = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + "/npplist";
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void findView() {


        btSignout = (Button) findViewById(R.id.bt_out);

        tv_center = (TextView) findViewById(R.id.tv_titleBar);
    }

    @Override
    protected void initView() {
        btSignout.setOnClickListener(this);

        tv_center.setText("通用设置");

        fileUtils = FileUtils.getInstance(this);

    }


    @Override
    public void onClick(View v) {
        // Only the sign-out button is routed; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.bt_out:
                SignOut();
                break;
            default:
                break;
        }

    }

    private void SignOut() {

        settingPresenter.singOut();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Back finishes this screen with a fade-out and slide-out-right animation pair, without
     * calling the base behavior.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_out, R.anim.slide_out_right);
    }

    @Override
    public void showFailedError(int code, String message) {

    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    /**
     * Shows the progress dialog while the presenter signs out; hideLoading closes it through
     * UiUtils.hideDialog.
     */
    @Override
    public void showLoading() {
        UiUtils.showIndeterminateProgressDialog(this, "正在退出", "请稍候。。。", false);
    }

    @Override
    public void hideLoading() {

        UiUtils.hideDialog();
    }

    /**
     * Clears the tracked activities before starting LoginActivity, then revokes the social SDK
     * authorization and sets the fade transition for the login screen.
     */
    @Override
    public void transfer() {
        Intent intent = new Intent(this, LoginActivity.class);
        ActivityCollector.removeAllActivity();
        startActivity(intent);
        SocialSDK.revoke(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
