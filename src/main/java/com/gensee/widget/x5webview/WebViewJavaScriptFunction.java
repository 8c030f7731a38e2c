/*
 * Single-method callback that receives a tag string through onJsFunctionCalled.
 */
package com.gensee.widget.x5webview;

public interface WebViewJavaScriptFunction {
    public void onJsFunctionCalled(String tag);
}
