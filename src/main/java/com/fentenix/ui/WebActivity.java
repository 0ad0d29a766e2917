/*
 * Shows one web page, whose URL arrives as an Intent extra, in a WebView under a title bar with a
 * back area. The orientation is read from shared preferences. Both the hardware back key and the
 * title-bar back area step back through the page history first and close the screen only when
 * there is no history left. Every layout and view id is looked up by name through ResourceLookup.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.ui.resource.ResourceLookup;

public class WebActivity extends Activity implements View.OnClickListener{


	private WebView webView;

	private TextView titleView;
	
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing key yields 1, so the screen is portrait unless the stored value is exactly 0,
		// which selects landscape.
		int landstate = getSharedPreferences("fentenix_config",Context.MODE_PRIVATE).getInt("mark_landscape",1);
		if (landstate == 0){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The layout must be set before the findViewById calls below, or they would find nothing.
		this.setContentView(ResourceLookup.getLayoutId(this, "ipay_openid_webview_layout"));
	
		String urlString = getIntent().getStringExtra("PARAM_REQUIRED_STRING_URL");
		
		
		webView = (WebView)this.findViewById(ResourceLookup.getId(this, "about_contents"));
		
		titleView = (TextView)this.findViewById(ResourceLookup.getId(this, "tv_left_title_master"));
		backLayout = (RelativeLayout)this.findViewById(ResourceLookup.getId(this, "title_bar_layout_back"));
		backLayout.setOnClickListener(this);
		titleView.setText("返回游戏");
		
		// A null or empty URL never configures the WebView; it shows a centered toast and finishes
		// the activity straight away.
		if( urlString != null && !"".equals(urlString)){
			
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			WebSettings settings = webView.getSettings();
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
			webView.loadUrl(urlString);
		}else{
			Toast toast=Toast.makeText(this, "网络错误！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Walks back through pages loaded inside the WebView before letting the default behavior
		// close the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The id is compared with the one looked up by name, because only the back layout
		// registers this activity as its click listener.
		if (v.getId() == ResourceLookup.getId(this, "title_bar_layout_back")) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	}

}
