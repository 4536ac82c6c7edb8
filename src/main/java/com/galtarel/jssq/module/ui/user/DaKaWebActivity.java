/*
 * Shows one item's player page in a WebView, titled with the NppBean passed in the intent.
 * initView applies the WebView settings and reads the stored user and self beans from shared
 * preferences. It then loads a server URL carrying the item id, user id and access token as query
 * parameters. Links followed in the page stay inside the same WebView, and onDestroy releases it.
 */
package com.galtarel.jssq.module.ui.user;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtarel.jssq.R;
import com.galtarel.jssq.module.base.BaseActivity;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.utils.SharePrefHelper;

public class DaKaWebActivity extends BaseActivity implements View.OnClickListener {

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
        // The nppBean extra and the stored userBean and selfBean must all be present. A null from
        // any of them throws a NullPointerException at its first getter call.
        NppBean nppBean = getIntent().getParcelableExtra("nppBean");
        int nppId = nppBean.getNppId();
        tv_center.setText(nppBean.getTitle());
        ib_right.setOnClickListener(this);

        generateWebView();
        SharePrefHelper.getInstance(this);
        UserBean userBean = (UserBean) SharePrefHelper.getAsObject("userBean");
        SharePrefHelper.getInstance(this);
        SelfBean selfBean = (SelfBean) SharePrefHelper.getAsObject("selfBean");
        int userId = userBean.getUserId();
        String accessToken = selfBean.getAccessToken();
        // The base host is NetApi.SERVER, or a built-in host when that is null, and the three
        // values are appended as query parameters.
        String req = (NetApi.SERVER != null ? NetApi.SERVER : "https://jssq.example") + "/npp/player2Mobile1?nppId=" + nppId + "&userId=" + userId + "&accessToken=" + accessToken;
        wb_daka.loadUrl(req);
        // Loading each requested URL in this view and returning true keeps navigation inside the
        // WebView instead of handing the link to another app.
        wb_daka.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wb_daka.requestFocus();

    }

    @Override
    public void onClick(View view) {

    }


    private void generateWebView() {
        // JavaScript and DOM storage are enabled for the page. Wide viewport with overview mode
        // fits the page to the screen width, and the built-in zoom controls are off.
        WebSettings settings = wb_daka.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);

        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache, blanks the page and destroys the view, then drops the reference so
        // nothing touches it after the activity is gone.
        if (wb_daka != null) {
            wb_daka.clearCache(true);
            wb_daka.loadUrl("");
            wb_daka.destroy();
        }
        wb_daka = null;
    }

    String userId;
    String headUrl;
    String url = "";
}
