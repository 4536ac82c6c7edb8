/*
 * Lets the user start a recording either as a plain session or as a live broadcast tied to a live
 * room. initView reads the "type" and "path" extras; a type containing "ppt" takes its PptBean
 * from the intent, any other type gets a placeholder bean. The record tile creates the recording
 * through PptPresenter, and doCreateNpp then opens the web control screen for ppt types or the
 * picture screen otherwise. The live tile fetches the user's rooms and shows a selection or
 * add-room dialog; once a room is chosen, addLive opens the live variants of the same screens. The
 * ifLive flag, set by the tile tap, decides which of these branches the presenter callbacks take.
 */
package com.galtarel.jssq.module.ui.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcelable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.presenter.PptPresenter;
import com.galtarel.jssq.module.ui.control.live.ControlLiveWebActivity;
import com.galtarel.jssq.module.ui.control.live.PictureLiveActivity;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.module.view.IPptView;
import com.galtarel.jssq.utils.CreateMd5;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "请选择你的录制方式"
 */
public class ActivityChooseType extends BaseActivity implements View.OnClickListener, IPptView, ILiveRoomView, OnDateSetListener {
  RelativeLayout rl_luzhi, rl_live;
  String md5;
  String type;
  /**
   * Source deck for the recording; for non-ppt types it is a placeholder whose file name serves as
   * the title and whose pptId is later filled from the server reply.
   */
  PptBean pptBean;
  /**
   * Room currently selected in the selection dialog; doCreateNpp and addLive read its id, name,
   * description and time, so it must be set before a live recording is created.
   */
  LiveRoomBean liveBean;
  NppBean data;
  LiveRoomBean liveRoomBean;
  AlertDialog dialogLive, dialogLive1;
  /**
   * True after the live tile and false after the record tile; doCreateNpp and addLive read it to
   * choose between live and normal screens.
   */
  boolean ifLive;
  private View inflate;
  TextView et_title, et_des;
  TimePickerDialog mDialogAll, mDialogYearMonth;
  TagFlowLayout tf_live_room;
  /**
   * Start time sent when a room is created, in epoch milliseconds; it defaults to the moment the
   * activity was created and onDateSet replaces it.
   */
  long liveTime = System.currentTimeMillis();
  TextView tv_done, tv_done1;
  ImageView iv_add_live;
  EditText et_title1, et_des1;
  TextView tv_time1;
  /**
   * Set to "create" by the add-room done button; doCreateLiveRoom checks it to reload the room
   * list instead of starting a recording.
   */
  String livetype = "";
  PptPresenter pptPresenter;
  /**
   * Image paths from the "path" extra, forwarded unchanged to the picture screens.
   */
  List<String> pathList;

  @Override
  protected int setLayoutId() {
    return R.layout.activity_choose_type;
  }

  @Override
  protected void findView() {
    rl_luzhi = (RelativeLayout) findViewById(R.id.rl_luzhi);
    rl_live = (RelativeLayout) findViewById(R.id.rl_live);
  }

