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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import backend.Server;
import cn.finalteam.rxgalleryfinal.GalleryActivity;
import okhttp3.FormBody;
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
        call(token(phone, password), "/api/ppt/uploadPpt", name, data);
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

    /** One API call as the app makes it: name/value pairs, or file name/bytes for the "file" part; returns "data". */
    public static JsonObject call(String token, String path, Object... kv) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof byte[]) {
                body.addFormDataPart("file", (String) kv[i], RequestBody.create(null, (byte[]) kv[i + 1]));
            } else {
                body.addFormDataPart((String) kv[i], String.valueOf(kv[i + 1]));
            }
        }
        Request.Builder rq = new Request.Builder().url(get().baseUrl() + path)
                .post(kv.length == 0 ? new FormBody.Builder().build() : body.build());
        if (token != null) rq.header("x-access-token", token);
        try (Response res = new OkHttpClient().newCall(rq.build()).execute()) {
            JsonObject env = new JsonParser().parse(res.body().string()).getAsJsonObject();
            assertEquals(env.toString(), 200, env.get("code").getAsInt());
            return env.get("data").isJsonObject() ? env.getAsJsonObject("data") : env;
        }
    }

    public static String token(String phone, String password) throws Exception {
        return call(null, "/api/login", "account", phone, "password", password).get("accessToken").getAsString();
    }

    /** A release of two picture pages made as recording and publishing make it; returns its nppId. */
    public static int publish(String token, String title, int albumId) throws Exception {
        String md5 = UUID.randomUUID().toString().replace("-", "");
        JsonObject npp = call(token, "/api/npp/addNppFromAlbum", "md5", md5, "title", title);
        int nppId = npp.get("nppId").getAsInt();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            for (int k = 1; k <= 2; k++) {
                z.putNextEntry(new ZipEntry(md5 + "-" + k + ".png"));
                z.write(("page" + k).getBytes());
            }
        }
        call(token, "/api/npp/uploadImageFromAlbum", "pptId", npp.get("pptId").getAsInt(), md5 + ".zip", zip.toByteArray());
        call(token, "/api/npp/updateNpp/V2", "nppId", nppId, "title", title, "audioLength", 3000, "isAbort", 0,
                "albumId", albumId, "actionList", "[{\"type\":\"JUMP\",\"page\":1},{\"type\":\"NEXT\",\"page\":2}]");
        call(token, "/api/npp/uploadAudio", nppId + ".amr", "#!AMR\naudio".getBytes());
        return nppId;
    }

    /** The list's row at this position, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Posts form fields (k1, v1, ...) or, with a ".pptx" name as the one field, uploads that file, as the logged-in user. */
    public static String post(String path, String... kv) throws Exception {
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
        String token = ((SelfBean) SharePrefHelper.getAsObject("selfBean")).getAccessToken();
        return call(token, path, kv.length == 1 ? new Object[]{kv[0], "slides".getBytes()} : kv).toString();
    }

    /** A PPT of this account uploaded straight to the server, then given `pages` page images; returns its pptId. */
    public static int uploadPpt(String phone, String password, String name, int pages) throws Exception {
        String token = token(phone, password);
        int pptId = call(token, "/api/ppt/uploadPpt", name, new byte[]{1, 2, 3}).get("pptId").getAsInt();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 1; i <= pages; i++) {
                out.putNextEntry(new ZipEntry("p-" + i + ".png"));
                out.write(new byte[]{(byte) i});
            }
        }
        call(token, "/api/npp/uploadImageFromAlbum", "pptId", pptId, "pages.zip", zip.toByteArray());
        return pptId;
    }
}
