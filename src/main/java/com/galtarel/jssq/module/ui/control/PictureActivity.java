/*
 * Shows a set of pictures as pages for a recording session. The pictures passed in the intent are
 * compressed, sized to 16:9 and saved under a per-md5 folder on a worker thread, then listed in a
 * horizontal strip whose first slot opens a picker to add more. The previous and next buttons,
 * taps on the strip and picker results keep page, pathListapp and the adapter in step: adapter
 * position p shows pathListapp entry p - 1. Page changes send a JUMP action whose page is the
 * number parsed from the saved file name. A static LocalPControlPresenter drives recording,
 * reports elapsed time through showTime and switches the record button through uiHandler; deleting
 * pictures is refused once mTime is nonzero.
 */
package com.galtarel.jssq.module.ui.control;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.galtarel.jssq.R;
import com.galtarel.jssq.adapter.PicYulanAdpter;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.presenter.LocalPControlPresenter;
import com.galtarel.jssq.module.ui.control.anim.AudioView;
import com.galtarel.jssq.module.view.IPicView;
import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.module.view.control.ControlStates;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.view.BetterRecyclerView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the presenter's picture and time view, and the click listener for the done,
 * start, previous and next buttons.
 */
public class PictureActivity extends BaseActivity implements IPicView, View.OnClickListener, TimeView {
    ImageView controlDone;
    ImageView controlImage;
    AudioView controlStart;
    TextView controlTimer;
    BetterRecyclerView betterRecyclerView;
    protected RecyclerArrayAdapter adapter;
    ImageView iv_pre, iv_next;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Identifies the picker's result in onActivityResult.
     */
    private static final int REQUEST_CODE = 0;

