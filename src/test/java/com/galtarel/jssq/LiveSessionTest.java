/*
 * Robolectric tests that drive the live screens end to end against the Backend test helper. goLive
 * and goLiveAsUser log in, put a deck and a live room on the server, walk MainActivity and
 * ActivityChooseType, and return the intent that the room choice starts. Each test builds the live
 * activity from that intent. It taps controls through tap and moves the paused main looper with
 * idle. It then checks the server's room list, files under FileUtils.getAPPPATH(), the WebView's
 * last loaded URL, or the chat lists read by shows. The chat test joins the room with its own
 * socket.io client, and the queued-send test drives SocketMessage through a proxy view.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static com.galtarel.jssq.LiveRoomTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.jssq.module.ui.control.ActivityChooseType;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.ui.control.live.ControlLiveWebActivity;
import com.galtarel.jssq.module.ui.control.live.MyFragment;
import com.galtarel.jssq.module.ui.control.live.PictureLiveActivity;
import com.galtarel.jssq.module.ui.control.live.QuestionFragment;
import com.galtarel.jssq.module.ui.control.live.TalkFragment;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.js.NppPlayerInjectJs;
import com.galtarel.jssq.utils.socket.SocketMessage;
import com.galtarel.jssq.module.view.IMessageView;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSessionTest {

    /**
     * Moves the paused main looper's clock forward by ms, so runnables posted or due within that
     * window run at once. No real time passes, so it cannot open a gate that is timed by the wall
     * clock.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap after the screens' real-time 500 ms fast-click gates. */
    static void tap(android.app.Activity a, int id) throws Exception {
        // The real sleep lets the wall clock pass the 500 ms gate, with 50 ms to spare, before the
        // click is delivered synchronously.
        Thread.sleep(550);
        a.findViewById(id).performClick();
    }

    /**
     * Logs in with a room; for "ppt" taps an uploaded PPT, else picks two pictures; then chooses 直播 and the
     * room: the live screen's intent.
     */
    static Intent goLive(String type) throws Exception {
        // A new phone number each time makes every call start as a fresh user, with no rooms or
        // documents left by earlier tests.
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        return goLiveAsUser(type);
    }

    /** goLive for the user already logged in. */
    static Intent goLiveAsUser(String type) throws Exception {
        // Grants the microphone up front; the picture test later finds an .m4a recording after
        // start, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both server items exist before MainActivity is built, so its document list and the later
        // room dialog find them on their first load.
        Backend.post("/api/ppt/uploadPpt", "deck.pptx");
        Backend.post("/api/npp/addLiveRoom", "roomName", "直播间一", "roomDescription", "d", "liveTime", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any type other than "ppt" takes the picture branch.
        if (type.equals("ppt")) {
            LuZhiPptFragment docs = (LuZhiPptFragment) main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof LuZhiPptFragment).findFirst().get();
            // Polls, idling 100 ms of looper time each round, until the list has more than one
            // child. It then clicks the child at index 1, which the test treats as the uploaded
            // deck.
            RecyclerView rows = ((com.jude.easyrecyclerview.EasyRecyclerView) docs.getView()).getRecyclerView();
            waitFor(() -> {
                idle(100);
                return rows.getChildCount() > 1;
            });
            rows.getChildAt(1).performClick();
        } else {
            // Writes two 800x600 PNGs, red then blue, to the cache dir as pic0.png and pic1.png.
            // The slide-deletion test reuses pic0.png by this path.
            ArrayList<String> paths = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + i + ".png");
                Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
                b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
                try (FileOutputStream out = new FileOutputStream(f)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                paths.add(f.getPath());
            }
            main.findViewById(R.id.tv_bd_p).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).getNextStartedActivity();
            // Returns the two paths under "result" with RESULT_OK, the same shape the picker hands
            // back.
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        }
        // ActivityChooseType is built from the intent MainActivity started after the deck or
        // picture choice, so it carries that choice's extras.
        ActivityChooseType choose = Robolectric.buildActivity(ActivityChooseType.class, started(main)).setup().get();
        choose.findViewById(R.id.rl_live).performClick();
        // The room dialog appears only after an asynchronous load. The poll waits for a dialog
        // that has the confirm button tv_done1, not just any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1).performClick();
        // Returns the intent the confirm started; the live activity is not created here, and each
        // caller builds it.
        return started(choose);
    }

    @Test
    public void pptLiveStartsStreamsMovesTheDeckAndPublishes() throws Exception {
        // The ppt path must lead to ControlLiveWebActivity; the picture test expects
        // PictureLiveActivity instead.
        Intent live = goLive("ppt");
        assertEquals(ControlLiveWebActivity.class.getName(), live.getComponent().getClassName());
        ActivityController<ControlLiveWebActivity> c = Robolectric.buildActivity(ControlLiveWebActivity.class, live).setup();
        ControlLiveWebActivity a = c.get();
        // Half a second of looper time lets the screen add its WebView to control_show_container
        // before child 0 is read.
        idle(500);
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.control_show_container)).getChildAt(0);
        tap(a, R.id.control_start);
        // Starting counts only once the server's room list reports LIVING.
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("LIVING"));
        // Starting writes a first slide capture, live0.png, under the app path.
        assertTrue(new File(FileUtils.getAPPPATH(), "live0.png").exists());

        tap(a, R.id.iv_next);
        // Each page button only loads a javascript: URL. The page label moves once the player
        // calls back, so callBackToApp delivers NEXT with page 2 and action_page must then begin
        // with "2/".
        assertEquals("javascript:next()", shadowOf(web).getLastLoadedUrl());
        NppPlayerInjectJs.callBackToApp(web, "NEXT", 2, 0);
        waitFor(() -> ((TextView) a.findViewById(R.id.action_page)).getText().toString().startsWith("2/"));
        tap(a, R.id.iv_pre);
        assertEquals("javascript:prev()", shadowOf(web).getLastLoadedUrl());
        NppPlayerInjectJs.callBackToApp(web, "PREVIOUS", 1, 0);
        waitFor(() -> ((TextView) a.findViewById(R.id.action_page)).getText().toString().startsWith("1/"));

        idle(1000);
        tap(a, R.id.control_done);
        // The confirm dialog's button sits behind the same real-time gate, so the test sleeps
        // again before clicking it.
        Thread.sleep(550);
        // click, from LiveRoomTest, taps the view labelled 发布 inside the dialog's decor view.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布");
        Intent upload = started(a);
        assertEquals(ActivityUploadNpp.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("live", false));
        // Publishing ends the room on the server, which reports END.
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("END"));
        // The recorded actions live in npplist/<nppId>/action as a JSON array of objects with a
        // "type" key. The nppId comes from the nppBean extra that goLive passed along.
        String nppId = "" + ((com.galtarel.jssq.module.model.NppBean) live.getParcelableExtra("nppBean")).getNppId();
        String actions = new String(Files.readAllBytes(new File(FileUtils.getAPPPATH() + "/npplist/" + nppId, "action").toPath()));
        org.json.JSONArray list = new org.json.JSONArray(actions);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            types.add(list.getJSONObject(i).getString("type"));
        }
        // A TreeSet sorts the first two types, so [SYNC, JUMP, …] and [JUMP, SYNC, …] both print
        // "[JUMP, SYNC]". Because it also drops duplicates, [JUMP, JUMP, …] prints "[JUMP]" and
        // fails.
        assertEquals(actions, "[JUMP, SYNC]", new java.util.TreeSet<>(types.subList(0, 2)).toString()); // the opening pair, in either order
        // After the opening pair, the list must be exactly the two page moves and the stop, in
        // that order. The raw file text is the failure message.
        assertEquals(actions, "[NEXT, PREVIOUS, END]", types.subList(2, types.size()).toString());
        c.destroy();
        idle(100);
        // Wall time passes the 1 s capture period, so a capture that is still scheduled would have
        // reached the queue. The queue must then be idle.
        Thread.sleep(1100);
        assertTrue(Looper.getMainLooper().getQueue().isIdle()); // the slide capture (every 1 s) ended with the screen
    }

    /** A restart after a crash goes back to the saved page; a start without the PPT survives a tap on the slide. */
    @Test
    public void pptLiveRestoresTheSavedPageAndRunsWithoutThePpt() throws Exception {
        Intent live = goLive("ppt");
        // An NppStatus holding page 2, passed with isCrash true, is the state the screen must
        // restore.
        com.galtarel.jssq.module.model.NppStatus saved = new com.galtarel.jssq.module.model.NppStatus();
        saved.setPage(2);
        ActivityController<ControlLiveWebActivity> c = Robolectric.buildActivity(ControlLiveWebActivity.class,
                new Intent(live).putExtra("isCrash", true).putExtra("nppStatus", saved)).setup();
        idle(500);
        WebView web = (WebView) ((ViewGroup) c.get().findViewById(R.id.control_show_container)).getChildAt(0);
        // After the player reports JUMP on page 1, the screen must send it to the saved page,
        // which shows up as a load of gotoPage(2).
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 1, 0);
        waitFor(() -> "javascript:gotoPage(2)".equals(shadowOf(web).getLastLoadedUrl()));
        c.destroy();

        // Without pptBean the screen starts with no deck. This part passes if the tap and the
        // delayed check that follows it throw nothing.
        live.removeExtra("pptBean");
        c = Robolectric.buildActivity(ControlLiveWebActivity.class, live).setup();
        idle(500);
        Thread.sleep(350);
        // Builds a bare ACTION_UP at (0,0), with both times and metaState set to 0, and dispatches
        // it straight to control_image.
        c.get().findViewById(R.id.control_image).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Thread.sleep(1100); // the spinner's check runs a second after the tap (unless a page reply came first)
        idle(100);
        c.destroy();
    }

    @Test
    public void aRoomAddedFromTheRoomChoiceLeavesOneChoiceOpen() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        Backend.post("/api/npp/addLiveRoom", "roomName", "直播间一", "roomDescription", "d", "liveTime", "0");
        // Opens ActivityChooseType directly with type "pic", skipping the document step.
        ActivityChooseType choose = Robolectric.buildActivity(ActivityChooseType.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityChooseType.class).putExtra("type", "pic")).setup().get();
        choose.findViewById(R.id.rl_live).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1) != null);
        Dialog first = ShadowDialog.getLatestDialog();
        // iv_add_live in the room dialog opens a second dialog for naming a new room.
        first.findViewById(R.id.iv_add_live).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_title)).setText("直播间二");
        add.findViewById(R.id.tv_done).performClick();
        // After saving, the poll waits for a newer dialog with tv_done1. The room dialog and the
        // naming dialog must both be closed, leaving only that one open.
        waitFor(() -> ShadowDialog.getLatestDialog() != add && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1) != null);
        assertFalse(add.isShowing());
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void chatSendsShowsTheAudienceFollowsTheCountAndClosesOnLeave() throws Exception {
        Intent live = goLive("ppt");
        // The audience joins the room id taken from the liveBean extra.
        int room = ((LiveRoomBean) live.getParcelableExtra("liveBean")).getLiveRoomId();
        ActivityController<ControlLiveWebActivity> c = Robolectric.buildActivity(ControlLiveWebActivity.class, live).setup();
        ControlLiveWebActivity a = c.get();
        IO.Options o = new IO.Options();
        // With forceNew the test socket gets its own connection rather than sharing one with the
        // app's socket in the same JVM.
        o.forceNew = true;
        Socket audience = IO.socket(Backend.get().baseUrl(), o);
        // Socket callbacks run on socket.io threads while the test thread reads, hence the
        // copy-on-write list.
        List<String> heard = new CopyOnWriteArrayList<>();
        audience.on("msg", args -> heard.add(args[0].toString()));
        audience.on("sys", args -> heard.add(args[0].toString()));
        JSONObject join = new JSONObject().put("roomId", room).put("userId", 99999).put("userName", "听众");
        // The join is emitted from the connect handler, so it goes out only once the socket is
        // connected.
        audience.on(Socket.EVENT_CONNECT, args -> audience.emit("join", join));
        audience.connect();
        try {
            TextView count = (TextView) a.findViewById(R.id.tv_count);
            // After the join the room holds two people, the screen's user and the audience socket.
            // The same "2人" must appear in TalkFragment's header.
            waitFor(() -> count.getText().toString().equals("2人"));
            TextView talkCount = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TalkFragment)
                    .findFirst().get().getView().findViewById(R.id.tv_count);
            assertEquals("2人", talkCount.getText().toString());

            tap(a, R.id.tv_send);
            // An empty input is refused with a toast and nothing is sent.
            assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
            Backend.type(a, R.id.et_message, "大家好");
            tap(a, R.id.tv_send);
            waitFor(() -> heard.stream().anyMatch(m -> m.contains("大家好")));
            waitFor(() -> shows(a, MyFragment.class, "大家好") && shows(a, TalkFragment.class, "大家好"));
            // A successful send clears the input, and no empty-content message may have reached
            // the room.
            assertEquals("", ((TextView) a.findViewById(R.id.et_message)).getText().toString());
            assertTrue(heard.stream().noneMatch(m -> m.contains("\"content\":\"\"")));

            for (String[] said : new String[][]{{"question", "怎么报名"}, {"discuss", "几点开始"}}) {
                // Each message carries the type, a user object and a text message, as the screen
                // expects from the room.
                audience.emit("message", new JSONObject().put("type", said[0])
                        .put("user", new JSONObject().put("userId", 99999).put("nickname", "听众"))
                        .put("message", new JSONObject().put("content", said[1]).put("type", "text")));
            }
            // both arrive before the screen's handler runs, and each is shown
            for (int i = 0; i < 500 && heard.stream().noneMatch(m -> m.contains("几点开始")); i++) {
                // Waits up to 500 rounds of 10 ms, about 5 s, until the second message has come
                // back, then 300 ms more. Both messages are then in flight before the looper runs
                // the screen's handler.
                Thread.sleep(10);
            }
            Thread.sleep(300);
            // The question must show in QuestionFragment and TalkFragment and the discussion in
            // TalkFragment. MyFragment holds only what this user sent.
            waitFor(() -> shows(a, QuestionFragment.class, "怎么报名") && shows(a, TalkFragment.class, "怎么报名")
                    && shows(a, TalkFragment.class, "几点开始"));
            assertTrue(!shows(a, MyFragment.class, "怎么报名"));

            c.destroy();
            // Destroying the screen leaves the room. The last event heard must be a logout with
            // acount 1, which leaves only the audience.
            waitFor(() -> heard.get(heard.size() - 1).matches(".*logout.*\"acount\":1.*"));
        } finally {
            // off() drops every listener before close(), so late events cannot reach heard, and
            // the finally block runs even when a wait fails.
            audience.off();
            audience.close();
        }
    }

    @Test
    public void aMessageSentBeforeTheChatOpensGoesOutOnceJoined() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        List<String> shown = new CopyOnWriteArrayList<>();
        // The proxy answers every IMessageView call, whatever the method, by recording args[0]'s
        // message. Any call whose first argument is not a MessageBean would throw.
        IMessageView view = (IMessageView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMessageView.class},
                (p, m, args) -> {
                    shown.add(String.valueOf(((MessageBean) args[0]).getMessage()));
                    return null;
                });
        SocketMessage chat = new SocketMessage(RuntimeEnvironment.getApplication(), view, 4242);
        try {
            // no chat socket yet: the send waits for the join, even across a garbage collection
            chat.doSendMessage(new MessageBean(new JSONObject().put("type", "discuss")
                    .put("message", new JSONObject().put("content", "先到的").put("type", "text"))));
            // Requests a collection while the send waits for the join. If the pending send were
            // only weakly held, it could vanish here and the wait below would time out.
            System.gc();
            waitFor(() -> shown.stream().anyMatch(m -> m.contains("先到的")));
        } finally {
            // release runs in finally, so the chat socket closes even when the wait fails.
            chat.release();
        }
    }

    /** The tabs as the system rebuilds them (no-argument constructor); 我 also after its view is made anew. */
    @Test
    public void chatTabsRebuiltByTheSystemShowTheCount() throws Exception {
        // A plain FragmentActivity hosts the tabs, each created with its no-argument constructor
        // as on a system restore.
        android.support.v4.app.FragmentManager fm = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class)
                .setup().get().getSupportFragmentManager();
        TalkFragment talk = new TalkFragment();
        QuestionFragment question = new QuestionFragment();
        MyFragment my = new MyFragment();
        fm.beginTransaction().add(android.R.id.content, talk).add(android.R.id.content, question)
                .add(android.R.id.content, my).commitNow();
        idle(100);
        // Each setAcount(3) must show as "3人" in that tab's tv_count.
        talk.setAcount(3);
        question.setAcount(3);
        my.setAcount(3);
        for (android.support.v4.app.Fragment f : fm.getFragments()) {
            assertEquals("3人", ((TextView) f.getView().findViewById(R.id.tv_count)).getText().toString());
        }
        // A detach followed by an attach destroys and recreates MyFragment's view. setAcount(4)
        // must then reach the new view, not the old one.
        fm.beginTransaction().detach(my).commitNow();
        fm.beginTransaction().attach(my).commitNow();
        idle(100);
        my.setAcount(4);
        assertEquals("4人", ((TextView) my.getView().findViewById(R.id.tv_count)).getText().toString());
    }

    /** Whether this chat tab's list holds a message with this text. */
    static boolean shows(android.support.v4.app.FragmentActivity a, Class<?> tab, String text) {
        // Idles 50 ms of looper time so posted list updates apply, then checks every tab of the
        // class for a message whose content equals text exactly.
        idle(50);
        return a.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).anyMatch(f -> {
            RecyclerView list = ((com.jude.easyrecyclerview.EasyRecyclerView) f.getView().findViewById(R.id.recyclerView)).getRecyclerView();
            return ((RecyclerArrayAdapter<?>) list.getAdapter()).getAllData().stream()
                    .anyMatch(m -> text.equals(((MessageBean) m).getMessage().getContent()));
        });
    }

    @Test
    public void pictureLiveLoadsStartsCancelsSavesAndPublishesOnce() throws Exception {
        Intent live = goLive("pic");
        assertEquals(PictureLiveActivity.class.getName(), live.getComponent().getClassName());
        // A file placed in public Pictures before the screen opens must still be there, and alone,
        // once the screen has loaded.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File mine = new File(pictures, "mine.jpg");
        Files.write(mine.toPath(), new byte[]{1});
        // The send below is clicked directly rather than through tap, so the gate is waited out
        // here.
        Thread.sleep(550);
        ActivityController<PictureLiveActivity> c = Robolectric.buildActivity(PictureLiveActivity.class, live).setup();
        PictureLiveActivity a = c.get();
        Backend.type(a, R.id.et_message, "早");
        a.findViewById(R.id.tv_send).performClick();
        // The thumbnail list gets its adapter only when the pictures have loaded.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.control_hide)).getAdapter() != null);
        assertTrue(mine.exists());
        assertEquals(1, pictures.list().length);

        tap(a, R.id.control_start);
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("LIVING"));
        String nppId = "" + ((com.galtarel.jssq.module.model.NppBean) live.getParcelableExtra("nppBean")).getNppId();
        // Starting records audio to npplist/<nppId>/<nppId>.m4a and hides the start button.
        assertTrue(new File(FileUtils.getAPPPATH() + "/npplist/" + nppId, nppId + ".m4a").exists());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.control_start).getVisibility());
        waitFor(() -> {
            idle(200);
            // Idles 200 ms per poll until the timer shows a non-zero digit. The pattern [0:]*
            // matches only zeros and colons, so "00:00" keeps polling and "00:01" stops it.
            return !((TextView) a.findViewById(R.id.control_timer)).getText().toString().matches("[0:]*");
        });
        tap(a, R.id.control_done);
        Thread.sleep(550);
        // 取消 closes the dialog and the stream goes on. A second of looper time passes before the
        // stop is tapped again.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        idle(1000);
        tap(a, R.id.control_done);
        Thread.sleep(550);
        // 保存到草稿箱 is the other way out. After destroy the action file must end with "]" and the
        // room must be END.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到草稿箱");
        c.destroy();
        idle(100);
        String actions = new String(Files.readAllBytes(new File(FileUtils.getAPPPATH() + "/npplist/" + nppId, "action").toPath()));
        assertTrue(actions, actions.trim().endsWith("]"));
        assertTrue(Backend.post("/api/npp/getAllRoom").contains("END"));
    }

    /** Deleting the first slide while on the second, then a stop by the publish button and a close without the exit dialog. */
    @Test
    public void pictureLiveDeletesASlideAndStopsTheStream() throws Exception {
        Intent live = goLive("pic");
        ActivityController<PictureLiveActivity> c = Robolectric.buildActivity(PictureLiveActivity.class, live).setup();
        PictureLiveActivity a = c.get();
        RecyclerView thumbs = (RecyclerView) a.findViewById(R.id.control_hide);
        // Waits until the loaded thumbnail list holds three items, the count the later steps start
        // from.
        waitFor(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getItemCount() == 3);
        tap(a, R.id.iv_next);
        idle(100);
        // a picture added on the second slide goes in front and is shown; next goes on from it
        thumbs.findViewHolderForAdapterPosition(0).itemView.performClick();
        ArrayList<String> added = new ArrayList<>();
        added.add(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic0.png").getPath());
        // Returns pic0.png, written by goLive, as the picker result for an ImgSelActivity request,
        // which raises the item count from 3 to 4.
        shadowOf(a).receiveResult(new Intent(a, com.yuyh.library.imgsel.ImgSelActivity.class), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", added));
        waitFor(() -> thumbs.getAdapter().getItemCount() == 4);
        tap(a, R.id.iv_next);
        // After this next, the stored "position" must be 2, with 1 as the default if it is unset.
        assertEquals(2, com.galtarel.jssq.utils.SharePrefHelper.getInstance(a).getAsInt("position", 1));
        // The long click brings up the delete control on item 1, which is clicked next.
        thumbs.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        thumbs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_delete).performClick();
        tap(a, R.id.iv_pre);
        tap(a, R.id.control_start);
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("LIVING"));

        TextView publish = (TextView) a.findViewById(R.id.publish);
        // The first publish click must leave the label reading "publish". The second click and
        // destroy must end with the toast 直播关闭中....
        publish.performClick();
        idle(100);
        assertEquals("publish", publish.getText().toString());
        publish.performClick();
        idle(100);
        c.destroy();
        idle(100);
        assertEquals("直播关闭中...", ShadowToast.getTextOfLatestToast());
    }
}
