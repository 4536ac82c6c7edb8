/*
 * Runs a live presentation session. It shows slide thumbnails and the current page, streams a
 * still picture over RTMP through an SrsPublisher, records audio to a per-presentation file, and
 * relays chat over a socket. Page moves go either as actions through the presenter's actionUtils
 * or straight to ControlPresenter, depending on controller.isConnected and controller.liveRoom.
 * The presenter reports back through uiHandler messages and showTime. Subclasses supply the
 * presenter, extra views and a hook for when recording starts. A session runs startControl, then
 * startLive, onRtmpConnected and startSaveRecode, ends through alertBack and the exit dialog, and
 * saves progress under "NppStatus" so a relaunch with isCrash can restore time, page and audio.
 */
package com.galtarel.jssq.module.ui.control.live;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.ImageAdapter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.ImageBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.MessageBe;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppBeanS;
import com.galtarel.jssq.module.model.NppStatus;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.User;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.model.room;
import com.galtarel.jssq.module.presenter.ControlPresenter;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.PptLuzhiYuLanActivity;
import com.galtarel.jssq.module.view.IMessageView;
import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.module.view.control.ControlStates;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.ControlLimit;
import com.galtarel.jssq.utils.PackageInfoTool;
import com.galtarel.jssq.utils.QRCode;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.ShareUtils;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.socket.SocketMessage;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

/**
 * Acts as its own listener for view clicks, thumbnail picks, the presenter's clock (showTime) and
 * the publisher's encode, RTMP and record callbacks, so all of them converge on this one object
 * and its fields.
 */
