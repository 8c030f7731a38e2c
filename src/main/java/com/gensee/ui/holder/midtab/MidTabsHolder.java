/*
 * Drives a row of up to three clickable tab containers (doc, chat, Q&A). It keeps one of them
 * styled as selected and stores that container's view id in activeTabId. initComp finds the views
 * by resource name and routes container clicks to onClick. onClick forwards each click to an
 * optional outside listener, clears the chat red dot when chat is chosen, and restyles every tab
 * through activeTab. layout picks the first tab either from the PlayerLive flags or from the id
 * that onSaveInstence saved. onNewChatMsg posts a red dot onto the chat tab unless that tab is
 * active or the chat is already on screen.
 */
package com.gensee.ui.holder.midtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

public class MidTabsHolder extends BaseHolder implements ChatHolder.OnNewChatMsgListener {
    /**
     * Bundle key under which the selected container's view id is saved and then restored.
     */
    private static final String ACTIVE_ID = "activeid_key";

    /**
     * Indexes 1 to 3 map to lyTab1 to lyTab3 in activeTab(int, String) and updateTabText; any
     * other value matches no branch there.
     */
    public static final byte ACTIVE_TAB1 = 1;
    public static final byte ACTIVE_TAB2 = 2;
    public static final byte ACTIVE_TAB3 = 3;
    public static final byte ACTIVE_TAB4 = 4;

    protected Button tab1;
    protected Button tab2;
    protected Button tab3;

    protected RelativeLayout lyTab1;
    protected RelativeLayout lyTab2;
    protected RelativeLayout lyTab3;

    /**
     * Holds a container's view id (lyTabN.getId()), not a 1 to 4 index, so it is compared against
     * ResManager ids.
     */
    protected int activeTabId;

    /**
     * Taken from the info object in initComp; when it is null, clicks only restyle the tabs.
     */
    protected View.OnClickListener mListener;

    public MidTabsHolder(View rootView, Object info) {
        super(rootView, info);
    }

    public MidTabsHolder(LayoutInflater inflater, int layoutIrd, Object info) {
        super(inflater, layoutIrd, info);
    }

    @Override
    public void onClick(View v) {
        // The outer listener runs before activeTabId changes, so during that call getAcitiveId
        // still returns the previously selected tab's id.
        if (mListener != null) {
            mListener.onClick(v);
        }

        // Only the lyTab containers are wired to this holder, so v's id is always a container id.
        activeTabId = v.getId();
        // Opening the chat tab counts as reading it, so both the local red dot and the activity's
        // red dot are cleared.
        if (activeTabId == lyTab2.getId()) {
            showChatRedPoint(false);
            if (getContext() instanceof LiveActivity) {
                ((LiveActivity) getContext()).hideRedPoint();
            }
        }

        activeTab(v);
    }

    @Override
    protected void initData(Object info) {
    }

