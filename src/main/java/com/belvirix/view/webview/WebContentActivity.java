/*
 * Shows a web page inside a WebView under a title bar that has a back button and an
 * open-externally button. onCreate binds the views, configures the WebView, then loads the
 * "webUrl" extra from the launching Intent and shows the optional "title" extra. The two inner
 * client classes route WebView events back to the activity. A navigation shows the progress bar
 * and may set the stored cookie, a finished page hides the bar and records mCurrentUrl, and a
 * received title replaces the header text. mCurrentUrl is what the right button passes to an
 * outside viewer.
 */
package com.belvirix.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.app.TXYActivity;
import com.belvirix.app.TXYApplication;

public class WebContentActivity extends TXYActivity implements
		View.OnClickListener {

	public static final String BROWSER_KEY = "browser_url";
	/**
	 * Only its host is used, by isSiteUrl, to decide which URLs get the stored cookie.
	 */
	public static final String DEFAULT = "http://www.kidsite.example/";

	private ProgressBar mProgress;
	private WebView mWebView;
	private CookieManager cookie;
	/**
	 * Replaced by initData before the first load, then by each overridable navigation and each
	 * finished page.
	 */
	private String mCurrentUrl = DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Order matters: initView binds mWebView, mProgress and topTitle, which the later steps
		// use, and initWebView sets cookie before initData's onUrlLoading needs it.
		initView();
		initWebView();
		initData();
		initEvent();
	}

	private void initView() {
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setBackgroundResource(R.drawable.btn_back_selector);
		topTitle = (TextView) findViewById(R.id.top_title);
		topRight = (ImageView) findViewById(R.id.top_right);

		mWebView = (WebView) findViewById(R.id.webview);
		mProgress = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled" })
	private void initWebView() {

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条一点空间，有滚动条
		
		//读取cookie信息
		cookie = CookieManager.getInstance();

		// 拿到webView 所有的设置
		WebSettings webSettings = mWebView.getSettings();
		// 设置使用javaScript
		webSettings.setJavaScriptEnabled(true);
		// 设置优先使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 设置可缩放
		webSettings.setBuiltInZoomControls(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setDisplayZoomControls仅支持Android 3.0（API level 11）以上
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setDisplayZoomControls(false);
		}
		// On Lollipop and later, a secure page will not load insecure subresources.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// Text autosizing is used where supported; older versions fall back to NORMAL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			mWebView.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.NORMAL);
		}

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		// 适配屏幕宽度
		mWebView.getSettings().setUseWideViewPort(true);
		// With the wide viewport enabled, pages open zoomed out to fit the screen width.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setBlockNetworkImage(false);
	}

	private void initData() {
		Intent intent = this.getIntent();
		// Without a title extra, the header keeps its current text until onWebTitle sets the page
		// title.
		String title = intent.getStringExtra("title");
		if (title != null) {
			topTitle.setText(title);
		}

		// A missing extra leaves mCurrentUrl null; isSiteUrl then returns false, so no cookie is
		// set.
		mCurrentUrl = intent.getStringExtra("webUrl");
		Log.v("WebContentActivity", "webUrl is " + mCurrentUrl);
		// shouldOverrideUrlLoading is not called for this first load.
		onUrlLoading(mWebView, mCurrentUrl);
		mWebView.loadUrl(mCurrentUrl);
	}

	private void initEvent() {
		topBack.setOnClickListener(this);
		topRight.setOnClickListener(this);
	}

	// 复写回退事件，让用户点击后能返回到webView的上一个界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back steps through page history while there is any. Other keys, and Back on the first
		// page, go to the superclass handler, whose result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
				this.finishActivity();
			}
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			this.finishActivity();
			break;
		case R.id.top_right:
			try {
				// Any failure, such as no app able to open the address, shows a short toast
				// instead.
				Uri uri = Uri.parse(mCurrentUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				TXYApplication.showToastShort("网页地址错误");
			}
			break;
		}

	}

	/**
	 * Shows the progress bar. Only for the site's own host, and only when one is stored, does it
	 * attach the app's stored cookie to the URL.
	 */
	protected void onUrlLoading(WebView view, String url) {
		mProgress.setVisibility(View.VISIBLE);
		// The stored cookie is read on every navigation, so an updated value applies to the next
		// site page.
		String value = TXYApplication.getInstance().getProperty("cookie");
		if (isSiteUrl(url) && value != null) {
			cookie.setCookie(url, value);
		}
	}

	private static boolean isSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		// Requires http or https and an exact, case-insensitive host match. A subdomain of the
		// site, or the same host under another scheme, returns false.
		return host != null
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host.equalsIgnoreCase(Uri.parse(DEFAULT).getHost());
	}

	protected void onWebTitle(WebView view, String title) {
		if (this != null && mWebView != null) {
			// Shows the WebView's current title rather than the title argument.
			topTitle.setText(mWebView.getTitle());
		}
	}

	protected void onWebIcon(WebView view, Bitmap icon) {
	}

	protected void onUrlFinished(WebView view, String url) {
		// Records the URL the page actually finished on, so the right button opens where the view
		// ended up after any redirects.
		mCurrentUrl = url;
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * for webView
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Forwarded so the page's processing resumes and pauses together with the activity.
		mWebView.onResume();
	}

	/**
	 * for webView
	 */
	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	/**
	 * for webView
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView must not be used after destroy.
		mWebView.destroy(); // 销毁webView
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			onWebTitle(view, title);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
			onWebIcon(view, icon);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is hidden once progress passes 95, which can happen before onPageFinished.
			if (newProgress > 95) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Sets the cookie and shows the bar before the load. Returning the superclass result
			// leaves the load to the WebView.
			onUrlLoading(view, url);
			boolean ret = super.shouldOverrideUrlLoading(view, url);

			mCurrentUrl = url;
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.v("WebContnetActivity", "errorCode: " + errorCode
					+ ",  description: " + description);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			onUrlFinished(view, url);
		}
	}
}
