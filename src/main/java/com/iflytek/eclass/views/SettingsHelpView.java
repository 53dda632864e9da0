package com.iflytek.eclass.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.utilities.TopBar;

/**
 * Help of the settings: shows the help page (UrlConfig.SETTING_HELP) under a top bar that takes
 * the page's title and whose left button closes the screen.
 */
public class SettingsHelpView extends InsideActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_common_webview);
		final TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setLeftText(R.string.label_return);
		topBar.init(true, "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				topBar.setTitle(title);
			}
		});
		webView.loadUrl(UrlConfig.SETTING_HELP);
	}
}
