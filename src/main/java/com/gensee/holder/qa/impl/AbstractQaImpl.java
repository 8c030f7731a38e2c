/*
 * Batches incoming Q&A messages and passes them to the QaMsgQueue singleton at most once per
 * second. addMsg appends under objQaList, starts one worker thread on demand and wakes it through
 * the object monitor. The worker calls handleMsg while bRunning is true, waiting when the list is
 * empty and otherwise draining it.
 */
package com.gensee.holder.qa.impl;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AbstractQaImpl {

    /**
     * Minimum gap in milliseconds between drains: messages added 300 and 900 ms after a drain go
     * out together about 1000 ms after it.
     */
    private final static int NEW_QA_DELAY_TIME = 1000;

    private Thread qaMsgThread = null;
    private AtomicBoolean bRunning = new AtomicBoolean(false);

    private Object object = new Object();
    private Object objQaList = new Object();
    private long nStartTime = 0;
    private List<RtQaMsg> qaMsgList = new ArrayList<>();


    public void addMsg(RtQaMsg rtQaMsg) {
        addQaMsg(rtQaMsg);
        // A new worker starts if none exists or after release cleared bRunning.
        if (qaMsgThread == null || !bRunning.get()) {
            bRunning.set(true);
            qaMsgThread = new QaMsgThread();
            qaMsgThread.start();
        }
        synchronized (object) {
            object.notifyAll();
        }
    }

    private void addQaMsg(RtQaMsg qaMsg) {
        synchronized (objQaList) {
            qaMsgList.add(qaMsg);
        }
    }

    /**
     * Copying and clearing under one lock means a message added meanwhile is neither lost nor sent
     * twice.
     */
    private List<RtQaMsg> getAndClearMsgs() {
        synchronized (objQaList) {
            List<RtQaMsg> list =new ArrayList<>();
            list.addAll(qaMsgList);
            qaMsgList.clear();
            return list;
        }
    }

    private void handleMsg() {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        // nStartTime moves even when the list is empty, so after a wake-up the next drain still
        // waits out the window.
        if (nowTime - nStartTime >= NEW_QA_DELAY_TIME) {
            nStartTime = nowTime;
            List<RtQaMsg> rtChatMsgs = null;
            synchronized (object) {
                int nCount = qaMsgList.size();
                GenseeLog.d("QaImpl", "handleMsg qa nCount = " + nCount);
                if (nCount > 0) {
                    rtChatMsgs = getAndClearMsgs();
                } else {
                    try {
                        object.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (rtChatMsgs != null && rtChatMsgs.size() > 0) {
                QaMsgQueue.getIns().addQaMsgList(rtChatMsgs);
            }
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    public void release() {
        if (qaMsgList != null) {
            qaMsgList.clear();
        }

        // The interrupt breaks a pending wait or sleep.
        if (qaMsgThread != null && !qaMsgThread.isInterrupted()) {
            qaMsgThread.interrupt();
        }
        bRunning.set(false);
        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
    }

    private class QaMsgThread extends Thread {

        @Override
        public void run() {
            while (bRunning.get()) {
                handleMsg();
            }
        }
    }

}
