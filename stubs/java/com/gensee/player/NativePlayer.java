// Stand-in for the native live media engine and the broadcast server behind it. It keeps the state the
// room code sets (line, rate, closed audio/video, hand, mic, camera, votes, chat, questions, frames sent),
// answers each call with the callbacks the code expects on the main looper, and carries a small in-process
// room whose teacher side a run or test drives through NativePlayer.teacher().
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.common.PlayerWork;
import com.gensee.common.RoleType;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.parse.RedbagTipParse;
import com.gensee.pdu.GSDocView;
import com.gensee.pdu.PduPage;
import com.gensee.routine.UserInfo;
import com.gensee.stub.RoomSite;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.VideoParam;
import com.gensee.view.GSAudoDecodeViewEx;
import com.gensee.view.GSAutoDecodeView;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.ILocalVideoView;
import com.gensee.vote.VotePlayerAnswer;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.vote.VotePlayerQuestion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativePlayer extends PlayerWork {
    private static final String TAG = "NativePlayer";
    public static final int FRAME_W = 640;
    public static final int FRAME_H = 360;
    public static final long TEACHER_ID = 1000;
    public static final String TEACHER_NAME = "王老师";
    public static final long CLASSMATE_ID = 2000;
    static final long RECONNECT_DELAY = 1000;

    private static final Teacher TEACHER = new Teacher();
    private static volatile NativePlayer current;

    /** Everything Player hears from the engine. */
    public interface OnNativeListener extends OnPlayListener {
        void onQa(String questionId, String question, String questionOwner, String answerId, String answer,
                  String answerOwner, int questionTime, int answerTime, long questionUserId, boolean isDelete);

        void OnChatWithPersion(ChatMsg msg);

        void OnChatWithPublic(ChatMsg msg);

        void onMute(boolean mute);

        void onChatEnable(boolean enable);

        void onQaEnable(boolean enable);

        void onChatcensor(String type, String id);

        void onVotePublish(VotePlayerGroup group);

        void onVotePublishResult(VotePlayerGroup group);

        String getAudioCodec();

        void onGetLog(int logLevel, String name);
    }

    private interface Event {
        void fire(OnNativeListener l);
    }

    private volatile OnNativeListener listener;
    private volatile IVideoIndication videoView;
    private volatile ILocalVideoView localVideoView;
    private volatile GSDocViewGx docViewGx;
    private volatile GSDocView docView;
    private volatile boolean inRoom;
    private volatile boolean publishing;
    private String confId;
    private long userId;
    private String nickName;
    private String idcId = "";
    private int rate;
    private boolean audioClosed, videoClosed, handUp, micOpen, cameraOpen;
    private Boolean rollCallAck;
    private final Map<Integer, Boolean> inviteAcks = new ConcurrentHashMap<>();
    private final List<VotePlayerGroup> votesSubmitted = new CopyOnWriteArrayList<>();
    private final Map<String, VotePlayerGroup> votes = new ConcurrentHashMap<>();
    private final List<ChatMsg> chatsSent = new CopyOnWriteArrayList<>();
    private final Map<String, String> questions = new LinkedHashMap<>();
    /** the room's Q&A, latest event per question id, sent again to a rejoining student */
    private final Map<String, Event> qaHeld = new LinkedHashMap<>();
    private final List<String> sameQuestions = new CopyOnWriteArrayList<>();
    private int framesSent;
    private byte[] lastFrame;
    private int camId = -1;

    private final IVideoCoreInterface videoCore = new IVideoCoreInterface() {
        @Override
        public void setVideoSize(Context context, int width, int height) {
            GenseeLog.d(TAG, "local video size " + width + "x" + height);
        }

        @Override
        public int sendVideoData(byte[] data, VideoParam param) {
            return sendVideo(data, param);
        }

        @Override
        public void saveCameraId(int id) {
            camId = id;
        }

        @Override
        public int getCameraId() {
            return camId;
        }
    };

    // ---- calls from Player ----

    public void join(int siteId, long userId, String nickName, String authAddr, int serviceType, String confId,
                     String subject, String userData, OnNativeListener l, String cacheDir, boolean httpMode, int rate) {
        GenseeLog.d(TAG, "join site " + siteId + " conf " + confId + " user " + userId + " auth " + authAddr
                + " service " + serviceType + " codec " + l.getAudioCodec() + " cache " + cacheDir);
        this.listener = l;
        if (!isEnvInited()) {
            fire(x -> x.onJoin(8));
            return;
        }
        this.userId = userId;
        this.nickName = nickName;
        this.confId = confId;
        this.rate = rate;
        startHeartbeat(httpMode);
        RoomSite.Room room = RoomSite.byWebcastId(confId);
        if (room != null && idcId.isEmpty() && !room.idcs.isEmpty()) {
            idcId = room.idcs.get(0)[0];
        }
        current = this;
        enter(subject == null ? "" : subject);
    }

    private void enter(final String subject) {
        RoomSite.Room room = RoomSite.byWebcastId(confId);
        int state = room == null ? RoomSite.STATE_LIVE : room.state;
        if (state == RoomSite.STATE_NOT_STARTED) {
            fire(l -> l.onJoin(11));
            return;
        }
        inRoom = true;
        fire(l -> {
            l.onJoin(6);
            l.onSubject(subject);
            l.onUserJoin(teacherInfo());
            l.onRosterTotal(2);
        });
        synchronized (qaHeld) {
            for (Event e : qaHeld.values()) {
                fire(e);
            }
        }
        setPublish(state == RoomSite.STATE_LIVE);
    }

    private void setPublish(boolean live) {
        publishing = live;
        fire(l -> {
            l.onPublish(live);
            if (live) {
                l.onVideoBegin();
                l.onVideoSize(FRAME_W, FRAME_H, false);
                l.onAudioLevel(50);
                l.onVideoDataNotify();
            } else {
                l.onVideoEnd();
            }
        });
        showVideo();
    }

    /** Two frames to the video view while the teacher is live and video is on, else the default picture. */
    private void showVideo() {
        main().post(() -> {
            IVideoIndication view = videoView;
            if (view == null || !inRoom) {
                return;
            }
            if (publishing && !videoClosed && (view instanceof GSAudoDecodeViewEx || view instanceof GSAutoDecodeView)) {
                for (byte[] nal : H264) {
                    view.onReceiveFrame(nal, FRAME_W, FRAME_H);
                }
            } else if (publishing && !videoClosed) {
                view.onReceiveFrame(frame(0), FRAME_W, FRAME_H);
                view.onReceiveFrame(frame(1), FRAME_W, FRAME_H);
            } else {
                view.renderDefault();
            }
        });
    }

    /** A view that decodes (GSAudoDecodeViewEx, GSAutoDecodeView) gets H.264 units: SPS, PPS, then a key frame. */
    static final byte[][] H264 = {{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e}, {0, 0, 0, 1, 0x68, (byte) 0xce, 0x38, (byte) 0x80},
            {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0}};

    /** RGB_565 colour bars, shifted by n bars. */
    static byte[] frame(int n) {
        int[] bars = {0xFFFF, 0xFFE0, 0x07FF, 0x07E0, 0xF81F, 0xF800, 0x001F, 0x0000};
        byte[] data = new byte[FRAME_W * FRAME_H * 2];
        for (int x = 0; x < FRAME_W; x++) {
            int c = bars[(x * bars.length / FRAME_W + n) % bars.length];
            for (int y = 0; y < FRAME_H; y++) {
                int i = (y * FRAME_W + x) * 2;
                data[i] = (byte) c;
                data[i + 1] = (byte) (c >> 8);
            }
        }
        return data;
    }

    public void leave(OnTaskRet ret) {
        if (inRoom) {
            inRoom = false;
            fire(l -> l.onLeave(1));
        }
        ret(ret, true, "");
    }

    public void release(OnTaskRet ret) {
        inRoom = false;
        listener = null;
        videoView = null;
        localVideoView = null;
        docViewGx = null;
        docView = null;
        ret(ret, true, "");
    }

    public void setGSVideoView(IVideoIndication view) {
        videoView = view;
        showVideo();
    }

    public void setGSDocView(GSDocView view) {
        docView = view;
    }

    public void setGSDocViewGx(GSDocViewGx view) {
        docViewGx = view;
    }

    public void setLocalVideoView(ILocalVideoView view) {
        localVideoView = view;
    }

    public String getIdcId() {
        return idcId;
    }

    public boolean setIdcId(String id, OnTaskRet ret) {
        idcId = id == null ? "" : id;
        return ret(ret, true, idcId);
    }

    public boolean switchRate(int r, OnTaskRet ret) {
        rate = r;
        showVideo();
        return ret(ret, true, "");
    }

    public void closeAudio(boolean close, OnTaskRet ret) {
        audioClosed = close;
        ret(ret, true, "");
    }

    public void closeVideo(boolean close, OnTaskRet ret) {
        videoClosed = close;
        showVideo();
        ret(ret, true, "");
    }

    public boolean handUp(boolean up, OnTaskRet ret) {
        handUp = up;
        return ret(ret, true, "");
    }

    public boolean handleRollCall(boolean ack, OnTaskRet ret) {
        rollCallAck = ack;
        return ret(ret, true, "");
    }

    public boolean handleInvite(int type, boolean agree, OnTaskRet ret) {
        inviteAcks.put(type, agree);
        return ret(ret, true, "");
    }

    public boolean openMic(Context context, boolean open, OnTaskRet ret) {
        micOpen = open;
        fire(l -> l.onMicNotify(open ? 1 : 2));
        return ret(ret, true, "");
    }

    public boolean openCamera(Context context, boolean open, OnTaskRet ret) {
        cameraOpen = open;
        main().post(() -> {
            ILocalVideoView view = localVideoView;
            if (view != null && inRoom) {
                if (open) {
                    view.open(new VideoParam(320, 240, 15, 1), videoCore);
                } else {
                    view.close();
                }
            }
        });
        fire(l -> l.onCameraNotify(open ? 1 : 2));
        return ret(ret, true, "");
    }

    /** Counts the student's own video frames and keeps the last. */
    public int sendVideo(byte[] data, VideoParam param) {
        synchronized (this) {
            framesSent++;
            lastFrame = data;
        }
        return 0;
    }

    public void voteSubmit(VotePlayerGroup group, long userId, String name, OnTaskRet ret) {
        GenseeLog.d(TAG, "voteSubmit " + group.getM_strId() + " site " + group.getSiteId() + " conf " + group.getConfId()
                + " by " + userId + " " + name);
        votesSubmitted.add(group);
        ret(ret, true, "");
    }

    public boolean chat(String text, String rich, int receiverId, String msgId, OnTaskRet ret) {
        ChatMsg sent = new ChatMsg(text, rich, receiverId == 0 ? ChatMsg.CHAT_MSG_TYPE_PUBLIC : ChatMsg.CHAT_MSG_TYPE_PRIVATE, msgId);
        sent.setReceiverId(receiverId);
        chatsSent.add(sent);
        if (receiverId == 0) {
            // the server sends a public message back to everyone, the sender too
            ChatMsg echo = new ChatMsg(userId, nickName, text, rich, true);
            echo.setId(msgId);
            fire(l -> l.OnChatWithPublic(echo));
        }
        return ret(ret, true, msgId);
    }

    public boolean question(String id, String question, OnTaskRet ret) {
        synchronized (questions) {
            questions.put(id, question);
        }
        // the server sends a question back to its asker at once, not yet stamped (time 0); a rejoin gets it stamped
        String name = nickName;
        long uid = userId;
        int now = (int) (System.currentTimeMillis() / 1000);
        fire(l -> l.onQa(id, question, name, "", "", "", 0, 0, uid, false));
        hold(id, l -> l.onQa(id, question, name, "", "", "", now, 0, uid, false));
        return ret(ret, true, id);
    }

    public boolean sameQuestion(String id, OnTaskRet ret) {
        sameQuestions.add(id);
        synchronized (qaHeld) {
            return ret(ret, qaHeld.containsKey(id), id);
        }
    }

    private void hold(String questionId, Event e) {
        synchronized (qaHeld) {
            if (e == null) {
                qaHeld.remove(questionId);
            } else {
                qaHeld.put(questionId, e);
            }
        }
    }

    public boolean dlFileShare(String fileId, String fileName, OnTaskRet ret) {
        return ret(ret, true, fileName);
    }

    public boolean getUserInfoById(long[] ids, OnTaskRet ret) {
        List<UserInfo> found = new ArrayList<>();
        for (long id : ids) {
            if (id == TEACHER_ID) {
                found.add(teacherInfo());
            } else if (id == userId) {
                found.add(new UserInfo(userId, nickName, RoleType.ROLE_ATTENDEE_WEB, -1));
            }
        }
        fire(l -> l.onGetUserInfo(found.toArray(new UserInfo[0])));
        return ret(ret, true, "");
    }

    public boolean reName(String name, OnTaskRet ret) {
        nickName = name;
        fire(l -> l.onUserUpdate(new UserInfo(userId, name, RoleType.ROLE_ATTENDEE_WEB, -1)));
        return ret(ret, true, name);
    }

    private void fire(final Event e) {
        main().post(() -> {
            OnNativeListener l = listener;
            if (l != null) {
                e.fire(l);
            }
        });
    }

    private static boolean ret(final OnTaskRet ret, final boolean ok, final String desc) {
        if (ret != null) {
            main().post(() -> ret.onTaskRet(ok, 0, desc));
        }
        return ok;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static UserInfo teacherInfo() {
        return new UserInfo(TEACHER_ID, TEACHER_NAME, RoleType.ROLE_HOST | RoleType.ROLE_PRESENT, (int) TEACHER_ID);
    }

    // ---- what the room has seen of the student ----

    /** The engine of the last join, or null. */
    public static NativePlayer current() {
        return current;
    }

    public boolean isInRoom() {
        return inRoom;
    }

    public String getNickName() {
        return nickName;
    }

    public int getRate() {
        return rate;
    }

    public boolean isAudioClosed() {
        return audioClosed;
    }

    public boolean isVideoClosed() {
        return videoClosed;
    }

    public boolean isHandUp() {
        return handUp;
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    /** null until the student answers a roll call. */
    public Boolean getRollCallAck() {
        return rollCallAck;
    }

    /** invite type (1 audio, 2 video) to the student's answer */
    public Map<Integer, Boolean> getInviteAcks() {
        return inviteAcks;
    }

    public List<VotePlayerGroup> getVotesSubmitted() {
        return votesSubmitted;
    }

    public List<ChatMsg> getChatsSent() {
        return chatsSent;
    }

    /** question id to text, in order sent */
    public Map<String, String> getQuestionsSent() {
        synchronized (questions) {
            return new LinkedHashMap<>(questions);
        }
    }

    /** question ids the student said "same question" to, in order */
    public List<String> getSameQuestionsSent() {
        return sameQuestions;
    }

    public synchronized int getFramesSent() {
        return framesSent;
    }

    public synchronized byte[] getLastFrame() {
        return lastFrame;
    }

    // ---- the teacher's side ----

    public static Teacher teacher() {
        return TEACHER;
    }

    /** Acts on the engine of the last join; every event arrives on the main looper. */
    public static class Teacher {

        private static void send(Event e) {
            NativePlayer p = current;
            if (p != null && p.inRoom) {
                p.fire(e);
            }
        }

        /** Starts (true) or pauses (false) the broadcast; the room's state follows. */
        public void publish(boolean live) {
            NativePlayer p = current;
            RoomSite.Room room = p == null ? null : RoomSite.byWebcastId(p.confId);
            if (room != null) {
                room.state = live ? RoomSite.STATE_LIVE : RoomSite.STATE_PAUSED;
            }
            if (p != null && p.inRoom) {
                p.setPublish(live);
            }
        }

        public void chat(String text) {
            chat(text, text);
        }

        /** rich: the text as the app sends it, emoticons as IMG tags: SpanResource.convertToSendRichText */
        public void chat(String text, String rich) {
            publicChat(teacherInfo(), text, rich);
        }

        /** A public message from another student (CLASSMATE_ID). */
        public void classmateChat(String name, String text) {
            publicChat(new UserInfo(CLASSMATE_ID, name, RoleType.ROLE_ATTENDEE_WEB, (int) CLASSMATE_ID), text, text);
        }

        private void publicChat(UserInfo from, String text, String rich) {
            ChatMsg msg = new ChatMsg(from.getId(), from.getName(), text, rich, true);
            msg.setId(UUID.randomUUID().toString());
            msg.setChatId(from.getChatId());
            msg.setSenderRole(from.getRole());
            send(l -> l.OnChatWithPublic(msg));
        }

        public void privateChat(String text) {
            NativePlayer p = current;
            ChatMsg msg = new ChatMsg(TEACHER_ID, TEACHER_NAME, text, text, false);
            msg.setId(UUID.randomUUID().toString());
            msg.setChatId((int) TEACHER_ID);
            msg.setSenderRole(teacherInfo().getRole());
            msg.setReceiverId(p == null ? 0 : p.userId);
            send(l -> l.OnChatWithPersion(msg));
        }

        /** Answers a question the student sent; false if there is no such question. */
        public boolean answer(String questionId, String answer) {
            NativePlayer p = current;
            String question;
            if (p == null) {
                return false;
            }
            synchronized (p.questions) {
                question = p.questions.get(questionId);
            }
            if (question == null) {
                return false;
            }
            int now = (int) (System.currentTimeMillis() / 1000);
            String name = p.nickName;
            long uid = p.userId;
            String answerId = UUID.randomUUID().toString();
            Event e = l -> l.onQa(questionId, question, name, answerId, answer, TEACHER_NAME, now, now, uid, false);
            p.hold(questionId, e);
            send(e);
            return true;
        }

        /** Another student (CLASSMATE_ID) asks; returns the question's id. */
        public String classmateAsks(String name, String question) {
            String id = UUID.randomUUID().toString();
            int now = (int) (System.currentTimeMillis() / 1000);
            Event e = l -> l.onQa(id, question, name, "", "", "", now, 0, CLASSMATE_ID, false);
            NativePlayer p = current;
            if (p != null) {
                p.hold(id, e);
            }
            send(e);
            return id;
        }

        /** Deletes a question; like the server, names only the question (asker id 0). */
        public void deleteQuestion(String questionId) {
            NativePlayer p = current;
            if (p != null) {
                p.hold(questionId, null);
            }
            send(l -> l.onQa(questionId, "", "", "", "", "", 0, 0, 0, true));
        }

        /** Publishes a vote or, with voteType "publish_card", an answer card. */
        public void publishVote(VotePlayerGroup group) {
            NativePlayer p = current;
            if (p != null) {
                p.votes.put(group.getM_strId(), group);
            }
            send(l -> l.onVotePublish(group));
        }

        /** One-question answer card: options "A", "B"... with the given 0-based correct ones. */
        public VotePlayerGroup publishCard(String id, boolean single, int options, int... correct) {
            List<VotePlayerAnswer> answers = new ArrayList<>();
            for (int i = 0; i < options; i++) {
                boolean ok = false;
                for (int c : correct) {
                    ok |= c == i;
                }
                answers.add(new VotePlayerAnswer(String.valueOf((char) ('A' + i)), ok));
            }
            List<VotePlayerQuestion> qs = new ArrayList<>();
            qs.add(new VotePlayerQuestion(single ? "single" : "multi", "", answers));
            VotePlayerGroup group = new VotePlayerGroup(id, "答题卡", "publish_card", true, qs);
            publishVote(group);
            return group;
        }

        /** Counts the submissions into the published vote and sends it back as a result; false if unknown. */
        public boolean publishVoteResult(String id) {
            NativePlayer p = current;
            VotePlayerGroup group = p == null ? null : p.votes.get(id);
            if (group == null) {
                return false;
            }
            // one student in this room: the published group is the object the student answered and submitted
            boolean submitted = p.votesSubmitted.contains(group);
            for (VotePlayerQuestion q : group.getM_questions()) {
                q.setTotal(submitted && q.haveAnswer() ? 1 : 0);
                for (VotePlayerAnswer a : q.getM_answers()) {
                    a.setTotal(submitted && a.isM_bChoose() ? 1 : 0);
                }
            }
            group.setM_bPublishResult(true);
            if ("publish_card".equals(group.getVoteType())) {
                group.setVoteType("publish_cardresult");
            }
            send(l -> l.onVotePublishResult(group));
            return true;
        }

        public void rollCall(int timeoutSeconds) {
            send(l -> l.onRollcall(timeoutSeconds));
        }

        /** type 1 mic, 2 camera; open false withdraws the invitation. */
        public void invite(int type, boolean open) {
            send(l -> l.onInvite(type, open));
        }

        /** 1 open, 2 closed, 3 failed */
        public void micNotify(int status) {
            NativePlayer p = current;
            if (p != null) {
                p.micOpen = status == 1;
            }
            send(l -> l.onMicNotify(status));
        }

        /** 1 open, 2 closed (the engine closes the student's camera itself, then tells the app) */
        public void cameraNotify(int status) {
            NativePlayer p = current;
            if (status == 2 && p != null && p.inRoom) {
                p.openCamera(null, false, null);
                return;
            }
            if (p != null) {
                p.cameraOpen = status == 1;
            }
            send(l -> l.onCameraNotify(status));
        }

        /** A system broadcast banner. */
        public void broadcast(String text) {
            long now = System.currentTimeMillis();
            BroadCastMsg msg = new BroadCastMsg(now, now, TEACHER_NAME);
            msg.setContent(text);
            send(l -> l.onPublicMsg(msg));
        }

        /** The room's tip broadcast: a broadmessage of type tip or hongbao, read with RedbagTipParse. */
        public void tip(String broadmessage) {
            RewardResult result = new RedbagTipParse().parseRedbagTipXml(broadmessage);
            if (result != null) {
                send(l -> l.onRedBagTip(result));
            }
        }

        public void mute(boolean mute) {
            send(l -> l.onMute(mute));
        }

        public void chatEnable(boolean enable) {
            send(l -> l.onChatEnable(enable));
        }

        public void qaEnable(boolean enable) {
            send(l -> l.onQaEnable(enable));
        }

        /** type "user": id is a user id, else a message id */
        public void censor(String type, String id) {
            send(l -> l.onChatcensor(type, id));
        }

        /** Buffering starts (true) or ends (false); at the end a live broadcast's audio and video flow again. */
        public void caching(boolean caching) {
            NativePlayer p = current;
            boolean flows = !caching && p != null && p.publishing;
            send(l -> {
                l.onCaching(caching);
                if (flows) {
                    l.onAudioLevel(50);
                    l.onVideoDataNotify();
                }
            });
        }

        /**
         * Shows a document page: the page image (PNG/JPEG bytes, may be null) goes to the doc views,
         * then onDocSwitch(docId, name) and onPageSize(width, height, pageId).
         */
        public void showDoc(int docId, String name, int pageId, int width, int height, byte[] image) {
            NativePlayer p = current;
            GSDocViewGx view = p == null ? null : p.docViewGx;
            if (view != null && p.inRoom) {
                view.onDocReceivePage(docId, pageId, width, height, image);
            }
            GSDocView plain = p == null ? null : p.docView;
            if (plain != null && p.inRoom) {
                PduPage page = new PduPage(docId, pageId);
                page.setImage(width, height, image == null ? null : PduPage.decode(image, null, 0), null);
                plain.setDocPage(page);
            }
            send(l -> {
                l.onDocSwitch(docId, name);
                l.onPageSize(width, height, pageId);
            });
        }

        /**
         * Draws an annotation record on a page of the room's doc view: type code (AnnosFactory), id, colour,
         * line size, page points x0,y0,x1,y1... and text, as PduPage.addAnnoRecord reads them; type 3 erases.
         */
        public void annotate(int docId, int pageId, int type, long id, int color, int size, float[] points, String text) {
            NativePlayer p = current;
            GSDocViewGx view = p == null ? null : p.docViewGx;
            if (view != null && p.inRoom) {
                view.onDocReceiveAnno(docId, pageId, type, id, TEACHER_ID, color, size, points, text);
            }
        }

        /** Removes the annotation with the given id from a page of the room's doc view. */
        public void removeAnno(int docId, int pageId, long id) {
            NativePlayer p = current;
            GSDocViewGx view = p == null ? null : p.docViewGx;
            if (view != null && p.inRoom) {
                view.onDocRemoveAnno(docId, pageId, id);
            }
        }

        /** Asks a user (by name or id) for a log upload. */
        public void requestLog(String name) {
            send(l -> l.onGetLog(1, name));
        }

        /** The connection drops; after RECONNECT_DELAY ms of the main looper's clock the engine is back in. */
        public void reconnect() {
            NativePlayer p = current;
            if (p == null || !p.inRoom) {
                return;
            }
            p.fire(l -> l.onReconnecting());
            RoomSite.Room room = RoomSite.byWebcastId(p.confId);
            String subject = room == null ? "" : room.subject;
            main().postDelayed(() -> {
                if (p.inRoom) {
                    p.enter(subject);
                }
            }, RECONNECT_DELAY);
        }

        /** Puts the student out: 2 ejected, 4 class over, 5 unknown, 14 logged in elsewhere. */
        public void leave(int reason) {
            NativePlayer p = current;
            if (p != null && p.inRoom) {
                p.inRoom = false;
                p.fire(l -> l.onLeave(reason));
            }
        }
    }
}
