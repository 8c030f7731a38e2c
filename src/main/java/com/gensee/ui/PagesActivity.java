/*
 * Hosts the school's web pages. On create it reads the saved login and school from PreferUtil,
 * builds one tab view per TabItem, and loads the first tab's URL into a GSWebView, or the login
 * URL when there are no tabs. Page scripts see a GSEClassApi built with this activity, and the
 * public methods below take its login, logout, payment and log-upload calls. loginInfoEntity is
 * the state those calls update. The tab icon is fetched through HttpDownloadProxy, and its
 * completion callback draws the same downloaded file on every tab.
 */
package com.gensee.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.eschool.api.GSEClassApi;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.entity.TabItem;
import com.gensee.net.HttpDownloadProxy;
import com.gensee.ui.holder.ChangeSchoolHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.widget.GSWebView;
import com.gensee.wentao.R;

import java.io.File;

/**
 * 云校的网页：标签页显示学校的页面，页面通过GSEClassApi回调登录、退出、上课、支付、发日志
 */
public class PagesActivity extends BaseActivity implements HttpDownloadProxy.OnTabIconDownloadListener {
    private static final String TAG = "PagesActivity";

    private GSWebView webView;
    private LinearLayout lyTabs;
    private SchoolInfoEntity schoolInfo;
    /**
     * Current page login: null until restored from preferences or set by onLoginSuccess, and null
     * again after logout.
     */
    private LoginInfoEntity loginInfoEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pages);
        webView = (GSWebView) findViewById(R.id.pages_web_view);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach a GSEClassApi bound to this activity under the IGSEClassApi.JS_ALIAS
        // name.
        webView._addJavascriptInterface(new GSEClassApi(this), IGSEClassApi.JS_ALIAS);
        lyTabs = (LinearLayout) findViewById(R.id.pages_tabs);
        new ChangeSchoolHolder(findViewById(R.id.pages_change_school), findViewById(R.id.pages_root));

        loginInfoEntity = (LoginInfoEntity) PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        Object school = PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        // instanceof is false for null as well, so a missing or wrong-typed entry leaves
        // schoolInfo null and loads no page.
        if (school instanceof SchoolInfoEntity) {
            schoolInfo = (SchoolInfoEntity) school;
            showSchool();
        } else {
            GenseeLog.w(TAG, "no school stored");
        }
    }

    private void showSchool() {
        setTitle(schoolInfo.getName());
        // Cleared first so that calling showSchool again does not duplicate tabs.
        lyTabs.removeAllViews();
        if (schoolInfo.getTabItems() != null) {
            for (final TabItem item : schoolInfo.getTabItems()) {
                TextView tab = (TextView) getLayoutInflater().inflate(R.layout.pages_tab_item, lyTabs, false);
                tab.setText(item.getName());
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is final, so each listener keeps its own tab's URL.
                        selectTab(v, item.getUrl());
                    }
                });
                lyTabs.addView(tab);
            }
        }
        // With at least one tab the first is clicked; with none, the login URL is loaded if
        // present, and otherwise nothing is loaded.
        if (lyTabs.getChildCount() > 0) {
            // performClick goes through the same listener, so the first tab is selected and loaded
            // exactly as if the user had tapped it.
            lyTabs.getChildAt(0).performClick();
        } else if (!TextUtils.isEmpty(schoolInfo.getLoginUrl())) {
            webView._loadUrl(schoolInfo.getLoginUrl());
        }
        if (!TextUtils.isEmpty(schoolInfo.getTabIconUrl())) {
            // The listener is a static field, so it is set before the download starts; a later
            // PagesActivity replaces it.
            HttpDownloadProxy.onTabIconDownloadListener = this;
            HttpDownloadProxy.httpDownloadTabIcon(schoolInfo.getTabIconUrl());
        }
    }

    private void selectTab(View tab, String url) {
        for (int i = 0; i < lyTabs.getChildCount(); i++) {
            // Only the clicked view ends up selected; every other tab is cleared.
            lyTabs.getChildAt(i).setSelected(lyTabs.getChildAt(i) == tab);
        }
        webView._loadUrl(url);
    }

    public GSWebView getWebView() {
        return webView;
    }

    @Override
    public void onIconDownloadComplet() {
        // The file name comes from HttpDownloadProxy.TAB_ICON_FILE_NAME, so it must match the
        // place where the download writes inside the app's files dir.
        final File icon = new File(getFilesDir(), HttpDownloadProxy.TAB_ICON_FILE_NAME);
        // Views are changed only inside runOnUiThread, so this callback may arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Icon edge length: 20 dp converted to pixels for this screen.
                int size = GenseeUtils.dp2px(PagesActivity.this, 20);
                for (int i = 0; i < lyTabs.getChildCount(); i++) {
                    // Decoded once per tab. It is null when the file is missing or cannot be
                    // decoded, and that tab then gets no icon.
                    Drawable d = Drawable.createFromPath(icon.getAbsolutePath());
                    if (d != null) {
                        // setCompoundDrawables draws nothing without bounds, so they are set
                        // first; the icon goes above the text.
                        d.setBounds(0, 0, size, size);
                        ((TextView) lyTabs.getChildAt(i)).setCompoundDrawables(null, d, null, null);
                    }
                }
            }
        });
    }

    public LoginInfoEntity getLoginInfoEntity() {
        return loginInfoEntity;
    }

    /** 页面登录成功（已由GSEClassApi保存），之后的上课用此用户 */
    public void onLoginSuccess(LoginInfoEntity entity) {
        GenseeLog.i(TAG, "onLoginSuccess " + entity.getUsername());
        loginInfoEntity = entity;
    }

    /** 页面退出登录，转到页面给出的地址 */
    public void onLogoutResp(final String exitTo) {
        GenseeLog.i(TAG, "onLogoutResp exitTo = " + exitTo);
        // Cleared both in memory and in preferences, so the next onCreate does not restore the old
        // login.
        loginInfoEntity = null;
        PreferUtil.getIns().removeKey("KEY_LOGIN_INFO");
        if (!TextUtils.isEmpty(exitTo)) {
            // Without an exitTo address the current page stays loaded.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView._loadUrl(exitTo);
                }
            });
        }
    }

    /** 页面要求上传日志 */
    public void onSendErrorMsg() {
        GenseeUtils.directSendLog(this, false, "eschool page", null);
    }

    /** 支付结果回传给页面的onPayResp */
    public void onPayResp(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Calls the page's pay callback by loading the constant followed by the JSON in
                // parentheses. json goes in unquoted, so it must already be a valid script
                // expression; for example {"code":0} produces the constant followed by
                // ({"code":0}).
                webView._loadUrl(IGSEClassApi.JAVA_CALL_JS_METHOD_ON_PAY_RESP + "(" + json + ")");
            }
        });
    }

    /** 换学校前清除网页的缓存、历史和cookie */
    public void cleanWebViewData() {
        // Cache, history and cookies are cleared in that order, and the cookie sync runs after the
        // removal call.
        webView._clearCache(true);
        webView._clearHistory();
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        webView._syncCookies();
    }
}
