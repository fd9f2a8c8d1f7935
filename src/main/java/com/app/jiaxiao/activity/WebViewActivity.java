/*
 * Shows the title extra and loads the url extra, passed through AppUtil.toServer, in an embedded
 * WebView.
 */
package com.app.jiaxiao.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.BaseActivity;
import com.app.jiaxiao.tag.ViewInject;
import com.app.jiaxiao.util.AppUtil;

/**
 * 网页：extras title、url
 */
public class WebViewActivity extends BaseActivity {
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;
	@ViewInject(R.id.webview)
	private WebView mWebView;

	@Override
	protected int getLayoutId() {
		return R.layout.webview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mNavTitle.setText(mIntent.getStringExtra("title"));
		// 链接在本页内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(AppUtil.toServer(mIntent.getStringExtra("url")));
	}
}
