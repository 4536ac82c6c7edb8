/*
 * Robolectric tests for the "My releases" screen of MainActivity and the album screen it opens,
 * run against a backend reached through the Backend helpers. Before each test, account() registers
 * an account and keeps its phone and token. Each test then creates releases or albums through
 * Backend with that token, and calls open() to log in, build MainActivity and wait for one
 * sub-tab's list. list() finds that list inside MyFaBuFragment's child fragments, and title() and
 * pick() read rows and menus from it. Results are checked both on screen and, where data changes,
 * by asking the server again with the token.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.row;
import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.module.ui.main.AlbumFragment;
import com.galtarel.jssq.module.ui.main.FabuAlbumFragment;
import com.galtarel.jssq.module.ui.main.FabuFragment;
import com.galtarel.jssq.module.ui.main.MyFaBuFragment;
import com.galtarel.jssq.module.ui.main.NppListActivity;
import com.galtarel.jssq.module.ui.user.DaKaWebActivity;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.view.DialogShareImageView;
import com.jude.easyrecyclerview.EasyRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReleasesTest {

    /**
     * Phone number of the account made in account(); open() logs in with it and the password
     * "secret1".
     */
    private String phone;
    /**
     * Token of the same account. Tests use it to create data and to query the server directly,
     * without going through the app.
     */
    private String token;
    /**
     * Set only by open(), so it is null until a test calls open(). Tests drive pause, stop,
     * restart and recreate through it.
     */
    ActivityController<MainActivity> controller;
    /**
     * The activity that list() searches. It must be read again from controller after recreate(),
     * because the controller then holds a new activity instance.
     */
    MainActivity main;

    /**
     * Runs before every test, so each test starts with the account registered here and whatever
     * data it creates itself.
     */
    @Before
    public void account() throws Exception {
        phone = Backend.register(Backend.newPhone(), "secret1");
        token = Backend.token(phone, "secret1");
    }

    /** Logs in, opens My releases and waits for the list of one of its two sub-tabs to show n rows. */
    RecyclerView open(Class<? extends Fragment> tab, int n) throws Exception {
        // open() has to come before list(), title() or any lifecycle call, because it is what sets
        // controller and main.
        Backend.logIn(phone, "secret1");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.rl_fb).performClick();
        // The sub-tab and its data load asynchronously, so this polls until the list exists and
        // holds at least n adapter items. The count includes the load-more footer: ten rows give
        // 11 in the paging test.
        waitFor(() -> list(tab) != null && list(tab).getAdapter().getItemCount() >= n);
        return list(tab);
    }

    /**
     * Returns null until a child fragment of the wanted type has a view. The waits rely on that
     * null while the screen is still being built or rebuilt.
     */
    RecyclerView list(Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MyFaBuFragment)) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                // The sub-tab's root view is cast to EasyRecyclerView, so this works only while
                // the fragment's layout root is one.
                if (tab.isInstance(c) && c.getView() != null) return ((EasyRecyclerView) c.getView()).getRecyclerView();
            }
        }
        return null;
    }

    /**
     * Position counts adapter items, so it matches what the other tests count, footer included.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Picks an entry of the MaterialDialog menu on screen. */
    static void pick(int item) {
        // Assumes the latest dialog is the MaterialDialog list menu opened by a long press. Every
        // call here uses item 0, followed by the confirm dialog's tv_delete_ok.
        row(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView(), item).performClick();
    }

    @Test
    public void myReleasesListNewestFirstAndATapPlaysIt() throws Exception {
        // The list is expected newest first, so this first release ends up at position 1. Its id
        // is the one the player URL must carry.
        int first = Backend.publish(token, "第一课", 0);
        Backend.publish(token, "第二课", 0);
        RecyclerView list = open(FabuFragment.class, 2);
        assertEquals("第二课", title(list, 0));
        assertEquals("第一课", title(list, 1));
        row(list, 1).performClick();
        // started(main) returns the Intent the click launched. Building DaKaWebActivity from it
        // lets the test read the URL its WebView loaded.
        Intent play = started(main);
        WebView web = Robolectric.buildActivity(DaKaWebActivity.class, play).setup().get().findViewById(R.id.wb_daka);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(Backend.get().baseUrl() + "/npp/player2Mobile1?nppId=" + first + "&userId="));
        // Checks that an access token was put into the URL rather than the text "null".
        assertTrue(url, url.contains("&accessToken=") && !url.endsWith("=null"));

        // leave the app from the Me tab and come back: the two sub-tabs still switch
        main.findViewById(R.id.rl_gr).performClick();
        controller.pause().stop().restart().start().resume();
        main.findViewById(R.id.rl_fb).performClick();
        // Advances the main looper's clock by 300 ms so delayed work posted after the resume runs
        // before the sub-tab click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        main.findViewById(R.id.tv_zj).performClick();
        // Tapping tv_zj must move vp_my to page 1, the album sub-tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_my)).getCurrentItem());
    }

    @Test
    public void bothSubTabsListAgainWhenTheScreenIsMadeAnew() throws Exception {
        Backend.call(token, "/api/npp/createAlbum", "title", "专辑一");
        Backend.publish(token, "第一课", 0);
        open(FabuFragment.class, 1);
        controller.recreate(); // as on a rotation: the sub-tabs come back through their empty constructors
        main = controller.get();
        // More than one item for releases means the row plus the footer. The album list has no
        // footer, as the album deletion test shows when it expects a count of 0.
        waitFor(() -> list(FabuFragment.class) != null && list(FabuFragment.class).getAdapter().getItemCount() > 1
                && list(FabuAlbumFragment.class) != null && list(FabuAlbumFragment.class).getAdapter().getItemCount() > 0);
        assertEquals("第一课", title(list(FabuFragment.class), 0));
        assertEquals("专辑一", title(list(FabuAlbumFragment.class), 0));
    }

    @Test
    public void pagesOfTenUntilAPageComesBackEmpty() throws Exception {
        // Twelve releases published as 课1 to 课12. Newest first, the first page is 课12 down to 课3
        // and the second page is 课2 and 课1.
        for (int i = 1; i <= 12; i++) {
            Backend.publish(token, "课" + i, 0);
        }
        RecyclerView list = open(FabuFragment.class, 10);
        // 11 items means the first page holds ten releases.
        assertEquals(11, list.getAdapter().getItemCount()); // ten rows and the load-more footer
        // Bringing up the footer row at position 10 is expected to load the next page. That gives
        // 13 items: twelve rows plus the footer.
        row(list, 10);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Position 10 holds 课2 and position 11 holds 课1, the oldest release.
        assertEquals("课1", title(list, 11));
        // The next page comes back empty, and the footer's first child then shows "没有更多了". This
        // assumes the footer layout's first child is a TextView.
        waitFor(() -> "没有更多了".equals(((TextView) ((ViewGroup) row(list, 12)).getChildAt(0)).getText().toString()));
    }

    @Test
    public void deleteARelease() throws Exception {
        Backend.publish(token, "第一课", 0);
        Backend.publish(token, "第二课", 0);
        RecyclerView list = open(FabuFragment.class, 2);
        // Long-pressing row 1 (the older release, 第一课) opens the menu. Entry 0 then asks for
        // confirmation.
        row(list, 1).performLongClick();
        pick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_ok).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2); // one row and the footer
        assertEquals("第二课", title(list, 0));
        // offset -1 asks the server for the list from the start, so this counts every remaining
        // release.
        assertEquals(1, Backend.call(token, "/api/npp", "offset", -1).getAsJsonArray("data").size());
    }

    @Test
    public void shareARelease() throws Exception {
        int id = Backend.publish(token, "第一课", 0);
        RecyclerView list = open(FabuFragment.class, 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] targets = {R.id.rl_wx, R.id.rl_pyq};
        String[] toasts = {"分享未接入：微信好友「第一课」没有发出", "分享未接入：微信朋友圈「第一课」没有发出"};
        // The share sheet is opened again on each pass, because choosing a target dismisses it, as
        // the assertion at the end of the loop checks.
        for (int i = 0; i < targets.length; i++) {
            row(list, 0).findViewById(R.id.iv_share).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(targets[i]).performClick();
            // Running the main looper lets the toast posted by the share target appear before its
            // text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(sheet.isShowing());
        }
        row(list, 0).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must end with the player path and this release's id.
        assertTrue(clip.getText().toString().endsWith("player2Mobile1?nppId=" + id));

        row(list, 0).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ewm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the user leaves the app and comes back to the QR code before saving it
        controller.pause().stop().restart().start().resume();
        // DialogShareImageView is a platform fragment, so it is looked up through
        // getFragmentManager, not the support manager. Long-pressing its first child opens the
        // save dialog, and btn_one confirms the save.
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof DialogShareImageView) ((ViewGroup) f.getView()).getChildAt(0).performLongClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        // The saved file is named from the title and id, for example "第一课_5.png" for id 5, and
        // lives in the app path.
        File saved = new File(PackageInfoTool.getInstance(main).initAppCacheAndAppPath().getAppPath(), "第一课_" + id + ".png");
        // String.valueOf keeps the check false rather than throwing while no toast has been shown
        // yet.
        waitFor(() -> saved.length() > 0 && String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(saved.getPath()));
    }

    @Test
    public void downloadARelease() throws Exception {
        int id = Backend.publish(token, "第一课", 0);
        RecyclerView list = open(FabuFragment.class, 1);
        row(list, 0).findViewById(R.id.iv_down).performClick();
        // The toast is read right after the click, with no looper idling, so it must be shown
        // synchronously.
        assertEquals("下载第一课", ShadowToast.getTextOfLatestToast());
        File dir = new File(PackageInfoTool.getInstance(main).initAppCacheAndAppPath().getAppPath(), "video");
        // Downloads go under video/: slide images sb1.png and sb2.png plus the audio as id.mp3.
        File[] files = {new File(dir, "sb1.png"), new File(dir, "sb2.png"), new File(dir, id + ".mp3")};
        waitFor(() -> files[0].exists() && files[1].exists() && files[2].exists());
        assertArrayEquals("page2".getBytes(), Files.readAllBytes(files[1].toPath()));
        // The .mp3 file must hold the uploaded AMR bytes unchanged.
        assertArrayEquals("#!AMR\naudio".getBytes(), Files.readAllBytes(files[2].toPath()));
    }

    @Test
    public void downloadAReleaseWithoutSlidesFetchesItsAudio() throws Exception {
        // its pictures never reached the server, so it has no htmlUrl
        int id = Backend.call(token, "/api/npp/addNppFromAlbum", "md5", "0123456789abcdef0123456789abcdef", "title", "无图课")
                .get("nppId").getAsInt();
        // Sets the audio length and actions and publishes with isAbort 0, so the release shows up
        // in the list that open() waits for.
        Backend.call(token, "/api/npp/updateNpp/V2", "nppId", id, "title", "无图课", "audioLength", 3000, "isAbort", 0,
                "albumId", 0, "actionList", "[{\"type\":\"JUMP\",\"page\":1}]");
        // The audio is uploaded under the name id.amr.
        Backend.call(token, "/api/npp/uploadAudio", id + ".amr", "#!AMR\naudio".getBytes());
        RecyclerView list = open(FabuFragment.class, 1);
        row(list, 0).findViewById(R.id.iv_down).performClick();
        File mp3 = new File(PackageInfoTool.getInstance(main).initAppCacheAndAppPath().getAppPath(), "video/" + id + ".mp3");
        // Passes once the audio alone has been saved, since this release has no slides to fetch.
        waitFor(mp3::exists);
    }

    @Test
    public void anAlbumOpensWhenNoUserIsCached() throws Exception {
        Backend.call(token, "/api/npp/createAlbum", "title", "专辑一");
        RecyclerView albums = open(FabuAlbumFragment.class, 1);
        // Removes the cached profile, leaving the login in place.
        SharePrefHelper.getInstance(main).remove("userBean"); // logged in, but its profile never arrived
        row(albums, 0).performClick();
        // There is no assertion: the test passes if building NppListActivity from the started
        // Intent and running its queued work throws nothing.
        Robolectric.buildActivity(NppListActivity.class, started(main)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumsOpenOneToPlayAndActOnThePressedRow() throws Exception {
        // Both releases are put in this album by passing its albumId to publish.
        int album = Backend.call(token, "/api/npp/createAlbum", "title", "专辑一").get("albumId").getAsInt();
        int first = Backend.publish(token, "第一课", album);
        Backend.publish(token, "第二课", album);
        RecyclerView albums = open(FabuAlbumFragment.class, 1);
        main.findViewById(R.id.tv_zj).performClick();
        assertEquals("专辑一", title(albums, 0));
        // The album row's description shows the album's release count, here 2.
        assertEquals("2个有声PPT", ((TextView) row(albums, 0).findViewById(R.id.tv_description)).getText().toString());
        row(albums, 0).performClick();
        NppListActivity open = Robolectric.buildActivity(NppListActivity.class, started(main)).setup().get();
        // An AtomicReference holds the list because the waitFor lambda cannot assign a local
        // variable.
        AtomicReference<RecyclerView> npps = new AtomicReference<>();
        waitFor(() -> {
            Fragment f = open.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            npps.set(f instanceof AlbumFragment ? ((EasyRecyclerView) f.getView()).getRecyclerView() : null);
            return npps.get() != null && npps.get().getAdapter().getItemCount() >= 2;
        });
        RecyclerView list = npps.get();
        // Inside the album the list is also newest first.
        assertEquals("第二课", title(list, 0));
        row(list, 0).performClick();
        assertEquals(DaKaWebActivity.class.getName(), started(open).getComponent().getClassName());

        // copy link, QR code and delete act on the row pressed, here the second
        row(list, 1).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_copy).performClick();
        ClipboardManager clip = (ClipboardManager) open.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().endsWith("player2Mobile1?nppId=" + first));
        row(list, 1).findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ewm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that getLatestDialog() finds the menu opened by the next long press.
        ShadowDialog.getLatestDialog().dismiss();
        row(list, 1).performLongClick();
        pick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_ok).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2); // one row and the footer
        // 第二课 remains after deleting row 1.
        assertEquals("第二课", title(list, 0));

        // delete the album itself
        open.finish();
        row(albums, 0).performLongClick();
        pick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_ok).performClick();
        // The album list has no footer, so 0 means no album rows are left.
        waitFor(() -> albums.getAdapter().getItemCount() == 0);
        assertEquals(0, Backend.call(token, "/api/npp/getAlbumByUserId", "offset", -1).getAsJsonArray("data").size());
    }
}
