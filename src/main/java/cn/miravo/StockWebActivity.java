/*
 * Hosts a WebView for the page URL passed in the posturl extra, with the header title taken from
 * the title extra. Before loading, loadUrl exchanges the stored login ticket for a service ticket
 * through an HTTP POST and appends it to the page URL as a ticket query parameter. The chrome
 * client mirrors page titles and load progress into the header and shows JavaScript alerts as
 * native dialogs. The view client keeps navigation inside the WebView and intercepts one fixed
 * callback URL that marks the account as opened. Back, from both the header arrow and the hardware
 * key, steps through WebView history before closing.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.miravo.constants.AppConstant;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;

public class StockWebActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView contentWebView;
	private String postUrl = "";
	private String title = "";
	private TextView titleTextView;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		if (this.getIntent() != null) {
			postUrl = this.getIntent().getStringExtra("posturl");
			title = this.getIntent().getStringExtra("title");
		}
		titleTextView = (TextView) this.findViewById(R.id.title_textView);
		if (titleTextView != null) {
			titleTextView.setText(title);
		}
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		// Visible from the start; onProgressChanged hides it once progress reaches 100.
		progressBar.setVisibility(View.VISIBLE);
		// 返回
		ImageView backImageView = (ImageView) this.findViewById(R.id.top_left_imageView);
		if (backImageView != null) {
			backImageView.setVisibility(View.VISIBLE);
			backImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (contentWebView != null && contentWebView.canGoBack()) {
						contentWebView.goBack();
					} else {
						finish();
					}
				}
			});
		}
		contentWebView = (WebView) this.findViewById(R.id.webView1);
		WebSettings webSettings = contentWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String showTitle) {
				super.onReceivedTitle(view, showTitle);
				// Blank page titles are ignored, so the title from the intent stays in place.
				if (StringUtils.isNotBlank(showTitle) && titleTextView != null) {
					titleTextView.setText(showTitle);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					// For example, 40 shows the bar at 40, and 100 hides it.
					if (newProgress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(newProgress);
					}
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String alert,
					final JsResult result) {
				// The alert is confirmed right after the dialog is shown, not when OK is tapped,
				// so page script continues at once. Returning true suppresses the WebView's own
				// alert.
				AlertDialog dialog = new AlertDialog.Builder(
						StockWebActivity.this, R.style.dialogTheme)
						.setTitle("提示").setMessage(alert).setCancelable(false)
						.setPositiveButton("确定", null).create();
				dialog.show();
				if (result != null) {
					result.confirm();
				}
				return true;

			}
		});
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				isLoading = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				isLoading = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is case-insensitive against the whole URL. It shows an account-opened
				// dialog whose only button stores "1" under KEY_STOCK_ACCOUNT_STATE and closes the
				// screen.
				if (!TextUtils.isEmpty(url)
						&& url.equalsIgnoreCase("zalnolix://open.account.success")) {
					AlertDialog dialog = new AlertDialog.Builder(
							StockWebActivity.this, R.style.dialogTheme)
							.setTitle("提示")
							.setMessage("开户成功.")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											PreferenceUtils
													.setPrefString(
															StockWebActivity.this,
															AppConstant.KEY_STOCK_ACCOUNT_STATE,
															"1");
											StockWebActivity.this.finish();
										}
									}).create();
					dialog.show();
				} else {
					// Every other URL loads in this same WebView, and returning true stops the
					// default handling.
					view.loadUrl(url);
				}
				return true;
			}
		});
		loadUrl();
	}

	private void loadUrl() {
		// A null or blank URL leaves the page empty with the progress bar still visible.
		if (null == postUrl || postUrl.trim().length() == 0) {
			return;
		}
		String resultTGT = PreferenceUtils.getPrefString(
				StockWebActivity.this, AppConstant.KEY_BASIC_TGT, "");
		// The ticket endpoint path ends with the stored login ticket, which is empty if none is
		// saved.
		String ticketsUrl = new StringBuilder("https://passport.example/m1/tickets").append(
				File.separator).append(resultTGT).toString();
		HashMap<String, String> params = new HashMap<String, String>();
		// The target page URL is sent as the service parameter, to obtain a ticket for that page.
		params.put("service", postUrl);
		ZalnolixHttpClient.post(StockWebActivity.this, ticketsUrl, params,
				new BaseResponseListener() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// A success callback with any status other than 200 does nothing.
						if (statusCode == 200) {
							String tempUrl;
							// Joins with & when the URL already has a query string, otherwise with
							// ?. For example, page?a=1 becomes page?a=1&ticket=T, and page becomes
							// page?ticket=T.
							if (postUrl.contains("?")) {
								tempUrl = new StringBuilder(postUrl).append(
										"&ticket=").append(responseString).toString();
							} else {
								tempUrl = new StringBuilder(postUrl).append(
										"?ticket=").append(responseString).toString();
							}
							try {
								if (contentWebView != null) {
									contentWebView.loadUrl(tempUrl);
									contentWebView.clearHistory();
								}
							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						// A 404 is treated as an expired login ticket and sends the user to
						// re-login through showTgtInvalid; any other failure only shows a toast.
						if (statusCode == 404) {
							showTgtInvalid("您的身份令牌已过期, 为了您的帐号安全, 请重新登录.");
						} else {
							ToastUtils.showLongToast(StockWebActivity.this, "数据加载失败, 请稍候再试...");
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (contentWebView != null) {
				// Stops and destroys the WebView, then drops the reference so that the null checks
				// elsewhere skip it afterwards.
				contentWebView.stopLoading();
				contentWebView.destroy();
				contentWebView = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasTaken = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same behaviour as the header arrow. The back key is always reported as handled,
			// while other keys go to the default handler.
			if (contentWebView != null && contentWebView.canGoBack()) {
				contentWebView.goBack();
			} else {
				finish();
			}
			hasTaken = true;
		} else {
			hasTaken = super.onKeyDown(keyCode, event);
		}
		return hasTaken;
	}
}
