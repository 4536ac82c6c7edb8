/*
 * Shows a user's published albums and npp items in one list, and drives delete, privacy, share,
 * QR, download and video-building actions from that list. NppPresenter loads pages through a query
 * map whose offset refresh and loadMore change; the results arrive in doGetAlbum and doGetNpp, and
 * doGetAlbum must run before a refreshing doGetNpp because the refresh puts mList first. Click
 * handlers record position, nppBean and isNpp, which the dialogs built here later read; every
 * dialog row sends its taps to the one onClick. A download fetches npp info, parses its action
 * list, and saves slide images and audio under the app path. createVideo then turns those files
 * into a timeline and runs native ffmpeg commands on a background task.
 */
package com.galtarel.jssq.module.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elbbbird.android.socialsdk.SocialSDK;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.App;
import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.NppAdapter;
import com.galtarel.jssq.module.base.BaseFragment;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.net.ServiceFactory;
import com.galtarel.jssq.module.presenter.NppPresenter;
import com.galtarel.jssq.module.ui.user.DaKaWebActivity;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.QRCode;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * Acts as the list screen, the presenter's view callback and the click listener for every dialog
 * it builds, so most state lives in fields shared between these roles.
 */
@SuppressLint("ValidFragment")
public class FabuFragment extends BaseFragment implements INppView, View.OnClickListener {
    Context context;
    UserBean userBean;
    String type;
    NppPresenter nppPresenter;
    /**
     * Paging offset sent as "offset": -1 after a refresh, then raised by 10 for each loadMore.
     */
    int offset = -1;
    ImageView iv_close, iv_open;
    /**
     * Rows found in the inflated dialog layouts; each one routes taps to onClick by view id.
     */
    RelativeLayout rl_open, rl_close, rl_edit, rl_share, rl_delete, rl_quanxian, rl_wx, rl_pyq, rl_wb, rl_ewm, rl_dx, rl_email, rl_copy, rl_move;
    /**
     * The npp last chosen by a long click, doPosition or showQuanXian; the share, copy, QR and
     * download handlers read it.
     */
    NppBean nppBean;
    private Dialog dialog;
    private AlertDialog dialogDel;
    String description;
    TextView tv_tit, tv_cancle, tv_ok;
    int albumId;
    /**
     * Query for "api/npp": beginTime and endTime -1, page 1, limit 10 and the user id, with only
     * offset rewritten by refresh and loadMore.
     */
    Map<String, Object> map = new HashMap<>();
    /**
     * Adapter index of the last clicked or long-clicked row; the delete confirmation and
     * doDeleteAlbum/doDeleteNpp act on it.
     */
    int position;
    /**
     * Chooses the wording of the delete prompt: npp or album with its contents.
     */
    boolean isNpp;
    Dialog dialogQX;
    private View inflate;
    /**
     * Share link built in doPosition and passed to both WeChat scenes as the target.
     */
    String url;
    /**
     * Albums from the last doGetAlbum, placed ahead of the npp items on every refresh.
     */
    List<AlbumBean> mList;
    boolean First = true;
    /**
     * onResume sets it true; when false, loadMore restarts at offset -1 instead of advancing.
     */
    boolean isMove = true;
    /**
     * Local slide image paths; index page-1 holds the file for page, which createVideo relies on.
     */
    List<String> listPath = new ArrayList<>();
    /**
     * Download folder, the app path plus "/video"; audio, slides and the finished video all go
     * here.
     */
    String H5_ABS_PATH;

    public FabuFragment() {
        // made again by the system (rotation, process death): the stored user, as MyFaBuFragment
        // gives it; onAttach sets the screen
        this(null, (UserBean) SharePrefHelper.getInstance(App.getInstance()).getAsObject("userBean"), "first");
    }

    /**
     * The null check keeps a context and presenter given to the constructor. A fragment made by
     * the empty constructor has a null context, so here it gets the attached context and a new
     * presenter in place of the one built with null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
            nppPresenter = new NppPresenter(context, this);
        }
    }

    /**
     * The system recreates fragments through the empty constructor, which takes the stored user;
     * onAttach then gives it the screen and the presenter.
     */
    public FabuFragment(Context context, UserBean userBean, String type) {
        //新建一个构造方法传入主界面和初始化参数即可
        this.context = context;
        this.userBean = userBean;
        this.type = type;
        // Built with whatever context was passed, possibly null; onAttach replaces it in that
        // case.
        nppPresenter = new NppPresenter(context, this);
        map.put("beginTime", -1);
        map.put("endTime", -1);
        map.put("offset", -1);
        map.put("page", 1);
        map.put("limit", 10);
        map.put("userId", userBean == null ? "" : "" + userBean.getUserId()); // no user cached yet: sent empty

    }

