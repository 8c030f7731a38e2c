/*
 * Acts as the attendee-side entry point to a live room. join() sends an RtmpReq login. Its result
 * goes to joinRoom(), which initializes PlayerEnv and then joins through NativePlayer. Native
 * events reach nativeCallback and are forwarded to the play, chat, QA and vote listeners or views
 * that are registered at that moment. Shared state ties these paths together: the login result p,
 * selfInfo, the QA cache, and the set of the user's own public chat ids. The two caches let echoes
 * of the user's own questions and messages be filtered out. The expected call order is: register
 * views and listeners, then join(), and finish with leave() and release().
 */
package com.gensee.player;

import android.content.Context;

import com.gensee.chatfilter.SensiviteWordFilter;
import com.gensee.common.GenseeConfig;
import com.gensee.common.PlayerEnv;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.LoginResEntity;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.media.AVConfig;
import com.gensee.media.IVideoIndication;
import com.gensee.net.RewardAction;
import com.gensee.net.RtmpReq;
import com.gensee.net.StringRes;
import com.gensee.pdu.GSDocView;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.FileUtil;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSQaView;
import com.gensee.view.GSVoteView;
import com.gensee.view.IChatView;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.OnVoteListener;
import com.gensee.vote.VotePlayerGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the chat, QA and vote handle interfaces, so views passed to the setGS*View methods
 * can call back into this object for sending, filtering and self lookup.
 */
public class Player implements IPlayerChat,IPlayerQA,IPlayerVote {
    protected static final String TAG = "Player";
    private Context mContext;
    private OnQaListener mQaListener;
    /**
     * The login request in flight or last used. initWithParam replaces it, and leave() detaches
     * its callback.
     */
    private RtmpReq req;
    private OnPlayListener mListener;
    /**
     * Login result stored by joinRoom. It stays null until a non-null result arrives, and later
     * supplies the audio codec, the private-chat flag, the vote site and conference ids, and the
     * reward settings.
     */
    private LoginResEntity p;
    private OnChatListener onChatListener;
    private OnVoteListener voteCallback;
    /**
     * Created in joinRoom only after the environment initializes successfully. While it is null,
     * question() returns false, voteSubmit() does nothing, and reName() skips its same-name check.
     */
    private UserInfo selfInfo;
    /**
     * Passed to the native join and compared in switchRate. release() puts it back to normal, so
     * the next join starts at that rate.
     */
    private VideoRate rate = VideoRate.RATE_NORMAL;

