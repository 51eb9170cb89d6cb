/*
 * Runs a payment flow inside a WebView and reports its outcome through a PaymentListener. start
 * stores the listener in a static field and launches the screen with a PaymentBean. Each new
 * instance copies that static into its own final field, and onCreate builds the request URL from
 * the bean and loads it. The WebViewClient then sorts every navigation: result payloads and return
 * or back paths end the screen, app-handoff and .apk links go to other activities, and the rest
 * load in place. success and failure each report and finish, and onDestroy reports a cancel only
 * if neither ran.
 */
package com.zalnolix.open.sdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.entity.PaymentBean;
import com.zalnolix.open.sdk.listener.PaymentListener;

import cz.msebera.android.httpclient.util.TextUtils;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付界面
 *
 */
public class PaymentAliActivity extends BaseActivity {

    /**
     * Intent extra key under which start puts the PaymentBean and onCreate reads it back.
     */
    public static final String PARAMS_PAYMENT_BEAN = "payment_bean";

    private ProgressBar loadingProgressBar;

    private WebView contentView;

    private View topView;

    /**
     * Matched with find(), so the path counts anywhere in a URL; a hit is treated as a completed
     * payment.
     */
    private Pattern pattern = Pattern.compile("open-pay/alipay-return");

    /**
     * A hit on this path closes the screen without reporting success or failure, so onDestroy
     * reports a cancel instead.
     */
    private Pattern backPattern = Pattern.compile("open-pay/detail");

    /**
     * Static because only the PaymentBean travels in the Intent; start sets it just before
     * launching so the new instance can pick it up.
     */
    private static PaymentListener paymentListener;

    /**
     * Captured when the instance is constructed, so a later start call that replaces the static
     * leaves this screen reporting to the listener it was opened with.
     */
    private final PaymentListener listener = paymentListener;

    private AlertDialog alertDialog;

    private String dialogMessage;

    /**
     * Stays true until success or failure runs; cancel checks it so a screen closed any other way
     * still notifies the listener.
     */
    private boolean isCancel = true;

    public static void start(Context context, PaymentBean paymentBean, PaymentListener listener) {
        paymentListener = listener;
        Intent starter = new Intent(context, PaymentAliActivity.class);
        starter.putExtra(PARAMS_PAYMENT_BEAN, paymentBean);
        context.startActivity(starter);
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String requestUrl = "";
        if (getIntent() != null) {
            PaymentBean paymentBean = getIntent().getParcelableExtra(PARAMS_PAYMENT_BEAN);
            boolean isBlankAccessToken = TextUtils.isBlank(paymentBean.getAccessToken());
            boolean isBlankOpenId = TextUtils.isBlank(paymentBean.getOpenId());
            // The URL is built only when both the token and the open id are non-blank; otherwise
            // requestUrl stays empty and the check at the end of onCreate fails the payment.
            if (! isBlankAccessToken && ! isBlankOpenId) {
                // The five arguments fill the template's placeholders in order. The prop number is
                // turned into a String first because MessageFormat would otherwise format it with
                // grouping, e.g. 1234 as "1,234".
                requestUrl = MessageFormat.format(HttpConstant.httpApi.PAYMENT_ALIPAY_URL, paymentBean.getPropCode(), String.valueOf(paymentBean.getPropNumber()), appId, paymentBean.getAccessToken(), paymentBean.getOpenId());
                boolean isBlankCode = TextUtils.isBlank(paymentBean.getCode());
                if (! isBlankCode) {
                    // The business code is appended only when it is non-blank.
                    requestUrl = requestUrl + "&code=" + paymentBean.getCode();
                }
            }
        }
        loadingProgressBar = getView(R.id.loading_progressBar);
        topView = getView(R.id.topbar_layout);
        contentView = getView(R.id.content_webView);
        WebSettings webSettings = contentView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        contentView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("view = [" + view + "], url = [" + url + "]");
                boolean shouldOverrideUrlLoading;
                // An empty URL is left to the default handling. Every other URL is handled here
                // and the method returns true, so the WebView never navigates on its own.
                if (TextUtils.isEmpty(url)) {
                    shouldOverrideUrlLoading = super.shouldOverrideUrlLoading(view, url);
                } else {
                    if (url.startsWith("data:")) {
                        // The rest of the URL is read as JSON. {"success":true} calls success,
                        // while {"success":false} without "msg" calls failure with the
                        // failure_payment text; a body that doesn't parse or lacks "success" also
                        // fails with that text.
                        String jsonString = url.replace("data:", "");
                        try {
                            JSONObject resultJson = new JSONObject(jsonString);
                            boolean success = resultJson.getBoolean("success");
                            if (success) {
                                success();
                            } else {
                                boolean hasMsg = resultJson.has("msg");
                                String errorMsg = getString(R.string.failure_payment);
                                if (hasMsg) {
                                    errorMsg = resultJson.getString("msg");
                                }
                                failure(errorMsg);
                            }
                        } catch (JSONException e) {
                            failure(getString(R.string.failure_payment));
                        }
                    } else {
                        boolean isRechargeReturn =  pattern.matcher(url).find();
                        boolean isRechargeBack =  backPattern.matcher(url).find();
                        // The return path is checked before the back path, so a URL matching both
                        // counts as success.
                        if (isRechargeReturn) {
                            success();
                        } else if (isRechargeBack) {
                            finish();
                        } else if (url.contains("platformapi/startapp")) {
                            topView.setVisibility(View.GONE);
                            try {
                                // The top bar is hidden and the URL is parsed as an intent: URI to
                                // open another app. Adding the browsable category and clearing the
                                // component and selector leave it to resolve among activities that
                                // accept browsable intents rather than a named target. A parse or
                                // start error is swallowed, leaving the page as it was with the
                                // top bar hidden.
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                startActivity(intent);
                            } catch (Exception e) {
                                // ignore
                            }
                        } else if (url.endsWith(".apk")) {
                            // Download links go to whatever app handles ACTION_VIEW for the URL
                            // instead of loading in the WebView.
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        } else {
                            // The top bar is hidden on these two hosts and shown elsewhere, then
                            // the URL loads in this same WebView.
                            if (url.contains("mclient.alipay.com") || url.contains("d.alipay.com")) {
                                topView.setVisibility(View.GONE);
                            } else {
                                topView.setVisibility(View.VISIBLE);
                            }
                            view.loadUrl(url);
                        }
                    }
                    shouldOverrideUrlLoading = true;
                }
                return shouldOverrideUrlLoading;
            }