    @Override
    public void setLayoutManager() {
        layoutManager = new LinearLayoutManager(context);
    }

    @Override
    public void setAdapter() {
        // Tagged with FragmentType.FABU and given this fragment as its callback target.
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
        // Stored so later callbacks can still find the row.
        this.position = position;
        //判断点击的是专辑还是有声课件
        if (adapter.getItem(position) instanceof AlbumBean) {
            // Albums open their own list screen; every other row is cast to NppBean, so the
            // adapter is expected to hold only these two types.
            albumId = ((AlbumBean) adapter.getItem(position)).getAlbumId();
            Intent intent = new Intent(context, NppListActivity.class);
            intent.putExtra("type", FragmentType.ALBUM);
            intent.putExtra("album", (AlbumBean) adapter.getItem(position));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            NppBean nppBean;
            nppBean = (NppBean) adapter.getItem(position);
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
        // This is the dialog that the rl_quanxian, rl_edit, rl_share, rl_delete and btn_cancel
        // cases in onClick dismiss.
        dialog = new Dialog(context, R.style.Theme_Light_Dialog);
        if (adapter.getItem(position) instanceof NppBean) {
            isNpp = true;
            nppBean = ((NppBean) adapter.getItem(position));
        } else {
            isNpp = false;
        }
        // Any entry chosen from the list leads to the same confirmation; the prompt depends only
        // on isNpp set above.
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

    /**
     * Passing false makes doGetNpp clear the list and rebuild it from albums plus the first page.
     */
    @Override
    public void refresh() {
        offset = -1;
        map.put("offset", offset);
        nppPresenter.getFabuNpp("api/npp", map, false);
    }

    /**
     * After a refresh the first call sends -1 + 10 = 9, the next 19, and so on, appending results
     * with loadMore = true.
     */
    @Override
    public void loadMore() {
        if (!isMove) {
            offset = -1;
        } else {
            offset = offset + 10;
        }
        map.put("offset", offset);
        nppPresenter.getFabuNpp("api/npp", map, true);
    }


    @Override
    public void doGetAlbum(List<AlbumBean> albumBeen) {
        // Kept because the later doGetNpp refresh clears the adapter and adds these back first.
        mList = albumBeen;
        adapter.clear();
        adapter.addAll(albumBeen);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doGetNpp(List<NppBean> nppBeens, boolean loadMore) {
        // Refresh: albums first, then the new npp page. An empty page calls pauseMore. On a load
        // more an empty page calls stopMore, and anything returned is appended.
        if (!loadMore) {
            adapter.clear();
            adapter.addAll(mList);
            if (nppBeens.isEmpty()) {
                adapter.pauseMore();
            }
            adapter.addAll(nppBeens);
        } else {
            if (nppBeens.isEmpty()) {
                adapter.stopMore();
            }
            adapter.addAll(nppBeens);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Every return to the screen resets paging and reloads from the first page.
        super.onResume();
        isMove = true;
        refresh();
    }

    @Override
    public void doGetLunBoNpp(List<NppBean> nppBeens, boolean isLunBo) {

    }

    @Override
    public void doCreateAlbum(AlbumBean albumBean) {
        // New albums go to the end of the list, not ahead of the npp items.
        adapter.add(albumBean);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doCreatePptDir(DiretoryBean diretoryBean) {

    }

    @Override
    public void doDeleteAlbum() {
        // Relies on position still pointing at the row that was confirmed for deletion.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doDeleteNpp() {
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the passed index, not the position field. With no description the share text falls back
     * to the author's nickname. A value of s containing "share" opens the share dialog; anything
     * else requests npp info, which returns in doGetNppInfo.
     */
    @Override
    public void doPosition(int position, String s) {
        nppBean = (NppBean) adapter.getItem(position);
        description = nppBean.getDescription();
        if (description == null || description.isEmpty()) {
            description = "作者：" + nppBean.getNickname();
        }
        if (s.contains("share")) {
            url = "http://app.vendor.example/npp/player2Mobile1?nppId=" + nppBean.getNppId();
            showShare();
        } else {
            UiUtils.Toast(context, "下载" + nppBean.getTitle());
            // A local map, so the list query in the field map is left as it was.
            Map<String, Object> map = new HashMap<>();
            map.put("nppId", nppBean.getNppId());
            nppPresenter.getNppInfo(map);
        }
    }

    @Override
    public void doGetNppInfo(NppBean data) {
        // Recomputed on each call; createVideo and the download callbacks build their file names
        // from it.
        H5_ABS_PATH = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath() + "/" + "video";
        list = new ArrayList<>();
        String action = data.getActionList();
        // Every '/' is removed from the action list before it is parsed as a JSON array.
        action = action.replace("/", "");
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //解析数据
        int count = 0;
        // count ends as the highest page any action names; actions on pages 1, 3 and 2 give count
        // 3, so sb1 to sb3 are fetched.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
            ActionBean actionBean = new ActionBean(jsonObject);
            if (actionBean.getPage() > count) {
                count = actionBean.getPage();
            }
            list.add(actionBean);
        }
        //下载图片
        int lastSlash = nppBean.getHtmlUrl() == null ? -1 : nppBean.getHtmlUrl().lastIndexOf("/");
        // The segment hashed into the static image URL is the 32 characters right before the last
        // slash of htmlUrl; for ".../html/<32 chars>/index.html" that is the <32 chars> part. An
        // npp without such a htmlUrl (null, empty or shorter) has no slide images to fetch, only
        // its audio.
        int md5Start = lastSlash - 32;
        String md5 = md5Start < 0 ? null : nppBean.getHtmlUrl().substring(md5Start, lastSlash);
        // Pages run from 1, matching the sb<i>.png names; the loop does nothing when md5 is null.
        for (int i = 1; md5 != null && i <= count; i++) {
            // Base host is NetApi.SERVER when set, else the fixed host; for i = 2 the file is
            // .../html/<md5>/data/pres/sb2.png.
            String url = (NetApi.SERVER != null ? NetApi.SERVER : "http://static.vendor.example") + "/html/" + md5 + "/data/pres/sb" + i + ".png";
            // The anonymous subscriber needs an effectively final copy of i.
            final int finalI = i;
            ServiceFactory.INSTANCE(context).download(url, H5_ABS_PATH, "sb" + i + ".png", new Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(Object o) {
                    o.toString();
                    // Looks for "<name>.tmp" in the folder and, when present, renames it to the
                    // final name; if it is absent nothing changes.
                    File file = new File(H5_ABS_PATH + "/" + "sb" + finalI + ".png" + ".tmp");
                    if (file.exists()) {
                        File newFile = new File(H5_ABS_PATH + "/" + "sb" + finalI + ".png");
                        file.renameTo(newFile);
                    }

                }
            });
            // Added when the request is made, not when it finishes, so the list is in page order
            // even though downloads complete in any order.
            listPath.add(H5_ABS_PATH + "/" + "sb" + i + ".png");
        }
        // The scheme is prefixed to the stored audio URL. The file is named after data's id, while
        // createVideo looks for nppBean's id, so both must be the same npp.
        String MP3url = "http:" + nppBean.getAudioUrlMp3();
        ServiceFactory.INSTANCE(context).download(MP3url, H5_ABS_PATH, data.getNppId() + ".mp3", new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                o.toString();
                Logger.d("下载音频成功");
                File file = new File(H5_ABS_PATH + "/" + data.getNppId() + ".mp3" + ".tmp");
                if (file.exists()) {
                    File newFile = new File(H5_ABS_PATH + "/" + data.getNppId() + ".mp3");
                    file.renameTo(newFile);
                }

            }
        });
    }

    /**
     * Fixed external folder for the intermediates concat.txt, output.mp4, temp1.mp4 and temp2.mp4.
     */
    static String sourceFolderPath = "/storage/emulated/0/test/";

    /**
     * Builds the timeline from list and listPath and starts the background build. Page 0 is
     * treated as page 1, so an action on page 3 at time 40 adds listPath[2] at 40 seconds.
     * addImage drops times outside 0 to duration and images not yet on disk.
     */
    private void createVideo() {
        dialogp = new ProgressDialog(context);
        dialogp.setTitle("提示");
        dialogp.setMessage("正在生成视频，请稍候...");
        // Fixed video length in seconds; addImage rejects any action time above it.
        duration = 169;

        for (int i = 0; i < list.size(); i++) {
            ActionBean actionBean = list.get(i);
            int page = actionBean.getPage();
            long time = actionBean.getTime();
            if (page == 0) {
                page = 1;
            }
            addImage(listPath.get(page - 1), (int) time);
        }
        // Audio and output both use nppBean's id, e.g. "7.mp3" into "7endOutput.mp4".
        this.startCreateVideo(H5_ABS_PATH + "/" + nppBean.getNppId() + ".mp3", H5_ABS_PATH + "/" + nppBean.getNppId() + "endOutput.mp4");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Actions parsed in doGetNppInfo, kept in JSON order; createVideo reads them in that order.
     */
    List<ActionBean> list;

    @Override
    public void onClick(View v) {
        // One listener serves the long-click, delete, privacy and share dialogs, so the ids here
        // come from several layouts.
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
                if (isNpp) {
                    showDeleteDialog("是否确定删除此有声PPT");
                } else {
                    showDeleteDialog("是否确定删除此专辑和里面的有声PPT");
                }

                break;
            case R.id.tv_delete_cacle:
                dialogDel.dismiss();
                break;
            case R.id.tv_delete_ok:
                dialogDel.dismiss();
                // Picks the request by the type of the item at position, not by isNpp; removing
                // the row is left to doDeleteNpp or doDeleteAlbum.
                if (adapter.getItem(position) instanceof NppBean) {
                    NppBean nppBean0 = ((NppBean) adapter.getItem(position));
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("nppId", nppBean0.getNppId());
                    nppPresenter.deletNpp(map1);
                } else {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("albumId", ((AlbumBean) adapter.getItem(position)).getAlbumId());
                    nppPresenter.deleteAlbum(map1);
                }
                break;
            case R.id.rl_open:
                // These cases only swap the two icons and close the dialog; no request is sent
                // from here.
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
                // Title, description, thumbnail (with "http:" prefixed) and link come from the npp
                // chosen in doPosition; the WeChat and timeline scenes differ in their third
                // argument and the SDK call.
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
            case R.id.rl_copy:
                dialogShare.dismiss();
                String url = "https://www.player.example/npp/player2Mobile1?nppId=%d";
                int nppId = nppBean.getNppId();
                url = String.format(url, nppId);
                copy(url, context);
                break;
            case R.id.rl_ewm:
                // The QR code is built and shown before the share dialog closes.
                generateQRImage();
                dialogShare.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the npp at position. A non-empty private key shows iv_close and hides iv_open;
     * otherwise the reverse. The dialog sits at the bottom of the window.
     */
    private void showQuanXian() {
        dialogQX = new Dialog(context, R.style.Theme_Light_Dialog);
        nppBean = ((NppBean) adapter.getItem(position));
        privateKey = nppBean.getPrivateKey();
        inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_quanxian, null);
        rl_open = (RelativeLayout) inflate.findViewById(R.id.rl_open);
        rl_close = (RelativeLayout) inflate.findViewById(R.id.rl_close);
        iv_open = (ImageView) inflate.findViewById(R.id.iv_open);
        iv_close = (ImageView) inflate.findViewById(R.id.iv_close);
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
        dialogWindow.setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = d.getWidth();
        dialogQX.show();
    }

    /**
     * Its two buttons are handled in onClick, where the ok case sends the delete request. On a
     * 1080-pixel-wide display the dialog is set to 972 pixels, 90% of the width.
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
        dialogDel = builder.show();
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogDel.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9);

        dialogDel.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * Wires every share row to onClick; rl_duanxin and rl_email have no case there and fall to
     * default, which leaves the dialog open.
     */
    private void showShare() {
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
        dialogWindow.setGravity(Gravity.BOTTOM);    //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        dialogShare.show();
    }

    /**
     * Last private key read from nppBean by showQuanXian or generateQRImage.
     */
    private String privateKey = null;
    /**
     * Query parameter name used when the QR link carries the private key.
     */
    String PRIVATE_KEY = "privateKey";
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
        }
    };
    Dialog dialogShare;
    private SocialShareScene scene;
    /**
     * QR bitmap made by generateQRImage and shown by showQRAlert.
     */
    private Bitmap shareQR;

    private void generateQRImage() {
        privateKey = nppBean.getPrivateKey();
        String url;
        if (nppBean.getHtmlUrl() != null && !nppBean.getHtmlUrl().isEmpty()) {
            url = "https://www.player.example/npp/player2Mobile1?nppId=%d";
        } else {
            url = "https://www.player.example/npp/player?nppId=%d";
        }
        url = String.format(url, nppBean.getNppId()) + "&" + "userId" + "=" + nppBean.getUserId() + "&" + "htmlUrl" + "=" + (nppBean.getHtmlUrl() == null ? "" : nppBean.getHtmlUrl()) + (privateKey == null || privateKey.isEmpty() ? "" : "&" + PRIVATE_KEY + "=" + privateKey);
        // 500 is the size argument; the app icon is the logo.
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size; drawables that report -1 for that size make createBitmap
     * throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showQRAlert() {
        // Stays null unless external storage is mounted. mkdir creates only the last folder level.
        String path = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }

        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        // Long-press save name is title, underscore, id: "Intro_7.png" for title Intro and id 7.
        dialogImageView.setImageLongClickSave(path + "/" + nppBean.getTitle() + "_" + nppBean.getNppId() + ".png");
        dialogImageView.setImageClickListener();
        dialogImageView.withText(nppBean.getTitle() + "\n长按二维码保存到相册\n点击空白处关闭当前页")
                .withBitmap(shareQR)
                .withFullScreen(true)
                .withScaleable(true)
                .show(((Activity) context).getFragmentManager(), null);
    }


    /**
     * The text is trimmed before it goes to the clipboard.
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }

    @Override
    public void showFailedError(int code, String message) {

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

    /**
     * Native entry taking an argument count and array in the style of a C main; doCmdLine is its
     * only caller in this file.
     */
    public native int ffmpegcore(int argc, String[] argv);

    /**
     * Parallel lists: entry i of timeList is the start second of the image at entry i of
     * imagePathList. addImage always appends to both together.
     */
    public List<Integer> timeList = new ArrayList<Integer>();
    public List<String> imagePathList = new ArrayList<String>();
    private String _audioPath;
    private String _savePath;
    public int duration; // 视频时长,以秒为单位
    /**
     * Start time in milliseconds, set in onPreExecute and read in onPostExecute.
     */
    private long timeFrom = 0;

    private ProgressDialog dialogp;

    //添加画面片段
    public void addImage(String imagePath, int time) {
        // Slides still downloading are not on disk yet and are dropped without notice.
        File file = new File(imagePath);
        if (file.exists() == false) return;
        if (time < 0 || time > duration) return;
        timeList.add(time);
        imagePathList.add(imagePath);
    }

    //开始生成视频，
    public void startCreateVideo(String audioPath, String filePath) {
        // Stored in fields because the task reads them on its background thread.
        _audioPath = audioPath;
        _savePath = filePath;
        new CreateTask().execute();
    }

    public class CreateTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground.
            timeFrom = System.currentTimeMillis();  //记录开始时间
        }

