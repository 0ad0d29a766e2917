/*
 * Shows the online service page: a title bar whose back area closes the screen, and a WebView that
 * loads the help URL from PayConfigHelper when one is set. Links clicked in the page load in the
 * same WebView, except tel: links, which open the phone dialer. The back key steps back through
 * the page history before it reaches the activity, and release takes the WebView down.
 */
package com.fentenix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.view.TitleBarManageUI;

import java.util.Map;

/**
 *类说明  在线客服
 */
public class ServiceCenterActivity extends BaseActivity{
	
	private TitleBarManageUI titleBar;
	private RelativeLayout titleBackLayout;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and views are found by resource name through ResourceLookup rather than by R
		// constants.
		this.setContentView(ResourceLookup.getLayoutId(this, "ipay_ui_service_center_layout"));
		//初始化标题栏
		View titleView = findViewById(ResourceLookup.getId(this, "title_bar"));
		titleBar = new TitleBarManageUI(this, titleView);
		titleBar.setMasterTitle("示例服务中心");
		titleBar.setSubTitle(ResourceLookup.getStringId(this, "ipay_title_tv_sub"));
		// 返回按钮位于标题栏布局内
		titleBackLayout = (RelativeLayout) titleView.findViewById(ResourceLookup
				.getId(this, "title_bar_layout_back"));
		// The back area finishes the activity directly, skipping both onBackPressed and the page
		// history.
		titleBackLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ServiceCenterActivity.this.finish();
			}
		});
		
		//调用H5访问
		webView = (WebView) findViewById(ResourceLookup.getId(this, "aipay_service_view"));
		// Replaces the layout params so the WebView fills its parent in both directions.
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		final WebSettings settings = webView.getSettings();
		// JavaScript is on for the help page, and the built-in zoom controls are off.
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		String url = PayConfigHelper.getInstance().getHelpUrl();
		// With no help URL set, nothing is loaded and the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			loadUrl(url);
		}
	}
	
	/**
	 * Both home handlers are left empty, so home presses get no extra handling on this screen.
	 */
	@Override
	public void onHomePressed() {
		
	}

	@Override
	public void onHomeLongPressed() {
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	

	/**
	 * Both loadUrl overloads do nothing while the WebView has not yet been found, for example
	 * before onCreate has run.
	 */
	public void loadUrl(String url){
		if(webView!=null){
			webView.loadUrl(url);
		}
	}
	
	public void loadUrl(String url, Map extraHeaders){
		if(webView!=null){
			webView.loadUrl(url, extraHeaders);
		}
	}
	
	/**
	 * Removes the child views and then destroys the WebView, so call it only once the page will
	 * not be loaded again.
	 */
	public void release(){
		if(webView != null){
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
	WebChromeClient chromeClient = new WebChromeClient(){
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Logs load progress, from 0 to 100, at debug level.
			Log.d("", "progress:"+newProgress);
		}

	};
	
	WebViewClient webViewClient = new WebViewClient(){
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A tel: link goes to the dialer with the number filled in but not yet called, and
			// every other URL loads in this WebView. Returning true in both cases tells the
			// WebView that the navigation has already been handled.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				ServiceCenterActivity.this.startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// While the page has history, the back key goes to the previous page, once per press
			// (its down event). At the first page the key is passed on, which can end the activity.
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					&& view.canGoBack()) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					view.goBack();
				}
				return true;	
			}
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
}