    /**
     * Receives every native event and forwards it. A listener that is not set, or was cleared by
     * release(), simply drops the event.
     */
    private NativePlayer.OnNativeListener nativeCallback = new NativePlayer.OnNativeListener() {
        @Override
        public void onUserUpdate(UserInfo userInfo) {
            if (mListener != null) {
                mListener.onUserUpdate(userInfo);
            }

            // Passes false here and true in onUserLeave, so the flag tells the chat view whether
            // the target was updated or has gone.
            if (mChatView != null) {
                mChatView.updateChatTarget(userInfo, false);
            }
        }

        @Override
        public void onUserLeave(UserInfo userInfo) {
            if (mChatView != null) {
                mChatView.updateChatTarget(userInfo, true);
            }

            if (mListener != null) {
                mListener.onUserLeave(userInfo);
            }
        }

        @Override
        public void onUserJoin(UserInfo userInfo) {
            if (mListener != null) {
                mListener.onUserJoin(userInfo);
            }
        }

        @Override
        public void onRosterTotal(int total) {
            if (mListener != null) {
                mListener.onRosterTotal(total);
            }
        }

        @Override
        public void onReconnecting() {
            GenseeLog.d(TAG, "onReconnecting");
            // The QA message queue is released before any listener hears about the reconnect.
            QaMsgQueue.getIns().release();

            if (mListener != null) {
                mListener.onReconnecting();
            }

            if (onChatListener != null) {
                onChatListener.onReconnection();
            }
        }

        @Override
        public void onLeave(int reason) {
            GenseeLog.d(TAG, "onLeave reason = " + reason);
            if (mListener != null) {
                mListener.onLeave(reason);
            }
        }

        @Override
        public void onJoin(int err) {
            GenseeLog.d(TAG, "onJoin result = " + err);
            if (mListener != null) {
                mListener.onJoin(err);
            }
        }

        @Override
        public void onErr(int err) {
            GenseeLog.d(TAG, "onErr errCode = " + err);
            if (mListener != null) {
                mListener.onErr(err);
            }
        }

        @Override
        public void onCaching(boolean isCaching) {
            GenseeLog.d(TAG, "onCaching isCaching = " + isCaching);
            if (mListener != null) {
                mListener.onCaching(isCaching);
            }
        }

        @Override
        public void onQa(String questionId, String question, String answer, String name, String time_question, String time_answer, int answerType, int state, long questionUserId, boolean bSelf) {
            if (mQaListener != null) {
                // The cache only takes part when the event has a question id. Events without one
                // go straight to the listener unchanged.
                if (!StringUtil.isEmpty(questionId)) {
                    HashMap<String, Long> qacache = getQaCache();
                    // Drops the server's echo of a question this user already cached through
                    // question(). The echo is not flagged as self, comes from the user's own id,
                    // and has no answer type or answer time. Example: question("q1", ...) stores
                    // q1->selfId. An echo with bSelf false, answerType 0 and an empty time_answer
                    // is then dropped. A later event for q1 carrying an answer time still passes.
                    if (!bSelf && questionUserId == selfInfo.getId() && answerType <= 0 && StringUtil.isEmpty(time_answer) && qacache.containsKey(questionId)) {
                        // 自己的提问已在本地缓存，屏蔽重复的一条
                        return;
                    }

                    // An event with asker id 0 gets the id remembered for that question, if one
                    // exists, so the listener sees the original asker. A nonzero id is recorded
                    // for later events.
                    if (questionUserId == 0) {
                        Long cachedUserId = qacache.get(questionId);
                        if (cachedUserId != null) {
                            questionUserId = cachedUserId;
                        }
                    } else {
                        qacache.put(questionId, questionUserId);
                    }
                }

                mQaListener.onQa(questionId, question, answer, name, time_question, time_answer, answerType, state, questionUserId, bSelf);
            }
        }

        @Override
        public void OnChatWithPersion(ChatMsg msg) {
            if (onChatListener != null) {
                onChatListener.onChatWithPerson(msg);
            }
        }

        @Override
        public void OnChatWithPublic(ChatMsg msg) {
            // A public message whose id was recorded by chatToPublic is this user's own echo. The
            // id is removed on first match, so each recorded id hides exactly one incoming
            // message.
            String id = msg.getId();
            if(id!=null){
                Set<String> selfChatMsgs = getSelfChatMsgs();
                if (selfChatMsgs.contains(id)) {
                    selfChatMsgs.remove(id);
                    return;
                }
            }

            if (onChatListener != null) {
                onChatListener.onChatWithPublic(msg);
            }
        }

        @Override
        public void onMute(boolean mute) {
            if (onChatListener != null) {
                onChatListener.onMute(mute);
            }

            if (mQaListener != null) {
                mQaListener.onQaMute(mute);
            }
        }

        @Override
        public void onVotePublish(VotePlayerGroup voteGroup) {
            GenseeLog.d(TAG, "onVotePublish voteGroup=" + voteGroup);
            if (voteCallback != null) {
                voteCallback.onVotePublish(voteGroup);
            }
        }

        @Override
        public void onVotePublishResult(VotePlayerGroup votePlayerGroup) {
            GenseeLog.d(TAG, "onVotePublishResult voteGroup=" + votePlayerGroup);
            if (voteCallback != null) {
                voteCallback.onVotePublishResult(votePlayerGroup);
            }
        }

        @Override
        public void onDocSwitch(int docId, String desc) {
            if (mListener != null) {
                mListener.onDocSwitch(docId, desc);
            }
        }

        @Override
        public void onVideoBegin() {
            if (mListener != null) {
                mListener.onVideoBegin();
            }
        }

        @Override
        public void onVideoEnd() {
            if (mListener != null) {
                mListener.onVideoEnd();
            }
        }

        @Override
        public void onVideoSize(int w, int h, boolean showAll) {
            if (mListener != null) {
                mListener.onVideoSize(w, h, showAll);
            }
        }

        @Override
        public void onAudioLevel(int level) {
            if (mListener != null) {
                mListener.onAudioLevel(level);
            }
        }

        @Override
        public void onVideoDataNotify() {
            if (mListener != null) {
                mListener.onVideoDataNotify();
            }
        }

        @Override
        public void onChatEnable(boolean enable) {
            if (onChatListener != null) {
                // The native enable flag is inverted into a room-mute flag. Enable true becomes
                // onRoomMute(false).
                onChatListener.onRoomMute(!enable);
            }
        }

        @Override
        public void onQaEnable(boolean enable) {
            // Same inversion for QA, sent to the QA listener.
            if (mQaListener != null) {
                mQaListener.onRoomMute(!enable);
            }
        }

        @Override
        public void onPublish(boolean publish) {
            if (mListener != null) {
                mListener.onPublish(publish);
            }

            if (onChatListener != null) {
                onChatListener.onPublish(publish);
            }
        }

        @Override
        public void onSubject(String subject) {
            if (mListener != null) {
                mListener.onSubject(subject);
            }
        }

        @Override
        public void onPageSize(int w, int h, int page) {
            if (mListener != null) {
                mListener.onPageSize(w, h, page);
            }
        }

        @Override
        public void onPublicMsg(BroadCastMsg msg) {
            if (mListener != null) {
                mListener.onPublicMsg(msg);
            }
        }

        @Override
        public void onInvite(int userId, boolean b) {
            if (mListener != null) {
                mListener.onInvite(userId, b);
            }
        }

        @Override
        public void onMicNotify(int state) {
            if (mListener != null) {
                mListener.onMicNotify(state);
            }
        }

        @Override
        public void onCameraNotify(int state) {
            if (mListener != null) {
                mListener.onCameraNotify(state);
            }
        }

        @Override
        public void onLiveText(String from, String text) {
            if (mListener != null) {
                mListener.onLiveText(from, text);
            }
        }

        @Override
        public void onRollcall(int timeout) {
            if (mListener != null) {
                mListener.onRollcall(timeout);
            }
        }

        @Override
        public void onLottery(int userId, String lotteryName) {
            if (mListener != null) {
                mListener.onLottery(userId, lotteryName);
            }
        }

        @Override
        public void onFileShare(int docId, String userName, String fileName) {
            if (mListener != null) {
                mListener.onFileShare(docId, userName, fileName);
            }
        }

        @Override
        public void onFileShareDl(int docId, String userName, String fileName) {
            if (mListener != null) {
                mListener.onFileShareDl(docId, userName, fileName);
            }
        }

        @Override
        public void onScreenStatus(boolean b) {
            if (mListener != null) {
                mListener.onScreenStatus(b);
            }
        }

        @Override
        public void onModuleFocus(int state) {
            if (mListener != null) {
                mListener.onModuleFocus(state);
            }
        }

        @Override
        public void onThirdVote(String url) {
            if (mListener != null) {
                mListener.onThirdVote(url);
            }
        }

        @Override
        public void onRedBagTip(RewardResult rewardResult) {
            if (mListener != null) {
                mListener.onRedBagTip(rewardResult);
            }
        }

        @Override
        public void onChatcensor(String reason, String msg) {
            if (onChatListener != null) {
                onChatListener.onChatcensor(reason, msg);
            }
        }

        @Override
        public void onGetUserInfo(UserInfo[] userInfos) {
            if (mListener != null) {
                mListener.onGetUserInfo(userInfos);
            }
        }


        // The native side reads the audio codec from the login result. Before login it gets an
        // empty string.
        @Override
        public String getAudioCodec() {
            return p != null ? p.getAudioCodec() : "";
        }

        // Native events of these four kinds are ignored here. The play listener instead gets pay
        // info from reward(), and the IDC list, reward flags and live info from the login result
        // in initWithParam.
        @Override
        public void onGotoPay(PayInfo payInfo) {
        }

        @Override
        public void onIdcList(List<PingEntity> idcList) {
        }

        @Override
        public void onRewordEnable(boolean isAliPayEnable, boolean isWxPayEnable) {
        }

        @Override
        public void onLiveInfo(LiveInfo liveInfo) {
        }

        @Override
        public void onGetLog(int logLevel, String name) {
            // Answers a log request only when the name matches this user's nickname or numeric id.
            // Before join (selfInfo null) or with an empty name, it only logs a warning.
            UserInfo selfInfo = getSelfInfo();
            if (selfInfo == null
                    || StringUtil.isEmpty(name)
                    || !(name.equals(selfInfo.getName()) ||
                    name.equals(String.valueOf(selfInfo.getId())))) {
                GenseeLog.w(TAG, "onGetLog it is not my log param " + name);
                return;
            }

            // initParam is set only once a login result arrives, so a request before that, or
            // after release() clears the context, is skipped.
            InitParam p1 = initParam;
            if (mContext == null
                    || p1 == null) {
                GenseeLog.w(TAG, "onGetLog can not send log context = " + mContext
                        + " p = " + p1);
                return;
            }

            String desc = "report onPlayerSDK ,by GetLog sdk version = " + GenseeConfig.getSDKVersion();
            // Uploads a diagnostic report for the joined domain and service type, tagged with the
            // SDK version.
            GenseeLog.reportDiagonse(mContext, p1.getDomain(), p1.getServiceType(), desc, true);
        }
    };
    /**
     * Question id mapped to asker id. It is created lazily through getQaCache, and release()
     * clears it.
     */
    private HashMap<String, Long> mQaMap;
    private NativePlayer mPlayer = new NativePlayer();
    /**
     * Ids of public messages this user sent and whose echo has not yet been seen. It is created
     * lazily through getSelfChatMsgs.
     */
    private Set<String> selfChatMsgs;
    private IChatView mChatView;
    private GSQaView mQaView;
    private InitParam initParam;
    /**
     * Created on the first login result that carries a sensitive-word URL, and reused by later
     * joins.
     */
    private SensiviteWordFilter mWordFilter;

