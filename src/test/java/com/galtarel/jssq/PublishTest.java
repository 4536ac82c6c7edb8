/*
 * Robolectric tests that drive the publish form against a backend and then check what the server
 * or the local draft folder holds. Most tests get their form intent from RecordingTest.recorded or
 * build it from server data, and open it through open(). open() returns only once the category row
 * shows the server's list, so later clicks hit settled content. The helpers create, tag, texts,
 * positive and published drive MaterialDialogs and flow layouts in sequence, and each sleeps or
 * polls with Backend.waitFor because the form updates asynchronously. Every test registers a fresh
 * phone so that albums, tags and releases never mix between tests.
 */
package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.started;
import static com.galtarel.jssq.Backend.waitFor;
import static com.galtarel.jssq.RecordingTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.utils.file.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RecordingTest.Mic.class)
public class PublishTest {

    @Test
    public void publishARecordingWithANewAlbumAndTags() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        // Records and ends a short PPT recording; the returned intent carries the NppBean whose id
        // is read back from the server below, and the title comes out as the file name without its
        // extension.
        Intent upload = RecordingTest.recorded(phone, "发布.pptx");
        ActivityUploadNpp form = open(upload);
        // a new album and two new tags, made from the form
        create(form, R.id.create_album, "讲座");
        // Polls until the album row lists exactly the new album, because creating it goes through
        // the server.
        waitFor(() -> texts(form, R.id.albums).equals("讲座"));
        create(form, R.id.tv_creat_bq, "数学");
        waitFor(() -> texts(form, R.id.fist_class_container1).equals("数学"));
        create(form, R.id.tv_creat_bq, "物理");
        // A newly created tag is shown in front of the older ones, so the row reads 物理 then 数学.
        waitFor(() -> texts(form, R.id.fist_class_container1).equals("物理,数学"));
        // Selects the first server category and then both new tags; the server later reports
        // tagNames in the order the row displays them.
        tag(form, R.id.fist_class_container, 0);
        tag(form, R.id.fist_class_container1, 0);
        tag(form, R.id.fist_class_container1, 1);
        click(form, R.id.rl_quanxian);
        // The regex keeps the run of word characters after the full-width colon in the permission
        // description, which is the generated private key the server must store.
        String key = ((TextView) form.findViewById(R.id.tv_quanxian_des)).getText().toString().replaceAll(".*：(\\w+).*", "$1");
        ((EditText) form.findViewById(R.id.price)).setText("9.9");
        click(form, R.id.publish_button);
        // Gets past any mobile-data prompt and returns the intent for the next screen, which must
        // be MainActivity opened on its npp tab.
        Intent main = published(form);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("npp", main.getStringExtra("type"));
        // what the server now holds for My releases
        int nppId = upload.<NppBean>getParcelableExtra("NppBean").getNppId();
        JsonObject npp = Backend.call(Backend.token(phone, "secret1"), "/api/npp", "nppId", "" + nppId);
        assertEquals("发布", npp.get("title").getAsString());
        assertEquals("物理,数学", npp.get("tagNames").getAsString());
        assertEquals("讲座", npp.get("albumName").getAsString());
        assertEquals(key, npp.get("privateKey").getAsString());
        assertEquals(9.9, npp.get("price").getAsDouble(), 0.001);
        assertTrue(npp.get("uploadTime").getAsLong() > 0);
        assertTrue(npp.get("audioSize").getAsInt() > 0);
        // actionList is stored as a JSON string; the short recording from recorded leaves four
        // actions in it.
        assertEquals(4, new JSONArray(npp.get("actionList").getAsString()).length());
    }

    @Test
    public void editingAPrivateReleaseKeepsItsKey() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        String token = Backend.token(phone, "secret1");
        // Publishes a release named 讲座 directly on the server, with no recording, and returns its
        // id.
        int nppId = Backend.publish(token, "讲座", 0);
        // Makes the release private with a known key before the app loads it, so the test can
        // check that the key survives an edit.
        Backend.call(token, "/api/npp/editNPP", "nppId", nppId, "privateKey", "k7m2", "firstClassCategory", "自媒体");
        // Logs the app in as the same user, so the form's save request is made for the release's
        // owner.
        Backend.logIn(phone, "secret1");
        // The NppBean is parsed from the server's JSON, so the form starts out with the server's
        // key and category.
        NppBean npp = new Gson().fromJson(Backend.call(token, "/api/npp", "nppId", "" + nppId), NppBean.class);
        PptBean ppt = new PptBean();
        ppt.setFilename("讲座");
        ActivityUploadNpp form = open(new Intent(RuntimeEnvironment.getApplication(), ActivityUploadNpp.class)
                .putExtra("NppBean", npp).putExtra("pptBean", (Parcelable) ppt).putExtra("type", "edit"));
        ((EditText) form.findViewById(R.id.upload_title)).setText("改过的讲座");
        click(form, R.id.save_button);
        // In edit mode a save asks for no confirmation; the form finishes once the server accepts
        // the change.
        waitFor(form::isFinishing);
        JsonObject saved = Backend.call(token, "/api/npp", "nppId", "" + nppId);
        assertEquals("改过的讲座", saved.get("title").getAsString());
        assertEquals("k7m2", saved.get("privateKey").getAsString());
    }

    @Test
    public void saveAsDraftThenDiscard() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Intent upload = RecordingTest.recorded(phone, "草稿.pptx");
        // The local draft folder is named by the release id under the app's npplist directory; it
        // must hold the info file and the audio after saving.
        File dir = new File(FileUtils.getAPPPATH() + "/npplist/" + upload.<NppBean>getParcelableExtra("NppBean").getNppId());
        ActivityUploadNpp form = open(upload);
        ((EditText) form.findViewById(R.id.upload_title)).setText("我的草稿");
        click(form, R.id.save_button);
        // Confirms the save dialog.
        positive();
        assertTrue(form.isFinishing());
        // nppinfo.txt is read as UTF-8 so that the Chinese title matches its JSON field.
        assertTrue(new String(Files.readAllBytes(new File(dir, "nppinfo.txt").toPath()), "UTF-8").contains("\"Title\":\"我的草稿\""));
        // The audio file takes the folder's name plus .amr; it holds the bytes the Mic shadow
        // wrote.
        assertTrue(new File(dir, dir.getName() + ".amr").exists());
        // the back arrow discards it
        ActivityUploadNpp again = open(upload);
        click(again, R.id.iv_back);
        // Confirming the discard removes the whole draft folder, not only its files.
        positive();
        assertTrue(again.isFinishing());
        assertFalse(dir.exists());
    }

    @Test
    public void theFormRefusesASixthTagABadPriceAndAnEmptyTitle() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        // Creates six tags on the server, one more than the form lets the user select.
        for (int i = 1; i <= 6; i++) {
            Backend.call(Backend.token(phone, "secret1"), "/api/npp/createTag", "tagName", "标签" + i);
        }
        Backend.logIn(phone, "secret1");
        NppBean npp = new NppBean();
        PptBean ppt = new PptBean();
        ppt.setFilename("规则.pptx");
        // Creates an npp for a freshly uploaded PPT and keeps only its id, so the form starts
        // without a recording.
        npp.setNppId(Backend.call(Backend.token(phone, "secret1"), "/api/npp/addNpp", "pptId", "" + Backend.uploadPpt(phone, "secret1", "规则.pptx", 1))
                .get("nppId").getAsInt());
        ActivityUploadNpp form = open(new Intent(RuntimeEnvironment.getApplication(), ActivityUploadNpp.class)
                .putExtra("NppBean", npp).putExtra("pptBean", (Parcelable) ppt).putExtra("recodetype", "ppt"));
        // Waits until all six server tags are shown before any of them is tapped.
        waitFor(() -> ((ViewGroup) form.findViewById(R.id.fist_class_container1)).getChildCount() == 6);
        for (int i = 0; i < 6; i++) {
            tag(form, R.id.fist_class_container1, i);
        }
        // The sixth selection is refused with a toast; the first five stay selected.
        assertEquals("你最多选取五个标签", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.upload_title)).setText("");
        click(form, R.id.publish_button);
        // With an empty title, publishing stops at the title check before the price is looked at.
        assertEquals(form.getString(R.string.edit_npp_title), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.upload_title)).setText("标题");
        // a digit typed before "4123.5": the last six characters stay
        ((EditText) form.findViewById(R.id.price)).setText("94123.5");
        assertEquals("4123.5", ((EditText) form.findViewById(R.id.price)).getText().toString());
        ((EditText) form.findViewById(R.id.price)).setText("1.2.3");
        click(form, R.id.publish_button);
        assertEquals("请输入正确价格", ShadowToast.getTextOfLatestToast());
    }

    /** The form, filled once it shows the server's categories in place of its built-in ones. */
    static ActivityUploadNpp open(Intent upload) throws Exception {
        // setup() runs create, start and resume, so the form is visible and has started loading
        // before it returns.
        ActivityUploadNpp form = Robolectric.buildActivity(ActivityUploadNpp.class, upload).setup().get();
        // Fetches the category list from the server and joins it with commas, the same format
        // texts() produces.
        String categories = String.join(",", new Gson().fromJson(
                new JsonParser().parse(Backend.post("/api/npp/firstClassCategory")).getAsJsonObject().get("data"), String[].class));
        // Until the server's list arrives the row shows built-in categories, so a match means the
        // form has loaded.
        waitFor(() -> categories.equals(texts(form, R.id.fist_class_container)));
        return form;
    }

    private static void create(ActivityUploadNpp form, int button, String name) throws Exception {
        click(form, button);
        // The latest dialog is the MaterialDialog with a text input that the album or tag button
        // just opened.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.getInputEditText().setText(name);
        d.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void tag(ActivityUploadNpp form, int flow, int i) throws Exception {
        // Waits past the form's fast-click guard so that back-to-back taps are not swallowed.
        Thread.sleep(550);
        ((ViewGroup) form.findViewById(flow)).getChildAt(i).performClick();
    }

    /**
     * Joins the labels of a flow layout with commas; an empty layout gives an empty string.
     */
    private static String texts(ActivityUploadNpp form, int flow) {
        ViewGroup g = form.findViewById(flow);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each child is a ViewGroup whose first child is the TextView holding the label.
            s.append(i > 0 ? "," : "").append(((TextView) ((ViewGroup) g.getChildAt(i)).getChildAt(0)).getText());
        }
        return s.toString();
    }

    /**
     * Confirms whichever MaterialDialog was shown last.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Publishing: on mobile data the app asks first; then the uploads, then the main screen. */
    private static Intent published(ActivityUploadNpp form) throws Exception {
        // Each poll confirms the mobile-data prompt if it is showing; the wait ends once the form
        // has started another activity.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof MaterialDialog && d.isShowing() && String.valueOf(((MaterialDialog) d).getContentView().getText()).contains("流量")) {
                ((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).performClick();
            }
            return org.robolectric.Shadows.shadowOf(form).peekNextStartedActivity() != null;
        });
        // Returns the started intent, which the caller checks for MainActivity.
        return started(form);
    }
}