        /**
         * Each image is shown from its start time to the next image's start time, and the last one
         * until duration. Times 0, 30 and 100 with duration 169 give clips of 30, 70 and 69
         * seconds. output.mp4 grows by one clip per pass: it is renamed to temp1, the new clip is
         * made as temp2, and both are concatenated back into output.
         */
        protected Boolean doInBackground(String... params) {
            int time;
            //创建一个txt文件
            File textFile = new File(sourceFolderPath + "concat.txt");

            try {
                // Written only when absent. It names temp1.mp4 then temp2.mp4 relative to its own
                // folder, which is where the ffmpeg concat demuxer resolves them.
                if ((textFile.exists() == false)) {
                    textFile.getParentFile().mkdirs();
                    textFile.createNewFile();
                    String str = "#this is a comment\n" + "file 'temp1.mp4'\n" + "file 'temp2.mp4'";

                    RandomAccessFile raf = new RandomAccessFile(textFile, "rwd");
                    //通过 length() 来获取文件的字节长度，如果向已有内容添加要 seek(length)
                    raf.seek(textFile.length());
                    raf.write(str.getBytes());
                    raf.close();
                }

            } catch (Exception e) {
                Log.e("TestFile", "Error on write File:" + e);
            }
            // No usable image means no video and a false result.
            if (timeList.size() == 0) return false;
            // A lone image runs from its start to duration; a start of 10 gives a 159-second clip.
            if (timeList.size() == 1) {//只有一个图片的情况
                //减去多余的时间
                time = duration - timeList.get(0);
                //开始生成视频
                doCmdLine("ffmpeg -r 1 -loop 1 -t " + time + " -i " + imagePathList.get(0) + " -vcodec mpeg4 " + sourceFolderPath + "output.mp4");
            } else {//多于1张图片
                //真实的显示时间
                time = timeList.get(1) - timeList.get(0);
                doCmdLine("ffmpeg -r 1 -loop 1 -t " + time + " -i " + imagePathList.get(0) + " -vcodec mpeg4 " + sourceFolderPath + "output.mp4");
                //沿时间轴循环画面，并且合并
                for (int i = 1; i < timeList.size(); i++) {
                    // Both branches clear temp1.mp4 first, because renameFile refuses to
                    // overwrite; only the clip length differs.
                    if (i < timeList.size() - 1) {//如果不是最后一张
                        time = timeList.get(i + 1) - timeList.get(i);
                        //删除未追加字段前的文件
                        deleteAFile(sourceFolderPath + "temp1.mp4");
                        renameFile(sourceFolderPath + "output.mp4", sourceFolderPath + "temp1.mp4"); //把第一文件重命名为"temp1.mp4"
                    } else {//如果是最后一张
                        time = duration - timeList.get(i);
                        //删除未追加字段前的文件
                        deleteAFile(sourceFolderPath + "temp1.mp4");
                        renameFile(sourceFolderPath + "output.mp4", sourceFolderPath + "temp1.mp4"); //把第一文件重命名为"temp1.mp4"
                    }
                    //生成图片视频
                    doCmdLine("ffmpeg -r 1 -loop 1 -t " + time + " -i " + imagePathList.get(i) + " -vcodec mpeg4 " + sourceFolderPath + "temp2.mp4");
                    //把两个视频合并
                    doCmdLine("ffmpeg -r 1 -f concat -i " + sourceFolderPath + "concat.txt -c copy " + sourceFolderPath + "output.mp4");

                }
                //删除正在使用的合并文件
                deleteAFile(sourceFolderPath + "temp1.mp4");
                deleteAFile(sourceFolderPath + "temp2.mp4");
            }
            //生成带音频的视频
            doCmdLine("ffmpeg -i " + sourceFolderPath + "output.mp4 -i " + _audioPath + " -vcodec mpeg4 " + _savePath);
            deleteAFile(sourceFolderPath + "output.mp4");
            return true;
        }

        /**
         * Runs on the main thread; the elapsed time is shown as whole seconds, so 12345 ms reads
         * as 12.
         */
        protected void onPostExecute(Boolean end) {
            super.onPostExecute(null);
            long time = System.currentTimeMillis();//记录结束时间

            long timeUse = time - timeFrom;


            dialogp.setTitle("共计用了" + (timeUse / 1000) + "秒");
        }
    }

    //执行命令
    private void doCmdLine(String cmdLine) {
        // Splits on single spaces, so a path containing a space turns into several arguments;
        // argv[0] is "ffmpeg".
        String[] cmd = cmdLine.split(" ");
        Integer argc = cmd.length;
        ffmpegcore(argc, cmd);
    }

    //删除一个文件
    private void deleteAFile(String path) {
        // Missing files are skipped without error.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    //重命名文件
    private void renameFile(String srcFileName, String destFileName) {
        File srcFile = new File(srcFileName);
        File destFile = new File(destFileName);
        // Does nothing when the destination already exists, which is why callers delete temp1.mp4
        // before renaming into it.
        if (srcFile.exists() && destFile.exists() == false) {
            srcFile.renameTo(destFile);
        }
    }
}
