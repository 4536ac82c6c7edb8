/*
 * Runs a picture live show: the presenter's slide images are pushed as the video frame of an RTMP
 * stream while audio is recorded, a thumbnail strip picks the slide, and a three-page chat pane
 * sits beside it. initView copies the intent's pictures on a background thread into 16:9 PNGs
 * named md5-N.png, then initPicture on the UI thread fills the strip, builds the static controller
 * and the chat socket, and reports NOT_STARTING. The start button runs startControl and startLive;
 * onRtmpConnected reports LIVING and starts recording, and the ifStop flag makes the stop and
 * disconnect callbacks publish again. The shared field page is the strip position of the shown
 * slide, so pathListapp.get(page - 1) is its file, and one ActionBean is reused for the NEW, JUMP,
 * SYNC and END actions sent to the controller. Leaving goes through a bottom dialog whose publish,
 * save and delete buttons each first call alertBack to stop the stream and report END.
 */
package com.galtarel.jssq.module.ui.control.live;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elbbbird.android.socialsdk.model.SocialShareScene;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.PicYulanAdpter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.MessageBe;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.User;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.model.room;
import com.galtarel.jssq.module.presenter.LocalPControlPresenter;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.view.IMessageView;
import com.galtarel.jssq.module.view.IPicView;
import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.module.view.control.ControlStates;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.CommonCode;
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
import com.galtarel.jssq.view.BetterRecyclerView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 * The activity is the view for several callback sources at once: chat messages (IMessageView),
 * thumbnail deletion (IPicView), timer ticks (TimeView) and the encoder, RTMP and record listeners
 * of the streaming library, so many of its methods are called by those sources rather than by each
 * other.
 */
public class PictureLiveActivity extends BaseActivity implements IMessageView, IPicView, View.OnClickListener, TimeView, SrsEncodeHandler.SrsEncodeListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener {
    /**
     * Static, so there is one controller slot for all instances; initController fills it and
     * onDestroy sets it to null, and the click handlers, alertBack and the RTMP callbacks use it
     * in between.
     */
    public static LocalPControlPresenter controller;
    ImageView controlImage;
    TextView controlTimer;
    ImageView controlStart;
    ImageView controlDone;
    ImageView iv_back;
    EditText et_message;
    ImageView control_share;
    TextView tv_count;//人数
    TextView tv_live;

    RelativeLayout control_show_container;
    ImageView iv_pre;
    ImageView iv_next;
    private MagicIndicator tablayout;
    private ViewPager viewpage;
    TextView tv_send;
    /**
     * Strip position of the shown slide, starting at 1 because position 0 of the strip is the
     * empty entry that opens the picture picker; the slide's file is pathListapp.get(page - 1).
     */
    int page = 1;
    ImageView iv_loca_image;
    //显示预览图片
    BetterRecyclerView betterRecyclerView;

    /**
     * Chat connection for the room, opened in initController; outgoing text goes through
     * sendMessage and incoming messages arrive in getMessage.
     */
    SocketMessage socketMessage;
    /**
     * Outgoing chat envelope reused for every send: initController fills its type, user and room
     * once, and sendMessage only swaps the text held in m.
     */
    MessageBean message = new MessageBean();


    MessageBe m = new MessageBe();
    room r = new room();
    User user = new User();
    private Bitmap shareQR;
    NppBean nppBean;
    PptBean pptBean;
    LiveRoomBean liveRoomBean;
    UserBean userBean;
    String time;
    Dialog dialog;
    Dialog dialogShare;
    private View inflate;
    private LinearLayout ll_pl;
    private TextView tv_fabu, tv_save, tv_delete, tv_cancle;
    FileUtils fileUtils;
    private static final int REQUEST_CODE = 0;//请求码
    List<String> pathList;
    String filePath;
    protected RecyclerArrayAdapter adapter;
    protected NppStatusold mNppStatusold;
    String privateKey;
    /**
     * Paths of the prepared slide PNGs in strip order, so index i is strip position i + 1; the
     * loading thread appends to it, and initPictureResult and deletePic rebuild it in step with
     * the adapter.
     */
    List<String> pathListapp;
    /**
     * Holds the last bitmap made by setImage; the initView loader recycles it once it is saved.
     */
    Bitmap image;
    ActionBean actionBean;
    /**
     * Compressor output files written by the initView loader; the list is synchronized because
     * that worker thread adds to it, and initPicture deletes every file in it once loading is
     * over.
     */
    private final List<File> compressed = java.util.Collections.synchronizedList(new ArrayList<File>());
    MyFragment myFragment;
    QuestionFragment quFragment;
    TalkFragment talkFragment;
    private RelativeLayout rl_wx, rl_pyq, rl_wb, rl_ewm;
    private RelativeLayout rl_dx, rl_email;
    private RelativeLayout rl_copy;
    /**
     * Glide-backed loader handed to the image picker in Multiselect to draw its thumbnails.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context)
                    .load(path)
                    .into(imageView);
        }
    };
    /**
     * Audio recording target, set in initView to <nppId>.m4a inside the show's folder.
     */
    private String recPath;
    private String mpath;
    /**
     * When set, showTime rebuilds the time text from the tick count, and the END actions in
     * onClick pass it on to the controller.
     */
    boolean isCrash;
    /**
     * Number of picked pictures saved so far, counted on the UI thread to drive the progress text
     * in onActivityResult.
     */
    int count;
    /**
     * Slide number used in file names. The initView loader sets it to each source index, and
     * onActivityResult increments it before each picked file, so new files continue after the last
     * source: after five sources, two picked pictures become md5-6.png and md5-7.png.
     */
    int picIndex;
    int countResult;
    /**
     * Name of the slide file last looked at; the arrow and thumbnail handlers parse the slide
     * number from it, and it keeps its old value when the file is missing.
     */
    String filename;
    String md5;
    String livetime;
    /**
     * Share link built when the share sheet opens and used by the chat-app share tiles.
     */
    String url;
    int roomId;
    int deletePosition;
    /**
     * Posts timer text to the label: code 1 carries the formatted time from showTime. The
     * controller is given this handler with other codes (see initController), which fall into the
     * default branch here; onDestroy drops codes 1 to 5.
     */
    protected final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    controlTimer.setText(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };
    String[] title;
    private List<Fragment> fragments = new ArrayList<>();
    private MyViewPagerAdapter viewPagerAdapter;
    /**
     * Paths of pictures added through the picker, in pick order; initPictureResult puts them in
     * front of the existing slides.
     */
    List<String> newpathList;

    SocialShareScene scene = new SocialShareScene(
            0,    // 图标
            "演技派",                  // 标题
            2, // 分享的内容类型
            "Android 开源社会化登录 SDK，支持微信，微博， QQ", // 分享的文本
            "像友盟， ShareSDK 等平台也提供类似的 SDK ，之所以造轮子是因为这些平台的 SDK 内部肯定会带有数据统计功能，不想给他们共享数据。", // 网页描述
            "http://avatar.example/thumb.png",  // 缩略图
            "http://forum.example/t/1"
    );

