/*
 * Web view operations that callers use through this interface, whatever the concrete view class.
 */
package com.gensee.widget;

public interface WebViewBaseInterface {

	public String _getUrl();

	public void _loadUrl(String url);

	public void _stopLoading();

	public void _addJavascriptInterface(Object obj, String interfaceName);

	public void _clearHistory();

	public void _requestFocus();

	public void _reLoad();

	public void _clearCache(boolean includeDiskFiles);

	public void _syncCookies();
}
