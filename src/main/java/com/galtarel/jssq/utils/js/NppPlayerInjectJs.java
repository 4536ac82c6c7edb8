/*
 * Static bridge that the chrome clients in JsMethodUtils and JsPptMethodUtils expose to page
 * JavaScript as AppInterface. Each static method forwards one page event to the single
 * NppPlayerJsCallBack set through setNppPlayerJsCallBack and drops the event when none is set; the
 * WebView parameter is not used in forwarding. Because the callback and the reused ActionBean are
 * static, one registration serves every page and a later registration replaces the earlier one.
 */
package com.galtarel.jssq.utils.js;

import android.webkit.WebView;

import com.galtarel.jssq.module.model.ActionBean;

/**
 * 注入到网页中的JS接口，前端通过 AppInterface 调用
 * 不能填写同名方法
 */
public class NppPlayerInjectJs {
    public static final String JsName = "AppInterface";

    private static NppPlayerJsCallBack mCallBack;
    //复用，用于回调
    private static ActionBean actionBean;

    /**
     * Every hook has an empty body, so a subclass overrides only the events it cares about.
     */
    public static class NppPlayerJsCallBack {

        public void onStart() {

        }

        public void onStop() {

        }

        public void onPause() {

        }

        public void onResume() {

        }

        public void onNext(int page) {

        }

        public void onPrev(int page) {

        }

        public void onSlide(int step) {

        }

        public void setToTime(int time) {

        }

        public void callBackAction(ActionBean action) {

        }
    }

    /**
     * 设置JS控制回调
     *
     * @param callBack
     */
    public static void setNppPlayerJsCallBack(NppPlayerJsCallBack callBack) {
        mCallBack = callBack;
    }

    /***
     * 以下方法供js调用
     **/
    public static void onStart(WebView webView) {
        if (mCallBack != null) {
            mCallBack.onStart();
        }
    }

    public static void onStop(WebView webView) {
        if (mCallBack != null) {
            mCallBack.onStop();
        }
    }

    public static void onPause(WebView webView) {
        if (mCallBack != null) {
            mCallBack.onPause();
        }
    }

    public static void onResume(WebView webView) {
        if (mCallBack != null) {
            mCallBack.onResume();
        }
    }

    public static void onNext(WebView webView, int page) {
        if (mCallBack != null) {
            mCallBack.onNext(page);
        }
    }

    public static void onPrev(WebView webView, int page) {
        if (mCallBack != null) {
            mCallBack.onPrev(page);
        }
    }

    public static void onSlide(WebView webView, int step) {
        if (mCallBack != null) {
            mCallBack.onSlide(step);
        }
    }

    public static void setToTime(WebView webView, int time) {
        if (mCallBack != null) {
            mCallBack.setToTime(time);
        }
    }

    /**
     * js回调给app的动作
     **/
    public static void callBackToApp(WebView webView, final String type, final int page, final int step) {
        // A single ActionBean is reused for every call, so a receiver that keeps the reference
        // sees it overwritten by the next action and should copy the fields it needs.
        if (actionBean == null) {
            actionBean = new ActionBean();
        }
        actionBean.setVersion(ActionBean.HTML5_VERSION);
        actionBean.setPage(page);
        actionBean.setStep(step);
        // A type string that matches none of NEXT, PRE or JUMP leaves the type from the previous
        // call in place, while version, page and step are still updated.
        if (ActionBean.ACTION_TYPE.NEXT.toString().equals(type)) {
            actionBean.setType(ActionBean.ACTION_TYPE.NEXT);
        } else if (ActionBean.ACTION_TYPE.PRE.toString().equals(type)) {
            actionBean.setType(ActionBean.ACTION_TYPE.PRE);
        } else if (ActionBean.ACTION_TYPE.JUMP.toString().equals(type)) {
            actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
        }
        if (mCallBack != null) {
            mCallBack.callBackAction(actionBean);
        }
    }
}
