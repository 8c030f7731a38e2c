/*
 * Batches incoming chat messages so that MsgQueue gets them at most about once a second.
 * updateMessage adds each message to a pending list guarded by objMsgList, starts a ChatMsgThread
 * when none is running, and wakes it through object. The thread loops on handleMsg, which passes
 * the whole pending list to MsgQueue.addMsgList, or waits on object while the list is empty.
 * release stops the loop, interrupts the thread, then clears MsgQueue and closes its database.
 */
package com.gensee.holder.chat.impl;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 聊天消息先进入待处理列表，由工作线程最多每秒一批交给 MsgQueue
 */
public class AbstractChatImpl {

    /**
     * Minimum gap in milliseconds between two batches; until it has passed, handleMsg sleeps in 10
     * ms steps.
     */
    private final static int NEW_MSG_DELAY_TIME = 1000;

    private Thread chatMsgThread = null;
    private AtomicBoolean bRunning = new AtomicBoolean(false);

    private final Object object = new Object();
    private final Object objMsgList = new Object();
    private long nStartTime = 0;
    private List<AbsChatMessage> chatMsgList = new ArrayList<AbsChatMessage>();

    public AbstractChatImpl() {
    }

    public void updateMessage(AbsChatMessage msg) {
        synchronized (objMsgList) {
            chatMsgList.add(msg);
        }
        // A thread starts on the first message, and again on the next message after release has
        // set bRunning to false.
        if (chatMsgThread == null || !bRunning.get()) {
            bRunning.set(true);
            chatMsgThread = new ChatMsgThread();
            chatMsgThread.start();
        }
        // Wakes handleMsg if it is blocked in object.wait() because the list was empty.
        synchronized (object) {
            object.notifyAll();
        }
    }

    private List<AbsChatMessage> getAndClearMsgs() {
        synchronized (objMsgList) {
            // The copy and the clear happen under one lock, so a message added at the same moment
            // lands in this batch or the next, not between them.
            List<AbsChatMessage> list = new ArrayList<AbsChatMessage>(chatMsgList);
            chatMsgList.clear();
            return list;
        }
    }

    private void handleMsg() {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // Example: last batch at 1000 ms and a check at 1400 ms gives 400 < 1000, so it sleeps 10
        // ms; at 2000 ms the check passes and nStartTime becomes 2000.
        if (nowTime - nStartTime >= NEW_MSG_DELAY_TIME) {
            nStartTime = nowTime;
            List<AbsChatMessage> msgs = null;
            // The count is read while object is held, so updateMessage's notifyAll, which also
            // needs object, cannot run between the empty check and the wait.
            synchronized (object) {
                int nCount;
                synchronized (objMsgList) {
                    nCount = chatMsgList.size();
                }
                if (nCount > 0) {
                    msgs = getAndClearMsgs();
                } else {
                    try {
                        // No timeout: only updateMessage's notify or release's interrupt wakes it;
                        // run then re-checks bRunning.
                        object.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Delivery runs outside object, so updateMessage can queue and notify while MsgQueue
            // stores this batch.
            if (msgs != null && msgs.size() > 0) {
                GenseeLog.d("ChatImpl", "handleMsg chat nCount = " + msgs.size());
                MsgQueue.getIns().addMsgList(msgs);
            }
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void release() {
        synchronized (objMsgList) {
            chatMsgList.clear();
        }
        // bRunning is cleared before the interrupt so that run exits once the interrupted wait or
        // sleep returns.
        bRunning.set(false);
        if (chatMsgThread != null) {
            chatMsgThread.interrupt();
        }
        MsgQueue.getIns().clear();
        MsgQueue.getIns().closedb();
    }

    private class ChatMsgThread extends Thread {

        @Override
        public void run() {
            while (bRunning.get()) {
                handleMsg();
            }
        }
    }
}
