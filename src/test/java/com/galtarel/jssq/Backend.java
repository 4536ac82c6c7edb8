package com.galtarel.jssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.utils.SharePrefHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.Server;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The backend stand-in, started once in-process on a free loopback port; the app's one setting
 * (jssq.server) points at it before NetApi is first read.
 */
public final class Backend {

    private static Server server;
    private static int phones;

    public static Server get() {
        if (server == null) {
            server = Server.start(0);
            System.setProperty("jssq.server", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's calls use real threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent started(Activity a) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            next.set(shadowOf(a).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    /** Logs in through the login screen, which then opens the main screen. */
    public static void logIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
    }

    /** A fresh phone number for each account a test needs. */
    public static String newPhone() {
        return String.format("1380000%04d", ++phones);
    }

    /** An account made on the server directly, for tests that start from an existing user. */
    public static String register(String phone, String password) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = get().baseUrl();
        client.newCall(new Request.Builder().url(base + "/api/register/sendVerificationCodeForRegister")
                .post(new FormBody.Builder().add("phoneNumber", phone).build()).build()).execute().close();
        client.newCall(new Request.Builder().url(base + "/api/register/validateVCAndUpdatePasswordForRegister")
                .post(new FormBody.Builder().add("phoneNumber", phone).add("code", get().lastCode(phone))
                        .add("newPassword", password).build()).build()).execute().close();
        return phone;
    }

    /** Posts form fields (k1, v1, ...) or, with a ".pptx" name as the one field, uploads that file, as the logged-in user. */
    public static String post(String path, String... kv) throws Exception {
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
        String token = ((SelfBean) SharePrefHelper.getAsObject("selfBean")).getAccessToken();
        RequestBody body;
        if (kv.length == 1) {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", kv[0],
                    RequestBody.create(MediaType.parse("application/octet-stream"), "slides".getBytes())).build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < kv.length; i += 2) {
                form.add(kv[i], kv[i + 1]);
            }
            body = form.build();
        }
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(get().baseUrl() + path)
                .header("x-access-token", token).post(body).build()).execute()) {
            return r.body().string();
        }
    }
}
