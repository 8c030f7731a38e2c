/*
 * Stores chat history in a database and keeps in memory only a window of at most 200 messages for
 * each of three views: all public chat, messages sent by selfUserId, and the private talk between
 * privateMeId and privateToId. Each window has a flag saying whether it reaches the newest stored
 * message. addMsgList appends to a window only while that flag holds, and pull and load page
 * backward or forward through the database by row id. Every mutating method holds mLock's write
 * lock around list work and listener calls, and each listener gets a copy of a list, never the
 * live one.
 */
package com.gensee.holder.chat.impl;

import android.content.Context;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 聊天消息管理类：消息存库，内存里只保留当前显示的一段（公聊、自己的、私聊三个列表）
 */
public class MsgQueue {
    /**
     * Capacity of each window; append, pull, load and refill all trim or fill to this size.
     */
    private static final int QUEUE_MAX_LENGH = 200;// 消息列表的最大容量
    /**
     * Rows requested per page and per load of the newest window.
     */
    private static final int READ_PER_COUNT = 200;

    private static MsgQueue msgManager;

    // 公聊列表
    private List<AbsChatMessage> msgList = new ArrayList<AbsChatMessage>();
    /**
     * True while msgList ends at the newest stored public message; bSelfLatest and bPrivateLatest
     * play the same role for the other two windows.
     */
    private boolean bLatest = true;
    // 只看自己
    private List<AbsChatMessage> selfMsgList = new ArrayList<AbsChatMessage>();
    private boolean bSelfLatest = true;
    /**
     * A value of 0 or below means the self view is closed, so addMsgList and removeMsg skip it.
     */
    private long selfUserId = -1;
    // 私聊
    private List<AbsChatMessage> privateMsgList = new ArrayList<AbsChatMessage>();
    private boolean bPrivateLatest = true;
    private long privateMeId = -1;
    /**
     * -1 means no private view; the checks use >= 0, so id 0 counts as open.
     */
    private long privateToId = -1;

    /**
     * Unseen public messages; processNewMsg resets it to 0 only when the window is latest and the
     * list view is at its bottom.
     */
    private int nMsgCount = 0;
    protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private PlayerChatDataBaseManager dataBaseManager;
    private OnPublicChatHolderListener onPublicChatHolderListener;
    private OnPrivateChatHolderListener onPrivateChatHolderListener;

    /**
     * Lazily built singleton; the class lock makes concurrent first calls share one instance.
     */
    public static MsgQueue getIns() {
        synchronized (MsgQueue.class) {
            if (msgManager == null)
                msgManager = new MsgQueue();
        }
        return msgManager;
    }

    public interface OnPublicChatHolderListener {
        boolean isLvBottom();

        boolean isSelfLvBottom();

        void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onCancelMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void refreshSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onPullSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onLoadSelfMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onSelfCancelMsg(List<AbsChatMessage> msgList, boolean bLatest);

        void onNewMsgCount(int nNewCount);
    }

    /**
     * ownerId 为私聊对方的id
     */
    public interface OnPrivateChatHolderListener {
        void refreshMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);