    @Override
    protected void initComp(Object info) {
        // info does double duty: if it implements OnClickListener it also receives every tab
        // click.
        if (info instanceof View.OnClickListener) {
            mListener = (View.OnClickListener) info;
        }
        tab1 = (Button) findViewById(ResManager.getId("btnTab1"));
        tab2 = (Button) findViewById(ResManager.getId("btnTab2"));
        tab3 = (Button) findViewById(ResManager.getId("btnTab3"));
        lyTab1 = (RelativeLayout) findViewById(ResManager.getId("lyTab1"));
        lyTab2 = (RelativeLayout) findViewById(ResManager.getId("lyTab2"));
        lyTab3 = (RelativeLayout) findViewById(ResManager.getId("lyTab3"));
        // lyTab1 and lyTab2 must be present in the layout, while lyTab3 may be absent and is
        // null-checked here and in activeTab(View), showTabs and updateTabText.
        lyTab1.setOnClickListener(this);
        lyTab2.setOnClickListener(this);
        if (lyTab3 != null) {
            lyTab3.setOnClickListener(this);
        }

        View rootView = findViewById(ResManager.getId("midTabs"));
        rootView.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getDrawableId("tab_nor_bg")));//设置背景
        // The red dot view may be missing, and showChatRedPoint tolerates a null.
        ivTab2Red =  (ImageView) findViewById(ResManager.getId("ivTab2Red"));

    }

    @Override
    public void layout(Bundle savedInstance) {
        // On a fresh start the first enabled tab in the order doc, chat, Q&A is selected with its
        // title; if none is enabled, activeTabId stays unchanged and no tab is styled.
        if (null == savedInstance) {
            if (PlayerLive.getIns().isShowDoc()) {
                activeTabId = ResManager.getId("lyTab1");
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));
            } else if (PlayerLive.getIns().isShowChat()) {
                activeTabId = ResManager.getId("lyTab2");
                activeTab(ACTIVE_TAB2, getString(ResManager.getStringId("chat")));
            } else if (PlayerLive.getIns().isShowQa()) {
                activeTabId = ResManager.getId("lyTab3");
                activeTab(ACTIVE_TAB3, getString(ResManager.getStringId("qa")));
            }
        } else {
            // A missing key defaults to lyTab1; the chat and Q&A tabs are restored with null text,
            // so their current labels are kept.
            activeTabId = savedInstance.getInt(ACTIVE_ID, ResManager.getId("lyTab1"));
            if (activeTabId == ResManager.getId("lyTab1")) {
                activeTab(ACTIVE_TAB1, getString(ResManager.getStringId("doc")));
            } else if (activeTabId == ResManager.getId("lyTab2")) {
                activeTab(ACTIVE_TAB2, null);
            } else if (activeTabId == ResManager.getId("lyTab3")) {
                activeTab(ACTIVE_TAB3, null);
            }
        }
    }

    @Override
    public void onSaveInstence(Bundle outState) {
        outState.putInt(ACTIVE_ID, activeTabId);
    }

    /**
     * Sets only the label at the given index, so updateTabText(2, "Chat") changes tab2 alone;
     * other indexes just cancel the animation.
     */
    public void updateTabText(int index, String text) {
        switch (index) {
            case ACTIVE_TAB1:
                tab1.setText(text);
                break;
            case ACTIVE_TAB2:
                tab2.setText(text);
                break;
            case ACTIVE_TAB3:
                if (tab3 != null) {
                    tab3.setText(text);
                }
                break;
        }
        cancelAnimation();
    }

    /**
     * Empty hook, called before every restyle and after each label change, that subclasses can
     * override to stop a tab animation.
     */
    protected void cancelAnimation() {
    }

    /**
     * A null or empty text keeps the button's current label.
     */
    protected void activeTab(int type, String text) {
        if (type == ACTIVE_TAB1) {
            activeTab(lyTab1);
            if (text != null && !"".equals(text)) {
                tab1.setText(text);
            }
        } else if (type == ACTIVE_TAB2) {
            activeTab(lyTab2);
            if (text != null && !"".equals(text)) {
                tab2.setText(text);
            }
        } else if (type == ACTIVE_TAB3) {
            if (text != null && !"".equals(text)) {
                tab3.setText(text);
            }
            activeTab(lyTab3);
        }
    }

    /**
     * Runs over every container so that only actItem ends up with the active look and the others
     * get the normal look.
     */
    protected void activeTab(View actItem) {
        cancelAnimation();
        activeTab(actItem, lyTab1);
        activeTab(actItem, lyTab2);
        if (lyTab3 != null)
            activeTab(actItem, lyTab3);
    }

    /**
     * Each container's child 0 must be a Button and child 1 the indicator view; the colours are
     * looked up again on every call.
     */
    protected void activeTab(View actItem, RelativeLayout ryItem) {

        int textNormal = getContext().getResources().getColor(
                ResManager.getColorId("mid_tab_text_nor"));
        int indicatorActive = getContext().getResources().getColor(
                ResManager.getColorId("mid_tab_bg_active"));
        // The indicator background is loaded by passing a colour resource id to getDrawable.
        ryItem.getChildAt(1).setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("mid_tab_bg_active")));
        if (actItem.equals(ryItem)) {
            // A tab that is already selected is left untouched, so clicking it again changes
            // nothing.
            if (!ryItem.isSelected()) {
                ryItem.setSelected(true);
                ((Button) ryItem.getChildAt(0)).setTextColor(indicatorActive);
                ryItem.getChildAt(1).setVisibility(View.VISIBLE);
            }
        } else {
            ryItem.setSelected(false);
            ((Button) ryItem.getChildAt(0)).setTextColor(textNormal);
            ryItem.getChildAt(1).setVisibility(View.GONE);
        }
    }

    /**
     * Clears only the selected flag on the first two tabs and leaves colours and indicators as
     * they are; this lets a later activeTab on either of them fully restyle it.
     */
    public void setTabsDefault() {
        lyTab1.setSelected(false);
        lyTab2.setSelected(false);
    }

    @Override
    public void show(boolean bShow) {
        // Hides the holder's whole root view, not just the midTabs view looked up in initComp.
        rootView.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public int getAcitiveId() {
        return activeTabId;
    }

    /**
     * Hides each disabled tab; when doc is hidden, the first visible tab out of chat and Q&A gets
     * the first-tab left margin so the row keeps its start indent.
     */
    public void showTabs() {
        boolean bShowDoc = PlayerLive.getIns().isShowDoc();
        boolean bShowChat = PlayerLive.getIns().isShowChat();
        boolean bShowQa = PlayerLive.getIns().isShowQa();
        GenseeLog.i("showTabs bShowDoc = " + bShowDoc
                + " bShowQa = " + bShowQa + " bShowChat = " + bShowChat);
        lyTab1.setVisibility(bShowDoc ? View.VISIBLE : View.GONE);
        lyTab2.setVisibility(bShowChat ? View.VISIBLE : View.GONE);
        if (lyTab3 != null) {
            lyTab3.setVisibility(bShowQa ? View.VISIBLE : View.GONE);
        }
        if (!bShowDoc) {
            if (bShowChat) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTab2.getLayoutParams();
                layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab2.setLayoutParams(layoutParams);
            } else if(bShowQa && lyTab3 != null) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lyTab3.getLayoutParams();
                layoutParams.leftMargin = getContext().getResources().getDimensionPixelSize(ResManager.getDimenId("midtabs_first_margin_left"));
                lyTab3.setLayoutParams(layoutParams);
            }
        }
        // Hides the whole row when doc, chat and Q&A are all disabled.
        show(PlayerLive.getIns().isShowDoc() || PlayerLive.getIns().isShowChat() || PlayerLive.getIns().isShowQa());
    }

    private ImageView ivTab2Red;

    public void showChatRedPoint(boolean bShow) {
        if (ivTab2Red == null) return;
        ivTab2Red.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNewChatMsg() {
        // While the chat tab is active the new message is already visible, so no dot is needed.
        if (activeTabId == lyTab2.getId()) return;
        // post queues the visibility change on the view's UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (getContext() instanceof LiveActivity) {
                    boolean isShowFullViewArea = ((LiveActivity) getContext()).getFullScreenChatViewAreaVisible();
                    // In landscape with the full-screen chat area showing, the message is already
                    // on screen, so the dot is skipped.
                    if (GenseeUtils.isLandscape(getContext()) &&  isShowFullViewArea) {
                        return;
                    }
                    showChatRedPoint(true);
                }
            }
        });

    }
}
