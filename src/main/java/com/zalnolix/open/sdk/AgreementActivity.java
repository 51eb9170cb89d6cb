/*
 * Screen that shows the user agreement page in a WebView. BaseActivity supplies the layout, title
 * and back button. This class configures the WebView, loads the agreement URL from resources, and
 * passes pause, resume and teardown on to the WebView.
 */
package com.zalnolix.open.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 用户协议Activity
 *
 */
public class AgreementActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, AgreementActivity.class);
        context.startActivity(starter);
    }
    private WebView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come after super.onCreate, which sets the layout. The view is used without a
        // null check, so the layout must contain content_webView.
        contentView = getView(R.id.content_webView);

        WebSettings webSettings = contentView.getSettings();
        // Fetches the page from the network on each load instead of from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true); //支持viewport
        webSettings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        contentView.loadUrl(getString(R.string.agreement_url));

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_web;
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_agreement);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            contentView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: stop loading, detach from the parent, remove child views,
        // then destroy. Nulling the field makes the pause and resume checks skip the WebView
        // afterwards.
        if (contentView != null) {
            contentView.stopLoading();
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            contentView.removeAllViews();
            contentView.destroy();
            contentView = null;
        }
    }
}
