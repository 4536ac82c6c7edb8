/*
 * Shows the user's PPTs and folders in a two-column grid and drives every edit, delete, share,
 * visibility and cover action on them through the PptPresenter. The type string picks the mode:
 * with "diretory" in it the grid lists one folder's PPTs, and otherwise it lists the root, meaning
 * all folders followed by the PPTs that belong to no folder. In root mode a refresh takes two
 * steps: doGetDiretory stores the folders in the static diretorys list and only then requests the
 * first PPT page, which doGetPpt merges into the grid. A long click sets the position, mPptBean
 * and isPpt fields, opens a bottom dialog, and later clicks in that dialog and in the dialogs it
 * opens are routed by view id through onClick, which reads those same fields. Paging uses the
 * shared map field, whose offset starts at -1 and grows by 10 on each loadMore.
 */
package com.galtarel.jssq.module.ui.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.PptWithDirectoryLuZhiAdapter;
import com.galtarel.jssq.module.base.BaseFragment;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.presenter.PptPresenter;
import com.galtarel.jssq.module.view.IPptView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.QRCode;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuZhiPptFragment extends BaseFragment implements IPptView, View.OnClickListener {
    /**
     * Request code that links the image picker started in Multiselect to the result checked in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0x00;
    /**
     * Minimum private-key length: rl_close sends a private request only for keys at least this
     * long, and the same number fills the warning text.
     */
    private static final int PRIVATE_KEY_LENGTH = 4;

    /**
     * Captured by the constructors and used for every presenter, dialog and toast call, so the
     * no-argument constructor leaves it null.
     */
    Context context;
    /**
     * Mode switch; each branch tests it with contains("diretory"), not with equality.
     */
    String type;
    /**
     * Built only by the argument-taking constructors; results come back through the IPptView
     * callbacks below.
     */
    PptPresenter pptPresenter;
    /**
     * Folder id passed by the three-argument constructor; it also feeds the cover request in
     * settingFace, and stays 0 in the other constructors.
     */
    int diretoryId;
    /**
     * The PPT picked by the latest long click, reused by the visibility dialog and the copy-link
     * row.
     */
    PptBean mPptBean;
    // The header row draws from this list; the constructors without one leave it empty.
    List<String> list = new ArrayList<>();
    RelativeLayout rl_move;
    RelativeLayout rl_edit;
    RelativeLayout rl_delete;
    RelativeLayout rl_share;
    RelativeLayout rl_quanxian;
    /**
     * Query parameters reused for every PPT page request; refresh and loadMore change only its
     * offset entry.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Paging cursor: -1 for the first page, then 9, 19, 29 after successive loadMore calls.
     */
    int offset = -1;
    PptBean emptyppt = new PptBean();
    /**
     * Mirrors the data rows added to the adapter, without the leading placeholder; a full load
     * resets it and a loadMore appends to it.
     */
    List listC = new ArrayList();
    List<DiretoryBean> mList;
    boolean enabled = true;
    boolean loadMore;
    /**
     * Static, so one copy of the root folder list is shared by every instance of this fragment;
     * doGetDiretory replaces its contents.
     */
    static List<DiretoryBean> diretorys = new ArrayList<>();
    /**
     * Set by showDialog so onClick knows whether to cast the selected row to PptBean or
     * DiretoryBean.
     */
    boolean isPpt;
    RelativeLayout rl_wx;
    RelativeLayout rl_pyq;
    RelativeLayout rl_wb;
    RelativeLayout rl_ewm;
    RelativeLayout rl_dx;
    RelativeLayout rl_email;
    RelativeLayout rl_copy;
    private AlertDialog dialogDel;
    private Button cancel;
    private View inflate;
    private Dialog dialog;
    Dialog dialogShare;
    Dialog dialogQX;
    private String privateKey = null;
    String PRIVATE_KEY = "privateKey";
    ImageView iv_open;
    ImageView iv_close;
    String mPrivateKey;
    /**
     * Adapter position of the row last long-clicked; onClick reads it after the dialog closes.
     */
    int position;
    RelativeLayout rl_open;
    RelativeLayout rl_close;
    TextView tv_tit;
    TextView tv_cancle;
    TextView tv_ok;
    private Bitmap shareQR;
    /**
     * Image loader given to the picker config; it loads each thumbnail path into its ImageView
     * through Glide.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    RelativeLayout rl_face;


    @SuppressLint("ValidFragment")
    public LuZhiPptFragment() {
    }

    /**
     * Sets up the presenter and the first-page query: page 1, 10 rows, offset -1.
     */
    @SuppressLint("ValidFragment")
    public LuZhiPptFragment(Context context, String type) {
        this.context = context;
        this.type = type;
        pptPresenter = new PptPresenter(context, this);
        map.put("page", 1);
        map.put("limit", 10);
        map.put("offset", -1);
    }

    /**
     * Same first-page query, plus a directoryId entry so the server returns only that folder's
     * PPTs.
     */
    @SuppressLint("ValidFragment")
    public LuZhiPptFragment(Context context, String type, int diretoryId) {
        this.diretoryId = diretoryId;
        this.context = context;
        this.type = type;
        pptPresenter = new PptPresenter(context, this);
        map.put("page", 1);
        map.put("limit", 10);
        map.put("offset", -1);
        map.put("directoryId", diretoryId);
    }

    /**
     * Same setup as the two-argument constructor, but the given list replaces the empty default
     * that setAdapter hands to the adapter.
     */
    @SuppressLint("ValidFragment")
    public LuZhiPptFragment(Context context, String type, List<String> list) {
        this.context = context;
        this.type = type;
        this.list = list;
        pptPresenter = new PptPresenter(context, this);


        map.put("page", 1);
        map.put("limit", 10);
        map.put("offset", -1);
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes, through the base class's onRefresh.
        super.onResume();
        onRefresh();
    }

    @Override
    public void setLayoutManager() {
        // Two columns, laid out top to bottom.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void setAdapter() {
        adapter = new PptWithDirectoryLuZhiAdapter(context, list);

    }

    /*
    ********************************************** 点击或长按实现PPT编辑弹窗**********************************************
    */

    private void alertRestartRecord(String nppId, boolean throughNet) {
        SharePrefHelper.getInstance(context);
        SelfBean selfBean = (SelfBean) SharePrefHelper.getAsObject("selfBean");
        if (selfBean.getAccessToken() != null) {
            new MaterialDialog.Builder(context)
                    .content("有未录制完成的PPT，是否继续录制？")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("nppId", nppId);
                            pptPresenter.getNppByNppId(map, throughNet);
                        }
                    })
                    .negativeText("取消")
                    .show();
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {

        // Tapping the placeholder row opens the image picker. A PPT row opens only when its
        // status is not "FAIL" or "UPLOADED"; a folder row opens nothing.
        if (position == 0) {
            Multiselect();

        } else if (adapter.getItem(position) instanceof PptBean) {
            mPptBean = (PptBean) adapter.getItem(position);
            // Known statuses only show a toast: "FAIL" and "UPLOADED" block opening, and any other
            // status opens ActivityChooseType with the PPT and type "ppt".
            String status = mPptBean.getStatus();
            if (status.equals("FAIL")) {
                UiUtils.Toast(context, "审核未通过");
            } else if (status.equals("UPLOADED")) {
                UiUtils.Toast(context, "审核中");
            } else {
                Intent intent = new Intent(context, ActivityChooseType.class);
                intent.putExtra("pptBean", (Parcelable) mPptBean);
                intent.putExtra("type", "ppt");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRecyclerItemLongClick(int position) {

        // Stored before branching, because onClick later reads this field to find the selected
        // row.
        this.position = position;
        // The placeholder row at position 0 gets no menu.
        if (position != 0) {

            // In folder mode every row after position 0 comes from the PPT list, so the cast below
            // holds; the menu uses a MaterialDialog list in place of the bottom dialog.
            if (type.contains("diretory")) {
                mPptBean = (PptBean) adapter.getItem(position);
                UiUtils.choosePptEditDialog(context, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // This position is the chosen menu entry, not the grid row: 0 renames the
                        // PPT and 1 deletes it at once with no confirmation.
                        switch (position) {
                            case 0:

                                String pptName = mPptBean.getFilename();
                                UiUtils.showInputDialog(context, "更改PPT名称", 1, 18, pptName, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                        // A progress dialog stays up until a presenter callback
                                        // such as doEditPptSucess or showFailedError hides it.
                                        UiUtils.showIndeterminateProgressDialog(context, "提示", "正在修改中", true);
                                        Map<String, Object> map = new HashMap<String, Object>();
                                        map.put("filename", "" + input.toString());
                                        map.put("pptId", "" + mPptBean.getPptId());
                                        pptPresenter.postEditPpt(map);
                                    }
                                });
                                break;
                            case 1:
                                UiUtils.showIndeterminateProgressDialog(context, "提示", "删除", true);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("pptId", mPptBean.getPptId());
                                pptPresenter.deletePpt(map);
                                break;
                        }
                    }
                });

            } else {
                // Root mode uses the bottom dialog, with style 1 for the plain layout.
                showDialog(position, 1);
            }
        }
    }

    /**
     * @param position 当前PPT的位置
     * @param style    1 为普通样式，其他为支持设置封面的样式
     */
    private void showDialog(int position, int style) {
        dialog = new Dialog(context, R.style.Theme_Light_Dialog);

        // The row type picks the layout: a PPT gets delete, edit, share, move and visibility rows,
        // while a folder gets only edit and delete.
        if (adapter.getItem(position) instanceof PptBean) {
            mPptBean = (PptBean) adapter.getItem(position);
            isPpt = true;
            if (style == 1) {
                inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
            } else {
                inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_second, null);
                // Only the second layout has a cover-setting row, so rl_face is bound only here.
                rl_face = (RelativeLayout) inflate.findViewById(R.id.rl_setting);
                rl_face.setOnClickListener(this);

            }
            cancel = (Button) inflate.findViewById(R.id.btn_cancel);
            rl_delete = (RelativeLayout) inflate.findViewById(R.id.rl_delete);
            rl_edit = (RelativeLayout) inflate.findViewById(R.id.rl_edit);
            rl_share = (RelativeLayout) inflate.findViewById(R.id.rl_share);
            rl_move = (RelativeLayout) inflate.findViewById(R.id.rl_move);
            rl_quanxian = (RelativeLayout) inflate.findViewById(R.id.rl_quanxian);
            rl_delete.setOnClickListener(this);
            rl_edit.setOnClickListener(this);
            rl_share.setOnClickListener(this);
            rl_move.setOnClickListener(this);
            rl_quanxian.setOnClickListener(this);

        } else {
            isPpt = false;
            inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_zhuanji, null);
            cancel = (Button) inflate.findViewById(R.id.btn_cancel);
            rl_delete = (RelativeLayout) inflate.findViewById(R.id.rl_delete);
            rl_edit = (RelativeLayout) inflate.findViewById(R.id.rl_edit);
            rl_delete.setOnClickListener(this);
            rl_edit.setOnClickListener(this);
        }
        // Each inflated layout has a btn_cancel, so cancel is bound in both branches.
        cancel.setOnClickListener(this);


        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // Docks the dialog to the bottom edge, and the y of 20 lifts it 20 pixels off that edge.
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.y = 20;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    @Override
    public void refresh() {
        // Folder mode resets the cursor to -1 and requests the first page directly.
        if (type.contains("diretory")) {
            offset = -1;
            map.put("offset", -1);
            pptPresenter.getPpt("/api/ppt", map, false);

        } else {
            // Root mode first requests the folders with a new empty map, not the paging map;
            // doGetDiretory then requests the PPT page.
            Map<String, Object> map = new HashMap<String, Object>();
            pptPresenter.getDiretory("/api/ppt/directory", map);
            loadMore = false;
        }
    }

    @Override
    public void loadMore() {
        // Moves the cursor by the page size of 10 before the request, so the first loadMore after
        // a refresh sends offset 9.
        offset += 10;
        map.put("offset", offset);
        pptPresenter.getPpt("/api/ppt", map, true);
        loadMore = true;
    }

    @Override
    public void doGetPpt(List<PptBean> pptBeen, boolean loadMore) {
        // Removes the emptyppt instance if the adapter holds it.
        adapter.remove(emptyppt);
        this.loadMore = loadMore;
        if (type.contains("diretory")) {
            // A full load clears the grid and rebuilds it with a fresh placeholder first; an empty
            // first page pauses paging, while an empty later page stops it.
            if (!loadMore) {
                if (pptBeen.isEmpty()) adapter.pauseMore();
                adapter.clear();
                adapter.add(new PptBean());
                listC.clear();
                listC.addAll(pptBeen);
                adapter.addAll(pptBeen);
            } else {
                if (pptBeen.isEmpty()) adapter.stopMore();
                listC.addAll(pptBeen);
                adapter.addAll(pptBeen);
            }
        } else {

            // In root mode, PPTs that sit in a folder are dropped, because the folders are listed
            // themselves; a directoryId of 0 marks a PPT in no folder.
            List<PptBean> list = new ArrayList<PptBean>();
            for (PptBean ppt : pptBeen) {
                if (ppt.getDirectoryId() == 0) {
                    list.add(ppt);
                }
            }
            if (!loadMore) {
                // The empty check runs on the unfiltered page, so a page whose PPTs all belong to
                // folders adds no rows but leaves paging on.
                if (pptBeen.isEmpty()) adapter.pauseMore();
                adapter.clear();
                adapter.add(new PptBean());
                listC.clear();
                // Row order in root mode: the placeholder, then every stored folder, then the
                // loose PPTs.
                listC.addAll(diretorys);
                adapter.addAll(diretorys);
                adapter.addAll(list);
            } else {
                if (pptBeen.isEmpty()) adapter.stopMore();
                listC.addAll(list);
                adapter.addAll(list);
            }


        }

        // The adapter is redrawn once after all the adds.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void doGetDiretory(List<DiretoryBean> diretoryBeen) {
        if (type.contains("diretory")) {
            mList = diretoryBeen;
        } else {
            mList = diretoryBeen;
            // Saves the folders and resets the cursor before asking for the first PPT page, so
            // doGetPpt can place the folders ahead of the PPTs.
            if (!type.contains("diretory")) {
                diretorys.clear();
                diretorys.addAll(diretoryBeen);
                offset = -1;
                map.put("offset", -1);
                pptPresenter.getPpt("/api/ppt", map, false);
            }
        }
    }

    @Override
    public void showCreateNppFailed(PptBean pptBean) {

    }

    @Override
    public void doCreateNpp(NppBean data, PptBean pptBean1) {

    }

    @Override
    public void getNppById(NppBean nppBean, boolean throughNet, PptBean pptBean) {

    }

    @Override
    public void doMakeSucess() {

    }

    @Override
    public void doMoveSucess() {

    }

    @Override
    public void showFailedGetPPt(String msg) {
    }



    @Override
    public void doCreatePptDir(DiretoryBean data) {

    }

    @Override
    public void doCollect(int id) {

    }

    @Override
    public void getPptStatus(boolean status, int id) {

    }

    @Override
    public void doCancleCollect(int id) {

    }

    @Override
    public void doEditPptSucess() {
        // Closes both the progress dialog and the rename dialog, then reloads so the new name
        // shows.
        UiUtils.hideDialog();
        UiUtils.hideInputDialog();
        refresh();

    }

    @Override
    public void doDeletePptSucess() {
        // Any input dialog still open is closed as well, and the list is then reloaded in the
        // current mode.
        UiUtils.hideDialog();
        UiUtils.toast(context, "删除成功");

        UiUtils.hideInputDialog();
        refresh();

    }

    @Override
    public void doEditDeleteSucess() {
        // Folder deletion success: clears progress and reloads.
        UiUtils.hideDialog();
        UiUtils.toast(context, "删除成功");

        refresh();

    }

    @Override
    public void doEditDiretorySucess() {
        // Folder rename success: clears progress and reloads.
        UiUtils.hideDialog();
        UiUtils.toast(context, "编辑成功");

        refresh();
    }

    @Override
    public void doCreateNppForPpt(NppBean data, PptBean ppt) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    private String showPrivateKey() {
        // Returns mPrivateKey whether or not it reaches PRIVATE_KEY_LENGTH; the length check that
        // matters is in the rl_close case of onClick.
        if (mPrivateKey != null && mPrivateKey.length() < PRIVATE_KEY_LENGTH) {
        }
        return mPrivateKey;
    }

    @Override
    public void onClick(View view) {
        // Handles clicks from the bottom action dialog, the visibility dialog, the delete
        // confirmation and the share dialog; each case first dismisses the dialog it came from.
        switch (view.getId()) {
            case R.id.iv_close:
                dialogQX.dismiss();
                break;
            case R.id.rl_quanxian:
                dialog.dismiss();
                showQuanXian();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.rl_edit:
                dialog.dismiss();
                if (isPpt) {
                    // The grid row is read again through the saved position, so the cast must
                    // match the isPpt value set when the dialog opened.
                    String pptName = ((PptBean) adapter.getItem(position)).getFilename();
                    UiUtils.showInputDialog(context, "更改PPT名称", 1, 18, pptName, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            UiUtils.showIndeterminateProgressDialog(context, "提示", "正在修改中", true);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("filename", "" + input.toString());
                            map.put("pptId", "" + ((PptBean) adapter.getItem(position)).getPptId());
                            pptPresenter.postEditPpt(map);
                        }
                    });
                } else {
                    // Folder rename sends the new name and the folder id as strings to
                    // postEditDiretory.
                    final String diretName = ((DiretoryBean) adapter.getItem(position)).getDirectoryName();

                    Toast.makeText(context, "编辑", Toast.LENGTH_SHORT).show();
                    UiUtils.showInputDialog(context, "更改文件夹名称", 1, 18, diretName, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                            UiUtils.showIndeterminateProgressDialog(context, "提示", "正在修改中", true);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", "" + input.toString());
                            map.put("directoryId", "" + ((DiretoryBean) adapter.getItem(position)).getDirectoryId());
                            pptPresenter.postEditDiretory(map);
                        }
                    });
                }

                break;
            case R.id.rl_share:
                dialog.dismiss();
                showShare();
                break;
            case R.id.rl_move:
                dialog.dismiss();
                // Only folder mode requests the folder list here; doGetDiretory then only stores
                // it in mList in that mode.
                if (type.contains("diretory")) {
                    pptPresenter.getDiretory("/api/ppt/directory", null);
                }
                break;
            case R.id.rl_delete:
                dialog.dismiss();
                // Only opens a confirmation; the delete request itself is sent from the
                // tv_delete_ok case.
                if (isPpt) {
                    showDeleteDialog("是否确定删除此PPT");
                } else {
                    showDeleteDialog("是否确定删除此文件夹");
                }
                Toast.makeText(context, "删除", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_delete_cacle:
                dialogDel.dismiss();
                break;
            case R.id.tv_delete_ok:
                dialogDel.dismiss();
                if (isPpt) {
                    UiUtils.showIndeterminateProgressDialog(context, "提示", "删除", true);
                    Map<String, Object> map = new HashMap<String, Object>();

                    // The PPT id goes in as it comes from the bean, while the folder branch below
                    // prepends "" to turn its id into a string.
                    map.put("pptId", ((PptBean) adapter.getItem(position)).getPptId());
                    pptPresenter.deletePpt(map);
                } else {
                    UiUtils.showIndeterminateProgressDialog(context, "提示", "删除", true);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("directoryId", "" + ((DiretoryBean) adapter.getItem(position)).getDirectoryId());
                    pptPresenter.deleteDiretory(map);
                }
                break;
            case R.id.rl_open:
                dialogQX.dismiss();
                // The icons switch before the request is sent, so they show the chosen state
                // whether or not the server call succeeds.
                iv_close.setVisibility(View.GONE);
                iv_open.setVisibility(View.VISIBLE);
                Map<String, Object> mapo = new HashMap<>();
                mapo.put("pptId", mPptBean.getPptId());
                pptPresenter.makePptPublic("api/ppt/makePublic", mapo);
                break;
            case R.id.rl_close:
                dialogQX.dismiss();
                iv_close.setVisibility(View.VISIBLE);
                iv_open.setVisibility(View.GONE);
                Map<String, Object> map = new HashMap<>();
                map.put("pptId", mPptBean.getPptId());
                String key = showPrivateKey();
                // Stops here unless the key has at least PRIVATE_KEY_LENGTH characters: with
                // PRIVATE_KEY_LENGTH = 4, a 3-character key shows the formatted warning and
                // returns, and no request is sent.
                if (mPrivateKey == null || mPrivateKey.length() < PRIVATE_KEY_LENGTH) {
                    UiUtils.toast(context, String.format(getString(R.string.please_input_private_key), PRIVATE_KEY_LENGTH));
                    return;
                }
                map.put("privateKey", key);
                pptPresenter.makePptPrivate("api/ppt/makePrivate", map);
                break;

            case R.id.rl_setting:
                dialog.dismiss();
                settingFace();
                break;
            case R.id.rl_copy:
                // Builds the share link from the id of the long-clicked PPT and copies it to the
                // clipboard.
                String pptShareUrl = "https://www.app.example/ppt/shareMobile?pptId=" + mPptBean.getPptId();
                copy(pptShareUrl, context);
                break;

        }
    }

    private void settingFace() {
        Map<String, Object> map = new HashMap<>();
        // Pairs the fragment's folder id with the thumbnail of the selected row, so that row's
        // image becomes the folder cover.
        map.put("directoryId", diretoryId);
        String url = ((PptBean) adapter.getItem(position)).getThumb();
        map.put("thumbMedium", url);
        pptPresenter.settingFace("api/ppt/updateDirectoryThumb", map);
    }

    /**
     * 显示PPT是否公开的dialog
     */
    private void showQuanXian() {
        dialogQX = new Dialog(context, R.style.Theme_Light_Dialog);
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_quanxian, null);

        rl_open = (RelativeLayout) inflate.findViewById(R.id.rl_open);
        rl_close = (RelativeLayout) inflate.findViewById(R.id.rl_close);
        iv_open = (ImageView) inflate.findViewById(R.id.iv_open);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
        rl_open.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        // A non-empty private key marks the PPT as private, so the closed icon shows; a null or
        // empty key shows the open icon.
        String key = mPptBean.getPrivateKey();
        if (key != null && !key.isEmpty()) {
            iv_open.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_open.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
        }

        dialogQX.setContentView(inflate);
        Window dialogWindow = dialogQX.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        final WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = (d.getWidth() * 1);    //宽度
        dialogQX.show();
    }

    /**
     * @param title 提示信息
     */
    private void showDeleteDialog(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.layout_dialog_delete, null);

        builder.setView(view);
        tv_tit = (TextView) view.findViewById(R.id.tv_delete);
        tv_cancle = (TextView) view.findViewById(R.id.tv_delete_cacle);
        tv_ok = (TextView) view.findViewById(R.id.tv_delete_ok);
        tv_tit.setText(title);
        tv_cancle.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // Window attributes are changed after show(), once the dialog window exists.
        dialogDel = builder.show();
        final WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogDel.getWindow().getAttributes();  //获取对话框当前的参数值
        // The dialog is 80% of the screen width, for example 864 pixels on a 1080-pixel-wide
        // display.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialogDel.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * 显示分享dialog
     */
    private void showShare() {
        // Opens the share sheet; each of its rows is bound to onClick, where rl_copy copies the
        // PPT link.
        dialogShare = new Dialog(context, R.style.Theme_Light_Dialog);
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_share, null);

        rl_wx = (RelativeLayout) inflate.findViewById(R.id.rl_wx);
        rl_pyq = (RelativeLayout) inflate.findViewById(R.id.rl_pyq);
        rl_wb = (RelativeLayout) inflate.findViewById(R.id.rl_wb);
        rl_ewm = (RelativeLayout) inflate.findViewById(R.id.rl_ewm);
        rl_dx = (RelativeLayout) inflate.findViewById(R.id.rl_duanxin);
        rl_email = (RelativeLayout) inflate.findViewById(R.id.rl_email);
        rl_copy = (RelativeLayout) inflate.findViewById(R.id.rl_copy);
        rl_wx.setOnClickListener(this);
        rl_pyq.setOnClickListener(this);
        rl_wb.setOnClickListener(this);
        rl_ewm.setOnClickListener(this);
        rl_dx.setOnClickListener(this);
        rl_email.setOnClickListener(this);
        rl_copy.setOnClickListener(this);

        dialogShare.setContentView(inflate);
        Window dialogWindow = dialogShare.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        dialogShare.show();
    }

    private void generateQRImage() {
        String url = "http://web.example/npp/present2GuestA?roomId=";
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable gives back its own bitmap; any other drawable is drawn onto a new
        // ARGB_8888 bitmap of its intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {

            // The drawable must report a positive intrinsic width and height, since
            // Bitmap.createBitmap rejects zero or negative sizes.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Bounds must match the canvas or the drawable renders at its old size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showQRAlert() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        DialogShareImageView dialog = new DialogShareImageView();
        dialog.setRecycleImageWhenStop(false);
        dialog.setImageLongClickSave(path + "/" + mPptBean.getFilename() + "_.png");
        dialog.setImageClickListener();
        dialog
                .withText(mPptBean.getFilename() + "\n长按二维码保存到相册\n点击空白处关闭当前页")
                .withBitmap(shareQR)
                .withFullScreen(true)
                .withScaleable(true)
                .show(((Activity) context).getFragmentManager(), null);
    }

    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Surrounding whitespace is trimmed before the text is placed on the clipboard, and a
        // toast confirms the copy.
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");

    }

    @Override
    public void showFailedError(int code, String msg) {
        // Shows the server message, closes any progress dialog and stops paging so the list does
        // not keep retrying.
        UiUtils.Toast(context, msg.toString());
        UiUtils.hideDialog();
        adapter.notifyDataSetChanged();
        adapter.stopMore();
    }

    @Override
    public void onEmptyOrNull() {
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    public void Multiselect() {

        // Multi-select picker that allows up to 19 images, does not keep earlier selections and
        // tints the status bar; it uses the Glide loader above.
        ImgSelConfig config = new ImgSelConfig.Builder(context, loader)
                // 是否多选
                .multiSelect(true)
                // 是否记住上次选中记录
                .rememberSelected(false)
                // 使用沉浸式状态栏
                .statusBarColor(Color.parseColor("#3F51B5")).maxNum(19)
                .build();

        // Started from the fragment so that the result comes back to this onActivityResult with
        // REQUEST_CODE.
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from this fragment's own picker request that carries
        // data.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Reads the picker's "result" extra, logs each path, then hands the list to
            // ActivityChooseType with type "pic".
            List<String> pathList = data.getStringArrayListExtra("result");

            for (String path : pathList) {
                Logger.d("要添加图片的路径" + path + "\n");
            }
            Intent intent = new Intent(context, ActivityChooseType.class);
            intent.putStringArrayListExtra("path", (ArrayList<String>) pathList);
            intent.putExtra("type", "pic");
            startActivity(intent);


        }
    }

}
