/*
 * Runs a slide recording session: it lists slide thumbnails, turns page taps into presenter calls,
 * and shows the time, page, volume and projection status that the presenter reports back. A page
 * command goes as an ActionBean through actionUtils when the presenter is connected to a computer
 * and has no live room; otherwise it goes through next, pre or gotoPage. Replies arrive as
 * uiHandler messages. Each time or page update is saved as an NppStatus under "NppStatus", so a
 * restart with isCrash can resume the clock and the page. Subclasses supply the presenter and
 * extra views, and the presenter sits in a static field that a waveform thread also reads.
 */
package com.galtarel.jssq.module.ui.control;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.ImageAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.ImageBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppBeanS;
import com.galtarel.jssq.module.model.NppStatus;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.presenter.ControlPresenter;
import com.galtarel.jssq.module.ui.control.anim.AudioView;
import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.module.view.control.ControlStates;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.ControlLimit;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.view.AvView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract: subclasses return the presenter from createBaseControl and add their own views in
 * initControlView, which initView calls before this activity creates its presenter. As a TimeView
 * it receives showTime calls from the presenter once initController has registered it.
 */
public abstract class ControlActivity extends BaseActivity implements View.OnClickListener, TimeView, CommonString, RecyclerArrayAdapter.OnItemClickListener {
    /**
     * Values of Message.what for uiHandler. initController hands the page, progress, projection,
     * volume and button codes to the presenter, so the presenter's messages and uiHandler's cases
     * must use the same numbers. showTime sends SHOW_TIME itself.
     */
    protected static final int CHANGE_PAGE = 6;
    /**
     * Request code passed with the RECORD_AUDIO request in startControl and matched in
     * onRequestPermissionsResult, which starts recording once permission is granted.
     */
    private static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;
    protected static final int SHOW_TIME = 1;
    protected static final int SHOW_PAGE = 2;
    protected static final int SHOW_PROGRESS = 3;
    protected static final int VOLUME_EFFECT = 4;
    protected static final int CHANGE_START_BUTTON = 5;
    protected static final int CHANGE_TOUYING = 7;
    /**
     * Static, so the waveform thread and the phone receiver can reach it without a reference to
     * this activity. onDestroy sets it to null, and the waveform thread checks for null before
     * each update.
     */
    public static ControlPresenter controller;
    public static ControlPresenter controller1;



    private TextView controlTimer;
    private TextView actionPage;
    EasyRecyclerView controlThumbs;
    private TextView controlPullButton;
    private AudioView controlStart;
    private ImageView controlDone;
    private ImageView controlShare;
    private ImageView controlImage;
    private ImageView ivStartVoice;
    private LinearLayout llIsLive;
    private TextView tvPushDir;
    private ImageView controlTouying;
    TextView tv_touying;
    WebView fl_loading;
    private PowerManager.WakeLock mWakeLock;
    /**
     * pptBean may be absent; in that case initView takes the page total from nppInfo instead.
     */
    protected PptBean pptBean;
    /**
     * nppInfo must be present, because initView reads its thumb and page count to build the
     * thumbnail list and initController reads its id.
     */
    protected NppBean nppInfo;
    protected NppBeanS nppInfos;
    /**
     * nppStatus is the saved state passed in the intent and is read only on crash-restart paths.
     * nppStatusnew is the live state that uiHandler and alertBack write back under the "NppStatus"
     * preference key.
     */
    NppStatus nppStatus;
    NppStatus nppStatusnew;
    /**
     * isCrash marks a resumed session and stays set for the whole activity, so it shifts every
     * reported time. isCrash1 starts equal to it and is cleared by showPage after the one-time
     * jump back to the saved page.
     */
    boolean isCrash;
    boolean isCrash1;
    protected NppStatusold mNppStatusold;
    protected Context mContext = this;
    /**
     * Passed to the presenter by initController, so a subclass must set these before initView
     * reaches that call.
     */
    protected boolean throughNet;
    protected boolean saveOnLocal = true;
    protected LiveRoomBean liveRoomBean;
    private BroadcastReceiver phoneReceiver;
    ServiceConnection serviceConnection;
    private boolean isSartVoice = false;
    ImageAdapter adapter;
    /**
     * Last page label from showPage. It is static so that CHANGE_PAGE and connectCompute can put
     * it back on actionPage.
     */
    private static String page;
    /**
     * Elapsed time as last reported by showTime, already including the saved time on a crash
     * restart. It is multiplied by 100 for action times and the audio length, and divided by 10
     * before formatting.
     */
    long mTime;
    String tag = "zyf";
    /**
     * Cleared by the 1 s loading timer, and set again by the 5 s timer or by showPage when the
     * next page arrives.
     */
    boolean canNext = true;//切页状态
    /**
     * True until the first startControl, so the waveform thread is built only once.
     */
    boolean isOne = true;
    boolean isThumbShow=false;
    boolean isFirst=false;
    boolean b = false;
    /**
     * Static flags visible to other classes: onDestroy resets isFirsted to true, and
     * connectCompute sets ispause when it starts a connection while recording runs.
     */
    public static  boolean isFirsted=true;
    public static  boolean ispause=false;
    // Timer年代码
    private Timer timer;
    /**
     * The first timer shows the loading spinner and the second handles the slow-network timeout.
     * Both are created together in initTimer and cancelled together.
     */
    private Timer timer1;
    // 定时任务
    private TimerTask task;
    private TimerTask task1;

