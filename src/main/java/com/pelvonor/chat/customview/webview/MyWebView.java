package com.pelvonor.chat.customview.webview;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/** The app's one shared web view, laid over whichever screen shows it. */
public class MyWebView {

    private static MyWebView instance;
    private WebView webView;

    public static synchronized MyWebView getInstance() {
        if (instance == null) instance = new MyWebView();
        return instance;
    }

    /** Takes the web view off the activity's screen, if it is on it. */
    public void hide(Activity activity) {
        if (webView != null && webView.getContext() == activity && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
    }
}
