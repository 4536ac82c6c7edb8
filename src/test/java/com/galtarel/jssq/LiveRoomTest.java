/*
 * Robolectric tests of the live tab: the room list's rows, the add dialog with its time picker,
 * and each room's menu and share sheet. Each test registers and logs in a new account, then opens
 * the tab through a new MainActivity and a click on rl_zb. row polls, idling 100 ms at a time,
 * until liveRoomFragment's list has a title view and enough rows. click and find are static, so
 * other tests, DraftsTest among them, use them to press a view by its visible text.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtarel.jssq.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    private MainActivity main;

    @Before
    public void logInOnTheLiveTab() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
    }

    private void openLiveTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_zb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The room list's row at this index, once the list has it. */
    private View row(int i) throws Exception {
        ViewGroup list = (ViewGroup) main.liveRoomFragment.getView();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Polling waits for both a tv_title in the fragment and more than i children in the
            // inner RecyclerView.
            return list.findViewById(R.id.tv_title) != null && rows(list).getChildCount() > i;
        });
        return rows(list).getChildAt(i);
    }

    private static ViewGroup rows(ViewGroup list) {
        return ((com.jude.easyrecyclerview.EasyRecyclerView) list).getRecyclerView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myRoomsShowNameDescriptionAndTime() throws Exception {
        // The live time is built in the system zone, so the row's local time can be checked
        // exactly.
        long time = java.time.LocalDateTime.of(2030, 1, 7, 16, 1).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        Backend.post("/api/npp/addLiveRoom", "roomName", "周一例会", "roomDescription", "每周一次", "liveTime", "" + time);
        openLiveTab();
        View row = row(0);
        assertEquals("周一例会", text(row, R.id.tv_title));
        assertEquals("每周一次", text(row, R.id.tv_description));
        // Hour 16 is printed as 16, not 04, in MM-dd HH:mm after the "开播时间" prefix.
        assertEquals("开播时间  01-07 16:01", text(row, R.id.tv_time)); // the 24-hour clock
    }

    @Test
    public void addButtonCreatesARoomWithThePickedTimeAndAnEmptyTitleIsRefused() throws Exception {
        openLiveTab();
        main.findViewById(R.id.iv_add_live).performClick();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no title, done only shows a toast, and the dialog stays open.
        add.findViewById(R.id.tv_done).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());

        add.findViewById(R.id.tv_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a support DialogFragment found by its tag. It is confirmed through its
        // "确定" label, and polling continues until it is removed.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute");
        click(picker.getDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> !picker.isAdded());
        String picked = ((TextView) add.findViewById(R.id.tv_time)).getText().toString();
        ((TextView) add.findViewById(R.id.et_title)).setText("新直播间");
        ((TextView) add.findViewById(R.id.et_des)).setText("介绍");
        add.findViewById(R.id.tv_done).performClick();
        waitFor(() -> !add.isShowing());
        View row = row(0);
        assertEquals("新直播间", text(row, R.id.tv_title));
        // main.liveTime holds the picked time. The dialog shows it as MM/dd and HH:mm with a wide
        // gap, and the row shows it as MM-dd HH:mm.
        assertEquals(TimeUtils.changeMS2Time(main.liveTime, "MM/dd         HH:mm"), picked);
        assertEquals("开播时间  " + TimeUtils.changeMS2Time(main.liveTime, "MM-dd HH:mm"), text(row, R.id.tv_time));
    }

    @Test
    public void thePickerOffersNoTimeBeforeNow() throws Exception {
        openLiveTab();
        main.findViewById(R.id.iv_add_live).performClick();
        // The current time is rounded down to the whole minute, for example 125999 ms becomes
        // 120000. A pick in the current minute then still passes.
        long now = System.currentTimeMillis() / 60000 * 60000;
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("month_day_hour_minute"))
                .getDialog().getWindow().getDecorView();
        for (String unit : new String[]{"时", "分"}) { // a tap on a wheel's upper row goes back one hour, one minute
            View wheel = (View) Backend.views(picker, TextView.class).stream()
                    .filter(t -> t.getText().toString().matches("\\d\\d" + unit)).findFirst().get().getParent();
            // The down and up touch at point (1,1), near the wheel's top, is what moves it back
            // one step.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        click(picker, "确定");
        assertTrue(TimeUtils.changeMS2Time(main.liveTime, "MM-dd HH:mm"), main.liveTime >= now);
    }

    @Test
    public void roomMenuEditsAndDeletesAndTheShareSheetCopiesShowsQrAndWechat() throws Exception {
        Backend.post("/api/npp/addLiveRoom", "roomName", "旧名", "roomDescription", "d", "liveTime", "0");
        openLiveTab();
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A tap on the row opens a menu, and its "编辑" entry opens the edit dialog.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.et_title)).setText("新名");
        edit.findViewById(R.id.tv_done).performClick();
        waitFor(() -> !edit.isShowing());
        // The list refreshes after the dialog closes, so row 0 is polled until its title changes.
        waitFor(() -> text(row(0), R.id.tv_title).equals("新名"));

        row(0).findViewById(R.id.iv_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_copy).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link must be an http URL ending in present2GuestA with a numeric roomId.
        assertTrue(clip.getText().toString().matches("http://.*/npp/present2GuestA\\?roomId=\\d+"));
        assertEquals("复制成功，赶快去粘贴吧", ShadowToast.getTextOfLatestToast());
        row(0).findViewById(R.id.iv_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_ewm).performClick();
        // The QR view is checked through the framework FragmentManager, not the support one.
        waitFor(() -> !main.getFragmentManager().getFragments().isEmpty());
        row(0).findViewById(R.id.iv_image).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.rl_wx).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享未接入：微信好友"));
        // The share entry only shows a toast, and the sheet is dismissed.
        assertFalse(share.isShowing());

        row(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        ViewGroup list = rows((ViewGroup) main.liveRoomFragment.getView());
        waitFor(() -> list.getChildCount() == 0);
        // The backend's data array is cut out of the raw reply and must be empty after the delete.
        assertEquals("[]", Backend.post("/api/npp/getAllRoom").replaceAll(".*\"data\":(\\[.*\\]).*", "$1"));
    }

    /** Clicks the view showing exactly this text under root. */
    static void click(View root, String label) {
        // The assertTrue fails with the label when no view shows that text.
        View v = find(root, label);
        assertTrue("no " + label, v != null);
        // A label is often a plain TextView inside a clickable row, so the walk climbs to the
        // first ancestor with a click listener. If none has one, the topmost view is clicked.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String label) {
        // Depth-first in child order, so the first match is returned. The text must match exactly,
        // and null comes back when nothing matches.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }
}
