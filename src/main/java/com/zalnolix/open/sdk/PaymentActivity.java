/*
 * Shows a payment web page in a WebView and turns its outcome into PaymentListener callbacks. The
 * page URL is built from the PaymentBean extra: a prop purchase or a plain payment, plus an
 * optional code. The page reports its result by navigating to a "data:" URL holding JSON, which
 * shouldOverrideUrlLoading parses into success() or failure(). Load errors open a dialog whose OK
 * button also calls failure(). If neither ran, onDestroy calls cancel() and reports onCancel.
 */
package com.zalnolix.open.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

    public static final String PARAMS_PAYMENT_BEAN = "payment_bean";

    private WebView contentView;
    private ProgressBar loadingProgressBar;
    /**
     * Static slot set by start(); each instance copies it into listener at construction, so
     * callbacks stay with the screen that was started with them.
     */
    private static PaymentListener paymentListener;
    private final PaymentListener listener = paymentListener;
    /**
     * The dialog is built once and reused, and dialogMessage keeps the latest text so its OK
     * handler reports the current message.
     */
    private AlertDialog alertDialog;
    private String dialogMessage;

    public static void start(Context context, PaymentBean paymentBean, PaymentListener listener) {
        paymentListener = listener;
        Intent starter = new Intent(context, PaymentActivity.class);
        starter.putExtra(PARAMS_PAYMENT_BEAN, paymentBean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Stays empty unless the bean has both an access token and an openid; an empty URL makes
        // onCreate report failure and finish.
        String requestUrl = "";
        if (getIntent() != null) {
            PaymentBean paymentBean = getIntent().getParcelableExtra(PARAMS_PAYMENT_BEAN);
            System.out.println(paymentBean);
            boolean isBlankAccessToken = TextUtils.isBlank(paymentBean.getAccessToken());
            boolean isBlankOpenId = TextUtils.isBlank(paymentBean.getOpenId());
            if (!isBlankAccessToken && !isBlankOpenId) {
                // 如果是充值道具支付
                if (paymentBean.isProps()) {
                    // String.valueOf stops MessageFormat from adding digit grouping; with a
                    // default locale, 1000 passed as a number would appear as "1,000" in the URL.
                    // The placeholders are filled in order: item, amount or count, appId, token,
                    // openid.
                    requestUrl = MessageFormat.format(HttpConstant.httpApi.PAYMENT_URL, paymentBean.getPropCode(), String.valueOf(paymentBean.getPropNumber()), appId, paymentBean.getAccessToken(), paymentBean.getOpenId());
                } else {
                    // 非道具支付
                    requestUrl = MessageFormat.format(HttpConstant.httpApi.PAYMENT_NONPROPS_URL, paymentBean.getPayName(), String.valueOf(paymentBean.getTotalAmount()), appId, paymentBean.getAccessToken(), paymentBean.getOpenId());
                }

                boolean isBlankCode = TextUtils.isBlank(paymentBean.getCode());
                // The code is appended as an extra query parameter only when it is not blank.
                if (!isBlankCode) {
                    requestUrl += "&code=" + paymentBean.getCode();
                }
            }
        }

        loadingProgressBar = getView(R.id.loading_progressBar);

        contentView = getView(R.id.content_webView);
        WebSettings webSettings = contentView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
        webSettings.setJavaScriptEnabled(true);// 启用JavaScript
        webSettings.setSupportZoom(true);//允许缩放
        webSettings.setBuiltInZoomControls(true);//启用内置缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setUseWideViewPort(true);//扩大比例的缩放
        webSettings.setLoadWithOverviewMode(true);//自适应屏


        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean flag = false;
                if (android.text.TextUtils.isEmpty(url)) {
                    flag = super.shouldOverrideUrlLoading(view, url);
                } else {
                    // A "data:" URL carries the page's result, for example
                    // data:{"success":false,"msg":"..."}, and the "data:" text is removed before
                    // the rest is parsed as JSON.
                    if (url.startsWith("data:")) {
                        String jsonString = url.replace("data:", "");
                        try {
                            JSONObject resultJson = new JSONObject(jsonString);
                            boolean success = resultJson.getBoolean("success");
                            if (success) {
                                success();
                            } else {
                                // When "msg" is absent, the generic payment-failure string is
                                // reported instead.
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
                        // Ordinary links load inside the same WebView so the payment flow stays on
                        // this screen.
                        view.loadUrl(url);
                    }
                    flag = true;
                }
                return flag;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The dialog cannot be cancelled, so its OK button, which reports failure, is the
                // way out.
                showDialog(description);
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
                // The page's own title replaces the default payment title.
                setTopTitle(title);
            }
        });

        // An empty URL is reported as a failure, so the caller gets onFailure and not onCancel.
        if (TextUtils.isEmpty(requestUrl)) {
            Toast.makeText(this, "url is null", Toast.LENGTH_SHORT).show();
            failure(getString(R.string.failure_payment));
        } else {
            contentView.loadUrl(requestUrl);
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
    protected void onPause() {
        super.onPause();
        if (contentView != null) {
            contentView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and detached from its parent before destroy() and then set to
        // null, so the onResume and onPause guards skip it afterwards.
        if (contentView != null) {
            contentView.stopLoading();
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            contentView.removeAllViews();
            contentView.destroy();
            contentView = null;
        }
        cancel();
        // The static listener is cleared only on a real finish, and only if no newer start() has
        // replaced it.
        if (isFinishing() && paymentListener == listener) {
            paymentListener = null;
        }
    }

    /**
     * True until success() or failure() runs, so onDestroy's cancel() reports onCancel only when
     * no result was delivered.
     */
    private boolean isCancel = true;

    /**
     * Unlike the login screen, this finishes even when no listener is set.
     */
    private void success() {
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

    private void cancel() {
        if (listener != null && isCancel) {
            listener.onCancel();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_web;
    }

    @Override
    protected CharSequence getTopTitle() {
        return getString(R.string.title_payment);
    }

    private void showDialog(final String showMessage) {
        // Stored before the dialog is built or reused, so the OK handler reads the newest message
        // and not the one it was created with.
        dialogMessage = showMessage;
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.hint)
                    .setMessage(showMessage)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            failure(dialogMessage);
                        }
                    })
                    .create();
        }

        // setMessage runs on every call, so a reused dialog shows the current error text.
        alertDialog.setMessage(showMessage);

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        alertDialog.show();
    }

}
