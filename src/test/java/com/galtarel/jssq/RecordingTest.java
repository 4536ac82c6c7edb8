/*
 * Robolectric tests that drive the recording screens from the start: a PPT recorded in a
 * WebView-backed screen, pictures recorded in PictureActivity, and the action file each leaves
 * under npplist. The page's JavaScript replies are simulated with NppPlayerInjectJs.callBackToApp,
 * and tapAndReport checks which script the app loaded before faking the answer. The Mic shadow
 * writes AMR bytes when a recorder stops, and BusyMic uses static one-shot flags to make the next
 * start or stop fail. Projection tests join a socket.io browser client to the same room and read
 * what the app relays. openRecording prepares the device only after the wrapper page has loaded,
 * and tests report page one before they start recording.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppStatus;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.ui.control.ActivityChooseType;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.ControlActivity;
import com.galtarel.jssq.module.ui.control.ControlWebActivity;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.ui.control.PictureActivity;
import com.galtarel.jssq.module.ui.control.PptLuzhiYuLanActivity;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.module.view.control.ControlActionListener;
import com.galtarel.jssq.utils.js.NppPlayerInjectJs;
import com.galtarel.jssq.utils.socket.ControlActionUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingTest.Mic.class)
public class RecordingTest {

    /** The host's microphone: each recorded segment gets AMR bytes when the recorder stops. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Lets the shadow record the stop first, then writes to the recorder's output path, so
            // each stopped segment leaves a non-empty file; a failed write is rethrown so the test
            // fails.
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // Starts with the AMR file header, followed by a few bytes so the audio size the
                // server stores is above zero.
                out.write("#!AMR\n0123456789".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void recordAPptFromMyDocuments() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("课件.pptx");
        ControlWebActivity control = c.get();
        // The WebView is the first child of the show container; all JavaScript calls are read from
        // it.
        WebView web = web(control);
        TextView label = control.findViewById(R.id.action_page);
        // the page reports its first page, then each move the app asks for
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 1, 0);
        // The first tap starts recording; the icon turning to pause shows the recorder is running.
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_pause_drawable);
        tapAndReport(control, R.id.iv_next, web, "javascript:next()", "NEXT", 2);
        // The label reads current page over total; the total 3 is the page count passed to
        // uploadPpt in openRecording.
        waitFor(() -> label.getText().toString().equals("2/3"));
        tapAndReport(control, R.id.iv_pre, web, "javascript:prev()", "PREVIOUS", 1);
        waitFor(() -> label.getText().toString().equals("1/3"));
        // the preview grid returns the tapped page
        click(control, R.id.control_pull_button);
        // The pull button opens the thumbnail grid for a result.
        Intent preview = shadowOf(control).getNextStartedActivity();
        PptLuzhiYuLanActivity grid = Robolectric.buildActivity(PptLuzhiYuLanActivity.class, preview).setup().get();
        layout(grid);
        RecyclerView thumbs = ((EasyRecyclerView) grid.findViewById(R.id.control_thumbs)).getRecyclerView();
        // Adapter position 2 is the third thumbnail, and the app asks the page for gotoPage(3), so
        // the page numbers are one-based.
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Hands the grid's result back to the recording screen as the system would.
        shadowOf(control).receiveResult(preview, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("javascript:gotoPage(3)", shadowOf(web).getLastLoadedUrl());
        // The page confirms the jump; only then does the label change.
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 3, 0);
        waitFor(() -> label.getText().toString().equals("3/3"));
        // pause and resume
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_start_drawable);
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_pause_drawable);
        Intent upload = end(control);
        assertEquals("ppt", upload.getStringExtra("recodetype"));
        JSONArray actions = actions(control);
        // Only all-capital type names are kept: the page's first report gives JUMP, the start
        // gives SYNC, then NEXT, PREVIOUS, the grid's JUMP and END; pausing and resuming add no
        // matching entries.
        assertEquals("[JUMP, SYNC, NEXT, PREVIOUS, JUMP, END]", types(actions, "[A-Z]+").toString());
        // The entry before END is the grid's jump to page 3.
        assertEquals(3, actions.getJSONObject(actions.length() - 2).getInt("page"));
        // After destroy, the poll waits until no live thread runs code of a nested ControlActivity
        // class.
        c.pause().stop().destroy();
        // the waveform thread ends with the screen
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(ControlActivity.class.getName() + "$"))));
    }

    @Test
    public void aRecordingResumedAfterACrashGoesBackToItsSavedPage() throws Exception {
        NppStatus saved = new NppStatus();
        saved.setPage(2);
        // The reopened screen acts as if restarted after a crash, with page 2 as the saved
        // position.
        ActivityController<ControlWebActivity> c = reopen("续录.pptx", open -> open.putExtra("isCrash", true).putExtra("nppStatus", saved));
        WebView web = web(c.get());
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 1, 0);
        // Waits for any gotoPage call first, because the jump happens only after the page reports
        // page 1.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:gotoPage"));
        assertEquals("javascript:gotoPage(2)", shadowOf(web).getLastLoadedUrl());
        c.pause().stop().destroy();
    }

    @Test
    public void theTenthPageReportedByNumberIsLabelledTen() throws Exception {
        // the npp came without its page count, so the page arrives as 第10页; the PPT has 12 pages
        ActivityController<ControlWebActivity> c = reopen("十二页.pptx", open -> {
            NppBean npp = open.getParcelableExtra("nppBean");
            // With the npp's page count at 0, the total has to come from the PPT's 12.
            npp.setPageAmount(0);
            PptBean ppt = open.getParcelableExtra("pptBean");
            ppt.setPageAmount(12);
            open.putExtra("nppBean", npp).putExtra("pptBean", (Parcelable) ppt);
        });
        TextView label = c.get().findViewById(R.id.action_page);
        NppPlayerInjectJs.callBackToApp(web(c.get()), "JUMP", 10, 0);
        // Page 10 together with total 12 gives the label 10/12.
        waitFor(() -> label.getText().toString().equals("10/12"));
        c.pause().stop().destroy();
    }

    @Test
    public void aTapOnTheSlideShowsTheSpinnerUntilThePageComesWithOrWithoutItsPpt() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("点击.pptx");
        // Copies the intent before the first screen is destroyed, then removes the PPT so the
        // second run has none.
        Intent withoutPpt = new Intent(c.get().getIntent());
        withoutPpt.removeExtra("pptBean");
        tapTheSlide(c.get());
        c.pause().stop().destroy();
        // The same tap check on a screen opened without a pptBean.
        c = Robolectric.buildActivity(ControlWebActivity.class, withoutPpt).setup();
        tapTheSlide(c.get());
        c.pause().stop().destroy();
    }

    /** A tap on the slide that the page answers late: the spinner shows after a second, then the page hides it. */
    private static void tapTheSlide(ControlWebActivity control) throws Exception {
        WebView web = web(control);
        View spinner = control.findViewById(R.id.fl_loading);
        // Waits past the fast-click guard before the tap.
        Thread.sleep(550);
        // An ACTION_UP on the slide image counts as a tap, which asks the page for the next slide.
        control.findViewById(R.id.control_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("javascript:next()", shadowOf(web).getLastLoadedUrl());
        // The spinner appears while the page's answer is outstanding.
        waitFor(() -> spinner.getVisibility() == View.VISIBLE);
        // The page's NEXT report for page 2 is what hides the spinner again.
        NppPlayerInjectJs.callBackToApp(web, "NEXT", 2, 0);
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    /** The microphone: held by another app at the next start, or its next stop fails as one right after a start does. */
    @Implements(MediaRecorder.class)
    public static class BusyMic extends Mic {
        /**
         * Static because Robolectric creates the shadow instances; each flag resets itself when it
         * fires, so only one start or stop fails.
         */
        static boolean busy, quick;
        static BusyMic last;

        @Implementation
        @Override
        protected void start() {
            // Throws from start as an occupied microphone would.
            if (busy) {
                busy = false;
                throw new IllegalStateException("microphone busy");
            }
            super.start();
            // last is kept only for recorders that started, so tests can check that recorder's
            // final state.
            last = this;
        }

        @Implementation
        @Override
        protected void stop() {
            // Throws from stop once, as a stop right after a start does.
            if (quick) {
                quick = false;
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    @Test
    public void tooLittleSpaceIsToldAndTheNextTapRecords() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("空间.pptx");
        Intent open = c.get().getIntent();
        // The npp id names both the recording's folder and its status file.
        String id = "" + open.<com.galtarel.jssq.module.model.NppBean>getParcelableExtra("nppBean").getNppId();
        NppPlayerInjectJs.callBackToApp(web(c.get()), "JUMP", 1, 0);
        startWithTooLittleSpaceThenRoom(c.get());
        // the recording's status is kept in its own folder
        File status = new File(FileUtils.getAPPPATH() + "/npplist/" + id + "/" + id + ".status");
        // Waits until the status file exists and records the RECORDING state.
        waitFor(() -> status.exists() && new String(Files.readAllBytes(status.toPath())).startsWith("status=RECORDING"));
        c.pause().stop().destroy();
        // the same screen restored after a crash, with the recording's status handed in
        ActivityController<ControlWebActivity> restored = Robolectric.buildActivity(ControlWebActivity.class,
                new Intent(open).putExtra("NppStatusold", NppStatusold.getInstance(RuntimeEnvironment.getApplication(), id))).setup();
        NppPlayerInjectJs.callBackToApp(web(restored.get()), "JUMP", 1, 0);
        startWithTooLittleSpaceThenRoom(restored.get());
        restored.pause().stop().destroy();
        // the same on the pictures screen
        ActivityController<PictureActivity> p = openPictures();
        startWithTooLittleSpaceThenRoom(p.get());
        p.pause().stop().destroy();
    }

    private static void startWithTooLittleSpaceThenRoom(Activity control) throws Exception {
        // Registers the app path with 100 available blocks out of 100000, too little for the
        // screen to start.
        ShadowStatFs.registerStats(FileUtils.getAPPPATH(), 100000, 100, 100);
        startStop(control);
        // The refused start is reported by a toast saying storage is short.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("存储空间不足"));
        // device() registers plenty of free space, so the next tap is allowed to record.
        device();
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_pause_drawable);
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void aResumeTheMicrophoneRefusesLeavesAScreenThatStillPausesAndEnds() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("占用.pptx");
        ControlWebActivity control = c.get();
        NppPlayerInjectJs.callBackToApp(web(control), "JUMP", 1, 0);
        refusedResumeThenEnd(control);
        // The refused resume and the later taps leave no entries; the list holds only the first
        // report, the start and the end.
        assertEquals("[JUMP, SYNC, END]", types(actions(control), "[A-Z]+").toString());
        c.pause().stop().destroy();

        // the same on the pictures screen
        ActivityController<PictureActivity> p = openPictures();
        refusedResumeThenEnd(p.get());
        p.pause().stop().destroy();
    }

    /** The pictures screen for one picture, for the user logged in last. */
    private static ActivityController<PictureActivity> openPictures() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        // One 800 by 600 PNG in the cache directory, enough for the pictures screen to open.
        paths.add(picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "one.png"), 800, 600).getPath());
        ActivityChooseType chooser = Robolectric.buildActivity(ActivityChooseType.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityChooseType.class).putExtra("type", "pic").putStringArrayListExtra("path", paths)).setup().get();
        // The record button on the chooser starts PictureActivity with the chosen paths.
        chooser.findViewById(R.id.rl_luzhi).performClick();
        ActivityController<PictureActivity> p = Robolectric.buildActivity(PictureActivity.class, started(chooser)).setup();
        // The strip's adapter is set only after the pictures are loaded.
        waitFor(() -> ((RecyclerView) p.get().findViewById(R.id.control_hide)).getAdapter() != null);
        return p;
    }

    /** Records, pauses, has the microphone refuse the resume, taps on (nothing records, then a pause) and ends: the screen closes. */
    private static void refusedResumeThenEnd(Activity a) throws Exception {
        startStop(a);
        waitFor(() -> startIcon(a) == R.drawable.control_pause_drawable);
        startStop(a);
        waitFor(() -> startIcon(a) == R.drawable.control_start_drawable);
        // The next start throws once and clears the flag.
        BusyMic.busy = true;
        // Three taps without waiting for the icon: the first meets the busy microphone, and the
        // other two check that the screen still answers afterwards.
        startStop(a);
        startStop(a);
        startStop(a);
        // Ending still works after the refusal; confirming the dialog closes the screen.
        click(a, R.id.control_done);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void aPauseWhoseStopFailsStillReleasesTheRecorder() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("快停.pptx");
        ControlWebActivity control = c.get();
        NppPlayerInjectJs.callBackToApp(web(control), "JUMP", 1, 0);
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_pause_drawable);
        // The pause's stop now throws.
        BusyMic.quick = true;
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_start_drawable);
        // Even with the failed stop, the recorder that last started has been released.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMic.last.getState());
        c.pause().stop().destroy();
    }

    @Test
    public void projectToAPcWhileRecording() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("投影.pptx");
        ControlWebActivity control = c.get();
        WebView web = web(control);
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 1, 0);
        startStop(control);
        waitFor(() -> startIcon(control) == R.drawable.control_pause_drawable);
        // the PC: a browser page in the same room
        List<String> pc = new ArrayList<>();
        // A browser-type client joins room 544 on the backend and collects every msg and sys
        // payload as a string.
        Socket browser = IO.socket(Backend.get().baseUrl() + "?roomId=544");
        JSONObject join = new JSONObject().put("roomId", "544").put("type", "web");
        browser.on(Socket.EVENT_CONNECT, a -> browser.emit("join", join));
        browser.on("msg", a -> pc.add(a[0].toString()));
        browser.on("sys", a -> pc.add(a[0].toString()));
        browser.connect();
        try {
            click(control, R.id.control_touying);
            TextView tip = control.findViewById(R.id.tv_touying);
            // The app has joined the room once the projection tip reads 已连接 and the icon shows the
            // connected drawable.
            waitFor(() -> tip.getText().toString().equals("已连接"));
            assertEquals(R.drawable.yilianjie, shadowOf(((ImageView) control.findViewById(R.id.control_touying)).getDrawable()).getCreatedFromResId());
            tapAndReport(control, R.id.iv_next, web, "javascript:next()", "NEXT", 2);
            // The NEXT to page 2 reaches the browser through the room.
            waitFor(() -> pc.stream().anyMatch(m -> m.contains("\"type\":\"NEXT\"") && m.contains("\"page\":2")));
            // disconnect: the app's socket leaves the room
            click(control, R.id.control_touying);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> pc.stream().anyMatch(m -> m.contains("logout") && m.contains("\"type\":\"teacher\"")));
            assertEquals("未连接", tip.getText().toString());
            // a later send finds the socket closed: it opens a new one and goes out once joined, even across a
            // garbage collection
            ActionBean bean = new ActionBean();
            bean.setType(ActionBean.ACTION_TYPE.NEXT);
            bean.setPage(3);
            // A new ControlActionUtils finds no open socket, so it has to connect and join before
            // the message goes out.
            ControlActionUtils later = new ControlActionUtils(RuntimeEnvironment.getApplication());
            later.doSendMessage(bean);
            // A garbage collection right after the send must not drop the pending message.
            System.gc();
            waitFor(() -> pc.stream().anyMatch(m -> m.contains("\"type\":\"NEXT\"") && m.contains("\"page\":3")));
            later.release();
        } finally {
            // Removes the listeners and closes the client, so it does not outlive the test.
            browser.off();
            browser.close();
        }
        end(control);
        // The later send went only to the room, so the action file has a single NEXT.
        assertEquals("[JUMP, SYNC, NEXT, END]", types(actions(control), "[A-Z]+").toString());
        c.pause().stop().destroy();
    }

    @Test
    public void leavingBeforeRecordingClosesTheProjection() throws Exception {
        ActivityController<ControlWebActivity> c = openRecording("离开.pptx");
        ControlWebActivity control = c.get();
        NppPlayerInjectJs.callBackToApp(web(control), "JUMP", 1, 0);
        List<String> pc = new ArrayList<>();
        Socket browser = IO.socket(Backend.get().baseUrl() + "?roomId=544");
        JSONObject join = new JSONObject().put("roomId", "544").put("type", "web");
        browser.on(Socket.EVENT_CONNECT, a -> browser.emit("join", join));
        browser.on("sys", a -> pc.add(a[0].toString()));
        browser.connect();
        try {
            click(control, R.id.control_touying);
            waitFor(() -> ((TextView) control.findViewById(R.id.tv_touying)).getText().toString().equals("已连接"));
            // Ends before any recording; confirming closes the screen.
            click(control, R.id.control_done);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            assertTrue(control.isFinishing());
            c.pause().stop().destroy();
            // Destroying the screen closes the projection, which the PC sees as a teacher logout.
            waitFor(() -> pc.stream().anyMatch(m -> m.contains("logout") && m.contains("\"type\":\"teacher\"")));
        } finally {
            browser.off();
            browser.close();
        }
    }

    @Test
    public void recordPictures() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.logIn(phone, "secret1");
        // Grants the microphone and registers free space before the pictures are used.
        device();
        // the user's own pictures, in the public Pictures folder the compressor writes to
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Widths 800, 900 and 1000 make the three pictures differ.
            paths.add(picture(new File(pictures, "photo" + i + ".jpg"), 800 + i * 100, 600).getPath());
        }
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), ActivityChooseType.class)
                .putExtra("type", "pic").putStringArrayListExtra("path", paths);
        ActivityChooseType chooser = Robolectric.buildActivity(ActivityChooseType.class, choose).setup().get();
        chooser.findViewById(R.id.rl_luzhi).performClick();
        Intent open = started(chooser);
        assertEquals(PictureActivity.class.getName(), open.getComponent().getClassName());
        // The md5 extra names the subfolder where the screen keeps its copies of the pictures.
        String md5 = open.getStringExtra("md5");
        ActivityController<PictureActivity> c = Robolectric.buildActivity(PictureActivity.class, open).setup();
        PictureActivity screen = c.get();
        RecyclerView strip = screen.findViewById(R.id.control_hide);
        // Three pictures give four items: position 0 of the strip is the add tile that opens the
        // picker.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 4);
        File dir = new File(FileUtils.getAPPPATH() + "/npplist/" + open.<com.galtarel.jssq.module.model.NppBean>getParcelableExtra("nppBean").getNppId() + "/" + md5);
        // The md5 folder holds one file for each picture.
        assertEquals(3, dir.list().length);
        for (String p : paths) {
            assertTrue("the user's own picture stays", new File(p).exists());
        }
        // The Pictures folder still holds just the user's three files, so the compressor leaves no
        // extra files there.
        assertEquals(3, pictures.list().length);
        // add one through the picker, then delete one
        layout(screen);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ImgSelActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(new File(screen.getCacheDir(), "new.png"), 1000, 500).getPath());
        // Returns the picker's result, with the paths under the result key, as the picker would.
        shadowOf(screen).receiveResult(new Intent(screen, ImgSelActivity.class), Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitFor(() -> strip.getAdapter().getItemCount() == 5);
        layout(screen);
        // A long press on position 2 shows that item's delete button.
        strip.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_delete).performClick();
        assertEquals(4, strip.getAdapter().getItemCount());
        // After the add and the delete, the md5 folder holds three files.
        assertEquals(3, dir.list().length);
        // record, move through the pictures, end
        screen.findViewById(R.id.control_start).performClick();
        waitFor(() -> startIcon(screen) == R.drawable.control_pause_drawable);
        // On the pictures screen next and previous each log a JUMP, which gives three JUMPs before
        // END.
        screen.findViewById(R.id.iv_next).performClick();
        screen.findViewById(R.id.iv_next).performClick();
        screen.findViewById(R.id.iv_pre).performClick();
        Intent upload = end(screen);
        assertEquals("picture", upload.getStringExtra("recodetype"));
        assertEquals(md5, upload.getStringExtra("md5"));
        // The action file sits in the npp folder, the parent of the md5 folder.
        File action = new File(dir.getParent(), "action");
        // The file is complete only once its array is closed with ].
        waitFor(() -> new String(Files.readAllBytes(action.toPath())).endsWith("]"));
        JSONArray actions = new JSONArray(new String(Files.readAllBytes(action.toPath())));
        assertEquals("[JUMP, SYNC, JUMP, JUMP, JUMP, END]", types(actions, "[A-Z]+").toString());
        c.pause().stop().destroy();
    }

    @Test
    public void aMissingPictureIsSkippedAndAddedPicturesGoOnFromTheFirst() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        device();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File gone = new File(pictures, "gone.jpg");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture(new File(pictures, "one.jpg"), 800, 600).getPath());
        paths.add(gone.getPath());
        paths.add(picture(new File(pictures, "two.jpg"), 800, 600).getPath());
        NppBean npp = new NppBean();
        // A fixed id and md5 so the action file path and the picture names are known.
        npp.setNppId(9002);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class).putExtra("nppBean", npp)
                .putExtra("pptBean", (Parcelable) new PptBean()).putExtra("md5", "m9002").putStringArrayListExtra("path", paths);
        ActivityController<PictureActivity> c = Robolectric.buildActivity(PictureActivity.class, open).setup();
        PictureActivity screen = c.get();
        RecyclerView strip = screen.findViewById(R.id.control_hide);
        // Three paths, one missing: two pictures plus the add tile give three items.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        // on the second picture (m9002-3) one is added in front (m9002-4); next goes on from the first
        screen.findViewById(R.id.iv_next).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture(new File(screen.getCacheDir(), "new.png"), 1000, 500).getPath());
        layout(screen);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(screen).receiveResult(new Intent(screen, ImgSelActivity.class), Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitFor(() -> strip.getAdapter().getItemCount() == 4);
        screen.findViewById(R.id.iv_next).performClick();
        File file = new File(FileUtils.getAPPPATH() + "/npplist/9002/action");
        // The recording is still open, so ] is appended before parsing; the wait ends at the third
        // JUMP.
        waitFor(() -> types(new JSONArray(new String(Files.readAllBytes(file.toPath())) + "]"), "JUMP").size() == 3);
        JSONArray actions = new JSONArray(new String(Files.readAllBytes(file.toPath())) + "]");
        // After the new picture goes in front, next goes to page 1 rather than on from the old
        // position.
        assertEquals(1, actions.getJSONObject(actions.length() - 1).getInt("page"));
        // a picked picture that is gone
        picked.set(0, gone.getPath());
        layout(screen);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(screen).receiveResult(new Intent(screen, ImgSelActivity.class), Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
        waitFor(() -> "加载错误请重试!".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load adds no item to the strip.
        assertEquals(4, strip.getAdapter().getItemCount());
        c.pause().stop().destroy();
    }

    @Test
    public void theActionFileStaysOneJsonArray() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        // A listener whose methods return false for boolean, 0L for long and null otherwise, so
        // the actions run without any screen.
        ControlActionListener listener = (ControlActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ControlActionListener.class}, (p, m, a) -> m.getReturnType() == boolean.class ? false : m.getReturnType() == long.class ? 0L : null);
        File file = new File(FileUtils.getAPPPATH() + "/npplist/9001/action");
        ControlActionUtils actions = new ControlActionUtils(RuntimeEnvironment.getApplication());
        actions.setNppId("9001");
        actions.setControlActionListener(listener);
        ActionBean bean = new ActionBean();
        bean.setNppId(9001);
        bean.setPage(1);
        // Two NEWs then END, each one sent through the same bean with only its type changed.
        for (ActionBean.ACTION_TYPE t : new ActionBean.ACTION_TYPE[]{ActionBean.ACTION_TYPE.NEW, ActionBean.ACTION_TYPE.NEW, ActionBean.ACTION_TYPE.END}) {
            bean.setType(t);
            actions.doAction(bean, false, true, false);
            if (t == ActionBean.ACTION_TYPE.NEW) {
                // The NEW's write is asynchronous; waiting keeps the next step from racing it.
                waitFor(file::exists);
                // a reconnect hands the count on to a fresh instance, whose NEW must not open a second list
                ControlActionUtils next = new ControlActionUtils(RuntimeEnvironment.getApplication());
                // saveTimes is the state handed over on reconnect; with it, the new instance's NEW
                // must not write another opening bracket.
                next.saveTimes = actions.saveTimes;
                next.setNppId("9001");
                next.setControlActionListener(listener);
                actions = next;
            }
        }
        // END right after the opening "[" closes the list
        waitFor(() -> file.exists() && new String(Files.readAllBytes(file.toPath())).endsWith("]"));
        JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath())));
        // The file parses as one array holding END only.
        assertEquals("[END]", types(list, "[A-Z]+").toString());
    }

    /** A recording screen opened from the start, closed, then opened anew from its intent as changed here. */
    private static ActivityController<ControlWebActivity> reopen(String name, Consumer<Intent> change) throws Exception {
        ActivityController<ControlWebActivity> first = openRecording(name);
        // Copies the intent before destroying the first screen, so the change applies to a fresh
        // copy.
        Intent open = new Intent(first.get().getIntent());
        first.pause().stop().destroy();
        change.accept(open);
        return Robolectric.buildActivity(ControlWebActivity.class, open).setup();
    }

    /** From the start: a PPT in My documents → 录制 → the recording screen with the wrapper page loaded. */
    private static ActivityController<ControlWebActivity> openRecording(String name) throws Exception {
        return openRecording(Backend.register(Backend.newPhone(), "secret1"), name);
    }

    private static ActivityController<ControlWebActivity> openRecording(String phone, String name) throws Exception {
        // Uploads the PPT with 3, the total the page labels later show.
        Backend.uploadPpt(phone, "secret1", name, 3);
        Backend.logIn(phone, "secret1");
        // The main screen is built only after login, so it loads this user's documents.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the main screen fetches the replay wrapper page
        waitFor(() -> new File(FileUtils.getAPPPATH() + "/h5_wrapper/replayWrapper.html").exists());
        LuZhiPptFragment docs = (LuZhiPptFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LuZhiPptFragment).findFirst().get();
        RecyclerView list = ((EasyRecyclerView) docs.getView()).getRecyclerView();
        // Position 1 is tapped, so the list has to hold more than one item.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        layout(main);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap opens ActivityChooseType; its record button then starts the recording screen.
        Intent choose = started(main);
        ActivityChooseType chooser = Robolectric.buildActivity(ActivityChooseType.class, choose).setup().get();
        chooser.findViewById(R.id.rl_luzhi).performClick();
        Intent open = started(chooser);
        ActivityController<ControlWebActivity> c = Robolectric.buildActivity(ControlWebActivity.class, open).setup();
        WebView web = web(c.get());
        // the wrapper page is loaded once its download has finished
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/h5_wrapper/controlWrapper.html"));
        // The device is prepared only after the screen has loaded, so the screen's own checks find
        // permission and space in place.
        device();
        return c;
    }

    /** The microphone allowed and free space on the device. */
    private static void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Registers 100000 blocks of each kind, so storage counts as ample.
        ShadowStatFs.registerStats(FileUtils.getAPPPATH(), 100000, 100000, 100000);
    }

    /** A short PPT recording made from the start and ended: the intent that opens the publish form. */
    static Intent recorded(String phone, String name) throws Exception {
        ActivityController<ControlWebActivity> c = openRecording(phone, name);
        WebView web = web(c.get());
        // The page reports page 1 before recording starts, as it does in the full test.
        NppPlayerInjectJs.callBackToApp(web, "JUMP", 1, 0);
        startStop(c.get());
        waitFor(() -> startIcon(c.get()) == R.drawable.control_pause_drawable);
        tapAndReport(c.get(), R.id.iv_next, web, "javascript:next()", "NEXT", 2);
        Intent upload = end(c.get());
        // The recording screen is closed before the intent is returned, so the form is opened on
        // its own.
        c.pause().stop().destroy();
        return upload;
    }

    private static WebView web(Activity control) {
        // The WebView is created at run time and placed as the first child of the container.
        return (WebView) ((ViewGroup) control.findViewById(R.id.control_show_container)).getChildAt(0);
    }

    private static void layout(Activity a) {
        // Runs the main looper's queued work for half a second, so the RecyclerViews lay out and
        // their view holders exist.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A tap, past the screen's fast-click guard. */
    static void click(Activity a, int id) throws Exception {
        Thread.sleep(550);
        a.findViewById(id).performClick();
    }

    private static void startStop(Activity a) throws Exception {
        click(a, R.id.control_start);
    }

    private static int startIcon(Activity a) {
        // The drawable's resource id tells whether the start button shows start or pause.
        return shadowOf(((ImageView) a.findViewById(R.id.control_start)).getDrawable()).getCreatedFromResId();
    }

    private static void tapAndReport(Activity a, int button, WebView web, String js, String type, int page) throws Exception {
        click(a, button);
        // Checks the JavaScript call the tap caused, then answers it as the page would.
        assertEquals(js, shadowOf(web).getLastLoadedUrl());
        NppPlayerInjectJs.callBackToApp(web, type, page, 0);
    }

    /** 结束录制 → 确定, then waits for the publish screen. */
    private static Intent end(Activity a) throws Exception {
        click(a, R.id.control_done);
        Dialog d = ShadowDialog.getLatestDialog();
        ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
        // The intent the screen started after the confirmation.
        Intent upload = started(a);
        // The message shows the whole intent, and a missing component compares as null, so a wrong
        // target is visible in the failure.
        assertEquals(upload.toString(), ActivityUploadNpp.class.getName(), upload.getComponent() == null ? null : upload.getComponent().getClassName());
        return upload;
    }

    private static JSONArray actions(ControlWebActivity control) throws Exception {
        // The action file lives under the npp's id, taken from the screen's own intent.
        int id = control.getIntent().<com.galtarel.jssq.module.model.NppBean>getParcelableExtra("nppBean").getNppId();
        File f = new File(FileUtils.getAPPPATH() + "/npplist/" + id + "/action");
        // Waits until the array is closed, because END is written asynchronously.
        waitFor(() -> new String(Files.readAllBytes(f.toPath())).endsWith("]"));
        return new JSONArray(new String(Files.readAllBytes(f.toPath())));
    }

    private static List<String> types(JSONArray actions, String which) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++) {
            String t = actions.getJSONObject(i).getString("type");
            // matches() compares the whole type, so a name is kept only if it fits the pattern
            // completely.
            if (t.matches(which)) {
                out.add(t);
            }
        }
        return out;
    }

    private static File picture(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        // A solid-colour ARGB bitmap of the given size, so each file decodes as a real image.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Saves PNG when the name ends in png and JPEG at quality 90 otherwise.
            b.compress(f.getName().endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