    /**
     * 设置播放视频图
     */
    public void setGSVideoView(IVideoIndication gsView) {
        mPlayer.setGSVideoView(gsView);
    }

    /**
     * 设置播放文档图
     *
     * @param docView 播放文档
     */
    public void setGSDocView(GSDocView docView) {
        mPlayer.setGSDocView(docView);
    }

    /**
     * 设置播放文档图
     */
    public void setGSDocViewGx(GSDocViewGx gx) {
        mPlayer.setGSDocViewGx(gx);
    }

    /**
     * 聊天以及mq
     */
    public void setGSChatView(IChatView chatView) {
        // A null view is ignored. Otherwise the view becomes the chat listener and receives this
        // object as its handle, which also triggers the private-chat notification.
        if (chatView != null) {
            mChatView = chatView;
            setOnChatListener(chatView);
            chatView.setModuleHandle(this);
        }
    }

    public void setGSVoteView(GSVoteView voteView){
        if(voteView!=null){
            setOnVoteListener(voteView);
            voteView.setModuleHandle(this);
        }
    }

    /**
     * 问答 mq
     */
    public void setGSQaView(GSQaView qaView) {
        // The QA view gets its handle before it becomes the listener. release() calls release() on
        // it and drops it.
        if (qaView != null) {
            mQaView = qaView;
            mQaView.setModuleHandle(this);
            setOnQaListener(qaView);
        }
    }

