/*
 * Hosts the live-control screen, where a WebView runs a local wrapper page whose JavaScript
 * reports each page and step the presenter moves to. initControlView sizes the container and
 * builds the WebView first, then setWebView prepares the wrapper templates, registers the
 * JavaScript callback and loads the page. Each reported action is logged, snapshotted from the
 * container and stamped with time, id, source and version. It is then applied through
 * webViewControl and handed to controller.actionBean. startControl takes one snapshot, and cut
 * repeats snapshots every second until onDestroy cancels the timer. getMessage sends chat and
 * count updates to the three list fragments.
 */
package com.galtarel.jssq.module.ui.control.live;

import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galtarel.jssq.App;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.presenter.ControlPresenter;
import com.galtarel.jssq.module.view.control.WebViewControl;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.js.JsMethodUtils;
import com.galtarel.jssq.utils.js.NppPlayerInjectJs;
import com.galtarel.jssq.utils.js.WrapperUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ControlLiveWebActivity extends ControlLiveActivity {

    private WebView mWebView;
    private WebViewControl webViewControl;
    private JsMethodUtils methodUtils;
    /**
     * Created by cut; it posts one capture request per second to the Handler built there.
     */
    private Timer timer;
    private TimerTask task;
    int screenWidth;
    /**
     * Container height in pixels, 9/16 of the width used to size the container.
     */
    int height;
    FileUtils fileUtils;
    String url;
    boolean isLocal;

    /**
     * String key for screenshot and log files. It is set from nppInfo here and re-read on each
     * JavaScript action, where an id of 0 switches to the stored "offlineNppid".
     */
    String nppId;
    ViewGroup linear;

    @Override
    protected ControlPresenter createBaseControl() {
        webViewControl = new WebViewControl(this, nppInfo, mNppStatusold,
                pptBean, isCrash);
        webViewControl.setJsMethodUtils(methodUtils);
        saveOnLocal = true;
        // Concatenation turns the numeric id into the string key that file names use.
        nppId = "" + nppInfo.getNppId();
        return webViewControl;
    }

    @Override
    protected void initControlView() {
        // initWebView must run first, because setWebView uses both mWebView and linear.
        initWebView();
        setWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The JavaScript bridge is released before the WebView it is bound to is destroyed.
        methodUtils.release();
        methodUtils = null;
        // Ends the periodic capture started by cut().
        if (timer != null) {
            timer.cancel();
        }
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.loadUrl("");
            mWebView.destroy();
        }
        mWebView = null;
    }

    private void initWebView() {
        isLocal = SharePrefHelper.getInstance(App.getInstance().getContext())
                .getAsBoolean("isLocal", false);

        linear = (ViewGroup) findViewById(R.id.control_show_container);
        WindowManager manage = getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manage.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Before the first layout pass the container width is 0, so the screen width is used
        // instead. For a 1080-pixel screen, 1080 * 9 / 16 gives 607, with integer division
        // dropping the .5.
        if (linear.getWidth() > 0) {
            height = linear.getWidth() * 9 / 16;
        } else {
            height = screenWidth * 9 / 16;
        }
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) linear
                .getLayoutParams();

        // The width is always the screen width, even when the height came from the container's own
        // width.
        linearParams.width = screenWidth;

        linearParams.height = height;

        linear.setLayoutParams(linearParams);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(params);

        mWebView.setVisibility(View.VISIBLE);
        // Index 0 places the WebView beneath any other children of the container.
        linear.addView(mWebView, 0);
    }

    private void setWebView() {
        WrapperUtils wrapper = WrapperUtils.getInstance(this);
        // Local mode builds the wrapper from pptBean and also needs the CONTROL1 template, while
        // remote mode builds it from the page URL. The CONTROL template below is checked in both
        // modes.
        if (isLocal) {
            wrapper.createControlWrapper(pptBean);
            if (!wrapper.checkNoTemp(WrapperUtils.WrapperType.CONTROL1)) {
                // 需要下载发布器
                wrapper.downloadWrapper(WrapperUtils.WrapperType.CONTROL1);
            }
        } else {
            wrapper.createControlWrapper(nppInfo.getHtmlUrl());
        }
        if (!wrapper.checkNoTemp(WrapperUtils.WrapperType.CONTROL)) {
            // 需要下载发布器
            wrapper.downloadWrapper(WrapperUtils.WrapperType.CONTROL);

        }
        methodUtils = JsMethodUtils.getInstance(mWebView,
                new JsMethodUtils.LoadListener() {
                    @Override
                    public void onLoadSuccess() {

                    }
                });

        methodUtils
                .setJavascriptCallBack(new NppPlayerInjectJs.NppPlayerJsCallBack() {

                    @Override
                    public void callBackAction(ActionBean actionBean) {
                        // page1 and step1 keep the last position the page reported.
                        page1 = actionBean.getPage();
                        step1 = actionBean.getStep();
                        // 保存WebView的返回actionBean
                        FileUtils fileUtils = FileUtils
                                .getInstance(mContext);
                        // The snapshot is taken before nppId is refreshed below, so it is saved
                        // under the key from the previous action.
                        bitmap = fileUtils.captureScreen(linear,
                                nppId);
                        if (fileUtils == null) {
                            fileUtils = FileUtils
                                    .getInstance(mContext);
                        }
                        // 获取nppid
                        if (nppInfo.getNppId() == 0) {
                            nppId = SharePrefHelper.getInstance(
                                    mContext).getAsString("offlineNppid",
                                    "");
                        } else {
                            nppId = "" + nppInfo.getNppId();

                        }
                        fileUtils
                                .saveLog("WebView的返回:page="
                                        + actionBean.getPage()
                                        + ",step=" + actionBean.getStep()
                                        + ",\n", "" + nppId);
                        Log.d(tag,
                                "保存WebView的返回 type="
                                        + actionBean.getType()
                                        + ",page="
                                        + actionBean.getPage()
                                        + ",step="
                                        + actionBean.getStep());

                        //主播操作后的actionBean
                        actionBean.setTime(controller.getSecond());
                        // The bean is tagged with the id only when nppInfo exists.
                        if (nppInfo != null) {
                            actionBean.setNppId(nppInfo.getNppId());
                        }
                        actionBean.setSource("APP");
                        actionBean.setVersion(ActionBean.HTML5_VERSION);

                        // The action is applied locally when not connected or when a live room is
                        // set, with needBrowser false for that call. The same bean is then changed
                        // below before it is handed on.
                        if(!controller.isConnected||controller.liveRoom!=null) {
                            actionBean.setNeedBrowser(false);
                            webViewControl.doAction(actionBean, isCrash);
                        }

                        if(liveRoomBean != null){
                            actionBean.setLive(true);
                        }
                        // When connected, the bean passed on to controller.actionBean carries
                        // needBrowser true.
                        if(controller!= null&&controller.isConnected){
                            actionBean.setNeedBrowser(true);
                        }
                        controller.actionBean.setActionBean(actionBean);

                    }
                });

        url = wrapper
                .getControlWrapperLocation(isLocal);
        String fileurl = wrapper.getLuzhiFile(isLocal);
        File file = new File(fileurl);
        // The page loads only if the recording file produced by the wrapper exists; otherwise a
        // toast asks the user to retry.
        if (!file.exists()) {
            UiUtils.Toast(mContext, "文件初始化失败，请重新操作。");
        } else {
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
                    true);
            // A plain WebViewClient makes links open inside this WebView instead of an external
            // browser.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void startControl() {
        // 当前页截图存为 live0.png，直播从这一帧开始
        bitmap = FileUtils.getInstance(mContext).captureScreen(linear, nppId);
        // The capture happens before super.startControl, so the first frame exists when control
        // starts.
        super.startControl();
    }

    @Override
    protected void cut() {
        // The no-argument Handler binds to the looper of the thread calling cut. Captures
        // therefore run on that thread rather than on the Timer's background thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 102:
                        // 截图
                        FileUtils fileUtils = FileUtils
                                .getInstance(mContext);
                        // This check stops captures that arrive after onDestroy has cleared
                        // mWebView.
                        if (mWebView != null && nppId != null) {
                            bitmap = fileUtils
                                    .captureScreen(linear, nppId);
                            setBitmap();
                        }
                        break;
                }
            }
        };
        task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 102;
                // The timestamp is attached to the message, but handleMessage never reads it.
                message.obj = System.currentTimeMillis();
                handler.sendMessage(message);
            }
        };
        // A second call replaces the running capture instead of adding one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first capture comes after 1000 ms, then one every 1000 ms.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    public void getMessage(MessageBean messageBean) {
        // Login and logout messages carry the online count, which is pushed to the activity label
        // and to every fragment header.
        if (messageBean.getType().contains("login") || messageBean.getType().contains("logout")) {
            int acount = messageBean.getAcount();
            tv_count.setText(acount + "人");
            myFragment.setAcount(acount);
            talkFragment.setAcount(acount);
            quFragment.setAcount(acount);

        } else {
            SharePrefHelper.getInstance(this);
            UserBean bean = (UserBean) SharePrefHelper.getAsObject("userBean");
            // Your own messages go to the personal and talk lists and clear the input box. Another
            // user's question goes to the question list, and the check below also puts it in the
            // talk list. Another user's discuss message goes only to the talk list.
            if (messageBean.getUser().getUserId() == bean.getUserId()) {
                myFragment.setAdapter(messageBean);
                talkFragment.setAdapter(messageBean);
                et_message.setText("");
            } else if (messageBean.getUser().getUserId() != bean.getUserId() && messageBean.getType().contains("question")) {
                quFragment.setAdapter(messageBean);
            }
            if (messageBean.getUser().getUserId() != bean.getUserId() && messageBean.getType().contains("question")
                    || messageBean.getUser().getUserId() != bean.getUserId() && messageBean.getType().contains("discuss")
                    ) {
                talkFragment.setAdapter(messageBean);
            }

        }
    }


    /**
     * The progress and loading callbacks of the view interface are left empty.
     */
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
    public void showFailedError(int type, String error) {

    }

    @Override
    public void onEmptyOrNull() {

    }

}
