package com.galtarel.jssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galtarel.jssq.module.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.Server;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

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

    /** A PPT of this account uploaded straight to the server, then given `pages` page images; returns its pptId. */
    public static int uploadPpt(String phone, String password, String name, int pages) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = get().baseUrl();
        String token = call(phone, password, "/api/login").get("accessToken").getAsString();
        int pptId = data(client.newCall(new Request.Builder().url(base + "/api/ppt/uploadPpt").header("x-access-token", token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), new byte[]{1, 2, 3})).build()).build()))
                .get("pptId").getAsInt();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 1; i <= pages; i++) {
                out.putNextEntry(new ZipEntry("p-" + i + ".png"));
                out.write(new byte[]{(byte) i});
            }
        }
        data(client.newCall(new Request.Builder().url(base + "/api/npp/uploadImageFromAlbum").header("x-access-token", token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("pptId", "" + pptId)
                        .addFormDataPart("file", "pages.zip", RequestBody.create(MediaType.parse("application/zip"), zip.toByteArray()))
                        .build()).build()));
        return pptId;
    }

    /** A form POST to the server as this account (logged in first); returns the reply's data. */
    public static JsonObject call(String phone, String password, String path, String... kv) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = get().baseUrl();
        JsonObject login = data(client.newCall(new Request.Builder().url(base + "/api/login")
                .post(new FormBody.Builder().add("account", phone).add("password", password).build()).build()));
        if (path.equals("/api/login")) return login;
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        return data(client.newCall(new Request.Builder().url(base + path)
                .header("x-access-token", login.get("accessToken").getAsString()).post(form.build()).build()));
    }

    private static JsonObject data(Call call) throws Exception {
        try (Response r = call.execute()) {
            JsonObject env = new JsonParser().parse(r.body().string()).getAsJsonObject();
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.has("data") && env.get("data").isJsonObject() ? env.getAsJsonObject("data") : env;
        }
    }
}
