/*
 * Dialog fragment that shows a web page. withUrl stores the address, onCreateView inflates the
 * layout and loads it, and a WebChromeClient switches between a loading spinner and the WebView as
 * progress changes. The WebView is destroyed with the view, and when the fragment is destroyed, a
 * floating layout held by App is shown again if it is hidden.
 */
package com.galtarel.jssq.utils;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galtarel.jssq.App;
import com.galtarel.jssq.R;

public class DialogWebView extends DialogFragment {
    private WebView webView;
    private View view;
    private View loadingView;
    private String mUrl;
    public DialogWebView() {
        // Set in the constructor so the style is in place before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.fragment_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup viewGroup, Bundle bundle) {
        view = inflater.inflate(R.layout.dialog_web, null);
        webView = (WebView) view.findViewById(R.id.web_view);
        loadingView = view.findViewById(R.id.progress_circular);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the spinner hides and the page shows; the loading flag keeps lower
                // progress steps from re-showing the spinner each time, and re-arms it when a new
                // load starts.
                if (newProgress == 100) {
                    loading = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);

                        }
                    });
                } else if (!loading){
                    loading = true;
                    loadingView.setVisibility(View.VISIBLE);
                }

            }
        });
        // withUrl must be called before the view is created, or mUrl is still null here.
        webView.loadUrl(mUrl);
        setCancelable(true);
        return view;
    }

    private boolean loading = false;
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // The WebView is destroyed with the dialog's view.
            webView.destroy();
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        // When there is no dialog, showsDialog is turned off before super runs, so the base class
        // does not try to place the view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(arg0);
    }

    public DialogWebView withUrl(String url) {
        this.mUrl = url;
        return this;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Changes the float layout only when it exists and is not visible.
        if (App.getInstance().getFloatLayout() != null && App.getInstance().getFloatLayout().getVisibility() != View.VISIBLE) {
            App.getInstance().getFloatLayout().setVisibility(View.VISIBLE);
        }
    }
}
