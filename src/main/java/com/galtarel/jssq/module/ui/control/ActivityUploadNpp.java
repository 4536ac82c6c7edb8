/*
 * Lets the user fill in title, description, category, tags, album, privacy key and price for a
 * recorded item, then publish it, submit an edit, save it as a draft or delete it. initView reads
 * the intent, derives the folder id nppid and zipPath, and requests albums and tags. getBiaoqian
 * then requests categories, and getLeiBie ends by calling setData to restore earlier choices.
 * Publishing an id starting with "offline" first goes through createNpp and creatNppSucess, which
 * moves the files to the server id. After that the chain is publish, updateNpp, updateSucess,
 * checkNet, uploadNpp, uploadSucess and, when md5 is set, the zip upload ending in doUploadZip.
 * Edits go through editNpp, updataNpp and editNppSucess. The shared fields nppid, bqlist,
 * tagNames, userSetAlbumId and mPrivateKey carry the choices between these callbacks.
 */
package com.galtarel.jssq.module.ui.control;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orhanobut.logger.Logger;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;
import com.galtarel.jssq.MainActivity;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.AlbumBean;
import com.galtarel.jssq.module.model.DiretoryBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.presenter.BiaoQianPresenter;
import com.galtarel.jssq.module.presenter.NppPresenter;
import com.galtarel.jssq.module.view.IBiaoQianView;
import com.galtarel.jssq.module.view.INppView;
import com.galtarel.jssq.module.view.IUploadView;
import com.galtarel.jssq.utils.ActivityCollector;
import com.galtarel.jssq.utils.CheckNppType;
import com.galtarel.jssq.utils.CheckUtil;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.ControlLimit;
import com.galtarel.jssq.utils.PriceChecker;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.StringUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.view.InputView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 上传界面。
 */
@SuppressWarnings("deprecation")
public class ActivityUploadNpp extends BaseActivity implements View.OnClickListener, INppView, IUploadView, CommonString, IBiaoQianView {
    private final static int SET_FIRST_TAG = 18;
    private final static int SET_ALBUM_TAGS = 19;
    private final static int SET_ALBUM_TAG = 20;
    /**
     * Length of a generated private key, and the minimum length checkPrivateKey accepts before
     * publishing.
     */
    private static final int PRIVATE_KEY_LENGTH = 4;
    private TagFlowLayout albums;
    private Switch isPrivate;
    private View privateKeyIs;
    private TextView privateKeyTV;
    private ImageView liveRoom;
    private EditText priceEdit;

    /**
     * -1 means no album chosen; in that case the update requests leave out "albumId".
     */
    private int userSetAlbumId = -1;
    private TextView publishButton;
    private TextView saveButton;
    private ImageView iv_back;
    private ImageView iv_more_bq;
    private ImageView iv_more_lb;
    private ImageView iv_more_zj;
    private FileUtils fileUtils;