    public String getCurIdc() {
        return mPlayer.getIdcId();
    }

    public boolean setIdcId(String idc, OnTaskRet callBack) {
        return mPlayer.setIdcId(idc, callBack);
    }

    /**
     * 设置问答事件回调接口
     */
    public void setOnQaListener(OnQaListener qaListener) {
        mQaListener = qaListener;
    }

    /**
     * 设置聊天事件回调接口
     */
    public void setOnChatListener(OnChatListener chatListener) {
        onChatListener = chatListener;
        // If login has already completed, the new listener is told right away whether student
        // private chat is enabled. joinRoom also tells whichever listener is set when the
        // environment initializes.
        notifySitePriChat(chatListener,p);
    }

    private void notifySitePriChat(OnChatListener listener, LoginResEntity p) {
        if(listener!=null&& p!=null){
            listener.onStuPriChat(p.isSiteSutChatEnable());
        }
    }

    /**
     * 设置投票事件回调接口
     */
    public void setOnVoteListener(OnVoteListener voteListener) {
        voteCallback = voteListener;
    }

    /**
     * 正式加入直播间接口
     */
    public void join(Context ctx, InitParam p, OnPlayListener listener) {
        // A null context returns without storing the listener or starting a login.
        if (ctx == null) {
            GenseeLog.w(TAG, "join context = null");
            return;
        }
        mListener = listener;
        initWithParam(ctx,p);
    }

