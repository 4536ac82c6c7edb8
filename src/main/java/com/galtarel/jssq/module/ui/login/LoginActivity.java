/*
 * Entry screen that either forwards an already logged-in user straight to MainActivity or offers
 * phone login, registration with an SMS code, and WeChat, QQ or Weibo sign-in. Clicks are
 * validated here and then handed to UserPresenter, which is given this activity as its
 * IUserLoginView; the overridden view methods below are those callbacks. Third-party results
 * arrive on the Otto bus in onOauthResult, so the activity registers in onCreate and unregisters
 * in onDestroy. transfer chooses where to go after success from the FROM_ACTIVITY extra.
 */
package com.galtarel.jssq.module.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.jssq.MainActivity;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.presenter.UserPresenter;
import com.galtarel.jssq.module.view.IUserLoginView;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.otto.BusProvider;
import com.elbbbird.android.socialsdk.otto.SSOBusEvent;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

/**
 * 启动页：已登录直接进入主界面，否则登录 / 注册 / 第三方登录
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, IUserLoginView {

    EditText et_username;
    EditText et_password;
    EditText et_code;
    TextView tv_getcode;
    TextView tv_register;
    TextView tv_forget;
    Button btn_login;
    UserPresenter userPresenter = new UserPresenter(this, this);
    // 注册模式：多一个验证码
    boolean isRegister = false;
    /**
     * Holds the FROM_ACTIVITY extra. Any non-null value disables the automatic jump to
     * MainActivity, and "uploadPpt" also changes what transfer does.
     */
    String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromActivity = getIntent().getStringExtra(CommonString.FROM_ACTIVITY);
        // Returning before setContentView leaves every view field null and skips the bus
        // registration, and onDestroy relies on both.
        if (fromActivity == null && SharePrefHelper.getInstance(this).getAsBoolean("logined", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_getcode.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_weibo).setOnClickListener(this);
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // In register mode the same button submits registration, which has its own checks.
                // In login mode only empty fields are rejected before the presenter is called.
                if (isRegister) {
                    register();
                } else if (getUserName().isEmpty() || getPassword().isEmpty()) {
                    UiUtils.Toast(this, "账号和密码不能为空");
                } else {
                    userPresenter.login();
                }
                break;
            case R.id.tv_register:
                // Each tap flips the mode, showing or hiding the code field and its button and
                // swapping the two labels.
                isRegister = !isRegister;
                int visibility = isRegister ? View.VISIBLE : View.GONE;
                et_code.setVisibility(visibility);
                tv_getcode.setVisibility(visibility);
                btn_login.setText(isRegister ? "注册" : "登录");
                tv_register.setText(isRegister ? "已有账号，去登录" : "注册新账号");
                break;
            case R.id.tv_getcode:
                if (getUserName().isEmpty()) {
                    UiUtils.Toast(this, "手机号不能为空");
                } else if (!CheckUtil.isMobileNO(getUserName())) {
                    UiUtils.Toast(this, "手机号格式不正确");
                } else {
                    // Requested only for a well-formed mobile number: 11 digits, starting with 1,
                    // with 3 to 9 as the second digit.
                    userPresenter.getResetPwCode(this, true);
                }
                break;
            case R.id.tv_forget:
                startActivity(new Intent(this, ResetPasswdActivity.class));
                break;
            case R.id.btn_wechat:
                SocialSDK.oauthWeChat(this);
                break;
            case R.id.btn_qq:
                SocialSDK.oauthQQ(this);
                break;
            case R.id.btn_weibo:
                SocialSDK.oauthWeibo(this);
                break;
        }
    }

    /**
     * 第三方授权结果
     */
    @Subscribe
    public void onOauthResult(SSOBusEvent event) {
        // Only token events lead to a login; other event types are ignored. The same WECHAT_* keys
        // carry the open id and token for every platform, and the platform value is passed both in
        // the map and as a separate argument.
        if (event.getType() == SSOBusEvent.TYPE_GET_TOKEN) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(CommonString.WECHAT_OPEN_ID, event.getToken().getOpenId());
            map.put(CommonString.WECHAT_TOKEN, event.getToken().getAccessToken());
            map.put(CommonString.PLATORM, event.getPlatform());
            map.put("enterpriseId", 82);
            userPresenter.loginByThird(map, event.getPlatform());
        }
    }

    private void register() {
        // Checks run in order and stop at the first failure: empty fields, phone format, a 4 to 6
        // digit code, then a password of 6 to 20 characters after trimming. So "12345" is rejected
        // and "123456" passes.
        if (getUserName().isEmpty() || getCode().isEmpty() || getPassword().isEmpty()) {
            UiUtils.Toast(this, "选项不能为空");
        } else if (!CheckUtil.isMobileNO(getUserName())) {
            UiUtils.Toast(this, "手机号格式不正确");
        } else if (!CheckUtil.isCode(getCode())) {
            UiUtils.Toast(this, "验证码格式不正确");
        } else if (getPassword().length() < 6 || getPassword().length() > 20) {
            UiUtils.Toast(this, "密码必须在6-20位字符之间");
        } else {
            userPresenter.resetPw(true);
        }
    }

    @Override
    public String getUserName() {
        // Trimmed, so leading or trailing spaces never count toward the emptiness and length
        // checks.
        return et_username.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return et_password.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return et_code.getText().toString().trim();
    }

    @Override
    public void showFailedError(int code, String msg) {
        UiUtils.Toast(this, msg);
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    @Override
    public void showLoading() {
        UiUtils.showIndeterminateProgressDialog(this, "登录中", "请稍候。。。", false);
    }

    @Override
    public void hideLoading() {
        UiUtils.hideDialog();
    }

    @Override
    public void getCodeSucess() {
        // A 60-second countdown in which a tick with 42000 ms left shows "42s". The code button
        // stays unclickable until onFinish restores the label and re-enables it.
        UiUtils.countDown(60, new UiUtils.OnCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getcode.setText(millisUntilFinished / 1000 + "s");
                tv_getcode.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_getcode.setText(getResources().getString(R.string.get_code));
                tv_getcode.setClickable(true);
            }
        });
    }

    @Override
    public void transfer() {
        // 从上传页来的只需返回结果
        if ("uploadPpt".equals(fromActivity)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // btn_login is null only when onCreate returned early, and in that case the activity never
        // registered on the bus.
        if (btn_login != null) {
            BusProvider.getInstance().unregister(this);
        }
        // Stops the code countdown and closes any open loading dialog once the screen is gone.
        UiUtils.cancelCountDown();
        UiUtils.hideDialog();
    }
}