        void onPullMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);

        void onLoadMsg(List<AbsChatMessage> msgList, boolean bLatest, long ownerId);
    }

    public void setOnPublicChatHolderListener(OnPublicChatHolderListener listener) {
        this.onPublicChatHolderListener = listener;
    }

    public void setOnPrivateChatHolderListener(OnPrivateChatHolderListener listener) {
        this.onPrivateChatHolderListener = listener;
    }

    public void setMsgCount(int nMsgCount) {
        this.nMsgCount = nMsgCount;
    }

    public int getMsgCount() {
        return nMsgCount;
    }

    public void initMsgDbHelper(PlayerChatDataBaseManager dataBaseManager) {
        mLock.writeLock().lock();
        try {
            // The old manager is closed only when a different one replaces it, so passing the same
            // instance again keeps it open.
            if (this.dataBaseManager != null && this.dataBaseManager != dataBaseManager) {
                this.dataBaseManager.closeDb();
            }
            this.dataBaseManager = dataBaseManager;
            nMsgCount = 0;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void initMsgDb(Context context) {
        if (null != context) {
            initMsgDbHelper(new PlayerChatDataBaseManager(context.getApplicationContext()));
        }
    }

    /**
     * 新消息：存库后按各列表当前位置追加
     */
    public void addMsgList(List<AbsChatMessage> list) {
        mLock.writeLock().lock();
        try {
            // Read once per batch, so the read flag and the public trimming below both use the
            // same bottom state.
            boolean bLvBottom = onPublicChatHolderListener != null && onPublicChatHolderListener.isLvBottom();
            // Messages that arrive while the public view is not showing its newest bottom are
            // given read flag 1 before they are stored.
            if (!bLatest || !bLvBottom) {
                for (AbsChatMessage msg : list) {
                    msg.setReadFlag(1);
                }
            }
            // Stored before any window changes, so later pull, load and refill queries already
            // include this batch.
            if (dataBaseManager != null) {
                dataBaseManager.insertMsgList(list);
            }

            bLatest = append(msgList, list, bLatest, bLvBottom);

            // The self window only gets the batch's messages from selfUserId, and its listener is
            // called only when at least one matched.
            if (selfUserId > 0) {
                List<AbsChatMessage> selfList = new ArrayList<AbsChatMessage>();
                for (AbsChatMessage msg : list) {
                    if (msg.getSendUserId() == selfUserId) {
                        selfList.add(msg);
                    }
                }
                if (selfList.size() > 0) {
                    boolean bSelfBottom = onPublicChatHolderListener != null
                            && onPublicChatHolderListener.isSelfLvBottom();
                    bSelfLatest = append(selfMsgList, selfList, bSelfLatest, bSelfBottom);
                    refreshSelfMsg();
                }
            }

            if (privateToId >= 0) {
                List<AbsChatMessage> priList = new ArrayList<AbsChatMessage>();
                for (AbsChatMessage msg : list) {
                    if (isPrivateOf(msg, privateMeId, privateToId)) {
                        priList.add(msg);
                    }
                }
                if (priList.size() > 0) {
                    // The private window always passes bottom as true, so while latest it keeps
                    // following new messages by dropping its oldest ones.
                    bPrivateLatest = append(privateMsgList, priList, bPrivateLatest, true);
                    if (onPrivateChatHolderListener != null) {
                        onPrivateChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(privateMsgList),
                                bPrivateLatest, privateToId);
                    }
                }
            }

            // The counter is reported before the public list, so onNewMsgCount runs ahead of
            // refreshMsg.
            processNewMsg(list.size());
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Matches both directions of one conversation; with me 5 and to 9, sends 5→9 and 9→5 match but
     * 5→7 does not.
     */
    private static boolean isPrivateOf(AbsChatMessage msg, long me, long to) {
        if (!(msg instanceof PrivateMessage)) {
            return false;
        }
        long recv = ((PrivateMessage) msg).getReceiveUserId();
        long send = msg.getSendUserId();
        return (send == me && recv == to) || (send == to && recv == me);
    }

    /**
     * 显示最新一页时追加新消息：在底部则去掉头部保持容量，否则只补满一页并不再是最新。
     * 返回新的“最新”状态。
     */
    private static boolean append(List<AbsChatMessage> target, List<AbsChatMessage> add, boolean latest,
                                  boolean bottom) {
        // Once not latest, a window stops following new messages; getLatest*, a load that reaches
        // the end, or removeMsg can set the flag again.
        if (!latest) {
            return false;
        }
        // Example: 150 + 30 = 180 fits and stays latest; at the bottom, 190 + 30 = 220 keeps all
        // 30 and drops the 20 oldest.
        if (target.size() + add.size() <= QUEUE_MAX_LENGH) {
            target.addAll(add);
            return true;
        }
        if (bottom) {
            target.addAll(add);
            target.subList(0, target.size() - QUEUE_MAX_LENGH).clear();
            return true;
        }
        // Not at the bottom: 190 + 30 adds only the first 10; the other 20 stay only in the
        // database until a load brings them.
        int iDiff = QUEUE_MAX_LENGH - target.size();
        for (int i = 0; i < iDiff; i++) {
            target.add(add.get(i));
        }
        return false;
    }

    /**
     * At the bottom of the latest window the user sees everything, so the count resets; otherwise
     * it grows by iCount. A call with 0 just re-checks and reports the count.
     */
    private void processNewMsg(int iCount) {
        if (onPublicChatHolderListener != null) {
            if (bLatest && onPublicChatHolderListener.isLvBottom()) {
                nMsgCount = 0;
            } else {
                nMsgCount += iCount;
            }
            onPublicChatHolderListener.onNewMsgCount(nMsgCount);
        }
    }

    private void refreshMsg() {
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(msgList), bLatest);
        }
    }

    private void refreshSelfMsg() {
        if (onPublicChatHolderListener != null && selfUserId > 0) {
            onPublicChatHolderListener.refreshSelfMsg(new ArrayList<AbsChatMessage>(selfMsgList), bSelfLatest);
        }
    }

    /**
     * Callers pass (-1, -1) for public, (selfId, -1) for self and (meId, toId) for private; pull,
     * load, isTail and refill filter by the same pairs.
     */
    private List<AbsChatMessage> latest(long me, long to) {
        if (dataBaseManager == null) {
            return new ArrayList<AbsChatMessage>();
        }
        return dataBaseManager.getLatestMsgs(READ_PER_COUNT, me, to);
    }

    /**
     * 向前翻一页，超出容量时去掉尾部。返回新的“最新”状态。
     */
    private boolean pull(List<AbsChatMessage> target, boolean latest, long me, long to) {
        if (target.size() <= 0 || dataBaseManager == null) {
            return latest;
        }
        // Prepends up to 200 rows before the first row id; e.g. 150 + 200 = 350 cuts the 150
        // newest, so the window is no longer latest.
        List<AbsChatMessage> msgs = dataBaseManager.queryMsgsPre(READ_PER_COUNT, target.get(0).getRowId(), me, to);
        target.addAll(0, msgs);
        if (target.size() > QUEUE_MAX_LENGH) {
            target.subList(QUEUE_MAX_LENGH, target.size()).clear();
            return false;
        }
        return latest;
    }

    /**
     * 向后翻一页，超出容量时去掉头部。返回新的“最新”状态。
     */
    private boolean load(List<AbsChatMessage> target, boolean latest, long me, long to) {
        if (target.size() <= 0 || dataBaseManager == null) {
            return latest;
        }
        List<AbsChatMessage> msgs = dataBaseManager.queryMsgsNext(READ_PER_COUNT,
                target.get(target.size() - 1).getRowId(), me, to);
        // Appends up to 200 rows after the last row id and trims the head; e.g. 200 + 200 keeps
        // the newer 200.
        target.addAll(msgs);
        if (target.size() > QUEUE_MAX_LENGH) {
            target.subList(0, target.size() - QUEUE_MAX_LENGH).clear();
        }
        // The flag is recomputed from the database, so a load that reaches the end lets addMsgList
        // append again.
        return isTail(target, me, to);
    }

    /**
     * Probes for one more row after the last; an empty window or no database also counts as the
     * tail.
     */
    private boolean isTail(List<AbsChatMessage> target, long me, long to) {
        return target.size() <= 0 || dataBaseManager == null || dataBaseManager.queryMsgsNext(1,
                target.get(target.size() - 1).getRowId(), me, to).isEmpty();
    }

    public void getLatestMsgsList() {
        mLock.writeLock().lock();
        try {
            // Replaces the public window with the newest page, marks it latest, and re-reports the
            // count, which is 0 when the view is at its bottom.
            msgList.clear();
            msgList.addAll(latest(-1, -1));
            bLatest = true;
            processNewMsg(0);
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Re-sends the current public window without querying the database.
     */
    public void getMsgList() {
        mLock.writeLock().lock();
        try {
            refreshMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onMessageFresh() {
        mLock.writeLock().lock();
        try {
            bLatest = pull(msgList, bLatest, -1, -1);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.onPullMsg(new ArrayList<AbsChatMessage>(msgList), bLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onMessageLoadMore() {
        mLock.writeLock().lock();
        try {
            bLatest = load(msgList, bLatest, -1, -1);
            if (onPublicChatHolderListener != null) {
                onPublicChatHolderListener.onLoadMsg(new ArrayList<AbsChatMessage>(msgList), bLatest);// 上拉
                // Reached the end, the window may be latest again, so the count is re-checked and
                // can drop to 0.
                processNewMsg(0);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void getSelfLatestMsg(long selfId) {
        mLock.writeLock().lock();
        try {
            // Setting the id opens the self view for addMsgList and removeMsg.
            selfUserId = selfId;
            selfMsgList.clear();
            selfMsgList.addAll(latest(selfId, -1));
            bSelfLatest = true;
            refreshSelfMsg();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onSelfMessageFresh(long ownerId) {
        mLock.writeLock().lock();
        try {
            // ownerId filters the query; selfUserId only decides whether the listener is called.
            bSelfLatest = pull(selfMsgList, bSelfLatest, ownerId, -1);
            if (onPublicChatHolderListener != null && selfUserId > 0) {
                onPublicChatHolderListener.onPullSelfMsg(new ArrayList<AbsChatMessage>(selfMsgList), bSelfLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onSelfMessageLoadMore(long ownerId) {
        mLock.writeLock().lock();
        try {
            bSelfLatest = load(selfMsgList, bSelfLatest, ownerId, -1);
            if (onPublicChatHolderListener != null && selfUserId > 0) {
                onPublicChatHolderListener.onLoadSelfMsg(new ArrayList<AbsChatMessage>(selfMsgList), bSelfLatest);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void resetSelfList() {
        mLock.writeLock().lock();
        try {
            // Closes the self view; new batches and deletions skip it from here on.
            selfUserId = -1;
            selfMsgList.clear();
            bSelfLatest = true;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void getPrivateLatestMsg(long meId, long toId) {
        mLock.writeLock().lock();
        try {
            // Opens the private view; toId is also reported to the listener as the owner id.
            privateMeId = meId;
            privateToId = toId;
            privateMsgList.clear();
            privateMsgList.addAll(latest(meId, toId));
            bPrivateLatest = true;
            if (onPrivateChatHolderListener != null) {
                onPrivateChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(privateMsgList),
                        bPrivateLatest, toId);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onPrivateMessageFresh(long meId, long toId) {
        mLock.writeLock().lock();
        try {
            bPrivateLatest = pull(privateMsgList, bPrivateLatest, meId, toId);
            if (onPrivateChatHolderListener != null) {
                onPrivateChatHolderListener.onPullMsg(new ArrayList<AbsChatMessage>(privateMsgList),
                        bPrivateLatest, toId);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void onPrivateMessageLoadMore(long meId, long toId) {
        mLock.writeLock().lock();
        try {
            bPrivateLatest = load(privateMsgList, bPrivateLatest, meId, toId);
            if (onPrivateChatHolderListener != null) {
                onPrivateChatHolderListener.onLoadMsg(new ArrayList<AbsChatMessage>(privateMsgList),
                        bPrivateLatest, toId);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void resetToUserList() {
        mLock.writeLock().lock();
        try {
            // Closes the private view; isPrivateOf filtering in addMsgList stops.
            privateMeId = -1;
            privateToId = -1;
            privateMsgList.clear();
            bPrivateLatest = true;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * 审核删除：msgId 为空时删除 userId 的全部消息，否则删除该条消息
     */
    public void removeMsg(long userId, String msgId) {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                dataBaseManager.removeMsgs(userId, msgId);
            }
            // A null or empty msgId deletes every message from userId; otherwise only the message
            // whose id equals msgId.
            boolean byUser = msgId == null || msgId.length() == 0;
            // A window that lost messages is refilled from the database and its flag recomputed,
            // since rows beyond it can now fit.
            if (removeFrom(msgList, userId, msgId, byUser)) {
                refill(msgList, -1, -1);
                bLatest = isTail(msgList, -1, -1);
                if (onPublicChatHolderListener != null) {
                    onPublicChatHolderListener.onCancelMsg(new ArrayList<AbsChatMessage>(msgList), bLatest);
                }
            }
            if (selfUserId > 0 && removeFrom(selfMsgList, userId, msgId, byUser)) {
                refill(selfMsgList, selfUserId, -1);
                bSelfLatest = isTail(selfMsgList, selfUserId, -1);
                if (onPublicChatHolderListener != null) {
                    onPublicChatHolderListener.onSelfCancelMsg(new ArrayList<AbsChatMessage>(selfMsgList),
                            bSelfLatest);
                }
            }
            if (privateToId >= 0 && removeFrom(privateMsgList, userId, msgId, byUser)) {
                refill(privateMsgList, privateMeId, privateToId);
                bPrivateLatest = isTail(privateMsgList, privateMeId, privateToId);
                if (onPrivateChatHolderListener != null) {
                    onPrivateChatHolderListener.refreshMsg(new ArrayList<AbsChatMessage>(privateMsgList),
                            bPrivateLatest, privateToId);
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    private static boolean removeFrom(List<AbsChatMessage> list, long userId, String msgId, boolean byUser) {
        // Matches are gathered first and removed afterwards, so the list isn't changed during the
        // loop.
        List<AbsChatMessage> items = new ArrayList<AbsChatMessage>();
        for (AbsChatMessage msg : list) {
            if (byUser ? msg.getSendUserId() == userId : msgId.equals(msg.getId())) {
                items.add(msg);
            }
        }
        list.removeAll(items);
        return items.size() > 0;
    }

    /**
     * 删除后用库里其后的消息补满一页；删空时取最新一页
     */
    private void refill(List<AbsChatMessage> list, long me, long to) {
        if (dataBaseManager == null) {
            return;
        }
        // Emptied window: it loads the newest page. Otherwise it asks for only the free space,
        // e.g. 197 left asks for 3 rows after the last one.
        if (list.size() <= 0) {
            list.addAll(latest(me, to));
        } else {
            List<AbsChatMessage> next = dataBaseManager.queryMsgsNext(QUEUE_MAX_LENGH - list.size(),
                    list.get(list.size() - 1).getRowId(), me, to);
            list.addAll(next);
        }
    }

    /**
     * 列表上手动删除一条（系统消息），界面已自行移除
     */
    public void deleteMsg(final AbsChatMessage msg) {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                // Deleted from the database by row id and from all three windows; no listener is
                // called.
                dataBaseManager.deleteMsg(msg.getRowId());
            }
            msgList.remove(msg);
            selfMsgList.remove(msg);
            privateMsgList.remove(msg);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void updateRtChatMsgReadFlag(long time) {
        mLock.writeLock().lock();
        try {
            if (dataBaseManager != null) {
                // Only the database changes; the windows and their flags stay as they are.
                dataBaseManager.updateReadFlag(time);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void closedb() {
        mLock.writeLock().lock();
        try {
            // dataBaseManager stays set after closing; initMsgDbHelper closes it again only when a
            // different manager replaces it.
            if (dataBaseManager != null) {
                dataBaseManager.closeDb();
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void clear() {
        mLock.writeLock().lock();
        try {
            // Empties the windows and resets the flags and counter, but keeps the view ids,
            // listeners and database manager.
            msgList.clear();
            selfMsgList.clear();
            privateMsgList.clear();
            bLatest = true;
            bSelfLatest = true;
            bPrivateLatest = true;
            nMsgCount = 0;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public boolean isPublicLatest() {
        // Read locks let these getters run together but wait for any method that holds the write
        // lock.
        mLock.readLock().lock();
        try {
            return bLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }

    public boolean isSelfLatest() {
        mLock.readLock().lock();
        try {
            return bSelfLatest;
        } finally {
            mLock.readLock().unlock();
        }
    }

    public boolean isPrivateLatest() {
        mLock.readLock().lock();
        try {
            return bPrivateLatest;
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