    private static final String TAG = "Yasea";
    private SrsPublisher mPublisher;
    /**
     * Default publish address; findView may replace it with the one stored under "rtmpUrl", and
     * initView builds it again from the room's live id.
     */
    private String rtmpUrl = "rtmp://video-center.alivecdn.com/jssq/StreamName?vhost=audio.live.example";
    private Button btnPublish = null;
    private Button btnSwitchCamera = null;
    private Button btnRecord = null;
    private Button btnSwitchEncoder = null;
    /**
     * Preferences file read in findView for a saved publish address.
     */
    private SharedPreferences sp;



    /**
     * Inflates the action bar menu whose items pick overlay pictures in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each menu item loads one asset picture and hands it to the publisher as the streamed frame;
     * ids not listed, other than action_settings, get the default picture. The item's title
     * becomes the screen title, and because ret stays false on that path the click is then also
     * passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean ret = false;

        // The settings item is consumed without changing the frame or the title.
        if (id == R.id.action_settings) {
            ret = true;
        } else {
            switch (id) {
                case R.id.amaro_mask1:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/test_0001.jpg"));
                    break;
                case R.id.amaro_mask2:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/test_0002.jpg"));
                    break;
                case R.id.blackboard1024:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/test_0003.jpg"));
                    break;
                case R.id.blend1:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/test_0004.jpg"));
                    break;
                case R.id.bluevintage_mask1:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/bluevintage_mask1.jpg"));
                    break;
                case R.id.calm_mask1:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/calm_mask1.jpg"));
                    break;
                case R.id.calm_mask2:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/calm_mask2.jpg"));
                    break;
                case R.id.fairy_tale:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/fairy_tale.png"));
                    break;
                case R.id.flower_layer2c:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/flower_layer2c.jpg"));
                    break;
                case R.id.hefemetal:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/hefemetal.png"));
                    break;
                case R.id.line_layer_c:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/line_layer_c.jpg"));
                    break;
                case R.id.lookup_amatorka_02:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/lookup_amatorka_02.png"));
                    break;
                case R.id.sutrometal:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/sutrometal.png"));
                    break;
                default:
                    mPublisher.setBitmap(getImageFromAssetsFile("filter/warm_layer1.jpg"));
                    break;
            }
            setTitle(item.getTitle());
            if (!ret) {
                ret = super.onOptionsItemSelected(item);
            }
        }

        return ret;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_control_picture_live;
    }

    /**
     * Decodes a picture from the app's assets; returns null when the file can't be opened, and
     * also when BitmapFactory can't decode it, in which case the caller's setBitmap receives null.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getApplicationContext().getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Binds the views and sets up the stream. The four stream buttons keep their state in their
     * labels: each click handler reads the label to decide what to do and writes the next one, and
     * startLive, alertBack and handleException read and reset the same labels.
     */
    @Override
    protected void findView() {
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_count.setText("1人");
        controlTimer = (TextView) findViewById(R.id.control_timer);
        controlStart = (ImageView) findViewById(R.id.control_start);
        controlDone = (ImageView) findViewById(R.id.control_done);
        controlImage = (ImageView) findViewById(R.id.control_image);
        tv_live = (TextView) findViewById(R.id.tv_live);
        control_show_container = (RelativeLayout) findViewById(R.id.control_show_container);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        betterRecyclerView = (BetterRecyclerView) findViewById(R.id.control_hide);
        iv_loca_image = (ImageView) findViewById(R.id.iv_loca_image);
        control_share = (ImageView) findViewById(R.id.control_share);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_pl = (LinearLayout) findViewById(R.id.ll_pl);
        // Keeps the screen lit while this activity is shown, whether or not acquireWakeLock takes
        // its lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the screen follow the sensor into any orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        sp = getSharedPreferences("Yasea", MODE_PRIVATE);
        // A publish address saved earlier under "rtmpUrl" wins over the built-in default; initView
        // later replaces it again.
        rtmpUrl = sp.getString("rtmpUrl", rtmpUrl);

        final EditText url = (EditText) findViewById(R.id.url);
        tv_send = (TextView) findViewById(R.id.tv_send);
        btnPublish = (Button) findViewById(R.id.publish);
        btnSwitchCamera = (Button) findViewById(R.id.swCam);
        btnRecord = (Button) findViewById(R.id.record);
        btnSwitchEncoder = (Button) findViewById(R.id.swEnc);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The publisher draws into the camera view and reports back through the three handlers,
        // all of which call this activity; initPicture creates a second publisher on the same view
        // that replaces this one.
        mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        // Output size matches the 1920 x 1080 bounds used to decode slides in startLive and
        // setBitMap.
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
                // Cycles through the cameras: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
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
                // The label names the encoder a click switches to and is swapped after each
                // switch; any other label makes the click do nothing.
                if (btnSwitchEncoder.getText().toString().contentEquals("soft encoder")) {
                    mPublisher.switchToSoftEncoder();
                    btnSwitchEncoder.setText("hard encoder");
                } else if (btnSwitchEncoder.getText().toString().contentEquals("hard encoder")) {
                    mPublisher.switchToHardEncoder();
                    btnSwitchEncoder.setText("soft encoder");
                }
            }
        });

        // Tab strip and pager for the discussion, question and personal panes, wired in initView
        // and initTab.
        tablayout = (MagicIndicator) findViewById(R.id.tb_layout);
        viewpage = (ViewPager) findViewById(R.id.viewPager);

    }

    /**
     * Toggles publishing by the Publish label. On "publish" it streams the shown slide as a bitmap
     * within 1920 x 1080 and relabels to "stop"; on "stop" it ends stream and recording and resets
     * the labels. onRtmpDisconnected resets the labels before calling it, so that call takes the
     * publish branch again.
     */
    public void startLive() {
        if (btnPublish.getText().toString().contentEquals("publish")) {
            // ifStop marks a stream started here. While it is set, onRtmpDisconnected and
            // onRtmpStopped restart the stream; the stop branch, alertBack and onDestroy clear it.
            ifStop = true;
            // The shown slide: page is its adapter position, so its file is pathListapp.get(page - 1).
            String mPath = pathListapp.get(page - 1);
            // Should that file be gone, walks forward by slide number to the first file that
            // exists, trying at most adapter.getCount() numbers.
            for (int i = 1; i <= adapter.getCount(); i++) {
                File file = new File(mPath);
                if (file.exists()) {
                    break;
                } else {
                    // Moves on by slide number. Example: the file for page 2 is gone, so page
                    // becomes 3 and md5-3.png is tried; from here the path comes from the file
                    // naming, not from pathListapp.
                    page++;
                    mPath = PackageInfoTool.getInstance(PictureLiveActivity.this).initAppCacheAndAppPath().getAppPath()
                            + File.separator + "/npplist/" + nppBean.getNppId() + "/" + md5 + "/" + md5 + "-" + page + ".png";
                }
            }
            // Decoded within 1920 x 1080, the stream's output size; setBitmap makes it the frame
            // the publisher sends.
            Bitmap bitmap = FileUtils.getInstance(PictureLiveActivity.this).convertToBitmap(mPath, 1920, 1080);
            mPublisher.setBitmap(bitmap);
            bitmap.recycle();
            // The outcome comes later through the RTMP callbacks: onRtmpConnected on success, the
            // exception callbacks on failure.
            mPublisher.startPublish(rtmpUrl);
            if (btnSwitchEncoder.getText().toString().contentEquals("soft encoder")) {
            }
            btnPublish.setText("stop");
            // The encoder can't be switched while publishing; the stop branch, alertBack and
            // handleException enable it again.
            btnSwitchEncoder.setEnabled(false);
        } else if (btnPublish.getText().toString().contentEquals("stop")) {
            // Cleared first, so the stop callbacks do not start the stream again.
            ifStop = false;
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            btnPublish.setText("publish");
            btnRecord.setText("record");
            btnSwitchEncoder.setEnabled(true);
        }
    }

    /**
     * Steps the recording by the Record label: "record" starts recording into recPath, "pause"
     * pauses and "resume" resumes. It is called from onRtmpConnected, so a successful connection
     * is what starts the audio recording and the show timer.
     */
    public void startSaveRecode() {
        if (btnRecord.getText().toString().contentEquals("record")) {
            // Only a successful start moves the controller to RECORDING and RUNNING, starts its
            // timer and swaps the start button for the done button; on failure nothing changes and
            // the label stays "record".
            if (mPublisher.startRecord(recPath)) {
                controller.timerUtils.start();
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

    /**
     * Reads the show from the intent and prepares its slides. liveRoomBean and nppBean are
     * dereferenced at once, so both extras must be present. Slide preparation runs on a worker
     * thread behind a progress dialog; initPicture, which hides the dialog and wires the remaining
     * controls, runs only when that thread ends.
     */
    @Override
    protected void initView() {
        // Stores 1 under "position", the same value page starts at; the arrow and thumbnail
        // handlers keep this entry in step with the marked thumbnail.
        SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",1);
        //获取数据
        Intent intent = getIntent();
        pptBean = intent.getParcelableExtra("pptBean");
        nppBean = intent.getParcelableExtra("nppBean");
        liveRoomBean = intent.getParcelableExtra("liveBean");
        md5 = intent.getStringExtra("md5");
        roomId = liveRoomBean.getLiveRoomId();
        nppBean.setMd5(md5);
        // The room's live id picks the stream name, replacing any address loaded in findView.
        rtmpUrl = "rtmp://video-center.alivecdn.com/shenqi/" + liveRoomBean.getLiveId() + "?vhost=audio.live.example";
        Logger.d("直播地址" + rtmpUrl);
        tv_live.setText("直播地址 房间ID" + liveRoomBean.getLiveRoomId() + "   liveID=" + liveRoomBean.getLiveId());
        // Folder for this show's files; the audio file in recPath is written directly inside it.
        mpath = PackageInfoTool.getInstance(PictureLiveActivity.this).initAppCacheAndAppPath().getAppPath()
                + File.separator + "/npplist/" + nppBean.getNppId();
        recPath = mpath + "/" + nppBean.getNppId() + ".m4a";
        // Slides are written here as md5-N.png; startLive, setBitMap and onRtmpStopped rebuild
        // paths of this form from a slide number.
        filePath = fileUtils.getAPPPATH() + "/npplist/" + nppBean.getNppId() + "/" + md5;
        File file = new File(filePath);
        // Created up front so saveMyBitmap has a folder to write into.
        if (!file.exists()) {
            file.mkdirs();
        }
        fileUtils = FileUtils.getInstance(PictureLiveActivity.this);
        pathListapp = new ArrayList<String>();
        // Source pictures in display order; their 1-based index becomes the slide number.
        pathList = intent.getStringArrayListExtra("path");
        new ArrayList<String>();
        UiUtils.showIndeterminateProgressDialog(this, "拼命加载中", "拼命加载中", false);
        // For each source, compresses it to a JPEG of at most 640 x 480 at quality 75 in the
        // public Pictures folder, pads that to 16:9 with setImage and saves it as md5-i.png.
        // Missing sources and failed steps are skipped without renumbering: sources 1, 2, 3 with 2
        // missing give md5-1.png and md5-3.png, and pathListapp holds two paths. That gap is why
        // the handlers parse the slide number from the file name instead of using page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i < pathList.size() + 1; i++) {
                    File filep = new File(pathList.get(i - 1));
                    if (filep.exists()) {
                        Compressor compressor = new Compressor.Builder(PictureLiveActivity.this)
                                .setMaxWidth(640)
                                .setMaxHeight(480)
                                .setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .build();
                        File filed = null;
                        if (compressor != null&&filep!=null) {
                            try {
                                 filed = compressor.compressToFile(filep);
                            } catch (Exception e) {
                               e.printStackTrace();
                            }

                        }
                        if(filed!=null){
                            Logger.d("压缩文件地址"+filed.getPath());
                        }

                        // Written on this thread and read by the progress runnable on the UI
                        // thread, so the text may show a later count than the picture just saved.
                        picIndex = i;

                        if(filed!=null){
                            compressed.add(filed);
                            Bitmap bitmap = setImage(filed.getPath());
                            boolean b = false;
                            try {
                                b = fileUtils.saveMyBitmap(bitmap, filePath, md5 + "-" + i);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (b) {
                                // Only saved files enter the list, so its order follows the
                                // sources while its size may be smaller.
                                pathListapp.add(filePath + "/" + md5 + "-" + i + ".png");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.setDialogText("拼命加载中 " + picIndex + "/" + pathList.size() + "");
                                    }
                                });
                            }
                            // Frees the padded bitmap once it is on disk.
                            bitmap.recycle();
                        }
                    }
                }
                // Runs initPicture on the UI thread after every source has been handled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initPicture();
                    }
                });

            }
        }).start();


        acquireWakeLock();
        if (et_message != null) {
            // Enter on key-down sends the typed text and hides the keyboard; returning false lets
            // the key event go on to the view's default handling.
            et_message.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Logger.d("键盘发送消息。。。");
                        sendMessage();

                        return false;
                    }
                    return false;
                }

            });

        }
        iv_back.setOnClickListener(this);
        // The click is read as a page number taken from the view's tag.
        tablayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v != null) {
                    int pos = (Integer) v.getTag();
                    viewpage.setCurrentItem(pos, false);
                }
            }
        });
        // Titles line up with the fragments added below: discussion, question, me.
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
        // A limit of 3 keeps all three pages built while another one is shown.
        viewpage.setOffscreenPageLimit(3);
        ViewPagerHelper.bind(tablayout, viewpage);
        viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The question page hides the comment bar ll_pl; the other two pages show it.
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

    }

    /**
     * Builds the tab strip: three titles, each a third of the screen width, grey when idle and red
     * when selected, over a 71 dp line. With a 1080 px wide screen each title is 360 px. Tapping a
     * title moves the pager to that page.
     */
    private void initTab() {
        final String[] title = {"讨论", "提问", "我"};
        tablayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        final CommonNavigator commonNavigator = new CommonNavigator(this);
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
                WindowManager manager = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                simplePagerTitleView.setWidth(width / 3);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewpage.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setXOffset(UIUtil.dip2px(context, 71));
                indicator.setLineWidth(UIUtil.dip2px(context, 71));
                indicator.setColors(Color.parseColor("#D0011B"));
                return indicator;
            }
        });
        tablayout.setNavigator(commonNavigator);
    }


    /**
     * Sends the typed text as a chat message. Empty input shows a toast instead; otherwise the
     * text goes into the shared envelope and out through the socket when it exists. The input is
     * not cleared here; getMessage clears it when the server echoes the sender's own message.
     */
    private void sendMessage() {
        if (et_message.getText().toString().length() == 0) {
            UiUtils.Toast(PictureLiveActivity.this, "内容不能为空");
        } else {
            Logger.d("发送聊天消息=========");
            m.setContent(et_message.getText().toString());
            message.setMessage(m);
            if (socketMessage != null) {
                socketMessage.doSendMessage(message);
            }
        }
    }


    /**
     * Finishes setup once the slides are ready: it shows the first slide, fills the strip, wires
     * the arrow, start, done and share buttons, builds the controller and socket, and tells the
     * server the show is NOT_STARTING. Until this runs those buttons have no listeners.
     */
    private void initPicture() {

        if (pathListapp.size() > 0) {
            // With no saved slide the main picture is left as it was.
            controlImage.setImageURI(Uri.parse("file://" + pathListapp.get(0)));
        }
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        betterRecyclerView.setLayoutManager(layoutManager1);
        setAdapter(pathListapp);
        betterRecyclerView.setAdapter(adapter);
        iv_next.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        controlStart.setOnClickListener(this);
        controlDone.setOnClickListener(this);
        control_share.setOnClickListener(this);
        // Must come before the actions below, which go through the controller this creates.
        initController();

        // Starts the action log with NEW at page 0, then JUMP to page 1; the same bean is then
        // handed to the controller and reused by every later handler, so its fields carry over
        // from one action to the next.
        actionBean = new ActionBean();
        actionBean.setType(ActionBean.ACTION_TYPE.NEW);
        actionBean.setPage(0);
        controller.actionUtils.doAction(actionBean, false, true, false);

        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
        actionBean.setPage(1);
        controller.actionUtils.doAction(actionBean, false, true, false);

        controller.setActionBean(actionBean);


        // Replaces the publisher made in findView with a new one on the same camera view and the
        // same settings; every later stream call goes to this one.
        mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
        mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
        mPublisher.setRtmpHandler(new RtmpHandler(this));
        mPublisher.setRecordHandler(new SrsRecordHandler(this));
        mPublisher.setOutputResolution(1920, 1080);
        mPublisher.setVideoHDMode();

        WindowManager manager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // Sizes the local preview at 16:9 of the screen width: 1080 px wide gives 1080 * 9 / 16 =
        // 607 px high.
        int height = width * 9 / 16;

        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_loca_image.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        iv_loca_image.setLayoutParams(linearParams);


        // Loading is over, so the dialog opened in initView goes away here.
        UiUtils.hideDialog();


        // 只删压缩器写到 Pictures 目录里的文件
        for (File file : compressed) {
            file.delete();
        }


        // Reports the show state; onRtmpConnected later sends LIVING and alertBack sends END with
        // the same keys.
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppBean.getNppId());
        map.put("roomId", roomId);
        map.put("status", "NOT_STARTING");
        controller.sentLiveStates(map);
    }

    /**
     * Decodes a picture and resizes it to a 16:9 box by growing one side: 640 x 480 is not wider
     * than 480 * 16 / 9 = 853, so it becomes 853 x 480; 1000 x 400 is wider than 711, so it
     * becomes 1000 x 562. Returns null when the file does not exist; the decoded source is
     * recycled and the result is also kept in image.
     */
    private Bitmap setImage(String mPath) {
        Bitmap bitmap = null;
        File file = new File(mPath);
        if (!file.exists()) {
        } else {
            FileUtils fileUtils = FileUtils.getInstance(PictureLiveActivity.this);
            Bitmap bi = BitmapFactory.decodeFile(mPath);
            int width = bi.getWidth();
            int height = bi.getHeight();
            if (width > height * 16 / 9) {
                height = width * 9 / 16;
            } else {
                width = height * 16 / 9;
            }
            image = fileUtils.resize(bi, width, height);
            bi.recycle();
            bitmap = image;
        }
        return bitmap;
    }



    /**
     * Routes the clicks of the slide arrows, start, done, back and share buttons, the chat send
     * button, and the buttons of the exit dialog and share sheet built in showDialog and
     * showShare.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.control_done://结束图文直播
                showDialog();
                break;
            case R.id.iv_pre://上一页

                // Clicks closer together than the minimum control interval are dropped.
                if (ControlLimit.controlTooFast(CommonCode.minControlMSecond)) {
                    break;
                }
                // Only moves when a slide lies before the shown one.
                if (1 < page) {
                    // Scrolls the strip so the target thumbnail comes into view; near the start it
                    // scrolls to page instead, since page - 2 would not be positive.
                    if (page - 2 > 0) {
                        betterRecyclerView.scrollToPosition(page - 2);
                    } else {
                        betterRecyclerView.scrollToPosition(page);
                    }
                    // Steps page back one; the page set on the bean here is replaced below by the
                    // slide number parsed from the file name.
                    actionBean.setPage(page--);
                    controlImage.setImageURI(Uri.parse("file://" + pathListapp.get(page - 1)));
                    if (controller.control_states == ControlStates.CONTROL_STATES.RUNNING) {
                        actionBean.setRecordStatus(true);
                    } else {
                        actionBean.setRecordStatus(false);
                    }
                    actionBean.setTime((int) mTime);
                    // Without the file, filename keeps the previous slide's name, so the parse
                    // below reuses that number.
                    File file = new File(pathListapp.get(page - 1));
                    if (file.exists()) {
                        filename = file.getName();
                    }

                    // The number sits between the last '-' and the last '.': "x-7.png" gives 7.
                    // setBitMap streams that slide, and the JUMP action records the move with the
                    // current time and record state.
                    if (filename.contains(".")) {
                        int index = filename.lastIndexOf(".");
                        int index2 = filename.lastIndexOf("-");
                        String s = filename.substring(index2 + 1, index);
                        int i = Integer.parseInt(s);
                        setBitMap(i);
                        actionBean.setPage(i);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean, false, true, false);

                    }
                    page = page--;
                    // Marks the new current thumbnail and unmarks the one after it;
                    // findViewHolderForAdapterPosition returns null for thumbnails not on screen,
                    // and those are left unchanged.
                    RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(page);
                    if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                        itemHolder.iv_delete.setVisibility(View.GONE);
                        SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",page);
                        itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                    }

                    viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(page + 1);
                    if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                        itemHolder.iv_delete.setVisibility(View.GONE);
                        SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",page);
                        itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                    }
                }
                break;
            // The progress dialog stays up until onRtmpConnected hides it.
            case R.id.control_start://开始
                UiUtils.showIndeterminateProgressDialog(PictureLiveActivity.this, "直播连线中...", "直播连线中...", true);
                startControl();
                break;
            case R.id.iv_next://下一页
                if (ControlLimit.controlTooFast(CommonCode.minControlMSecond)) {
                    break;
                }
                // Only moves when a slide lies after the shown one.
                if (page < pathListapp.size()) {
                    // Scrolls three thumbnails ahead when there are that many, so the next ones
                    // stay in view.
                    if (page + 3 < pathListapp.size()) {
                        betterRecyclerView.scrollToPosition(page + 3);
                    } else {
                        betterRecyclerView.scrollToPosition(page);
                    }
                    // Steps page forward one; the bean's page is overwritten below with the parsed
                    // slide number.
                    actionBean.setPage(page++);
                    controlImage.setImageURI(Uri.parse("file://" + pathListapp.get(page - 1)));
                    if (controller.control_states == ControlStates.CONTROL_STATES.RUNNING) {
                        actionBean.setRecordStatus(true);
                    } else {
                        actionBean.setRecordStatus(false);
                    }
                    actionBean.setTime((int) mTime);
                    File file = new File(pathListapp.get(page - 1));
                    if (file.exists()) {
                        filename = file.getName();
                    }

                    if (filename.contains(".")) {
                        int index = filename.lastIndexOf(".");
                        int index2 = filename.lastIndexOf("-");
                        String s = filename.substring(index2 + 1, index);
                        int i = Integer.parseInt(s);
                        setBitMap(i);
                        actionBean.setPage(i);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean, false, true, false);

                    }

                    page = page++;
                    // Marks the new current thumbnail and unmarks the one before it; off-screen
                    // thumbnails have no holder and are skipped.
                    RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(page);
                    if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                        itemHolder.iv_delete.setVisibility(View.GONE);
                        SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",page);
                        itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                    }

                    viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(page - 1);
                    if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                        itemHolder.iv_delete.setVisibility(View.GONE);
                        SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",page);
                        itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                    }
                }
                break;
            case R.id.control_share:
                // The share text pieces are set right after the sheet opens, before any tile can
                // be tapped; userBean comes from the stored login object.
                showShare();
                livetime = TimeUtils.getNYRX(liveRoomBean.getLiveTime());
                SharePrefHelper.getInstance(PictureLiveActivity.this);
                userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
                url = "http://share.live.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
                break;
            case R.id.iv_back://返回
                showDialog();
                break;
            case R.id.tv_send:
                sendMessage();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_message.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            // Publish: stop and report END, store the show with its recorded length, log END, then
            // open the upload screen only when some time was recorded; with mTime 0 the screen
            // just closes.
            case R.id.tv_fabu://发布
                alertBack();
                nppBean.setAudioLength((int) mTime);
                Logger.d("录制时长" + mTime);
                saveNpp(nppBean);
                controller.actionBean.setType(ActionBean.ACTION_TYPE.END);
                controller.actionUtils.doAction(actionBean, isCrash);

                if (mTime != 0) {//时间不为0才跳转发布页
                    Intent intent = null;
                    intent = new Intent(PictureLiveActivity.this, ActivityUploadNpp.class);
                    intent.putExtra("NppBean", nppBean);
                    intent.putExtra("pptBean", (Parcelable) pptBean);
                    intent.putExtra("recodetype", "picture");
                    intent.putExtra("md5", md5);
                    intent.putExtra("live", true);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
                break;
            // Delete: stop and report END, then remove the show's whole folder; the screen closes
            // only when that folder existed.
            case R.id.tv_delete://删除
                alertBack();
                FileUtils fileUtils = FileUtils.getInstance(PictureLiveActivity.this);
                String path = fileUtils.getAPPPATH() + "/npplist/" + nppBean.getNppId();
                if (fileUtils.exist(path)) {
                    File file = new File(path);
                    fileUtils.deleteAllFiles(file);
                    finish();
                }
                break;
            // Save: like publish, but it closes the screen without opening the upload screen.
            case R.id.tv_save://保存
                nppBean.setAudioLength((int) mTime);
                Logger.d("录制时长" + mTime);
                alertBack();
                saveNpp(nppBean);
                controller.actionBean.setType(ActionBean.ACTION_TYPE.END);
                controller.actionUtils.doAction(actionBean, isCrash);
                finish();
                break;
            case R.id.rl_wx:
                ShareUtils.shareWechat(this, liveRoomBean.getRoomName(), livetime + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());
            // The rl_wx case has no break, so after sharing it falls into this case and closes the
            // sheet.
            case R.id.rl_wb:
                dialogShare.dismiss();
                break;
            case R.id.rl_pyq:
                ShareUtils.shareWechatTim(this, liveRoomBean.getRoomName(), livetime + " \n主讲人： " + userBean.getNickname(), url, userBean.getHeaderUrl());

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
                // Copies the room's share link to the clipboard after closing the sheet.
                String url = "http://share.live.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
                copy(url, PictureLiveActivity.this);
                break;
            // Shows the room link as a QR code and closes the sheet.
            case R.id.rl_ewm:
                generateQRImage();
                dialogShare.dismiss();
                break;

            // Cancel only closes the exit dialog, leaving stream and recording running.
            case R.id.tv_cancle:
                dialog.dismiss();
                break;
        }
    }


    /**
     * Writes the show's metadata as JSON with field names in upper camel case (a field audioLength
     * would be written as AudioLength); the file is named by the npp id under the "npp" category.
     */
    public void saveNpp(NppBean nppInfo) {
        final Gson gson = new GsonBuilder().
                setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).
                create();
        String json = gson.toJson(nppInfo);
        FileUtils.saveFileInfo("" + nppInfo.getNppId(), json, "npp");
    }

    /**
     * Builds the exit dialog at the bottom of the screen; its publish, save, delete and cancel
     * buttons send their clicks to onClick. A new dialog is made on each call.
     */
    private void showDialog() {
        dialog = new Dialog(PictureLiveActivity.this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(PictureLiveActivity.this);
        inflate = inflater.inflate(R.layout.layout_dialog_control_back, null);//加载dialog的布局文件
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
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setAttributes(lp);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = d.getWidth() * 1; //宽度为屏幕宽度
        dialog.show();
    }


    /**
     * Creates the controller and hooks it to this activity: timer, time view, UI handler and the
     * message codes it will post. Then it opens the chat socket for the room and fills the
     * reusable chat envelope with the stored user and the room; a stored "userBean" must exist, as
     * it is dereferenced.
     */
    protected void initController() {
        controller = createBaseControl();//初始化控制器
        controller.initTimer1();
        controller.setTimeView(this);
        controller.setHandler(uiHandler);
        // handleMessage acts only on code 1, which showTime posts, so these codes reach its
        // default branch.
        controller.setHandlerMessage(2, 3, 7, 4, 5);
        socketMessage = new SocketMessage(this, this, roomId);
        socketMessage.openSocket();
        m.setContent(et_message.getText().toString());
        m.setType("text");
        message.setMessage(m);
        message.setType("discuss");
        SharePrefHelper.getInstance(PictureLiveActivity.this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        user.setUserId(userBean.getUserId());
        user.setHeaderUrl(userBean.getHeaderUrl());
        user.setNickname(userBean.getNickname());
        message.setUser(user);
        r.setUserId(userBean.getUserId());
        r.setLiveId(liveRoomBean.getLiveId());
        r.setRoomId((int) liveRoomBean.getRoomId());
        message.setRoom(r);
    }

    /**
     * Builds the controller for this show from the intent's beans and md5, stores it in the static
     * field and returns it.
     */
    protected LocalPControlPresenter createBaseControl() {
        controller = new LocalPControlPresenter(this, nppBean, pptBean, mNppStatusold, false, md5);
        return controller;
    }

    /**
     * Starts the show: startLive begins publishing, then a SYNC action at page 1 with recording on
     * is saved locally with the user's id. On API 23 and up it asks for the microphone permission
     * when it is missing; this request comes after publishing has been started.
     */
    protected void startControl() {
        startLive();
        actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
        actionBean.setRecordStatus(true);
        actionBean.setPage(1);
        SharePrefHelper.getInstance(PictureLiveActivity.this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        actionBean.setUserId(userBean.getUserId());
        controller.actionUtils.saveActionOnLocal(actionBean);
        if (Build.VERSION.SDK_INT >= 23) {
            int checkRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (checkRecordPermission != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_CODE_ASK_RECORD_AUDIO);
            }
        }
    }

    private static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;

    /**
     * Streams slide number position: rebuilds its path from the loaders' naming, decodes it within
     * 1920 x 1080 and makes it the publisher's frame. A missing file or an out-of-memory decode
     * leaves the current frame in place.
     */
    public void setBitMap(int position) {
        Bitmap bitmap = null;
        String mPath = PackageInfoTool.getInstance(PictureLiveActivity.this).initAppCacheAndAppPath().getAppPath()
                + File.separator + "/npplist/" + nppBean.getNppId() + "/" + md5 + "/" + md5 + "-" + position + ".png";
        File file = new File(mPath);
        if (file.exists()) {
            FileUtils fileUtils = FileUtils.getInstance(PictureLiveActivity.this);
            try {
                bitmap = fileUtils.convertToBitmap(mPath, 1920, 1080);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                mPublisher.setBitmap(bitmap);
            }
        }
    }
    /**
     * Held only while CheckUtil asks to keep the device awake during control; released in
     * onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * A partial wake lock keeps the CPU running when the screen goes off; the keep-screen-on flag
     * is set as well.
     */
    private void acquireWakeLock() {
        if (CheckUtil.keepAwakeWhenControl()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            mWakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Clears the keep-screen-on flag, including the one set in findView, and releases the lock if
     * one was taken.
     */
    private void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }


    /**
     * Ends the live stream before leaving: stops publishing and recording, resets the button
     * labels, clears the timer and ifStop, then reports END. The report is sent even when there is
     * no publisher, and it needs controller and nppBean.
     */
    private void alertBack() {
        if (mPublisher != null) {
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            btnPublish.setText("publish");
            btnRecord.setText("record");
            btnSwitchEncoder.setEnabled(true);
            controller.timerUtils.clear();
            ifStop = false;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppBean.getNppId());
        map.put("roomId", roomId);
        map.put("status", "END");
        controller.sentLiveStates(map);


    }

    /**
     * Builds the thumbnail adapter. Position 0 holds an empty string and opens the picture picker;
     * positions 1 and up are slides from the list, matching pathListapp one place lower.
     */
    private void setAdapter(List<String> list) {
        adapter = new PicYulanAdpter(this, this);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // The first entry adds pictures rather than showing one.
                if (position == 0) {
                    Multiselect();
                } else {
                    if (ControlLimit.controlTooFast(CommonCode.minControlMSecond)) {
                        return;
                    }
                    // The tapped position becomes the shown slide; the arrows step on from here.
                    page = position;
                    controlImage.setImageURI(Uri.parse("file://" + pathListapp.get(position - 1)));
                    File file = new File(pathListapp.get(position - 1));
                    if (file.exists()) {
                        filename = file.getName();
                        Logger.d("图片的名称" + filename);
                    }

                    // Marks the tapped thumbnail and unmarks the other visible ones, hiding any
                    // delete icons left by a long press.
                    for (int i = 1; i < adapter.getCount(); i++) {
                        RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                            PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                            itemHolder.iv_delete.setVisibility(View.GONE);
                            if (i == position) {
                                SharePrefHelper.getInstance(PictureLiveActivity.this).put("position",position);
                                itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                            } else {
                                itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                            }
                        }
                    }
                    // Record status is set only while the controller is running; otherwise the
                    // bean keeps the value from the last action.
                    if (controller.control_states == ControlStates.CONTROL_STATES.RUNNING) {
                        actionBean.setRecordStatus(true);
                    }
                    actionBean.setTime((int) mTime);
                    // Same number parse as the arrows: "x-12.png" gives slide 12, which is
                    // streamed and logged as a JUMP.
                    if (filename != null && filename.contains(".")) {
                        int index = filename.lastIndexOf(".");
                        int index2 = filename.lastIndexOf("-");
                        String s = filename.substring(index2 + 1, index);
                        int i = Integer.parseInt(s);
                        setBitMap(i);
                        actionBean.setPage(i);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean, false, true, false);
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position) {
                // Deleting is refused once any time has been recorded; otherwise every visible
                // thumbnail shows its delete icon.
                if (mTime != 0) {
                    UiUtils.Toast(PictureLiveActivity.this, "开始录制后不允许删除");
                } else {
                    for (int i = 1; i < adapter.getCount(); i++) {
                        RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                            PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder
                                    ) viewHolder);
                            itemHolder.iv_delete.setVisibility(View.VISIBLE);
                        }
                    }
                    deletePosition = position;
                    RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter
                                .MyViewHolder) viewHolder);
                        itemHolder.iv_delete.setVisibility(View.VISIBLE);
                    }

                }
                return true;
            }
        });
        // The empty entry goes first so slide positions start at 1.
        adapter.add("");
        adapter.addAll(list);
    }

    //图库选择图片
    public void Multiselect() {
        // Opens the multi-select picture picker for up to 19 pictures, without keeping the
        // previous choice; the result comes back in onActivityResult under REQUEST_CODE.
        ImgSelConfig config = new ImgSelConfig.Builder(PictureLiveActivity.this, loader)
                // 是否多选
                .multiSelect(true)
                // 选择模式
                .rememberSelected(false)
                // 使用沉浸式状态栏
                .statusBarColor(Color.parseColor("#3F51B5"))
                // 最大选择图片数量
                .maxNum(19)
                .build();
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    /**
     * Adds picked pictures. On a worker thread each existing file is compressed to a PNG of at
     * most 400 x 300 at quality 60, padded to 16:9 and saved as md5-N.png with N from picIndex, so
     * new names follow the existing ones. A failed compression or save hides the dialog and shows
     * an error toast, yet the loop goes on; when it ends, initPictureResult merges the new slides
     * on the UI thread.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK) && (data != null)) {
            final List<String> pathList = data.getStringArrayListExtra("result");
            newpathList = new ArrayList<String>();
            count = 0;
            UiUtils.hideDialog();
            UiUtils.showIndeterminateProgressDialog(PictureLiveActivity.this, "拼命加载中", "拼命加载中", false);
            countResult = pathList.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : pathList) {
                        Logger.d("要添加图片的路径" + path + "\n");
                        // Incremented before the file check, so a missing picture still uses up a
                        // number.
                        picIndex++;
                        File filep = new File(path);
                        if (filep.exists()) {
                            Compressor compressor = new Compressor.Builder(PictureLiveActivity.this).setMaxWidth(400)
                                    .setMaxHeight(300)
                                    .setQuality(60)
                                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                    .build();
                            File filed = null;
                            if (compressor != null&&filep!=null) {
                                try {
                                    filed = compressor.compressToFile(filep);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if(filed!=null&&filed.exists()){
                                Bitmap bitmap = setImage(filed.getAbsolutePath());
                                boolean b = false;
                                if (bitmap != null) {
                                    try {
                                        b = fileUtils.saveMyBitmap(bitmap, filePath, md5 + "-" + picIndex);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (b) {
                                    newpathList.add(filePath + "/" + md5 + "-" + picIndex + ".png");
                                    Logger.d("处理第几张图片" + picIndex);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Counted on the UI thread, where the progress text is
                                            // built.
                                            count++;
                                            UiUtils.setDialogText("拼命加载中 " + count + "/" + pathList.size() + "");
                                        }
                                    });
                                }else{
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.hideDialog();
                                            UiUtils.Toast(PictureLiveActivity.this,"加载错误请重试!");
                                        }
                                    });
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.hideDialog();
                                        UiUtils.Toast(PictureLiveActivity.this,"加载错误请重试!");
                                    }
                                });
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPictureResult();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Rebuilds the strip with the new slides in front: old [a, b] plus new [c] gives the strip
     * ["", c, a, b] and pathListapp [c, a, b], keeping index i at position i + 1. newpathList ends
     * up holding the same merged list.
     */
    private void initPictureResult() {

        adapter.clear();

        adapter.add("");
        adapter.addAll(newpathList);
        adapter.addAll(pathListapp);
        adapter.notifyDataSetChanged();
        newpathList.addAll(pathListapp);
        pathListapp.clear();
        pathListapp.addAll(newpathList);
        UiUtils.hideDialog();

        // Shows the first real slide; the page and the highlight go back to it.
        if (adapter.getCount() > 1) {
            page = 1;
            SharePrefHelper.getInstance(this).put("position", 1);
            controlImage.setImageURI(Uri.parse("file://" + adapter.getItem(1)));
        }
    }

    /**
     * Removes the slide at strip position position: its file is deleted, then the adapter entry
     * and the pathListapp entry one place lower, so both lists stay aligned. The thumbnail now at
     * that position keeps its delete icon showing.
     */
    @Override
    public void deletePic(int position) {
        File file = new File(pathListapp.get(position - 1));
        fileUtils.deleteAllFiles(file);
        adapter.remove(position);
        pathListapp.remove(position - 1);
        adapter.notifyItemChanged(position);
        if(adapter.getCount()>0){
            RecyclerView.ViewHolder viewHolder = betterRecyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder != null && viewHolder instanceof PicYulanAdpter.MyViewHolder) {
                PicYulanAdpter.MyViewHolder itemHolder = ((PicYulanAdpter.MyViewHolder) viewHolder);
                itemHolder.iv_delete.setVisibility(View.VISIBLE);
            }
        }

        if(adapter.getCount()>1){
            controlImage.setImageURI(Uri.parse("file://" + adapter.getItem(1)));
            // The first slide is shown now, so previous, next and the stream go on from it.
            page = 1;
        }
    }

    /**
     * Opens the bottom share sheet; each tile's click goes to onClick. A new sheet is built on
     * each call.
     */
    private void showShare() {
        dialogShare = new Dialog(PictureLiveActivity.this, R.style.Theme_Light_Dialog);
        LayoutInflater inflater = LayoutInflater.from(PictureLiveActivity.this);
        inflate = inflater.inflate(R.layout.layout_dialog_share, null);//加载dialog的布局文件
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
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setAttributes(lp);
        dialogShare.show();
    }


    /**
     * Encodes the room's share link as a 500 px QR code with the app icon as its logo, then shows
     * it full screen.
     */
    private void generateQRImage() {
        privateKey = nppBean.getPrivateKey();
        String url = "http://share.live.example/npp/present2GuestA?roomId=" + liveRoomBean.getRoomId();
        shareQR = QRCode.createQRCodeWithLogo5(url, 500, drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher)));
        showQRAlert();
    }


    /**
     * Drawable转换成bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // For a BitmapDrawable the drawable's own bitmap is returned, not a copy; other drawables
        // are drawn into a new ARGB_8888 bitmap of their intrinsic size, and a drawable without
        // one (size -1) makes createBitmap throw.
        Bitmap bitmap;
        //如果是位图则直接转换
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {        //如果不是，则创建一个新的位图，然后进行绘制
            //创建一个位图
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            //创建画布
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            //将Drawable的内容画到画布中
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Shows the QR bitmap full screen with the room name and hints; a long press saves it as
     * <title>_<nppId>.png in the app folder, which is created first when external storage is
     * mounted.
     */
    private void showQRAlert() {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = PackageInfoTool.getInstance(PictureLiveActivity.this).initAppCacheAndAppPath().getAppPath();
            File file = new File(path);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        dialogImageView.setImageLongClickSave(path + "/" + nppBean.getTitle() + "_" + nppBean.getNppId() + ".png");
        dialogImageView.setImageClickListener();
        dialogImageView
                .withText(liveRoomBean.getRoomName() + "\n长按二维码保存到相册\n点击空白处关闭当前页")
                .withBitmap(shareQR)
                .withFullScreen(true)
                .withScaleable(true)
                .show(getFragmentManager(), null);

    }

    // 复制文本
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Trims the text before copying, then confirms with a toast.
        cmb.setText(content.trim());
        UiUtils.Toast(context, "复制成功，赶快去粘贴吧");
    }

    /**
     * Back never leaves directly; it opens the exit dialog, so leaving goes through its publish,
     * save or delete buttons.
     */
    @Override
    public void onBackPressed() {
        showDialog();
    }


    /**
     * The loading and error callbacks of the view interfaces have no effect here.
     */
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
     * Elapsed time as showTime stores it, the controller's tick count times 100; publish and save
     * store it as the audio length, and a nonzero value blocks deleting slides and enables the
     * upload screen.
     */
    long mTime;

    /**
     * Called by the controller's timer. It stores the tick count times 100 and, when isCrash is
     * set, rebuilds the text from a tenth of the ticks: 50 ticks give format(5). The text is
     * posted through uiHandler, so the label is changed on that handler's thread.
     */
    @Override
    public void showTime(String time, long mTime) {
        this.mTime = mTime*100;
        if (isCrash) {//录制异常退出
            time = TimeUtils.format(mTime / 10);
        }
        Message m = new Message();
        m.what = 1;
        m.obj = time;
        m.arg1 = (int) mTime;
        uiHandler.sendMessage(m);
    }

    /**
     * Besides ending the stream, it marks the controller disconnected and detaches its action
     * bean, releases the socket, drops pending handler messages, lets the controller clean up and
     * releases the wake lock. Clearing nppBean makes a later onRtmpStopped skip its restart.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the stream and the recording when the screen goes without the exit dialog.
        ifStop = false;
        mPublisher.stopPublish();
        mPublisher.stopRecord();
        if (controller != null) {
            controller.isConnected = false;
            controller.actionBean.setNeedBrowser(false);
            controller.actionBean = null;
        }
        if (socketMessage != null) {
            socketMessage.release();
        }
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(5);
        if (controller != null) {
            controller.onContextDestroy();
        }
        controller = null;
        nppBean = null;
        mNppStatusold = null;
        releaseWakeLock();
    }

    /**
     * Encoder argument errors stop the stream the same way RTMP errors do.
     */
    @Override
    public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
        handleException(e);
    }


    /**
     * Pager adapter over the three chat panes; the count comes from the fragment list, so titles
     * needs at least as many entries, in the same order.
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
     * Routes an incoming chat message. Login and logout messages carry the online count, shown in
     * the header and passed to all three panes. Other messages go by sender and type: the user's
     * own go to the personal and discussion panes and clear the input; others' questions go to the
     * question pane; others' questions and discussion go to the discussion pane, so someone else's
     * question shows in two panes.
     */
    @Override
    public void getMessage(MessageBean messageBean) {
        SharePrefHelper.getInstance(PictureLiveActivity.this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        if (messageBean.getType().contains("login") || messageBean.getType().contains("logout")) {
            int acount = messageBean.getAcount();
            tv_count.setText(acount + "人");
            myFragment.setAcount(acount);
            talkFragment.setAcount(acount);
            quFragment.setAcount(acount);
        } else {
            if (messageBean.getUser().getUserId() == userBean.getUserId()) {
                myFragment.setAdapter(messageBean);
                talkFragment.setAdapter(messageBean);
                et_message.setText("");
            }
            if (messageBean.getUser().getUserId() != userBean.getUserId() && messageBean.getType().contains("question")) {
                quFragment.setAdapter(messageBean);
            }
            if ((messageBean.getUser().getUserId() != userBean.getUserId() && messageBean.getType().contains("question")) ||
                    (messageBean.getUser().getUserId() != userBean.getUserId() && messageBean.getType().contains("discuss"))) {
                talkFragment.setAdapter(messageBean);
            }

        }

    }

    @Override
    public void onRtmpConnecting(String msg) {
    }

    /**
     * The stream is up: hides the connecting dialog, reports LIVING and hides the back arrow,
     * leaving the back key and the done button, both of which open the exit dialog. Then
     * startSaveRecode advances the recording by its label.
     */
    @Override
    public void onRtmpConnected(String msg) {
        UiUtils.hideDialog();
        Toast.makeText(getApplicationContext(), "直播开启成功", Toast.LENGTH_SHORT).show();
        Map<String, Object> map = new HashMap<>();
        map.put("nppId", nppBean.getNppId());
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

    /**
     * The stream stopped: recording is paused, and while ifStop is set and nppBean still exists
     * the first slide is decoded within 1600 x 900 and published again. A missing md5-1.png
     * returns early, so the controller keeps its state; otherwise its timer resumes with record
     * state RECORDING and control state PAUSING.
     */
    @Override
    public void onRtmpStopped() {
        Toast.makeText(getApplicationContext(), "直播停止", Toast.LENGTH_SHORT).show();
        mPublisher.pauseRecord();
        ifrecode = false;
        if (ifStop && nppBean != null) {
            String mPath = PackageInfoTool.getInstance(PictureLiveActivity.this).initAppCacheAndAppPath().getAppPath()
                    + File.separator + "/npplist/" + nppBean.getNppId() + "/" + md5 + "/" + md5 + "-1.png";
            File file = new File(mPath);
            if (!file.exists()) {
                return;
            }
            Bitmap bitmap = FileUtils.getInstance(PictureLiveActivity.this).convertToBitmap(mPath, 1600, 900);
            mPublisher.setBitmap(bitmap);
            mPublisher.startPublish(rtmpUrl);
        }
        if (controller != null) {
            controller.timerUtils.resume();
            controller.record_states = ControlStates.RECORD_STATES.RECORDING;
            controller.control_states = ControlStates.CONTROL_STATES.PAUSING;
        }
    }

    /**
     * The connection dropped: while ifStop is set, the labels go back to publish and record so
     * startLive takes the publish branch and reconnects, and the next onRtmpConnected calls
     * startRecord again.
     */
    @Override
    public void onRtmpDisconnected() {
        Toast.makeText(getApplicationContext(), "直播关闭中...", Toast.LENGTH_SHORT).show();
        if (ifStop) {
            btnPublish.setText("publish");
            btnRecord.setText("record");
            startLive();//重新连接推流
        }
    }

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
    public void onRtmpVideoFpsChanged(double fps) {
        Log.i(TAG, String.format("Output Fps: %f", fps));
    }

    /**
     * Values of 1000 or more are logged in kbps: 2500 logs 2.500000 kbps, while 800 logs 800 bps.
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
     * Same scale rule as the video bitrate above.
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
     * Shows the error text, stops stream and recording and resets the labels; ifStop is not
     * cleared, so the restart rules in onRtmpStopped and onRtmpDisconnected still apply. Any
     * exception thrown while doing this is dropped.
     */
    private void handleException(Exception e) {
        try {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            mPublisher.stopPublish();
            mPublisher.stopRecord();
            btnPublish.setText("publish");
            btnRecord.setText("record");
            btnSwitchEncoder.setEnabled(true);
        } catch (Exception e1) {
        }
    }

    @Override
    public void onNetworkWeak() {
    }

    @Override
    public void onNetworkResume() {
    }

    @Override
    public void onRecordPause() {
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

    boolean ifStop = false;
    private boolean ifrecode = false;

}
