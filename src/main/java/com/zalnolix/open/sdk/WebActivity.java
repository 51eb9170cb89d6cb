/*
 * Opens a charge or cash page in a WebView and reports the result to an IBaseListener. start()
 * puts the listener in a static slot and launches the activity, and each new instance copies that
 * slot into its own listener when it is constructed. onCreate builds the page URL from the extras
 * with HttpConstant's TO_CHARGE_URL or TO_CASH_URL, then the WebViewClient inspects each
 * navigation. JSON data: URLs and a return-URL pattern end the flow with success or failure, app
 * links go to other activities, and other pages load in place. If the activity is destroyed before
 * success() or failure() runs, onDestroy reports onCancel.
 */
package com.zalnolix.open.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.listener.IBaseListener;

import cz.msebera.android.httpclient.util.TextUtils;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {

    /**
     * Extra keys written by start() and read back in onCreate.
     */
    private static final String PARAMS_IS_CHARGE = "is_charge";
    private static final String PARAMS_OPEN_ID = "open_id";
    private static final String PARAMS_ACCESS_TOKEN = "access_token";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_web;
    }

    private WebView contentView;
    private ProgressBar loadingProgressBar;
    private View topView;

    private Pattern pattern = Pattern.compile("recharge/.+/alipay-return");
    /**
     * A URL containing recharge/detail closes the page without calling success or failure, so
     * onDestroy reports a cancel.
     */
    private Pattern backPattern = Pattern.compile("recharge/detail");

    /**
     * Static hand-off slot written by start(). The instance field below copies it when the
     * activity object is created, so a later start() with another listener does not change the
     * listener of an instance that is already running.
     */
    private static IBaseListener baseListener;
    private final IBaseListener listener = baseListener;

    /**
     * Stays true until success() or failure() runs; cancel() reports onCancel only while it is
     * true.
     */
    private boolean isCancel = true;

    /**
     * Passes a null listener, which also clears any listener left in the slot by an earlier
     * start().
     */
    public static void start(Context context, boolean isCharge, String openId, String token) {
        start(context, isCharge, openId, token, null);
    }

    /**
     * The listener is stored before startActivity, so it is already in the slot when the system
     * constructs the new instance.
     */
    public static void start(Context context, boolean isCharge, String openId, String token, IBaseListener listener) {
        baseListener = listener;
        Intent starter = new Intent(context, WebActivity.class);
        starter.putExtra(PARAMS_IS_CHARGE, isCharge);
        starter.putExtra(PARAMS_OPEN_ID, openId);
        starter.putExtra(PARAMS_ACCESS_TOKEN, token);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isCharge = false;
        String url = "";

        if (getIntent() != null) {
            isCharge = getIntent().getBooleanExtra(PARAMS_IS_CHARGE, false);
            String openId = getIntent().getStringExtra(PARAMS_OPEN_ID);
            String accessToken = getIntent().getStringExtra(PARAMS_ACCESS_TOKEN);

            // Both ids must be non-blank. Otherwise url stays empty, and the check after the
            // client setup fails the flow.
            if (!TextUtils.isBlank(openId) && !TextUtils.isBlank(accessToken)) {
                if (isCharge) {
                    // The arguments fill {0}, {1} and {2} in that order, matching client_id,
                    // access_token and openid in the template.
                    url = MessageFormat.format(HttpConstant.httpApi.TO_CHARGE_URL, appId, accessToken, openId);
                } else {
                    url = MessageFormat.format(HttpConstant.httpApi.TO_CASH_URL, appId, accessToken, openId);
                }
            }
        }

        loadingProgressBar = getView(R.id.loading_progressBar);
        topView = getView(R.id.topbar_layout);
        contentView = getView(R.id.content_webView);

        WebSettings webSettings = contentView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true); //设置是否允许执行js
        webSettings.setSupportZoom(true); //是否可以缩放，默认true
        webSettings.setBuiltInZoomControls(true); //是否使用内置的缩放机制，默认false
        webSettings.setDisplayZoomControls(false); //不显示内置的缩放控件
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题

        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("view = [" + view + "], url = [" + url + "]");

                // Empty URLs get the default handling. Every other URL reaches the return true
                // below, which tells the WebView that this client has handled it.
                if (android.text.TextUtils.isEmpty(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                // A data: URL carries a JSON result. For example, data:{"success":false,"msg":"x"}
                // calls failure("x"). Without msg the failure_operation text is used, and
                // unparsable JSON or a missing success key gives failure_payment.
                if (url.startsWith("data:")) {
                    String dataUrl = url.replace("data:", "");
                    try {
                        JSONObject resultJson = new JSONObject(dataUrl);
                        boolean success = resultJson.getBoolean("success");
                        if (success) {
                            success();
                        } else {
                            String errMsg = resultJson.has("msg") ? resultJson.getString("msg") : getString(R.string.failure_operation);
                            failure(errMsg);
                        }
                    } catch (JSONException e) {
                        failure(getString(R.string.failure_payment));
                    }
                } else {
                    // The return pattern is tested first, so a URL matching both patterns counts
                    // as success.
                    boolean find = pattern.matcher(url).find();
                    boolean backFind = backPattern.matcher(url).find();
                    if (find) {
                        success();
                    } else if (backFind) {
                        finish();
                    } else {
                        // Links for other apps are parsed as an Intent after the top bar is
                        // hidden. Clearing the component and selector and adding BROWSABLE means
                        // the target is picked by action, data and categories, not by a class
                        // named in the link. If parsing or launching throws, the exception is
                        // caught and the page and hidden bar stay as they are.
                        if (url.startsWith("intent:") || url.startsWith("alipays:")) {
                            topView.setVisibility(View.GONE);
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory("android.intent.category.BROWSABLE");
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {

                            }
                        } else if (url.endsWith(".apk")) {
                            // A link ending in .apk is handed to the system with ACTION_VIEW
                            // instead of being loaded here.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            // URLs containing these host strings are shown without the top bar,
                            // and any other page brings it back.
                            if (url.contains("mclient.alipay.com") || url.contains("d.alipay.com")) {
                                topView.setVisibility(View.GONE);
                            } else {
                                topView.setVisibility(View.VISIBLE);
                            }
                            // Loading the URL here and returning true keeps the navigation inside
                            // this WebView.
                            view.loadUrl(url);
                        }
                    }
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown while a page loads, gets its value from
                // onProgressChanged, and is hidden in onPageFinished.
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed load shows the top bar again, since the app-link and host cases above
                // may have hidden it.
                if (topView != null && topView.getVisibility() != View.VISIBLE) {
                    topView.setVisibility(View.VISIBLE);
                }
            }
        });
        contentView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page's own title replaces the one set at the end of onCreate.
                setTopTitle(title);
            }
        });

        // With no URL the activity reports failure and finishes. finish() does not stop onCreate,
        // so the title below is still set.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "url is null", Toast.LENGTH_SHORT).show();
            failure(getString(R.string.failure_operation));
        } else {
            contentView.loadUrl(url);
        }

        setTopTitle(isCharge ? getString(R.string.title_charge) : getString(R.string.title_cash));
    }

    @Override
    protected CharSequence getTopTitle() {
        // Empty starting title; the real text comes from setTopTitle in onCreate and
        // onReceivedTitle.
        return "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed along with the activity.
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
        if (contentView != null) {
            // The WebView is stopped and removed from its parent before destroy(). The field is
            // then nulled so the null guards in onPause and onResume skip it.
            contentView.stopLoading();

            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            contentView.removeAllViews();
            contentView.destroy();
            contentView = null;
        }

        // Reports onCancel unless success() or failure() already ran.
        cancel();
        // The static slot is cleared only when the activity is finishing and the slot still holds
        // this instance's listener, so a listener set by a newer start() is kept.
        if (isFinishing() && baseListener == listener) {
            baseListener = null;
        }
    }

    /**
     * Marks the flow as ended so the cancel() in onDestroy stays silent, then notifies the
     * listener and closes the activity.
     */
    private void success() {
        isCancel = false;
        if (listener != null) {
            listener.onSuccess();
        }
        finish();
    }

    /**
     * Works like success() but passes the message to onFailure.
     */
    private void failure(String msg) {
        isCancel = false;
        if (listener != null) {
            listener.onFailure(msg);
        }
        finish();
    }

    private void cancel() {
        if (listener != null && isCancel) {
            listener.onCancel();
        }
    }
}
