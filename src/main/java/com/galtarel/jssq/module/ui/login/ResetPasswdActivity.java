/*
 * Runs a password reset screen: the user enters a phone number, requests a verification code, then
 * submits a new password. Each click goes through onClick to local validation, and only input that
 * passes reaches the UserPresenter, which reports back through the IUserLoginView callbacks such
 * as showLoading, showFailedError, getCodeSucess and transfer. A successful code request starts a
 * countdown that keeps the code button disabled until it ends, and onDestroy cancels that
 * countdown and any open dialog. A soft keyboard observer slides the form up and fades the logo
 * while the keyboard is visible.
 */
package com.galtarel.jssq.module.ui.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtarel.jssq.R;
import com.galtarel.jssq.module.presenter.UserPresenter;
import com.galtarel.jssq.module.view.IUserLoginView;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.UiUtils;

public class ResetPasswdActivity extends AppCompatActivity implements View.OnClickListener,IUserLoginView{

    EditText et_phone;
    EditText et_code;
    EditText et_password;
    TextView tv_getcode;
    TextView tv_showpw;
    Button btn_reset;
    Button fab_last;
    ImageView iv_back;
    ImageView iv_icon;
    RelativeLayout rl_login;
    UserPresenter userPresenter = new UserPresenter(this,this);
    /**
     * True while the password is shown as plain text; it starts false to match the closed-eye icon
     * set in initViews.
     */
    boolean showPw=false;
    /**
     * Bottom edge of rl_login, read once and cached; 0 means it has not been read yet.
     */
    private int formBottom = 0;
    private int offset = 0;
    /**
     * Current upward shift of the form, so the hide animation starts where the show animation
     * ended; 0 when the form is not shifted.
     */
    int lastTranslationY;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resetpasswd);
        // Registered before initViews, so the callback relies on firing only after rl_login and
        // iv_icon have been bound.
        adapteKeyboard();
        initViews();
    }

    private void initViews() {
        et_phone = (EditText) findViewById(R.id.et_username);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_showpw = (TextView) findViewById(R.id.tv_showpw);
        btn_reset= (Button) findViewById(R.id.btn_reset);
        fab_last= (Button) findViewById(R.id.fab_last);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_icon= (ImageView) findViewById(R.id.imageView);
        rl_login= (RelativeLayout) findViewById(R.id.rl_login);
        tv_getcode.setOnClickListener(this);
        tv_showpw.setOnClickListener(this);
        btn_reset.setOnClickListener(this);
        fab_last.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // The starting icon matches the hidden-password state; setBounds is required because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        Drawable disShow=getResources().getDrawable(R.drawable.icon_new_close);
        disShow.setBounds(0, 0, disShow.getMinimumWidth(), disShow.getMinimumHeight());
        tv_showpw.setCompoundDrawables(null,null,disShow,null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_showpw:
                toggleShowPasswd();
                break;
            case R.id.tv_getcode:
                getcode();
                break;
            case R.id.btn_reset:
                resetPasswd();
                break;
            case R.id.fab_last:
                finish();
                break;
        }
    }

    private void resetPasswd(){
        // Emptiness of all three fields is checked first, then phone format, code format and
        // length, so only the first failing rule is reported.
        if(!getUserName().isEmpty()&&!getCode().isEmpty()&&!getPassword().isEmpty()){
            if (!CheckUtil.isMobileNO(getUserName())) {
                UiUtils.Toast(this, "手机号格式不正确");
            }else if (!CheckUtil.isCode(getCode())) {
                UiUtils.Toast(this, "验证码格式不正确");
            }else if(getPassword().length()<6||getPassword().length()>20) {
                UiUtils.Toast(this, "密码必须在6-20位字符之间");
            }else {
                userPresenter.resetPw(false);
            }
        }else {
            UiUtils.Toast(this,"选项不能为空");
        }
    }

    private void toggleShowPasswd(){
        // Each tap flips the state, and the icon is swapped alongside so it always reflects the
        // current visibility.
        showPw=!showPw;
        if(showPw){
            et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Drawable show=getResources().getDrawable(R.drawable.icon_new_open);
            show.setBounds(0, 0, show.getMinimumWidth(), show.getMinimumHeight());
            tv_showpw.setCompoundDrawables(null,null,show,null);
        } else{
            et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Drawable disShow=getResources().getDrawable(R.drawable.icon_new_close);
            disShow.setBounds(0, 0, disShow.getMinimumWidth(), disShow.getMinimumHeight());
            tv_showpw.setCompoundDrawables(null,null,disShow,null);
        }
        et_password.postInvalidate();
        tv_showpw.postInvalidate();
    }

    private void getcode() {
        if(getUserName().isEmpty()){
            UiUtils.Toast(this,"手机号不能为空");
        }else if (!CheckUtil.isMobileNO(getUserName())) {
            UiUtils.Toast(this,"手机号格式不正确");
        }else {
            // Only a non-empty, well-formed phone number gets here; the button is disabled later,
            // in getCodeSucess, once the presenter reports success.
            userPresenter.getResetPwCode(this,false);
        }
    }

    @Override
    public String getUserName() {
        return et_phone.getText().toString().trim();
    }

    @Override
    public String getCode() {
        return et_code.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return et_password.getText().toString().trim();
    }

    @Override
    public void showFailedError(int code,String message) {
        UiUtils.Toast(this,message);
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    @Override
    public void showLoading() {
        UiUtils.showIndeterminateProgressDialog(this,"重置中","请稍候。。。",false);
    }

    @Override
    public void hideLoading() {
        UiUtils.hideDialog();
    }

    @Override
    public void transfer() {
        finish();
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
    }

    @Override
    public void getCodeSucess() {
        // Each tick shows whole seconds left, for example 42500 ms becomes 42s, and keeps the
        // button unclickable so a new code cannot be requested mid-countdown.
        UiUtils.countDown(60, new UiUtils.OnCountDownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_getcode.setBackground(getResources().getDrawable(R.drawable.login_code_shape));
                tv_getcode.setText(millisUntilFinished / 1000 + "s");
                tv_getcode.setTextColor(getResources().getColor(R.color.textColorHint));
                tv_getcode.setClickable(false);
            }

            @Override
            public void onFinish() {
                // refresh timer UI, switch button status
                tv_getcode.setBackground(getResources().getDrawable(R.drawable.login_code_shape_normal));
                tv_getcode.setText(getResources().getString(R.string.get_code));
                tv_getcode.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Clickability is restored only when the countdown finishes, reopening getcode.
                tv_getcode.setClickable(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops later ticks from updating the views of a destroyed activity.
        UiUtils.cancelCountDown();
        UiUtils.hideDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void adapteKeyboard() {
        UiUtils.observeSoftKeyboard(this, new UiUtils.OnSoftKeyboardChangeListener() {
            @Override
            public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
                // The offset is recomputed on every change, using the cached form bottom and the
                // current display height.
                initOffset();
                if (visible) {
                    UiUtils.slideView(iv_icon, "alpha", 1.0f, 0.0f);
                    // With a 1920 px display, a form bottom of 1500 and an 800 px keyboard, offset
                    // is 420 and the shift is -380, moving the form's bottom from 1500 to 1120,
                    // the top of the keyboard.
                    UiUtils.slideView(rl_login, "translationY", 0.0f, (offset - softKeybardHeight));
                    UiUtils.slideView(rl_login, "translationY", 0.0f, (offset - softKeybardHeight));
                    lastTranslationY = (offset - softKeybardHeight);

                } else {
                    UiUtils.slideView(iv_icon, "alpha", 0.0f, 1.0f);
                    // The return animation runs only when the form was actually shifted.
                    if (lastTranslationY != 0) {
                        UiUtils.slideView(rl_login, "translationY", lastTranslationY, 0.0f);
                    }
                    lastTranslationY = 0;
                }
            }
        });
    }

    private void initOffset() {
        // The bottom is cached the first time it is read; until the form has been laid out it
        // stays 0, and the check repeats on the next keyboard change.
        if (formBottom == 0) {
            formBottom = rl_login.getBottom();
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();
        // Offset is the free space between the form's bottom and the bottom of the display.
        offset = height - formBottom;
    }
}
