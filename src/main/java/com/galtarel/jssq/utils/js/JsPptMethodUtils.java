/*
 * Sends presentation commands to one WebView page as javascript: URLs made from a METHOD name and
 * integer arguments, and reports when the page has finished loading. The single instance is built
 * on the first getInstance call, which enables JavaScript, disables caching and installs an
 * InjectedChromeClient that exposes NppPlayerInjectJs to the page as AppInterface. Arguments to
 * later getInstance calls are ignored until release clears the instance. Events coming back from
 * the page reach the callback registered through setJavascriptCallBack.
 */
package com.galtarel.jssq.utils.js;

import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

/**
 * js方法的调用类。将目前使用的方法的接口已写入这个类。方便以后使用和修改。可以传递多个参数。
 */
public class JsPptMethodUtils {

    private static final String SCRIPT = "javascript:";
    private WebView mWebView;
    private static volatile JsPptMethodUtils instance;

    private JsPptMethodUtils() {
    }

    private JsPptMethodUtils(WebView webView, final LoadListener listener) {
        mWebView = webView;
        WebSettings settings = mWebView.getSettings();
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 默认以utf-8格式传输字符
        settings.setDefaultTextEncodingName("UTF-8");
        // 设置支持js脚本
        settings.setJavaScriptEnabled(true);

        // onLoadSuccess runs each time a progress update reaches 100; a null listener means no
        // notice is sent.
        InjectedChromeClient chromeClient = new InjectedChromeClient(NppPlayerInjectJs.JsName, NppPlayerInjectJs.class) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    if (listener != null) {
                        listener.onLoadSuccess();
                    }
                }
            }
        };
        mWebView.setWebChromeClient(chromeClient);
    }

    /**
     * 获得单例。只有第一次使用的时候需要提供回调参数。驻留内存释放，则第一次调用的时候再次提供回调参数
     *
     * @param webView
     * @param listener
     * @return
     */
    public static JsPptMethodUtils getInstance(WebView webView, LoadListener listener) {
        // The volatile field and the repeated null check inside the lock make sure only one
        // instance is created when several threads call this at once.
        if (instance == null) {
            synchronized (JsPptMethodUtils.class) {
                if (instance == null) {
                    instance = new JsPptMethodUtils(webView, listener);
                }
            }
        }
        return instance;
    }

    /**
     * 设置回调
     *
     * @param callBack
     */
    public void setJavascriptCallBack(NppPlayerInjectJs.NppPlayerJsCallBack callBack) {
        // Stored in a static field of NppPlayerInjectJs, so the latest registration from either
        // utility class wins.
        NppPlayerInjectJs.setNppPlayerJsCallBack(callBack);
    }

    /**
     * After this call the old object holds a null WebView; callers should obtain a new instance
     * through getInstance.
     */
    public void release() {
        instance = null;
        mWebView = null;
    }

    /**
     * 直接调用js方法
     *
     * @param method 方法类型
     * @param arg    参数列表
     */
    public void invokeJsMethod(METHOD method, int... arg) {
        // Loading a javascript: URL runs the call within the page already shown rather than
        // opening a new one.
        mWebView.loadUrl(doJavaScriptMethod(method.toString(), arg));

    }

    /**
     * Example: SLIDE with argument 1500 builds javascript:slideToTime(1500); an empty argument
     * list leaves the parentheses empty.
     */
    private String doJavaScriptMethod(String methodName, int... arg) {
        StringBuilder sb = new StringBuilder(SCRIPT).append(methodName).append('(');
        for (int i = 0; i < arg.length; i++) {
            if (i != 0) {
                sb.append(',');
            }
            sb.append(arg[i]);
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * webview完全加载完成的回调
     */
    public interface LoadListener {
        public void onLoadSuccess();
    }

    /**
     * ppt控制类型
     */
    public enum METHOD {
        START("start"),
        STOP("stop"),
        RESUME("resume"),
        PAUSE("pause"),
        NEXT("next"),
        PREV("prev"),
        GOTOPAGE("gotoPage"),
        JUMPTOANIM("jumpToAnim"),
        SET_ACTION_LIST("setActionList"),
        SLIDE("slideToTime");
        private String method;

        METHOD(String method) {
            this.method = method;
        }

        /**
         * Supplies the function name used on the page, not the enum constant's name.
         */
        public String toString() {
            return method;
        }
    }
}
