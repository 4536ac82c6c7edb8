/*
 * Lists a user's published albums and audio PPT items in a recycler list, and lets the user open,
 * delete and share each one. A presenter does the network work and answers through the INppView
 * callbacks. refresh asks for albums when type is "first", and otherwise for items that have no
 * album; doGetNpp places the loose items after the albums kept from the last doGetAlbum. The row
 * picked by a tap, a long tap or an adapter action is kept in the position and nppBean fields. The
 * delete, permission and share dialogs read those fields later, so each field must be set before
 * its dialog acts. Sharing builds a link either for the clipboard or for a QR image that carries
 * the launcher icon as its logo.
 */
package com.galtarel.jssq.module.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.galtarel.jssq.App;
import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.NppAdapter;
import com.galtarel.jssq.module.base.BaseFragment;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.presenter.NppPresenter;
import com.galtarel.jssq.module.ui.user.DaKaWebActivity;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.QRCode;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs a context for its presenter and adapter. Rows are either AlbumBean or NppBean, and they
 * are told apart with instanceof wherever a position is used.
 */
public class FabuAlbumFragment extends BaseFragment implements INppView, View.OnClickListener {

    /**
     * Set by the constructor or, when that got null, by onAttach; the presenter, adapter, layout
     * manager and dialogs all use it.
     */
    Context context;
    //个人信息
    UserBean userBean;
    /**
     * "first" makes refresh fetch albums; any other value fetches items that have no album.
     */
    String type;
    NppPresenter nppPresenter;
    Dialog dialogQX;
    Dialog dialogShare;
    RelativeLayout rl_open;
    RelativeLayout rl_close;
    RelativeLayout rl_wx;
    RelativeLayout rl_pyq;
    RelativeLayout rl_wb;
    RelativeLayout rl_dx;
    RelativeLayout rl_email;
    RelativeLayout rl_ewm;
    RelativeLayout rl_copy;
    ImageView iv_open;
    ImageView iv_close;
    private View inflate;
    TextView tv_tit;
    TextView tv_cancle;
    TextView tv_ok;
    private Button cancel;
    private AlertDialog dialogDel;
    RelativeLayout rl_quanxian;
    /**
     * Item that the share, QR and permission actions work on; set by a long tap on an item, by
     * doPosition and by showQuanXian.
     */
    NppBean nppBean;
    /**
     * Albums from the latest doGetAlbum; doGetNpp puts them ahead of the items when it rebuilds
     * the list.
     */
    List<AlbumBean> mList;
    private Dialog dialog;
    int albumId;
    RelativeLayout rl_move;
    /**
     * Picks the wording of the delete prompt; set again on each long tap.
     */
    boolean isNpp;
    /**
     * Adapter position of the last tapped or long-tapped row. Deletion and the permission dialog
     * read it later, and doDeleteAlbum and doDeleteNpp remove this row, so the list must not
     * change between the tap and the reply.
     */
    int position;
    /**
     * Paging marker; refresh puts -1 back both here and in the query map.
     */
    int offset = -1;
    RelativeLayout rl_delete;
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override