    private NppBean nppInfo;
    /**
     * Name of the recording's folder under npplist: the server id as text, or an offline id
     * starting with "offline" until creatNppSucess replaces it.
     */
    String nppid;
    private TagFlowLayout firstClassView1;
    private TagFlowLayout firstClassView;
    private EditText titleET;
    private InputView describeET;
    /**
     * Holds a single space after the switch is set to public; since that is shorter than
     * PRIVATE_KEY_LENGTH, the next switch to private generates a fresh key.
     */
    private String mPrivateKey = "";
    private long size;
    /**
     * Set by checkHasActionList from whether the recording folder exists; it decides both whether
     * the action file is read and whether "actionList" is sent.
     */
    private boolean hasActionList = false;
    /**
     * Raw text of the folder's action file, or "[]" when reading it fails.
     */
    private String actionList;
    /**
     * Empty means no category chosen; checkFirstTag rejects an edit in that case.
     */
    private String userSetFirstTag = "";
    /**
     * Default category labels; getLeiBie replaces them with the fetched list, which the click
     * handler and setData then index.
     */
    private String[] firstTags = {"自媒体", "创业", "教育"};
    /**
     * True when CheckNppType reports type 2 for this id; such items skip the audio-file check and
     * the size shown in the mobile-data prompt.
     */
    private boolean liveWithPushAudio = false;
    private Runnable[] runnables = new Runnable[3];
    RelativeLayout class_container1;
    String[] strings1;
    RelativeLayout album_container;
    RelativeLayout class_container;
    String[] tags;
    Intent intent;
    /**
     * lbh/lbw, bqh/bqw and zjh/zjw are the measured full sizes of the category, tag and album
     * layouts, used when a section is expanded.
     */
    int lbh;
    int lbw;
    int bqh;
    int bqw;
    int zjh;
    int zjw;
    /**
     * Collapsed height of each tag section, 30dp converted to pixels in initView.
     */
    int height;
    BiaoQianPresenter mBiaoQianPresenter = new BiaoQianPresenter(this, this);
    /**
     * Tag names after splitting, in the order shown by firstClassView1; doCreateTag inserts new
     * names at the front.
     */
    List<String> list;
    /**
     * Parallel to album: index i of the album layout is albumBeen.get(i).
     */
    List<AlbumBean> albumBeen = new ArrayList<>();
    String[] album;
    /**
     * Selected tag names, at most five, in the order clicked.
     */
    List<String> bqlist = new ArrayList<>();
    /**
     * Selected tags joined by commas; rebuilt from bqlist before each update request.
     */
    String tagNames = "";
    /**
     * Number of entries for the tag adapter, increased by one for each created tag.
     */
    int legth;
    /**
     * Name entered in the create-tag dialog, kept so doCreateTag can add it to the list once the
     * server confirms.
     */
    String createTag = "";
    /**
     * Picks the audio extension: .m4a when true, .amr otherwise.
     */
    boolean ifLive = false;
    /**
     * Any value containing "edit" puts the screen in edit mode; set from the intent in setData.
     */
    String type = "";
    /**
     * iv_lb, iv_bq and iv_zj are true while their section is collapsed; each toggle in onClick
     * flips the flag and swaps the arrow image.
     */
    boolean iv_lb = true;
    boolean iv_bq = true;
    boolean iv_zj = true;
    RelativeLayout rl_quanxian;
    ImageView iv_close;
    private TextView tv_ifopen;
    private TextView tv_creat_bq;
    TextView tv_quanxian_des;
    /**
     * True while the item is public; the privacy row click passes it to showPrivateKey, so each
     * click flips the state.
     */
    boolean isPublic = true;
    /**
     * "update" or "cancle"; uploadSucess picks its toast text from it.
     */
    String type1;
    /**
     * Recording folder path plus md5; the zip of this folder is uploaded after the audio upload.
     */
    String zipPath;
    private String userSetTitle;
    private String userSetDiscribe;
    String tag = "zyf";
    String md5;
    PptBean pptBean;
    /**
     * Collapsed layout params, rebuilt by each measuring listener; the tag expand button reuses
     * whichever was built last.
     */
    RelativeLayout.LayoutParams rllp1;
    String recodetype;
    NppPresenter nppPresenter;
    /**
     * Flipped on each showMore call to choose between expanding and collapsing.
     */
    boolean isExpand;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_upload_new;
    }

    @Override
    protected void findView() {
        titleET = (EditText) findViewById(R.id.upload_title);
        describeET = (InputView) findViewById(R.id.upload_describe);
        saveButton = (TextView) findViewById(R.id.save_button);
        publishButton = (TextView) findViewById(R.id.publish_button);
        privateKeyTV = (TextView) findViewById(R.id.private_key);
        isPrivate = (Switch) findViewById(R.id.is_private);
        privateKeyIs = findViewById(R.id.private_key_is);
        firstClassView = (TagFlowLayout) findViewById(R.id.fist_class_container);
        firstClassView1 = (TagFlowLayout) findViewById(R.id.fist_class_container1);
        album_container = (RelativeLayout) findViewById(R.id.album_container);
        class_container = (RelativeLayout) findViewById(R.id.class_container);
        class_container1 = (RelativeLayout) findViewById(R.id.class_container1);
        albums = (TagFlowLayout) findViewById(R.id.albums);
        priceEdit = (EditText) findViewById(R.id.price);
        tv_ifopen = (TextView) findViewById(R.id.tv_ifopen);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_more_bq = (ImageView) findViewById(R.id.iv_more_bq);
        iv_more_lb = (ImageView) findViewById(R.id.iv_more_lb);
        iv_more_zj = (ImageView) findViewById(R.id.iv_more_zj);
        rl_quanxian = (RelativeLayout) findViewById(R.id.rl_quanxian);
        iv_close = (ImageView) findViewById(R.id.iv_quanxian);
        tv_ifopen = (TextView) findViewById(R.id.tv_ifopen);
        tv_quanxian_des = (TextView) findViewById(R.id.tv_quanxian_des);
        tv_creat_bq = (TextView) findViewById(R.id.tv_creat_bq);

    }

    @Override
    protected void initView() {
        // 30dp in pixels, e.g. 90 on a 3x density screen, used as the collapsed section height.
        height = (int) UiUtils.convertDpToPixel(30, this);

        iv_more_bq.setOnClickListener(this);
        iv_more_lb.setOnClickListener(this);
        iv_more_zj.setOnClickListener(this);
        rl_quanxian.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_creat_bq.setOnClickListener(this);
        nppPresenter = new NppPresenter(this, this, this);
        describeET.setHintAndMaxCount("请输入描述信息", 140);
        fileUtils = FileUtils.getInstance(this);

        intent = getIntent();
        // nppInfo must come with the intent; the next lines dereference it without a null check.
        this.nppInfo = intent.getParcelableExtra("NppBean");
        this.pptBean = intent.getParcelableExtra("pptBean");
        recodetype = intent.getStringExtra("recodetype");
        md5 = intent.getStringExtra("md5");
        nppInfo.setMd5(md5);
        ifLive = intent.getBooleanExtra("live", false);
        // nppId 0 means the recording has no server id yet, so the offline id (a draft's own, else
        // the one from preferences) is used instead. The "offline" prefix is what publish and save
        // branch on, and zipPath is built from the id that names the recording's folder.
        if (nppInfo.getNppId() == 0) {
            nppid = nppInfo.getOffLineNppId() != null ? nppInfo.getOffLineNppId() : SharePrefHelper.getInstance(this).getAsString("offlineNppid", "");
        } else {
            nppid = nppInfo.getNppId() + "";
        }
        // Example: id 345 and md5 m gives <app path>/npplist/345/m, and the zip becomes that path
        // plus ".zip".
        zipPath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + md5;
        // Only picture recordings are zipped here; a failure is only logged, and uploadSucess
        // still points the zip upload at zipPath + ".zip".
        if (recodetype != null && recodetype.contains("picture")) {
            //将zipPath目录压缩到zipPath.zip中
            try {
                fileUtils.zipFolder(zipPath, zipPath + ".zip");
                File fileZip = new File(zipPath + ".zip");
                if (!fileZip.exists()) {
                    Log.d(tag, "文件不存在");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        findViewById(R.id.create_album).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        LayoutInflater mInflater = LayoutInflater.from(this);
        //初始化标签
        firstClassView.setAdapter(new TagAdapter<String>(firstTags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_upload_leibie, firstClassView1, false);
                tv.setText(s);
                return tv;
            }
        });
        // One-element array so the anonymous listener can change it; on the first click it clears
        // every check that setData may have restored.
        final boolean[] isleibie = {true};
        firstClassView.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                if (isleibie[0]) {
                    //取消上一次选过的标签
                    for (int i = 0; i < strings1.length; i++) {
                        TagView tag = (TagView) firstClassView.getChildAt(i);
                        tag.setChecked(false);
                    }
                    isleibie[0] = false;
                    userSetFirstTag = "";
                }
                //在此处甚至可以拒绝点击，只需要返回false；或者判断条件允许，返回true 表示内部切换状态
                if (userSetFirstTag == firstTags[position]) {
                    userSetFirstTag = "";
                } else {
                    userSetFirstTag = firstTags[position];
                    TagView tag = (TagView) firstClassView.getChildAt(position);
                    tag.setChecked(true);
                }
                return true;
            }
        });
        firstClassView1.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
        firstClassView1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Toggles the clicked tag in bqlist. Entries are the same String objects taken
                // from list, so comparing by identity finds them.
                if (bqlist.toString() != null) {

                    String bq = bqlist.toString();
                    // A sixth tag is refused: with five selected and the clicked name not in the
                    // list, only a toast is shown. contains runs on the list's text form, so it
                    // also matches part of a longer selected name.
                    if (bqlist.size() > 4 && !bq.contains(list.get(position))) {
                        UiUtils.Toast(ActivityUploadNpp.this, "你最多选取五个标签");
                    } else {
                        if (bqlist.size() != 0) {
                            boolean b = false;
                            for (int i = 0; i < bqlist.size(); i++) {
                                if (bqlist.get(i) == list.get(position)) {
                                    b = true;
                                    bqlist.remove(i);
                                    break;
                                }
                            }
                            if (!b) {
                                bqlist.add(list.get(position));
                            }
                        } else {
                            bqlist.add(list.get(position));
                        }
                    }
                }

                Logger.d("标签的状态" + bqlist.toString());
                // tagNames is the current selection, joined by commas with no trailing comma;
                // [a, b] gives "a,b".
                tagNames = "";
                for (int i = 0; i < bqlist.size(); i++) {
                    if (i != bqlist.size() - 1) {
                        tagNames = tagNames + bqlist.get(i) + ",";
                    } else {
                        tagNames = tagNames + bqlist.get(i);
                    }
                }
                return true;
            }
        });


        // Tags allow up to five selections, albums and categories one each; these limits apply to
        // the layouts' own check state.
        firstClassView1.setMaxSelectCount(5);
        albums.setMaxSelectCount(1);
        firstClassView.setMaxSelectCount(1);
        //此处设置专辑的点击事件
        final boolean[] isAlbum = {true};

        albums.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (isAlbum[0]) {
                    //取消上一次选过的专辑
                    for (int i = 0; i < album.length; i++) {
                        TagView tag = (TagView) albums.getChildAt(i);
                        tag.setChecked(false);
                    }
                    isAlbum[0] = false;
                }
                // Stores the id by position; this relies on albums and albumBeen having the same
                // order, as set in doGetAlbum and doCreateAlbum.
                userSetAlbumId = albumBeen.get(position).getAlbumId();
                return true;
            }
        });
        final LayoutInflater inflater = LayoutInflater.from(this);
        firstClassView.setAdapter(new TagAdapter<String>(firstTags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                TextView tv = (TextView) inflater.inflate(R.layout.tv_upload_leibie, firstClassView, false);
                tv.setText(s);
                return tv;
            }
        });
        // Measures the category layout once after layout and then removes itself, keeping the full
        // height for expanding.
        ViewTreeObserver vto = firstClassView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                firstClassView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                lbh = firstClassView.getHeight();
                lbw = firstClassView.getWidth();

            }
        });
        // lbw is read here before the listener above has measured anything, so these params are
        // only a start value until a later measuring listener rebuilds rllp1.
        rllp1 = new RelativeLayout.LayoutParams(lbw, height);
        isPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showPrivateKey(b);
            }
        });
        /**************************对价格进行限制***************************************************/
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without a decimal point the price keeps at most three digits: "1234" becomes
                // "123".
                if (!s.toString().contains(".")) {
                    if (s.length() > 3) {
                        s = s.toString().subSequence(0, 3);
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                }
                /*价格位数限制*/
                if (s.toString().contains(".")) {
                    // At most two decimals: in "12.345" three digits follow the point, so it is
                    // cut to "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                    // A decimal price longer than six characters keeps a window ending at most two
                    // digits after the point.
                    if (s.length() > 6) {
                        s = s.toString().subSequence(s.length() - 6,
                                Math.min(s.length(), s.toString().indexOf(".") + 3));
                        priceEdit.setText(s);
                        priceEdit.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    priceEdit.setText(s);
                    priceEdit.setSelection(2);
                }

                // A leading zero must be followed by a point: "05" is cut back to "0". Each
                // setText call re-enters this watcher with the corrected text.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        priceEdit.setText(s.subSequence(0, 1));
                        priceEdit.setSelection(1);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Default title is the PPT file name without its last extension: "talk.v2.pdf" gives
        // "talk.v2".
        String title = "";
        //根据文件名设置题目和标题
        if (pptBean != null && pptBean.getFilename().contains(".")) {
            int index = pptBean.getFilename().lastIndexOf(".");
            title = pptBean.getFilename().substring(0, index);
        }
        // type still holds its initial empty value unless setData has already run, so the
        // file-derived title is shown; setData later overwrites it for edits.
        if (!type.contains("edit")) {
            titleET.setText(title);
        }
        if (title != null) {
            titleET.setSelection(title.length());
        }

        // hasActionList must be set by checkHasActionList before readActionList, which only reads
        // the action file when it is true.
        getAlbum();
        /* 读取Action文件缓存 */
        checkHasActionList();
        readActionList();
    }

    /**
     * Precondition: intent, nppInfo and tags are set, and the tag views have been created.
     * Otherwise the index loops below fail. Albums that have not arrived yet are left unchecked.
     */
    private void setData() {
        // type is only read here, so anything that checks edit mode before setData runs sees the
        // empty default.
        type = intent.getStringExtra("type");
        if (type == null) {
            type = "";
        }
        // Edit mode fills in the stored values, turns Save into the submit action and hides
        // Publish, so only editNpp can send changes.
        if (type.contains("edit")) {
            iv_back.setImageResource(R.drawable.icon_new_back);
            //如果是编辑回显
            titleET.setText(nppInfo.getTitle());
            if (nppInfo.getTitle() != null) {
                titleET.setSelection(nppInfo.getTitle().length());
            }
            describeET.setText(nppInfo.getDescription());
            if (nppInfo.getDescription() != null) {
                saveButton.setText("提交");
            }
            publishButton.setVisibility(View.GONE);
            userSetAlbumId = nppInfo.getAlbumId();
        } else {
            //如果是保存到本地
            long time = System.currentTimeMillis();
            nppInfo.setCreatLocalTime(time);
            // UPPER_CAMEL_CASE makes Gson write field names with a capital first letter, e.g. a
            // field nppId becomes "NppId"; the same policy is used on every save in this class.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            String json = gson.toJson(nppInfo);
            fileUtils.saveFileInfo(nppid, json, "npp");
            Log.d(tag, "将要存入的nppInfo" + json);
            fileUtils.saveFileInfo(nppid, pptBean.toString(), "ppt");
            //设置题目和描述文字
            if (nppInfo.getTitle() != null) {
                // Stored titles have their last extension stripped the same way as file names:
                // "intro.m4a" shows as "intro".
                if (nppInfo.getTitle().contains(".")) {
                    int index = nppInfo.getTitle().lastIndexOf(".");
                    String title = nppInfo.getTitle().substring(0, index);
                    titleET.setText(title);
                    titleET.setSelection(title.length());
                } else {
                    titleET.setText(nppInfo.getTitle());
                    titleET.setSelection(nppInfo.getTitle().length());
                }
            }
            if (nppInfo.getDescription() != null) {
                describeET.setText(nppInfo.getDescription());
            }
            int npType = CheckNppType.getType(nppid, this);
            liveWithPushAudio = npType == 2;
        }


        //一级标签赋值
        if (nppInfo.getFirstClassCategory() != null && nppInfo.getFirstClassCategory() != "") {
            for (int i = 0; i < firstTags.length; i++) {
                if (nppInfo.getFirstClassCategory().contains(firstTags[i])) {
                    TagView tag = (TagView) firstClassView.getChildAt(i);
                    tag.setChecked(true);
                    userSetFirstTag = nppInfo.getFirstClassCategory();
                }
            }
        }
        //二级标签赋值
        List<Integer> list = new ArrayList<Integer>();
        // Any tag whose name occurs inside the stored tag string is re-checked and added to
        // bqlist. Indexes refer to tags, which getBiaoqian must have filled and laid out.
        if (nppInfo.getTags() != null && nppInfo.getTags() != "") {
            for (int i = 0; i < tags.length; i++) {
                if (nppInfo.getTags().contains(tags[i])) {
                    list.add(i);
                }
            }
            for (int i = 0; i < list.size(); i++) {
                bqlist.add(tags[list.get(i)]);
                TagView tag = (TagView) firstClassView1.getChildAt(list.get(i));
                tag.setChecked(true);
            }
            tagNames = nppInfo.getTags();

        }
        // Only albums already in albumBeen can be checked; the id is kept in any case, so a later
        // update still sends it.
        if (nppInfo.getAlbumId() != 0) {
            for (int i = 0; i < albumBeen.size(); i++) {
                if (albumBeen.get(i).getAlbumId() == nppInfo.getAlbumId()) {
                    TagView tag = (TagView) albums.getChildAt(i);
                    tag.setChecked(true);
                }
            }
            userSetAlbumId = nppInfo.getAlbumId();
        }
        //如果是编辑回显，密钥的显示
        if (nppInfo.getPrivateKey() != null && nppInfo.getPrivateKey() != "" && nppInfo.getPrivateKey().length() != 0) {
            privateKeyTV.setText(nppInfo.getPrivateKey());
            mPrivateKey = nppInfo.getPrivateKey();
            showPrivateKey(true);
        }
    }


    /**
     * Asks for confirmation, then deletes the whole recording folder; the screen closes only if
     * the folder existed.
     */
    public void onDelete() {

        new MaterialDialog.Builder(this)
                .content("确定丢弃，删除后不可恢复？")
                .positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String path = fileUtils.getAPPPATH() + "/npplist/" + nppid;
                boolean b = fileUtils.exist(path);
                if (b) {
                    File file = new File(path);
                    fileUtils.deleteAllFiles(file);
                    finish();
                }
            }
        }).show();

    }


    /**
     * Tests for the recording folder, not for the action file itself; a missing action file is
     * handled by readActionList's failure branch.
     */
    private void checkHasActionList() {
        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppid;
        hasActionList = fileUtils.exist(filePath);
    }

    @Override
    public void onClick(View view) {

        // Rejects clicks that ControlLimit considers too fast; publishing also has its own second
        // fast-click check below.
        if (ControlLimit.controlTooFast()) {
            return;
        }
        int viewId = view.getId();
        RelativeLayout.LayoutParams rllp;
        RelativeLayout.LayoutParams rllp2;
        switch (viewId) {
            case R.id.iv_back:
                // In edit mode back only asks before closing; for a new item it goes to the delete
                // dialog, unlike the system back key, which offers saving.
                if (type.contains("edit")) {
                    new MaterialDialog.Builder(this)
                            .content("确认取消编辑？")
                            .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).negativeText("取消")
                            .show();

                } else {
                    onDelete();
                }
                break;
            case R.id.save_button:
                if (type.contains("edit")) {
                    editNpp();
                } else {
                    onCancelClick();
                }
                break;
            case R.id.rl_quanxian:
                // Passing isPublic flips the state: public becomes private and the reverse.
                showPrivateKey(isPublic);
                break;
            case R.id.iv_more_lb:
                // Expanding uses the measured height lbh; collapsing goes back to the 30dp row.
                rllp = new RelativeLayout.LayoutParams(lbw, height);
                if (!iv_lb) {
                    iv_lb = true;
                    firstClassView.setLayoutParams(rllp);
                    iv_more_lb.setImageResource(R.drawable.dakai);

                } else {
                    iv_lb = false;
                    rllp2 = new RelativeLayout.LayoutParams(lbw, lbh);
                    firstClassView.setLayoutParams(rllp2);
                    iv_more_lb.setImageResource(R.drawable.he);
                }
                break;
            case R.id.tv_creat_bq:
                createBiaoQian();
                break;
            case R.id.iv_more_bq:

                if (!iv_bq) {
                    iv_bq = true;

                    // Collapses to rllp1, which holds the width of whichever section was measured
                    // last, not always this one.
                    firstClassView1.setLayoutParams(rllp1);
                    iv_more_bq.setImageResource(R.drawable.dakai);

                } else {
                    iv_bq = false;
                    rllp2 = new RelativeLayout.LayoutParams(bqw, bqh);
                    firstClassView1.setLayoutParams(rllp2);
                    iv_more_bq.setImageResource(R.drawable.he);
                }
                break;
            case R.id.create_album:
                createAlbum();
                break;
            case R.id.iv_more_zj:
                rllp = new RelativeLayout.LayoutParams(zjw, height);
                if (!iv_zj) {
                    iv_zj = true;
                    albums.setLayoutParams(rllp);

                    iv_more_zj.setImageResource(R.drawable.dakai);

                } else {
                    iv_zj = false;
                    rllp2 = new RelativeLayout.LayoutParams(zjw, zjh);
                    albums.setLayoutParams(rllp2);
                    iv_more_zj.setImageResource(R.drawable.he);
                }
                break;
            case R.id.publish_button:
                if (CheckUtil.isFastClick()) {
                    return;
                }
                // An offline id has no server record yet, so createNpp makes one first and its
                // callback continues with publish.
                if (nppid.startsWith("offline")) {
                    createNpp();
                } else {
                    publish();
                }
                break;
        }
    }


    /**
     * Edit checks run in order category, title, price and stop at the first failure; a negative
     * price from checkPrice means the input was rejected.
     */
    private void editNpp() {
        if (!checkFirstTag()) {
            return;
        }
        if (!checkEditInfo()) {
            return;
        }
        double p = checkPrice();
        if (p < 0) {
            return;
        }
        nppInfo.setPrice(p);
        updataNpp();

    }

    /**
     * Sends the edited fields. tagNames, price and privateKey are added after the log line, so the
     * saved log does not contain them.
     */
    private void updataNpp() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("nppId", nppInfo.getNppId() + "");
        map.put("title", userSetTitle);
        //描述不检验
        map.put("description", userSetDiscribe);
        map.put("firstClassCategory", userSetFirstTag);
        // With no album chosen the key is left out rather than sent as -1.
        if (userSetAlbumId != -1) {
            map.put("albumId", userSetAlbumId + "");
        }
        map.put("isAbort", "0");
        //拼接标签名
        tagNames = "";
        for (int i = 0; i < bqlist.size(); i++) {
            if (i != bqlist.size() - 1) {
                tagNames = tagNames + bqlist.get(i) + ",";
            } else {
                tagNames = tagNames + bqlist.get(i);
            }
        }
        fileUtils.saveLog("上传前niupp信息" + map.toString() + ",\n", nppid);
        UiUtils.showIndeterminateProgressDialog(this, "提示", "正在修改中...", true);
        Logger.d("更新信息=====" + map.toString());
        map.put("privateKey", mPrivateKey);
        map.put("tagNames", tagNames);
        map.put("price", nppInfo.getPrice() + "");
        nppPresenter.editNpp(map);
    }

    /**
     * The entered name is kept in createTag before the request, because doCreateTag gets no name
     * back and adds the saved one itself.
     */
    private void createBiaoQian() {
        //弹窗，创建标签

        UiUtils.showInputDialog(this, "设置标签名称", InputType.TYPE_CLASS_TEXT, 8, "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                createTag = input.toString();
                Map<String, Object> map = new HashMap<>();
                map.put("tagName", input.toString());
                nppPresenter.createTag("/api/npp/createTag", map);
            }
        });
    }

    /**
     * The new album is added by doCreateAlbum when the server answers.
     */
    private void createAlbum() {
        //弹窗，创建专辑

        UiUtils.showInputDialog(this, "设置专辑名称", InputType.TYPE_CLASS_TEXT, 8, "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                Map<String, Object> map = new HashMap<>();
                map.put("title", input.toString());

                nppPresenter.createAlbum("/api/npp/createAlbum", map);
            }
        });
    }

    /**
     * The user id comes from the stored user object, which must exist. The tag request started
     * here later triggers the category request, and that ends in setData.
     */
    public void getAlbum() {
        UserBean userBean = (UserBean) SharePrefHelper.getInstance(this).getAsObject("userBean");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", userBean.getUserId() + "");
        nppPresenter.getAlbum("/api/npp/getAlbumByUserId", map);
        //获取标签列表

        mBiaoQianPresenter.getBiaoQianUp();
    }

    /**
     * 读取Action文件缓存，作为actionList参数上传
     */
    private void readActionList() {
        // Reads the folder's action file byte by byte into memory; ByteArrayOutputStream.toString
        // decodes it with the platform default charset.
        if (hasActionList) {
            fileUtils.readAppPathFile("/npplist/" + nppid + "/action", new FileUtils.FileReadListener() {
                @Override
                public void readSuccess(InputStream is) {
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        int i = -1;
                        while ((i = is.read()) != -1) {
                            baos.write(i);
                        }
                        actionList = baos.toString();
                        baos.close();

                    } catch (IOException e) {
                        e.printStackTrace();

                        Logger.d("更新信息=====读取失败" + e.toString());
                    }
                }

                @Override
                public void readFailed(String errorInfo) {
                    actionList = "[]";
                }
            });
        }
    }

    /**
     * A key shorter than PRIVATE_KEY_LENGTH, or null, is replaced by a new 4-character random one
     * before either branch. For example, after the public branch stores " ", the next private
     * switch shows a new key.
     */
    private void showPrivateKey(boolean show) {
        if (mPrivateKey == null
                || mPrivateKey.length() < PRIVATE_KEY_LENGTH) {
            mPrivateKey = StringUtils.getRandomString(PRIVATE_KEY_LENGTH);

        }
        if (show) {
            isPublic = false;
            tv_ifopen.setText("私密");
            tv_ifopen.setTextColor(Color.BLACK);
            iv_close.setImageResource(R.drawable.simi);
            tv_quanxian_des.setText("（输入密钥：" + mPrivateKey + "才可观看）");
        } else {
            mPrivateKey = " ";
            isPublic = true;
            tv_ifopen.setText("公开");
            tv_ifopen.setTextColor(getResources().getColor(R.color.sharetex));
            iv_close.setImageResource(R.drawable.duigou);
            tv_quanxian_des.setText("(所有人可见)");
        }
    }

    /**
     * Publishing checks title, price and key but not the category, since updateNpp always sends a
     * fixed category.
     */
    private void publish() {
        if (!checkEditInfo()) {
            return;
        }
        double p = checkPrice();


        if (p < 0) {
            return;
        }
        nppInfo.setPrice(p);
        if (!checkPrivateKey()) {
            return;
        }
        updateNpp();
    }

    private boolean checkFirstTag() {
        boolean chcek = true;
        // A category made of spaces only counts as not chosen.
        if (userSetFirstTag == null || userSetFirstTag.trim().length() == 0) {
            UiUtils.toast(this, getString(R.string.choose_first_class_string));
            chcek = false;
        }
        return chcek;
    }

    /**
     * Also stores the title and description for the request builders; only an empty title fails.
     */
    private boolean checkEditInfo() {
        boolean check = true;
        userSetTitle = titleET.getText().toString();
        userSetDiscribe = describeET.getText();
        if (userSetTitle == null || userSetTitle.isEmpty()) {
            UiUtils.toast(this, getString(R.string.edit_npp_title));
            check = false;
        }
        return check;
    }

    private double checkPrice() {
        double priceResult = PriceChecker.checkPrice(this, priceEdit);
        return priceResult;
    }

    /**
     * Decides privacy from the visible label text that showPrivateKey sets, not from the switch.
     */
    private boolean checkPrivateKey() {
        boolean checkPrivate = false;
        if (tv_ifopen.getText().equals("私密")) {
            if (mPrivateKey.length() < PRIVATE_KEY_LENGTH) {
                UiUtils.toast(this, String.format(getString(R.string.please_input_private_key), PRIVATE_KEY_LENGTH));
            } else {
                checkPrivate = true;
            }

        } else {
            checkPrivate = true;
        }
        return checkPrivate;
    }

    /**
     * Path is built from the server id, with .m4a for live recordings and .amr otherwise; returns
     * null after a toast when the file is missing, and updateSucess then stops.
     */
    private String checkFile() {
        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + nppid + ".m4a";
        if (ifLive) {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
        } else {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".amr";
        }
        boolean exist = fileUtils.exist(filePath);
        if (!exist) {
            UiUtils.toast(this, String.format(getString(R.string.no_audio_file)));
            return null;
        }
        return filePath;
    }

    /**
     * Saving as a draft: an offline id keeps its details in preferences under keys prefixed with
     * the id, while a server id rewrites the npp JSON with the current form values.
     */
    public void onCancelClick() {
        new MaterialDialog.Builder(this)
                .content("确定取消上传，保存到本地？")
                .positiveText("确定").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (nppid.startsWith("offline")) {
                    UiUtils.hideDialog();
                    setResult(RESULT_OK);
                    UiUtils.toast(ActivityUploadNpp.this, "保存成功");
                    SharePrefHelper.getInstance(ActivityUploadNpp.this).put(nppid + "audiolength", nppInfo.getAudioLength());
                    SharePrefHelper.getInstance(ActivityUploadNpp.this).put(nppid + "pptId", pptBean.getPptId());
                    SharePrefHelper.getInstance(ActivityUploadNpp.this).put("" + nppid, pptBean.getFilename());
                    SharePrefHelper.getInstance(ActivityUploadNpp.this).put(nppid + "image", pptBean.getThumb());
                    finish();
                } else {
                    nppInfo.setDescription(describeET.getText().toString());
                    nppInfo.setTitle(titleET.getText().toString());
                    nppInfo.setFirstClassCategory(userSetFirstTag);
                    nppInfo.setAlbumId(userSetAlbumId);
                    nppInfo.setTags(tagNames);

                    Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
                    String json = gson.toJson(nppInfo);
                    fileUtils.saveFileInfo(nppid, json, "npp");
                    UiUtils.Toast(ActivityUploadNpp.this, "保存成功，请到草稿箱查看");
                    finish();
                }

            }
        }).show();
    }

    /**
     * Builds an update with isAbort "1". The audio size is only refreshed when <app
     * path>/npplist/<nppid>.amr exists; otherwise the previous size is sent.
     */
    private void positive() {
        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppid + ".amr";
        boolean exist = fileUtils.exist(filePath);
        if (exist) {
            size = fileUtils.getSize(filePath);
        }

        userSetTitle = titleET.getText().toString();
        userSetDiscribe = describeET.getText().toString();
        HashMap<String, Object> param = new HashMap<>();
        param.put("nppId", nppInfo.getNppId() + "");
        param.put("title", userSetTitle);
        param.put("description", userSetDiscribe);
        param.put("audioSize", size + "");
        param.put("audioLength", nppInfo.getAudioLength() + "");
        param.put("firstClassCategory", userSetFirstTag);
        param.put("isAbort", 1 + "");
        if (hasActionList) {
            param.put("actionList", actionList);
        }

        // Uses the key shown in privateKeyTV, not mPrivateKey, when the switch is on.
        if (isPrivate.isChecked()) {
            param.put("privateKey", privateKeyTV.getText().toString());
        } else {
            param.put("privateKey", "");
        }
        nppPresenter.updateNpp(param);
        type1 = "cancle";
    }

    /**
     * Wi-Fi uploads at once; mobile data asks first and shows the file size; no network only shows
     * a toast. Every branch returns true.
     */
    private boolean checkNet(String filePath) {

        fileUtils.saveLog("准备上传音频路径是" + filePath + ",\n", nppid);
        if (CheckUtil.isWifi()) {
            if (liveWithPushAudio) {
                uploadLiveFiles();
            } else {
                uploadNpp();
            }

        } else if (CheckUtil.isNetwork()) {
            String sizeWithUnit = null;
            if (!liveWithPushAudio) {
                sizeWithUnit = StringUtils.getNumberWithUnit(fileUtils.getSize(filePath), "B");
            }
            String s = String.format(getString(R.string.warn_upload_npp_no_wifi), sizeWithUnit);
            new MaterialDialog.Builder(ActivityUploadNpp.this)
                    .content("确认使用流量上传？" + s)
                    .positiveText("我是土豪！").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick
                        (@NonNull MaterialDialog dialog, @NonNull DialogAction
                                which) {
                    if (liveWithPushAudio) {
                        uploadLiveFiles();
                    } else {
                        uploadNpp();
                    }
                }
            }).negativeText("取消")
                    .show();
        } else {
            UiUtils.Toast(this, "当前没有网络，请联网上传");
        }
        return true;
    }

    /**
     * Uses the same extension rule as checkFile, so the uploaded file is the one that was checked.
     */
    private void uploadNpp() {
        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
        if (ifLive) {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
        } else {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".amr";
        }
        fileUtils.saveLog("准备上传音频路径是" + filePath + ",\n", nppid);
        nppPresenter.uploadNpp(filePath, nppid);
    }

    private void uploadLiveFiles() {
    }

    /**
     * Marks the item uploaded and rewrites its JSON. Without md5 it clears the activity stack and
     * opens MainActivity on the npp tab; with md5 it uploads the zip next, and doUploadZip does
     * the same navigation.
     */
    @Override
    public void uploadSucess(String data) {

        Logger.d("________________________________uploadSUCESS");
        fileUtils.saveLog("上传音频成功的返回" + data + ",\n", nppid);
        nppInfo.setUpload(true);
        long time = System.currentTimeMillis();
        nppInfo.setCreatLocalTime(time);
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String json = gson.toJson(nppInfo);
        fileUtils.saveFileInfo(nppid, json, "npp");

        UiUtils.hideDialog();
        setResult(RESULT_OK);
        String s;
        // Compares by reference with the constants assigned in updateNpp and positive.
        if (type1 == "update") {
            s = "上传成功";
        } else {
            s = "保存成功";
        }
        UiUtils.toast(this, s);
        //上传zip
        if (md5 == null) {
            ActivityCollector.removeAllActivity();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("type", "npp");
            startActivity(intent);
            finish();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("pptId", nppInfo.getPptId());

            File file = new File(zipPath + ".zip");
            nppPresenter.uploadZip(map, file);
        }

    }

    /**
     * Audio size is read from the file chosen by the live flag; the file is expected to exist, as
     * checkFile confirms only later in updateSucess.
     */
    private void updateNpp() {
        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
        if (ifLive) {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".m4a";
        } else {
            filePath = fileUtils.getAPPPATH() + "/npplist/" + nppInfo.getNppId() + "/" + nppInfo.getNppId() + ".amr";
        }
        Logger.d("是否是直播文件" + ifLive);
        size = fileUtils.getSize(filePath);
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("nppId", nppInfo.getNppId() + "");
        map.put("title", userSetTitle);
        //描述不检验
        map.put("description", userSetDiscribe);

        map.put("audioSize", size + "");
        map.put("audioLength", nppInfo.getAudioLength() + "");
        Logger.d("录制时长" + nppInfo.getAudioLength());
        //一级分类固定为自媒体
        map.put("firstClassCategory", "自媒体");
        //拼接标签名
        tagNames = "";
        for (int i = 0; i < bqlist.size(); i++) {
            if (i != bqlist.size() - 1) {
                tagNames = tagNames + bqlist.get(i) + ",";
            } else {
                tagNames = tagNames + bqlist.get(i);
            }
        }
        map.put("tagNames", tagNames);

        //专辑为空设置
        if (userSetAlbumId != -1) {
            map.put("albumId", userSetAlbumId + "");
        }

        map.put("isAbort", "0");
        // actionList is sent only when the recording folder existed at start-up.
        if (hasActionList) {
            map.put("actionList", actionList);
        }
        map.put("price", nppInfo.getPrice() + "");

        fileUtils.saveLog("上传前niupp信息" + map.toString() + ",\n", nppid);
        UiUtils.showIndeterminateProgressDialog(this, "提示", "正在准备上传...", true);
        Logger.d("更新信息=====" + map.toString());
        // privateKey and enterpriseId are added after the log line, so they are not in the saved
        // log.
        map.put("privateKey", mPrivateKey);
        map.put("enterpriseId", "82");
        nppPresenter.updateNpp(map);
        fileUtils.saveLog("调用上传接口之后", nppid);
        type1 = "update";
    }

    /**
     * Metadata has been accepted; the audio file is now checked (except for pushed-audio live
     * items) and the upload starts through checkNet.
     */
    @Override
    public void updateSucess(Object data) {
        UiUtils.hideDialog();
        fileUtils.saveLog("更新成功的返回状态" + data.toString() + ",\n", nppid);
        if (!liveWithPushAudio) {

            String filePath = checkFile();
            if (filePath == null) {
                return;
            }
            checkNet(filePath);
        } else {
            checkNet(null);
        }
    }

    @Override
    public void editNppSucess() {
        UiUtils.toast(this, "编辑成功，请查看");
        finish();
    }

    /**
     * The server bean replaces nppInfo but the local audio length is copied over, since the new
     * bean is built from data only.
     */
    @Override
    public void creatNppSucess(final NppBean data) {

        int audioLength = nppInfo.getAudioLength();

        nppInfo = new NppBean(data);
        nppInfo.setAudioLength(audioLength);

        int nppId = data.getNppId();
        int pptId = pptBean.getPptId();
        // Example: id "offline12" and server id 345: npplist/offline12/offline12.amr is renamed to
        // npplist/offline12/345.amr, then the folder becomes npplist/345, giving
        // npplist/345/345.amr as checkFile expects.
        String oldFilePath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + nppid + ".amr";
        String filePath = fileUtils.getAPPPATH() + "/npplist" + "/" + nppid + "/" + nppId + ".amr";
        String files = fileUtils.getAPPPATH() + "/npplist" + "/" + nppid;
        String newfiles = fileUtils.getAPPPATH() + "/npplist" + "/" + data.getNppId();

        File file1 = new File(files);
        File file2 = new File(newfiles);
        File file = new File(oldFilePath);
        File mfile = new File(filePath);
        boolean b = false;
        boolean b1 = false;
        if (file.exists()) {
            b = file.renameTo(mfile);
        }
        if (file1.exists()) {
            b1 = file1.renameTo(file2);
        }
        // zipPath and nppid move to the server id, so later saves and the zip upload use the
        // renamed folder.
        zipPath = newfiles + "/" + md5;
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
        String json = gson.toJson(data);
        nppid = data.getNppId() + "";
        // Publishing continues only if both renames worked; otherwise nothing further happens.
        if (b && b1) {
            publish();
        }

    }

    @Override
    public void doCreateTag(int i) {

        LayoutInflater mInflater = LayoutInflater.from(this);
        //初始化标签
        legth++;
        String[] s = new String[legth];
        list.add(0, createTag);
        for (int j = 0; j < list.size(); j++) {
            s[j] = list.get(j);
        }
        firstClassView1.setAdapter(new TagAdapter<String>(s) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_upload_biaoqian, firstClassView1, false);
                tv.setText(s);
                return tv;
            }
        });
    }

    @Override
    public void doUploadZip() {
        ActivityCollector.removeAllActivity();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("type", "npp");
        startActivity(intent);
        finish();
    }


    /**
     * Edit mode asks before closing; a new item offers the save-as-draft dialog.
     */
    @Override
    public void onBackPressed() {

        if (type.contains("edit")) {
            new MaterialDialog.Builder(this)
                    .content("确认取消编辑？")
                    .positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).negativeText("取消")
                    .show();

        } else {
            onCancelClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void doGetNpp(List<NppBean> nppBeens, boolean loadMore) {

    }

    @Override
    public void doGetLunBoNpp(List<NppBean> nppBeens, boolean isLunBo) {

    }

    @Override
    public void doGetAlbum(List<AlbumBean> data) {
        albumBeen.clear();
        albumBeen.addAll(data);
        album = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            album[i] = data.get(i).getTitle();
        }
        setAlbumAdapter(album);

    }

    /**
     * Sets the album titles, measures the full layout once for expanding, then collapses it to the
     * 30dp row.
     */
    private void setAlbumAdapter(String[] album) {
        final LayoutInflater inflater = LayoutInflater.from(this);
        albums.setAdapter(new TagAdapter<String>(album) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                TextView tv = (TextView) inflater.inflate(R.layout.tv_upload_zhuanji, albums, false);
                tv.setText(s);
                return tv;
            }
        });
        ViewTreeObserver vto = albums.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                albums.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                zjh = albums.getHeight();
                zjw = albums.getWidth();
                rllp1 = new RelativeLayout.LayoutParams(zjw, height);
                albums.setLayoutParams(rllp1);

            }
        });
    }

    @Override
    public void doCreateAlbum(AlbumBean data) {
        albumBeen.add(0, data);
        album = new String[albumBeen.size()];
        for (int i = 0; i < albumBeen.size(); i++) {
            album[i] = albumBeen.get(i).getTitle();
        }
        setAlbumAdapter(album);
        userSetAlbumId = data.getAlbumId();

    }

    @Override
    public void doPosition(int position, String pptId) {

    }

    @Override
    public void doDeleteAlbum() {

    }

    @Override
    public void doDeleteNpp() {

    }

    @Override
    public void doCreatePptDir(DiretoryBean data) {

    }

    @Override
    public void doGetNppInfo(NppBean data) {

    }

    @Override
    public void onEmptyOrNull() {

    }

    /**
     * Creates the server record from the PPT id and file name; creatNppSucess continues the
     * publish.
     */
    public void createNpp() {

        Map<String, Object> map = new HashMap<>();
        map.put("pptId", pptBean.getPptId());
        map.put("title", pptBean.getFilename());
        nppPresenter.postCreateNpp("api/api/npp/addNpp", map);
    }


    /**
     * Expanding targets the current height times the child count: 90px with 4 children grows by
     * 270px. Collapsing computes a distance of zero.
     */
    private void showMore(final ImageView iv, final TagFlowLayout view) {
        isExpand = !isExpand;
        view.clearAnimation();
        final int startHight = view.getHeight();
        int durationMillis = 200;
        final int tempHight;
        if (isExpand) {
            iv.setImageResource(R.drawable.he);
            tempHight = view.getHeight() * view.getChildCount() - startHight;
            RotateAnimation animation = new RotateAnimation(0f, 180f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(durationMillis);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        } else {
            iv.setImageResource(R.drawable.dakai);
            tempHight = view.getHeight() - startHight;
            RotateAnimation animation = new RotateAnimation(180f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(durationMillis);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        final int distance = tempHight;
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                view.setMinimumHeight((int) (startHight + distance
                        * interpolatedTime));
            }
        };
        animation.setDuration(durationMillis);
        view.startAnimation(animation);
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
     * Any presenter failure is logged under nppid, closes the progress dialog and shows the server
     * message.
     */
    @Override
    public void showFailedError(int code, String errorString) {
        fileUtils.saveLog("出现错误" + errorString + ",\n", nppid);
        UiUtils.hideDialog();
        UiUtils.Toast(this, errorString);

    }

    @Override
    public void getBiaoqian(String[] strings) {
        mBiaoQianPresenter.getLeiBie();
        list = new ArrayList<String>();
        for (int i = 0; i < strings.length; i++) {
            // Entries joined by "·" are split into separate tags: "a·b" gives "a" and "b".
            if (strings[i].contains("·")) {
                String[] s = strings[i].split("·");
                for (int j = 0; j < s.length; j++) {
                    list.add(s[j]);
                }
            } else {
                list.add(strings[i]);
            }

        }

        tags = new String[list.size()];
        legth = list.size();
        for (int i = 0; i < list.size(); i++) {
            tags[i] = list.get(i);
        }

        //初始化标签
        LayoutInflater inflater = LayoutInflater.from(this);
        firstClassView1.setAdapter(new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                TextView tv = (TextView) inflater.inflate(R.layout.tv_upload_biaoqian, firstClassView1, false);
                tv.setText(s);
                return tv;
            }
        });
        ViewTreeObserver vto = firstClassView1.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Measures the full tag layout once, keeps it for expanding, then collapses to the
                // 30dp row.
                firstClassView1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bqh = firstClassView1.getHeight();
                bqw = firstClassView1.getWidth();
                rllp1 = new RelativeLayout.LayoutParams(bqw, height);
                firstClassView1.setLayoutParams(rllp1);

            }
        });

    }

    @Override
    public void getLeiBie(String[] strings) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].contains("·")) {
                String[] s = strings[i].split("·");
                for (int j = 0; j < s.length; j++) {
                    list.add(s[j]);
                }
            } else if (!strings[i].equals("热门")) {
                list.add(strings[i]);
            }

        }

        strings1 = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            strings1[i] = list.get(i);
        }
        // From here on, category clicks and setData index the fetched labels.
        firstTags = strings1;

        //初始化标签
        LayoutInflater inflater = LayoutInflater.from(this);
        firstClassView.setAdapter(new TagAdapter<String>(strings1) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {

                TextView tv = (TextView) inflater.inflate(R.layout.tv_upload_leibie, firstClassView1, false);
                tv.setText(s);
                return tv;
            }
        });
        ViewTreeObserver vto = firstClassView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                firstClassView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                lbh = firstClassView.getHeight();
                lbw = firstClassView.getWidth();
                rllp1 = new RelativeLayout.LayoutParams(lbw, height);
                firstClassView.setLayoutParams(rllp1);
            }
        });

        // setData runs last because it checks views in firstClassView, firstClassView1 and albums
        // by index. It needs tags to be filled already by getBiaoqian; doGetAlbum may come later.
        setData();
    }
}
