/*
 * Base screen for a live room. On creation it keeps the screen on and checks free storage. It then
 * deletes the chat and Q&A database files and gives fresh database managers to the MsgQueue and
 * QaMsgQueue singletons. Subclasses call registerAppReceiver to start receiving connectivity and
 * phone-state broadcasts; unRegisterReceiver and onDestroy undo that and release the chat
 * implementation.
 */
package com.gensee.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.receiver.PhoneStateReceiver;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.Danmaku;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

/**
 * 直播间基础界面
 */
public class BaseLiveActivity extends BaseActivity {

    /**
     * Non-null only while registered; registerAppReceiver and unRegisterReceiver test it for null
     * so a receiver is never registered or unregistered twice.
     */
    private ConnectionReceiver connectionReceiver;
    /**
     * Not assigned here; a subclass must set it before addDanmakuShowListener is called, or that
     * call throws NullPointerException.
     */
    protected Danmaku mDanmaku;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * 公聊
     */
    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //直播界面保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //检查存储空间
        if (GenseeUtils.getSDFreeSize() < 300) {
            showErrDialog(getString(R.string.gs_storage_space_full), getString
                    (R.string.gs_i_known));
            // Returning here skips the database cleanup and queue setup below, but a subclass's
            // onCreate still continues after super returns.
            return;
        }
        //每次加入前需要先清理存储的内容
        try {
            // Deleting before the managers are built means each entry into a room starts with
            // empty chat and Q&A stores; a failure is only logged.
            deleteDatabase("GsPlayerChat.db");
            deleteDatabase("GsPlayerQa.db");
        } catch (Throwable t) {
            GenseeLog.i("try catch removeCache deleteDataBase " + t.getMessage());
        }
        //聊天数据库存储
        PlayerChatDataBaseManager chatDbBaseManager = new PlayerChatDataBaseManager
                (getApplicationContext());
        MsgQueue.getIns().initMsgDbHelper(chatDbBaseManager);

        //问答数据库存储
        PlayerQaDataBaseManager vodQaDbBaseManager = new PlayerQaDataBaseManager
                (getApplicationContext());
        QaMsgQueue.getIns().initMsgDbHelper(vodQaDbBaseManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterReceiver();
        if (chatImpl != null)
            chatImpl.release();
    }

    /**
     * 注册网络和电话状态监听广播
     */
    protected void registerAppReceiver() {
        // Each receiver is created and registered only when its field is null, so repeated calls
        // add no second registration.
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            this.registerReceiver(connectionReceiver, filter);
        }

        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            this.registerReceiver(phoneStateReceiver, filter);
        }

    }

    /**
     * 取消注册网络和电话状态监听
     */
    protected void unRegisterReceiver() {
        if (connectionReceiver != null) {
            unregisterReceiver(connectionReceiver);
            // Clearing the field turns later calls into no-ops, so both this onDestroy and a
            // subclass's teardown can call this method.
            connectionReceiver = null;
        }
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }

    }

    public void addDanmakuShowListener(Danmaku.OnShowDanmakuListener l) {
        mDanmaku.addOnShowDanmakuListener(l);
    }

}