public abstract class ControlLiveActivity extends BaseActivity implements View.OnClickListener,
        IMessageView, TimeView, CommonString, RecyclerArrayAdapter.OnItemClickListener,
        SrsEncodeHandler.SrsEncodeListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener {
    String tag = "zyf";

    /**
     * What codes for uiHandler. SHOW_TIME is posted by showTime; SHOW_PAGE, SHOW_PROGRESS,
     * CHANGE_TOUYING, VOLUME_EFFECT and CHANGE_START_BUTTON are handed to the presenter in
     * initController, which posts with them.
     */
    protected static final int SHOW_TIME = 1;
    protected static final int SHOW_PAGE = 2;
    protected static final int SHOW_PROGRESS = 3;
    protected static final int VOLUME_EFFECT = 4;
    protected static final int CHANGE_START_BUTTON = 5;
    protected static final int CHANGE_PAGE = 6;
    protected static final int CHANGE_TOUYING = 7;
    /**
     * Static so code outside this activity can reach the running presenter; initController assigns
     * controller and onDestroy sets it back to null.
     */
    public static ControlPresenter controller, controller1;
    /**
     * Created as a field while the activity is constructed on the main thread, so it dispatches
     * there; the presenter and showTime post to it so that view updates run on the UI thread.
     */
    protected final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_TIME:
                    // Each clock tick also snapshots the current bean, slide bean and elapsed time
                    // (arg1, the total showTime computed) into nppStatusnew and persists it under
                    // "NppStatus", so progress is saved at every tick.
                    controlTimer.setText(msg.obj.toString());
                    nppInfos = new NppBeanS(nppInfo);
                    nppStatusnew.setNppBean(nppInfos);
                    nppStatusnew.setPptBean(pptBean);
                    nppStatusnew.setTime(msg.arg1);
                    SharePrefHelper.getInstance(ControlLiveActivity.this).put("NppStatus", nppStatusnew);
                    break;
                case SHOW_PAGE:
                    // arg1 is the page number, obj the page text and arg2 the step; the page
                    // number is also written into the persisted snapshot.
                    showPage(msg.arg1, msg.obj.toString(), msg.arg2);
                    Logger.d("web返回的页码============" + msg.arg1);
                    nppStatusnew.setPage(msg.arg1);
                    SharePrefHelper.getInstance(ControlLiveActivity.this).put("NppStatus", nppStatusnew);
                    break;
                case VOLUME_EFFECT:
                    showVolumeEffect(msg.arg1);
                    break;
                case CHANGE_PAGE:
                    // Shows the static page text that showPage stored last.
                    actionPage.setText(page);
                    break;
                case CHANGE_TOUYING:
                    // obj must be a Boolean because it is cast to boolean; an arg1 of 0 means not
                    // connected whatever obj holds.
                    changeTouYingTip((boolean) msg.obj, msg.arg1);
                    break;
            }
        }
    };
    /**
     * Static flags outlive the activity instance; onDestroy sets isFirsted back to true.
     */
    public static boolean isFirsted = true;
    public static boolean ispause = false;
    /**
     * Supplies the presenter that initController stores in the static controller; its methods are
     * called right away, so it must not return null.
     */
    protected abstract ControlPresenter createBaseControl();

    /**
     * Subclass hook called from initView after the view listeners are set and before the wake
     * lock, phone receiver and presenter are set up.
     */
    protected abstract void initControlView();

    /**
     * Subclass hook called from startSaveRecode only after the publisher has started recording.
     */
    protected abstract void cut();

    protected LiveRoomBean liveRoomBean;
    /**
     * Static, so it is shared by all instances; showPage writes it and the CHANGE_PAGE message
     * reads it.
     */
    private static String page;

    protected Context mContext = this;
    protected NppBean nppInfo;
    protected PptBean pptBean;
    /**
     * Both flags are read only in initController, so a subclass must set them before then, for
     * example in initControlView, for them to reach the presenter.
     */
    protected boolean throughNet;
    protected boolean saveOnLocal = true;
    private TextView controlPullButton;
    private ImageView controlStart;
    private ImageView controlDone;
    private TextView controlTimer;
    private TextView actionPage, tvPushDir;
    private ImageView ivStartVoice, controlShare, control_share, controlTouying, iv_pre, iv_next;
    private boolean isSartVoice = false;
    private PowerManager.WakeLock mWakeLock;
    EasyRecyclerView controlThumbs;
    private ImageView controlImage;
    ImageView iv_back, iv_loading, iv_loca_image;
    WebView fl_loading;
    Dialog dialog, dialogShare;
    ImageAdapter adapter;
    private View inflate;
    RelativeLayout rl_wx, rl_pyq, rl_wb, rl_ewm, rl_dx, rl_email, rl_copy;
    TextView tv_fabu, tv_save, tv_delete, tv_cancle, tv_live, tv_touying, tv_count;
    private SharedPreferences sp;
    private boolean ifrecode = false;
    LinearLayout ll_pl;
    private LinearLayout llIsLive;
    /**
     * Read from the "NppStatusold" extra in initView and cleared in onDestroy.
     */
    protected NppStatusold mNppStatusold;
    Bitmap bitmap;
    /**
     * nppStatus is the saved state passed in the "nppStatus" extra and is read only on crash
     * recovery; nppStatusnew is the live snapshot that uiHandler keeps writing to preferences.
     */
    NppStatus nppStatus;
    NppStatus nppStatusnew;
    /**
     * isCrash stays set for the whole session and makes showTime add the saved time; isCrash1 is a
     * one-shot copy that showPage clears after restoring the saved page.
     */
    boolean isCrash;
    boolean isCrash1;
    protected NppBeanS nppInfos;
    /**
     * Path of the audio recording; initView places it inside the presentation folder and
     * startControl creates the file if absent.
     */
    private String recPath;
    int roomId;
    ServiceConnection serviceConnection;
    SocketMessage socketMessage;
    EditText et_message;
    /**
     * Chat envelope reused for every message: initController fills its type, user and room once,
     * and sendMessage replaces only the content before sending.
     */
    MessageBean message = new MessageBean();
    MessageBe m = new MessageBe();
    room r = new room();
    User user = new User();
    String[] title;
    /**
     * One-shot loading timers from initTimer; whoever cancels them also sets them to null, which
     * is how the null checks know whether a request is still pending.
     */
    private Timer timer, timer1;
    private TimerTask task, task1;
    private MagicIndicator tablayout;
    private List<Fragment> fragments = new ArrayList<>();
    private MyViewPagerAdapter viewPagerAdapter;
    private ViewPager viewpage;
    MyFragment myFragment;
    QuestionFragment quFragment;
    TalkFragment talkFragment;
    TextView tv_send;
    /**
     * webview的返回内容
     */
    int page1;
    /**
     * step1 pairs with page1 as the last position showPage received; both go to controller.start
     * when recording permission is granted. volume holds the last VOLUME_EFFECT level.
     */
    int step1, volume;
    private static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;
    /**
     * 录制得音频的存储地址
     */
    String mpath;

    /**
     * Elapsed time from showTime, including the saved time after a crash. It is multiplied by 100
     * where it becomes an action time or the audio length, and divided by 10 before
     * TimeUtils.format.
     */
    long mTime;
    String time;

    private Bitmap shareQR;
    String url, livetime;
    UserBean userBean;

    SocialShareScene scene = new SocialShareScene(0, "演技派", 2, "Android 开源社会化登录 SDK，支持微信，微博， QQ", "像友盟， ShareSDK 等平台也提供类似的 SDK ，之所以造轮子是因为这些平台的 SDK 内部肯定会带有数据统计功能，不想给他们共享数据。",
            "http://cdn.v2ex.co/gravatar/placeholder?s=73&d=retro", "http://www.v2ex.com/t/238165");

    // Publish & Record
    private SrsPublisher mPublisher;
    /**
     * Registered in initView through registerReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver phoneReceiver;
    /**
     * Overwritten twice: findView reads a saved value from the "Yasea" preferences, then initView
     * replaces it with one built from the live id, and that last value is what publishing uses.
     */
    private String rtmpUrl = "rtmp://video-center.alivecdn.com/jssq/StreamName?vhost=audio.live-host.example";
    private static final String TAG = "Yasea";
    /**
     * The labels of these buttons are their state: startLive branches on "publish"/"stop",
     * startSaveRecode on "record"/"pause"/"resume", and the encoder button on "soft encoder"/"hard
     * encoder", so the exact texts must be kept.
     */
    private Button btnPublish = null;
    private Button btnSwitchCamera = null;
    private Button btnRecord = null;
    private Button btnSwitchEncoder = null;
    boolean isOne = true;
    boolean b = false;
    /**
     * Projection state written by changeTouYingTip: 1 when its code is 0, 2 when connected, 3 when
     * the code is non-zero but the connection failed.
     */
    int state = 1;
    private String privateKey = null;
    String PRIVATE_KEY = "privateKey";
    /**
     * Set once startSaveRecode has started recording.
     */
    boolean isLiveing;
    boolean isNotice = false;
    int advance_demo_loop = 0;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_control_new_live;
    }

    /**
     * Finds the views, keeps the screen on in any orientation and builds a publisher on the camera
     * view with its encode, RTMP and record handlers reporting to this activity. initView later
     * assigns a new publisher to mPublisher, and the button listeners read the field, so they act
     * on that later one.
     */
    @Override
    protected void findView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_count.setText("1人");
        controlTimer = (TextView) findViewById(R.id.control_timer);
        actionPage = (TextView) findViewById(R.id.action_page);
        controlThumbs = (EasyRecyclerView) findViewById(R.id.control_thumbs);
        controlPullButton = (TextView) findViewById(R.id.control_pull_button);
        controlStart = (ImageView) findViewById(R.id.control_start);
        controlDone = (ImageView) findViewById(R.id.control_done);
        controlImage = (ImageView) findViewById(R.id.control_image);
        fl_loading = (WebView) findViewById(R.id.fl_loading);
        tv_live = (TextView) findViewById(R.id.tv_live);
        control_share = (ImageView) findViewById(R.id.control_share);
        controlTouying = (ImageView) findViewById(R.id.control_touying);
        tv_touying = (TextView) findViewById(R.id.tv_touying);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        et_message = (EditText) findViewById(R.id.et_message);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        ll_pl = (LinearLayout) findViewById(R.id.ll_pl);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // restore data.
        sp = getSharedPreferences("Yasea", MODE_PRIVATE);
        rtmpUrl = sp.getString("rtmpUrl", rtmpUrl);

        final EditText efu = (EditText) findViewById(R.id.url);

        btnPublish = (Button) findViewById(R.id.publish);
        btnSwitchCamera = (Button) findViewById(R.id.swCam);
        btnRecord = (Button) findViewById(R.id.record);
        btnSwitchEncoder = (Button) findViewById(R.id.swEnc);

        mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        // Output size matches the 1920 by 1080 bitmap that startLive decodes from live0.png.
        mPublisher.setOutputResolution(1920, 1080);
        mPublisher.setVideoHDMode();

        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startLive();

            }
        });
        btnSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through cameras by id: with two cameras, id 1 becomes (1 + 1) % 2 = 0,
                // and id 0 becomes 1.
                mPublisher.switchCameraFace((mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras());
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnSwitchEncoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the encoder a tap selects; after switching it shows the other
                // one.
                if (btnSwitchEncoder.getText().toString().contentEquals("soft encoder")) {
                    mPublisher.switchToSoftEncoder();
                    btnSwitchEncoder.setText("hard encoder");
                } else if (btnSwitchEncoder.getText().toString().contentEquals("hard encoder")) {
                    mPublisher.switchToHardEncoder();
                    btnSwitchEncoder.setText("soft encoder");
                }
            }
        });
        tv_send = (TextView) findViewById(R.id.tv_send);
        tablayout = (MagicIndicator) findViewById(R.id.tb_layout);
        viewpage = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected void initView() {
        SharePrefHelper.getInstance(this).getAsBoolean("luzhi", false);
        nppStatus = new NppStatus();
        adapter = new ImageAdapter(this);

        Intent intent = getIntent();
        // The "liveBean" and "nppBean" extras must be present: the live bean is dereferenced right
        // away and the npp bean feeds the folder and file paths below.
        pptBean = intent.getParcelableExtra("pptBean");
        nppInfo = intent.getParcelableExtra("nppBean");
        liveRoomBean = intent.getParcelableExtra("liveBean");
        roomId = liveRoomBean.getLiveRoomId();
        // The stream address is rebuilt from the live id, replacing the value restored in
        // findView.
        rtmpUrl = "rtmp://video-center.alivecdn.com/shenqi/" + liveRoomBean.getLiveId() + "?vhost=audio.live-host.example";
        Logger.d("直播地址" + rtmpUrl);
        tv_live.setText("直播地址" + " 房间ID" + liveRoomBean.getLiveRoomId() + "   liveID=" + liveRoomBean.getLiveId());

        // Per-presentation folder: app path, then npplist, then the npp id; the recording and the
        // delete action in onClick use this layout.
        mpath = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath()
                + File.separator
                + "/npplist/"
                + nppInfo.getNppId();
        recPath = Environment.getExternalStorageDirectory().getPath() + "/" + nppInfo.getNppId() + ".m4a";
        // The second assignment is the one kept, so the audio lands as <id>.m4a inside mpath.
        recPath = mpath + "/" + nppInfo.getNppId() + ".m4a";
        SharePrefHelper.getInstance(this).put("isPlaying", false);
        nppStatus = (NppStatus) intent.getSerializableExtra("nppStatus");
        nppStatusnew = new NppStatus();
        isCrash = intent.getBooleanExtra("isCrash", false);
        isCrash1 = isCrash;
        // On crash recovery the saved Num is restored and any recording left by the earlier run is
        // renamed from <id>.m4a to <id>_0.m4a, so the new recording at recPath does not overwrite
        // it; for id 42, 42.m4a becomes 42_0.m4a.
        if (isCrash) {
            SharePrefHelper.getInstance(this).put("Num", nppStatus.getNum());
            String recodeName = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
            File file = new File(recodeName);
            if (file.exists()) {
                String recodeNameN = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + "_" + 0 + ".m4a";
                File file1 = new File(recodeNameN);
                file.renameTo(file1);
            }
        }

        mNppStatusold = intent.getParcelableExtra("NppStatusold");
        // The page label starts at page 1 of the slide count, taken from pptBean when present and
        // from nppInfo otherwise.
        if (pptBean != null) {
            actionPage.setText("1" + "/" + pptBean.getPageAmount());
        } else {
            actionPage.setText("1" + "/" + nppInfo.getPageAmount());
        }

        controlThumbs.setLayoutManager(new GridLayoutManager(this, 3));
        List<ImageBean> imageBeens = new ArrayList<>();
        // Builds one thumbnail URL per page from the single thumb: the character just before the
        // last dot is replaced by the page index and "https:" is prefixed. A thumb ending in
        // "s0.jpg" gives "s3.jpg" for index 3. The thumb must contain a dot with at least one
        // character before it.
        for (int i = 0; i < nppInfo.getPageAmount(); i++) {
            String thumb = nppInfo.getThumb();
            ImageBean imageBean = new ImageBean();
            imageBean.setImageUrl("https:" + thumb.substring(0, thumb.lastIndexOf(".") - 1) + i + thumb.substring(thumb.lastIndexOf(".")));
            // Only the first page starts marked as checked.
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
        adapter.setOnItemClickListener(this);

        controlPullButton.setOnClickListener(this);
        controlStart.setOnClickListener(this);
        controlDone.setOnClickListener(this);
        controlTouying.setOnClickListener(this);
        controlPullButton.setOnClickListener(this);
        control_share.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        /**
         * 上一页
         */
        iv_pre.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        // Tapping the slide image advances a page. ACTION_DOWN tints the background; ACTION_UP,
        // unless controlTooFast(300) rejects it, cancels any pending loading timers, starts new
        // ones and then moves to the next page. Returning true consumes every touch, so the view
        // produces no click.
        controlImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        controlImage.setBackground(getResources().getDrawable(R.color.click_image));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        if (!ControlLimit.controlTooFast(300)) {
                            if (timer != null && task != null) {
                                timer.cancel();
                                task.cancel();
                                timer = null;
                                task = null;
                            }
                            if (timer1 != null && task1 != null) {
                                timer1.cancel();
                                task1.cancel();
                                timer1 = null;
                                task1 = null;
                            }
                            canNext = true;
                            initTimer();
                            controlImage.setBackground(getResources().getDrawable(R.color.click_image1));
                            if (canNext) {
                                // Routing used by every page move: when the presenter is connected
                                // and has no liveRoom, the move is sent as an action with time
                                // mTime * 100 through actionUtils; otherwise the presenter moves
                                // the page itself.
                                if (controller.isConnected && controller.liveRoom == null) {
                                    controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                                    controller.actionBean.setTime((int) mTime * 100);
                                    Log.d("zyf", "连接浏览器的下一页==================next");
                                    controller.actionUtils.doAction(controller.actionBean, true, true, isCrash);
                                } else {
                                    controller.next();
                                    Log.d(tag, "==================next");
                                }
                            }
                        }
                        break;
                    }
                }
                return true;
            }
        });

        // The subclass hook runs before initController reads throughNet and saveOnLocal, so values
        // it sets are passed on.
        initControlView();

        acquireWakeLock();
        registerReceiver();
        if (nppInfo != null) {
            // Creates the presenter; the status report at the end of this method calls it.
            initController();
        }

        // This publisher replaces the one built in findView and is the one startLive, alertBack
        // and onDestroy use.
        mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        mPublisher.setOutputResolution(1920, 1080);
        mPublisher.setVideoHDMode();
        if (et_message != null) {
            // Enter sends the chat text; returning false lets the field handle the key as well.
            et_message.setOnKeyListener(new View.OnKeyListener()//按键盘回车键发送消息
            {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        //隐藏键盘
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Logger.d("键盘发送消息。。。");
                        sendMessage();
                    }
                    return false;
                }
            });
        }

        // Expects the clicked view's tag to be an Integer page index.
        tablayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    int pos = (int) view.getTag();
                    viewpage.setCurrentItem(pos, false);
                }

            }
        });
        // Titles and fragments are paired by position in the adapter, so both lists must keep the
        // same order: discussion, questions, me.
        title = new String[]{"讨论", "提问", "我"};
        initTab();
        myFragment = new MyFragment(this);
        quFragment = new QuestionFragment(this);
        talkFragment = new TalkFragment(this);
        fragments.add(talkFragment);
        fragments.add(quFragment);
        fragments.add(myFragment);

        tv_send.setOnClickListener(this);
        viewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), title, fragments);
        viewpage.setAdapter(viewPagerAdapter);
        // A limit of 3 with three pages keeps every fragment alive while switching tabs.
        viewpage.setOffscreenPageLimit(3);
        ViewPagerHelper.bind(tablayout, viewpage);
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The comment input row is hidden on the questions tab (position 1) and shown on
                // the others.
                if (position == 1) {
                    ll_pl.setVisibility(View.GONE);
                } else {
                    ll_pl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Reports NOT_STARTING for this npp and room through the presenter; onRtmpConnected later
        // reports LIVING and alertBack reports END.
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppInfo.getNppId());
        map.put("roomId", roomId);
        map.put("status", "NOT_STARTING");
        controller.sentLiveStates(map);

    }

    /**
     * MagicIndicator仿顶部导航
     */
    private void initTab() {
        // These local titles shadow the field; getCount reads them, so the tab count is their
        // length.
        final String[] title = {"讨论", "提问", "我"};
        tablayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return title == null ? 0 : title.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(title[index]);
                simplePagerTitleView.setNormalColor(Color.parseColor("#9b9b9b"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#D0011B"));
                simplePagerTitleView.setTextSize(16);
                // Each tab gets a third of the screen width; on a 1080 px wide display that is 360
                // px.
                WindowManager manager = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                simplePagerTitleView.setWidth(width / 3);
                //导航栏内容点击事件
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title selects the matching page; ViewPagerHelper.bind in
                        // initView keeps the indicator in step with swipes.
                        viewpage.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the indicator line at the width set below, 71 dp converted to
                // pixels.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                //指示器的位置
                indicator.setXOffset(UIUtil.dip2px(context, 71));
                indicator.setLineWidth(UIUtil.dip2px(context, 71));
                indicator.setColors(Color.parseColor("#D0011B"));
                return indicator;
            }
        });
        tablayout.setNavigator(commonNavigator);

    }

    /**
     * Empty text only shows a toast. Otherwise the envelope prepared in initController gets the
     * current text and goes out over the socket opened there, so initController must have run
     * first.
     */
    private void sendMessage() {
        if (et_message.getText().toString().length() == 0) {
            UiUtils.Toast(ControlLiveActivity.this, "内容不能为空");
        } else {
            Logger.d("发送聊天消息=========");
            m.setContent(et_message.getText().toString());
            message.setMessage(m);
            socketMessage.doSendMessage(message);
        }
    }

    /**
     * Gate for advancing: the 1 s loading task clears it, while showPage, the 5 s task and each
     * new tap on the slide image set it again.
     */
    boolean canNext = true;

    /**
     * Sets up two one-shot timers for each page request. After 1 s with no reply, and when not on
     * the last page, the loading animation is shown and canNext is cleared. After 5 s, if the
     * animation is still showing, it is hidden, canNext is restored and a slow-network toast
     * appears. showPage cancels both timers once the page arrives. Without pptBean the page count
     * comes from nppInfo, as in initView.
     */
    private void initTimer() {
        //1秒之内webview无响应则显示加载动画
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Timer threads may not touch views, so the task switches to the UI thread first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (page1 != (pptBean != null ? pptBean.getPageAmount() : nppInfo.getPageAmount())) {
                            fl_loading.setVisibility(View.VISIBLE);
                            fl_loading.setBackgroundColor(0);
                            // A WebView keeps its colour to itself and has no background drawable
                            // unless the layout gives it one.
                            if (fl_loading.getBackground() != null) {
                                fl_loading.getBackground().setAlpha(20);
                            }
                            fl_loading.getSettings().setJavaScriptEnabled(true);
                            fl_loading.setWebChromeClient(new WebChromeClient());
                            fl_loading.loadUrl("file:///android_asset/spin/index.html");
                            canNext = false;

                        }
                    }
                });

            }
        };
        // Fires once, 1000 ms after the tap, unless showPage cancels it first.
        timer.schedule(task, 1000);
        //5秒之后webview依旧未响应，则停止加载动画，并提示网络缓慢

        timer1 = new Timer();
        task1 = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fl_loading.getVisibility() == View.VISIBLE) {
                            fl_loading.setVisibility(View.GONE);
                            canNext = true;
                            UiUtils.Toast(ControlLiveActivity.this, "网络缓慢，请重试...");
                        }

                    }
                });
            }
        };
        // Fires once, 5000 ms after the tap; showPage cancels it if the page arrives first.
        timer1.schedule(task1, 5000);
    }

    /**
     * Builds the presenter and wires it up before use: its timer and sendNew run first, then the
     * time view, handler, flags, live bean and message codes are attached. It then opens the chat
     * socket for the room and fills the reusable chat envelope. A "userBean" object must be stored
     * in SharePrefHelper, since its fields are read without a check.
     */
    protected void initController() {
        controller = createBaseControl();
        controller.initTimer1();
        controller.sendNew();
        controller.setTimeView(this);
        controller.setHandler(uiHandler);
        controller.setThroughNet(throughNet, false);
        controller.setSaveOnLocal(saveOnLocal);
        controller.setLive(liveRoomBean);
        // Order of codes: page, progress, projection, volume, start button; the presenter posts to
        // uiHandler with these what values.
        controller.setHandlerMessage(SHOW_PAGE, SHOW_PROGRESS, CHANGE_TOUYING, VOLUME_EFFECT, CHANGE_START_BUTTON);

        socketMessage = new SocketMessage(this, this, roomId);
        socketMessage.openSocket();

        m.setContent(et_message.getText().toString());
        m.setType("text");
        message.setMessage(m);
        message.setType("discuss");
        UserBean userBean = (UserBean) SharePrefHelper.getInstance(this).getAsObject("userBean");
        user.setUserId(userBean.getUserId());
        user.setHeaderUrl(userBean.getHeaderUrl());
        user.setNickname(userBean.getNickname());
        message.setUser(user);
        r.setUserId(userBean.getUserId());
        r.setLiveId(liveRoomBean.getLiveId());
        // The room id is narrowed to int for the room object.
        r.setRoomId((int) liveRoomBean.getRoomId());
        message.setRoom(r);

    }

    @Override
    public void onClick(View view) {
        // isFastClick drops rapid repeated taps for every button handled here.
        if (!CheckUtil.isFastClick()) {
            switch (view.getId()) {
                case R.id.control_done:
                    showDialog();
                    break;
                case R.id.control_pull_button: {
                    // Opens the preview at the current page with request code 1; onActivityResult
                    // sends the position chosen there to onItemClick.
                    Intent intent = new Intent(this, PptLuzhiYuLanActivity.class);
                    intent.putExtra("nppBean", nppInfo);
                    intent.putExtra("page", page1);
                    FileUtils.getInstance(ControlLiveActivity.this).saveLog("跳转预览页", nppInfo.getNppId() + "");
                    startActivityForResult(intent, 1);
                    break;
                }
                case R.id.iv_pre: {
                    if (!ControlLimit.controlTooFast(300)) {
                        if (controller.isConnected && controller.liveRoom == null) {
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.PRE);
                            controller.actionBean.setTime((int) mTime * 100);
                            controller.actionUtils.doAction(controller.actionBean, true, true, isCrash);
                            Log.d("zyf", "连接浏览器的上一页=====================pre");
                        } else {
                            controller.pre();
                            Log.d(tag, "=====================pre");
                        }
                    }
                    break;
                }
                case R.id.control_image: {
                    if (controller.isConnected && controller.liveRoom == null) {
                        controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                        controller.actionBean.setTime((int) mTime * 100);
                        Log.d("zyf", "连接浏览器的下一页==================next");
                        controller.actionUtils.doAction(controller.actionBean, true, true, isCrash);
                    } else {
                        controller.next();
                        Log.d(tag, "==================next");
                    }
                    break;
                }
                case R.id.control_start: {
                    // The progress dialog stays up until onRtmpConnected hides it.
                    UiUtils.showIndeterminateProgressDialog(this, "直播连线中...", "直播连线中...", true);
                    startControl();
                    break;
                }
                case R.id.iv_next: {
                    if (!ControlLimit.controlTooFast(300)) {
                        if (controller.isConnected && controller.liveRoom == null) {
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
                            controller.actionBean.setTime((int) mTime * 100);
                            Log.d("zyf", "连接浏览器的下一页==================next");
                            controller.actionUtils.doAction(controller.actionBean, true, true, isCrash);
                        } else {
                            controller.next();
                            Log.d(tag, "==================next");
                        }
                    }
                    break;
                }
                case R.id.control_share: {
                    // The dialog opens before url, livetime and userBean are set, but they are
                    // read only when a share row is tapped, by which time this case has finished.
                    showShare();
                    this.url = "http://share.live-host.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
                    livetime = TimeUtils.getNYRX(liveRoomBean.getLiveTime());
                    userBean = (UserBean) SharePrefHelper.getInstance(this).getAsObject("userBean");
                    break;
                }
                case R.id.iv_back:
                    showDialog();
                    break;
                case R.id.tv_send:
                    sendMessage();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et_message.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                // Publish: alertBack stops streaming and records the end, the bean is saved as
                // JSON, then the upload screen opens if any time was recorded and otherwise the
                // activity just closes. The snapshot is then marked finished in preferences.
                case R.id.tv_fabu:
                    alertBack();
                    Logger.d("录制时长" + mTime);
                    saveNpp(nppInfo);
                    if (mTime != 0) {
                        Intent intent = new Intent(ControlLiveActivity.this, ActivityUploadNpp.class);
                        intent.putExtra("NppBean", nppInfo);
                        intent.putExtra("pptBean", (Parcelable) pptBean);
                        intent.putExtra("recodetype", "ppt");
                        intent.putExtra("live", true);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }

                    if (nppStatusnew != null) {
                        nppStatusnew.setStatus(true);
                        SharePrefHelper.getInstance(this).put("NppStatus", nppStatusnew);
                    }

                    break;
                case R.id.tv_delete:

                    // Delete: after ending the session, removes the whole presentation folder,
                    // recording included; the activity closes only when the folder existed.
                    alertBack();

                    FileUtils fileUtils = FileUtils.getInstance(this);
                    String path = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId();

                    if (fileUtils.exist(path)) {
                        File file = new File(path);
                        fileUtils.deleteAllFiles(file);
                        finish();
                    }
                    break;
                case R.id.tv_save:
                    // Save: ends the session and stores the bean as JSON, then closes without
                    // uploading.
                    alertBack();
                    Logger.d("录制时长" + mTime);
                    saveNpp(nppInfo);
                    finish();
                    break;

                case R.id.tv_cancle:
                    dialog.dismiss();
                    break;
                case R.id.rl_wx: {
                    // Reads url, livetime and userBean set by the control_share case; userBean
                    // supplies the speaker's nickname and picture.
                    ShareUtils.shareWechat(ControlLiveActivity.this, liveRoomBean.getRoomName(), livetime + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());
                    dialogShare.dismiss();
                    break;
                }
                case R.id.rl_pyq: {
                    ShareUtils.shareWechatTim(ControlLiveActivity.this, liveRoomBean.getRoomName(), livetime + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());
                    dialogShare.dismiss();
                    break;
                }
                case R.id.rl_duanxin: {
                    dialogShare.dismiss();

                    break;
                }
                case R.id.rl_copy: {
                    dialogShare.dismiss();
                    // Copies the room's share link and shows a confirmation toast.
                    String url = "http://share.live-host.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
                    copy(url, this);
                    break;

                }

                case R.id.rl_wb: {
                    dialogShare.dismiss();
                    break;
                }
                case R.id.rl_ewm: {
                    // Builds the QR code before closing the share sheet, then shows it in its own
                    // dialog.
                    generateQRImage();
                    dialogShare.dismiss();
                    break;
                }
                case R.id.rl_email: {
                    dialogShare.dismiss();

                    break;
                }

            }
        }

    }

    /**
     * Serialises the bean with Gson using UPPER_CAMEL_CASE names, so a field nppId is written as
     * NppId, and passes the JSON to FileUtils.saveFileInfo with the npp id and "npp".
     */
    public void saveNpp(NppBean nppInfo) {
        /* 创建Gson实例 */
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        /* Bean类转成Json字符串 */
        String json = gson.toJson(nppInfo);
        FileUtils.saveFileInfo(nppInfo.getNppId() + "", json, "npp");
    }

    /**
     * Starts the session: startLive begins publishing, the presenter syncs, a SYNC action with
     * recording on and the user id is saved locally, the audio file is created if missing, and
     * RECORD_AUDIO is requested on API 23 and up. controller.start is called from
     * onRequestPermissionsResult when that permission is granted.
     */
    protected void startControl() {

        startLive();

        controller.SYNC();
        if (controller.actionBean != null) {
            controller.actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
            controller.actionBean.setRecordStatus(true);
            controller.actionBean.setUserId(((UserBean) SharePrefHelper.getInstance(this).getAsObject("userBean")).getUserId());
            controller.actionUtils.saveActionOnLocal(controller.actionBean);
        }
        File file = new File(recPath);
        if (!file.exists()) {
            // An IOException here is printed and startup continues.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            int checkRecordPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            if (checkRecordPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_RECORD_AUDIO);
            }

        }
    }

    boolean ifStop = false;

    /**
     * Toggles publishing by the publish button's label. On "publish" it needs live0.png in the app
     * path: the image is decoded at 1920 by 1080, set as the video frame and streamed to rtmpUrl,
     * the label becomes "stop" and the encoder switch is disabled. Without the file nothing
     * happens and the label stays. On "stop" it stops publishing and recording and resets the
     * labels.
     */
    public void startLive() {
        if (btnPublish.getText().toString().contentEquals("publish")) {
            String mPath = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + File.separator + "live0.png";
            File file = new File(mPath);
            if (file.exists()) {
                Bitmap bitmap = FileUtils.getInstance(this).convertToBitmap(mPath, 1920, 1080);
                mPublisher.setBitmap(bitmap);
                mPublisher.startPublish(rtmpUrl);
                if (btnSwitchEncoder.getText().toString().contentEquals("soft encoder")) {
                }
                btnPublish.setText("stop");
                btnSwitchEncoder.setEnabled(false);
            }

        } else if (btnPublish.getText().toString().contentEquals("stop")) {
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            btnPublish.setText("publish");
            btnRecord.setText("record");
            btnSwitchEncoder.setEnabled(true);
        }
    }

    /**
     * 录制音频
     */
    public void startSaveRecode() {
        // Starts recording to recPath; only if the publisher reports success does the presenter
        // timer start, the states switch to recording and running, and the start button give way
        // to the done button. Later calls toggle between pause and resume.
        if (btnRecord.getText().toString().contentEquals("record")) {
            if (mPublisher.startRecord(recPath)) {
                controller.timerUtils.start();
                isLiveing = true;
                cut();
                controller.record_states = ControlStates.RECORD_STATES.RECORDING;
                controller.control_states = ControlStates.CONTROL_STATES.RUNNING;
                btnRecord.setText("pause");
                controlStart.setVisibility(View.GONE);
                controlDone.setVisibility(View.VISIBLE);
                controlStart.setEnabled(false);
            }
        } else if (btnRecord.getText().toString().contentEquals("pause")) {
            mPublisher.pauseRecord();
            btnRecord.setText("resume");
        } else if (btnRecord.getText().toString().contentEquals("resume")) {
            mPublisher.resumeRecord();
            btnRecord.setText("pause");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_RECORD_AUDIO: {
                // When granted, the presenter starts at the last page and step reported by
                // showPage, with the crash flag passed along.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    controller.start(page1, step1, isCrash);
                } else {
                    UiUtils.Toast(this, "您拒绝了录音权限，无法开始录制");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    boolean isThumbShow = false;

    /**
     * Hides the thumbnail grid and records that it is hidden.
     */
    private void hideThumb() {
        controlThumbs.setVisibility(View.GONE);
        isThumbShow = false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // controller is static and null after onDestroy, hence the check.
        if (controller != null) {
            controller.onContextResume();
        }

    }


    boolean isFirst = false;

    private void registerReceiver() {

        // Every broadcast matching the filter pauses the presenter, so any phone state change or
        // outgoing call pauses the session.
        phoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                controller.pause();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneReceiver, filter);
    }

    private void unRegisterReceiver() {
        // Clearing the field makes a second call do nothing.
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
        }
        phoneReceiver = null;
    }

    // keep screen on
    private void acquireWakeLock() {
        // Only when CheckUtil allows it: a partial wake lock keeps the CPU running and the window
        // flag keeps the display on.
        if (CheckUtil.keepAwakeWhenControl()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            mWakeLock.acquire();
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // release wake lock.
    private void releaseWakeLock() {
        // The screen-on flag is cleared even when no wake lock was taken, which also removes the
        // flag set in findView.
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Stores the level carried by a VOLUME_EFFECT message.
     */
    private void showVolumeEffect(int volume) {
        this.volume = volume;
        int i = (volume - 50) * 3;
    }

    /**
     * Handles each page the presenter reports: both loading timers are cancelled, advancing is
     * allowed again and the spinner hidden, the page and step are kept for the preview and
     * permission paths, and the page label is updated. On the first report of page 1 after a
     * crash, the saved time and page are restored.
     */
    protected void showPage(final int page, String text, final int step) {
        if (timer != null && task != null) {
            timer.cancel();
            task.cancel();
            timer = null;
            task = null;
        }
        if (timer1 != null && task1 != null) {
            timer1.cancel();
            task1.cancel();
            timer1 = null;
            task1 = null;
        }
        canNext = true;
        fl_loading.setVisibility(View.GONE);
        /*防止webview显示加载动画未隐藏*/
        while (fl_loading.getVisibility() == View.VISIBLE) {
            fl_loading.setVisibility(View.GONE);
            Logger.d("web返回的页码============再次隐藏加载动画");
        }
        Logger.d("web返回的页码============隐藏加载");
        page1 = page;
        step1 = step;
        if (adapter != null) {
            ControlLiveActivity.page = text;
            // For text containing "第", the number between "第" and "页" is taken as the page
            // number. For example, "第12页" with 20 pages shows "12/20". Any other text is shown
            // as it arrives.
            if (text.contains("第")) {
                String s = text.substring(1, text.indexOf("页"));
                s = s + "/" + pptBean.getPageAmount();
                actionPage.setText(s);
            } else {
                actionPage.setText(text);
            }
            actionPage.setVisibility(View.VISIBLE);
            /**
             * 闪退恢复状态
             */
            if (isCrash1 && page == 1) {
                isCrash1 = false;
                String time = TimeUtils.format(nppStatus.getTime() / 10);
                controlTimer.setText(time);
                actionPage.setText(nppStatus.getPage() + "/" + pptBean.getPageAmount());
                onItemClick(nppStatus.getPage() - 1);
            }

            final String mPath = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath() + File.separator + "live0.png";

            // A background thread waits one second before re-applying the bitmap so the UI thread
            // is not blocked; it does so only when live0.png exists and the bitmap field is set.
            new Thread() {
                @Override
                public void run() {

                    try {
                        sleep(1000);
                        File file = new File(mPath);
                        if (file.exists()) {
                            if (bitmap != null) {
                                mPublisher.setBitmap(bitmap);
                            }
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }.start();


        }

    }

    /**
     * Public way to push the bitmap field to the publisher; does nothing while it is null.
     */
    public void setBitmap() {
        if (bitmap != null) {
            mPublisher.setBitmap(bitmap);
        }
    }

    /****
     * 改变投影提示
     */
    protected void changeTouYingTip(final boolean b, final int i) {
        // Posted to the UI thread so callers on other threads can use it. A code of 0 shows not
        // connected; otherwise b picks connected or not connected.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (i == 0) {
                    state = 1;
                    controlTouying.setImageResource(R.drawable.weilianjie);
                    tv_touying.setText("未连接");
                    Log.d(tag, "未连接");
                } else {
                    if (b) {
                        controlTouying.setImageResource(R.drawable.yilianjie);
                        tv_touying.setText("已连接");
                        state = 2;
                        Log.d(tag, "投影成功");
                    } else {
                        controlTouying.setImageResource(R.drawable.weilianjie);
                        tv_touying.setText("未连接");
                        state = 3;
                        Log.d(tag, "未连接");
                    }
                }
            }
        });
    }

    /**
     * Ends the session: stops publishing and recording, clears the presenter timer, stores the
     * audio length as mTime * 100 in the bean, saves an END action locally, reports END through
     * the presenter and opens the exit dialog. nppInfo and controller must be non-null.
     */
    private void alertBack() {
        if (mPublisher != null) {
            mPublisher.stopPublish();
            // 先结束录音，发布时文件才完整
            mPublisher.stopRecord();
            ifStop = false;
            controller.timerUtils.clear();
        }
        nppInfo.setAudioLength((int) (mTime * 100));
        Logger.d("录制时长" + mTime);
        if (controller != null && controller.actionBean != null) {
            controller.actionBean.setType(ActionBean.ACTION_TYPE.END);
            controller.actionUtils.saveActionOnLocal(controller.actionBean);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppInfo.getNppId());
        map.put("roomId", roomId);
        map.put("status", "END");
        controller.sentLiveStates(map);
        showDialog();

    }


    private void showDialog() {
        // Each call builds a new dialog and replaces the dialog field, so tv_cancle dismisses only
        // the newest one; all four buttons report to onClick.
        dialog = new Dialog(this, R.style.Theme_Light_Dialog);

        inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_control_back, null);
        tv_fabu = (TextView) inflate.findViewById(R.id.tv_fabu);
        tv_save = (TextView) inflate.findViewById(R.id.tv_save);
        tv_delete = (TextView) inflate.findViewById(R.id.tv_delete);
        tv_cancle = (TextView) inflate.findViewById(R.id.tv_cancle);
        tv_fabu.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        lp.width = d.getWidth() * 1;
        dialog.show();
    }


    private void showShare() {
        // Builds the share sheet anew on each call; every row reports to onClick, which dismisses
        // dialogShare.
        dialogShare = new Dialog(this, R.style.Theme_Light_Dialog);

        inflate = LayoutInflater.from(this).inflate(R.layout.layout_dialog_share, null);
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

        privateKey = nppInfo.getPrivateKey();
        String url = "http://share.live-host.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
        // A 500 px QR code of the room's share link with the launcher icon as its logo.
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));

        showQRAlert();
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn into a new ARGB_8888
     * bitmap of its intrinsic size, which must be positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    private void showQRAlert() {
        String path = null;
        // The save folder is set only while external storage is mounted, and the app folder is
        // created if missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(this).initAppCacheAndAppPath().getAppPath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }

        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        // A long press saves the image as <path>/<title>_<id>.png.
        dialogImageView.setImageLongClickSave(path + "/" + nppInfo.getTitle() + "_" + nppInfo.getNppId() + ".png");
        dialogImageView.setImageClickListener();
        dialogImageView
                .withText(liveRoomBean.getRoomName() + "\n长按二维码保存到相册\n点击空白处关闭当前页")
                .withBitmap(shareQR)
                .withFullScreen(true)
                .withScaleable(true)
                .show(getFragmentManager(), null);
    }

    public static void copy(String content, Context context) {

// 得到剪贴板管理器

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Trims the text before placing it on the clipboard, then confirms with a toast.
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }

    /**
     * Serves the fragments by position; titles must be at least as long as fragments, since
     * getPageTitle indexes titles with the same positions.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private List<Fragment> fragments;

        public MyViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Tears down in order: stops the stream and recording, releases the action helper, marks the
     * presenter disconnected and drops its action bean, closes the chat socket, resets isFirsted,
     * unregisters the phone receiver, releases the wake lock, removes pending uiHandler messages
     * so none reach destroyed views, destroys the presenter and clears the static and bean
     * references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mPublisher.stopPublish();
        mPublisher.stopRecord();
        if (controller != null && controller.actionBean != null) {
            if (controller.actionUtils != null) {
                controller.actionUtils.release();
            }
            controller.isConnected = false;
            controller.actionBean.setNeedBrowser(false);
            controller.actionBean = null;
        }
        if (socketMessage != null) {
            socketMessage.release();
        }

        isFirsted = true;
        unRegisterReceiver();
        releaseWakeLock();
        uiHandler.removeMessages(SHOW_TIME);
        uiHandler.removeMessages(SHOW_PAGE);
        uiHandler.removeMessages(SHOW_PROGRESS);
        uiHandler.removeMessages(VOLUME_EFFECT);
        uiHandler.removeMessages(CHANGE_START_BUTTON);
        if (controller != null) {
            controller.actionUtils.release();
            controller.onContextDestroy();
        }
        controller = null;
        nppInfo = null;
        mNppStatusold = null;
    }

    @Override
    public void onItemClick(int position) {
        // Clears the check mark on every thumbnail, then jumps to page position + 1 with step 0,
        // either as a JUMP action or through gotoPage, and hides the grid; tapping the third
        // thumbnail (position 2) opens page 3.
        List<ImageBean> imageBeen = adapter.getAllData();
        for (ImageBean image : imageBeen) {
            image.setCheck(false);
        }
        if (controller.isConnected && controller.liveRoom == null) {
            controller.actionBean.setPage(position + 1);
            controller.actionBean.setStep(0);
            controller.actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
            controller.actionBean.setTime((int) (mTime * 100));
            controller.actionUtils.doAction(controller.actionBean, isCrash);
        } else {
            controller.gotoPage(position + 1);
        }
        hideThumb();
    }

    @Override
    public void showTime(String time, long mTime) {
        this.mTime = mTime;
        /**
         * 录制时长状态恢复
         */
        if (isCrash) {
            this.mTime = nppStatus.getTime() + mTime;
            time = TimeUtils.format(this.mTime / 10);
        }
        Message m = new Message();
        m.what = SHOW_TIME;
        m.obj = time;
        m.arg1 = (int) this.mTime;
        uiHandler.sendMessage(m);
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving the screen.
        showDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the preview; its "position" extra (default 0) becomes a thumbnail jump.
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    int position = data.getIntExtra("position", 0);
                    onItemClick(position);
                }
                break;
            }
        }

    }

    /**
     * Shows the exception message and stops streaming and recording; a second failure while doing
     * so is swallowed.
     */
    private void handleException(Exception e) {
        try {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            mPublisher.stopPublish();
            mPublisher.stopRecord();

        } catch (Exception e1) {
        }
    }

    @Override
    public void onRtmpConnecting(String msg) {

    }

    /**
     * Called when the stream connects: hides the progress dialog from control_start, reports
     * LIVING, hides the back button so leaving goes through the done button, and starts audio
     * recording through startSaveRecode.
     */
    @Override
    public void onRtmpConnected(String msg) {
        UiUtils.hideDialog();
        Toast.makeText(getApplicationContext(), "直播开启成功", Toast.LENGTH_SHORT).show();
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppInfo.getNppId());
        map.put("roomId", roomId);
        map.put("status", "LIVING");
        controller.sentLiveStates(map);
        iv_back.setVisibility(View.GONE);
        startSaveRecode();

    }

    @Override
    public void onRtmpVideoStreaming() {

    }

    @Override
    public void onRtmpAudioStreaming() {

    }

    @Override
    public void onRtmpStopped() {
        // Publishing restarts only while ifStop is set; whenever the presenter and its timer
        // exist, the timer resumes and the states become RECORDING and PAUSING.
        if (ifStop) {
            if (nppInfo != null) {
                mPublisher.setBitmap(bitmap);
                mPublisher.startPublish(rtmpUrl);
            }
        }
        if (controller != null) {
            if (controller.timerUtils != null) {
                controller.timerUtils.resume();
                controller.record_states = ControlStates.RECORD_STATES.RECORDING;
                controller.control_states = ControlStates.CONTROL_STATES.PAUSING;
            }
        }

    }

    @Override
    public void onRtmpDisconnected() {
        Toast.makeText(getApplicationContext(), "直播关闭", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRtmpVideoFpsChanged(double fps) {
        Log.i(TAG, String.format("Output Fps: %f", fps));
    }

    /**
     * Logs in kbps from 1000 bps up: 2500 logs "2.500000 kbps", while 800 logs "800 bps".
     */
    @Override
    public void onRtmpVideoBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Video bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Video bitrate: %d bps", rate));
        }
    }

    /**
     * Same threshold as the video rate: below 1000 the value is logged in bps.
     */
    @Override
    public void onRtmpAudioBitrateChanged(double bitrate) {
        int rate = (int) bitrate;
        if (rate / 1000 > 0) {
            Log.i(TAG, String.format("Audio bitrate: %f kbps", bitrate / 1000));
        } else {
            Log.i(TAG, String.format("Audio bitrate: %d bps", rate));
        }
    }

    /**
     * Every RTMP, record and encode exception goes through handleException, which stops the stream
     * and recording.
     */
    @Override
    public void onRtmpSocketException(SocketException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onRtmpIllegalStateException(IllegalStateException e) {
        handleException(e);
    }

    @Override
    public void onRecordPause() {
        // Record pause and resume only show toasts; the label changes happen in startSaveRecode.
        Toast.makeText(getApplicationContext(), "Record paused", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordResume() {
        Toast.makeText(getApplicationContext(), "Record resumed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRecordStarted(String msg) {
    }

    @Override
    public void onRecordFinished(String msg) {
    }

    @Override
    public void onRecordIOException(IOException e) {
        handleException(e);
    }

    @Override
    public void onRecordIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }

    @Override
    public void onNetworkWeak() {
        // Network warnings only show toasts and do not change the session.
        Toast.makeText(getApplicationContext(), "Network weak", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNetworkResume() {
        Toast.makeText(getApplicationContext(), "Network resume", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }
}
