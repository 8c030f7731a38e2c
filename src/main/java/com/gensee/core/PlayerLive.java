/*
 * Wraps one shared gensee Player for a live-watching screen and relays what it reports. init
 * builds the Player and its chat module, and playerJoin starts the join with this object as the
 * OnPlayListener. Player callbacks go out three ways: to listeners that callers register, to
 * direct calls on the context cast to BaseWatchActivity, or as WHAT_* messages posted through
 * roomHandler by sendMsg. Three fields hold the shared state: liveStatus for the room lifecycle,
 * avFlag bits for the local camera and microphone, and nOpenMicVideoType bits for invites still
 * waiting for an answer. setRoomHandler and init must run before playerJoin, and release resets
 * that state and frees the player.
 */
package com.gensee.core;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.gensee.common.ServiceType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.player.VideoRate;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;
import com.gensee.view.LocalTextureVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A single instance from getIns holds all room state, so every screen that calls getIns shares the
 * same Player, flags and listeners.
 */
public class PlayerLive implements OnPlayListener {
    private static final String TAG = "PlayerLive";
    public static final String GS_FAST_CONFIG = "GS_FAST_CONFIG";
    /**
     * Single-bit masks that are combined with OR into avFlag; each value is a distinct power of
     * two so the bits can be set, cleared and tested on their own.
     */
    private static final int AUIDO_JOIN = 0x01;
    private static final int AUIDO_MICAVAILABLE = 0x02;
    private static final int AUIDO_MIC_OPENED = 0x04;
    private static final int AUIDO_MIC_REOPEN = 0x08;
    // 摄像头图像可用
    private static final int VIDEO_START = 0x20;
    // 摄像头打开
    private static final int VIDEO_CAMERA_OPEN = 0x40;
    // 重连后摄像头开启
    private static final int VIDEO_CAMERA_REOPEN = 0x80;

    /**
     * Invite types are bit masks too: INVITE_TYPE_MUTI is 0x03, which equals INVITE_TYPE_AUDIO |
     * INVITE_TYPE_VIDEO, so passing it to close turns off both the microphone and the camera.
     */
    public final static int INVITE_TYPE_AUDIO = 0x01;
    public final static int INVITE_TYPE_VIDEO = 0x02;
    public final static int INVITE_TYPE_MUTI = 0x03;

    /**
     * Status codes that onMicNotify matches; any value other than OPEN or FAILED is handled like
     * CLOSE.
     */
    public final static int MIC_NOTIFY_OPEN = 0x01;
    public final static int MIC_NOTIFY_CLOSE = 0x02;
    public final static int MIC_NOTIFY_FAILED = 0x03;

    private static PlayerLive ins;

    /**
     * WHAT_* values become Message.what on roomHandler; the payload, if any, travels in
     * Message.obj as set by sendMsg.
     */
    public final static int WHAT_0 = 0x00;
    /**
     * 直播处理错误
     */
    public final static int WHAT_ERROR = 0x01;
    /**
     * 直播加入结果
     */
    public final static int WHAT_JOIN = 0x02;
    /**
     * 直播正在重连
     */
    public final static int WHAT_RECONNECT = 0x03;
    /**
     * 视频开始
     */
    public final static int WHAT_VIDEO_START = 0x05;
    /**
     * 视频结束
     */
    public final static int WHAT_VIDEO_END = 0x06;
    /***
     * 直播主题改变
     */
    public final static int WHAT_SUBJECT = 0x07;
    /***
     * 发布情况
     */
    public final static int WHAT_PUBLISH = 0x08;
    /***
     * 直播退出
     */
    public final static int WHAT_LEAVE = 0x0a;
    /***
     * 视频大小回调
     */
    public final static int WHAT_SIZE_CHANGE = 0x0b;

    /**
     * Posted by onCaching with a Boolean payload that is true while buffering starts and false
     * when it ends.
     */
    public final static int WHAT_CACHING = 0x0c;