    private void initDB(Context ctx) {
        // 初始化用来存储问答数据的db对象
        PlayerQaDataBaseManager helper = new PlayerQaDataBaseManager(ctx);
        // The chat and QA message stores are both opened on the context passed in, which joinRoom
        // makes the application context.
        MsgQueue.getIns().initMsgDb(ctx);
        QaMsgQueue.getIns().initMsgDbHelper(helper);
    }


    protected void initWithParam(Context context, InitParam p) {
        // Detaches the previous request so that its late result cannot call joinRoom after the new
        // request starts.
        if (req != null) {
            req.setCallback(null);//取消原来请求的监听，因为马上重置了~
        }

        req = new RtmpReq(context, new RtmpReq.Callback() {
            @Override
            public void onResult(LoginResEntity lEntity) {
                if (mListener != null) {
                    mListener.onIdcList(lEntity.getPingArray());
                    // Reward support requires a pay notify URL. Example: an empty URL reports
                    // false for both Alipay and WeChat Pay, whatever each flag says.
                    boolean hasPay = !StringUtil.isEmpty(lEntity.getPayNotifyUrl());
                    mListener.onRewordEnable(hasPay && lEntity.isAliPaySupport(),
                            hasPay && lEntity.isWxPaySupport());
                    mListener.onLiveInfo(lEntity);
                }
                // joinRoom runs even when no play listener is set. initParam is stored only
                // afterwards, and onGetLog relies on it.
                joinRoom(context, lEntity);
                initParam = p;
            }


            // A login failure reaches the play listener as onErr with the request's code. No join
            // is attempted.
            @Override
            public void onErr(final int code) {
                if (mListener != null) {
                    mListener.onErr(code);
                }
            }
        });
        req.setbAttendeeOnly(true);
        req.initWithGensee(p);
    }

    /**
     * 离开rtmp与文档服务
     */
    public void leave() {
        // Detaching the login callback stops a pending login from joining after leave(). The
        // result of the native leave is ignored.
        if (req != null) {
            req.setCallback(null);
        }
        mPlayer.leave(new OnTaskRet() {
            @Override
            public void onTaskRet(boolean b, int i, String s) {
            }
        });
    }

    /**
     * 清理sdk内部数据,退出时调用
     */
    public void release(Context context) {
        // The views are released first, then the shared message queues are cleared and the chat
        // database is closed.
        if (mChatView != null) {
            mChatView.release();
            mChatView = null;
        }

        if (mQaView != null) {
            mQaView.release();
            mQaView = null;
        }
        MsgQueue.getIns().clear();
        MsgQueue.getIns().closedb();


        QaMsgQueue.getIns().clear();
        mQaListener = null;
        onChatListener = null;
        voteCallback = null;
        mListener = null;
        // Listeners, rate, caches, the native player and the word filter are all reset. mContext
        // becomes null, so onGetLog stops reporting until the next join.
        rate = VideoRate.RATE_NORMAL;
        if (mQaMap != null) {
            mQaMap.clear();
        }
        if (selfChatMsgs != null) {
            selfChatMsgs.clear();
        }

        mPlayer.release(null);


        if (mWordFilter != null)
            mWordFilter.release();
        mContext = null;
    }

