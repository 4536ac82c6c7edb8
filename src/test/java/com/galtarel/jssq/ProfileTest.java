/*
 * Robolectric tests of the profile tab and its editor against the Backend helper. Setup registers
 * and logs in, and turns on Picasso logging so image requests can be matched in ShadowLog. It then
 * opens MainActivity's 个人 tab and keeps UserFragment's view in me once it shows PROMPT. Tests
 * reach UserSetActivity through the avatar and build each editor it launches from the recorded
 * intent. They hand results back with receiveResult, then check the screens and the UserBean
 * cached in SharePrefHelper.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.views;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.ui.user.EditActivity;
import com.galtarel.jssq.module.ui.user.KefuWebActivity;
import com.galtarel.jssq.module.ui.user.MoneyWebActivity;
import com.galtarel.jssq.module.ui.user.UserFragment;
import com.galtarel.jssq.module.ui.user.UserSetActivity;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The signature text of a user without one; setup waits until the tab shows it.
     */
    private static final String PROMPT = "写点什么，让大家更了解你吧~~";
    private String phone;
    private ActivityController<MainActivity> main;
    /**
     * The UserFragment root view found during setup, read by most tests.
     */
    private View me;

    @Before
    public void logInAndOpenTheMeTab() throws Exception {
        phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.logIn(phone, "secret1");
        Picasso.with(RuntimeEnvironment.getApplication()).setLoggingEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rl_gr).performClick();
        waitFor(() -> {
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof UserFragment && f.getView() != null) me = f.getView();
            }
            // Keeps the last UserFragment that has a view and stops once its description equals
            // PROMPT.
            return me != null && PROMPT.equals(text(me, R.id.tv_description));
        });
    }

    @Test
    public void meTabShowsTheUserAndOpensTheEditor() throws Exception {
        // A new user is named 用户 plus the last four digits of the phone; a phone ending 5678 gives
        // 用户5678.
        assertEquals("用户" + phone.substring(phone.length() - 4), text(me, R.id.tv_username));
        me.findViewById(R.id.iv_header).performClick();
        assertEquals(UserSetActivity.class.getName(), started(main.get()).getComponent().getClassName());
    }

    @Test
    public void meTabOpensWithoutACachedUser() throws Exception {
        // Without a cached userBean the 个人 tab must still open and reach resumed.
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication()).remove("userBean"); // its profile never arrived
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.rl_gr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UserFragment && f.isResumed()));
    }

    @Test
    public void nicknameAndSignatureAreSavedAndShownOnTheMeTab() throws Exception {
        UserSetActivity set = openEditor();
        edit(set, R.id.rela2, "老王");
        waitFor(() -> "老王".equals(text(set, R.id.tv_username)));
        edit(set, R.id.rela6, "讲好每一课");
        waitFor(() -> "讲好每一课".equals(text(set, R.id.tv_description)));
        waitFor(() -> "讲好每一课".equals(cached().getSignature()));

        // Pausing and resuming the main screen makes the tab show the new name and signature.
        main.pause().resume();
        waitFor(() -> "老王".equals(text(me, R.id.tv_username)) && "讲好每一课".equals(text(me, R.id.tv_description)));
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        UserSetActivity set = openEditor();
        EditActivity name = Robolectric.buildActivity(EditActivity.class, nextEdit(set, R.id.rela2).intent).setup().get();
        // Three spaces count as empty, so the toast appears and the editor stays open.
        views(name.findViewById(R.id.inputView), EditText.class).get(0).setText("   ");
        Thread.sleep(500);
        name.findViewById(R.id.tv_right).performClick();
        assertEquals("内容不可以为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
    }

    @Test
    public void sexBirthdayAndCityAreSavedAndShownAgain() throws Exception {
        UserSetActivity set = openEditor();
        set.findViewById(R.id.rela4).performClick();
        choose("男");
        waitFor(() -> "男".equals(text(set, R.id.tv_sex)));

        set.findViewById(R.id.rela5).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so (1990, 0, 7) is 7 January, shown as 1990-01-07.
        date.updateDate(1990, 0, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1990-01-07".equals(text(set, R.id.tv_borth)));

        set.findViewById(R.id.rela7).performClick();
        choose("上海");
        waitFor(() -> "上海".equals(text(set, R.id.tv_location)));
        waitFor(() -> "上海".equals(cached().getLocation()));

        // A fresh editor has to show the saved values again; the cached user stores 男 as sex 1.
        UserSetActivity again = Robolectric.buildActivity(UserSetActivity.class).setup().get();
        assertEquals("男", text(again, R.id.tv_sex));
        assertEquals("1990-01-07", text(again, R.id.tv_borth));
        assertEquals("上海", text(again, R.id.tv_location));
        assertEquals(1, cached().getSex());
    }

    @Test
    public void newAvatarShowsAndBackgroundIsStored() throws Exception {
        File head = Files.createTempFile("head", ".png").toFile();
        File back = Files.createTempFile("back", ".png").toFile();
        Files.write(head.toPath(), new byte[]{1, 2, 3});
        Files.write(back.toPath(), new byte[]{4, 5, 6});
        // The two temp files are handed to Backend for the picker. pick with 0 and then 1 is
        // expected to return head and then back.
        Backend.images(head, back);
        UserSetActivity set = openEditor();
        set.findViewById(R.id.rela1).performClick();
        Backend.pick(started(set), 0);
        // The new avatar counts as shown once Picasso logs a request for its local file URI.
        waitFor(() -> asked("file://" + head.getAbsolutePath()));
        set.findViewById(R.id.rela3).performClick();
        Backend.pick(started(set), 1);

        // nothing shows the background: back on the Me tab until the refreshed user carries it
        waitFor(() -> {
            main.pause().resume();
            Thread.sleep(100);
            // Polls until the cached background URL ends with the uploaded file's name.
            return cached().getBackgroundUrl().endsWith(back.getName());
        });
        String header = cached().getHeaderUrl();
        assertTrue(header, header.endsWith(head.getName()));
        // The stored header URL is loaded with "https:" put in front. It must also appear in
        // Picasso's log.
        waitFor(() -> asked("https:" + header));
    }

    @Test
    public void incomeAndServicePagesLoadForThisUser() throws Exception {
        SelfBean self = (SelfBean) SharePrefHelper.getAsObject("selfBean");
        String query = "?userId=" + self.getUserId() + "&accessToken=" + self.getAccessToken();
        String https = Backend.get().baseUrl().replaceFirst("^http:", "https:"); // the token goes over TLS only
        me.findViewById(R.id.tv_ppt).performClick();
        Activity money = Robolectric.buildActivity(MoneyWebActivity.class, started(main.get())).setup().get();
        ShadowWebView page = shadowOf((WebView) money.findViewById(R.id.wb_daka));
        assertEquals(https + "/income" + query, page.getLastLoadedUrl());
        // The token travels both in the query and in the x-access-token header.
        assertEquals(self.getAccessToken(), page.getLastAdditionalHttpHeaders().get("x-access-token"));
        // Opens a real connection to the loaded URL and expects HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection()).getResponseCode());

        me.findViewById(R.id.tv_lianxi).performClick();
        Activity kefu = Robolectric.buildActivity(KefuWebActivity.class, started(main.get())).setup().get();
        assertEquals(https + "/app/contact" + query,
                shadowOf((WebView) kefu.findViewById(R.id.wb_daka)).getLastLoadedUrl());
    }

    /**
     * Taps the avatar on the tab and builds the profile editor from the intent that tap started.
     */
    private UserSetActivity openEditor() throws Exception {
        me.findViewById(R.id.iv_header).performClick();
        return Robolectric.buildActivity(UserSetActivity.class, started(main.get())).setup().get();
    }

    /**
     * Clicks the row and pops the for-result launch it recorded on the editor screen.
     */
    private static ShadowActivity.IntentForResult nextEdit(UserSetActivity set, int row) {
        set.findViewById(row).performClick();
        return shadowOf(set).getNextStartedActivityForResult();
    }

    /** Taps the row, types the text in the editor it opens, saves, and hands the result back. */
    private static void edit(UserSetActivity set, int row, String text) throws Exception {
        ShadowActivity.IntentForResult next = nextEdit(set, row);
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next.intent).setup().get();
        views(edit.findViewById(R.id.inputView), EditText.class).get(0).setText(text);
        Thread.sleep(500);
        edit.findViewById(R.id.tv_right).performClick();
        assertTrue(edit.isFinishing());
        // Hands the editor's result code and intent back to the profile screen, as a finished
        // editor would.
        shadowOf(set).receiveResult(next.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Taps the item with this text in the list dialog on top. */
    private static void choose(String item) throws Exception {
        // Idles 100 ms so the list dialog is drawn. It then clicks the parent of the TextView
        // whose text equals item, which is taken to be the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) views(dialog, TextView.class).stream().filter(t -> item.contentEquals(t.getText())).findFirst().get()
                .getParent()).performClick();
    }

    /**
     * Idles 100 ms so queued loads start, then searches Picasso's log lines for the URI. This
     * works only because setup turned Picasso logging on.
     */
    private static boolean asked(String uri) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ShadowLog.getLogsForTag("Picasso").stream().anyMatch(l -> l.msg.contains(uri));
    }

    private static UserBean cached() {
        // getInstance runs before the static read of the cached user, and its result is not used.
        SharePrefHelper.getInstance(RuntimeEnvironment.getApplication());
        return (UserBean) SharePrefHelper.getAsObject("userBean");
    }

    /**
     * Accepts either an Activity or a View and reads the TextView with that id inside it.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
