/*
 * Robolectric tests of LeoHttp against the stub Backend. They cover how url joins a path to the
 * base, and which callback a request ends in for a refusal, a non-envelope reply, a list, an empty
 * bean and a file upload. Rec records the outcome, and await polls until one of its ending
 * callbacks has set end. logIn signs in through LeoHttp itself and stores the returned token in a
 * SelfBean under "selfBean", so requests that follow it in the same test run as that account. The
 * refusal test, which never logs in, gets 401.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galtarel.jssq.module.model.EmptyBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.utils.SharePrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LeoHttpTest {

    /** Records which callback the request ended in. */
    static class Rec<T> implements LeoCallBack<T>, LeoProgress<T> {
        /**
         * Stays null until onSuccess, onSuccessEmptyOrNull or onFailure runs, and await waits on
         * that.
         */
        String end;
        T data;
        int code;
        String msg;
        long total;

        public void onSuccess(T o) {
            data = o;
            end = "success";
        }

        public void onSuccessEmptyOrNull() {
            end = "empty";
        }

        public void onFailure(int code, String msg) {
            this.code = code;
            this.msg = msg;
            end = "failure";
        }

        /**
         * Other codes are recorded exactly as failures, so a test cannot tell the two apart.
         */
        public void onOtherCode(int code, String message) {
            onFailure(code, message);
        }

        public void onProgress(long current, long total, boolean done) {
            // Only the latest total is kept. The current count and the done flag are ignored.
            this.total = total;
        }

        Rec<T> await() throws Exception {
            waitFor(() -> end != null);
            return this;
        }
    }

    private Context context;
    private LeoHttp http;

    @Before
    public void setUp() {
        Backend.get();
        context = RuntimeEnvironment.getApplication();
        http = LeoHttp.getInstance(context);
    }

    private void logIn() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Map<String, Object> map = new HashMap<>();
        map.put("account", phone);
        map.put("password", "secret1");
        Rec<UserBean> login = new Rec<>();
        http.post("/api/login", map, UserBean.class, login);
        SelfBean selfBean = new SelfBean();
        selfBean.setAccessToken(login.await().data.getAccessToken());
        SharePrefHelper.getInstance(context).put("selfBean", selfBean);
    }

    @Test
    public void pathsJoinTheBaseWithExactlyOneSlash() {
        String base = Backend.get().baseUrl();
        // With a leading slash, without one, or as a bare word, each path is joined to the base
        // with one slash.
        assertEquals(base + "/api/user", LeoHttp.url("/api/user"));
        assertEquals(base + "/api/ppt/uploadPpt", LeoHttp.url("api/ppt/uploadPpt"));
        assertEquals(base + "/logout", LeoHttp.url("logout"));
    }

    @Test
    public void refusalAndUnreadableReplyReachTheFailureCallbackWithAMessage() throws Exception {
        Rec<UserBean> refused = new Rec<>();
        // No login has happened here, so the user endpoint refuses with 401 and the message
        // "请先登录".
        http.get("/api/user", null, UserBean.class, refused);
        assertEquals("failure", refused.await().end);
        assertEquals(401, refused.code);
        assertEquals("请先登录", refused.msg);

        Rec<String> notAnEnvelope = new Rec<>();
        // An HTML page is not the expected envelope, so it ends in failure with the generic retry
        // message.
        http.get("/static/controlWrapper.html", null, String.class, notAnEnvelope);
        assertEquals("failure", notAnEnvelope.await().end);
        assertEquals("请求失败，请稍后再试...", notAnEnvelope.msg);
    }

    @Test
    public void successIsDeliveredByTheShapeOfItsData() throws Exception {
        logIn();
        Rec<List<LiveRoomBean>> rooms = new Rec<>();
        // An empty room list still counts as success, delivered as an empty List.
        http.getList("/api/npp/getAllRoom", null, LiveRoomBean.class, rooms);
        assertEquals("success", rooms.await().end);
        assertTrue(rooms.data.isEmpty());

        Map<String, Object> map = new HashMap<>();
        map.put("nickname", "讲者");
        Rec<EmptyBean> renamed = new Rec<>();
        http.post("/api/user/updateNickname", map, EmptyBean.class, renamed);
        assertEquals("success", renamed.await().end);

        File picture = new File(context.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[2048]);
        }
        Rec<String> header = new Rec<>();
        // The upload reply has no usable data for the String type, so it ends in
        // onSuccessEmptyOrNull. The progress total must exceed the 2048 bytes written.
        http.uploadFile("api/user/updateHeader", picture, null, String.class, header);
        assertEquals("empty", header.await().end);
        assertTrue(header.total > 2048);
    }
}
