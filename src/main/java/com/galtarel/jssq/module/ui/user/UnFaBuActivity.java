/*
 * Lists unpublished drafts, each stored as a subfolder of the app path's "/npplist" directory, and
 * lets the user edit (upload) or delete each one. initView, run again from onResume, rebuilds
 * everything: findLocalNoUpload and findLocalFile read each folder's nppinfo.txt into adapter, and
 * the items are then copied in reverse order into adapter1. adapter1 is the adapter shown in the
 * list, and every position used by deleteNpp and uploadNpp indexes into it. Tapping a row saves
 * its position and opens a bottom dialog whose two text views route through onClick. The more
 * callback opens a popup offering the same two actions. Deleting removes the folder and rebuilds
 * the list; uploading starts ActivityUploadNpp with the bean and a PptBean.
 */
package com.galtarel.jssq.module.ui.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.NppUnFabuAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.view.IUnFabuMoreView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 草稿箱（未发布作品）
 */

public class UnFaBuActivity extends BaseActivity implements View.OnClickListener, IUnFabuMoreView {

    EasyRecyclerView rv_album;

    TextView tv_tipe;

    TextView tv_tip;

    /**
     * adapter collects the beans in scan order and is never shown; adapter1 holds the same beans
     * reversed and is bound to the list, so click positions refer to adapter1.
     */
    NppUnFabuAdapter adapter;
    NppUnFabuAdapter adapter1;
    FileUtils fileUtils;
    PptBean pptBean;

    List<NppBean> localList;
    /**
     * Appended to the app path to form H5_ABS_PATH. Each draft's folder under it is named by its
     * nppId or by an id starting with "offline".
     */
    String RECORD_PATH = "/npplist";
    String H5_ABS_PATH;

    Dialog dialog1;
    MaterialDialog dialog;
    private View inflate;

    TextView tv_title;
    TextView tv_cancle;

