package com.gensee.holder.qa.impl;

import android.content.Context;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 问答管理类
 */
public class QaMsgQueue {
    /**
     * The page size equals the capacity, so a single database page can fill the whole window.
     */
    private static final int QUEUE_QA_MAX_LENGH = 200;// 消息列表的最大容量
    private static final int READ_PER_COUNT = 200;
    // 基础状态缓存
    private List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
    // 是否显示最新消息
    private boolean bLatest = true;
    // 基础状态缓存
    private boolean bSelfLatest = true;
    private List<RtQaMsg> selfMsgList = new ArrayList<RtQaMsg>();
    private long selfUserId = -1;
    /**
     * Number of messages that arrived while the view was not on the latest bottom, reported
     * through onNewMsgCount.
     */
    private int nMsgCount = 0;
    private static QaMsgQueue msgManager;
    /**
     * Keyed by question id; a later cancel for the same question replaces the earlier record.
     */
    private Map<String, RtQaMsg> cancelList = new HashMap<String, RtQaMsg>();
    protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private PlayerQaDataBaseManager dataBaseManager;

    public void setMsgCount(int nMsgCount) {
        this.nMsgCount = nMsgCount;
    }

    public int getMsgCount() {
        return nMsgCount;
    }

    /**
     * Lazily created under the class lock, so concurrent first calls share one instance.
     */
    public static QaMsgQueue getIns() {
        synchronized (QaMsgQueue.class) {
            if (msgManager == null)
                msgManager = new QaMsgQueue();
        }
        return msgManager;
    }

    private OnQaHolderListener onQaHolderListener;

    public void setOnQaHolderListener(OnQaHolderListener onQaHolderListener) {
        this.onQaHolderListener = onQaHolderListener;
    }

    public interface OnQaHolderListener {

        void onCancelMsg(List<RtQaMsg> msgsList, boolean bLatest);

        void onCancelSelfMsg(List<RtQaMsg> msgList, boolean bLatest);

        void refreshMsg(List<RtQaMsg> msgList, boolean bLatest);

        void onNewMsgCount(int nNewCount);

        boolean isLvBottom();

        void onPullMsg(List<RtQaMsg> msgsList, boolean bLatest);

        void onLoadMsg(List<RtQaMsg> msgsList, boolean bLatest);

        void clear();

        void refreshSelfMsg(List<RtQaMsg> msgsList, boolean bLatest);

        void onPullSelfMsg(List<RtQaMsg> msgsList, boolean bLatest);

        void onLoadSelfMsg(List<RtQaMsg> msgsList, boolean bLatest);

        long getSelfUserId();

        boolean isSelfLvBottom();
    }

    /**
     * Resets the counter like initMsgDb, but takes an already built manager.
     */
    @Deprecated
    public void initMsgDbHelper(PlayerQaDataBaseManager dataBaseManager) {
        this.dataBaseManager = dataBaseManager;
        nMsgCount = 0;
    }

    /**
     * The application context is kept so the manager does not hold the caller's context. A null
     * context leaves any existing manager in place but still resets the counter.
     */
    public void initMsgDb(Context context) {
        if (null != context) {
            dataBaseManager = new PlayerQaDataBaseManager(context.getApplicationContext());
        }
        nMsgCount = 0;
    }

