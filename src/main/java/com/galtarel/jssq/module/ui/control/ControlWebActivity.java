/*
 * Control screen that shows a presentation wrapper page in a WebView and turns page and step
 * events from its JavaScript into action records. initControlView sizes a 16:9 WebView to the
 * screen width, then prepares wrapper pages through WrapperUtils from pptBean in local mode or
 * from the npp's HTML URL otherwise. loadWrapper loads the wrapper URL once the CONTROL wrapper
 * exists, either straight away or from the download callback. The JavaScript callback records
 * page1 and step1, writes a log line, stamps the action and hands it to WebViewControl and to
 * controller.actionBean.
 */
package com.galtarel.jssq.module.ui.control;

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
import com.galtarel.jssq.module.presenter.ControlPresenter;
import com.galtarel.jssq.module.view.control.WebViewControl;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.js.JsMethodUtils;
import com.galtarel.jssq.utils.js.NppPlayerInjectJs;
import com.galtarel.jssq.utils.js.WrapperUtils;

import java.io.File;

public class ControlWebActivity extends ControlActivity {

    private WebView mWebView;
    private JsMethodUtils methodUtils;
    private WebViewControl webViewControl;
    String url;
    int width ;
    int height;
    boolean isLocal;
    FileUtils fileUtils;
    String nppId;

    @Override
    protected ControlPresenter createBaseControl() {
        // The presenter receives the methodUtils held at this point, and saveOnLocal is switched
        // on for this screen.
        webViewControl = new WebViewControl(this, nppInfo, mNppStatusold, pptBean, isCrash);
        webViewControl.setJsMethodUtils(methodUtils);
        super.saveOnLocal = true;
        return webViewControl;
    }

    @Override
    protected void initControlView() {
        initWebView();
        setWebView();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The JavaScript helper is released before the WebView is destroyed; the null WebView
        // makes a late loadWrapper call return early.
        methodUtils.release();
        methodUtils = null;
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.loadUrl("");
            mWebView.destroy();
        }
        mWebView = null;
    }

    private void initWebView() {
        // The "isLocal" preference, false by default, chooses between the local wrapper built from
        // pptBean and one built from the npp's HTML URL.
        isLocal = SharePrefHelper.getInstance(App.getInstance().getContext()).getAsBoolean("isLocal", false);

        ViewGroup playerViewGroup = (ViewGroup) findViewById(R.id.control_show_container);
        RelativeLayout.LayoutParams linearParams = null;
        WindowManager wm = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        width = outMetrics.widthPixels;
        // Integer math keeps a 16:9 box: a width of 1080 gives 9720 / 16 = 607 pixels high.
        height = width * 9 / 16;

        linearParams = (RelativeLayout.LayoutParams) playerViewGroup.getLayoutParams();
        linearParams.width = width;
        linearParams.height = height;
        playerViewGroup.setLayoutParams(linearParams);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(layoutParams);
        mWebView.setVisibility(View.VISIBLE);
        // Index 0 puts the WebView beneath the other children of the container.
        playerViewGroup.addView(mWebView, 0);
    }


    private void setWebView() {
        //创建包装类
        WrapperUtils wrapperUtils = WrapperUtils.getInstance(ControlWebActivity.this);

        if (isLocal) {
            wrapperUtils.createControlWrapper(pptBean);
            // In local mode the CONTROL1 wrapper is fetched without a callback, so page loading
            // does not wait for it.
            if (!wrapperUtils.checkNoTemp(WrapperUtils.WrapperType.CONTROL1)) {
                wrapperUtils.downloadWrapper(WrapperUtils.WrapperType.CONTROL1);
            }
        } else {
            wrapperUtils.createControlWrapper(nppInfo.getHtmlUrl());
        }

        // 首次运行：包装页下载完成后再加载
        boolean downloading = !wrapperUtils.checkNoTemp(WrapperUtils.WrapperType.CONTROL);
        // Success and failure both call loadWrapper, which then checks on its own that the file it
        // needs exists.
        if (downloading) {
            wrapperUtils.downloadWrapper(WrapperUtils.WrapperType.CONTROL, new WrapperUtils.CopyWrapperListener() {
                @Override
                public void success(String urlStr) {
                    loadWrapper();
                }

                @Override
                public void failed() {
                    loadWrapper();
                }
            });
        }
        //初始化methodUtils
        methodUtils = JsMethodUtils.getInstance(mWebView, new JsMethodUtils.LoadListener() {
            @Override
            public void onLoadSuccess() {

            }
        });
        methodUtils.setJavascriptCallBack(new NppPlayerInjectJs.NppPlayerJsCallBack() {
            @Override
            public void callBackAction(ActionBean actionBean) {
                page1 = actionBean.getPage();
                step1 = actionBean.getStep();
                //保存日志
                if (fileUtils == null){
                    fileUtils = FileUtils.getInstance(mContext);
                }
                // An npp id of 0 uses the stored "offlineNppid" value as the log key instead.
                if (nppInfo.getNppId()==0){
                    nppId = SharePrefHelper.getInstance(mContext).getAsString("offlineNppid","");
                }else {
                    nppId = "" +nppInfo.getNppId();
                }
                fileUtils.saveLog("WebView的返回:page="+actionBean.getPage()+",step="+actionBean.getStep()+",\n",nppId+"");
                Log.d(tag, "保存WebView的返回 type=" + actionBean.getType() + ",page=" + actionBean.getPage() + ",step=" + actionBean.getStep() );
                actionBean.setTime(controller.getSecond());
                if (nppInfo != null) {
                    actionBean.setNppId(nppInfo.getNppId());
                }
                actionBean.setSource("APP");
                actionBean.setVersion(3);
                // When there is no connection, or a live room is set, the action is applied
                // locally with needBrowser false before being stored.
                if (!controller.isConnected || controller.liveRoom != null){
                    actionBean.setNeedBrowser(false);
                    webViewControl.doAction(actionBean, isCrash);
                }
                if (liveRoomBean!=null) {
                    actionBean.setLive(true);
                }
                // A connected controller gets needBrowser true on the stored action, even after
                // the local apply above set it false.
                if (controller!= null&& controller.isConnected){
                    actionBean.setNeedBrowser(true);
                }
                controller.actionBean.setActionBean(actionBean);
            }
        });
        // Without a pending download, the page is loaded here, after the JavaScript callback has
        // been attached.
        if (!downloading) {
            loadWrapper();
        }
    }

    private void loadWrapper() {
        // The download callback can arrive after onDestroy has cleared the WebView.
        if (mWebView == null) {
            return;
        }
        WrapperUtils wrapperUtils = WrapperUtils.getInstance(ControlWebActivity.this);
        url = wrapperUtils.getControlWrapperLocation(isLocal);
        String fileurl = wrapperUtils.getLuzhiFile(isLocal);
        File file1 = new File(fileurl);
        // Without the file from getLuzhiFile the page is not loaded and only a toast is shown.
        if (!file1.exists()) {
            UiUtils.Toast(mContext,"文件初始化失败，请重新操作。");
        }else {
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.loadUrl(url);
        }

    }

}