    public final static int WHAT_CACHING_COMPLETE = 0x0d;
    /***
     * 麦克风通知
     */
    public final static int WHAT_MIC_NOTIFY = 0x0e;
    /***
     * 邀请语音通知
     */
    public final static int WHAT_INVITE_AUDIO = 0x0f;
    /***
     * 邀请视频通知
     */
    public final static int WHAT_INVITE_VIDEO = 0x10;
    /***
     * 邀请音视频通知
     */
    public final static int WHAT_INVITE_MUTI = 0x011;
    /***
     * 携带页数的文档通知
     */
    public final static int WHAT_ON_PAGESIZE = 0x012;
    /***
     * 切换文档通知
     */
    public final static int WHAT_ON_DOC_SWITCH = 0x013;

    /**
     * 初始空闲状态
     */
    public final static int S_IDLE = 0x01;
    /**
     * 正在加入状态
     */
    public final static int S_JOIN_BEGIN = 0x02;
    /**
     * 加入成功状态
     */
    public final static int S_JOINED = 0x03;
    /**
     * 自动重连中
     */
    public final static int S_RECONNECTING = 0x04;

    /**
     * Created in init; most methods below call it without a null check, so init must have run
     * first.
     */
    private Player mPlayer;
    /**
     * Every sendMsg posts here, so it must be set before playerJoin, or the first callback that
     * reports to the UI will fail.
     */
    private Handler roomHandler;
    private int publishQuality;
    private boolean isPublishMode;
    private boolean isHardEncode;
    private int publishMode;
    private InitParam initParam;
    private Context context;
    private AbsChatImpl chatImpl;
    private ServiceType serviceType;
    private int skinType;
    /**
     * Display switches that default to on; inside this class only the chat, doc and QA flags are
     * read, by onPublicMsg.
     */
    private boolean isShowDoc = true;
    private boolean isShowChat = true;
    private boolean isShowQa = true;
    private boolean isShowPIP = true;
    private boolean isShowHand = true;
    private boolean isShowRateSwitch = true;
    private boolean isShownetSwitch = true;
    private boolean isShowDanmuBtn = true;

    private boolean isShowFixMoneyPanel;
    private int[] fixedMoneyArray;
    private int watchMode;
    private int dashangEnable;

    /**
     * An AtomicInteger so that status written from player callbacks and read by callers stays
     * consistent; S_JOINED is not set inside this class, so callers set it through setLiveStatus.
     */
    private AtomicInteger liveStatus = new AtomicInteger(S_IDLE);

    /**
     * Bit set built from the VIDEO_* and AUIDO_* masks; onCameraNotify toggles VIDEO_CAMERA_OPEN,
     * and release reads the bits and then clears them to 0.
     */
    private int avFlag = 0;
    // 弹幕设置
    private boolean bBarrageEnable;

    public int getSkinType() {
        return skinType;
    }

    public boolean isShowChat() {
        return isShowChat;
    }

    public boolean isShowQa() {
        return isShowQa;
    }

    public boolean isShowHand() {
        return isShowHand;
    }

    public boolean isShowRateSwitch() {
        return isShowRateSwitch;
    }

    public boolean isShownetSwitch() {
        return isShownetSwitch;
    }

    public boolean isShowDanmuBtn() {
        return isShowDanmuBtn;
    }

    public boolean isShowFixMoneyPanel() {
        return isShowFixMoneyPanel;
    }

    public void setShowFixMoneyPanel(boolean isShowFixMoneyPanel) {
        this.isShowFixMoneyPanel = isShowFixMoneyPanel;
    }

    public int[] getFixedMoneyArray() {
        return fixedMoneyArray;
    }

    /**
     * 多端邀请音视频状态
     */
    private int nOpenMicVideoType = 0;
    /**
     * One listener receives both join and leave events, despite its name.
     */
    private OnUserJoinLeaveListener onUserLeaveListener;
    private OnAudioVideoListener onAudioVideoListener;
    private OnRollcallListener onRollcallListener;
    private OnRoomHandupListener onRoomHandupListener;
    private OnDocListener onDocListener;

    public void setOnAudioVideoListener(OnAudioVideoListener onAudioVideoListener) {
        this.onAudioVideoListener = onAudioVideoListener;
    }

    public void setOnRoomHandupListener(OnRoomHandupListener onRoomHandupListener) {
        this.onRoomHandupListener = onRoomHandupListener;
    }

    public void setOnDocListener(OnDocListener onDocListener) {
        this.onDocListener = onDocListener;
    }

    public void setOnRollcallListener(OnRollcallListener onRollcallListener) {
        this.onRollcallListener = onRollcallListener;
    }

