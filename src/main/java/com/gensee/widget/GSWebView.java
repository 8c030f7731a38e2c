/*
 * A WebView that applies fixed settings and turns on cookie acceptance when built, then exposes
 * its common operations through WebViewBaseInterface. Both shorter constructors chain into the
 * three-argument one, so every instance gets the same setup. Most interface methods forward to the
 * matching WebView call; _syncCookies goes through CookieSyncManager instead.
 */
package com.gensee.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GSWebView extends WebView implements WebViewBaseInterface {

	public GSWebView(Context context) {
		this(context, null);
	}

	public GSWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Settings are applied before the constructor returns, so the first loadUrl already sees
		// them.
		initWebViewSettings();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true); // 支持cookie

		setClickable(true);
		// Returning true marks every long press as handled, so the WebView's own long-press
		// handling does not run.
		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}

	private void initWebViewSettings() {
		WebSettings webSetting = getSettings();
		webSetting.setAllowFileAccess(true);
		webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setSupportMultipleWindows(false);
		webSetting.setAppCacheEnabled(true);
		webSetting.setDomStorageEnabled(true);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setGeolocationEnabled(true);
		webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
		// Each getDir call creates the named private app directory if absent (mode 0 is
		// MODE_PRIVATE), giving cache, database and geolocation stores separate folders.
		webSetting.setAppCachePath(getContext().getDir("appcache", 0).getPath());
		webSetting.setDatabasePath(getContext().getDir("databases", 0).getPath());
		webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", 0).getPath());
		webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(true);
		webSetting.setTextZoom(100);
	}

	@Override
	public String _getUrl() {
		return this.getUrl();
	}

	@Override
	public void _loadUrl(String url) {
		this.loadUrl(url);
	}

	@Override
	public void _stopLoading() {
		this.stopLoading();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	public void _addJavascriptInterface(Object obj, String interfaceName) {
		this.addJavascriptInterface(obj, interfaceName);
	}

	@Override
	public void _clearHistory() {
		this.clearHistory();
	}

	@Override
	public void _requestFocus() {
		this.requestFocus();
	}

	@Override
	public void _reLoad() {
		this.reload();
	}

	@Override
	public void _clearCache(boolean includeDiskFiles) {
		this.clearCache(includeDiskFiles);
	}

	@Override
	public void _syncCookies() {
		// getInstance throws IllegalStateException unless createInstance ran first; repeated
		// createInstance calls return the existing singleton rather than building a new one.
		CookieSyncManager.createInstance(getContext());
		CookieSyncManager.getInstance().sync();
	}
}
