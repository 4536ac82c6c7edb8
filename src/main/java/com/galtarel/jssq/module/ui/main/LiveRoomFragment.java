/*
 * Lists the user's live rooms in a recycler and lets the user edit, delete or share each one.
 * Taps, long taps and the doShare/doEdit callbacks first load the chosen row into liveBean, which
 * every later dialog and click handler reads, so a room must be picked before those dialogs act.
 * Editing runs through an AlertDialog whose time row opens a picker; onDateSet stores the picked
 * millis in liveTime, and the done button sends the changed fields plus liveTime and roomId to
 * PptPresenter. Sharing opens a bottom dialog whose rows share the room link, copy it or show it
 * as a QR image. Presenter results return through the ILiveRoomView callbacks such as
 * doGetLiveRoom, doCreateLiveRoom and doDeleteLiveRoom.
 */
package com.galtarel.jssq.module.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.FragmentType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.NppAdapter;
import com.galtarel.jssq.module.base.BaseFragment;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.presenter.PptPresenter;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.QRCode;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.ShareUtils;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class LiveRoomFragment extends BaseFragment implements ILiveRoomView, View.OnClickListener, OnDateSetListener {

    /**
     * Edit dialog from showEditLiveRoom; doCreateLiveRoom dismisses it after a successful update.
     */
    AlertDialog dialogLive;
    EditText et_title, et_des;
    TextView tv_time, tv_done;
    TimePickerDialog mDialogAll;
    TimePickerDialog mDialogYearMonth;
    /**
     * The room being edited or shared; set from the adapter row before showEditLiveRoom or
     * showShare runs, and read by the done button and by every share row in onClick.
     */
    LiveRoomBean liveBean;
    Context context;
    RelativeLayout rl_wx, rl_pyq, rl_wb, rl_ewm, rl_dx, rl_email, rl_copy;
    /**
     * Formatted live time of the shared room, set in doShareLiveRoom and used as the first line of
     * the share description.
     */
    String time;
    UserBean userBean;
    Dialog dialogShare;
    private SocialShareScene scene =
            new SocialShareScene(0, "演技派", 2,
                    "Android 开源社会化登录 SDK，支持微信，微博， QQ",
                    "像友盟， ShareSDK 等平台也提供类似的 SDK ，之所以造轮子是因为这些平台的 SDK 内部肯定会带有数据统计功能，不想给他们共享数据。",
                    "http://img.example/avatar.png?s=73&d=retro",
                    "http://forum.example/t/1");

    /**
     * Room link used by the share rows, built in doShareLiveRoom from the room id.
     */
    String url;
    private View inflate;


    private String privateKey = null;
    String PRIVATE_KEY = "privateKey";
    private Bitmap shareQR;
    PptPresenter pptPresenter;
    /**
     * Start time in epoch milliseconds sent as liveTime on update; it starts at construction time,
     * is replaced by the room's time when a room is chosen, and by the picker result in onDateSet.
     */
    long liveTime = System.currentTimeMillis();

    /**
     * The context builds the layout manager, adapter and dialogs, and the presenter gets this
     * fragment as the view it reports back to.
     */
    public LiveRoomFragment(Context c) {
        context = c;
        pptPresenter = new PptPresenter(c, this);
    }

    /**
     * Leaves context and pptPresenter unset; only the Context constructor creates the presenter.
     */
    public LiveRoomFragment() {

    }

    @Override
    public void setLayoutManager() {
        layoutManager = new LinearLayoutManager(context);
    }

    @Override
    public void setAdapter() {
        adapter = new NppAdapter(context, FragmentType.LIVEROOM, this);
    }

    @Override
    public void onRecyclerItemClick(final int itemPosition) {
        // The callback ignores which chooser entry was picked and always opens the edit dialog for
        // the tapped row.
        UiUtils.chooseEdit(context, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                liveBean = (LiveRoomBean) adapter.getItem(itemPosition);
                // Resetting liveTime to the row's time keeps a time picked for an earlier room
                // from being carried over.
                liveTime = liveBean.getLiveTime();
                showEditLiveRoom();
            }
        });
    }

    /**
     * Inflates the edit form, fills title, description and time from liveBean, and routes tv_time
     * and tv_done to onClick; liveBean must already be set.
     */
    private void showEditLiveRoom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.activity_add_liveroom, null);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_done = (TextView) view.findViewById(R.id.tv_done);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_des = (EditText) view.findViewById(R.id.et_des);
        // The pattern shows month/day, then hour:minute in 24-hour form; onDateSet uses the same
        // pattern, so the row looks the same after a new pick.
        tv_time.setText(TimeUtils.changeMS2Time(liveTime, "MM/dd         HH:mm"));

        if (et_title != null) {
            et_title.setText(liveBean.getRoomName());
        }
        if (et_des != null) {
            et_des.setText(liveBean.getRoomDescription());
        }
        liveTime = liveBean.getLiveTime();
        tv_time.setText(TimeUtils.changeMS2Time(liveBean.getLiveTime(), "MM/dd         HH:mm"));

        tv_time.setOnClickListener(this);
        tv_done.setOnClickListener(this);

        builder.setView(view);
        // show() both creates and displays the dialog, so its Window is read only after this call.
        dialogLive = builder.show();
        Window dialogWindow = dialogLive.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        // Example: on a 1080 px wide display, 1080 * 0.9 = 972.
        lp.width = (int) (d.getWidth() * 0.9); //设置dialog的宽度为当前手机屏幕的宽度的90%
    }

    @Override
    public void onRecyclerItemLongClick(final int itemPosition) {
        // As with a tap, the chooser's selected index is not checked; any entry leads to the
        // delete request.
        UiUtils.chooseDelete(context, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                Map<String, Object> map = new HashMap<>();
                map.put("roomId", ((LiveRoomBean) adapter.getItem(itemPosition)).getRoomId());
                // itemPosition travels with the request so the presenter can pass it back to
                // doDeleteLiveRoom, which removes that row.
                pptPresenter.postDeleteRoom(map, itemPosition);
            }
        });
    }

    @Override
    public void refresh() {
        // Asks for all rooms with an empty parameter map; the list arrives in doGetLiveRoom.
        Map<String, Object> map = new HashMap<>();
        pptPresenter.getAllLiveRoom(map);
    }

    @Override
    public void loadMore() {
        // The whole list comes from refresh, so loading more only stops the adapter's more
        // handling.
        adapter.stopMore();
    }

    @Override
    public void doGetLiveRoom(List<LiveRoomBean> list) {
        // The list is replaced rather than appended, so repeated refreshes do not duplicate rows.
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doShareLiveRoom(int position) {
        // url, time and userBean are filled before the dialog opens because the share rows in
        // onClick read those fields.
        liveBean = (LiveRoomBean) adapter.getItem(position);
        url = "http://live.example/npp/present2GuestA?roomId=" + liveBean.getRoomId();
        time = TimeUtils.getNYRX(liveBean.getLiveTime());

        // getInstance is called only for its effect; its result is dropped and the static
        // getAsObject is used next.
        SharePrefHelper.getInstance(context);
        // userBean supplies the nickname and header image used in the share text.
        userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        showShare();
    }

    @Override
    public void doEditLiveRoom(int position) {
        // Same steps as a tap's chooser callback, but without the chooser.
        liveBean = (LiveRoomBean) adapter.getItem(position);
        liveTime = liveBean.getLiveTime();
        showEditLiveRoom();
    }

    @Override
    public void doCreateLiveRoom(LiveRoomBean liveRoomBean) {
        // A successful update closes the edit dialog and reloads the list through refresh.
        dialogLive.dismiss();
        refresh();
    }

    @Override
    public void addLive(LiveRoomBean data) {

    }

    @Override
    public void doDeleteLiveRoom(int position) {
        // position is the row index that was passed to postDeleteRoom.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFailedError(int code, String message) {
        // Only the message is shown; the error code is not used.
        UiUtils.Toast(context, message);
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
     * 分享弹框
     */
    private void showShare() {

        // A new dialog is built on each call, with all seven rows routed to onClick.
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
        //把直播间链接生成带应用图标的二维码
        String url = "http://live.example/npp/present2GuestA?roomId=" + liveBean.getRoomId();
        // Passes the room link, a size argument of 500 and the launcher icon as a bitmap to
        // QRCode, and keeps the result in shareQR, which showQRAlert reads next.
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is painted onto a new
     * ARGB_8888 bitmap at its intrinsic size, so a 48x48 drawable gives a 48x48 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must cover the whole canvas, or draw() paints into whatever bounds the
            // drawable had before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showQRAlert() {

        // Create new image dialog fragment.
        DialogShareImageView dialogImageView = new DialogShareImageView();
        String path = null;
        // The save folder is looked up and created only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(context).initAppCacheAndAppPath().getAppPath();
            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last folder, so the app path's parent must already exist.
                file.mkdir();
            }
        }
        dialogImageView.setRecycleImageWhenStop(false);
        // The saved image is named after the room: a room called Demo is saved as Demo.png under
        // the app path.
        dialogImageView.setImageLongClickSave(path + "/" + liveBean.getRoomName() + ".png");
        dialogImageView.setImageClickListener();
        // Set parameters and show dialog
        dialogImageView.withText(liveBean.getRoomName() + "\n长按二维码保存到相册\n点击空白处关闭当前页")
                .withBitmap(shareQR)
                .withFullScreen(true)
                .withScaleable(true)
                .show(((Activity) context).getFragmentManager(), null);

    }

    // 复制到剪贴板
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is trimmed before it goes on the clipboard.
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }

    @Override
    public void onClick(View v) {
        // One handler serves the edit dialog views and the share dialog rows, chosen by view id.
        switch (v.getId()) {

            case R.id.tv_time:
                // Ten years in milliseconds: 10 * 365 * 86,400,000 = 315,360,000,000; the long
                // literals keep the product in long, since it is far above Integer.MAX_VALUE.
                long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;
                mDialogAll = new TimePickerDialog.Builder()
                        .setCallBack(this)
                        .setCancelStringId("Cancel")
                        .setSureStringId("Sure")
                        .setTitleStringId("选择时间")
                        .setYearText("Year")
                        .setMonthText("Month")
                        .setDayText("Day")
                        .setHourText("Hour")
                        .setMinuteText("Minute")
                        .setCyclic(false)
                        .setMinMillseconds(System.currentTimeMillis())
                        .setMaxMillseconds(System.currentTimeMillis() + tenYears)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                        .setType(Type.ALL)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSize(12)
                        .build();
                // The picker that is shown offers month, day, hour and minute with default styling
                // and the same onDateSet callback.
                mDialogYearMonth = new TimePickerDialog.Builder()
                        .setType(Type.MONTH_DAY_HOUR_MIN)
                        .setCallBack(this)
                        .build();
                mDialogYearMonth.show(getActivity().getSupportFragmentManager(), "month_day_hour_minute");
                break;
            case R.id.tv_done:

                Map<String, Object> map = new HashMap<>();
                // An empty title stops the update with a toast before any request is built.
                if (et_title.getText() == null || et_title.getText().length() == 0) {
                    UiUtils.Toast(context, "标题不能为空");
                    return;
                }

                String title1 = liveBean.getRoomName();
                String title2 = et_title.getText().toString();
                String des1 = liveBean.getRoomDescription();
                String des2 = et_des.getText().toString();

                // Name and description are sent only when they differ from the stored room, while
                // liveTime and roomId are always sent.
                if (!title1.equals(title2)) {
                    map.put("roomName", et_title.getText().toString());
                }
                if (!des1.equals(des2)) {
                    map.put("roomDescription", et_des.getText().toString());
                }
                // Holds the room's own time unless onDateSet replaced it.
                map.put("liveTime", liveTime);
                map.put("roomId", liveBean.getRoomId());
                pptPresenter.postUpdateLiveRoom(map);

                break;
            case R.id.rl_wx:
                ShareUtils.shareWechat(context, liveBean.getRoomName(), time + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());
                // 分享后继续执行下面的关闭弹框
            case R.id.rl_wb:
                // This row only closes the dialog, as do the duanxin and email rows.
                dialogShare.dismiss();
                break;
            case R.id.rl_pyq:
                ShareUtils.shareWechatTim(context, liveBean.getRoomName(), time + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());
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
                // The link is rebuilt from liveBean here and shadows the url field inside this
                // case.
                String url = "http://live.example/npp/present2GuestA?roomId=" + liveBean.getRoomId();
                copy(url, context);
                break;
            case R.id.rl_ewm:
                // The QR dialog is opened before the share dialog is dismissed.
                generateQRImage();
                dialogShare.dismiss();
                break;
        }

    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Called by either picker; the value is what the done button sends as liveTime.
        liveTime = millseconds;
        Logger.d("时间" + millseconds);
        tv_time.setText(TimeUtils.changeMS2Time(millseconds, "MM/dd         HH:mm"));
    }
}
