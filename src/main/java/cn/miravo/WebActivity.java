/*
 * Shows one web page in a WebView, taking the page title and URL from the launching Intent extras
 * "title" and "posturl". onCreate sets up the header back icon, the WebView clients and a download
 * handler, then calls loadUrl. The header back icon and the hardware back key both step back
 * through WebView history, and finish the activity once no history is left. The inner chrome
 * client drives the progress bar and the title text, and keeps the latest JavaScript alert dialog
 * so that onCloseWindow and onDestroy can dismiss it.
 */
package cn.miravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

public class WebActivity extends Activity{
	/**
	 * Both start empty, but onCreate overwrites them with the Intent extras, which are null when
	 * an extra is absent; loadUrl skips a null or empty URL.
	 */
	private String title="",postUrl="";
	private WebView mWebView;
	private TextView _TitleTextView;
	private ProgressBar progressbar;
	/**
	 * Kept as a field so that onDestroy can reach the alert dialog the client holds.
	 */
	private PageWebChromeClient chromeClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		if(getIntent()!=null){
			title = getIntent().getStringExtra("title");
			postUrl = getIntent().getStringExtra("posturl");
		}

		_TitleTextView = (TextView) findViewById(R.id.title_textView);
		if(_TitleTextView!=null){
			_TitleTextView.setText(title);
		}
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);
		//操作按钮
		ImageView _TopLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
		if(_TopLeftImageView!=null){
			_TopLeftImageView.setVisibility(View.VISIBLE);
			// Uses the same rule as onKeyDown: go back in WebView history if possible, otherwise
			// close the activity. mWebView is assigned further down in onCreate, and the null
			// check covers the time before that.
			_TopLeftImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mWebView!=null && mWebView.canGoBack()){
						mWebView.goBack();
					}else{
						finish();
					}
				}
			});
		}
		//初始化web
		mWebView = (WebView) findViewById(R.id.webView1);
		// With a WebViewClient set, links stay inside this WebView instead of opening an external
		// browser. PageWebViewClient decides where each link goes.
		mWebView.setWebViewClient(new PageWebViewClient());
		chromeClient = new PageWebChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Downloads are passed to whichever app handles ACTION_VIEW for the URL. If no activity
		// can be started, a long toast is shown instead.
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				try{
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}catch (Exception e){
					ToastUtils.showLongToast(WebActivity.this,"未获取到文件下载工具...");
				}
			}
		});

		loadUrl();
	}

	private void loadUrl(){
		// clearHistory after loadUrl makes the requested page the bottom of the back stack, so a
		// back press on it finishes the activity. Any exception is ignored.
		if(!TextUtils.isEmpty(postUrl)){
			try{
				if(mWebView!=null){
					mWebView.loadUrl(postUrl);
					mWebView.clearHistory();
				}
			}catch (Exception e){}
		}
	}

	@Override
	protected void onDestroy() {
		try{
			// A page alert still open is dismissed, and the WebView is stopped and destroyed,
			// before super.onDestroy. Any exception is ignored so the superclass call always runs.
			if(chromeClient!=null && chromeClient.alertDialog!=null && chromeClient.alertDialog.isShowing()){
				chromeClient.alertDialog.dismiss();
			}
			if(mWebView!=null){
				mWebView.stopLoading();
				mWebView.destroy();
			}
		}catch (Exception e){}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press is consumed by returning true, whether it navigates back or finishes.
		// Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mWebView!=null && mWebView.canGoBack()){
				mWebView.goBack();
			}else {
				finish();
			}
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.startsWith("tmast://")){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				}catch (Exception e){
					ToastUtils.showLongToast(WebActivity.this, "未安装应用宝或应用宝打开失败...");
				}

			}else{
				view.loadUrl(url);
			}
            return true;
        }
    }

	private class PageWebChromeClient extends WebChromeClient {
		
		
		private AlertDialog alertDialog;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(progressbar!=null){
				// At 100 the bar is hidden, and any lower value shows it again, so a later page
				// load brings the bar back.
				if(newProgress==100){
					progressbar.setVisibility(View.GONE);
				}else{
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
		/**
		 * 启用支持 JavaScript 的 window.alert 对话框
		 *
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
			// Returning true means the page's alert is handled here, and the page's script waits
			// until result.confirm() runs from the OK button.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WebActivity.this);
			builder.setTitle("提示");
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});

			// Not cancelable, so the dialog closes only through OK, which is the path that
			// confirms the result.
			builder.setCancelable(false);
			// Each alert overwrites the field, so only the latest dialog can be dismissed by
			// onCloseWindow or onDestroy.
			alertDialog = builder.create();
			alertDialog.show();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			super.onCloseWindow(window);
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String showTitle) {
			super.onReceivedTitle(view, showTitle);
			// A page title replaces the Intent title only when it is not blank, so an untitled
			// page keeps the title the activity was launched with.
			if(StringUtils.isNotBlank(showTitle) && _TitleTextView!=null){
				_TitleTextView.setText(showTitle);
			}
		}
		
	}
}
