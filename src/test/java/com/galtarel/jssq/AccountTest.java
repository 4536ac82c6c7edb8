/*
 * Robolectric tests of log-in, sign-up, password reset, third-party sign-in and sign-out. Each
 * test drives real activities by typing into fields and clicking views. Success is judged by the
 * started intents, the toasts and the session object stored under "selfBean" through
 * SharePrefHelper. Helpers such as register, logIn, newPhone, lastCode, type, waitFor and started
 * come from Backend, and tests that need an account register a fresh phone number. Steps that
 * finish asynchronously are polled with waitFor before their asserts.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.type;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.module.ui.login.ResetPasswdActivity;
import com.galtarel.jssq.module.ui.user.SettingActivity;
import com.galtarel.jssq.utils.SharePrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void server() {
        // Calls Backend.get() before each test, ahead of any activity or helper use.
        Backend.get();
    }

    private static SelfBean session() {
        // getInstance is called first so the static getAsObject has a context; a null result means
        // no session is stored.
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
        return (SelfBean) SharePrefHelper.getAsObject("selfBean");
    }

    @Test
    public void storedSessionGoesStraightToMain() {
        // With the flag set, LoginActivity opens MainActivity and finishes on start-up, with no
        // input.
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication()).put("logined", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInStoresTheSessionAndOpensMain() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.logIn(phone, "secret1");
        assertNotNull(session().getAccessToken());
        // A successful log-in stores the user object as well as the session token.
        assertNotNull(SharePrefHelper.getAsObject("userBean"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        // The log-in result arrives asynchronously, so the test waits for a toast before checking
        // its exact text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // A failed log-in neither navigates nor stores a session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(session());
    }

    @Test
    public void registerWithTheTextedCodeEndsLoggedIn() throws Exception {
        String phone = Backend.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // tv_register switches the form to sign-up, which shows the code field.
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_code).getVisibility());
        type(login, R.id.et_username, phone);
        login.findViewById(R.id.tv_getcode).performClick();
        // Waits until a code has been issued for this phone, then types that code.
        waitFor(() -> Backend.get().lastCode(phone) != null);
        type(login, R.id.et_code, Backend.get().lastCode(phone));
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertNotNull(session().getAccessToken());
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Intent reset = shadowOf(login).getNextStartedActivity();
        // tv_forget only starts ResetPasswdActivity; the screen is then built from that same
        // intent.
        assertEquals(ResetPasswdActivity.class.getName(), reset.getComponent().getClassName());

        ResetPasswdActivity screen = Robolectric.buildActivity(ResetPasswdActivity.class, reset).setup().get();
        screen.findViewById(R.id.tv_getcode).performClick();
        // The two checks run without waitFor, so the empty and malformed phone errors are shown
        // before any request: empty first, then format.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_username, "12345");
        screen.findViewById(R.id.tv_getcode).performClick();
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_username, phone);
        screen.findViewById(R.id.tv_getcode).performClick();
        // Waits for both the issued code and the success toast, so the code field gets a real
        // code.
        waitFor(() -> Backend.get().lastCode(phone) != null && "发送成功，请注意查收!!!".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_code, Backend.get().lastCode(phone));
        type(screen, R.id.et_password, "newsecret");
        screen.findViewById(R.id.btn_reset).performClick();
        // The screen finishes once the reset succeeds.
        waitFor(screen::isFinishing);

        // Logging in with the new password is the final check that the reset took effect.
        Backend.logIn(phone, "newsecret");
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndClosesTheLoading() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        ResetPasswdActivity screen = Robolectric.buildActivity(ResetPasswdActivity.class).setup().get();
        type(screen, R.id.et_username, phone);
        // A made-up code for an account that never asked for one.
        type(screen, R.id.et_code, "000000");
        type(screen, R.id.et_password, "newsecret");
        screen.findViewById(R.id.btn_reset).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, the latest dialog, the loading box, is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void thirdPartySignInFindsOrCreatesTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The third-party button alone leads to MainActivity with a token, with nothing typed.
        login.findViewById(R.id.btn_wechat).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertNotNull(session().getAccessToken());
    }

    @Test
    public void signOutClearsTheSessionAndShowsLogin() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.logIn(phone, "secret1");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.bt_out).performClick();
        assertEquals(LoginActivity.class.getName(), started(setting).getComponent().getClassName());
        assertNull(session());

        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new LoginActivity after sign-out stays open, so the stored log-in state was cleared
        // too.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertFalse(next.isFinishing());
    }
}
