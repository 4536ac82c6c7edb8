package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static com.galtarel.jssq.LiveRoomTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtarel.jssq.module.ui.control.ActivityChooseType;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.ui.control.live.ControlLiveWebActivity;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.js.NppPlayerInjectJs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveSessionTest {

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A tap after the screens' real-time 500 ms fast-click gates. */
    static void tap(android.app.Activity a, int id) throws Exception {
        Thread.sleep(550);
        a.findViewById(id).performClick();
    }

    /** Logs in with a PPT and a room, taps the PPT, chooses 直播 and the room: the live screen's intent. */
    static Intent goLive(String type) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        Backend.post("/api/ppt/uploadPpt", "deck.pptx");
        Backend.post("/api/npp/addLiveRoom", "roomName", "直播间一", "roomDescription", "d", "liveTime", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LuZhiPptFragment docs = (LuZhiPptFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LuZhiPptFragment).findFirst().get();
        RecyclerView rows = ((com.jude.easyrecyclerview.EasyRecyclerView) docs.getView()).getRecyclerView();
        waitFor(() -> {
            idle(100);
            return rows.getChildCount() > 1;
        });
        rows.getChildAt(1).performClick();
        ActivityChooseType choose = Robolectric.buildActivity(ActivityChooseType.class, started(main)).setup().get();
        choose.findViewById(R.id.rl_live).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done1).performClick();
        return started(choose);
    }

    @Test
    public void pptLiveStartsStreamsMovesTheDeckAndPublishes() throws Exception {
        Intent live = goLive("ppt");
        assertEquals(ControlLiveWebActivity.class.getName(), live.getComponent().getClassName());
        ActivityController<ControlLiveWebActivity> c = Robolectric.buildActivity(ControlLiveWebActivity.class, live).setup();
        ControlLiveWebActivity a = c.get();
        idle(500);
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.control_show_container)).getChildAt(0);
        tap(a, R.id.control_start);
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("LIVING"));
        assertTrue(new File(FileUtils.getAPPPATH(), "live0.png").exists());

        tap(a, R.id.iv_next);
        assertEquals("javascript:next()", shadowOf(web).getLastLoadedUrl());
        NppPlayerInjectJs.callBackToApp(web, "NEXT", 2, 0);
        waitFor(() -> ((TextView) a.findViewById(R.id.action_page)).getText().toString().startsWith("2/"));
        tap(a, R.id.iv_pre);
        assertEquals("javascript:prev()", shadowOf(web).getLastLoadedUrl());

        idle(1000);
        tap(a, R.id.control_done);
        Thread.sleep(550);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发布");
        Intent upload = started(a);
        assertEquals(ActivityUploadNpp.class.getName(), upload.getComponent().getClassName());
        assertTrue(upload.getBooleanExtra("live", false));
        waitFor(() -> Backend.post("/api/npp/getAllRoom").contains("END"));
        String nppId = "" + ((com.galtarel.jssq.module.model.NppBean) live.getParcelableExtra("nppBean")).getNppId();
        String actions = new String(Files.readAllBytes(new File(FileUtils.getAPPPATH() + "/npplist/" + nppId, "action").toPath()));
        assertTrue(actions, actions.contains("END"));
        c.destroy();
    }
}