    /**
     * Created on the main thread with no looper argument, so it runs there and may touch views.
     * Each page and time update rewrites nppStatusnew into preferences, so the stored status
     * always holds the latest page and clock for a restart.
     */
    protected final Handler uiHandler = new Handler() {//主线程中更新ui
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TIME:
                    // msg.obj must be non-null; showTime sets it to the formatted time and sets
                    // arg1 to the raw time.
                    controlTimer.setText(msg.obj.toString());
                    // A fresh NppBeanS snapshot of nppInfo is built on every tick and stored
                    // together with the ppt and the time.
                    nppInfos=new NppBeanS(nppInfo);
                    nppStatusnew.setNppBean(nppInfos);
                    nppStatusnew.setPptBean(pptBean);
                    nppStatusnew.setTime(msg.arg1);
                    SharePrefHelper.getInstance((Context)ControlActivity.this);
                    SharePrefHelper.put("NppStatus",nppStatusnew);
                    break;
                case SHOW_PAGE:
                    // arg1 is the page, obj the page label and arg2 the step; showPage also
                    // cancels the loading timers.
                    showPage(msg.arg1, msg.obj.toString(), msg.arg2);
                    Logger.d("web返回的页码============"+msg.arg1);
                    nppStatusnew.setPage(msg.arg1);
                    SharePrefHelper.getInstance((Context)ControlActivity.this);
                    SharePrefHelper.put("NppStatus",nppStatusnew);
                    break;
                case VOLUME_EFFECT:
                    showVolumeEffect(msg.arg1);
                    break;
                case CHANGE_START_BUTTON:
                    changeRecordButton(msg.arg1 == 1);
                    break;
                case CHANGE_PAGE:
                    actionPage.setText(page);
                    break;
                case CHANGE_TOUYING:
                    // obj must hold a Boolean for the unboxing cast; arg1 is passed on as the
                    // projection state code.
                    changeTouYingTip((boolean) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.activity_control_new;
    }

    @Override
    protected void findView() {
        controlTimer = (TextView) findViewById(R.id.control_timer);
        actionPage = (TextView) findViewById(R.id.action_page);
        controlThumbs = (EasyRecyclerView) findViewById(R.id.control_thumbs);
        controlPullButton = (TextView) findViewById(R.id.control_pull_button);
        controlStart = (AudioView) findViewById(R.id.control_start);
        controlDone = (ImageView) findViewById(R.id.control_done);
        controlImage = (ImageView) findViewById(R.id.control_image);
        fl_loading = (WebView) findViewById(R.id.fl_loading);
        controlTouying = (ImageView) findViewById(R.id.control_touying);
        tv_touying = (TextView) findViewById(R.id.tv_touying);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        simpleWaveform = (AvView) findViewById(R.id.simplewaveform);
        // Opaque white at first; demoAdvance1 later replaces it with a colour whose alpha byte is
        // zero.
        simpleWaveform.setBackgroundColor(0xFFFFFFFF);
        simpleWaveform.getBackground().setAlpha(255);
    }

    @Override
    protected void initView() {
        SharePrefHelper.getInstance((Context)this).getAsBoolean("luzhi",false);
        nppStatus = new NppStatus();
        adapter = new ImageAdapter(this);
        Intent intent = getIntent();
        pptBean = intent.getParcelableExtra("pptBean");
        nppInfo = intent.getParcelableExtra("nppBean");
        // Each session starts with "isPlaying" stored as false.
        SharePrefHelper.getInstance((Context)this).put("isPlaying",false);
        // Null unless the caller passed a saved status; it is dereferenced only when isCrash is
        // set.
        nppStatus=(NppStatus)intent.getSerializableExtra("nppStatus");
        nppStatusnew=new NppStatus();

        isCrash=intent.getBooleanExtra("isCrash",false);
        isCrash1=isCrash;
        // On a crash restart the saved count is stored under "Num". Any recording left at
        // <appPath>/npplist/<id>/<id>.amr is renamed to <id>_0.amr, which frees the original name.
        if(isCrash){
            SharePrefHelper.getInstance((Context)this).put("Num",nppStatus.getNum());
            String recodeName = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".amr";
            File file = new File(recodeName);
            if(file.exists()){
                String recodeNameN = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + "_"+0+".amr";
                File file1 = new File(recodeNameN);
                file.renameTo(file1);
            }
        }
        liveRoomBean = intent.getParcelableExtra("LiveRoom");
        mNppStatusold=(NppStatusold)intent.getParcelableExtra("NppStatusold");
        // The label starts at page 1, using the ppt page count when a pptBean was passed and the
        // npp count otherwise.
        if (pptBean != null) {
            actionPage.setText("1/" + pptBean.getPageAmount());
        } else {
            actionPage.setText("1/" + nppInfo.getPageAmount());
        }
        // Thumbnails are laid out three per row.
        controlThumbs.setLayoutManager(new GridLayoutManager(this, 3));
        List<ImageBean> imageBeens = new ArrayList<>();
        // One ImageBean per page. The URL drops the single character just before the thumb's last
        // dot and puts the page index there, then adds the "https:" prefix. For example, a thumb
        // ending "t0.png" gives "t3.png" for i = 3. The thumb must contain a dot, and only a
        // one-character index is replaced.
        for (int i = 0; i < nppInfo.getPageAmount(); i++) {
            String str = nppInfo.getThumb();
            ImageBean imageBean = new ImageBean();
            imageBean.setImageUrl("https:" + str.substring(0, str.lastIndexOf(".") - 1) + i + str.substring(str.lastIndexOf(".")));
            // Only the first page starts checked, which matches the initial label 1/N.
            if (i == 0) {
                imageBean.setCheck(true);
            } else {
                imageBean.setCheck(false);
            }
            imageBeens.add(imageBean);
        }
        controlThumbs.setAdapter(adapter);
        adapter.addAll(imageBeens);
        adapter.notifyDataSetChanged();
        // Thumbnail taps go to onItemClick with the zero-based position.
        adapter.setOnItemClickListener(this);
        controlPullButton.setOnClickListener(this);
        controlStart.setOnClickListener(this);
        controlDone.setOnClickListener(this);
        controlTouying.setOnClickListener(this);
        controlPullButton.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        // Pressing the slide image shows the pressed colour, and releasing it advances the page.
        // Returning true consumes every touch event on the image.
        controlImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        controlImage.setBackground(getResources().getDrawable(R.color.click_image));
                        break;
                    case MotionEvent.ACTION_UP:
                        // The release acts only when ControlLimit.controlTooFast(300) returns
                        // false.
                        if (!ControlLimit.controlTooFast(300)) {
                            // Any pending loading timers are cancelled before initTimer starts new
                            // ones. This keeps a timer left from an earlier tap from showing the
                            // spinner or the timeout toast for this page.
                            if(timer!=null&&task!=null) {
                                timer.cancel();
                                task.cancel();
                                timer = null;
                                task=null;
                            }
                            if(timer1!=null&&task1!=null){
                                timer1.cancel();
                                task1.cancel();
                                timer1 = null;
                                task1=null;
                            }
                            canNext=true;
                            initTimer();
                            controlImage.setBackground(getResources().getDrawable(R.color.click_image1));
                            if (canNext){
                                // When connected to a computer without a live room, the page
                                // command goes through the ActionBean with a time of mTime times
                                // 100; otherwise the presenter's own next is used. The pre and
                                // next buttons and onItemClick choose their route the same way.
                                if (controller.isConnected&&controller.liveRoom==null){
                                    controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                                    controller.actionBean.setTime((int)mTime*100);
                                    Log.d(tag,"连接浏览器的下一页==================next");
                                    controller.actionUtils.doAction(controller.actionBean,true,true,isCrash);
                                }else {
                                    controller.next();
                                    Log.d(tag, "==================next");
                                }
                            }
                        }
                        break;
                    default:
                }
                return true;
            }
        });
        // initControlView runs before initController creates this activity's presenter. The phone
        // receiver registered here is removed in onDestroy.
        initControlView();
        acquireWakeLock();
        registerReceiver();
        if (nppInfo!=null){
            initController();
        }
    }
    /**
     * Starts two one-shot timers that showPage cancels when the new page arrives. After 1 s
     * without a page, the spinner is shown and canNext is cleared, unless page1 is already the
     * last page. After 5 s, if the spinner is still visible, it is hidden, canNext is restored and
     * a slow-network toast appears. The timer threads are not the UI thread, so all view work is
     * posted with runOnUiThread. Without pptBean the page count comes from nppInfo, as in initView.
     */
    private void  initTimer(){
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (page1!=(pptBean != null ? pptBean.getPageAmount() : nppInfo.getPageAmount())){
                            fl_loading.setVisibility(View.VISIBLE);
                            fl_loading.setBackgroundColor(0x00);
                            // a WebView keeps its background colour to itself, so it may have no
                            // background drawable
                            if (fl_loading.getBackground() != null) {
                                fl_loading.getBackground().setAlpha(20);
                            }
                            fl_loading.getSettings().setJavaScriptEnabled(true);
                            fl_loading.setWebChromeClient(new WebChromeClient());
                            fl_loading.loadUrl("file:///android_asset/spin/index.html");//加载本地文件
                            canNext=false;
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000);
        timer1 = new Timer();
        task1 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fl_loading.getVisibility()==View.VISIBLE){
                            fl_loading.setVisibility(View.GONE);
                            canNext=true;
                            UiUtils.Toast(ControlActivity.this,"网络缓慢，请重试...");
                        }
                    }
                });
            }
        };
        timer1.schedule(task1, 5000);
    }

    /**
     * Creates the presenter, registers this activity for time callbacks and registers uiHandler
     * for its messages. The second setThroughNet argument is false here; connectCompute passes its
     * needResponse instead.
     */
    protected void initController() {
        controller = createBaseControl();
        controller.actionUtils.setNppId(nppInfo.getNppId()+"");
        controller.setTimeView(this);
        controller.setHandler(uiHandler);
        controller.setThroughNet(throughNet, false);
        controller.setSaveOnLocal(saveOnLocal);
        controller.setLive(liveRoomBean);
        controller.setHandlerMessage(SHOW_PAGE, SHOW_PROGRESS, CHANGE_TOUYING, VOLUME_EFFECT, CHANGE_START_BUTTON);
    }

    protected abstract void initControlView();

    protected abstract ControlPresenter createBaseControl();

    /**
     * Every click is dropped while CheckUtil.isFastClick reports a rapid repeat. The pre and next
     * buttons are also gated by ControlLimit.controlTooFast(300).
     */
    @Override
    public void onClick(View view) {
        if (!CheckUtil.isFastClick()) {
            switch (view.getId()) {
                case R.id.control_pull_button:
                    // Opens the preview at the current page with request code 1; onActivityResult
                    // turns the returned position into a page jump.
                    Intent intent = new Intent(this, PptLuzhiYuLanActivity.class);
                    intent.putExtra("nppBean", nppInfo);
                    intent.putExtra("page", page1);
                    FileUtils.getInstance(this).saveLog("跳转预览页",nppInfo.getNppId()+"");
                    startActivityForResult(intent, 1);
                    break;
                case R.id.iv_pre:
                    if (!ControlLimit.controlTooFast(300)) {
                        if (controller.isConnected&&controller.liveRoom==null){
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.PRE);
                            controller.actionBean.setTime((int)mTime*100);
                            controller.actionUtils.doAction(controller.actionBean,true,true,isCrash);
                            Log.d(tag,"连接浏览器的上一页=====================pre");
                        }else {
                            controller.pre();
                            Log.d(tag,"=====================pre");
                        }
                    }
                    break;
                case R.id.iv_next:
                    if (!ControlLimit.controlTooFast(300)) {
                        if(controller.isConnected&&controller.liveRoom==null){
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                            controller.actionBean.setTime((int)mTime*100);
                            Log.d(tag,"连接浏览器的下一页==================next");
                            controller.actionUtils.doAction(controller.actionBean,true,true,isCrash);
                        }else {
                            controller.next();
                            Log.d(tag,"==================next");
                        }
                    }
                    break;
                case R.id.control_touying:
                    // In state 1 with a presenter, an existing connection is confirmed in a dialog
                    // before reconnecting with needResponse true. State 2 asks whether to close
                    // the projection, and state 3 retries the connection with needResponse false.
                    if (state == 1) {
                        if (controller != null) {
                            if (controller.isConnected) {
                                new MaterialDialog.Builder(this)
                                        .content("确认重新连接电脑投影")
                                        .positiveText("确定")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                connectCompute(true);
                                            }
                                        })
                                        .negativeText("取消")
                                        .show();
                            } else {
                                connectCompute(true);
                            }
                        }
                    } else if (state == 2) {
                        showifCloseTouying();

                    } else if (state == 3) {
                        connectCompute(false);
                    }
                    break;
                case R.id.control_start:
                    startControl();
                    break;
                case R.id.control_image:
                    if (controller.isConnected&&controller.liveRoom==null){
                        controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                        controller.actionBean.setTime((int)mTime*100);
                        Log.d(tag,"连接浏览器的下一页==================next");
                        controller.actionUtils.doAction(controller.actionBean,true,true,isCrash);
                    }else {
                        controller.next();
                        Log.d(tag, "==================next");
                    }
                    break;
                case R.id.control_done:
                    alertBack();
                    break;
            }
        }
    }

    /**
     * Page and step from the latest showPage, used to start recording at that point and to open
     * the preview there.
     */
    int page1;
    int step1;

    /**
     * advance_demo_loop cycles 1, 2, 1, 2, and the waveform starts on the first call only. Without
     * the audio permission, the start waits for onRequestPermissionsResult. Otherwise the
     * presenter starts at page1 and step1, and isCrash is passed along.
     */
    protected void startControl() {//开始录制或暂停
            simple_demo_loop = 0;
            advance_demo_loop++;
            if (advance_demo_loop > 2) {
                advance_demo_loop = 1;
            }
            if (isOne) {
                isOne = false;
                demoAdvance1();
            }
            int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_RECORD_AUDIO);
            } else {
                controller.start(page1, step1, isCrash);
            }
    }

        /**
         * On confirm the state drops back to 1, an END action carrying mTime is sent, and the icon
         * and label show not connected. Cancelling changes nothing.
         */
        protected void showifCloseTouying() {
            new MaterialDialog.Builder(this)
                    .title("提示信息")
                    .content("你是否确认取消连接投影到电脑？")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            state = 1;
                            controller.sendEndAction(mTime,ActionBean.ACTION_TYPE.END);
                            tv_touying.setText("未连接");
                            controlTouying.setImageResource(R.drawable.weilianjie);
                        }
                    })
                    .negativeText("取消")
                    .show();
        }



        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case REQUEST_CODE_ASK_RECORD_AUDIO:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        controller.start(page1, step1, isCrash);
                    } else {
                        UiUtils.Toast(ControlActivity.this, "您拒绝了录音权限，无法开始录制");
                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }

        /**
         * 1：未连接，2：已连接，3：连接未成功
         */
        int state = 1;
        boolean isNotice = false;

        /**
         * Flags ispause if recording is running. The progress dialog is stored on the presenter.
         * Its cancel button sends NEW, and UiUtils.hideDialog runs when the 10-count countdown
         * finishes. needResponse is passed on as the second argument of setThroughNet.
         */
        private void connectCompute(boolean needResponse) {
            if (controller.control_states == ControlStates.CONTROL_STATES.RUNNING) {//判断状态是否在录制
                ispause = true;
            }
            controller.dialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("连接电脑,请确保电脑端已经打开并登陆讲师神器网站")
                    .progress(true, 0)
                    .positiveText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            if (controller != null) {
                                controller.sendEndAction(mTime,ActionBean.ACTION_TYPE.NEW);
                            }
                        }
                    })
                    .progressIndeterminateStyle(true)
                    .show();
            UiUtils.countDown(10, new UiUtils.OnCountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    UiUtils.hideDialog();

                }
            });

            // Switches the presenter to the network path after the dialog is shown, then puts the
            // last page label back on actionPage.
            controller.setThroughNet(true, needResponse);
            actionPage.setText(page);
        }

        /**
         * 隐藏缩略图列表
         */
        private void hideThumb() {
            controlThumbs.setVisibility(View.GONE);
            isThumbShow = false;
        }

        @Override
        protected void onResume () {
            super.onResume();
            if (controller != null)
                controller.onContextResume();
        }

        /**
         * Any outgoing call or phone-state change, including a call ending, pauses the presenter.
         * Registration happens in initView and removal in onDestroy.
         */
        private void registerReceiver () {
            phoneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    controller.pause();
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            registerReceiver(phoneReceiver, filter);
        }

        /**
         * Clearing the field lets a later call skip unregistering a second time.
         */
        private void unRegisterReceiver () {
            if (phoneReceiver != null)
                unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }

        /**
         * Runs only when CheckUtil.keepAwakeWhenControl is true. The partial wake lock keeps the
         * CPU running and the window flag keeps the screen on; releaseWakeLock undoes both.
         */
        private void acquireWakeLock () {//保持屏幕常亮的方法
            if (CheckUtil.keepAwakeWhenControl()) {
                PowerManager mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
                mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
                mWakeLock.acquire();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

        /**
         * The window flag is always cleared, but the lock is released only if it was acquired.
         * Nulling it keeps a second call from releasing it again.
         */
        private void releaseWakeLock () {//释放屏幕常亮的方法
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }

        /**
         * While recording, the button shows the pause image and the AudioView animation resumes;
         * otherwise it shows the start image and the animation pauses.
         */
        private void changeRecordButton ( boolean record){
            int resId;
            if (record) {
                resId = R.drawable.control_pause_drawable;
            } else {
                resId = R.drawable.control_start_drawable;
            }
            controlStart.setImageResource(resId);
            if (record) {
                controlStart.resume();
            } else {
                controlStart.pause();
            }
        }

        @Override
        public void onBackPressed () {//返回键的处理方法
            alertBack();
        }

        // 显示音量的方法
        private int volume;
        /**
         * Only stores the level. The waveform thread reads it every 200 ms, so no redraw happens
         * here.
         */
        private void showVolumeEffect ( int volume){
            this.volume = volume;
        }

        /**
         * 展示当前页码
         *
         * @param page 页码
         */
        protected void showPage ( int page, String text,int step){
            if(timer!=null&&task!=null) {
                timer.cancel();
                task.cancel();
                timer = null;
                task=null;
            }
            if(timer1!=null&&task1!=null){
                timer1.cancel();
                task1.cancel();
                timer1 = null;
                task1=null;
            }
            canNext=true;
            fl_loading.setVisibility(View.GONE);
            while (fl_loading.getVisibility()==View.VISIBLE){
                fl_loading.setVisibility(View.GONE);
                Logger.d("web返回的页码============再次隐藏加载动画");
            }
            Logger.d("web返回的页码============隐藏加载");
            page1 = page;
            step1=step;
            if (adapter != null) {
                ControlActivity.page = text;
                // For labels containing "第", the number between "第" and "页" is kept as the page
                // number. For example, "第12页" with 20 pages shows "12/20". Other labels are shown
                // unchanged.
                if (text.contains("第")) {
                    // The total comes from the ppt page count, so this branch needs pptBean.
                    text = text.substring(1, text.indexOf("页"));
                    text = text + "/" + pptBean.getPageAmount();
                    actionPage.setText(text);
                } else {
                    actionPage.setText(text);
                }
                actionPage.setVisibility(View.VISIBLE);
                // On a crash restart, the first reply for page 1 restores the saved clock and
                // page, jumps there and restarts recording. isCrash1 is cleared first so that the
                // jump's own page reply does not repeat this.
                if (isCrash1&&page==1){
                    isCrash1=false;
                    // The saved time is divided by 10 before formatting, the same scale showTime
                    // uses.
                    String timers = TimeUtils.format(nppStatus.getTime() / 10);
                    controlTimer.setText(timers);
                    actionPage.setText(nppStatus.getPage() + "/" + pptBean.getPageAmount());
                    // onItemClick adds one back, so a saved page 5 gives position 4 and a jump to
                    // page 5.
                    onItemClick(nppStatus.getPage() - 1);
                    startControl();
                }
            }
        }

        /**
         * The parameter state shadows the field, hence ControlActivity.this.state. A code of 0
         * sets the field to 1; any other code sets 2 on success and 3 on failure. The update is
         * posted with runOnUiThread, so callers need not be on the main thread.
         */
        protected void changeTouYingTip ( final boolean success, final int state){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state != 0) {
                        if (success) {
                            //投影成功了
                            controlTouying.setImageResource(R.drawable.yilianjie);
                            tv_touying.setText("已连接");
                            ControlActivity.this.state = 2;
                            Log.d(tag, "投影成功");
                        } else {
                            controlTouying.setImageResource(R.drawable.weilianjie);
                            tv_touying.setText("未连接");
                            ControlActivity.this.state = 3;
                            Log.d(tag, "未连接");
                        }
                    } else {
                        ControlActivity.this.state = 1;
                        controlTouying.setImageResource(R.drawable.weilianjie);
                        tv_touying.setText("未连接");
                        Log.d(tag, "未连接");

                    }
                }
            });
        }

        // 对话框
        private void alertBack () {
            if (controller != null) {
                controller.pause();
            }
            new MaterialDialog.Builder(this)
                    .content("是否结束录制")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            long mTime1 = mTime;
                            nppInfo.setAudioLength((int) (mTime1 * 100));
                            Logger.d("录制时长"+mTime1);
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.END);
                            controller.stop();
                            if (nppStatusnew != null) {
                                nppStatusnew.setStatus(true);
                                SharePrefHelper.getInstance((Context)ControlActivity.this);
                                SharePrefHelper.put("NppStatus",nppStatusnew);
                            }
                        }
                    })
                    .negativeText("取消")
                    .show();
        }

        @Override
        protected void onDestroy () {
            super.onDestroy();
            if (controller!=null){
                controller.isConnected=false;
                controller.actionBean.setNeedBrowser(false);
                controller.actionBean = null;
            }
            isFirsted=true;
            unRegisterReceiver();
            releaseWakeLock();
            uiHandler.removeMessages(SHOW_TIME);
            uiHandler.removeMessages(SHOW_PAGE);
            uiHandler.removeMessages(SHOW_PROGRESS);
            uiHandler.removeMessages(VOLUME_EFFECT);
            uiHandler.removeMessages(CHANGE_START_BUTTON);
            if (controller != null)
                controller.onContextDestroy();
            // 将controller 设置未null
            controller = null;
            if (controlStart != null)
                controlStart.release();
            //recycle resource
            nppInfo = null;
            mNppStatusold=null;

        }

        @Override
        public void onItemClick ( int position){ //切页码
            List<ImageBean> imageBeen = adapter.getAllData();
            for (ImageBean image : imageBeen) {
                image.setCheck(false);
            }
            if (controller.isConnected&&controller.liveRoom==null){
                controller.actionBean.setPage(position + 1);
                controller.actionBean.setStep(0);
                controller.actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                controller.actionBean.setTime((int)(mTime*100));
                controller.actionUtils.doAction(controller.actionBean,isCrash);
            }else {
                controller.gotoPage(position + 1);
            }
            hideThumb();
        }

        @Override
        public void showTime (String time,long mTime){
            this.mTime = mTime;
            if (isCrash){
                 this.mTime =  mTime+nppStatus.getTime();
                 time = TimeUtils.format(this.mTime / 10);
            }
            Message m = new Message();
            m.what = SHOW_TIME;
            m.obj = time;
            m.arg1= (int) this.mTime;
            uiHandler.sendMessage(m);
        }

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onStart () {
            super.onStart();
        }

        @Override
        public void onStop () {
            super.onStop();
        }


        /**
         * Configures the waveform view and starts a thread that runs until destroy. Every 200 ms it
         * posts the current volume minus 50 to the front of ampList. A volume of 0 is drawn as 40,
         * which gives -10. ampList is changed only inside runOnUiThread, so it is only touched on
         * the UI thread.
         */
        private void demoAdvance1 () {
            simpleWaveform.init();
            final LinkedList<Integer> ampList = new LinkedList<>();
            simpleWaveform.setDataList(ampList);
            // An alpha byte of zero makes this background fully transparent.
            simpleWaveform.setBackgroundColor(0xFFFFFF);
            simpleWaveform.barGap = 15;
            simpleWaveform.modeDirection = 1;
            simpleWaveform.modeAmp = 2;
            simpleWaveform.modeHeight = 2;
            simpleWaveform.modeZero = 2;
            simpleWaveform.showBar = true;//是否显示矩形
            simpleWaveform.modePeak = 2;
            simpleWaveform.showPeak = false;//是否显示极限位置的点
            simpleWaveform.showXAxis = false;//是否显示中轴线
            xAxisPencil.setStrokeWidth(1);
            simpleWaveform.xAxisPencil = xAxisPencil;
            barPencilFirst.setStrokeWidth(3);//柱形的颜色及宽度设置
            barPencilFirst.setColor(0xFF1DCF0F);
            simpleWaveform.barPencilFirst = barPencilFirst;
            barPencilSecond.setStrokeWidth(3);
            barPencilSecond.setColor(0xFF1DCFCF);
            simpleWaveform.barPencilSecond = barPencilSecond;
            peakPencilFirst.setStrokeWidth(1);
            peakPencilFirst.setColor(0xFFFE2F3F);
            simpleWaveform.peakPencilFirst = peakPencilFirst;
            peakPencilSecond.setStrokeWidth(1);
            peakPencilSecond.setColor(0xFFFEEF3F);
            simpleWaveform.peakPencilSecond = peakPencilSecond;
            // Stays 10 until the waveform is touched.
            simpleWaveform.firstPartNum = 10;
            simpleWaveform.clearScreenListener = new AvView.ClearScreenListener() {
                @Override
                public void clearScreen(Canvas canvas) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                }
            };
            // Touching the waveform sets firstPartNum to the touched progress and redraws at once.
            simpleWaveform.progressTouch = new AvView.ProgressTouch() {
                @Override
                public void progressTouch(int progress, MotionEvent event) {
                    Log.d("", "you touch at: " + progress);
                    simpleWaveform.firstPartNum = progress;
                    simpleWaveform.refresh();
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loops until the fragment manager reports destroyed, sleeping 200 ms on each
                    // pass. An interrupted sleep is logged and the loop continues.
                    while (!getSupportFragmentManager().isDestroyed()) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // No sample is queued while the presenter is null, so nothing is added
                        // before it exists or after onDestroy.
                        if (controller != null) {//按当前音量刷新波形图
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (volume == 0) {
                                        volume = 40;
                                    }
                                    ampList.addFirst(volume - 50);
                                    Logger.d("声音大小" + volume);
                                    // Keeps at most width / barGap + 2 bars, dropping the oldest
                                    // from the tail. For example, a 600-pixel view with barGap 15
                                    // keeps 42.
                                    if (ampList.size() > (simpleWaveform.width / simpleWaveform.barGap + 2)) {
                                        //控制显示波形数
                                        ampList.removeLast();
                                        Log.d("", "SimpleWaveform: ampList remove last node, total " + ampList.size());
                                    }
                                    // Samples are queued in any state, but the view is redrawn
                                    // only while recording runs.
                                    if (controller != null && controller.control_states == ControlStates.CONTROL_STATES.RUNNING) {
                                        simpleWaveform.refresh();
                                    }

                                }
                            });
                        }
                    }
                }

                }).start();

            }


    /**
     * Only request code 1, from the preview, is handled. A missing position defaults to 0, the
     * first page, and a null result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode        ,int resultCode
            ,Intent data){
        switch (requestCode) {
            case 1: //预览页跳转
                if (data != null) {
                    int position = data.getIntExtra("position", 0);
                    onItemClick(position);
                }
                break;
            default:
                break;
        }
    }

    /**
     * startControl resets simple_demo_loop to 0 and makes advance_demo_loop alternate between 1
     * and 2.
     */
    int simple_demo_loop = 0;
    int advance_demo_loop = 0;
/**
 * Assigned in findView and configured in demoAdvance1.
 */
private AvView simpleWaveform;
    /**
     * Paints configured in demoAdvance1 and handed to the waveform view.
     */
    Paint xAxisPencil = new Paint();
    Paint barPencilFirst = new Paint();
    Paint barPencilSecond = new Paint();
    Paint peakPencilFirst = new Paint();
    Paint peakPencilSecond = new Paint();
    private ImageView iv_pre;
    private ImageView iv_next;
}