    /**
     * Row tapped last, set by the item click listener and read by onClick after the dialog choice;
     * the popup path passes its own position instead.
     */
    int position;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void findView() {
        rv_album = (EasyRecyclerView) findViewById(R.id.rv_album);
        tv_tipe = (TextView) findViewById(R.id.tv_tipe);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    protected void initView() {
        H5_ABS_PATH = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + RECORD_PATH;
        String basePath = H5_ABS_PATH;
        // Fresh adapters on each pass, so a rebuild after a delete or on resume starts empty
        // instead of appending duplicate rows.
        adapter = new NppUnFabuAdapter(this, this);
        adapter1 = new NppUnFabuAdapter(this, this);
        fileUtils = FileUtils.getInstance(this);
        // Both scans append to adapter: drafts in plain-named folders first, then offline drafts.
        findLocalNoUpload();
        findLocalFile();
        // Copies from the last index down to 0. For example, adapter [A, B, C] becomes adapter1
        // [C, B, A].
        for (int i = adapter.getCount()-1 ; i >= 0 ; i--) {
            adapter1.add(adapter.getItem(i));
        }
        adapter1.notifyDataSetChanged();

        // With no drafts, the list and the count line are hidden and the centred empty-state text
        // is shown instead.
        if (adapter1.getCount()==0) {
            rv_album.setVisibility(View.GONE);
            tv_tipe.setVisibility(View.VISIBLE);
            tv_tipe.setGravity(Gravity.CENTER);
            tv_tip.setVisibility(View.GONE);
        }else {
            rv_album.setVisibility(View.VISIBLE);
            tv_tipe.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
        }

        tv_center.setText("草稿箱");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv_album.setLayoutManager(layoutManager);

        SpaceDecoration itemDecoration = new SpaceDecoration((int) UiUtils.convertDpToPixel(1, this));
        itemDecoration.setPaddingEdgeSide(true);
        itemDecoration.setPaddingStart(true);
        itemDecoration.setPaddingHeaderFooter(true);
        // initView runs again on every return: the spacing is added once
        if (rv_album.getRecyclerView().getItemDecorationCount() == 0) {
            rv_album.addItemDecoration(itemDecoration);
        }
        adapter1.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The parameter shadows the field, so the qualified name is needed to store the
                // tapped row for onClick.
                UnFaBuActivity.this.position=position;
                showDialog();
            }
        });
        rv_album.setAdapterWithProgress(adapter1);

        // The count is taken after the rebuild; with three drafts the message ends "（3个作品未发布）".
        tv_tip.setText("发布后，大家才能看到你的有声PPT哦（"+adapter1.getCount()+"个作品未发布）");
    }

    @Override
    public void onClick(View view) {
        // tv_title is labelled "编辑" and starts the upload; tv_cancle is labelled "删除" and deletes.
        // In both cases the dialog is dismissed before acting on position.
        switch (view.getId()) {
            case R.id.tv_title:
                dialog1.dismiss();
                uploadNpp(position);

                break;
            case R.id.tv_cancle:
                dialog1.dismiss();
                deleteNpp(position);
                break;
        }
    }


    /**
     * Scans folders whose names do not start with "offline" and parses each folder's nppinfo.txt
     * as JSON into an NppBean. Non-directories and folders without that file are skipped. A parse
     * failure is caught, so that folder is dropped and the scan goes on. If the npplist folder is
     * missing, listFiles returns null and nothing is added.
     */
    private void findLocalNoUpload() {
        localList = new ArrayList<NppBean>();
        H5_ABS_PATH = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + RECORD_PATH;
        File file = new File(H5_ABS_PATH);
        List fileList = new LinkedList();
        File[] files = file.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                File tmp = files[i];
                String name = tmp.getName();

                if (name.startsWith("offline")) {

                } else {
                    if (tmp.isDirectory()) {
                        String path1 = H5_ABS_PATH + "/" + name + "/nppinfo.txt";
                        File nppfile = new File(path1);
                        if (nppfile.exists()) {
                            String npp = fileUtils.readActionList(path1);
                            try {
                                JSONObject jsonObject = new JSONObject(npp);
                                NppBean nppBean = new NppBean(jsonObject);
                                // Keeps only beans not marked uploaded and with a nonzero audio
                                // length; a draft with length 0 is not listed.
                                if (nppBean != null && nppBean.isUpload() != true&&nppBean.getAudioLength()!=0) {

                                    adapter.add(nppBean);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Scans "offline…" subfolders. Each is listed whatever its upload state, unless its info file
     * fails to parse. Title, thumbnail and
     * audio length come from preferences keyed by the folder name, name + "image" and name +
     * "audiolength" (0 if absent). Only these beans go into localList.
     */
    private void findLocalFile() {
        localList = new ArrayList<NppBean>();
        H5_ABS_PATH = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + RECORD_PATH;
        File file = new File(H5_ABS_PATH);
        List fileList = new LinkedList();
        File[] files = file.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; i++) {
                File tmp = files[i];
                String name = tmp.getName();

                if (name.startsWith("offline")) {
                    if (tmp.isDirectory()) {

                        String path1 = H5_ABS_PATH + "/" + name + "/nppinfo.txt";
                        File nppfile = new File(path1);
                        if (nppfile.exists()) {
                            String npp = fileUtils.readActionList(path1);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(npp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue; // an empty or broken info file: skipped, as in findLocalNoUpload
                            }
                            NppBean nppBean = new NppBean(jsonObject);
                            // The folder name becomes the offline id. When nppId is 0, deleteNpp
                            // uses it as the folder to remove and uploadNpp uses it as the
                            // preference-key prefix.
                            nppBean.setOffLineNppId(name);

                            String title = SharePrefHelper.getInstance(this).getAsString(name + "", null);
                            nppBean.setTitle(title);

                            String url = SharePrefHelper.getInstance(this).getAsString(name + "image", null);
                            nppBean.setThumb(url);

                            int audioLength = SharePrefHelper.getInstance(this).getAsInt(name + "audiolength", 0);
                            nppBean.setAudioLength(audioLength);

                            adapter.add(nppBean);
                            localList.add(nppBean);
                        }
                    }
                } else {

                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any input dialog UiUtils still has open when the screen closes.
        UiUtils.hideInputDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the list reflect drafts uploaded or changed in
        // ActivityUploadNpp once the user returns.
        initView();
    }

    @Override
    public void more(int position, View anchor) {
        initPopWindow(position, anchor);
    }

    /**
     * Shows a small menu under the row's anchor, offset 50 px to the right. position is final so
     * both button listeners act on the row that opened this popup, not on the position field.
     */
    private void initPopWindow(final int position, View anchor) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_popup, null, false);
        Button btn_fabu = (Button) view.findViewById(R.id.btn_fabu);
        Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
        // The last argument makes the popup focusable, so it takes input while shown.
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置动画效果
        popWindow.setAnimationStyle(R.anim.anim_pop);

        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); //要为popWindow设置一个背景才有效

        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
        popWindow.showAsDropDown(anchor, 50, 0);

        btn_fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload starts before the popup is dismissed; the delete button below follows the
                // same order.
                uploadNpp(position);
                popWindow.dismiss();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteNpp(position);
                popWindow.dismiss();
            }
        });
    }

    /**
     * Removes the draft's whole folder, then rebuilds both adapters from disk. Folder choice:
     * nppId 57 gives H5_ABS_PATH/57, while nppId 0 with offline id "offline3" gives
     * H5_ABS_PATH/offline3.
     */
    private void deleteNpp(int position) {
        FileUtils f = FileUtils.getInstance(this);
        String fileName;
        if (adapter1.getItem(position).getNppId() == 0) {
            fileName = adapter1.getItem(position).getOffLineNppId();
        } else {
            fileName = adapter1.getItem(position).getNppId() + "";
        }
        File file = new File(H5_ABS_PATH + "/" + fileName);
        FileUtils.deleteAllFiles(file);
        initView();
    }

    /**
     * The ppt id is read from preference key pptid + "pptId", defaulting to 0. For example nppId
     * 57 reads "57pptId", and offline draft "offline3" reads "offline3pptId". The md5 extra is added
     * only when present. Request code 4.
     */
    private void uploadNpp(int position) {
        NppBean nppBean = adapter1.getItem(position);
        pptBean = new PptBean();
        Intent i = new Intent(this, ActivityUploadNpp.class);
        i.putExtra("NppBean", nppBean);
        String pptid = "";
        if (adapter1.getItem(position).getNppId() != 0) {
            pptid = adapter1.getItem(position).getNppId() + "";
        } else {
            pptid = adapter1.getItem(position).getOffLineNppId(); // this draft's own folder
        }
        int pptId = SharePrefHelper.getInstance(this).getAsInt(pptid + "pptId", 0);
        pptBean.setPptId(pptId);
        pptBean.setFilename(nppBean.getTitle());

        // a PPT draft's info file has no Md5, which NppBean(JSONObject) reads as ""
        if (nppBean.getMd5() != null && !nppBean.getMd5().isEmpty()) {
            i.putExtra("md5", nppBean.getMd5());
            i.putExtra("recodetype", "picture"); // the form zips the pictures, which a live draft has not yet
        }
        i.putExtra("pptBean", (Parcelable) pptBean);
        // a live session's draft holds <nppId>.m4a, a recording's <nppId>.amr
        i.putExtra("live", new File(FileUtils.getAPPPATH() + "/npplist/" + pptid + "/" + pptid + ".m4a").exists());

        startActivityForResult(i, 4);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Builds a new dialog on every tap, gravity bottom. Both text views call this activity's
     * onClick, which acts on the stored position.
     */
    private void showDialog() {
        dialog1 = new Dialog(this, R.style.Theme_Light_Dialog);
        inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_jubao, null);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_cancle = (TextView) inflate.findViewById(R.id.tv_cancle);
        tv_title.setText("编辑");
        tv_title.setTextColor(getResources().getColor(R.color.sharetex));
        tv_cancle.setText("删除");
        tv_title.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        dialog1.setContentView(inflate);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = d.getWidth() * 1; //宽度为屏幕宽度

        dialog1.show();
    }

}
