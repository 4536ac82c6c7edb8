package com.galtarel.jssq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galtarel.jssq.module.ui.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.Server;
import cn.finalteam.rxgalleryfinal.GalleryActivity;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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
            trustServer();
        }
        return server;
    }

    /**
     * The app's process trusts the stand-in's certificate for https (Picasso and Glide open
     * HttpsURLConnection): the JVM's default socket factory. Robolectric's own security provider
     * (Conscrypt) breaks the JDK's TLS, so robolectric.properties turns it off.
     */
    private static void trustServer() {
        try (InputStream in = new FileInputStream("stubs/backend/backend.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "backend".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(ks);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(tls);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /** Uploads a file as the user straight to api/ppt/uploadPpt, for lists that need many PPTs. */
    public static void uploadPpt(String phone, String password, String name, byte[] data) throws Exception {
        OkHttpClient client = new OkHttpClient();
        String base = get().baseUrl();
        String login = client.newCall(new Request.Builder().url(base + "/api/login").post(new FormBody.Builder()
                .add("account", phone).add("password", password).build()).build()).execute().body().string();
        String token = new com.google.gson.JsonParser().parse(login).getAsJsonObject().getAsJsonObject("data").get("accessToken").getAsString();
        client.newCall(new Request.Builder().url(base + "/api/ppt/uploadPpt").header("x-access-token", token)
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", name,
                        RequestBody.create(MediaType.parse("application/octet-stream"), data)).build()).build()).execute().close();
    }

    /** The device's image store holds these files, and the app may read it (for the gallery stand-ins). */
    public static void images(File... files) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (File f : files) {
                    c.addRow(new Object[]{f.getAbsolutePath()});
                }
                return c;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    /** In the gallery the intent opens, taps the images at these positions, then its confirm button if still open. */
    public static void pick(Intent gallery, int... positions) throws Exception {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        GridView grid = views(g.getWindow().getDecorView(), GridView.class).get(0);
        waitFor(() -> grid.getCount() > 0);
        for (int p : positions) {
            grid.performItemClick(null, p, p);
        }
        if (!g.isFinishing()) {
            views(g.getWindow().getDecorView(), TextView.class).stream()
                    .filter(t -> t.getText().toString().startsWith("确定(")).findFirst().get().performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }
}
