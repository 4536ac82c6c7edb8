/*
 * Shows the signed-in user's profile, read from shared preferences, and lets each row edit one
 * field. The constructor loads the UserBean and builds the presenter; findView binds the views and
 * must run before initView, which fills them from the bean and registers this activity as click
 * listener for the seven rows. A click opens an image picker, a dialog, a city chooser or
 * EditActivity, and every path ends in a UserPresenter call with an endpoint, a parameter map and
 * an EditType. Results come back through the IUserSetView callbacks, which update the matching
 * view and show or hide a progress dialog.
 */
package com.galtarel.jssq.module.ui.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;
import com.galtarel.jssq.EditType;
import com.galtarel.jssq.R;
import com.galtarel.jssq.citychooser.CityUtil;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.presenter.UserPresenter;
import com.galtarel.jssq.module.view.IUserSetView;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserSetActivity extends BaseActivity implements View.OnClickListener, IUserSetView {
    CircleImageView iv_header;
    TextView tv_username;
    TextView tv_sex;
    TextView tv_borth;
    TextView tv_description;
    TextView tv_location;
    TextView tv_titleBar;
    /**
     * Clickable rows handled in onClick: rela1 header image, rela2 nickname, rela3 background
     * image, rela4 sex, rela5 birthday, rela6 signature, rela7 location.
     */
    RelativeLayout relative1;
    RelativeLayout relative2;
    RelativeLayout relative3;
    RelativeLayout relative4;
    RelativeLayout relative5;
    RelativeLayout relative6;
    RelativeLayout relative7;

    /**
     * Request codes given to EditActivity; onActivityResult uses them to tell which text field the
     * returned value belongs to.
     */
    public static final int SET_USERNAME=1;

    public static final int SET_DESCRIPTION=2;

    /**
     * Profile snapshot read once in the constructor; initView reads every displayed field from it,
     * so it must be non-null by then.
     */
    UserBean userBean;

    UserPresenter userPresenter;



    public UserSetActivity(){

        SharePrefHelper.getInstance(this);
        // Reads the cached profile stored under the key "userBean"; the helper is set up on the
        // previous line before this static read.
        userBean= (UserBean) SharePrefHelper.getAsObject("userBean");

        userPresenter=new UserPresenter(this,this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_userset;
    }

    @Override
    protected void findView() {
        iv_header= (CircleImageView) findViewById(R.id.iv_header);
        tv_username= (TextView) findViewById(R.id.tv_username);
        tv_sex= (TextView) findViewById(R.id.tv_sex);
        tv_borth= (TextView) findViewById(R.id.tv_borth);
        tv_description= (TextView) findViewById(R.id.tv_description);
        tv_location= (TextView) findViewById(R.id.tv_location);
        tv_titleBar= (TextView) findViewById(R.id.tv_titleBar);
        relative1= (RelativeLayout) findViewById(R.id.rela1);
        relative2= (RelativeLayout) findViewById(R.id.rela2);
        relative3= (RelativeLayout) findViewById(R.id.rela3);
        relative4= (RelativeLayout) findViewById(R.id.rela4);
        relative5= (RelativeLayout) findViewById(R.id.rela5);
        relative6= (RelativeLayout) findViewById(R.id.rela6);
        relative7= (RelativeLayout) findViewById(R.id.rela7);
    }

    @Override
    protected void initView() {
        tv_titleBar.setText("个人信息");
        // The stored header value gets "https:" prepended before loading, whereas setHeader later
        // loads a local file path.
        Picasso.with(this)
                .load("https:"+userBean.getHeaderUrl())
                .centerCrop().fit()
                .into(iv_header);

        tv_username.setText(userBean.getNickname());
        // Code 1 shows 男 and any other value 女; setSex tests for 0 instead, so the two agree only
        // for codes 0 and 1.
        tv_sex.setText(userBean.getSex()==1?"男":"女");
        // insert a dash before positions 4, 6 and 8
        String newBorth="";
        // For "19900107" the loop yields "1990-01-07"; index 8 adds a dash only when the string is
        // longer than eight characters, and an empty birthday leaves the text empty.
        String borth=userBean.getBirthday();
        for (int i = 0; i < borth.length(); i++) {
            if (i == 4 || i == 6 || i == 8) {
                newBorth += "-" + borth.charAt(i);
            } else {
                newBorth += borth.charAt(i);
            }
        }
        tv_borth.setText(newBorth);
        tv_description.setText(userBean.getSignature());
        tv_location.setText(userBean.getLocation());

        relative1.setOnClickListener(this);
        relative2.setOnClickListener(this);
        relative3.setOnClickListener(this);
        relative4.setOnClickListener(this);
        relative5.setOnClickListener(this);
        relative6.setOnClickListener(this);
        relative7.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A one-element array lets the anonymous date listener store the formatted date, since it
        // can only capture effectively final locals.
        String[] date = new String[]{""};
        switch (v.getId()){
            case R.id.rela1:
                // Picks and crops an image, then uploads the cropped file path to the header
                // endpoint with the flag true; the background row below passes false.
                UiUtils.chooseHeader(this, new RxBusResultSubscriber<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {

                        userPresenter.updateImage("api/user/updateHeader", imageRadioResultEvent.getResult().getCropPath(),true);
                    }
                });
                break;
            case R.id.rela2:
                // Opens EditActivity prefilled with the trimmed current nickname; the new value
                // returns in onActivityResult under SET_USERNAME.
                transferEditActivity(EditType.USERNAME, SET_USERNAME, tv_username.getText().toString().trim());
                break;
            case R.id.rela3:
                UiUtils.chooseHeader(this, new RxBusResultSubscriber<ImageRadioResultEvent>() {
                    @Override
                    protected void onEvent(ImageRadioResultEvent imageRadioResultEvent) throws Exception {
                        userPresenter.updateImage(NetApi.NET_UPDATE_BACKGD, imageRadioResultEvent.getResult().getCropPath(),false);
                    }
                });
                break;
            case R.id.rela4:
                UiUtils.chooseSexDialog(UserSetActivity.this, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // The selected list index is sent as the sex code in string form, so index
                        // 0 posts "0".
                        map.put("sex", "" + which);
                        userPresenter.postUserSet("/api/user/updateSex", map, EditType.SEX);
                    }
                });
                break;
            case R.id.rela5:
                UiUtils.showDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    // Keeps the callback from posting twice for one dialog, so only the first date
                    // set sends an update; each click creates a new listener and a fresh flag.
                    boolean mFired = false;
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        if(mFired) Log.i("PEW PEW","Double fire occured. Silently-ish returning");
                        else {
                            mFired = true;
                            // DatePicker months are zero-based, so 1 is added; month and day below 10
                            // are padded. For example 1990, month 0, day 7 gives "19900107".
                            date[0] = "" + year + "" + (month + 1 > 9 ? month + 1 : ("0" + (month + 1))) + "" + (day > 9 ? day : ("0" + day));
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("birthday", date[0]);
                            userPresenter.postUserSet("/api/user/updateBirthday", map, EditType.BORTH);
                        }
                    }
                });

                break;
            case R.id.rela7:
            // The location string returned by the chooser is posted unchanged.
            CityUtil.getInstance(UserSetActivity.this).chooseCity(new CityUtil.OnChooseListener() {
                          @Override
                          public void doSomething(String result) {
                              Map<String, Object> map = new HashMap<String, Object>();
                              map.put("location", result);
                              userPresenter.postUserSet("/api/user/updateLocation", map, EditType.LOCATION);
                          }
                      });
                break;
            case R.id.rela6:
                transferEditActivity(EditType.DESCRIPTION,SET_DESCRIPTION,tv_description.getText().toString().trim());
                break;
        }
    }



    /**
     * Starts EditActivity with the field type (an enum, so it travels as Serializable) and the
     * current text; requestCode comes back to onActivityResult to identify the field.
     */
    private void transferEditActivity(EditType type,final int requestCode,String content) {



        Intent intent = new Intent(this,EditActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("content", content);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits return without posting; a successful result must carry its text in the
        // "result" extra.
        if (resultCode == RESULT_OK) {
            String result=data.getStringExtra("result");
            switch (requestCode){
                case SET_USERNAME:
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("nickname", result);
                    userPresenter.postUserSet("/api/user/updateNickname", map, EditType.USERNAME);
                    break;
                case SET_DESCRIPTION:
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("signature", result);
                    userPresenter.postUserSet("/api/user/updateSignature", map1, EditType.DESCRIPTION);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish so the exit animation replaces the default transition.
        overridePendingTransition(R.anim.fade_out, R.anim.slide_out_right);
    }

    @Override
    public void setHeader(String headerUrl) {
        // Loads the argument as a local file, so callers must pass a filesystem path rather than a
        // URL.
        Picasso.with(this)
                .load(new File(headerUrl))
                .centerCrop().fit()
                .into(iv_header);
    }

    @Override
    public void setUserName(String userName) {
        tv_username.setText(userName);
    }

    @Override
    public void setBackgd(String backgdUrl) {
    }

    @Override
    public void setSex(String sex) {
        // Parses the code as an integer: "0" shows 女 and any other number 男; a non-numeric string
        // throws NumberFormatException.
        tv_sex.setText(Integer.valueOf(sex)==0?"女":"男");
    }

    @Override
    public void setBorth(String borth) {
        // Same dash formatting as initView, for example "20011231" becomes "2001-12-31".
        String newBorth="";
        for (int i = 0; i < borth.length(); i++) {
            if (i == 4 || i == 6 || i == 8) {
                newBorth += "-" + borth.charAt(i);
            } else {
                newBorth += borth.charAt(i);
            }
        }
        tv_borth.setText(newBorth);
    }

    @Override
    public void setDescription(String description) {
        tv_description.setText(description);
    }

    @Override
    public void setLocation(String location) {
        tv_location.setText(location);
    }

    @Override
    public void showLoading() {
        // Shows the progress dialog with the given title and message; hideLoading closes it
        // through UiUtils.hideDialog.
        UiUtils.showIndeterminateProgressDialog(UserSetActivity.this,"更新中","请稍候。。。",true);
    }

    @Override
    public void hideLoading() {
        UiUtils.hideDialog();
    }

    @Override
    public void showFailedError(int code, String reason) {
        // Only the reason text is shown; the code is ignored.
        UiUtils.Toast(this, reason);
    }

    @Override
    public void onEmptyOrNull() {

    }

    @Override
    public void onProgress(long bytesWritten, long contentLength, boolean done) {

    }

    private static final int CAMERA_WITH_DATA = 3023;
    private static final int PHOTO_PICKED_WITH_DATA = 3021 ;
    private static File mCurrentPhotoFile;
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

}