    /**
     * Parses the service type as an integer. Non-numeric or null input is logged and yields 0.
     * Example: "5" gives 5, "abc" gives 0.
     */
    private int getIntValue(String serviceType) {
        try {
            return Integer.valueOf(serviceType);
        } catch (Exception e) {
            GenseeLog.w(e.toString());
        }
        return 0;
    }

    /**
     * join房间
     */
    protected void joinRoom(final Context context, final LoginResEntity lEntity) {
        // A null login result is reported to the play listener as join code -2.
        if (lEntity == null) {
            if (mListener != null) {
                mListener.onJoin(-2);
            }
            GenseeLog.w("joinRoom the info is null");
            return;
        }

        // The database and the stored mContext both use the application context derived from the
        // caller's context.
        Context appCtx = context.getApplicationContext();
        initDB(appCtx);

        p = lEntity;
        mContext = appCtx;
        // Environment init completes asynchronously. The native join happens inside its callback,
        // not before it returns.
        PlayerEnv.init(false, getIntValue(lEntity.getServicetype()), AVConfig.getSampleRate(context), context, new OnTaskRet() {
            @Override
            public void onTaskRet(boolean isOk, int id, String desc) {
                if (isOk) {
                    // The site id is narrowed to int for the native join.
                    final int uid = (int) lEntity.getSiteId();
                    final long pid = lEntity.getUserId();
                    final String confId = lEntity.getWebcastId();
                    final String subject = lEntity.getWebcastSubject();
                    final String authAddr = StringUtil.getHttpAlbAddr(lEntity.getAlbServer());
                    final int serviceType = getIntValue(lEntity.getServicetype());
                    final String nickName = lEntity.getNickName();

                    // The subject is reported before the native join starts.
                    if (mListener != null) {
                        mListener.onSubject(lEntity.getWebcastSubject());
                    }

                    notifySitePriChat(onChatListener,lEntity);
                    String userData = lEntity.getUserData();
                    // Null user data is replaced with an empty string before it goes to the native
                    // join.
                    if (userData == null) {
                        userData = "";
                    }
                    String cachePath = FileUtil.getCachDir(appCtx, "rtmpplayer");
                    // selfInfo is set before the native join, using the login user id and
                    // nickname, so self checks work as soon as events arrive.
                    selfInfo = new UserInfo(pid, nickName, 16, -1);
                    GenseeLog.d(TAG, "join room confId = " + confId + " cachDir = " + cachePath);
                    mPlayer.join(uid, pid, nickName, authAddr, serviceType, confId, subject, userData, nativeCallback, cachePath, lEntity.isHttpMode(), rate.getValue());
                } else if (mListener != null) {
                    // A failed environment init is reported as join code 8, and no native join is
                    // attempted.
                    mListener.onJoin(8);
                }

                // The word filter is set up from the login result whether or not environment init
                // succeeded.
                String sensitiveUrl = lEntity.getSensitiveWordUrl();
                if(!StringUtil.isEmpty(sensitiveUrl)){
                    if (mWordFilter == null)
                        mWordFilter = new SensiviteWordFilter();
                    mWordFilter.init(sensitiveUrl);
                }
            }
        });

    }

    @Override
    public UserInfo getSelfInfo() {
        return selfInfo;
    }

