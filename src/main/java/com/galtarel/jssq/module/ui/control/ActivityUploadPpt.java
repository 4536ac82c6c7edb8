/*
 * Takes a presentation file path from the incoming intent, copies that file on a background thread
 * into the app's "ppts" folder, and uploads the copy with a progress bar when the user taps the
 * button. onCreate picks the path from a viewed URI or the "filePath" extra, drops any path inside
 * the app's data directory, and starts copyFile, which sets localFileName once the copy ends.
 * Upload only proceeds after that field is set and while notLogin is false. notLogin is set from
 * the stored "selfBean" object and cleared when LoginActivity returns OK for request code 1. The
 * local copy is deleted after an upload succeeds or fails, on toolbar navigation and on back
 * press.
 */
package com.galtarel.jssq.module.ui.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.net.LeoProgress;
import com.galtarel.jssq.module.ui.login.LoginActivity;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.view.CBProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ActivityUploadPpt extends AppCompatActivity implements CommonString{
    private String filename;
    private Handler mHandler;
    private Runnable uploadRunnable;
    private ImageView liveRoom;
    private Runnable copyRunnable;
    private String localFileName;
    /**
     * Latch for the copy step: the copy thread counts it down on success and clears this field on
     * failure.
     */
    private CountDownLatch signal;
    private FileBean fileBean;
    private TextView fileTextView;
    private ImageView imageView;
    CBProgressBar cbProgress;
    Button bt_upload;

    /**
     * Set in onCreate when no stored user exists; while true, uploadFile shows the login dialog
     * instead of sending anything.
     */
    private boolean notLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_ppt);
        Logger.d("QQQQQQ1");
        findView();
        final Intent intent = getIntent();
        if (intent != null) {
            // A path that resolves inside this app's own data directory is dropped, whether it
            // comes from a viewed URI or the "filePath" extra. This way an incoming intent cannot
            // make this screen copy and upload the app's private files.
            if(Intent.ACTION_VIEW.equals(intent.getAction())){
                Uri uri = intent.getData();
                filename = uri !=null ? uri.getPath() : null;
            }else{
                filename = intent.getStringExtra("filePath");
            }
            if (filename != null && isInAppDataDir(filename)) {
                filename = null;
            }
            // Returning here skips the login check and setView, so the screen stays open without a
            // file name or icon.
            if (filename ==null){
                UiUtils.Toast(this,"初始化错误");
                return ;
            }
            // copyFile also builds fileBean, which setView below reads for the name and icon.
            copyFile();
        }

        // A missing "selfBean" object in shared preferences means no user has logged in on this
        // device.
        SelfBean selfBean = (SelfBean) SharePrefHelper.getInstance(this).getAsObject("selfBean");
        if (selfBean == null) {
            notLogin = true;
            alertLogin();

        }
        setView();
    }
    //登陆触发方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in alertLogin, so only a
        // successful login from that dialog clears notLogin.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            notLogin = false;
            setView();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeMessages(1);
        }
        mHandler =null;
        uploadRunnable = null;
        signal = null;
    }


    private void findView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv_titleBar = (TextView) findViewById(R.id.tv_titleBar);
        bt_upload = (Button) findViewById(R.id.bt_upload);

        tv_titleBar.setText("上传");
        cbProgress = (CBProgressBar) findViewById(R.id.my_progress);
        cbProgress.setMax(100);
        fileTextView = (TextView) findViewById(R.id.file_name);
        imageView = (ImageView) findViewById(R.id.image);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar removes the copied file first, so an abandoned copy
                // does not stay in the ppts folder.
                if (localFileName != null) {
                    File file = new File(localFileName);
                    if (file.exists()) {
                        boolean b = FileUtils.getInstance(ActivityUploadPpt.this).deleteFile(localFileName);
                        Logger.d("----------b"+b);
                    }
                }

                finish();
            }
        });
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label doubles as state: after a successful upload it reads the
                // completion text, and a second tap closes the screen instead of uploading again.
                if (bt_upload.getText().toString().equals("上传完成去查看")){
                    finish();
                }else {
                    // localFileName is written by the copy thread; null means the copy has not
                    // finished yet or has failed.
                    if (localFileName != null) {
                        uploadFile();
                    }else {
                        UiUtils.Toast(ActivityUploadPpt.this,"请稍等，初始化中。。。");
                    }
                }
            }
        });
    }

    private void setView() {
        // Shows only the last path segment held by FileBean; any suffix that parses to PPT or PDF
        // gets the same ppt icon.
        fileTextView.setText(fileBean.getFilename());
        FILE_TYPE type = fileBean.getType();
        if (type != null) {
            imageView.setImageResource(R.drawable.ppt);
        }

    }

    private void uploadFile() {
        FileUtils.getInstance(this);
        Map<String, Object> params = new HashMap<String, Object>();
        // No request is made until login succeeds; onActivityResult then clears notLogin.
        if (notLogin) {
            alertLogin();
        } else {
            cbProgress.setVisibility(View.VISIBLE);
            bt_upload.setVisibility(View.GONE);
            File file = null;
            signal = null;
            if (localFileName != null) {
                file = new File(localFileName);
                LeoHttp.getInstance(ActivityUploadPpt.this).uploadFile("api/ppt/uploadPpt", file, params, PptBean.class, new LeoProgress<PptBean>() {

                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                        // Float division keeps small fractions: 512 of 2048 bytes gives 0.25 * 100
                        // = 25, whereas integer division would stay at 0 until the end.
                        cbProgress.setProgress((int) ((float) progress / total * 100));
                    }

                    @Override
                    public void onSuccess(PptBean data) {
                        // Switching the label makes the next tap on the button finish the screen.
                        bt_upload.setText("上传完成去查看");
                        cbProgress.setProgress(100);
                        bt_upload.setVisibility(View.VISIBLE);
                        boolean b = FileUtils.getInstance(ActivityUploadPpt.this).deleteFile(localFileName);
                        Logger.d("----------b"+b);
                    }

                    @Override
                    public void onSuccessEmptyOrNull() {

                    }

                    @Override
                    public void onOtherCode(int code, String errorInfo) {
                        // A non-success code shows the server message, removes the local copy and
                        // closes the screen.
                        UiUtils.toast(ActivityUploadPpt.this,errorInfo);
                        bt_upload.setText("上传失败！");
                        boolean b = FileUtils.getInstance(ActivityUploadPpt.this).deleteFile(localFileName);
                        Logger.d("----------b"+b);
                        ActivityUploadPpt.this.finish();
                    }


                });

            }else {
                UiUtils.Toast(this,"稍等，初始化中。。。");
            }

        }
    }

    /**
     * Copies the source file to FileUtils.getAPPPATH() + "/ppts" under the name FileBean
     * extracted, so the upload reads the app's own copy.
     */
    private void copyFile() {
        final FileUtils fileUtils = FileUtils.getInstance(this);
        fileBean = new FileBean(filename);
        // The thread keeps its own latch, since onDestroy and uploadFile drop the field.
        final CountDownLatch latch = new CountDownLatch(1);
        signal = latch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The copy runs off the main thread; localFileName is assigned here and read later
                // by the click handlers on the UI thread.
                localFileName = fileUtils.copyFile(filename, FileUtils.getAPPPATH() + "/ppts", fileBean.getFilename(), true);
                Logger.d("-----------"+localFileName);
                // When the copy fails, localFileName stays null and the upload button keeps
                // showing the wait toast.
                if (localFileName !=null) {
                    latch.countDown();
                }else {
                    signal = null;
                }

            }
        }).start();

    }

    /**
     * Canonical paths resolve ".." parts and symbolic links before comparing. For a data directory
     * "/data/user/0/app", a path "/data/user/0/app/files/a.ppt" starts with "/data/user/0/app/"
     * and is rejected. Appending the separator stops "/data/user/0/appx" from matching, and a path
     * that cannot be resolved counts as inside.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Any item chosen in the dialog opens LoginActivity with request code 1; the callback does not
     * check which item was picked.
     */
    private void alertLogin() {
        UiUtils.chooseLogin(this, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                Intent intent = new Intent(ActivityUploadPpt.this, LoginActivity.class);
                intent.putExtra("fromactivity", "uploadPpt");
                startActivityForResult(intent, 1);

            }
        });
    }
    private void setToolBar(Toolbar toolBar) {
        setSupportActionBar(toolBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Elevation on the action bar is only applied on Lollipop and later.
                actionBar.setElevation(25f);
            }
        }
    }
    /**
     * Splits a file path into its extension and its last path segment; both stay null for a null
     * or empty path or one without "/" or ".".
     */
    private class FileBean {

        private String suffix;
        private String filename;

        public FileBean(String filename) {
            processFilename(filename);
        }

        private void processFilename(String filename) {
            if (filename == null || filename.isEmpty()) { return ;}
            if (!filename.contains("/") || !filename.contains(".")) { return; }
            // For "/sdcard/docs/talk.pptx" this gives suffix "pptx" and filename "talk.pptx".
            this.suffix = filename.substring(filename.lastIndexOf(".") + 1);
            this.filename = filename.substring(filename.lastIndexOf("/") + 1);
            Log.d("zyf","suffix:"+suffix+" filename: "+this.filename);
        }

        public String getFilename() {
            return filename;
        }

        public String getSuffix() {
            return suffix;
        }

        public FILE_TYPE getType() {
            return FILE_TYPE.parse(getSuffix());
        }

    }

    /**
     * Known document types, each matched by its extension text through toString.
     */
    enum FILE_TYPE {
        PPT("ppt"),
        PDF("pdf");

        private String string;
        FILE_TYPE(String string) {
            this.string = string;
        }

        @Override
        public String toString() {
            return this.string;
        }

        public String getMimeType() {
            switch (this){
                case PDF:
                    return "application/pdf";
                case PPT:
                    // PPT maps to the MIME type of the newer presentation format.
                    return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
                default:
                    return "application/octet-stream";
            }
        }

        /**
         * Matching is case-insensitive and by containment, so "PPTX" or "pptx" parse to PPT; PPT
         * is tested before PDF, and any other suffix gives null.
         */
        public static FILE_TYPE parse(String string) {
            if (string == null || string.isEmpty()) { return null; }
            if (string.toLowerCase().contains(PPT.toString())) {
                return PPT;
            } else if (string.toLowerCase().contains(PDF.toString())) {
                return PDF;
            } else {
                return null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation also removes the local copy, after the activity has begun finishing.
        boolean b = FileUtils.getInstance(ActivityUploadPpt.this).deleteFile(localFileName);
        Logger.d("----------b"+b);
    }
}