    public void addCancelMsg(RtQaMsg msg) {
        mLock.writeLock().lock();
        try {
            cancelList.put(msg.getQuestId(), msg);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void addQaMsgList(List<RtQaMsg> list) {
        mLock.writeLock().lock();
        try {
            List<RtQaMsg> items2Remove = new ArrayList<RtQaMsg>();
            for (RtQaMsg rtQaMsg : list) {
                RtQaMsg cancelItem = cancelList.get(rtQaMsg.getQuestId());
                if (cancelItem != null
                        && rtQaMsg.getTimestamp() <= cancelItem.getTimestamp()) {

                    // Without a listener the local user id counts as 0.
                    long selfId = 0;
                    if (onQaHolderListener != null) {
                        selfId = onQaHolderListener.getSelfUserId();
                    }
                    // 自己删除的问题，非手动，特殊处理
                    if (selfId != cancelItem.getQuestOwnerId()
                            || !"".equals(rtQaMsg.getAnswer())) {
                        items2Remove.add(rtQaMsg);
                    }
                }
            }
            // This mutates the caller's list, so everything below, including the database insert
            // and the new-message count, sees only the surviving messages.
            list.removeAll(items2Remove);

            // The self list is maintained only after getSelfQaLatestMsg set a positive id;
            // resetSelfList turns this off again.
            if (selfUserId > 0) {
                List<RtQaMsg> filterList = new ArrayList<RtQaMsg>();
                for (RtQaMsg rtQaMsg : list) {
                    if (selfUserId > 0 && rtQaMsg.getQuestOwnerId() == selfUserId) {
                        filterList.add(rtQaMsg);
                    }
                }
                if (filterList.size() > 0) {
                    processSelfList(filterList);
                }
            }

            int msgSize = list.size();

            // 列表是否在底部
            boolean bLvBottom = (onQaHolderListener != null && onQaHolderListener.isLvBottom());

            // 之前是处于最底部的
            if (bLatest) {
                // 取尾部
                if (msgSize >= QUEUE_QA_MAX_LENGH) {
                    if (bLvBottom) {
                        int i = msgSize - QUEUE_QA_MAX_LENGH;
                        msgList.clear();
                        for (; i < msgSize; i++) {
                            msgList.add(list.get(i));
                        }
                    } else {
                        // msgSize is at least 200 here, so iDiff, at most 200, never runs past the
                        // batch.
                        int iDiff = QUEUE_QA_MAX_LENGH - msgList.size();
                        for (int i = 0; i < iDiff; i++) {
                            msgList.add(list.get(i));
                        }
                        bLatest = false;
                    }

                } else {
                    int countSize = msgSize + msgList.size();
                    if (countSize <= QUEUE_QA_MAX_LENGH) {
                        msgList.addAll(list);
                    } else {
                        if (bLvBottom) {
                            // This drops the oldest entries to make room: 150 shown plus 80 new
                            // gives count 30.
                            int count = countSize - QUEUE_QA_MAX_LENGH;
                            List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                            for (int i = 0; i < count; i++) {
                                removeList.add(msgList.get(i));
                            }
                            msgList.removeAll(removeList);
                            msgList.addAll(list);
                        } else {
                            // 取尾部
                            int iDiff = QUEUE_QA_MAX_LENGH - msgList.size();
                            for (int i = 0; i < iDiff; i++) {
                                msgList.add(list.get(i));
                            }
                            bLatest = false;
                        }
                    }
                }
            }
            // Messages arriving while the view is scrolled away or not showing the latest get flag
            // 1 before they are stored.
            if (!bLatest || !bLvBottom) {
                for (RtQaMsg rtQaMsg : list) {
                    rtQaMsg.setReadFlag(1);
                }
            }
            // The whole filtered batch is stored even when only part of it entered msgList. Paging
            // and cancel refills read it back from here.
            dataBaseManager.insertQaMsgList(list);
            processNewMsg(list.size());
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * The counter resets only when showing the latest at the bottom; otherwise iCount accumulates.
     * Calling it with 0 just re-reports or resets.
     */
    private void processNewMsg(int iCount) {
        if (onQaHolderListener != null) {
            if (bLatest && onQaHolderListener.isLvBottom()) {
                nMsgCount = 0;
            } else {
                nMsgCount += iCount;
            }
            onQaHolderListener.onNewMsgCount(nMsgCount);
        }
    }

    private void refreshMsg() {
        if (onQaHolderListener != null) {
            // The listener gets a copy here. The pull, load and cancel callbacks receive the live
            // list instead.
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), bLatest);
        }
    }

    public void getLatestQaMsgsList() {
        mLock.writeLock().lock();
        try {
            msgList.clear();
            msgList.addAll(_getQaLatestMsgs());
            bLatest = true;
            processNewMsg(0);
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void getMsgList() {
        mLock.writeLock().lock();
        try {
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void updateRtQaMsgReadFlag(long msgId) {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                dataBaseManager.updateRtQaMsgReadFlag(msgId);
            }
        } finally {
            mLock.writeLock().unlock();
        }

    }

    /**
     * self 为 true 时只移除已回答的消息
     *
     * @param uuid
     */
    public boolean cancelQaMsg(String uuid, boolean self) {
        mLock.writeLock().lock();
        try {
            RtQaMsg rtQaMsg = cancelList.get(uuid);
            // The cancel record's timestamp bounds which rows count. Without a record the current
            // time is used, covering every earlier row.
            int newsCount = queryRtQaMsgById(uuid, self, rtQaMsg == null ? Calendar.getInstance()
                    .getTimeInMillis() : rtQaMsg.getTimestamp());
            // Unread rows are counted before removeRtQaMsgById runs, because the removal deletes
            // the rows this count depends on.
            nMsgCount -= newsCount;
            processNewMsg(0);
            newsCount = removeRtQaMsgById(uuid, self, rtQaMsg == null ? Calendar.getInstance()
                    .getTimeInMillis() : rtQaMsg.getTimestamp());

            // The database rows are already gone at this point, so the refills in cancelMsg and
            // cancelSelfMsg cannot bring cancelled messages back.
            cancelMsg(uuid, self);
            cancelSelfMsg(uuid, self);
        } finally {
            mLock.writeLock().unlock();
        }
        return false;
    }

    private void cancelMsg(String uuid, boolean self) {
        List<RtQaMsg> itemList = new ArrayList<RtQaMsg>();
        int totalNewsCount = 0;
        for (RtQaMsg rtQaMsg : msgList) {
            if (rtQaMsg == null || !rtQaMsg.getQuestId().equals(uuid)) {
                continue;
            }
            if (self && "".equals(rtQaMsg.getAnswer())) {// 未回答不操作
                continue;
            }
            RtQaMsg msgItem = cancelList.get(uuid);
            if (msgItem != null && rtQaMsg.getTimestamp() > msgItem.getTimestamp()) {
                continue;
            }
            totalNewsCount++;
            itemList.add(rtQaMsg);
        }
        msgList.removeAll(itemList);
        // The window is refilled after the last kept message. If it emptied, the latest page is
        // reloaded and the view counts as latest.
        if (totalNewsCount > 0) {
            // 最底下，仍然取尾部，否则向下取
            int size = msgList.size();
            int offset = QUEUE_QA_MAX_LENGH - size;
            if (size <= 0) {
                msgList = _getQaLatestMsgs();
                bLatest = true;
            } else {
                List<RtQaMsg> temp = queryQaMsgsListNext(msgList.get(size - 1).getTimestamp());
                msgList.addAll(temp);
                // Fewer rows than the free space means the newest row was reached: with 195 kept,
                // offset is 5.
                if (temp.size() < offset) {// 已经最新
                    bLatest = true;
                } else {
                    RtQaMsg rtQaMsg = temp.get(temp.size() - 1);
                    RtQaMsg latest = dataBaseManager.getLatestQaMsg();
                    if (latest != null) {
                        // A full refill is latest only if its last row has the same timestamp as
                        // the newest row in the database.
                        bLatest = (latest.getTimestamp() == rtQaMsg.getTimestamp());
                    } else {
                        bLatest = true;
                    }
                }
            }
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.onCancelMsg(msgList, bLatest);
        }
    }

    private void cancelSelfMsg(String uuid, boolean self) {
        if (selfUserId <= 0) {
            return;
        }
        List<RtQaMsg> itemList = new ArrayList<RtQaMsg>();
        int totalNewsCount = 0;
        for (RtQaMsg rtQaMsg : selfMsgList) {
            if (rtQaMsg == null || !rtQaMsg.getQuestId().equals(uuid)) {
                continue;
            }
            if (self && "".equals(rtQaMsg.getAnswer())) {// 未回答不操作
                continue;
            }
            RtQaMsg msgItem = cancelList.get(uuid);
            if (msgItem != null && rtQaMsg.getTimestamp() > msgItem.getTimestamp()) {
                continue;
            }
            totalNewsCount++;
            itemList.add(rtQaMsg);
        }
        selfMsgList.removeAll(itemList);
        if (totalNewsCount > 0) {
            // 最底下，仍然取尾部，否则向下取
            int size = selfMsgList.size();
            int offset = QUEUE_QA_MAX_LENGH - size;
            if (size <= 0) {
                selfMsgList = dataBaseManager.getLatestQaMsgsByOwnerId(READ_PER_COUNT, selfUserId);
                bSelfLatest = true;
            } else {
                // Here the refill is limited to the free space, unlike the main list, which always
                // fetches a full page.
                List<RtQaMsg> temp = dataBaseManager.queryQaMsgsByOwnerIdLimitNext(selfUserId,
                        offset, selfMsgList.get(size - 1).getTimestamp());
                selfMsgList.addAll(temp);
                if (temp.size() < offset) {// 已经最新
                    bSelfLatest = true;
                } else {
                    RtQaMsg rtQaMsg = temp.get(temp.size() - 1);
                    List<RtQaMsg> latest = dataBaseManager.getLatestQaMsgsByOwnerId(1, selfUserId);
                    if (latest.size() > 0) {
                        bSelfLatest = (latest.get(0).getTimestamp() == rtQaMsg.getTimestamp());
                    } else {
                        bSelfLatest = true;
                    }
                }
            }
        }
        if (onQaHolderListener != null && selfUserId > 0) {
            onQaHolderListener.onCancelSelfMsg(selfMsgList, bSelfLatest);
        }
    }

    private List<RtQaMsg> _getQaLatestMsgs() {
        List<RtQaMsg> temp = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null) {
            List<RtQaMsg> lastMsg = dataBaseManager.getLatestQaMsgsList(READ_PER_COUNT);
            temp.addAll(lastMsg);
        }
        return temp;
    }

    private List<RtQaMsg> queryQaMsgsLimitPre(long timeStamp) {
        List<RtQaMsg> temp = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null) {
            List<RtQaMsg> lastMsg = dataBaseManager.queryQaMsgsLimitPre(READ_PER_COUNT, timeStamp);
            temp.addAll(lastMsg);
        }
        return temp;
    }

    private List<RtQaMsg> queryQaMsgsListNext(long timeStamp) {
        List<RtQaMsg> temp = new ArrayList<RtQaMsg>();
        if (dataBaseManager != null) {
            List<RtQaMsg> lastMsg = dataBaseManager.queryQaMsgsLimitNext(READ_PER_COUNT, timeStamp);
            temp.addAll(lastMsg);
        }
        return temp;
    }

    public void onMessageFresh() {
        mLock.writeLock().lock();
        try {
            int size = msgList.size();
            if (size > 0) {
                // Older messages are prepended. If the total exceeds 200, newer ones are trimmed
                // from the tail and the view stops being latest. With 150 shown and 200 fetched,
                // offset is 150, every current item is removed, and the 200 older ones remain.
                List<RtQaMsg> msgs = queryQaMsgsLimitPre(msgList.get(0).getTimestamp());
                int iTotal = size + msgs.size();
                if (iTotal > QUEUE_QA_MAX_LENGH) {
                    bLatest = false;// 非最新
                    int offset = iTotal - QUEUE_QA_MAX_LENGH;
                    List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                    for (int i = size - 1; i >= (size - offset); i--) {
                        removeList.add(msgList.get(i));
                    }
                    msgList.removeAll(removeList);
                    removeList.clear();
                }
                msgList.addAll(0, msgs);
            }
            if (onQaHolderListener != null) {
                onQaHolderListener.onPullMsg(msgList, bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onMessageLoadMore() {
        mLock.writeLock().lock();
        try {
            int size = msgList.size();
            if (size > 0) {

                List<RtQaMsg> msgs = queryQaMsgsListNext(msgList.get(size - 1).getTimestamp());
                int msgSize = msgs.size();
                // A short page means the newest stored message was reached. A full page may end
                // exactly at the newest, so it is compared with the database.
                if (msgSize < READ_PER_COUNT) {
                    bLatest = true;
                } else if (msgSize == READ_PER_COUNT) {
                    RtQaMsg rtQaMsg = msgs.get(msgSize - 1);
                    RtQaMsg latest = dataBaseManager.getLatestQaMsg();

                    bLatest = (latest == null || rtQaMsg.getTimestamp() == latest.getTimestamp());
                }
                int iTotal = size + msgSize;
                // Newer messages are appended and the oldest trimmed from the head: 200 shown plus
                // 50 fetched drops the first 50.
                if (iTotal > QUEUE_QA_MAX_LENGH) {
                    int offset = iTotal - QUEUE_QA_MAX_LENGH;
                    List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                    for (int i = 0; i < offset; i++) {
                        removeList.add(msgList.get(i));
                    }
                    msgList.removeAll(removeList);
                    removeList.clear();
                }
                msgList.addAll(msgs);
            }
            if (onQaHolderListener != null) {
                onQaHolderListener.onLoadMsg(msgList, bLatest);// 上拉
                processNewMsg(0);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void closedb() {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                dataBaseManager.closeDb();
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * The listener is cleared before the lock is taken. Unlike release, the counter and the stored
     * rows are kept.
     */
    public void clear() {
        if (onQaHolderListener != null) {
            onQaHolderListener.clear();
        }
        mLock.writeLock().lock();
        try {
            cancelList.clear();
            msgList.clear();
            selfMsgList.clear();
            // 是否显示最新消息
            bLatest = true;
            // 是否显示最新消息
            bSelfLatest = true;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private int queryRtQaMsgById(String uuid, boolean self, long timeStamp) {
        if (dataBaseManager != null) {
            return dataBaseManager.queryRtQaMsgNewsByUUId(uuid, self, timeStamp);
        }
        return 0;
    }

    private int removeRtQaMsgById(String uuid, boolean self, long timeStamp) {
        if (dataBaseManager != null) {
            return dataBaseManager.removeRtQaMsgByUUID(uuid, self, timeStamp);
        }
        return -1;
    }

    /**
     * This also drops the question table, so nothing can be reloaded afterwards.
     */
    public void release() {
        if (onQaHolderListener != null) {
            onQaHolderListener.clear();
        }
        mLock.writeLock().lock();
        try {
            cancelList.clear();
            if (dataBaseManager != null) {
                dataBaseManager.dropQaTable();// 清空问答数据
            }
            msgList.clear();
            selfMsgList.clear();
            // 是否显示最新消息
            bLatest = true;
            // 是否显示最新消息
            bSelfLatest = true;
            nMsgCount = 0;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * This mirrors the main-list window logic for the local user's questions, using bSelfLatest
     * and the self list's bottom state.
     */
    private void processSelfList(List<RtQaMsg> tempList) {
        int msgSize = tempList.size();
        // 列表是否在底部
        boolean bLvBottom = (onQaHolderListener != null && onQaHolderListener.isSelfLvBottom());

        // 之前是处于最底部的
        if (bSelfLatest) {
            // 取尾部
            if (msgSize >= QUEUE_QA_MAX_LENGH) {
                if (bLvBottom) {
                    int i = msgSize - QUEUE_QA_MAX_LENGH;
                    selfMsgList.clear();
                    for (; i < msgSize; i++) {
                        selfMsgList.add(tempList.get(i));
                    }
                } else {
                    int iDiff = QUEUE_QA_MAX_LENGH - selfMsgList.size();
                    for (int i = 0; i < iDiff; i++) {
                        selfMsgList.add(tempList.get(i));
                    }
                    bSelfLatest = false;
                }

            } else {
                int countSize = msgSize + selfMsgList.size();
                if (countSize <= QUEUE_QA_MAX_LENGH) {
                    selfMsgList.addAll(tempList);
                } else {
                    if (bLvBottom) {
                        int count = countSize - QUEUE_QA_MAX_LENGH;
                        List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                        for (int i = 0; i < count; i++) {
                            removeList.add(selfMsgList.get(i));
                        }
                        selfMsgList.removeAll(removeList);
                        selfMsgList.addAll(tempList);
                    } else {
                        // 取尾部
                        int iDiff = QUEUE_QA_MAX_LENGH - selfMsgList.size();
                        for (int i = 0; i < iDiff; i++) {
                            selfMsgList.add(tempList.get(i));
                        }
                        bSelfLatest = false;
                    }
                }
            }
        }
        if (onQaHolderListener != null && selfUserId > 0) {
            onQaHolderListener.refreshSelfMsg(selfMsgList, bSelfLatest);
        }
    }

    public void getSelfQaLatestMsg(long selfId) {
        mLock.writeLock().lock();
        try {
            this.selfUserId = selfId;
            selfMsgList.clear();
            selfMsgList.addAll(dataBaseManager.getLatestQaMsgsByOwnerId(READ_PER_COUNT, selfId));
            bSelfLatest = true;
            refreshSelfMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private void refreshSelfMsg() {
        if (onQaHolderListener != null && selfUserId > 0) {
            onQaHolderListener.refreshSelfMsg(selfMsgList, bSelfLatest);
        }
    }

    public void onSelfMessageFresh(long ownerId) {
        mLock.writeLock().lock();
        try {
            int size = selfMsgList.size();
            if (size > 0) {
                List<RtQaMsg> msgs = null;
                RtQaMsg temp = selfMsgList.get(0);
                if (dataBaseManager != null) {
                    msgs = dataBaseManager.queryQaMsgsByOwnerIdLimitPre(ownerId,
                            READ_PER_COUNT, temp.getTimestamp());
                }
                // msgs stays null when there is no database manager, and the size falls back to 0.
                int iTotal = size + (msgs == null ? 0 : msgs.size());
                if (iTotal > QUEUE_QA_MAX_LENGH) {
                    bSelfLatest = false;// 非最新
                    int offset = iTotal - QUEUE_QA_MAX_LENGH;
                    List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                    for (int i = size - 1; i >= (size - offset); i--) {
                        removeList.add(selfMsgList.get(i));
                    }
                    selfMsgList.removeAll(removeList);
                    removeList.clear();
                }
                if (msgs != null) {
                    selfMsgList.addAll(0, msgs);
                }
            }
            if (onQaHolderListener != null && selfUserId > 0) {
                onQaHolderListener.onPullSelfMsg(selfMsgList, bSelfLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onSelfMessageLoadMore(long ownerId) {
        mLock.writeLock().lock();
        try {
            int size = selfMsgList.size();
            if (size > 0) {
                List<RtQaMsg> msgs = null;
                RtQaMsg temp = selfMsgList.get(size - 1);
                if (dataBaseManager != null) {
                    msgs = dataBaseManager.queryQaMsgsByOwnerIdLimitNext(ownerId, READ_PER_COUNT,
                            temp.getTimestamp());
                }
                int msgSize = msgs == null ? 0 : msgs.size();
                if (msgSize < READ_PER_COUNT) {
                    bSelfLatest = true;
                } else if (msgSize == READ_PER_COUNT) {
                    RtQaMsg rtQaMsg = msgs.get(msgSize - 1);
                    List<RtQaMsg> latest = dataBaseManager.getLatestQaMsgsByOwnerId(1, ownerId);

                    bSelfLatest = (latest.isEmpty() || rtQaMsg.getTimestamp() == latest.get(0).getTimestamp());
                }
                int iTotal = size + msgSize;
                if (iTotal > QUEUE_QA_MAX_LENGH) {
                    int offset = iTotal - QUEUE_QA_MAX_LENGH;
                    List<RtQaMsg> removeList = new ArrayList<RtQaMsg>();
                    for (int i = 0; i < offset; i++) {
                        removeList.add(selfMsgList.get(i));
                    }
                    selfMsgList.removeAll(removeList);
                    removeList.clear();
                }
                if (msgs != null) {
                    selfMsgList.addAll(msgs);
                }
            }
            if (onQaHolderListener != null && selfUserId > 0) {
                onQaHolderListener.onLoadSelfMsg(selfMsgList, bSelfLatest);// 上拉
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Only the id is reset. selfMsgList keeps its contents until the next getSelfQaLatestMsg or
     * clear.
     */
    public void resetSelfList() {
        selfUserId = -1;
    }

    public boolean isQaLatest() {
        mLock.readLock().lock();
        try {
            return bLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }

    public boolean isSelfQaLatest() {
        mLock.readLock().lock();
        try {
            return bSelfLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }

    public long getSelfUserId() {
        mLock.readLock().lock();
        try {
            return selfUserId;
        } finally {
            mLock.readLock().unlock();
        }
    }
}