    @Override
    public void voteSubmit(VotePlayerGroup pGroup) {
        if (pGroup == null || selfInfo == null) {
            return;
        }
        // 0 means the vote may be sent. 1 means a forced vote has unanswered items, and 2 means an
        // optional vote has no answer at all. A nonzero result goes to onVoteSubmitRet and nothing
        // is sent.
        int voteRet = 0;
        if(pGroup.isM_bForce()) {
            if (!pGroup.haveAllAnswer())//判断是否全部选择了
                voteRet = 1;
        } else {
            //判断是否部分选择了
            if(!pGroup.haveAnswer()) {
                voteRet = 2;
            }
        }

        if(voteRet!=0){//未完成作答，通知回调
            if (voteCallback != null) {
                voteCallback.onVoteSubmitRet(voteRet);
            }
            return;
        }
        if (mPlayer != null) {
            // Stamps the group with the site and conference ids from the login result before it is
            // sent.
            if (p != null) {
                pGroup.setSiteId(String.valueOf(p.getSiteId()));
                pGroup.setConfId(p.getWebcastId());
            }
            mPlayer.voteSubmit(pGroup, selfInfo.getUserId(), selfInfo.getName(), null);
        }
    }

    /**
     * 本地缓存，是否已问答标识
     */
    private HashMap<String, Long> getQaCache() {
        if (mQaMap == null) {
            mQaMap = new HashMap<>(1);
        }
        return mQaMap;
    }

    private Set<String> getSelfChatMsgs() {
        if (selfChatMsgs == null) {
            selfChatMsgs = new HashSet<>();
        }
        return selfChatMsgs;
    }

    @Override
    public boolean question(String questionId, String question) {
        // Requires both ids and a joined user. The question is cached as this user's before
        // sending, so onQa can spot its echo.
        if (StringUtil.isEmpty(questionId)
                || StringUtil.isEmpty(question)
                || selfInfo == null) {
            return false;
        }
        // 本地缓存，最初的那个问题
        getQaCache().put(questionId, selfInfo.getId());
        return mPlayer.question(questionId, question, null);
    }

    @Override
    public boolean sameQuestion(String questionId, OnTaskRet onTaskRet) {
        GenseeLog.d(TAG, "sameQuestion uuid = " + questionId);
        // An empty id returns false without reaching the native player.
        if (StringUtil.isEmpty(questionId)) {
            return false;
        }
        return mPlayer.sameQuestion(questionId, onTaskRet);
    }

    @Override
    public String textFilter(String content) {
        // Until a sensitive-word URL has been loaded, content comes back unchanged.
        if (mWordFilter != null)
            return mWordFilter.filter(content);
        return content;
    }

    /**
     * 聊天业务
     *
     * @param contentText 内容
     * @param richText    富文本
     * @param receiverId  消息接受者id
     * @param accountId   消息id
     * @param onTaskRet   回调函数
     * @return 结果
     */
    private boolean chat(String contentText, String richText, int receiverId, String accountId, OnTaskRet onTaskRet) {
        return mPlayer.chat(contentText, richText, receiverId, accountId, onTaskRet);
    }

    @Override
    public boolean chatToPersion(ChatMsg msg, OnTaskRet onTaskRet) {
        // Private messages must pass isPlayerPriValid and are sent to the message's chat id as the
        // receiver.
        if (msg == null
                || !msg.isPlayerPriValid()) {
            GenseeLog.w(TAG, "chatToPersion msg is not valid msg " + msg);
            return false;
        }
        int toid = msg.getChatId();
        String content = msg.getContent();
        String rich = msg.getRichText();
        String id = msg.getId();
        return chat(content, rich, toid, id, onTaskRet);
    }


    @Override
    public boolean chatToPublic(ChatMsg msg, OnTaskRet onTaskRet) {
        if (msg == null
                || !msg.isPubValid()) {
            GenseeLog.w(TAG, "chatToPublic msg is not valid msg " + msg);
            return false;
        }
        String content = msg.getContent();
        String rich = msg.getRichText();
        String id = msg.getId();
        // 自己发的公聊，上层不做处理
        getSelfChatMsgs().add(id);
        return chat(content, rich, 0, id, onTaskRet);
    }

    //#音视频业务
    public void audioSet(boolean audiosetting) {
        mPlayer.closeAudio(audiosetting, null);
    }

    public void videoSet(boolean videosetting) {
        mPlayer.closeVideo(videosetting, null);
    }

