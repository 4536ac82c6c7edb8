/*
 * Shows the user's income page in a WebView. It follows the same steps as the contact screen, but
 * adds the header map from RetrofitClient to the first request. The URL still carries the user id
 * and access token as query parameters. A client keeps followed links inside this WebView.
 */
package com.galtarel.jssq.module.ui.user;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.net.RetrofitClient;
import com.galtarel.jssq.utils.SharePrefHelper;

import java.util.Map;

public class MoneyWebActivity extends BaseActivity implements View.OnClickListener {


    String url = "";
    String headUrl;
    String userId;

    WebView wb_daka;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_daka_web;
    }

    @Override
    protected void findView() {
        wb_daka = (WebView) findViewById(R.id.wb_daka);
    }

    @Override
    protected void initView() {
        getIntent();

        tv_center.setText("我的收入");
        ib_right.setOnClickListener(this);
        generateWebView();

        // These headers go only with this first loadUrl; links followed in
        // shouldOverrideUrlLoading are loaded without them.
        Map<String, String> header = RetrofitClient.getInstance(this).getHeaderMap(this);
        SharePrefHelper.getInstance(this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        SharePrefHelper.getInstance(this);
        SelfBean selfBean = (SelfBean) SharePrefHelper.getAsObject("selfBean");

        // Requires both userBean and selfBean to be stored, since they are read without null
        // checks.
        wb_daka.loadUrl(NetApi.SERVICE_URL + "/income?userId=" + userBean.getUserId() + "&accessToken="
                + selfBean.getAccessToken(), header);
        wb_daka.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading keeps every followed link inside this WebView.
                view.loadUrl(url);// 在当前的webview中跳转到新的url

                return true;
            }
        });
        wb_daka.requestFocus();

    }

    private void generateWebView() {
        WebSettings settings = wb_daka.getSettings();

        // JavaScript and DOM storage serve the hosted page; wide viewport with overview mode fits
        // the page to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Receives title bar right button clicks; no action is taken.
     */
    @Override
    public void onClick(View v) {
    }
}
