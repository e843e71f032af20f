/*
 * Opens a web page under a title bar. showWebView puts the title and url into intent extras, and
 * onCreate reads them back, sets the bar title and loads the page. The bar's back click finishes
 * the screen through BaseActivity.
 */
package com.pelvonor.chat.chrome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.TitleBarLayout;

/** A web page with a title bar. */
public class AppChromeActivity extends BaseActivity {

    public static void showWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, AppChromeActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // A non-activity context, such as the application, has no task of its own, so NEW_TASK is
        // needed to start the screen from it.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_chrome);
        TitleBarLayout titleBar = findViewById(R.id.titleBar);
        titleBar.setOnBarClickListener(this);
        titleBar.setBarTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