        public void onClick(View v) {
        }
    };
    /**
     * Query sent on every refresh. The constructor fills it with -1 for the time range and offset,
     * page 1, limit 10, and the user id as text.
     */
    Map<String, Object> map = new HashMap<>();
    boolean First = true;
    boolean isMove = true;

    RelativeLayout rl_edit;
    RelativeLayout rl_share;
    /**
     * Key of the item being shared or shown in the permission dialog; null or empty counts as an
     * open item.
     */
    private String privateKey = null;

    /**
     * Query parameter name under which generateQRImage appends the key.
     */
    String PRIVATE_KEY = "privateKey";
    /**
     * QR image made by generateQRImage and handed to showQRAlert.
     */
    private Bitmap shareQR;

    @SuppressLint("ValidFragment")
    public FabuAlbumFragment(Context context, UserBean userBean, String type) {
        this.context = context;
        this.userBean = userBean;
        this.type = type;
        // The presenter is made here even when context is null; onAttach then replaces it with one
        // bound to the real context.
        nppPresenter = new NppPresenter(context, this);
        map.put("beginTime", -1);
        map.put("endTime", -1);
        map.put("offset", -1);
        map.put("page", 1);
        map.put("limit", 10);
        map.put("userId", userBean == null ? "" : userBean.getUserId() + ""); // no user cached yet: sent empty
    }

    /**
     * Reads the user saved under the "userBean" key; if that read yields null, userBean is null
     * and userId goes out empty.
     */
    @SuppressLint("ValidFragment")
    public FabuAlbumFragment() {
        // made again by the system (rotation, process death): the stored user, as MyFaBuFragment
        // gives it; onAttach sets the screen
        this(null, (UserBean) SharePrefHelper.getInstance(App.getInstance()).getAsObject("userBean"), "first");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs only when no context was given at construction; a context passed to the constructor
        // is kept, and so is its presenter.
        if (this.context == null) {
            this.context = context;
            nppPresenter = new NppPresenter(context, this);
        }
    }


    @Override
    public void setLayoutManager() {
        layoutManager = new LinearLayoutManager(context);
    }

    @Override
    public void setAdapter() {
        // FABU mode; the adapter is given this fragment, which implements the view callbacks such
        // as doPosition.
        adapter = new NppAdapter(context, FragmentType.FABU, this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        itemDecoration.setPaddingEdgeSide(false);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onRecyclerItemClick(int position) {
        // Albums open in NppListActivity with the album attached, and items open in
        // DaKaWebActivity with the item attached, each with a fade. Both need an attached
        // activity: the first reaches it through getActivity, the second by casting context.
        this.position = position;
        //专辑
        if (adapter.getItem(position) instanceof AlbumBean) {
            albumId = ((AlbumBean) adapter.getItem(position)).getAlbumId();
            Intent intent = new Intent(context, NppListActivity.class);
            intent.putExtra("type", FragmentType.ALBUM);
            intent.putExtra("album", (AlbumBean) adapter.getItem(position));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
        //npp
        else {
            NppBean nppBean = (NppBean) adapter.getItem(position);
            Intent intent = new Intent(context, DaKaWebActivity.class);
            intent.putExtra("nppBean", nppBean);
            int nppId = SharePrefHelper.getInstance(context).getAsInt("currentNppId", 0);
            if (nppId != nppBean.getNppId()) {
            }
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_go_in, R.anim.fade_go_out);

        }
    }

    @Override
    public void onRecyclerItemLongClick(int position) {
        this.position = position;
        // A fresh dialog is made on each long tap, and the menu cases in onClick dismiss it.
        dialog = new Dialog(context, R.style.Theme_Light_Dialog);
        if (adapter.getItem(position) instanceof NppBean) {
            isNpp = true;
            nppBean = (NppBean) adapter.getItem(position);
        } else {
            isNpp = false;
        }

        // A choice in this menu shows the delete prompt, whose buttons come back to onClick. The
        // list index passed to onSelection shadows the row position; the prompt itself does not
        // use it.
        UiUtils.chooseDelete(context, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (isNpp) {
                    showDeleteDialog("是否确定删除此有声PPT");
                } else {
                    showDeleteDialog("是否确定删除此专辑和里面的有声PPT");
                }
                if (adapter.getItem(position) instanceof AlbumBean) {
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Resets paging before each fetch, so a refresh always restarts from offset -1 and page 1.
        offset = -1;
        map.put("offset", -1);
        // Album mode fetches albums; any other type fetches loose items as a first page (loadMore
        // false), so doGetNpp rebuilds the list.
        if ("first".equals(type)) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userBean == null ? "" : userBean.getUserId() + "");
            nppPresenter.getAlbum("/api/npp/getAlbumByUserId", this.map);
        } else {
            nppPresenter.getFabuNpp("/api/npp/nppsWithoutAlbum", this.map, false);
        }

    }

    @Override
    public void loadMore() {
        // No further pages are fetched here; the adapter is only told there is no more to load.
        adapter.stopMore();
    }


    @Override
    public void doGetNpp(List<NppBean> nppBeens, boolean loadMore) {
        // A first page clears the list and lays the stored albums before the items; an empty first
        // page pauses loading more, while an empty later page stops it. For example, 2 albums and
        // 3 items give 5 rows, with the albums at positions 0 and 1.
        if (loadMore == false) {
            adapter.clear();
            adapter.addAll(mList);
            if (nppBeens.isEmpty())
                adapter.pauseMore();
            adapter.addAll(nppBeens);
        } else {
            if (nppBeens.isEmpty())
                adapter.stopMore();
            adapter.addAll(nppBeens);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void doGetLunBoNpp(List<NppBean> nppBeens, boolean isLunBo) {

    }

    @Override
    public void onProgress(long progress, long total, boolean done) {

    }

    @Override
    public void doGetAlbum(List<AlbumBean> albumBeen) {
        // Kept so a later doGetNpp can put the albums back ahead of the items.
        mList = albumBeen;
        adapter.clear();
        adapter.addAll(albumBeen);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doCreateAlbum(AlbumBean albumBean) {
        adapter.add(albumBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doCreatePptDir(DiretoryBean diretoryBean) {

    }

    @Override
    public void doGetNppInfo(NppBean nppBean) {

    }

    @Override
    public void doDeleteAlbum() {
        // Removes the row at the position stored by the last long tap, not one taken from the
        // reply.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doDeleteNpp() {
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doPosition(int position, String action) {
        // Takes its row position from the caller and leaves the position field as it is. An action
        // containing "share" opens the share sheet; any other action only shows a download toast
        // with the title.
        nppBean = (NppBean) adapter.getItem(position);
        if (action.contains("share")) {
            showShare();
        } else {
            UiUtils.Toast(context, "下载" + nppBean.getTitle());
        }

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showFailedError(int code, String message) {

    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onResume() {
        super.onResume();
        isMove = true;
        // The list is fetched again each time the fragment resumes, including after returning from
        // an opened album or item.
        refresh();
    }


    @Override
    public void onClick(View v) {
        // One listener serves the menu, the delete prompt, the permission dialog and the share
        // sheet; each case dismisses the dialog its view belongs to, which must already exist.
        switch (v.getId()) {
            case R.id.rl_quanxian:
                dialog.dismiss();
                showQuanXian();
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            case R.id.rl_edit:
                dialog.dismiss();

                break;
            case R.id.rl_share:
                dialog.dismiss();
                showShare();

                break;
            case R.id.rl_delete:
                dialog.dismiss();
                if (isNpp)
                    showDeleteDialog("是否确定删除此有声PPT");
                else
                    showDeleteDialog("是否确定删除此专辑和里面的有声PPT");
                break;
            case R.id.tv_delete_cacle:
                dialogDel.dismiss();
                break;
            case R.id.tv_delete_ok:
                dialogDel.dismiss();
                // Deletes by the id of the row at the stored position, an item by nppId and an
                // album by albumId; doDeleteNpp or doDeleteAlbum then remove the row at that same
                // position.
                if (adapter.getItem(position) instanceof NppBean) {
                    NppBean nppBean = (NppBean) adapter.getItem(position);
                    Map<String, Object> map = new HashMap<>();
                    map.put("nppId", nppBean.getNppId());
                    nppPresenter.deletNpp(map);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("albumId", ((AlbumBean) adapter.getItem(position)).getAlbumId());
                    nppPresenter.deleteAlbum(map);
                }
                break;
            // Only swaps which tick icon shows and closes the dialog; no request is sent here.
            case R.id.rl_open:
                iv_close.setVisibility(View.GONE);
                iv_open.setVisibility(View.VISIBLE);
                dialogQX.dismiss();
                break;
            case R.id.rl_close:
                dialogQX.dismiss();
                iv_close.setVisibility(View.VISIBLE);
                iv_open.setVisibility(View.GONE);
                break;
            case R.id.rl_wx:
                dialogShare.dismiss();
                break;
            case R.id.rl_pyq:
                dialogShare.dismiss();
                break;
            case R.id.rl_wb:
                dialogShare.dismiss();
                break;
            case R.id.rl_duanxin:
                dialogShare.dismiss();
                break;
            case R.id.rl_email:
                dialogShare.dismiss();
                break;
            case R.id.rl_copy:
                dialogShare.dismiss();
                // The copied link uses the mobile player path with only the item id, so nppId 42
                // fills the %d with 42. Unlike the QR link, it carries no user id, htmlUrl or key.
                String url = "https://www.lecture-app.example/npp/player2Mobile1?nppId=%d";
                int nppId = nppBean.getNppId();
                url = String.format(url, nppId);
                FabuAlbumFragment.copy(url, context);
                break;
            case R.id.rl_ewm:
                // Builds the QR before closing the sheet; nppBean must already point at the item
                // to share.
                generateQRImage();
                dialogShare.dismiss();
                break;
        }
    }

    private void showQuanXian() {
        dialogQX = new Dialog(context, R.style.Theme_Light_Dialog);
        // Reads the item at the stored position, so that row must be an NppBean.
        nppBean = (NppBean) adapter.getItem(position);
        privateKey =  nppBean.getPrivateKey();
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_quanxian, null);
        rl_open = (RelativeLayout) inflate.findViewById(R.id.rl_open);
        rl_close = (RelativeLayout) inflate.findViewById(R.id.rl_close);
        iv_open = (ImageView) inflate.findViewById(R.id.iv_open);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);

        //如果有私钥那么是关闭权限
        if (privateKey != null && !privateKey.isEmpty()) {
            iv_open.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_open.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
        }

        // Both rows come back to onClick, which toggles the icons and closes this dialog.
        rl_open.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        dialogQX.setContentView(inflate);
        Window dialogWindow = dialogQX.getWindow();
        // Docked to the bottom of the screen; the width is taken from the display size.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        lp.width = d.getWidth();
        dialogQX.show();
    }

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
        // The window exists only after show, so its width is changed afterwards; on a display 1080
        // px wide, 0.9 gives 972 px.
        dialogDel = builder.show();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogDel.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogDel.getWindow().setAttributes(p);


    }

    private void showShare() {
        // A new share sheet is inflated on each call and replaces the row fields; every row
        // reports back to onClick, which closes the sheet.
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
        privateKey = nppBean.getPrivateKey();

        // Items with no htmlUrl use the plain player path, and the others use the mobile one.
        String url = (nppBean.getHtmlUrl() == null || nppBean.getHtmlUrl().isEmpty()) ?
                "https://www.lecture-app.example/npp/player?nppId=%d"
                : "https://www.lecture-app.example/npp/player2Mobile1?nppId=%d";
        // 在URL尾部增加用户Id、htmlUrl以及私钥
        url = String.format(url, nppBean.getNppId()) + "&" +
                "userId" + "=" + nppBean.getUserId() +
                "&" + "htmlUrl" + "=" + (nppBean.getHtmlUrl() == null ? "" : nppBean.getHtmlUrl())
                + ((privateKey == null || privateKey.isEmpty())
                ? "" :
                "&" + PRIVATE_KEY + "=" + privateKey);

        // 500 is passed as the QR size, and the launcher icon, turned into a bitmap, becomes the
        // logo.
        shareQR = QRCode.createQRCodeWithLogo5(url, 500,
                drawableToBitmap(this.getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size, which must be positive for createBitmap to succeed.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showQRAlert() {
        String path = null;
        // The app folder is looked up and created only when external storage is mounted; otherwise
        // path stays null.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            path = PackageInfoTool.getInstance(this.context).initAppCacheAndAppPath().getAppPath();
            File file = new File(path);
            if(!file.exists())
                file.mkdir();

        }
        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        // A long press saves the image into the app folder as title_id.png; for example, title
        // "A/B" with id 42 gives A_B_42.png.
        dialogImageView.setImageLongClickSave((path + "/"+toFileNamePart(nppBean.getTitle())+"_"+nppBean.getNppId()+".png"));
        dialogImageView.setImageClickListener();
        // Shown full screen and zoomable through the host activity's fragment manager, so context
        // must be an Activity.
        dialogImageView.withText(nppBean.getTitle()+"\n长按二维码保存到相册\n点击空白处关闭当前页").withBitmap(shareQR)
                .withFullScreen(true).withScaleable(true)
                .show(((Activity) this.context).getFragmentManager(), null);
    }
    /**
     * Replaces '/', '\' and NUL with '_' so the title stays a single file name part; a null title
     * becomes the text "null".
     */
    private static String toFileNamePart(String name) {
        return String.valueOf(name).replaceAll("[/\\\\\\x00]", "_");
    }

    /**
     * Puts the trimmed text on the clipboard through the plain-text setText call and confirms with
     * a toast; content must not be null.
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }


}
