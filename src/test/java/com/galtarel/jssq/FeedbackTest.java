/*
 * Robolectric tests of the feedback form reached from the Me tab: its text, the pictures picked
 * into a grid, an optional contact, and what the stub backend receives. Before each test a new
 * account is logged in, and the fragments are polled until the user fragment has a view. Its
 * tv_fankui is then tapped and EditActivityNew is built from the started intent. Pictures are
 * offered with Backend.images and chosen with Backend.pick after tapping a grid cell's iv_choosed.
 * cell scrolls and lays out the grid before reading a view holder.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.type;
import static com.galtarel.jssq.Backend.views;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.galtarel.jssq.module.ui.user.EditActivityNew;
import com.galtarel.jssq.module.ui.user.UserFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private EditActivityNew feedback;
    private RecyclerView pictures;

    @Before
    public void openFeedbackFromTheMeTab() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_gr).performClick();
        // A one-element array, because the lambda below can only assign into an effectively final
        // holder.
        View[] me = new View[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof UserFragment && f.getView() != null) me[0] = f.getView();
            }
            return me[0] != null;
        });
        me[0].findViewById(R.id.tv_fankui).performClick();
        feedback = Robolectric.buildActivity(EditActivityNew.class, started(main)).setup().get();
        pictures = (RecyclerView) feedback.findViewById(R.id.rv_choosePic);
    }

    @Test
    public void feedbackWithPicturesAndContactIsSentAndCloses() throws Exception {
        File[] files = files(3);
        Backend.images(files);
        write("讲课时翻页卡顿");
        cell(0, R.id.iv_choosed).performClick();
        Backend.pick(started(feedback), 0, 1, 2);
        // Three picked pictures give 4 grid items, one more than the pictures. Removing one leaves
        // 3.
        assertEquals(4, count());
        cell(1, R.id.ib_remove).performClick();
        assertEquals(3, count());
        type(feedback, R.id.et_phone, "13800001111");

        feedback.findViewById(R.id.btn_update).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        String sent = Backend.get().feedback();
        assertTrue(sent, sent.contains("USER_FEEDBACK"));
        // The contact follows the text after "@#@", then comes a second "@#@" and the picture
        // links, each starting with "![" and pointing at 127.0.0.1.
        assertTrue(sent, sent.contains("讲课时翻页卡顿@#@13800001111@#@![//127.0.0.1:"));
        // Splitting on "![" gives one more part than there are links, so subtracting 1 counts
        // them: 2 here, from three picked minus one removed.
        assertEquals(sent, 2, sent.split("!\\[").length - 1);
        assertFalse(sent, sent.contains(files[1].getName()));
    }

    @Test
    public void aPictureGoneFromThePhoneIsRemovedAndTheFeedbackSentAgain() throws Exception {
        File[] files = files(2);
        Backend.images(files);
        cell(0, R.id.iv_choosed).performClick();
        Backend.pick(started(feedback), 0, 1);
        files[1].delete();
        write("图片不见了");
        feedback.findViewById(R.id.btn_update).performClick();
        // The missing file is reported with a toast and nothing is sent.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1000); // the other picture's upload comes back
        // The remaining picture's upload reply is handled on the main looper, so the looper is
        // idled after the wait.
        shadowOf(Looper.getMainLooper()).idle();

        cell(1, R.id.ib_remove).performClick();
        feedback.findViewById(R.id.btn_update).performClick();
        waitFor(feedback::isFinishing);
        // The backend's log holds one line per feedback, and the line containing this text is
        // picked.
        String sent = Arrays.stream(Backend.get().feedback().split("\n")).filter(l -> l.contains("图片不见了")).findFirst().get();
        // With no contact, the two separators meet as "@#@@#@".
        assertTrue(sent, sent.contains("图片不见了@#@@#@![//127.0.0.1:"));
        assertEquals(sent, 1, sent.split("!\\[").length - 1);
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        feedback.findViewById(R.id.btn_update).performClick();
        assertEquals("请输入反馈信息", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void atMostNinePictures() throws Exception {
        Backend.images(files(10));
        cell(0, R.id.iv_choosed).performClick();
        Backend.pick(started(feedback), 0, 1, 2, 3, 4, 5, 6);
        // Seven pictures give 8 items. Asking for three more adds only 2, and the toast names 2.
        // That makes 9 pictures and 10 items, and tapping cell 9 then starts nothing.
        assertEquals(8, count());
        cell(7, R.id.iv_choosed).performClick();
        Backend.pick(started(feedback), 7, 8, 9);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(10, count());
        cell(9, R.id.iv_choosed).performClick();
        assertNull(shadowOf(feedback).getNextStartedActivity());
    }

    private void write(String text) {
        // The text goes into the first EditText found under inputView.
        views(feedback.findViewById(R.id.inputView), EditText.class).get(0).setText(text);
    }

    private int count() {
        return pictures.getAdapter().getItemCount();
    }

    /** A view of the grid cell at this position, scrolled to and laid out. */
    private View cell(int position, int id) {
        pictures.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return pictures.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Each temp file's first byte is its index, so no two files have the same content.
     */
    private static File[] files(int n) throws Exception {
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            files[i] = Files.createTempFile("pic", ".png").toFile();
            Files.write(files[i].toPath(), new byte[]{(byte) i, 1, 2});
        }
        return files;
    }
}
