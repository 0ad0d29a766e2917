/*
 * Shows a full-screen WebView dialog for a payment URL and reports the outcome through
 * ITenPayWebViewCallback. A navigation whose URL starts with callBackUrl stops loading and becomes
 * PaySuccess when the URL contains pay_result=0, and PayCancel(false) otherwise. A page load error
 * becomes PayError. The back key walks the WebView history before reporting PayCancel(true). A
 * spinner ProgressDialog shows while pages load, and SetPayCallback has to be called before the
 * callback URL can be reached, since that path calls the callback without a null check.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fentenix.utils.AppLog;

public class TenPayWebViewDialog extends Dialog {

	private static final String TAG = TenPayWebViewDialog.class.getSimpleName();
	private WebView webView;
	private Activity activity;
	private String url;

	private ProgressDialog progressDialog;
	/**
	 * This prefix is matched with startsWith against every navigated URL, and SetCallBackUrl
	 * replaces it.
	 */
	private String callBackUrl = "http://www.paysdk.example/";
	private ITenPayWebViewCallback callback;

	public void SetCallBackUrl(String value) {
		this.callBackUrl = value;
	}

	/**
	 * PayCancel receives true when the user presses back with no history left, and false when the
	 * callback URL lacks pay_result=0.
	 */
	public interface ITenPayWebViewCallback {
		public void PaySuccess();

		public void PayCancel(boolean bCancelByuser);

		public void PayError(String strError);
	};

	public void SetPayCallback(ITenPayWebViewCallback callback) {
		this.callback = callback;
	}

	public TenPayWebViewDialog(Activity activity, String url) {
		super(activity);
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setLayoutParams(params);

		// The WebView is built on the activity rather than on the dialog's context.
		webView = new WebView(activity);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		relativeLayout.addView(webView);
		addContentView(relativeLayout, params);
		webView.loadUrl(this.url);
		AppLog.error("webview loading。。。");

		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		this.InitProcessDialog();

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				AppLog.error("onPageStarted url "+ url);
				// The null check matters because reaching the callback URL sets progressDialog to
				// null, after which later page events skip the spinner.
				if(progressDialog != null )
					progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				AppLog.debug("onPageFinished url "+ url);
				if(progressDialog != null )
					progressDialog.dismiss();

				super.onPageFinished(view, url);
			}
			// 跳转到回调地址时停止加载，并根据 pay_result 通知支付结果
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				AppLog.trace(TAG, "shouldOverrideUrlLoading",
						"shouldOverrideUrlLoading loading url " + url);

				if (url.startsWith(callBackUrl)) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					view.stopLoading();
					if ( url.contains("pay_result=0") )
					{
						callback.PaySuccess();
					}
					else
					{
						callback.PayCancel(false);
					}
				}
				// The super result is returned for every URL, the callback URL included, and the
				// stopLoading call above is what halts the callback page.
				return super.shouldOverrideUrlLoading(view, url);
			};
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				AppLog.error("onReceivedError failingUrl "+ failingUrl + " errorCode:" + errorCode);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
				// The description comes from the WebView and is passed through unchanged, and only
				// when a callback is set.
				if(callback !=null )
					callback.PayError(description);
			}

			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses every SSL error, so such a page does not load and no pay
				// callback comes from this method.
				handler.cancel();
			}

		});
	}

	private void InitProcessDialog() {
		// The spinner is created only once, from onCreate, so after the callback URL nulls it
		// nothing recreates it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this.activity);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("加载中...");
			progressDialog.setIndeterminate(false);
			// The spinner is not cancelable, so it closes only on page finish, on a load error or
			// at the callback URL.
			progressDialog.setCancelable(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		AppLog.trace("TenPayWebViewDialog", "onKeyDown",
				"onKeyDown curr url:" + webView.getUrl());

		// 监听返回键,如果有页面可以回退就回退,否则退出webview
		if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		}

		if (callback != null && keyCode == KeyEvent.KEYCODE_BACK) {
			callback.PayCancel(true);
		}

		return super.onKeyDown(keyCode, event);
	}
}
