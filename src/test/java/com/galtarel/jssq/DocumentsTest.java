/*
 * Drives the main screen's document tab and the PPT upload screens against the in-process backend,
 * registering a fresh phone number wherever a test needs a user. documents() seeds an account's
 * PPTs on the server, logs in through the form and calls openMain. openMain keeps the MainActivity
 * controller in main and the tab's adapter in rows, and later assertions and reloads use both.
 * Waits poll through Backend.waitFor because the app's requests run on real threads while their
 * results land on the main looper. Screens that one activity starts are captured as intents and
 * built by hand, step by step.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.ui.control.ActivityChooseType;
import com.galtarel.jssq.module.ui.control.ActivityUpPpt;
import com.galtarel.jssq.module.ui.control.ActivityUploadPpt;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.ui.control.SearchPptActivity;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.module.ui.main.NppListActivity;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.yuyh.library.imgsel.ImgSelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Tests run in Robolectric's default graphics mode; the thumbnail test opts into native drawing so
 * it can read real pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * A minimal PDF whose page tree lists two Page objects (Count 2). The outside-app upload test
     * expects the listed PPT to report 2 pages.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Pages /Kids [2 0 R 3 0 R] /Count 2>> endobj\n"
            + "2 0 obj <</Type /Page /Parent 1 0 R>> endobj\n3 0 obj <</Type/Page /Parent 1 0 R>> endobj\n%%EOF\n";

    /**
     * Set by openMain. The controller is kept rather than the activity so that a test can pause
     * and resume the screen to make it reload.
     */
    private ActivityController<MainActivity> main;
    /**
     * The tab's adapter. Its data includes the album row at position 0, so one page with n PPTs
     * gives a count of 1 + n.
     */
    private RecyclerArrayAdapter rows;

    /** A new user with these PPTs logs in; returns tab 0's list once its first page is shown. */
    private RecyclerView documents(String... ppts) throws Exception {
        // A new phone number per call keeps this account's list limited to the names given here.
        String phone = Backend.register(Backend.newPhone(), "secret1");
        for (String name : ppts) {
            // Names are uploaded in order and the list shows the newest first, so the last name
            // given lands at position 1.
            Backend.uploadPpt(phone, "secret1", name, name.getBytes(StandardCharsets.UTF_8));
        }
        Backend.logIn(phone, "secret1");
        RecyclerView list = openMain();
        // A page holds at most 10 PPTs. For example, 11 names wait for 1 + 10 = 11 rows, and no
        // names wait for only the album row.
        waitFor(() -> rows.getCount() == 1 + Math.min(10, ppts.length));
        return list;
    }

    /** The main screen with the session stored; returns tab 0's list. */
    private RecyclerView openMain() {
        // setup() runs the lifecycle through resume, so the fragments are attached before they are
        // looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The tab is found by its type rather than by its position among the activity's fragments.
        LuZhiPptFragment tab = (LuZhiPptFragment) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LuZhiPptFragment).findFirst().get();
        // The fragment's root view is the EasyRecyclerView wrapper; the inner RecyclerView is the
        // one that is scrolled and queried.
        RecyclerView list = ((EasyRecyclerView) tab.getView()).getRecyclerView();
        rows = (RecyclerArrayAdapter) list.getAdapter();
        return list;
    }

    /**
     * Unlike Backend.row, which idles a fixed 200 ms once, this repeats 50 ms looper steps until
     * the holder exists, because a page that has just arrived may not be laid out yet.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getItem indexes the data list, so position 1 is the first PPT after the album row; position
     * 0 would fail the PptBean cast.
     */
    private static String name(RecyclerArrayAdapter rows, int position) {
        return ((PptBean) rows.getItem(position)).getFilename();
    }

    /** Taps an item of the latest list dialog. */
    private static void pick(int item) throws Exception {
        // The long-press menu is a MaterialDialog list whose items sit in the dialog's own
        // RecyclerView, so they are tapped through row just like the main list.
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(menu.getRecyclerView(), item).performClick();
    }

    private static File onPhone(String name, byte[] data) throws Exception {
        // The file goes into Download under Robolectric's external storage directory; the folder
        // is created first because Files.write does not create parents.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Builds a zip that has only the member names of a pptx: [Content_Types].xml, then a slide
     * entry and a rels entry per slide. pptx(3) therefore has 7 entries, and the uploaded deck is
     * expected to list 3 pages.
     */
    private static byte[] pptx(int slides) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // No data is ever written, and putNextEntry closes the previous entry, so every member
            // is empty.
            zip.putNextEntry(new ZipEntry("[Content_Types].xml"));
            for (int i = 1; i <= slides; i++) {
                zip.putNextEntry(new ZipEntry("ppt/slides/slide" + i + ".xml"));
                zip.putNextEntry(new ZipEntry("ppt/slides/_rels/slide" + i + ".xml.rels"));
            }
        }
        return bytes.toByteArray();
    }

    /** Waits for the copy, taps upload and waits for "上传完成去查看" or the screen to close. */
    private static void upload(ActivityUploadPpt screen) throws Exception {
        TextView button = screen.findViewById(R.id.bt_upload);
        // The button may be hidden while the file is copied, so each poll taps it only once it is
        // visible. The poll stops when the progress bar shows that an upload has begun.
        waitFor(() -> {
            if (button.getVisibility() == View.VISIBLE) button.performClick();
            return screen.findViewById(R.id.my_progress).getVisibility() == View.VISIBLE;
        });
        // Either outcome ends the wait: a refused file closes the screen, and a finished upload
        // changes the button's label.
        waitFor(() -> screen.isFinishing() || button.getText().toString().equals("上传完成去查看"));
    }

    @Test
    public void myDocumentsShowTheAlbumRowThenMyPptsPageByPageUntilAnEmptyPage() throws Exception {
        // Eleven names alternating pptx and pdf are one more than a page holds, which forces a
        // second page request.
        String[] names = new String[11];
        for (int i = 0; i < names.length; i++) {
            names[i] = "deck" + (i + 1) + (i % 2 == 0 ? ".pptx" : ".pdf");
        }
        RecyclerView list = documents(names);
        assertEquals("本地相册", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        // deck11.pptx, the newest upload, heads the PPT rows.
        assertEquals("deck11.pptx", name(rows, 1));
        assertEquals("deck11.pptx", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());

        // Scrolling to the last adapter item, which lies past the data rows, makes the list
        // request the next page.
        row(list, rows.getItemCount() - 1);
        // The second page brings the one remaining deck: 1 album row + 11 PPTs = 12.
        waitFor(() -> rows.getCount() == 12);
        assertEquals("deck1.pptx", name(rows, 11));
        ViewGroup footer = (ViewGroup) row(list, rows.getItemCount() - 1);
        // A further request returns an empty page, after which the footer's first child shows the
        // 没有更多了 text.
        waitFor(() -> footer.getChildAt(0) instanceof TextView
                && ((TextView) footer.getChildAt(0)).getText().toString().equals("没有更多了"));
        // The empty page adds no rows, so the count stays at 12.
        assertEquals(12, rows.getCount());
    }

    @Test
    public void theQueryForTheAlbumRowsPicturesIsClosed() throws Exception {
        // Read access to external storage is granted before the album row queries pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RoboCursor pictures = new RoboCursor();
        pictures.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        pictures.setResults(new Object[][]{{onPhone("a.jpg", new byte[]{1}).getPath()}});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null); // the cursor below answers the query
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures);
        // With no PPTs, only the album row needs to load, and its picture query is answered by the
        // RoboCursor set above.
        documents();
        assertTrue(pictures.getCloseWasCalled());
    }

    /**
     * Native graphics mode gives decoded images real pixels that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPptShowsItsThumbnailOverHttpsOrItsMarkWhileConverting() throws Exception {
        RecyclerView list = documents("deck.pdf");
        // the stand-in's title page ("https:" + its scheme-less thumb), drawn on a light grey ground
        assertEquals(0xFFF4F4F4, shown(row(list, 1)).getPixel(1, shown(row(list, 1)).getHeight() - 2));

        // The status is changed and row 1 rebound locally, with no server call. The adapter should
        // then swap the thumbnail for the zmz mark.
        PptBean converting = (PptBean) rows.getItem(1);
        converting.setStatus("UPLOADED");
        rows.notifyItemChanged(1);
        // The expected pixel comes from the centre of the same drawable resource, and it is
        // compared with the centre of the shown bitmap.
        Bitmap mark = BitmapFactory.decodeResource(main.get().getResources(), R.drawable.zmz);
        // The wait ends once the top-left pixel no longer matches the grey ground, meaning the
        // thumbnail has been replaced.
        waitFor(() -> shown(row(list, 1)).getPixel(1, 1) != 0xFFF4F4F4);
        Bitmap b = shown(row(list, 1));
        assertEquals(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        // so do the two cards behind it, which showed the thumbnail before
        for (int card : new int[]{R.id.iv_image1, R.id.iv_image2}) {
            Bitmap c = shown(row(list, 1), card);
            assertEquals(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), c.getPixel(c.getWidth() / 2, c.getHeight() / 2));
        }
    }

    private static Bitmap shown(View row) throws Exception {
        return shown(row, R.id.iv_image);
    }

    /**
     * The loop steps the looper 20 ms at a time because the image arrives asynchronously; any
     * drawable that is not yet a BitmapDrawable keeps the wait going.
     */
    private static Bitmap shown(View row, int id) throws Exception {
        ImageView image = (ImageView) row.findViewById(id);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void longPressRenamesAPpt() throws Exception {
        RecyclerView list = documents("old.pptx");
        row(list, 1).performLongClick();
        // Item 0 of the long-press menu opens an input dialog prefilled with the current file
        // name.
        pick(0);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("old.pptx", input.getInputEditText().getText().toString());
        input.getInputEditText().setText("新名字");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The reloaded list still has 2 rows, which shows the rename changed the PPT rather than
        // adding one.
        waitFor(() -> rows.getCount() == 2 && name(rows, 1).equals("新名字"));
        assertEquals("新名字", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void longPressDeletesAPpt() throws Exception {
        RecyclerView list = documents("keep.pdf", "drop.pdf");
        // Row 1 is drop.pdf, the newer upload. Picking menu item 1 deletes it, which leaves
        // keep.pdf at position 1.
        row(list, 1).performLongClick();
        pick(1);
        waitFor(() -> rows.getCount() == 2 && name(rows, 1).equals("keep.pdf"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myPptsWithAFolderOpenNoFolderAndDeleteNothingOnCancel() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.uploadPpt(phone, "secret1", "keep.pdf", "keep".getBytes(StandardCharsets.UTF_8));
        // A folder is created directly on the server after the PPT, so the list holds three items:
        // the album row, then the folder, then keep.pdf.
        Backend.call(Backend.token(phone, "secret1"), "/api/ppt/directory", "name", "文件夹");
        Backend.logIn(phone, "secret1");
        // With type PPT, NppListActivity hosts the same LuZhiPptFragment as its first fragment.
        NppListActivity mine = Robolectric.buildActivity(NppListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NppListActivity.class).putExtra("type", FragmentType.PPT)).setup().get();
        LuZhiPptFragment tab = (LuZhiPptFragment) mine.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = ((EasyRecyclerView) tab.getView()).getRecyclerView();
        RecyclerArrayAdapter shown = (RecyclerArrayAdapter) list.getAdapter();
        waitFor(() -> shown.getCount() == 3);
        // Tapping the folder row starts no activity.
        row(list, 1).performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
        // 删除 → 取消 on the PPT row
        row(list, 2).performLongClick();
        // This list's long press shows a custom dialog with a delete entry, and that entry opens a
        // confirmation whose cancel button is tapped next.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_cacle).performClick();
        assertFalse("nothing is being deleted", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPptFoundOnThePhoneIsUploadedAndListedWithItsSlides() throws Exception {
        File deck = onPhone("deck.pptx", pptx(3));
        documents();
        // The main screen stores the paths it finds under the file preference as a Set; the wait
        // lasts until the deck written above appears there.
        waitFor(() -> SharePrefHelper.getAsObject("file") instanceof Set
                && ((Set<?>) SharePrefHelper.getAsObject("file")).contains(deck.getAbsolutePath()));
        main.get().findViewById(R.id.tv_up_wd).performClick();
        // Robolectric records the intents that activities start but does not launch them, so each
        // screen here is built from the intent the previous one started.
        ActivityUpPpt how = Robolectric.buildActivity(ActivityUpPpt.class, started(main.get())).setup().get();
        how.findViewById(R.id.rl_sc_bd).performClick();
        SearchPptActivity search = Robolectric.buildActivity(SearchPptActivity.class, started(how)).setup().get();
        row(search.findViewById(R.id.rv_ppt), 0).performClick();
        ActivityUploadPpt screen = Robolectric.buildActivity(ActivityUploadPpt.class, started(search)).setup().get();
        assertEquals("deck.pptx", ((TextView) screen.findViewById(R.id.file_name)).getText().toString());

        upload(screen);
        // After the upload, the button shows its finished label, and tapping it again closes the
        // screen.
        screen.findViewById(R.id.bt_upload).performClick();
        assertTrue(screen.isFinishing());
        // Pausing and resuming makes tab 0 reload, and it now holds the album row plus the new
        // PPT.
        main.pause().resume();
        waitFor(() -> rows.getCount() == 2);
        PptBean ppt = (PptBean) rows.getItem(1);
        assertEquals("deck.pptx", ppt.getFilename());
        // The 3 matches the three slide entries that pptx(3) wrote.
        assertEquals(3, ppt.getPageAmount());
        assertNotNull(ppt.getHtmlUrl());
    }

    @Test
    public void anotherAppOpensAPdfAndTheUploadAsksForLoginThenGoesOn() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(onPhone("talk.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1))), "application/pdf");
        assertEquals(ActivityUploadPpt.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name);
        // The account is registered but nobody has logged in, so uploading will prompt for login.
        ActivityUploadPpt screen = Robolectric.buildActivity(ActivityUploadPpt.class, view).setup().get();
        // the upload button asks for login again once the copy is ready
        Dialog asked = ShadowDialog.getLatestDialog();
        // The button is tapped on every poll until the copy is ready and a new dialog, the login
        // prompt, appears.
        waitFor(() -> {
            screen.findViewById(R.id.bt_upload).performClick();
            return ShadowDialog.getLatestDialog() != asked;
        });
        pick(0);
        // Item 0 of that prompt starts LoginActivity for a result.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        Backend.type(form, R.id.et_username, phone);
        Backend.type(form, R.id.et_password, "secret1");
        form.findViewById(R.id.btn_login).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Robolectric does not route the result back, so it is delivered to the upload screen by
        // hand.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);

        upload(screen);
        assertEquals("上传完成去查看", ((TextView) screen.findViewById(R.id.bt_upload)).getText().toString());
        // openMain picks up the session that the login form stored. The list should then show
        // talk.pdf with the 2 pages from PDF's page tree.
        openMain();
        waitFor(() -> rows.getCount() == 2);
        assertEquals("talk.pdf", name(rows, 1));
        assertEquals(2, ((PptBean) rows.getItem(1)).getPageAmount());
    }

    @Test
    public void anEmptyFileIsRefusedAndTheUploadScreenCloses() throws Exception {
        // A user is logged in first so the refusal comes from the file itself rather than from a
        // login prompt.
        documents();
        // The upload screen is reached through a filePath extra this time, pointing at a zero-byte
        // file.
        Intent intent = new Intent().putExtra("filePath", onPhone("empty.ppt", new byte[0]).getAbsolutePath());
        ActivityUploadPpt screen = Robolectric.buildActivity(ActivityUploadPpt.class, intent).setup().get();
        upload(screen);
        assertTrue(screen.isFinishing());
        assertEquals("缺少文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howToDialogsPlayTheirGifs() throws Exception {
        // No login is needed; each of the two entries opens a dialog containing a GIF view.
        ActivityUpPpt how = Robolectric.buildActivity(ActivityUpPpt.class).setup().get();
        for (int id : new int[]{R.id.rl_sc_pc, R.id.rl_sc_other}) {
            how.findViewById(id).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ImageView gif = dialog.findViewById(R.id.gifView);
            waitFor(() -> gif.getDrawable() instanceof BitmapDrawable);
            Object first = ((BitmapDrawable) gif.getDrawable()).getBitmap();
            // Advancing 600 ms of looper time moves the animation on, so the drawable's bitmap
            // should be a different object.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertNotSame(first, ((BitmapDrawable) gif.getDrawable()).getBitmap());
            dialog.dismiss();
        }
    }

    @Test
    public void theAlbumRowPicksPicturesForAPictureRecording() throws Exception {
        RecyclerView list = documents();
        // Row 0, the album row, starts the ImgSelActivity picker.
        row(list, 0).performClick();
        Intent picker = started(main.get());
        assertEquals(ImgSelActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        // The picker's result carries the chosen paths under result. The main screen should pass
        // them on under path, with type pic, to ActivityChooseType.
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        Intent choose = started(main.get());
        assertEquals(ActivityChooseType.class.getName(), choose.getComponent().getClassName());
        assertEquals("pic", choose.getStringExtra("type"));
        assertEquals(paths, choose.getStringArrayListExtra("path"));
    }
}