    protected NppStatusold mNppStatusold;
    boolean isCrash;
    NppBean nppBean;
    PptBean pptBean;
    /**
     * Static: initController replaces it and onDestroy sets it to null.
     */
    public static LocalPControlPresenter controller;
    private static final int REQUEST_CODE_ASK_RECORD_AUDIO = 123;
    /**
     * Source paths from the intent extra "path". Its size is the number of worker posts that
     * initPicture1 waits for before it builds the strip.
     */
    List<String> pathList;
    ActionBean actionBean;
    String md5;
    /**
     * Paths of the saved 16:9 copies in display order. Entry i is shown at adapter position i + 1,
     * because position 0 holds the empty add slot.
     */
    List<String> pathListapp;
    /**
     * Folder APPPATH/npplist/<nppId>/<md5>; every saved copy is written there as <md5>-<n>.png.
     */
    String filePath;
    FileUtils fileUtils;
    String filename;
    int deletePosition;
    /**
     * Copies saved from the latest picker result, which initPictureResult puts ahead of the
     * existing pictures.
     */
    List<String> newpathList;
    /**
     * 1-based number of the shown picture, equal to its adapter position, so pathListapp.get(page
     * - 1) is the shown file.
     */
    int page = 1;
    /**
     * Number of source files that initView's worker has finished with; it is counted on the UI
     * thread.
     */
    int size = 0;
    /**
     * Last elapsed time from showTime, times 100. A nonzero value means recording has begun and
     * blocks deletion.
     */
    long mTime;
    /**
     * count is the number of pictures from the current picker result saved so far, and countResult
     * is how many were picked. The merge happens only when the two match.
     */
    int count;
    int countResult;
    Bitmap image;
    BitmapFactory.Options options;
    /**
     * Highest file number used so far. Added pictures continue from it, so a new name never reuses
     * a number that was already saved.
     */
    int picIndex;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_control_picture;
    }

    /**
     * Looks up the views and sizes control_show_container to the screen width.
     */
    @Override
    protected void findView() {
        controlTimer = (TextView) findViewById(R.id.control_timer);
        controlStart = (AudioView) findViewById(R.id.control_start);
        controlDone = (ImageView) findViewById(R.id.control_done);
        controlImage = (ImageView) findViewById(R.id.control_image);
        iv_pre = (ImageView) findViewById(R.id.iv_pre);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        betterRecyclerView = (BetterRecyclerView) findViewById(R.id.control_hide);
        ViewGroup container = (ViewGroup) findViewById(R.id.control_show_container);
        WindowManager wm =  getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // Integer division rounds down: a 1080-pixel width gives 9720 / 16 = 607.
        int height = width * 9 / 16;
        // 容器按屏幕宽度设为 16:9
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        container.setLayoutParams(linearParams);

    }

    /**
     * Reads the beans and md5 from the intent, creates the save folder and starts a worker that
     * prepares the pictures. Meanwhile, on the UI thread, it sets up the strip, the listeners and
     * the presenter, then sends NEW followed by JUMP.
     */
    @Override
    protected void initView() {
        // The strip highlight starts at the first picture, adapter position 1.
        SharePrefHelper.getInstance(this).put("position", 1);
        acquireWakeLock();// 防止休眠
        Intent intent = getIntent();
        pptBean = intent.getParcelableExtra("pptBean");
        nppBean = intent.getParcelableExtra("nppBean");
        md5 = intent.getStringExtra("md5");
        // nppBean must be in the intent, because it is used here without a null check.
        nppBean.setMd5(md5);
        filePath = FileUtils.getAPPPATH() + "/npplist/" + nppBean.getNppId() + "/" + md5;
        File mFileDir = new File(filePath);
        // 不存在则新建
        if (!mFileDir.exists()) {
            mFileDir.mkdirs();
        }
        fileUtils=FileUtils.getInstance(this);
        pathListapp = new ArrayList<>();
        // The worker loops over this list, so the extra must be present.
        pathList = intent.getStringArrayListExtra("path");
        // The dialog stays up until initPicture hides it after the last file.
        UiUtils.showIndeterminateProgressDialog(this, "拼命加载中", "拼命加载中",false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // i runs from 1 to n, so each saved copy is named after its place in the intent
                // list: the third path becomes <md5>-3.png. A file that fails leaves a gap in the
                // numbers, and the page numbers sent later keep that gap.
                for (int i=1;i<pathList.size()+1;i++){
                    final int finalI = i;
                    File filep = new File(pathList.get(i-1));
                    // A missing source file is skipped, but the post below still counts it.
                    if (filep.exists()) {
                        Compressor compressor = new Compressor.Builder(PictureActivity.this)
                                .setMaxWidth(640)
                                .setMaxHeight(480)
                                .setQuality(80)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                .build();
                        File filed = null;
                        if (compressor != null && filep != null) {
                            try {
                                filed = compressor.compressToFile(filep);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (filed != null && filed.exists()) {
                            // Recorded so that initPicture can delete this intermediate file once
                            // all pictures are done.
                            compressed.add(filed);
                            // Brings the compressed picture to a 16:9 size before it is saved.
                            Bitmap processed = setImage(filed.getAbsolutePath());
                            boolean issuccess = false;
                            if (processed != null) {
                                try {
                                    issuccess = fileUtils.saveMyBitmap(processed, filePath, md5+ "-" + finalI);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Only saved copies enter the strip, so pathListapp can be shorter
                            // than pathList.
                            if (issuccess) {
                                pathListapp.add(filePath + "/" + md5+ "-" + finalI + ".png");
                                picIndex = finalI;
                                Logger.d("处理第几张图片" + finalI);
                            }
                        }
                    }
                    // This runs once for every source file, whether or not it exists or was saved.
                    // size counts these, and initPicture1 acts only when size reaches
                    // pathList.size().
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            size++;
                            UiUtils.setDialogText("拼命加载中"+size+"/"+pathList.size());
                            initPicture1();
                        }
                    });
                }

            }
        }).start();

        // The strip scrolls horizontally. Its adapter is attached later, by initPicture, once
        // every picture is ready.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        betterRecyclerView.setLayoutManager(layoutManager1);
        iv_next.setOnClickListener(this);
        iv_pre.setOnClickListener(this);
        controlStart.setOnClickListener(this);
        controlDone.setOnClickListener(this);

        // The presenter must exist before the actions below, which go through
        // controller.actionUtils.
        initController();

        // One ActionBean is reused. NEW for page 0 is sent first, then its type and page change to
        // JUMP page 1, and it becomes the presenter's current action.
        actionBean = new ActionBean();
        actionBean.setType(ActionBean.ACTION_TYPE.NEW);
        actionBean.setPage(0);
        controller.actionUtils.doAction(actionBean,false,true,false);
        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
        actionBean.setPage(1);
        controller.actionUtils.doAction(actionBean,false,true,false);
        controller.setActionBean(actionBean);
    }
    /**
     * Runs after every post, but only the post for the last source file builds the strip, so the
     * adapter is set once.
     */
    private void initPicture1(){
        if (size==pathList.size()) {
            initPicture();
        }
    }

    /**
     * Shows the first saved copy, fills the strip, hides the dialog and deletes the intermediate
     * files. With no saved copies the big image stays empty and the strip holds only the add slot.
     */
    private void initPicture(){
        if (pathListapp.size()>0){
            controlImage.setImageURI(Uri.parse("file://" +pathListapp.get(0)));
        }
        setAdapter(pathListapp);
        betterRecyclerView.setAdapter(adapter);

        UiUtils.hideDialog();
        // The compressor writes its output under the public Pictures directory only as a step. The
        // kept copies are under filePath, so only the files it wrote there are deleted.
        for (File file : compressed) {
            file.delete();
        }
    }
    /**
     * Synchronized because the worker adds to it while initPicture, on the UI thread, reads it
     * after the last post.
     */
    private final List<File> compressed = java.util.Collections.synchronizedList(new ArrayList<File>());


    /**
     * Decodes the file and returns what FileUtils.resize gives for a 16:9 target size whose sides
     * are at least the original's. The result is also kept in the field image. It returns null
     * when the file is missing or cannot be decoded.
     */
    private Bitmap setImage(String mPath) {
        File file = new File(mPath);
        Bitmap processed = null;
        if (file.exists()) {
            Bitmap bi=null;
            FileUtils.getInstance(this);
            try {
                bi = BitmapFactory.decodeFile(file.getPath());
            } catch (OutOfMemoryError e){
                // When full decoding runs out of memory, the half-size bitmap below is returned as
                // is and skips the 16:9 sizing.
                e.printStackTrace();
                try {
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 2;//图片宽高都为原来的二分之一，即图片为原来的四分之一
                    bi = BitmapFactory.decodeFile(mPath, options);
                    return bi;
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            if (bi != null) {
                int width = bi.getWidth();
                int height = bi.getHeight();
                // A wide picture keeps its width and grows its height; otherwise the width grows.
                // For 640x480, 480*16/9 = 853 is not below 640, so the target is 853x480. For
                // 640x300, 300*16/9 = 533 is below 640, so the height becomes 640*9/16 = 360.
                if (width > height * 16 / 9) {
                    height = width * 9 / 16;
                } else {
                    width = height * 16 / 9;
                }
                image = FileUtils.resize(bi, width, height);
                processed=image;
            }
        }
        return processed;
    }

    /**
     * Done asks before ending. Previous and next move page by one, update the big image, the strip
     * scroll and the highlight, and send a JUMP with the picture's saved number. At either end
     * they only show a toast.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.control_done:
                alertBack();
                break;
            case R.id.iv_pre:
                // The scroll target keeps the new page near the strip's start. From page 5 it
                // scrolls to 3; from page 2, where 0 is not above 0, it scrolls to position 2.
                if (1<page) {
                    if (page-2>0) {
                        betterRecyclerView.scrollToPosition(page - 2);
                    } else {
                        betterRecyclerView.scrollToPosition(page);
                    }
                    // Stores the old page, then decrements. When the file name has a dot, the JUMP
                    // below overwrites the page with the number from the name.
                    actionBean.setPage(page--);
                    controlImage.setImageURI(Uri.parse("file://" +pathListapp.get(page - 1)));
                    // The record status sent with the jump mirrors whether the presenter is
                    // running.
                    if (controller.control_states== ControlStates.CONTROL_STATES.RUNNING){
                        actionBean.setRecordStatus(true);
                    }else {
                        actionBean.setRecordStatus(false);
                    }

                    actionBean.setTime((int) mTime);
                    File file=new File(pathListapp.get(page - 1));
                    if (file.exists()){
                        filename=file.getName();
                    }
                    // Takes the text between the last '-' and the last '.', so "<md5>-3.png" gives
                    // 3. This is the picture's saved number, not its strip position, so after a
                    // merge or a gap the presenter still gets the saved number.
                    if (filename.contains(".")){
                        int last=filename.lastIndexOf(".");
                        int mian=filename.lastIndexOf("-");
                        String result=filename.substring(mian+1,last);
                        int pageindex= Integer.parseInt(result);
                        actionBean.setPage(pageindex);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean,false,true,false);
                    }

                    page=page--;
                    // Marks the new page selected with circle_npp and the page just left, one to
                    // the right, unselected with circle_npp1. Holders that are not laid out are
                    // null and are skipped.
                    RecyclerView.ViewHolder viewHolder1= betterRecyclerView.findViewHolderForAdapterPosition(page);
                    if (viewHolder1!=null){
                        if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder){
                            PicYulanAdpter.MyViewHolder itemHolder=(PicYulanAdpter.MyViewHolder)viewHolder1;
                            itemHolder.iv_delete.setVisibility(View.GONE);
                            SharePrefHelper.getInstance(this).put("position",page);
                            itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                        }
                    }
                    viewHolder1= betterRecyclerView.findViewHolderForAdapterPosition(page+1);
                    if (viewHolder1!=null){
                        if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder){
                            PicYulanAdpter.MyViewHolder itemHolder=(PicYulanAdpter.MyViewHolder)viewHolder1;
                            itemHolder.iv_delete.setVisibility(View.GONE);
                            SharePrefHelper.getInstance(this).put("position",page);
                            itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                        }
                    }

                }else {
                    UiUtils.Toast(this, "已经到了第一页了");
                }
                break;
            case R.id.control_start:
                startControl();
                break;
            case R.id.iv_next:
                // Allowed while page is below the number of saved pictures. The scroll goes three
                // ahead when that position exists, so from page 1 of 10 it scrolls to 4; otherwise
                // it scrolls to the current position.
                if (page< pathListapp.size()) {
                    if (page+3<pathListapp.size()) {
                        betterRecyclerView.scrollToPosition(page + 3);
                    } else {
                        betterRecyclerView.scrollToPosition(page);
                    }
                    // Stores the old page, then increments, so pathListapp.get(page - 1) below is
                    // the next picture.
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
                        int last = filename.lastIndexOf(".");
                        int mian = filename.lastIndexOf("-");
                        String result = filename.substring(mian + 1, last);
                        int pageindex = Integer.parseInt(result);
                        actionBean.setPage(pageindex);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean, false, true, false);
                    }

                    page = page++;
                    // Highlights the new page and clears the one before it, the page just left.
                    RecyclerView.ViewHolder viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(page);
                    if (viewHolder1 != null) {
                        if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                            PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                            itemHolder.iv_delete.setVisibility(View.GONE);
                            SharePrefHelper.getInstance(this).put("position", page);
                            itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                        }
                    }

                    viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(page - 1);
                    if (viewHolder1 != null) {
                        if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                            PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                            itemHolder.iv_delete.setVisibility(View.GONE);
                            SharePrefHelper.getInstance(this).put("position", page);
                            itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                        }
                    }
                }else {
                    UiUtils.Toast(this, "已经到了最后一页了");
                }

                break;

            default:
                break;
        }
    }


    /**
     * 初始化连接
     */
    protected void initController() {
        // Builds the presenter and registers this activity for time callbacks and uiHandler for
        // its messages. setHandlerMessage gets the message codes, and of those, uiHandler acts
        // only on 5.
        controller = createBaseControl();
        controller.setTimeView(this);
        controller.setHandler(uiHandler);
        controller.setHandlerMessage(2, 3, 7, 4, 5);
    }


    /**
     * Also assigns the static field, so the caller's assignment stores the same object. The
     * presenter gets the beans, md5 and mNppStatusold as they are at this moment.
     */
    protected LocalPControlPresenter createBaseControl() {
        controller = new LocalPControlPresenter(this,nppBean ,pptBean, mNppStatusold,false,md5);
        return controller;
    }
    /**
     * Starts recording from the current page. On API 23 and above, without RECORD_AUDIO it only
     * requests the permission here and does not start.
     */
    protected void startControl() {
        controller.setActionBean(actionBean);
        if (Build.VERSION.SDK_INT >= 23) {
            int checkRecordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (checkRecordPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_RECORD_AUDIO);
            } else {
                controller.start(page, 0, false);
            }
        } else {
            if (controller == null) {
                return;
            }
            controller.start(page, 0, false);
        }
    }
    /**
     * 常亮
     */
    private void acquireWakeLock() {
        // When CheckUtil.keepAwakeWhenControl() is false nothing is acquired, and releaseWakeLock
        // then only clears the window flag.
        if (CheckUtil.keepAwakeWhenControl()) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running; the window flag keeps the screen on
            // while this activity is shown.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
            mWakeLock.acquire();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 解除常亮
     */
    private void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mWakeLock is null when no lock was acquired or it was already released, so this can run
        // more than once.
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    /**
     * 改变录制按钮图片,及改变动画播放状态
     *
     * @param pauseDrawable 是否是暂停  true:是
     */
    private void changeRecordButton(boolean pauseDrawable) {
        // uiHandler calls this for message 5 and passes true when arg1 is 1.
        int resId = pauseDrawable ? R.drawable.control_pause_drawable : R.drawable.control_start_drawable;
        controlStart.setImageResource(resId);
        if (pauseDrawable) {
            controlStart.resume();
        } else {
            controlStart.pause();
        }
    }
    /**
     * 提示退出对话框
     */
    private void alertBack() {
        // Pauses the presenter before asking. Cancel only closes the dialog, and nothing here
        // resumes the presenter.
        if (controller!=null){
            controller.pause();
        }
        new MaterialDialog.Builder(this)
                .content("是否结束录制")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The elapsed time goes into the bean first. With a presenter, the
                        // activity is not finished here: END is set on its current action and stop
                        // is called.
                        nppBean.setAudioLength((int) mTime);
                        Logger.d("录制时长"+mTime);
                        if (controller!=null) {
                            controller.actionBean.setType(ActionBean.ACTION_TYPE.END);
                            controller.stop();
                        }else {
                            finish();
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }
    /**
     * Builds the strip. Position 0 is an empty string used as the add slot and positions 1..n are
     * the paths, so position p shows list entry p - 1.
     */
    private void setAdapter(List<String> list) {
        adapter = new PicYulanAdpter(this,this);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Tapping a picture makes it the page, shows it and highlights only it among the
                // laid-out holders, then sends a JUMP with its saved number. Tapping position 0
                // opens the picker instead.
                if (position!=0){
                    page=position;
                    controlImage.setImageURI(Uri.parse("file://" +pathListapp.get(position-1)));
                    File file=new File(pathListapp.get(position-1));
                    if (file.exists()){
                        filename=file.getName();
                        Logger.d("图片的名称"+filename);
                    }
                    for (int i=1;i<adapter.getCount();i++) {
                        RecyclerView.ViewHolder viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder1 != null) {
                            if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                                PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                                itemHolder.iv_delete.setVisibility(View.GONE);
                                if (i==position){
                                    SharePrefHelper.getInstance(PictureActivity.this).put("position",position);
                                    itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp));
                                }else {
                                    itemHolder.iv_image.setBackground(getResources().getDrawable(R.drawable.circle_npp1));
                                }
                            }
                        }
                    }
                    if (controller.control_states== ControlStates.CONTROL_STATES.RUNNING){
                        actionBean.setRecordStatus(true);
                    }
                    actionBean.setTime((int) mTime);
                    // Same parsing as the buttons: "<md5>-7.png" sends page 7.
                    if (filename!=null&&filename.contains(".")){
                        int last=filename.lastIndexOf(".");
                        int mian=filename.lastIndexOf("-");
                        String result=filename.substring(mian+1,last);
                        int pageindex= Integer.parseInt(result);
                        actionBean.setPage(pageindex);
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                        controller.actionUtils.doAction(actionBean,false,true,false);
                    }
                }else {
                    Multiselect();

                }
            }
        });
        adapter.setOnItemLongClickListener(new RecyclerArrayAdapter.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(int position) {
                // Long press is refused once recording has started. Otherwise it shows the delete
                // icon on every laid-out picture, and also on the pressed holder.
                if (mTime!=0){
                    UiUtils.Toast(PictureActivity.this,"开始录制后不允许删除");
                }else {
                    for (int i=1;i<adapter.getCount();i++) {
                        RecyclerView.ViewHolder viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(i);
                        if (viewHolder1 != null) {
                            if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                                PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                                itemHolder.iv_delete.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    deletePosition=position;
                    RecyclerView.ViewHolder viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder1 != null) {
                        if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                            PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                            itemHolder.iv_delete.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return true;
            }
        });
        // The empty entry is added first so that positions match pathListapp indexes plus one.
        adapter.add("");
        adapter.addAll(list);
    }




    /**
     * Glide loader that the picker uses for its thumbnails.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };
    /**
     * Opens the picker for up to 19 pictures without preselecting earlier picks. The result
     * arrives in onActivityResult under REQUEST_CODE.
     */
    public void Multiselect(){
        ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                .multiSelect(true)
                .rememberSelected(false)
                .statusBarColor(Color.parseColor("#3F51B5"))
                .maxNum(19)
                .build();
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    /**
     * Processes the picked paths like initView but with smaller settings. It counts the successes
     * and posts initPictureResult after the loop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_CODE&&resultCode==RESULT_OK&&data!=null){
            // This local list shadows the field pathList, so the worker and the progress text use
            // the picked paths.
            List<String> pathList = data.getStringArrayListExtra("result");
            newpathList = new ArrayList<>();
            count=0;
            UiUtils.showIndeterminateProgressDialog(this, "拼命加载中", "拼命加载中",false);
            countResult = pathList.size();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : pathList) {
                        Logger.d("要添加图片的路径"+path+"\n");
                        // Numbering continues after the highest saved number, even for picks that
                        // then fail. With five saved, three picks become <md5>-6, -7 and -8.
                        picIndex++;
                        File filep = new File(path);
                        if (filep != null) {
                            // Pictures added later are compressed smaller, to at most 400x300 PNG
                            // at quality 60. A missing file is not compressed, so it fails below
                            // like one that cannot be read.
                            Compressor compressor = new Compressor.Builder(PictureActivity.this)
                                    .setMaxWidth(400)
                                    .setMaxHeight(300)
                                    .setQuality(60)
                                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                                    .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_PICTURES).getAbsolutePath())
                                    .build();
                            File filed = null;
                            if (compressor != null && filep.exists()) {
                                try {
                                    filed = compressor.compressToFile(filep);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (filed != null && filed.exists()) {
                                Bitmap processed = setImage(filed.getAbsolutePath());
                                boolean issuccess = false;
                                if (processed != null) {
                                    try {
                                        issuccess = fileUtils.saveMyBitmap(processed, filePath, md5 +"-"+ picIndex);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (issuccess) {
                                    newpathList.add(filePath + "/" +md5+"-"+ picIndex + ".png");
                                    Logger.d("处理第几张图片" + picIndex);
                                    // count is raised on the UI thread. These posts are queued
                                    // before the final post below, so initPictureResult sees all
                                    // of them.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            count++;
                                            UiUtils.setDialogText("拼命加载中 " + count + "/" + pathList.size());
                                        }
                                    });
                                } else {
                                    // A failed pick hides the dialog and shows a toast, but the
                                    // loop goes on with the other picks.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            UiUtils.hideDialog();
                                            UiUtils.Toast(PictureActivity.this, "加载错误请重试!");
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.hideDialog();
                                        UiUtils.Toast(PictureActivity.this, "加载错误请重试!");
                                    }
                                });
                            }
                        }
                    }
                    // Posted once, after every pick has been tried.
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
     * Merges only when every pick was saved: the adapter becomes the add slot, then the new
     * pictures, then the existing ones, and pathListapp is rebuilt in the same order. Existing
     * [a1, a2] and new [b1] give adapter ["", b1, a1, a2] and pathListapp [b1, a1, a2]. If any
     * pick failed, the adapter and pathListapp stay as they were.
     */
    private void initPictureResult(){
        if (count==countResult){
            adapter.clear();
            adapter.add("");
            adapter.addAll(newpathList);
            adapter.addAll(pathListapp);
            adapter.notifyDataSetChanged();
            // newpathList is extended before pathListapp is cleared; clearing first would lose the
            // existing paths.
            newpathList.addAll(pathListapp);
            pathListapp.clear();
            pathListapp.addAll(newpathList);
            UiUtils.hideDialog();
        }
        // This runs on every result, merged or not, and shows the first real picture after the add
        // slot; the page and the highlight go back to it.
        if (adapter.getCount()>1){
            page = 1;
            SharePrefHelper.getInstance(this).put("position", 1);
            controlImage.setImageURI(Uri.parse("file://"+ adapter.getItem(1)));
        }
    }
    /**
     * Removes the picture at an adapter position and deletes its saved file. It is refused once
     * recording has started.
     */
    @Override
    public void deletePic(int position) {
        if (mTime!=0){
            UiUtils.Toast(PictureActivity.this,"开始录制后不允许删除");
        }else {
            File file=new File(pathListapp.get(position-1));
            FileUtils.deleteAllFiles(file);
            // The adapter and pathListapp are both shortened, so position p still maps to entry p
            // - 1.
            adapter.remove(position);
            pathListapp.remove(position-1);
            adapter.notifyItemChanged(position);
            // The delete icons are shown again on the laid-out holders, so delete mode stays on
            // after the removal.
            for (int i=1;i<adapter.getCount();i++) {
                RecyclerView.ViewHolder viewHolder1 = betterRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder1 != null) {
                    if (viewHolder1 instanceof PicYulanAdpter.MyViewHolder) {
                        PicYulanAdpter.MyViewHolder itemHolder = (PicYulanAdpter.MyViewHolder) viewHolder1;
                        itemHolder.iv_delete.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        alertBack();
    }

    /**
     * These view callbacks are left empty; loading in this activity uses the UiUtils dialogs.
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
     * The text reaches the timer through uiHandler as message 1, so controlTimer is changed only
     * on the handler's thread.
     */
    @Override
    public void showTime(String time, long mTime) {
        // The field stores the reported value times 100, so 25 becomes 2500. The parameter shadows
        // the field, so the lines below use the reported value.
        this.mTime=mTime*100;
        // When isCrash is set, the text is rebuilt from the reported value divided by 10 instead
        // of using the given string.
        String showTime = isCrash ? TimeUtils.format(mTime / 10) : time;
        Message m = new Message();
        m.what = 1;
        m.obj = showTime;
        m.arg1 = (int) mTime;
        uiHandler.sendMessage(m);
    }

    /**
     * Tears down in order. The static action helper is released and the presenter's current action
     * is cleared, pending messages 1 to 5 are dropped, the presenter is destroyed and the static
     * field nulled, and last the animation and the wake lock are released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (controller!=null){
            if (LocalPControlPresenter.actionUtils != null){
                LocalPControlPresenter.actionUtils.release();
            }
            controller.isConnected=false;
            controller.actionBean.setNeedBrowser(false);
            controller.actionBean=null;
        }
        ControlActivity.isFirsted=true;
        // Removing these keeps queued timer and button updates from reaching the views of a
        // destroyed activity.
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(5);
        if (controller!=null){
            controller.onContextDestroy();
        }
        controller=null;
        if (controlStart!=null) {
            controlStart.release();
        }
        nppBean=null;
        mNppStatusold=null;
        releaseWakeLock();

    }
    /**
     * Built with the no-argument constructor while the activity is created, so its messages run on
     * the main thread. Only 1, the timer text, and 5, the record button, do anything.
     */
    protected final Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    controlTimer.setText(msg.obj.toString());
                    break;
                case 5:
                    changeRecordButton(msg.arg1 == 1);
                    break;

                default:
                    break;
            }
        }
    };

}
