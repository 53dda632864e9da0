/*
 * Shows the try-out web pages in a WebView under a top bar. The bar starts with an empty title and
 * takes each loaded page's title, and its left button finishes the hosting activity.
 */
package com.iflytek.eclass.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.utilities.TopBar;

/**
 * Try-out of the app without an account: shows the try-out pages (UrlConfig.EXPERIENCE_URL).
 * The top bar takes the page's title; its left button closes the screen.
 */
public class ExperienceEClassFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common_webview, container, false);
		final TopBar topBar = (TopBar) v.findViewById(R.id.top_bar);
		topBar.setLeftText(R.string.label_return);
		// The title starts empty because onReceivedTitle below fills it once the page reports one.
		topBar.init(true, "", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		WebView mWebView = (WebView) v.findViewById(R.id.web_view);
		// Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
		// to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				topBar.setTitle(title);
			}
		});
		mWebView.loadUrl(UrlConfig.EXPERIENCE_URL);
		return v;
	}
}