    /**
     * Stays null until onIdcList gets a non-empty list, and then it is replaced as a whole.
     */
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public void setOnUserLeaveListener(OnUserJoinLeaveListener onUserLeaveListener) {
        this.onUserLeaveListener = onUserLeaveListener;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus.set(liveStatus);
    }

    public int getLiveStatus() {
        return liveStatus.get();
    }

    public interface OnUserJoinLeaveListener {
        /**
         * 加入
         */
        void onUserJoin(UserInfo userInfo);

        /**
         * 离开
         */
        void onUserLeave(UserInfo userInfo);
    }

    /**
     * 本地视频打开、关闭
     *
     * @param onLocalVideoListener
     */
    public void setOnLocalVideoListener(OnLocalVideoListener onLocalVideoListener) {
        this.onLocalVideoListener = onLocalVideoListener;
    }

    private OnLocalVideoListener onLocalVideoListener;

    public AbsChatImpl getChatImpl() {
        return chatImpl;
    }

    public InitParam getInitParam() {
        return initParam;
    }


    /**
     * Lazily builds the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static PlayerLive getIns() {
        if (ins == null) {
            synchronized (PlayerLive.class) {
                if (ins == null) {
                    ins = new PlayerLive();
                }
            }
        }
        return ins;
    }

    /**
     * Private, so getIns is the only way to get an instance.
     */
    private PlayerLive() {
    }

    private void initPlayParams(InitParam param) {
        this.initParam = param;
    }

    public void setRoomHandler(Handler handler) {
        this.roomHandler = handler;
    }


    /**
     * A null initParam returns right away and keeps any earlier player and settings; context is
     * dereferenced, so it must not be null.
     */
    public void init(Context context, InitParam initParam) {
        if (initParam == null) {
            GenseeLog.d(TAG, "init config or iniparma is null");
            return;
        }
        initPlayParams(initParam);
        this.context = context;
        // MainActivity's check box, kept in that activity's own preferences (Activity.getPreferences)
        isHardEncode = context.getSharedPreferences(com.gensee.ui.MainActivity.class.getName(), Context.MODE_PRIVATE)
                .getBoolean("PARAMS_HARD_ENCODE", false);
        // Each call makes a fresh Player, and anything still tied to an earlier one is not
        // released here.
        mPlayer = new Player();
        chatImpl = new PlayerChatImpl(context);
        // Chat is wired both ways: the Player sends chat events to PlayerChatImpl, and
        // PlayerChatImpl gets the Player as its module handle for sending.
        mPlayer.setOnChatListener((PlayerChatImpl) chatImpl);
        ((PlayerChatImpl) chatImpl).setModuleHandle(mPlayer);

    }

    /**
     * The status is set to S_JOIN_BEGIN before join so that any early callback already sees a join
     * in progress; the application context keeps the activity out of the Player.
     */
    public void playerJoin() {
        PlayerLive.getIns().setLiveStatus(PlayerLive.S_JOIN_BEGIN);
        mPlayer.join(context.getApplicationContext(), PlayerLive.getIns().getInitParam(), this);
    }

    /**
     * Returns null before init, and otherwise whatever the Player reports for the local user.
     */
    public UserInfo getSelf() {
        return mPlayer == null ? null : mPlayer.getSelfInfo();
    }

    public interface OnRollcallListener {
        void onRollcall(int timeOut);
    }

    public interface OnAudioVideoListener {
        /**
         * 缓冲状态
         *
         * @param isCaching
         */
        void onCaching(boolean isCaching);

        /**
         * 收到视频数据
         */
        void onReceiverVideo();

        /**
         * 收到音频数据
         */
        void onReceiverAudio();
    }

    public interface OnLocalVideoListener {
        void onLocalVideoOpen();

        void onLocalVideoClose();
    }

    public interface OnRoomHandupListener {
        void onRoomHandup(boolean handUp);
    }

    public interface OnDocListener {
        void onPageSize(int docId, int pageId, int pageCount);

        void onDocSwitch(int docId, String url);
    }

