/*
 * Hosts a four-tab home screen whose bottom bar switches a non-swiping pager between a document
 * tab, a live-room tab, a publish tab and a user tab, recolouring labels and icons and showing the
 * header buttons each tab needs. On start it reads image paths from the media store to seed the
 * document tab. It also starts a background thread that walks external storage for .ppt, .pdf and
 * .pptx files and saves the set to shared preferences. A dialog collects a title, description and
 * start time for a new live room and sends them through PptPresenter, whose success callback
 * closes the dialog and refreshes the shared live-room fragment. A header button opens a
 * multi-image picker whose result is forwarded to ActivityChooseType.
 */
package com.galtarel.jssq;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.orhanobut.logger.Logger;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.presenter.PptPresenter;
import com.galtarel.jssq.module.ui.control.ActivityChooseType;
import com.galtarel.jssq.module.ui.control.ActivityUpPpt;
import com.galtarel.jssq.module.ui.control.LuZhiPptFragment;
import com.galtarel.jssq.module.ui.main.LiveRoomFragment;
import com.galtarel.jssq.module.ui.main.MyFaBuFragment;
import com.galtarel.jssq.module.ui.user.UserFragment;
import com.galtarel.jssq.module.view.ILiveRoomView;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.TimeUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.js.WrapperUtils;
import com.galtarel.jssq.view.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener, ILiveRoomView {
    /**
     * Request code passed to ImgSelActivity in Multiselect and matched in onActivityResult; a
     * result is ignored unless both agree.
     */
    private static final int REQUEST_CODE = 0;

    /**
     * Bottom-bar tab containers; each is registered with this activity as click listener and
     * handled in onClick.
     */
    RelativeLayout rl_wd, rl_zb, rl_fb, rl_gr;

    TextView tv_wd, tv_zb, tv_fb, tv_gr, tv_up_wd, tv_bd_p;
    ImageView iv_wd, iv_zb, iv_fb, iv_gr;
    ImageView iv_add_live;

    private View inflate;

    MyFragmentPageAdapter adapter;
    NoScrollViewPager noScrollViewPager;

    //直播视图
    AlertDialog dialogLive;
    /**
     * Views of the add-room dialog. They are rebound every time showAddLiveRoom inflates a new
     * dialog and are null until the first one is shown, so onDateSet and the tv_done branch act on
     * the latest dialog.
     */
    TextView tv_title, tv_time, tv_done;
    EditText et_title, et_des;

    View view1;

    //时间对话框
    TimePickerDialog mDialogAll;
    /**
     * Built anew on each tap of tv_time; the chosen time comes back through onDateSet.
     */
    TimePickerDialog mDialogYearMonth;
    /**
     * Index of the tab last selected, 0 to 3, set in onClick and initView and read by onResume; it
     * stays 0 until a tab is chosen.
     */
    int page;

    /**
     * Created in initView with this activity as its view, so its results come back through the
     * ILiveRoomView callbacks below.
     */
    PptPresenter pptPresenter;

    /**
     * Single instance created in initView and handed out by the adapter for page 1, so
     * doCreateLiveRoom refreshes the very fragment the pager shows; it must be assigned before the
     * pager asks for page 1.
     */
    LiveRoomFragment liveRoomFragment;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Image paths from the media store, filled in findView and passed to the document-tab fragment
     * when the adapter builds page 0.
     */
    List<String> listPath = new ArrayList<>();

    @Override
    protected void findView() {

        //检查读取存储的权限，已允许时取最近的六张图片
        int checkRecordPermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only checks the read permission without requesting it; when it is refused, listPath
        // stays empty and a toast asks the user to grant it.
        if (checkRecordPermission == PackageManager.PERMISSION_GRANTED) {
            List<String> list = getSystemPhotoList(MainActivity.this);

            // getSystemPhotoList returns null when the query gives no rows, hence the null check.
            if (list != null && list.size() > 0) {
                // With more than six paths the loop takes the last six rows of the query, last
                // first: for 10 paths i runs from 9 down to 4. Six or fewer are copied in query
                // order.
                if (list.size() > 6) {
                    for (int i = list.size() - 1; i > list.size() - 7; i--) {
                        listPath.add(list.get(i));
                    }
                } else {
                    listPath.addAll(list);
                }
            }

        } else {
            UiUtils.Toast(MainActivity.this, "你未允许本应用读取你的文件夹，请打开权限");
        }


        tv_bd_p = (TextView) findViewById(R.id.tv_bd_p);
        tv_up_wd = (TextView) findViewById(R.id.tv_up_wd);
        rl_wd = (RelativeLayout) findViewById(R.id.rl_wd);
        rl_zb = (RelativeLayout) findViewById(R.id.rl_zb);
        rl_fb = (RelativeLayout) findViewById(R.id.rl_fb);
        rl_gr = (RelativeLayout) findViewById(R.id.rl_gr);
        tv_wd = (TextView) findViewById(R.id.tv_wendang);
        tv_zb = (TextView) findViewById(R.id.tv_zhibojian);
        tv_fb = (TextView) findViewById(R.id.tv_fabu);
        tv_gr = (TextView) findViewById(R.id.tv_geren);
        iv_wd = (ImageView) findViewById(R.id.iv_wendang);
        iv_zb = (ImageView) findViewById(R.id.iv_zhibo);
        iv_fb = (ImageView) findViewById(R.id.iv_fabu);
        iv_gr = (ImageView) findViewById(R.id.iv_geren);
        iv_add_live = (ImageView) findViewById(R.id.iv_add_live);

        tv_title = (TextView) findViewById(R.id.tv_title);

        noScrollViewPager = (NoScrollViewPager) findViewById(R.id.vp_shouye);

        view1 = findViewById(R.id.view1);
        rl_wd.setOnClickListener(this);
        rl_zb.setOnClickListener(this);

        rl_fb.setOnClickListener(this);
        rl_gr.setOnClickListener(this);
        tv_up_wd.setOnClickListener(this);
        tv_bd_p.setOnClickListener(this);

        // Page titles for getPageTitle; the adapter always reports four pages, so this list needs
        // at least four entries.
        List<String> mList = new ArrayList<>();
        mList.add("111");
        mList.add("222");
        mList.add("333");
        mList.add("444");

        adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), mList);
        noScrollViewPager.setAdapter(adapter);
        // Keeps one page on either side of the current one attached; onResume relies on this to
        // detach and rebuild the publish page.
        noScrollViewPager.setOffscreenPageLimit(1);

        tv_title.setText("");
        tv_wd.setTextColor(getResources().getColor(R.color.cpb_red_dark));
        tv_zb.setTextColor(getResources().getColor(R.color.black));
        tv_fb.setTextColor(getResources().getColor(R.color.black));
        tv_gr.setTextColor(getResources().getColor(R.color.black));

        // Starts on the document tab without animation; the publish-tab branch in initView may
        // select another page.
        noScrollViewPager.setCurrentItem(0, false);

    }

    @Override
    protected void initView() {

        WrapperUtils.getInstance(this).downloadAll();
        pptPresenter = new PptPresenter(this, this);
        liveRoomFragment = new LiveRoomFragment(this);

        iv_add_live.setOnClickListener(this);
        tv_title.setText("我的文档");

        // Scans storage off the main thread; its results land in lstFile and shared preferences,
        // not in any view.
        MyThread myThread = new MyThread();
        myThread.start();

        Intent intent = getIntent();
        if (intent != null) {
            // An extra "type" containing "npp" opens the publish tab directly. It applies the same
            // view states as the rl_fb branch of onClick and sets page so onResume treats it the
            // same way.
            String type = intent.getStringExtra("type");
            if (type != null && type.contains("npp")) {
                noScrollViewPager.setCurrentItem(2, false);
                page = 2;
                tv_bd_p.setVisibility(View.GONE);
                tv_up_wd.setVisibility(View.GONE);
                iv_add_live.setVisibility(View.GONE);
                tv_title.setText("我的发布");
                view1.setVisibility(View.GONE);
                tv_fb.setTextColor(getResources().getColor(R.color.cpb_red_dark));
                tv_zb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_wd.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_gr.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                iv_wd.setImageResource(R.drawable.icon_fb_j_n);
                iv_zb.setImageResource(R.drawable.icon_live_j_n);
                iv_fb.setImageResource(R.drawable.icon_wd_j);
                iv_gr.setImageResource(R.drawable.icon_gr_j_n);
                noScrollViewPager.setCurrentItem(2, false);


            }

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_time:
                // Ten years of 365 days in milliseconds: 10 × 365 × 24 × 60 × 60 × 1000 =
                // 315,360,000,000. The leading 10L makes the whole product long, so it cannot
                // overflow int.
                final long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;

                //初始化年月日时分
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

                //初始化月日时分
                mDialogYearMonth = new TimePickerDialog.Builder()
                        .setType(Type.MONTH_DAY_HOUR_MIN)
                        .setCallBack(this)
                        // the shown picker: no time before now, as for mDialogAll
                        .setMinMillseconds(System.currentTimeMillis())
                        .setMaxMillseconds(System.currentTimeMillis() + tenYears)
                        .build();
                // The picker's choice reaches onDateSet, which stores liveTime and updates
                // tv_time.
                mDialogYearMonth.show(getSupportFragmentManager(), "month_day_hour_minute");
                break;
            case R.id.tv_done:
                // Creates a room from the dialog fields. An empty title stops here with a toast,
                // while an empty description is sent as it is. liveTime is the last time picked,
                // or the activity's creation time if none was picked.
                Map<String, Object> map = new HashMap<>();

                if (et_title.getText().toString().length() == 0) {
                    UiUtils.Toast(MainActivity.this, "标题不能为空");
                    break;
                }
                map.put("roomName", et_title.getText().toString());
                map.put("roomDescription", et_des.getText().toString());
                map.put("liveTime", liveTime);

                // The dialog stays open until doCreateLiveRoom reports success.
                pptPresenter.postCreateLiveRoom(map);
                break;

            case R.id.tv_up_wd:
                Intent intent2 = new Intent(MainActivity.this, ActivityUpPpt.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.tv_bd_p:
                Multiselect();
                break;
            case R.id.iv_add_live:
                showAddLiveRoom();

                break;
            // Each tab branch records page and sets the header title. It chooses which of
            // tv_up_wd, tv_bd_p and iv_add_live are visible, highlights its own label and icon and
            // greys the others, then moves the pager without animation.
            case R.id.rl_wd:
                page = 0;
                tv_title.setText("我的文档");
                view1.setVisibility(View.VISIBLE);
                tv_bd_p.setVisibility(View.GONE);
                tv_up_wd.setVisibility(View.VISIBLE);
                iv_add_live.setVisibility(View.GONE);
                tv_wd.setTextColor(getResources().getColor(R.color.cpb_red_dark));
                tv_zb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_fb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_gr.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                iv_wd.setImageResource(R.drawable.icon_fb_j);
                iv_zb.setImageResource(R.drawable.icon_live_j_n);
                iv_fb.setImageResource(R.drawable.icon_wd_j_n);
                iv_gr.setImageResource(R.drawable.icon_gr_j_n);
                noScrollViewPager.setCurrentItem(0, false);
                break;
            case R.id.rl_zb:
                page = 1;
                tv_bd_p.setVisibility(View.GONE);
                tv_up_wd.setVisibility(View.GONE);
                iv_add_live.setVisibility(View.VISIBLE);
                tv_title.setText("我的直播间");
                view1.setVisibility(View.VISIBLE);
                tv_zb.setTextColor(getResources().getColor(R.color.cpb_red_dark));
                tv_wd.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_fb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_gr.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                iv_wd.setImageResource(R.drawable.icon_fb_j_n);
                iv_zb.setImageResource(R.drawable.icon_live_j);
                iv_fb.setImageResource(R.drawable.icon_wd_j_n);
                iv_gr.setImageResource(R.drawable.icon_gr_j_n);
                noScrollViewPager.setCurrentItem(1, false);
                break;
            case R.id.rl_fb:
                page = 2;
                tv_bd_p.setVisibility(View.GONE);
                tv_up_wd.setVisibility(View.GONE);
                iv_add_live.setVisibility(View.GONE);
                tv_title.setText("我的发布");
                view1.setVisibility(View.GONE);
                tv_fb.setTextColor(getResources().getColor(R.color.cpb_red_dark));
                tv_zb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_wd.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_gr.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                iv_wd.setImageResource(R.drawable.icon_fb_j_n);
                iv_zb.setImageResource(R.drawable.icon_live_j_n);
                iv_fb.setImageResource(R.drawable.icon_wd_j);
                iv_gr.setImageResource(R.drawable.icon_gr_j_n);
                noScrollViewPager.setCurrentItem(2, false);
                break;
            case R.id.rl_gr:
                page = 3;
                tv_bd_p.setVisibility(View.GONE);
                tv_up_wd.setVisibility(View.GONE);
                iv_add_live.setVisibility(View.GONE);
                tv_title.setText("个人中心");
                view1.setVisibility(View.VISIBLE);
                tv_gr.setTextColor(getResources().getColor(R.color.cpb_red_dark));
                tv_zb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_fb.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                tv_wd.setTextColor(getResources().getColor(R.color.text_tip_botoom));
                iv_wd.setImageResource(R.drawable.icon_fb_j_n);
                iv_zb.setImageResource(R.drawable.icon_live_j_n);
                iv_fb.setImageResource(R.drawable.icon_wd_j_n);
                iv_gr.setImageResource(R.drawable.icon_gr_j);
                noScrollViewPager.setCurrentItem(3, false);
                break;

        }
    }

    /**
     * Inflates a fresh form on every call and rebinds the dialog fields, so earlier input is not
     * kept; the time label starts from liveTime.
     */
    private void showAddLiveRoom() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.activity_add_liveroom, null);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_done = (TextView) view.findViewById(R.id.tv_done);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_des = (EditText) view.findViewById(R.id.et_des);

        tv_time.setText(TimeUtils.changeMS2Time(liveTime, "MM/dd         HH:mm"));
        tv_time.setOnClickListener(this);
        tv_done.setOnClickListener(this);
        builder.setView(view);
        dialogLive = builder.show();

        Window dialogWindow = dialogLive.getWindow();
        // Centres the dialog on the screen.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        dialogWindow.setAttributes(lp);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        lp.width = (int) (d.getWidth() * 0.9);

    }

    /**
     * Start time in epoch milliseconds sent as liveTime. It is set when the activity is
     * constructed, replaced by each onDateSet and not reset between dialogs.
     */
    long liveTime = System.currentTimeMillis();

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        liveTime = millseconds;
        Logger.d("时间" + millseconds);
        // tv_time here is the label of the most recently inflated dialog.
        tv_time.setText(TimeUtils.changeMS2Time(millseconds, "MM/dd         HH:mm"));
    }

    /**
     * This and the other empty ILiveRoomView callbacks do nothing here, so errors, empty results,
     * progress and loading states from the presenter are ignored.
     */
    @Override
    public void doGetLiveRoom(List<LiveRoomBean> data) {

    }

    @Override
    public void doShareLiveRoom(int postition) {

    }

    @Override
    public void doEditLiveRoom(int postition) {

    }

    @Override
    public void doCreateLiveRoom(LiveRoomBean data) {
        // Success callback of postCreateLiveRoom: closes the open dialog and reloads the list
        // shown on page 1.
        dialogLive.dismiss();
        liveRoomFragment.refresh();
    }

    @Override
    public void addLive(LiveRoomBean data) {

    }

    @Override
    public void doDeleteLiveRoom(int position) {

    }

    @Override
    public void showFailedError(int code, String head) {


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
    protected void onResume() {
        super.onResume();
        // When the publish tab is showing, jumping to page 0 and back puts page 2 outside the
        // one-page offscreen limit. FragmentPagerAdapter then detaches it and recreates its view
        // on return.
        if (page == 2) {
            noScrollViewPager.setCurrentItem(0, false);
            noScrollViewPager.setCurrentItem(2, false);
        }

    }

    /**
     * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet. Page 1
     * always returns the shared liveRoomFragment, and the other pages get new instances.
     */
    public class MyFragmentPageAdapter extends FragmentPagerAdapter {
        private List<String> mList = new ArrayList();

        public MyFragmentPageAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.mList = list;

        }

        @Override
        public int getCount() {
            // Fixed at four, matching the cases in getItem and the tab indices in onClick; a
            // position outside 0 to 3 would get null from getItem.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // listPath is passed as it stands when this page is first built.
                    fragment = new LuZhiPptFragment(MainActivity.this, "diretory", listPath);
                    break;
                case 1:
                    fragment = liveRoomFragment;
                    break;
                case 2:
                    fragment = new MyFaBuFragment();
                    break;
                case 3:
                    fragment = new UserFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position);
        }
    }

    /**
     * Image loader handed to the picker; Glide loads each path into the given view.
     */
    private ImageLoader loader = new ImageLoader() {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            Glide.with(context).load(path).into(imageView);
        }
    };

    /**
     * Opens the picker for up to nine images, with no earlier selection restored; the chosen paths
     * come back in onActivityResult under REQUEST_CODE.
     */
    public void Multiselect() {
        ImgSelConfig config = new ImgSelConfig.Builder(this, loader)
                // 是否多选
                .multiSelect(true)
                // 使用沉浸式状态栏
                .statusBarColor(Color.parseColor("#3F51B5"))
                // 最大选择图片数量
                .maxNum(9)
                .rememberSelected(false)
                .build();

        // 跳转到图片选择器
        ImgSelActivity.startActivity(this, config, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, cancelled picks and missing intents are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // 结果

            List<String> pathList = data.getStringArrayListExtra("result");
            // The picker returns paths under "result". They are logged, then forwarded unchanged
            // as "path" with type "pic".
            for (String str : pathList) {
                Logger.d("要添加图片的路径" + str + "\n");

            }

            Intent intent = new Intent(MainActivity.this, ActivityChooseType.class);
            intent.putStringArrayListExtra("path", (ArrayList<String>) pathList);
            intent.putExtra("type", "pic");
            startActivity(intent);
        }
    }


    /**
     * Queries every column of external images with no filter or sort and keeps the DATA path of
     * each row whose file still exists. It returns null when the cursor is null or has no rows,
     * but an empty list when rows exist and none of their files are found.
     */
    public static List<String> getSystemPhotoList(Context context) {
        List<String> result = new ArrayList<String>();

        // 得到用于存储图片的Uri
        Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // 得到内容解析者
        ContentResolver contentResolver = context.getContentResolver();

        // 查询媒体数据库
        Cursor cursor = contentResolver.query(originalUri, null, null, null,
                null);

        // 遍历媒体数据库
        if (cursor != null && cursor.getCount() > 0) {


            // getColumnIndexOrThrow throws if the DATA column is absent from the result.
            while (cursor.moveToNext()) {


                // 得到每张图片的路径
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                String path = cursor.getString(index);

                File file = new File(path);
                if (file.exists()) {
                    result.add(path);
                    Logger.d("文件地址" + path);
                }

            }
        } else {
            result = null;
        }
        // The cursor is closed on both paths whenever the query returned one.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }


    /**
     * Runs on its own thread, so GetFiles writes lstFile and shared preferences off the main
     * thread while the UI carries on.
     */
    public class MyThread extends Thread {
        private static final String TAG = "My Thread ===> ";

        @Override
        public void run() {
            // Starts from the root of external storage, with IsIterative true so subfolders are
            // searched.
            String mPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            GetFiles(mPath, ".ppt", ".pdf", ".pptx", true);
        }
    }


    /**
     * Absolute paths of matching documents; as a set, a file found more than once is stored once.
     * Only GetFiles writes to it.
     */
    Set<String> lstFile = new HashSet<>();

    /**
     * Recursively collects files ending in any of the three extensions under Path. A directory
     * whose path contains "/." is skipped along with everything below it. When IsIterative is
     * false, the loop stops after the first plain file it meets in a directory.
     */
    public void GetFiles(String Path, String Extension, String Extension1, String Extension2, boolean IsIterative)  //搜索目录，扩展名，是否进入子文件夹
    {
        File[] files = new File(Path).listFiles();//注意！在此遍历SD卡所有文件及文件夹
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File f = files[i];
                if (f.isFile()) {

                    // Each test compares the tail of the path with an extension: "a.pptx" fails
                    // ".ppt" because its last four characters are "pptx", and passes ".pptx".
                    if (f.getPath().substring(f.getPath().length() - Extension.length()).equals(Extension))  //判断扩展名
                    {
                        lstFile.add(f.getAbsolutePath());
                    }

                    if (f.getPath().substring(f.getPath().length() - Extension1.length()).equals(Extension1))  //判断扩展名
                    {
                        lstFile.add(f.getAbsolutePath());
                    }

                    if (f.getPath().substring(f.getPath().length() - Extension2.length()).equals(Extension2))  //判断扩展名
                    {
                        lstFile.add(f.getAbsolutePath());
                    }

                    if (!IsIterative)
                        break;
                } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1) {
                    GetFiles(f.getPath(), Extension, Extension1, Extension2, IsIterative);
                }
            }
        }
        // Every call that has found anything, including each recursive one, stores the whole set
        // under "file". The top-level call writes last, so the stored value holds the complete
        // result.
        if (lstFile.size() != 0) {
            SharePrefHelper.getInstance(this).put("file", lstFile);
        }
    }
}