  @Override
  protected void initView() {
    pptPresenter=new PptPresenter(this, this, this);
    Intent intent = getIntent();
    type = intent.getStringExtra("type");
    pathList = intent.getStringArrayListExtra("path");
    // The launching intent must carry "type"; a ppt type also expects a "pptBean" parcelable
    // extra.
    if (type.contains("ppt")) {
      pptBean = intent.getParcelableExtra("pptBean");
    }else{
      pptBean=new PptBean();
      pptBean.setFilename("图片录制");
    }
    rl_luzhi.setOnClickListener(this);
    rl_live.setOnClickListener(this);
    tv_center.setText("请选择你的录制方式");
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_time:
        // Ten years in milliseconds: 10 × 365 × 86,400,000 = 315,360,000,000, computed in long
        // from the first factor so the product does not overflow int.
        long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;
        // Both pickers report back through onDateSet. This one carries the full styling and a
        // range from now to ten years ahead, while the one shown below is a month/day/hour/minute
        // picker with library defaults.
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

        mDialogYearMonth = new TimePickerDialog.Builder()
            .setType(Type.MONTH_DAY_HOUR_MIN)
            .setCallBack(this)
            .build();

        mDialogYearMonth.show(getSupportFragmentManager(), "month_day_hour_minute");
        break;
      // The field names are crossed with the view ids: R.id.tv_done is the add-room dialog's
      // button and R.id.tv_done1 the selection dialog's. A non-empty title is required; otherwise
      // a toast is shown and nothing is sent.
      case R.id.tv_done:
        Map<String, Object> map = new HashMap<>();
        livetype = "create";
        if (et_title1.getText() != null && et_title1.getText().length() > 0) {
          map.put("roomName", et_title1.getText().toString());
        } else {
          UiUtils.Toast(this, "标题不能为空");
          return;
        }
        map.put("roomDescription", et_des1.getText().toString());
        map.put("liveTime", liveTime);
        pptPresenter.postCreateLiveRoom(map);
        break;
      // The progress dialog stays up until doCreateNpp or showFailedError hides it.
      case R.id.rl_luzhi:
        UiUtils.showIndeterminateProgressDialog(this, "拼命加载中...", "拼命加载中...", true);
        ifLive = false;
        openLuZhi();
        break;
      // ifLive is set just after the room request is issued; doCreateNpp reads it only later,
      // after a room is chosen and done is pressed.
      case R.id.rl_live:
        UiUtils.showIndeterminateProgressDialog(this, "获取直播间", "获取直播间", false);
        initLiveRoom();
        ifLive = true;
        break;
      case R.id.iv_add_live:
        showAddLiveRoom();
        break;
      case R.id.tv_done1:
        // Done in the selection dialog creates the recording while liveBean already holds the
        // chosen room.
        openLuZhi();
        break;
      default:
        break;
    }
  }

  @Override
  public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
    // Stores the picked start time and shows it in the add-room dialog. tv_time1 is assigned in
    // showAddLiveRoom, the only place the picker's trigger gets its listener.
    liveTime = millseconds;
    Logger.d("时间" + millseconds);
    tv_time1.setText(TimeUtils.changeMS2Time(millseconds, "MM/dd         HH:mm"));
  }

  /**
   * Builds the room-selection dialog and keeps references to its title, description, tag list and
   * buttons; doGetLiveRoom fills them right after this returns.
   */
  private void showLiveRoomDialog() {

    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChooseType.this);
    View view = View.inflate(ActivityChooseType.this, R.layout.activity_select_liveroom, null);
    tv_done = (TextView) view.findViewById(R.id.tv_done1);
    et_title = (TextView) view.findViewById(R.id.et_title);
    et_des = (TextView) view.findViewById(R.id.et_des);
    tf_live_room = (TagFlowLayout) view.findViewById(R.id.tf_live_room);
    iv_add_live = (ImageView) view.findViewById(R.id.iv_add_live);
    iv_add_live.setOnClickListener(this);
    tv_done.setOnClickListener(this);
    builder.setView(view);
    dialogLive = builder.show();
    //控制对话框窗体的样式，可以设置窗体大小等限制。
    Window dialogWindow = dialogLive.getWindow();
    dialogWindow.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setAttributes(lp);
    WindowManager m = getWindowManager();
    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
    lp.width = (int) (d.getWidth() * 0.9);    //宽度为屏幕的90%

  }

  /**
   * Requests every room with an empty parameter map; the answer arrives in doGetLiveRoom.
   */
  private void initLiveRoom() {
    Map<String, Object> map = new HashMap<>();
    pptPresenter.getAllLiveRoom(map);
  }

  @Override
  public void doGetLiveRoom(final List<LiveRoomBean> list) {
    UiUtils.hideDialog();
    if (list.size() == 0) {
      showAddLiveRoom();
    } else {

      showLiveRoomDialog();
      String[] live = new String[list.size()];
      for (int i = 0; i < list.size(); i++) {
        live[i] = list.get(i).getRoomName();
      }
      final LayoutInflater mInflater = LayoutInflater.from(this);
      tf_live_room.setAdapter(new TagAdapter<String>(live) {

        @Override
        public View getView(FlowLayout parent, int position, String s) {
          TextView tv = (TextView) mInflater.inflate(R.layout.tv_live_room,
              tf_live_room, false);
          tv.setText(s);
          return tv;
        }
      });
      tf_live_room.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent) {
          // A tapped tag becomes the selected room, and its name and description are copied into
          // the dialog. The first tag is unchecked by hand because it was checked in code when the
          // list was filled.
          liveBean = list.get(position);
          if (position != 0) {
            TagView firstView = (TagView) tf_live_room.getChildAt(0);
            firstView.setChecked(false);
          }
          et_title.setText(list.get(position).getRoomName());
          et_des.setText(list.get(position).getRoomDescription());
          return false;
        }
      });
      // Always true in this branch; it makes the first room the default selection.
      if(list.size()!=0){
        TagView firstView = (TagView) tf_live_room.getChildAt(0);
        firstView.setChecked(true);
        et_title.setText(list.get(0).getRoomName());
        et_des.setText(list.get(0).getRoomDescription());
        liveBean = list.get(0);
      }
    }
  }

  /**
   * Ppt recordings send the deck id and file name to npp/addNpp. Picture recordings send a fresh
   * md5 value and an empty title to npp/addNppFromAlbum, and md5 is kept so the picture screens
   * get the same value. Both results arrive in doCreateNpp.
   */
  private void openLuZhi(){
    Map<String, Object> map = new HashMap<>();
    if (type.contains("ppt")) {
      map.put("pptId", pptBean.getPptId());
      map.put("title", pptBean.getFilename());
      pptPresenter.postCreateNpp("npp/addNpp",map,pptBean);
    }else{
      md5= CreateMd5.md5Test();
      map.put("md5", md5);
      map.put("title","");
      pptPresenter.postCreateNpp("npp/addNppFromAlbum",map,pptBean);
    }
  }

  /**
   * Builds the add-room dialog with the current liveTime shown. Its time field opens the picker,
   * and its done button sends the create request answered in doCreateLiveRoom.
   */
  private void showAddLiveRoom() {

    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityChooseType.this);
    View view = View.inflate(ActivityChooseType.this, R.layout.activity_add_liveroom, null);
    tv_time1 = (TextView) view.findViewById(R.id.tv_time);
    tv_done1 = (TextView) view.findViewById(R.id.tv_done);
    et_title1 = (EditText) view.findViewById(R.id.et_title);
    et_des1 = (EditText) view.findViewById(R.id.et_des);

    tv_time1.setText(TimeUtils.changeMS2Time(liveTime, "MM/dd         HH:mm"));

    tv_time1.setOnClickListener(this);
    tv_done1.setOnClickListener(this);
    builder.setView(view);
    dialogLive1 = builder.show();
    //控制对话框窗体的样式，可以设置窗体大小等限制。
    Window dialogWindow = dialogLive1.getWindow();
    dialogWindow.setGravity(Gravity.CENTER);
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    dialogWindow.setAttributes(lp);
    WindowManager m = getWindowManager();
    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
    lp.width = (int) (d.getWidth() * 0.9);    //宽度为屏幕的90%
  }

  @Override
  public void doGetPpt(List<PptBean> pptBeen, boolean loadMore) {

  }

  @Override
  public void doGetDiretory(List<DiretoryBean> diretoryBeen) {

  }

  @Override
  public void doCreateNpp(NppBean data, PptBean pptBean) {
    System.gc();
    Logger.d("创建的NPPID" + data.getNppId());
    UiUtils.hideDialog();
    this.data = data;
    this.pptBean = pptBean;
    if (ifLive) {
      Map<String, Object> map = new HashMap<>();
      map.put("nppId", data.getNppId());
      // liveBean is set here because the selection dialog preselects the first room.
      map.put("roomId", liveBean.getRoomId());
      pptPresenter.addLive(map);
    } else {
      if (type.contains("ppt")) {
        Intent intent;
        if (ifLive) {
          intent = new Intent(this, ControlLiveWebActivity.class);
          intent.putExtra("liveBean", liveBean);
        } else {
          intent = new Intent(this, ControlWebActivity.class);
        }
        intent.putExtra("type", type);

        long time = System.currentTimeMillis();
        data.setCreatLocalTime(time);

        SharePrefHelper.getInstance(this).put("nppIderror", "" + data.getNppId());
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String json = gson.toJson(data);
        FileUtils.saveFileInfo("" + data.getNppId(), json, "npp");

        //保存ppt信息
        FileUtils.saveFileInfo("" + data.getNppId(), pptBean.toString(), "ppt");

        intent.putExtra("nppBean", data);
        intent.putExtra("pptBean", (Parcelable) pptBean);
        if (pptBean.isLocal()) {
          SharePrefHelper.getInstance(this).put("isLocal", true);
        } else {
          SharePrefHelper.getInstance(this).put("isLocal", false);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
      } else {
        UiUtils.hideDialog();
        Intent intent;
        if (ifLive) {
          intent = new Intent(this, PictureLiveActivity.class);
          intent.putExtra("liveBean", liveBean);
        } else {
          intent = new Intent(this, PictureActivity.class);
        }
        data.setMd5(md5);
        intent.putExtra("nppBean", data);
        pptBean.setPptId(data.getPptId());
        intent.putExtra("pptBean", (Parcelable) pptBean);
        intent.putExtra("md5", md5);
        // getStringArrayListExtra returns an ArrayList, so the cast holds for the list read in
        // initView.
        intent.putStringArrayListExtra("path", (ArrayList<String>) pathList);
        startActivity(intent);
        finish();
      }
    }
  }

  @Override
  public void doEditPptSucess() {

  }

  @Override
  public void doDeletePptSucess() {

  }

  @Override
  public void doEditDeleteSucess() {

  }

  @Override
  public void doEditDiretorySucess() {

  }

  @Override
  public void showCreateNppFailed(PptBean pptBean) {

  }

  @Override
  public void showFailedGetPPt(String message) {

  }

  @Override
  public void getNppById(NppBean nppBean, boolean throghNet, PptBean pptBean) {

  }

  @Override
  public void doMoveSucess() {

  }

  @Override
  public void doMakeSucess() {

  }

  @Override
  public void doCreatePptDir(DiretoryBean data) {

  }

  @Override
  public void doCollect(int i) {

  }

  @Override
  public void getPptStatus(boolean b, int i) {

  }

  @Override
  public void doCancleCollect(int i) {

  }

  @Override
  public void doCreateNppForPpt(NppBean data, PptBean pptBean) {

  }

  @Override
  public void showFailedError(int code, String message) {
    // Shows the server's message and closes the progress dialog opened by a tile tap.
    UiUtils.Toast(this,message);
    UiUtils.hideDialog();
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

  @Override
  public void doShareLiveRoom(int position) {

  }

  @Override
  public void doEditLiveRoom(int position) {

  }

  @Override
  public void doCreateLiveRoom(LiveRoomBean liveRoomBean) {
    // After a room is created, the add dialog and any open selection dialog close and the list
    // reloads. The reload opens the selection dialog, which now includes the new room.
    if (livetype.contains("create")) {
      dialogLive1.dismiss();
      if (dialogLive != null) {
        dialogLive.dismiss();
      }
      initLiveRoom();
    } else {
      openLuZhi();
    }
  }

  @Override
  public void addLive(LiveRoomBean liveBean) {
    liveBean.setRoomId(this.liveBean.getRoomId());
    liveBean.setRoomName(this.liveBean.getRoomName());
    liveBean.setRoomDescription(this.liveBean.getRoomDescription());
    liveBean.setLiveTime(this.liveBean.getLiveTime());
    if (type.contains("ppt")) {
      Intent intent;
      if (ifLive) {
        intent = new Intent(this, ControlLiveWebActivity.class);
        intent.putExtra("liveBean", liveBean);
      } else {
        intent = new Intent(this, ControlWebActivity.class);
      }
      intent.putExtra("type", type);

      long time = System.currentTimeMillis();
      data.setCreatLocalTime(time);

      SharePrefHelper.getInstance(this).put("nppIderror", "" + data.getNppId());
      Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
      String json = gson.toJson(data);
      FileUtils.saveFileInfo("" + data.getNppId(), json, "npp");

      //保存ppt信息
      FileUtils.saveFileInfo("" + data.getNppId(), pptBean.toString(), "ppt");

      intent.putExtra("nppBean", data);
      intent.putExtra("pptBean", (Parcelable) pptBean);
      if (pptBean.isLocal()) {
        SharePrefHelper.getInstance(this).put("isLocal", true);
      } else {
        SharePrefHelper.getInstance(this).put("isLocal", false);
      }
      startActivity(intent);
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      finish();
    } else {
      UiUtils.hideDialog();
      Intent intent;
      if (ifLive) {
        intent = new Intent(this, PictureLiveActivity.class);
        intent.putExtra("liveBean", liveBean);
      } else {
        intent = new Intent(this, PictureActivity.class);
      }

      long time = System.currentTimeMillis();
      data.setCreatLocalTime(time);
      data.setMd5(md5);
      intent.putExtra("nppBean", data);
      pptBean.setPptId(data.getPptId());
      intent.putExtra("pptBean", (Parcelable) pptBean);
      intent.putExtra("md5", md5);
      intent.putStringArrayListExtra("path", (ArrayList<String>) pathList);
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void doDeleteLiveRoom(int position) {

  }


}