    @Override
    public void onUserJoin(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserJoin(userInfo);
        }
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        if (onUserLeaveListener != null) {
            onUserLeaveListener.onUserLeave(userInfo);
        }
    }

    /**
     * The join result code is posted as an Integer payload; liveStatus is not changed here.
     */
    @Override
    public void onJoin(int result) {
        sendMsg(WHAT_JOIN, result);
        GenseeLog.i(TAG, "OnPlayListener onJoin result:" + result);
    }

    @Override
    public void onReconnecting() {
        GenseeLog.i(TAG, "OnPlayListener onReconnecting...");
        // The status is set before posting, so a handler that reads getLiveStatus or
        // isReconnecting on WHAT_RECONNECT sees S_RECONNECTING.
        setLiveStatus(S_RECONNECTING);
        sendMsg(WHAT_RECONNECT, null);
    }

    @Override
    public void onLeave(int result) {
        GenseeLog.i(TAG, "OnPlayListener onLeave reason:" + result);
        // Going back to S_IDLE lets a later playerJoin begin a new join cycle.
        setLiveStatus(S_IDLE);
        sendMsg(WHAT_LEAVE, result);
    }

    @Override
    public void onCaching(boolean start) {
        GenseeLog.i(TAG, "OnPlayListener onCaching isCaching" + start);
        sendMsg(WHAT_CACHING, start);
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onCaching(start);
        }
    }

    @Override
    public void onErr(int result) {
        GenseeLog.i(TAG, "OnPlayListener join room onErr,errCode:" + result);
        sendMsg(WHAT_ERROR, result);
    }

    @Override
    public void onGetUserInfo(UserInfo[] userInfos) {
    }

    @Override
    public void onIdcList(List<PingEntity> list) {
        // A null or empty list leaves the previous idcList untouched; otherwise each entry's
        // description becomes the name and its idc id becomes the id.
        if (list != null && list.size() > 0) {
            idcList = new ArrayList<>();
            for (PingEntity entity : list) {
                IdcWhiteHolder.FastIdc idc = new IdcWhiteHolder.FastIdc();
                idc.name = entity.getDescription();
                idc.id = entity.getIdcId();
                idcList.add(idc);
            }
        }
    }

    @Override
    public void onVideoBegin() {
        GenseeLog.i(TAG, "OnPlayListener onVideoBegin");
        sendMsg(WHAT_VIDEO_START, null);
    }

    @Override
    public void onVideoEnd() {
        GenseeLog.i(TAG, "OnPlayListener onVideoEnd");
        sendMsg(WHAT_VIDEO_END, null);
    }

    @Override
    public void onVideoSize(int width, int height, boolean isPlayback) {
        // Aspect ratio as a float; for example 1280x720 gives 1.7777778. With a height of 0, float
        // division gives Infinity, or NaN when the width is also 0.
        float rate = 1.0f * width / height;
        GenseeLog.i(TAG, "OnPlayListener onVideoSize rate:" + rate);
        sendMsg(WHAT_SIZE_CHANGE, rate);

        // A size report also counts as proof that video data is arriving.
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onAudioLevel(int level) {
        // Only the arrival of an audio level matters here; the level value itself is not passed
        // on.
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverAudio();
        }
    }

    @Override
    public void onVideoDataNotify() {
        if (onAudioVideoListener != null) {
            onAudioVideoListener.onReceiverVideo();
        }
    }

    @Override
    public void onPublish(boolean status) {
        GenseeLog.i(TAG, "OnPlayListener onPublish isPlaying:" + status);
        // The boolean is encoded as 1 for publishing and 2 for stopped, so the payload is never
        // null and always reaches the handler as an Integer.
        sendMsg(WHAT_PUBLISH, status ? 1 : 2);
    }

    @Override
    public void onSubject(String subject) {
        GenseeLog.i(TAG, "OnPlayListener onSubject subject:" + subject);
        sendMsg(WHAT_SUBJECT, subject);
    }

    @Override
    public void onLiveInfo(LiveInfo liveInfo) {
    }

    @Override
    public void onRosterTotal(int total) {
    }

    @Override
    public void onUserUpdate(UserInfo userInfo) {

    }

    @Override
    public void onLiveText(String subject, String text) {
    }

    @Override
    public void onLottery(int type, String obj) {
    }

    @Override
    public void onPageSize(int docId, int width, int height) {
        GenseeLog.i(TAG, "OnPlayListener onPageSize");
        if (onDocListener != null) {
            onDocListener.onPageSize(docId, width, height);
        }
    }

    @Override
    public void onDocSwitch(int docId, String url) {
        GenseeLog.i(TAG, "OnPlayListener onDocSwitch docType:" + docId);
        if (onDocListener != null) {
            onDocListener.onDocSwitch(docId, url);
        }
    }

    public boolean isReconnecting() {
        return getLiveStatus() == PlayerLive.S_RECONNECTING;
    }

    @Override
    public void onScreenStatus(boolean opend) {

    }

    /**
     * Like the other direct UI calls below, this casts context, so init must have been given a
     * BaseWatchActivity, or a ClassCastException follows.
     */
    @Override
    public void onRedBagTip(RewardResult rewardResult) {
        ((BaseWatchActivity) context).onRedBagTip(rewardResult);
    }

    @Override
    public void onPublicMsg(BroadCastMsg broadcastMsg) {
        // A system broadcast goes into chat only when the chat module exists and at least one of
        // the chat, doc or QA panels is shown; broadcastMsg is dereferenced, so it must not be
        // null.
        if (chatImpl != null && (isShowChat || isShowDoc || isShowQa)) {
            ((PlayerChatImpl) chatImpl).onSysMsg(broadcastMsg.getContent());
        }
    }

    @Override
    public void onFileShare(int type, String id, String info) {
    }

    @Override
    public void onFileShareDl(int type, String id, String info) {
    }

    @Override
    public void onRollcall(int timeOut) {
        GenseeLog.i(TAG, "OnPlayListener onRollcall timeOut:" + timeOut);
        if (onRollcallListener != null) {
            onRollcallListener.onRollcall(timeOut);
        }
    }


    /**
     * nOpenMicVideoType records invites that are open but not yet answered. Example: starting from
     * 0, an audio open sets it to 1 and shows the mic prompt, and a second audio open is dropped
     * as a duplicate. A video open then makes it 3. A video close hides the prompt, turns the
     * camera off and clears the mask back to 1.
     */
    @Override
    public void onInvite(int type, boolean isOpen) {
        GenseeLog.i(TAG, "OnPlayListener onInvite type:" + type + ",isOpen:" + isOpen);
        if (isOpen) {
            // True when every bit of type is already pending, so a repeated open invite does not
            // show the prompt twice.
            if ((nOpenMicVideoType & type) == type) {
                GenseeLog.w("postInvite two times same type = " + type + " isOpen = " + isOpen);
                return;
            }

            nOpenMicVideoType |= type;

            // Only the single audio and video types show a prompt; an open INVITE_TYPE_MUTI sets
            // both bits but calls neither prompt.
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(true);

            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(true);
            }
        } else {
            // The prompt is hidden before the device is turned off, and the pending bits are
            // cleared last.
            if (type == INVITE_TYPE_AUDIO) {
                ((BaseWatchActivity) context).onAudioMicInvite(false);

            } else if (type == INVITE_TYPE_VIDEO) {
                ((BaseWatchActivity) context).onVideoCameraInvite(false);
            }
            close(type);
            nOpenMicVideoType = nOpenMicVideoType & ~type;
        }

    }

    /**
     * Passes the flag straight to Player.videoSet, and does nothing before init.
     */
    public void setVideoClose(boolean openClose) {
        if (mPlayer != null) {
            mPlayer.videoSet(openClose);
        }
    }


    /**
     * Needs init to have run, because both mPlayer and context are used without checks.
     */
    public void acceptOpenMic(boolean accept) {
        mPlayer.openMic(context, accept, null);
    }

    public void acceptOpenCamera(boolean accept) {
        mPlayer.openCamera(context, accept, null);
    }

    /**
     * Tests each bit on its own, so a combined type such as INVITE_TYPE_MUTI turns off both
     * devices.
     */
    private void close(int type) {

        if ((type & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            acceptOpenMic(false);
        }
        if ((type & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            acceptOpenCamera(false);
        }
    }

    @Override
    public void onMicNotify(int status) {
        GenseeLog.d("PlayerLive", " onMicNotify status = " + status);
        // FAILED leaves the UI as it is; CLOSE and any unknown status, such as 5, fall through to
        // audioCloseUI.
        switch (status) {
            case MIC_NOTIFY_OPEN:
                ((BaseWatchActivity) context).audioOpenUI();
                break;
            case MIC_NOTIFY_FAILED:
                break;
            case MIC_NOTIFY_CLOSE:
            default:
                ((BaseWatchActivity) context).audioCloseUI();
                break;
        }
    }

    @Override
    public void onCameraNotify(int notify) {
        GenseeLog.d(TAG, "OnPlayListener onCameraNotify notify:" + notify);
        // 1 摄像头已打开，2 摄像头已关闭
        if (notify == 1) {
            // Notify 1 sets the camera-open bit and 2 clears it; any other value leaves avFlag as
            // it is but still reaches the preference write below.
            avFlag |= VIDEO_CAMERA_OPEN;
            if (onLocalVideoListener != null) {
                onLocalVideoListener.onLocalVideoOpen();
            }
        } else if (notify == 2) {
            avFlag &= ~VIDEO_CAMERA_OPEN;
            if (onLocalVideoListener != null) {
                onLocalVideoListener.onLocalVideoClose();
            }
        }
        // Writes 0 under CAMERA_STATUS after every camera notification, whatever its value.
        PreferUtil.getIns().putInt("CAMERA_STATUS", 0);

    }

    /**
     * Reads the bit kept by onCameraNotify, so this is the camera state last reported by the
     * Player.
     */
    public boolean isVideoCameraOpen() {
        return (avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN;
    }


    @Override
    public void onGotoPay(PayInfo payInfo) {
        ((BaseWatchActivity) context).onGotoPay(payInfo);
    }

    @Override
    public void onThirdVote(String vodid) {

    }

    @Override
    public void onRewordEnable(boolean aLiPay, boolean wxPay) {
        GenseeLog.i(TAG, "OnPlayListener onRewordEnable isAliPay:" + aLiPay + ",isWx:" + wxPay);
        ((BaseWatchActivity) context).showRewardBtn(aLiPay);
    }

    /**
     * Nothing is sent, and ret is not called, when the player is missing or questionId is null or
     * empty.
     */
    public void sameQuestion(Context context, String questionId, OnTaskRet ret) {
        if (mPlayer != null && !TextUtils.isEmpty(questionId)) {
            mPlayer.sameQuestion(questionId, ret);
        }
    }

    /**
     * The live id is preferred whenever it is non-null, even if it is empty; the number is used
     * only when the live id is null, and null is returned before init.
     */
    public String getLiveIdOrNumber() {
        if (initParam != null) {
            if (initParam.getLiveId() != null) {
                return initParam.getLiveId();
            } else {
                return initParam.getNumber();
            }
        }
        return null;
    }

    /**
     * The question goes to the server and also into impl at once as a local record that carries
     * the same random id.
     */
    public void sendQaMsg(AbstractQaImpl impl, String question) {
        if (mPlayer != null) {
            String questId = UUID.randomUUID().toString();
            mPlayer.question(questId, question);

            RtQaMsg rtQa = new RtQaMsg();
            rtQa.setQuestId(questId);
            rtQa.setQuestion(question);
            UserInfo userInfo = mPlayer.getSelfInfo();
            if (userInfo != null) {
                rtQa.setQuestOwnerId(userInfo.getUserId());
                rtQa.setQuestOwnerName(userInfo.getName());
            }
            // One clock reading fills both fields: for example, 12345 ms becomes a question
            // timestamp of 12 s, with integer division dropping the rest, and a timestamp of 12345
            // ms.
            long timeMs = Calendar.getInstance().getTimeInMillis();
            rtQa.setQuestTimgstamp(timeMs / 1000);
            rtQa.setTimestamp(timeMs);

            impl.addMsg(rtQa);
        } else {
            GenseeLog.w("mQaHandle is null");
        }
    }

    /**
     * Answers the audio invite either way, but opens the mic only on accept; the pending audio bit
     * is cleared in both cases, so restoreAudioMicInvite will not show the prompt again.
     */
    public void micControl(boolean open) {
        if (mPlayer != null) {
            mPlayer.inviteAck(INVITE_TYPE_AUDIO, open, null);
            if (open) {
                acceptOpenMic(open);
            }
            nOpenMicVideoType = nOpenMicVideoType & ~INVITE_TYPE_AUDIO;
        }
    }

    /**
     * Same flow as micControl for the camera invite and its pending video bit.
     */
    public void cameraControl(boolean open) {
        if (mPlayer != null) {
            mPlayer.inviteAck(INVITE_TYPE_VIDEO, open, null);
            if (open) {
                acceptOpenCamera(open);
            }
            nOpenMicVideoType = nOpenMicVideoType & ~INVITE_TYPE_VIDEO;
        }
    }

    /**
     * Shows the camera prompt again only while a video invite from onInvite is still unanswered,
     * for example when the UI is rebuilt.
     */
    public void restoreVideoCameraInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_VIDEO) == INVITE_TYPE_VIDEO) {
            ((BaseWatchActivity) context).onVideoCameraInvite(true);
        }
    }

    /**
     * Audio counterpart of restoreVideoCameraInvite, keyed on the pending audio bit.
     */
    public void restoreAudioMicInvite() {
        if ((nOpenMicVideoType & INVITE_TYPE_AUDIO) == INVITE_TYPE_AUDIO) {
            ((BaseWatchActivity) context).onAudioMicInvite(true);
        }
    }

    /**
     * Needs init first, because mPlayer is used without a check.
     */
    public void voteSubmit(VotePlayerGroup voteVodPlayList) {
        mPlayer.voteSubmit(voteVodPlayList);
    }

    /**
     * Sends the roll-call answer without a result callback.
     */
    public void roomRollcallAck(boolean ack) {
        mPlayer.rollCallAck(ack, null);
    }

    /**
     * The listener gets the requested hand state right away, without waiting for any server
     * result, since no callback is passed.
     */
    public void roomHandlUp(boolean handUp) {
        mPlayer.handUp(handUp, null);
        if (onRoomHandupListener != null) {
            onRoomHandupListener.onRoomHandup(handUp);
        }
    }

    /**
     * Devices recorded as on are switched off before leave, so those requests go out while still
     * in the room; the state is then reset so a new join starts clean.
     */
    public void release() {
        if ((avFlag & VIDEO_CAMERA_OPEN) == VIDEO_CAMERA_OPEN || (avFlag & VIDEO_CAMERA_REOPEN) == VIDEO_CAMERA_REOPEN) {
            acceptOpenCamera(false);
        }

        if ((avFlag & AUIDO_MIC_OPENED) == AUIDO_MIC_OPENED || (avFlag & AUIDO_MIC_REOPEN) == AUIDO_MIC_REOPEN) {
            acceptOpenMic(false);
        }
        liveStatus.set(S_IDLE);

        avFlag = 0;
        nOpenMicVideoType = 0;

        mPlayer.leave();
        mPlayer.release(context);
    }

    /***
     * true 切换到正常码率，false 切换到低码率
     *
     * @param byBad
     */
    public void switchQuality(boolean byBad) {
        // Per the doc comment, true selects RATE_NORMAL and false selects RATE_LOW.
        if (byBad) {
            mPlayer.switchRate(VideoRate.RATE_NORMAL, null);

        } else {
            mPlayer.switchRate(VideoRate.RATE_LOW, null);
        }
    }


    /**
     * A null payload posts an empty message; otherwise the object, boxed if primitive, rides in
     * Message.obj. roomHandler must already be set.
     */
    private void sendMsg(int what, Object object) {
        if (object == null) {
            roomHandler.sendEmptyMessage(what);
        } else {
            roomHandler.sendMessage(roomHandler.obtainMessage(what, object));
        }
    }

    /**
     * The hard-encode preference read in init is applied to the view before the Player receives
     * it; a null view is still passed to the Player.
     */
    public void setLocalTextureVideoView(LocalTextureVideoView localTextureVideoView) {
        if (localTextureVideoView != null) {
            localTextureVideoView.setHardEncode(isHardEncode);
        }
        mPlayer.setLocalVideoView(localTextureVideoView);
    }

    /**
     * Registers directly on the Player, so init must come first.
     */
    public void setOnVoteListener(OnVoteListener onVoteListener) {
        mPlayer.setOnVoteListener(onVoteListener);
    }

    public boolean isShowDoc() {
        return isShowDoc;
    }

    /**
     * Read-only here; the field keeps its default of true in this class.
     */
    public boolean isShowPIP() {
        return isShowPIP;
    }
}