    public void setLocalVideoView(ILocalVideoView localVideoView) {
        mPlayer.setLocalVideoView(localVideoView);
    }

    public boolean openCamera(Context context, boolean openCamera, OnTaskRet onTaskRet) {
        return mPlayer.openCamera(context, openCamera, onTaskRet);
    }

    public boolean openMic(Context context, boolean openMic, OnTaskRet onTaskRet) {
        return mPlayer.openMic(context, openMic, onTaskRet);
    }

    /**
     * 教师端邀请学生上麦后，学生通过该接口选择是否上
     */
    public boolean inviteAck(int userId, boolean agree, OnTaskRet onTaskRet) {
        return mPlayer.handleInvite(userId, agree, onTaskRet);
    }

    /**
     * 学生端处理- 教师端发起点名
     */
    public boolean rollCallAck(boolean agree, OnTaskRet onTaskRet) {
        return mPlayer.handleRollCall(agree, onTaskRet);
    }

    /**
     * 向服务器主动上报举手事件
     */
    public boolean handUp(boolean handUp, OnTaskRet onTaskRet) {
        return mPlayer.handUp(handUp, onTaskRet);
    }

    /**
     * 下载文件到本地
     */
    public boolean downloadShareFile(String fileId, String fileName, OnTaskRet onTaskRet) {
        return mPlayer.dlFileShare(fileId, fileName, onTaskRet);
    }

    /**
     * 切换视频质量，可以切换不同的视频码率来进行播放。
     * 如切换成标清，这时sdk播放的是标清流。
     */
    public boolean switchRate(VideoRate r, OnTaskRet cb) {
        GenseeLog.d(TAG, "switchRate rate = " + r.getValue());
        // Choosing the current rate returns false without a native call. Otherwise the rate is
        // stored before the native switch, whatever its result.
        if (r == rate) {
            GenseeLog.w(TAG, "switchRate rate = old = " + r.getValue());
            return false;
        }

        rate = r;

        return mPlayer.switchRate(r.getValue(), cb);
    }


    /**
     * 推送本地视频
     */
    public int onVideoData(byte[] frameData, VideoParam videoParam) {
        // Passes a local video frame and its parameters to the native player and returns the
        // native result.
        return mPlayer.sendVideo(frameData, videoParam);
    }

    /**
     * 打赏接口
     */
    public boolean reward(Reward reward) {
        // Works on a local copy of the login result. Reward is refused before login or when Alipay
        // is not supported.
        LoginResEntity p = this.p;
        if (p == null || !p.isAliPaySupport()) {
            GenseeLog.w(TAG, "reward alipay is not support,Asking for help from sales!");
            return false;
        }
        return new RewardAction().reward(reward, p, new StringRes() {
            @Override
            public void onConnectError(int err, String msg) {
                // A connection error still reaches the listener, as onGotoPay with null.
                pay(null);
            }

            @Override
            public void onRes(String s) {
                // The response string is parsed into PayInfo and then given to the play listener.
                PayInfo payInfo = PayInfo.build(s);
                pay(payInfo);
            }

            private void pay(PayInfo payInfo) {
                if (mListener != null) {
                    mListener.onGotoPay(payInfo);
                }
            }
        });
    }

    /**
     * 通过ID获得userInfo
     */
    public boolean getUserInfoById(long[] ids, OnTaskRet onTaskRet) {
        return mPlayer.getUserInfoById(ids, onTaskRet);
    }

    /**
     * 修改昵称
     */
    public boolean reName(String newNickName, OnTaskRet onTaskRet) {

        // Rejects an empty name, or one ending with the current nickname. Example: with the
        // current name "Tom", both "Tom" and "BigTom" return false.
        if (StringUtil.isEmpty(newNickName) || (selfInfo != null && newNickName.endsWith(selfInfo.getName()))) {
            GenseeLog.w(TAG, "reName fail ,newNickName is " + newNickName);
            return false;
        }
        return mPlayer.reName(newNickName, onTaskRet);
    }
}