            @Override
            public void onPageStarted (WebView view, String url, Bitmap favicon) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished (WebView view, String url) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                // The top bar comes back in case a handoff or host check hid it, then the error
                // text goes to the shared dialog.
                if (topView != null && topView.getVisibility() != View.VISIBLE) {
                    topView.setVisibility(View.VISIBLE);
                }
                showDialog(description);
            }
        });
        contentView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged (WebView view, int newProgress) {
                if (loadingProgressBar != null) {
                    loadingProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle (WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTopTitle(title);
            }

        });
        // Reached when the intent was missing or the token or open id was blank; failure reports
        // and finishes at once.
        if (TextUtils.isEmpty(requestUrl)) {
            Toast.makeText(this, "url is null", Toast.LENGTH_SHORT).show();
            failure(getString(R.string.failure_payment));
        } else {
            contentView.loadUrl(requestUrl);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_web;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentView != null) {
            // Lifecycle is forwarded so the WebView pauses and resumes its processing along with
            // the screen.
            contentView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentView != null) {
            contentView.stopLoading();
            // The WebView is detached from its parent before destroy, as WebView requires, and the
            // field is nulled so the lifecycle callbacks skip it.
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            contentView.removeAllViews();
            contentView.destroy();
            contentView = null;
        }
        // Reports onCancel only if no success or failure was reported.
        cancel();
        // The static is cleared only when this screen is finishing and still holds the same
        // listener, so a newer start call's listener isn't dropped.
        if (isFinishing() && paymentListener == listener) {
            paymentListener = null;
        }
    }

    private void success() {
        // The flag is cleared before finish so the cancel check in onDestroy stays quiet.
        isCancel = false;
        if (listener != null) {
            listener.onSuccess();
        }
        finish();
    }

    private void failure(String msg) {
        isCancel = false;
        if (listener != null) {
            listener.onFailure(msg);
        }
        finish();
    }

    private void cancel () {
        if (listener != null && isCancel) {
            listener.onCancel();
        }
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_payment);
    }

    /**
     * One non-cancelable dialog is reused. Each error overwrites dialogMessage and the shown text,
     * and OK fails the payment with the latest message rather than the first.
     */
    private void showDialog (final String showMessage) {
        dialogMessage = showMessage;
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                   .setCancelable(false)
                   .setTitle(R.string.hint)
                   .setMessage(showMessage)
                   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick (DialogInterface dialog, int which) {
                           failure(dialogMessage);
                       }
                   })
                   .create();
        }
        alertDialog.setMessage(showMessage);
        if (! alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

}
