/*
 * Robolectric tests that create unpublished recordings through the stub backend and on local
 * storage, then use the drafts screen opened from the Me tab to list, delete and publish them.
 * Before each test a new account is registered, its token is kept for direct API calls, the app is
 * logged in and MainActivity is set up. draft writes the files the screen scans. drafts opens the
 * screen, choose taps a row and an item in its sheet, and publish runs the started form until it
 * starts another activity. The tests check the screen's tip count, the intent that publishing ends
 * with and what the backend reports for the released npp.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.row;
import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.live.PictureLiveActivity;
import com.galtarel.jssq.module.ui.user.UnFaBuActivity;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.file.FileUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    private String phone;
    /**
     * Bearer for the direct Backend.call requests in draft and in the assertions. The app itself
     * is signed in separately, through Backend.logIn with the same phone and password.
     */
    private String token;
    private MainActivity main;

    /**
     * Runs before every test, so each test gets its own newly registered phone number and a fresh
     * MainActivity.
     */
    @Before
    public void account() throws Exception {
        phone = Backend.register(Backend.newPhone(), "secret1");
        token = Backend.token(phone, "secret1");
        Backend.logIn(phone, "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A recording kept as a draft, its folder as recording and the publish form's "save" leave it; md5 only for pictures. */
    private NppBean draft(String title, String md5) throws Exception {
        // Without md5, a slide is uploaded first and its returned pptId is passed to addNpp. With
        // md5, the npp is created by addNppFromAlbum. Either way the server reply is the
        // JsonObject read next.
        JsonObject created = md5 == null
                ? Backend.call(token, "/api/npp/addNpp", "title", title, "pptId",
                        Backend.call(token, "/api/ppt/uploadPpt", title + ".png", "slide".getBytes()).get("pptId").getAsInt())
                : Backend.call(token, "/api/npp/addNppFromAlbum", "md5", md5, "title", title);
        // The reply is mapped with default Gson naming. The fields set after it are filled in
        // locally before the info is written.
        NppBean npp = new Gson().fromJson(created, NppBean.class);
        npp.setAudioLength(3000);
        npp.setCreatLocalTime(System.currentTimeMillis());
        npp.setMd5(md5);
        String dir = FileUtils.getAPPPATH() + "/npplist/" + npp.getNppId();
        // The info is saved with UPPER_CAMEL_CASE keys such as "NppId" and "AudioLength", the same
        // spelling as the hand-written offline info in the offline test.
        FileUtils.saveFileInfo("" + npp.getNppId(), new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create().toJson(npp), "npp");
        // The audio file is named after the nppId with an .amr extension. Its content is a short
        // byte string that begins with "#!AMR".
        FileUtils.getInstance(main).saveFile("#!AMR\naudio".getBytes(), dir, npp.getNppId() + ".amr", false, null);
        // The action list holds a single JUMP to page 1.
        FileUtils.getInstance(main).saveFile("[{\"type\":\"JUMP\",\"page\":1}]".getBytes(), dir, "action", false, null);
        if (md5 != null) {
            // For a picture draft, pages 1 and 2 are written as md5-1.png and md5-2.png, so the
            // released npp should report a pageAmount of 2.
            for (int k = 1; k <= 2; k++) {
                FileUtils.getInstance(main).saveFile(("picture" + k).getBytes(), dir + "/" + md5, md5 + "-" + k + ".png", false, null);
            }
            // The page folder is zipped to dir/md5.zip next to the folder itself.
            FileUtils.getInstance(main).zipFolder(dir + "/" + md5, dir + "/" + md5 + ".zip");
        }
        return npp;
    }

    /** The drafts screen, opened from the Me tab. */
    private ActivityController<UnFaBuActivity> drafts() throws Exception {
        // rl_gr switches to the Me tab. The main looper is idled so the tab's views exist before
        // tv_caogao is looked up and clicked.
        main.findViewById(R.id.rl_gr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_caogao).performClick();
        // The screen is built from the Intent that started(main) returns and is taken through
        // setup, so it has scanned its drafts before the caller reads the list.
        return Robolectric.buildActivity(UnFaBuActivity.class, started(main)).setup();
    }

    /**
     * Linear search over the adapter positions that compares each row's tv_title text. If no row
     * matches, it throws an AssertionError naming the title, so a missing draft fails the test.
     */
    private static int rowOf(UnFaBuActivity screen, String title) {
        RecyclerView list = ((EasyRecyclerView) screen.findViewById(R.id.rv_album)).getRecyclerView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString())) return i;
        }
        throw new AssertionError("no draft " + title);
    }

    /** Taps the draft's row and picks 编辑 (publish) or 删除 in its sheet. */
    private static void choose(UnFaBuActivity screen, String title, int item) {
        RecyclerView list = ((EasyRecyclerView) screen.findViewById(R.id.rv_album)).getRecyclerView();
        row(list, rowOf(screen, title)).performClick();
        // The sheet is the latest dialog. The tests pass tv_title to open the publish form and
        // tv_cancle to delete.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /** Publishes from the form the draft opened and returns the screen it ends in. */
    private Intent publish(Intent form) throws Exception {
        ActivityUploadNpp upload = PublishTest.open(form);
        TextView title = upload.findViewById(R.id.upload_title);
        // When the form starts with an empty title, a placeholder is filled in so publishing can
        // proceed.
        if (title.length() == 0) {
            title.setText("直播课"); // a live session's npp has no title yet
        }
        upload.findViewById(R.id.publish_button).performClick();
        // Each poll confirms the mobile-data prompt if it is showing, then stops once the upload
        // screen has started an activity. peek leaves that intent queued for
        // getNextStartedActivity below.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE) != null
                    && "我是土豪！".contentEquals(((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).getText())) {
                ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick(); // upload over mobile data
            }
            return shadowOf(upload).peekNextStartedActivity() != null;
        });
        return shadowOf(upload).getNextStartedActivity();
    }

    @Test
    public void draftsAreListedPublishedAndDeleted() throws Exception {
        draft("第一课", null);
        draft("第二课", null);
        ActivityController<UnFaBuActivity> screen = drafts();
        UnFaBuActivity drafts = screen.get();
        assertEquals("发布后，大家才能看到你的有声PPT哦（2个作品未发布）", ((TextView) drafts.findViewById(R.id.tv_tip)).getText().toString());

        choose(drafts, "第二课", R.id.tv_cancle);
        assertEquals("发布后，大家才能看到你的有声PPT哦（1个作品未发布）", ((TextView) drafts.findViewById(R.id.tv_tip)).getText().toString());

        choose(drafts, "第一课", R.id.tv_title);
        Intent form = shadowOf(drafts).getNextStartedActivity();
        Intent end = publish(form);
        assertEquals(MainActivity.class.getName(), end.getComponent().getClassName());
        assertEquals("npp", end.getStringExtra("type"));
        // An offset of -1 is sent, and element 0 of data is taken as the npp just released.
        JsonObject released = Backend.call(token, "/api/npp", "offset", -1).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("第一课", released.get("title").getAsString());
        assertFalse(released.get("audioUrlMp3").isJsonNull());

        // each return to the screen rescans, with the spacing added once
        screen.pause().resume();
        // A count of 1 after pause and resume shows that the rescan does not add a second item
        // decoration.
        assertEquals(1, ((EasyRecyclerView) drafts.findViewById(R.id.rv_album)).getRecyclerView().getItemDecorationCount());
    }

    @Test
    public void offlineDraftsOpenTheFormWithTheirOwnPptAndABrokenOneIsSkipped() throws Exception {
        for (int k = 1; k <= 2; k++) { // as the form's "save" leaves a recording made offline
            // NppId is 0 here. The title and pptId come from SharePrefHelper instead, under the
            // key "offlineK" and the key "offlineK" + "pptId", which gives pptIds 101 and 102.
            FileUtils.saveFileInfo("offline" + k, "{\"NppId\":0,\"AudioLength\":3000,\"Price\":0}", "npp");
            SharePrefHelper.getInstance(main).put("offline" + k, "离线课" + k);
            SharePrefHelper.getInstance(main).put("offline" + k + "pptId", 100 + k);
        }
        FileUtils.saveFileInfo("offline3", "", "npp"); // its info file was left empty
        UnFaBuActivity drafts = drafts().get();
        assertEquals("发布后，大家才能看到你的有声PPT哦（2个作品未发布）", ((TextView) drafts.findViewById(R.id.tv_tip)).getText().toString());
        Intent form = null;
        // After the loop, form holds the intent opened for 离线课2. That is the one saved below.
        for (int k = 1; k <= 2; k++) {
            choose(drafts, "离线课" + k, R.id.tv_title);
            form = shadowOf(drafts).getNextStartedActivity();
            assertEquals(100 + k, form.<PptBean>getParcelableExtra("pptBean").getPptId());
        }
        // saved again from the form, it is kept as the offline draft it is
        PublishTest.open(form).findViewById(R.id.save_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // All three offline folders are deleted, including the empty one.
        for (int k = 1; k <= 3; k++) { // the other tests count the drafts
            FileUtils.deleteAllFiles(new File(FileUtils.getAPPPATH() + "/npplist/offline" + k));
        }
    }

    @Test
    public void aDraftOfPicturesSendsItsPictures() throws Exception {
        // A 32-character hex md5 that names the page folder, the zip and the md5 extra the form
        // must receive.
        String md5 = "0123456789abcdef0123456789abcdef";
        NppBean pictures = draft("相册课", md5);
        ActivityController<UnFaBuActivity> screen = drafts();
        choose(screen.get(), "相册课", R.id.tv_title);
        Intent form = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(md5, form.getStringExtra("md5"));
        assertEquals(MainActivity.class.getName(), publish(form).getComponent().getClassName());
        JsonObject released = Backend.call(token, "/api/npp", "nppId", pictures.getNppId());
        // pageAmount 2 matches the two pictures zipped by draft.
        assertEquals(2, released.get("pageAmount").getAsInt());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLiveDraftIsListedAndPublishesItsRecording() throws Exception {
        Intent live = LiveSessionTest.goLiveAsUser("pic");
        NppBean npp = live.getParcelableExtra("nppBean");
        ActivityController<PictureLiveActivity> c = Robolectric.buildActivity(PictureLiveActivity.class, live).setup();
        PictureLiveActivity a = c.get();
        // The hidden control list gets an adapter once the session's pictures have loaded.
        // Recording starts only after that.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.control_hide)).getAdapter() != null); // the pictures are in
        LiveSessionTest.tap(a, R.id.control_start);
        // Each poll idles the main looper for 200 ms. Polling ends once the timer text is no
        // longer made only of zeros and colons, that is, once recorded time has advanced.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !((TextView) a.findViewById(R.id.control_timer)).getText().toString().matches("[0:]*");
        });
        LiveSessionTest.tap(a, R.id.control_done);
        // Sleeps 550 ms before the save choice is looked up in the latest dialog.
        Thread.sleep(550);
        LiveRoomTest.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到草稿箱");
        c.destroy();
        String dir = FileUtils.getAPPPATH() + "/npplist/" + npp.getNppId();
        // The m4a written here is the audio that publishing uploads. The last assertion expects an
        // audioUrlMp3 ending in .m4a.
        FileUtils.getInstance(main).saveFile("sound".getBytes(), dir, npp.getNppId() + ".m4a", false, null); // this host's recorder writes none
        ActivityController<UnFaBuActivity> screen = drafts();
        choose(screen.get(), npp.getTitle(), R.id.tv_title);
        assertEquals(MainActivity.class.getName(), publish(shadowOf(screen.get()).getNextStartedActivity()).getComponent().getClassName());
        String audio = Backend.post("/api/npp", "nppId", "" + npp.getNppId());
        assertTrue(audio, audio.matches(".*\"audioUrlMp3\":\"[^\"]*\\.m4a\".*"));
        screen.pause().resume();
        // After publishing, the resumed screen rescans and lists nothing.
        assertEquals(0, ((EasyRecyclerView) screen.get().findViewById(R.id.rv_album)).getRecyclerView().getAdapter().getItemCount());
    }
}
