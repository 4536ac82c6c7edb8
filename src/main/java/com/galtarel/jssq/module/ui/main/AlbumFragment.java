/*
 * Shows the items of one album in a list, loaded by album id through NppPresenter, which reports
 * back through the INppView callbacks below. refresh runs on every onResume and after each delete,
 * and reloads both the album's items and the user's album list. A long press or an adapter action
 * (doPosition) first records the item index in the shared field position, and sets nppBean,
 * description and url for actions. Bottom dialogs for permission, sharing, delete confirmation and
 * a QR image all send their clicks to onClick, so those fields must be set before the dialog that
 * reads them opens.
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
import android.os.Environment;
import android.support.annotation.NonNull;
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
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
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

@SuppressLint("ValidFragment")

public class AlbumFragment extends BaseFragment implements INppView, View.OnClickListener {

    Context context;
    NppPresenter nppPresenter;
    private Dialog dialog;
    private View inflate;
    private Button cancel;
    List<AlbumBean> mList;
    int albumId;
    int position;
    String url;
    /**
     * Request parameters for the album's item list. The constructor fills it once with the album
     * id as a string, and refresh sends it each time.
     */
    Map<String, Object> map = new HashMap<>();
    private AlertDialog dialogDel;
    TextView tv_cancle, tv_ok;
    TextView tv_tit;
    /**
     * The item most recently chosen by a long press, doPosition, showQuanXian or generateQRImage.
     * The share and album-cover click cases read it.
     */
    NppBean nppBean ;
    /**
     * Set on each long press: true when the pressed item is an NppBean. It picks which delete
     * prompt is shown.
     */
    boolean isNpp;
    public AlbumFragment() {

    }

    Dialog dialogQX;
    RelativeLayout rl_quanxian, rl_edit, rl_share, rl_move, rl_delete;
    /**
     * 分享弹窗
     */
    Dialog dialogShare;
    RelativeLayout rl_wx, rl_pyq, rl_wb, rl_dx, rl_email, rl_copy, rl_ewm;

    RelativeLayout rl_open, rl_close, rl_face;
    ImageView iv_open, iv_close;


    /**
     * Sets the context, the presenter and the album id that refresh, onClick and the album-cover
     * request depend on.
     */
    @SuppressLint("ValidFragment")
    public AlbumFragment(Context context, AlbumBean albumBean) {
        this.context = context;
        nppPresenter = new NppPresenter(context, this);
        albumId = albumBean.getAlbumId();
        map.put("albumId", albumBean.getAlbumId() + "");

    }

    @Override
    public void setLayoutManager() {
        layoutManager = new LinearLayoutManager(context);
    }

    @Override
    public void setAdapter() {
        adapter = new NppAdapter(context, FragmentType.ALBUM, this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onRecyclerItemClick(int position) {
        // The adapter item is cast straight to NppBean and passed whole as the "nppBean" extra to
        // the web activity.
        NppBean nppBean = (NppBean) adapter.getItem(position);
        Intent intent = new Intent(context, DaKaWebActivity.class);
        intent.putExtra("nppBean", nppBean);
        int nppId = SharePrefHelper.getInstance(context).getAsInt("currentNppId", 0);
        if (nppId != nppBean.getNppId())
        {
        }
        // The context must be an Activity, because it is cast to one to apply the fade transition
        // after the start.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_go_in, R.anim.fade_go_out);
    }

    /**
     * 有声词的长按事件处理
     * @param position
     */
    @Override
    public void onRecyclerItemLongClick(int position) {
        // Stores the pressed index before any dialog opens, because the delete-confirm click later
        // reads this field, not a parameter.
        this.position = position;
        // This dialog is the one that the rl_quanxian, btn_cancel, rl_edit, rl_share, rl_move and
        // rl_delete click cases dismiss.
        dialog = new Dialog(context, R.style.Theme_Light_Dialog);
       if (adapter.getItem(position) instanceof NppBean)/*列表中的NPPBEAN，即是有声词列表*/
       {
           isNpp=true;
           nppBean=(NppBean)adapter.getItem(position);
       }else{
           isNpp=false;
       }

        // The chooser's callback gets its own position argument, which is the index of the chosen
        // entry and hides the field of the same name. The prompt text depends only on isNpp.
        UiUtils.chooseDelete(context, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog,
                                    View itemView, int position,
                                    CharSequence text) {
                if (isNpp) {
                    showDeleteDialog("是否确定删除此有声PPT");
                }
                else
                {
                    showDeleteDialog("是否确定删除此专辑和里面的有声PPT");
                }

                if (adapter.getItem(position) instanceof AlbumBean) {
                }
            }
        });
    }

    /**
     * 刷新方法，在onResume时被调用
     */
    @Override
    public void refresh() {
        // The album request goes first with the field map, and false marks it as a first page, so
        // doGetNpp replaces the list.
        nppPresenter.getNpp("getNppByAlbumId", map,false);
        // This local map hides the field map and carries only the user id for the album-list
        // request.
        Map<String, Object> map = new HashMap<>();
        SharePrefHelper share = SharePrefHelper.getInstance(context);
        // Without a stored userBean (its profile never arrived) the userId is sent empty.
        UserBean userBean = (UserBean) share.getAsObject("userBean");
        map.put("userId", userBean == null ? "" : userBean.getUserId() + "");
        nppPresenter.getAlbum("/api/npp/getAlbumByUserId", map);
    }

    @Override
    public void loadMore() {
        // The list never asks the presenter for a further page, so load-more ends at once.
        adapter.stopMore();
    }

    @Override
    public void doGetNpp(List<NppBean> nppBeens, boolean loadMore) {
        // A first page replaces the list. An empty first page pauses load-more and leaves the list
        // empty, while an empty later page stops it. For example, 0 items with loadMore false
        // calls pauseMore, then clear, then addAll of nothing.
        if (!loadMore) {
            if(nppBeens.isEmpty()){
                adapter.pauseMore();
            }
            adapter.clear();
            adapter.addAll(nppBeens);
        } else {
            if(nppBeens.isEmpty()){
                adapter.stopMore();
            }
            adapter.addAll(nppBeens);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doGetLunBoNpp(List<NppBean> nppBeens, boolean isLunBo) {

    }

    @Override
    public void doGetAlbum(List<AlbumBean> albumBeen) {
        // The album list reported by the presenter is kept as given, with no copy.
        mList = albumBeen;
    }

    @Override
    public void doCreateAlbum(AlbumBean albumBean) {
    }

    @Override
    public void doCreatePptDir(DiretoryBean diretoryBean) {

    }

    @Override
    public void doGetNppInfo(NppBean nppBean) {
    }

    /**
     * 删除专辑，刷新列表
     */
    @Override
    public void doDeleteAlbum() {
        // Reloads the list from the server, not just the adapter.
        refresh();
    }

    /**
     * 删除有声ppt，刷新列表
     */
    @Override
    public void doDeleteNpp() {
        refresh();
    }

    /**
     * doPosition 分享Npp/下载Npp
     *
     * @param position
     * @param action
     */
    @Override
    public void doPosition(int position, String action) {
        this.position = position;
        // Sets the fields that the share clicks read later: nppBean, description and, in the share
        // branch, url.
        nppBean = (NppBean) adapter.getItem(position);
        description = nppBean.getDescription();
        // A null or empty description falls back to an author line built from the nickname.
        if (description == null || description.isEmpty()) {
            description = "作者：" + nppBean.getNickname();
        }
        // Any action string containing "share" opens the share dialog. Every other action only
        // shows a download toast. url is set right after the dialog opens, which is still before
        // the user can tap a share target.
        if (action.contains("share")) {
            showShare();
            url = "http://api.host.example/npp/player2Mobile1?nppId="+nppBean.getNppId();
        } else {
            UiUtils.Toast(context, "下载" + nppBean.getTitle());
        }
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void showFailedError(int code, String message) {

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

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the fragment, so the list is reloaded each time it becomes
        // visible.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // Clicks from every dialog this fragment builds arrive here, told apart by view id, so a
        // new dialog button needs both a listener pointing at this fragment and a case below.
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
                if (adapter.getItem(position) instanceof NppBean) {
                    NppBean nppBean = (NppBean) adapter.getItem(position);
                } else {
                    String pptName=((AlbumBean)adapter.getItem(position)).getTitle();
                    UiUtils.showInputDialog(context,"更改专辑名称",1,18,pptName, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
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
                break;
            case R.id.rl_delete:
                dialog.dismiss();
                showDeleteDialog("是否确定删除此有声PPT");
                break;
            case R.id.tv_delete_cacle:
                dialogDel.dismiss();
                break;
            // Deletes use the field position from the last long press. For an NppBean the
            // presenter is sent its nppId, and a success reaches doDeleteNpp, which refreshes the
            // list.
            case R.id.tv_delete_ok:
                dialogDel.dismiss();
                if (adapter.getItem(position) instanceof NppBean) {
                    NppBean nppBean = (NppBean) adapter.getItem(position);
                    Map<String, Object> map = new HashMap<>();
                    map.put("nppId", nppBean.getNppId());
                    nppPresenter.deletNpp(map);
                } else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("albumId", ((AlbumBean) adapter.getItem(position)).getAlbumId());
                }
                break;
            // The open and close rows swap which of the two icons is visible in the permission
            // dialog, then pass the stored position to SetNppStates.
            case R.id.rl_open:
                iv_close.setVisibility(View.GONE);
                iv_open.setVisibility(View.VISIBLE);
                SetNppStates(position);
                dialogQX.dismiss();
                break;
            case R.id.rl_close:
                dialogQX.dismiss();
                iv_close.setVisibility(View.VISIBLE);
                iv_open.setVisibility(View.GONE);
                SetNppStates(position);
                break;
            // Sends the thumbnail of the last chosen item together with this fragment's album id
            // to set the album cover.
            case R.id.rl_setting:
                Map<String, Object> albumF = new HashMap<>();
                albumF.put("thumbMedium", nppBean.getThumb());
                albumF.put("albumId", albumId);
                nppPresenter.setAlbumFace("api/npp/updateAlbumThumb", albumF);
                break;
            case R.id.rl_wx:
                // The two chat cases build the same scene from nppBean, description and url, which
                // doPosition must have set. They differ only in the third argument and in the SDK
                // call. The thumbnail gets "http:" put before it.
                scene = new SocialShareScene(0, "讲师神器", 2, nppBean.getTitle(), description, "http:" + nppBean.getThumb(), url);
                SocialSDK.setDebugMode(true);
                SocialSDK.shareToWeChat(context, "YOUR_WECHAT_APP_ID", scene);
                dialogShare.dismiss();
                break;
            case R.id.rl_pyq:
                scene = new SocialShareScene(0, "讲师神器", 3, nppBean.getTitle(), description, "http:" + nppBean.getThumb(), url);
                SocialSDK.setDebugMode(true);
                SocialSDK.shareToWeChatTimeline(context, "YOUR_WECHAT_APP_ID", scene);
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
            // This local url hides the field. %d is replaced by the item's nppId, so an nppId of
            // 42 ends the link with "nppId=42", and copy then trims it.
            case R.id.rl_copy:
                dialogShare.dismiss();
                String url = "https://www.share.host.example/npp/player2Mobile1?nppId=%d";
                int nppId = ((NppBean) adapter.getItem(position)).getNppId();
                url = String.format(url, nppId);
                copy(url, context);
                break;
            case R.id.rl_ewm:
                generateQRImage();
                dialogShare.dismiss();
                break;
        }
    }

    /**
     * 设置有声词状态
     *
     * @param position
     */
    public void SetNppStates(int position) {

    }

    /**
     * A length threshold used only in showPrivateKey's comparison.
     */
    private static final int PRIVATE_KEY_LENGTH = 4;
    String mPrivateKey;
    private String privateKey = null;
    /**
     * The query parameter name under which generateQRImage adds a non-empty private key.
     */
    String PRIVATE_KEY = "privateKey";
    String description;
    /**
     * Returns mPrivateKey as it stands, whatever its length.
     */
    private String showPrivateKey()
    {
        if (null != mPrivateKey && mPrivateKey.length() < PRIVATE_KEY_LENGTH)
        {
        }
        return mPrivateKey;
    }

    /**
     * 权限设置
     */
    private void showQuanXian() {
        dialogQX = new Dialog(context, R.style.Theme_Light_Dialog);
        // Re-reads the item at position, so the icons match that item's current private key.
        nppBean = (NppBean) adapter.getItem(position);
        privateKey = nppBean.getPrivateKey();
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_quanxian, null);
        rl_open = (RelativeLayout) inflate.findViewById(R.id.rl_open);
        rl_close = (RelativeLayout) inflate.findViewById(R.id.rl_close);
        iv_open = (ImageView) inflate.findViewById(R.id.iv_open);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
       // A non-empty private key shows the closed icon. A null or empty key shows the open icon.
       if (privateKey != null && !privateKey.isEmpty()) {
            iv_open.setVisibility(View.GONE);
            iv_close.setVisibility(View.VISIBLE);
        } else {
            iv_open.setVisibility(View.VISIBLE);
            iv_close.setVisibility(View.GONE);
        }
        rl_open.setOnClickListener(this);
        rl_close.setOnClickListener(this);
        dialogQX.setContentView(inflate);
        Window dialogWindow = dialogQX.getWindow();
        // Anchors the dialog to the bottom of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        lp.width = display.getWidth();
        dialogQX.show();
    }

    /**
     * 分享
     */
    private void showShare() {
        // The seven share rows send their clicks to onClick, which dismisses this dialog after
        // each one.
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

    /**
     * 删除确认对话框
     */
    private void showDeleteDialog(String title) {
        // The title, cancel and confirm views are kept in fields. The confirm case in onClick
        // relies on dialogDel being the last dialog shown here.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.layout_dialog_delete, null);
        builder.setView(view);
        tv_tit = (TextView) view.findViewById(R.id.tv_delete);
        tv_cancle = (TextView) view.findViewById(R.id.tv_delete_cacle);
        tv_ok = (TextView) view.findViewById(R.id.tv_delete_ok);
        tv_tit.setText(title);
        tv_cancle.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        dialogDel = builder.show();
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialogDel.getWindow().getAttributes();
        // Sets the width to 80 percent of the display width, so a 1080 px wide display gives 864
        // px. It is set after show(), so it applies to the window that is showing.
        params.width = (int) (display.getWidth() * 0.8);
        dialogDel.getWindow().setAttributes(params);
    }

    /**
     * The QR bitmap that generateQRImage builds and showQRAlert displays.
     */
    private Bitmap shareQR;
    private SocialShareScene scene;
    private void generateQRImage() {
        nppBean = (NppBean) adapter.getItem(position);
        privateKey = nppBean.getPrivateKey();
        String wapApi = "https://www.share.host.example/npp/player2Mobile1?nppId=%d";
        String pcApi = "https://www.share.host.example/npp/player?nppId=%d";
        // A non-empty htmlUrl selects the mobile player path, and a null or empty one selects the
        // PC player path. Either way the nppId replaces %d.
        String url = String.format((nppBean.getHtmlUrl() == null || nppBean.getHtmlUrl().isEmpty()) ? pcApi : wapApi, nppBean.getNppId());
        // userId and htmlUrl are always appended, with a null htmlUrl written as empty. The key
        // parameter is added only for a non-empty key. For example, nppId 7, userId 3, no htmlUrl
        // and no key give the PC path with "nppId=7&userId=3&htmlUrl=".
        url += "&userId=" + nppBean.getUserId()+"&htmlUrl=" + (nppBean.getHtmlUrl() == null ? "": nppBean.getHtmlUrl())+ ((privateKey != null && !privateKey.isEmpty())?("&" + PRIVATE_KEY +"=" + privateKey):"");
        // Encodes the link into a 500-pixel QR image, with the launcher icon as its logo.
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable gives back its own bitmap, not a copy. Any other drawable is drawn onto
        // a new ARGB_8888 bitmap of its intrinsic size, which must be positive, since createBitmap
        // rejects zero or negative sizes.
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
        // The save path is looked up, and its directory created, only when external storage is
        // mounted. mkdir creates just the last folder of the path.
        String SDCARD= Environment.getExternalStorageState() ;
        if (SDCARD.equals(Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath();
            File f=new File(path);
            if(!f.exists()){
                f.mkdir();
            }
        }
        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        // The long-press save file is named from the title and nppId, so a title of "Intro" with
        // id 7 saves as "Intro_7.png" in that directory.
        dialogImageView.setImageLongClickSave(path + "/" + nppBean.getTitle() + "_" + nppBean.getNppId() + ".png");
        dialogImageView.setImageClickListener();
        // The dialog is shown through the Activity's fragment manager, so the context must be an
        // Activity.
        dialogImageView.withText(nppBean.getTitle() + "\n长按二维码保存到相册\n点击空白处关闭当前页").withBitmap(shareQR).withFullScreen(true).withScaleable(true).show(((Activity) context).getFragmentManager(), null );
    }

    /**
     * 复制网络地址
     *
     * @param content
     * @param context
     */
    public static void copy(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims the text before placing it on the clipboard through the older
        // ClipboardManager.setText API, then confirms with a toast.
        clipboard.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }
}
