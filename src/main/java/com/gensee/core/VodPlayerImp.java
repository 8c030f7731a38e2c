/*
 * Wraps a VODPlayer and a VodSite into a replay controller that loads a recorded item and plays it
 * into the video and document views. It also forwards playback, chat, Q&A and chapter callbacks to
 * optional UI listeners. The normal path runs in this order: initVod asks VodSite for the item,
 * onVodObject stores its id, playVod starts the player with that id, and onInit applies the speed,
 * any pending seek and any restored state. vodPlayerStatus is updated from the player callbacks
 * and decides what pause, seekTo and selectVodChapter do. When playback has stopped, those
 * controls restart through replyPlayer, which reruns initVod.
 */
package com.gensee.core;

import android.content.Context;
import android.os.Bundle;

import com.gensee.common.GenseeConfig;
import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.DocInfo;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.media.GSOLPlayer;
import com.gensee.media.PlaySpeed;
import com.gensee.media.VODPlayer;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.utils.GenseeLog;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;
import com.gensee.vod.VodMr;
import com.gensee.vod.VodSite;

import java.util.List;

/**
 * 点播
 */
public class VodPlayerImp implements VodSite.OnVodListener, GSOLPlayer.OnOLPlayListener {
    private static final String TAG = "VodPlayerImp";
    private InitParam mInitParam;
    private VODPlayer mVodPlayer;
    private VodSite vodSite;
    /**
     * Set true by playVod and set false by onPlayStop when the item does not loop. While it is
     * false and the status is VOD_STOP, user controls restart the item instead of driving the
     * player.
     */
    private boolean bOnPlaying = false; // 播放的标志

    /**
     * These status values are written to the Bundle as plain ints, so a restored int is compared
     * against these same constants.
     */
    private static final int VOD_PLAY = 0;
    private static final int VOD_PAUSE = 1;
    private static final int VOD_STOP = 2;
    /**
     * Stays empty until onVodObject runs, so getQatHistory does nothing before then and playVod
     * would pass an empty id.
     */
    private String sCurrentVodId = "";

    /**
     * Starts as VOD_PLAY before any playback has begun, so an early pause() goes to
     * mVodPlayer.pause().
     */
    private int vodPlayerStatus = VOD_PLAY; // 播放状态
    /**
     * Holds a pending position that onInit seeks to when no saved state is being restored. For
     * example, calling seekTo(300) while stopped stores 300, replyPlayer reloads the item, and
     * onInit then seeks to 300. onPlayStop resets it to 0.
     */
    private int nSeekToTime = 0; // 定位时间
    /**
     * Updated only by onSeek and setPrePosition, not by onPosition. The error-5 recovery in
     * onError seeks back to it, and onSaveInstanceState saves it.
     */
    private int prePosition = 0;

    /**
     * Marks a pause made by onStop, so onResume resumes only that pause. onPlayResume clears it.
     */
    private boolean isAutoPlaying = false; // 自动播放

    /**
     * onInit reapplies this speed, so a chosen speed survives replays and restores even though
     * replyPlayer resets the player to normal speed.
     */
    private PlaySpeed mCurPlaySpeed = PlaySpeed.SPEED_NORMAL; // 当前播放速率

    private GSVideoView mGsVideoView;
    private GSDocViewGx mGsDocView;
    private OnVodPlayerBarListener mOnVodPlayerBarListener;
    private OnVodInfoListener mOnVodInfoListener;
    private OnVodDocListener mOnVodDocListener;
    private OnVodVideoListener mOnVodVideoListener;
    private OnVodQaHistoryListener mOnVodQaHistoryListener;
    private OnVodChatListener mOnVodChatListener;
    private OnVodChapterListener onVodChapterListener;

    /**
     * Set by onRestoreInstanceState and consumed once by the next onInit, which clears it, so
     * later replays ignore the saved values.
     */
    private boolean bSaveVodStatus = false;
    private int nSaveVodPlayerStatus = VOD_PLAY; // 点播播放状态
    private int nSavePrePosition = 0;
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState.
     */
    public static final String VOD_SAVE_PLAY_STATUS = "VOD_SAVE_PLAYER_STATUS";
    public static final String VOD_SAVE_PLAY_POSITION = "VOD_SAVE_PLAY_POSITION";
    public static final String VOD_SAVE_PLAY_SPEED_RATE = "VOD_SAVE_PLAY_SPEED_RATE";

    // 根据是否开启视频来回调
    private boolean isVideoStart = false;

    /**
     * 设置章节监听
     */
    public void setOnVodChapterListener(OnVodChapterListener onVodChapterListener) {
        this.onVodChapterListener = onVodChapterListener;
    }

    /**
     * 设置视频监听
     */
    public void setOnVodVideoListener(OnVodVideoListener mOnVodVideoListener) {
        this.mOnVodVideoListener = mOnVodVideoListener;
    }

    /**
     * 设置文档监听
     */
    public void setOnVodDocListener(OnVodDocListener mOnVodDocListener) {
        this.mOnVodDocListener = mOnVodDocListener;
    }

    /**
     * 设置问答历史
     */
    public void setOnVodQaHistoryListener(OnVodQaHistoryListener mOnVodQaHistoryListener) {
        this.mOnVodQaHistoryListener = mOnVodQaHistoryListener;
    }

    /**
     * 设置聊天消息
     */
    public void setOnVodChatListener(OnVodChatListener mOnVodChatListener) {
        this.mOnVodChatListener = mOnVodChatListener;
    }

    /**
     * 点播播放控件监听
     */
    public void setOnVodPlayerBarListener(OnVodPlayerBarListener mOnVodPlayerBarListener) {
        this.mOnVodPlayerBarListener = mOnVodPlayerBarListener;
    }

    public void setOnVodInfoListener(OnVodInfoListener mOnVodInfoListener) {
        this.mOnVodInfoListener = mOnVodInfoListener;
    }

    public VodPlayerImp() {
        // This is a static field, so the flag is shared by everything that reads GenseeConfig, not
        // just this instance.
        GenseeConfig.isNeedChatMsg = true;
        mVodPlayer = new VODPlayer();
    }

    /**
     * The context argument is not used. The application context comes from mOnVodInfoListener, so
     * that listener must be set before this call. This is also why replyPlayer can pass null here.
     */
    public void initVod(Context context, InitParam mInitParam) {
        this.mInitParam = mInitParam;
        Context appContext = mOnVodInfoListener.getContext().getApplicationContext();
        VodSite.init(appContext, null);
        vodSite = new VodSite(appContext);
        vodSite.setVodListener(this);
        // The id comes back through onVodObject, and playVod needs that id.
        vodSite.getVodObject(mInitParam);
    }

    /**
     * The view is kept so that playVod can reattach it on every play, including replays.
     */
    public void setGSVideoView(GSVideoView gsVideoView) {
        this.mGsVideoView = gsVideoView;
        mVodPlayer.setGSVideoView(gsVideoView);
    }

    public void setGSDocView(GSDocViewGx gsDocView) {
        this.mGsDocView = gsDocView;
        mVodPlayer.setGSDocViewGx(gsDocView);
    }

    /**
     * 播放
     */
    public void playVod() {
        // Clearing this lets onInit send onVodInitPlayer to the video listener again until
        // onVideoStart fires.
        isVideoStart = false;
        bOnPlaying = true;
        mVodPlayer.setGSVideoView(mGsVideoView);
        mVodPlayer.setGSDocViewGx(mGsDocView);
        // Plays whatever id onVodObject stored, so this call belongs after onVodObject.
        mVodPlayer.play(sCurrentVodId, this, "", false);
    }

    /**
     * Does nothing if initVod was never called. It only reloads the item through initVod and does
     * not call playVod itself. The speed reset here is undone by setSpeedRate in onInit.
     */
    private void replyPlayer() {
        isVideoStart = false;
        if (mInitParam != null) {
            mVodPlayer.setSpeed(PlaySpeed.SPEED_NORMAL, null);
            initVod(null, mInitParam);
        }
    }

    public void release() {
        // stopPlay skips stop() when the status is already VOD_STOP.
        stopPlay();
        if (mVodPlayer != null) {
            mVodPlayer.release();
        }
    }

    public boolean isOnPlaying() {
        return bOnPlaying;
    }

    /**
     * 是否开启视频
     */
    public boolean isVideoStart() {
        return isVideoStart;
    }

    private void stopPlay() {
        if (mVodPlayer != null && vodPlayerStatus != VOD_STOP) {
            mVodPlayer.stop();
        }
    }

    /**
     * 设置倍速播放
     */
    public void setSpeedRate(PlaySpeed speed) {
        mCurPlaySpeed = speed;
        // onInit also calls this, so the bar listener hears the current speed after every init.
        mVodPlayer.setSpeed(mCurPlaySpeed, null);
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayerSpeedRate(mCurPlaySpeed);
    }

    public void setPrePosition(int position) {
        prePosition = position;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Toggles between pause and resume based on the status set by the player callbacks.
        if (vodPlayerStatus == VOD_PLAY) {  // 暂停
            mVodPlayer.pause();
        } else if (vodPlayerStatus == VOD_PAUSE) {  // 播放
            mVodPlayer.resume();
        } else if (vodPlayerStatus == VOD_STOP) {   // 停止时，重新播放
            GenseeLog.d(TAG, "pause bOnPlaying = " + bOnPlaying);
            // onPlayStop reset nSeekToTime to 0, so this restart begins from the start of the
            // item.
            if (!bOnPlaying)
                replyPlayer();
        }
    }

    /**
     * 定位时间
     */
    public void seekTo(int timeStamp) {
        if (mVodPlayer != null) {
            // The position is stored in every state, but it is used later only after a restart
            // from the stopped state.
            nSeekToTime = timeStamp;
            if (vodPlayerStatus != VOD_STOP) {  // 已暂停或播放时，直接定位，并播放
                GenseeLog.d(TAG, "seekTo timeStamp = " + timeStamp);
                mVodPlayer.seekTo(timeStamp);
                // After seeking while paused, playback also resumes.
                if (vodPlayerStatus == VOD_PAUSE) {
                    mVodPlayer.resume();
                }
            } else {    // 停止时，重新播放
                if (!bOnPlaying)
                    replyPlayer();
            }
        }
    }

    /**
     * 点播问答历史
     */
    public void getQatHistory(int index, OnHistoryErrCodeListener listener) {
        // Skipped until onVodObject has stored an id.
        if (sCurrentVodId != null && !"".equals(sCurrentVodId)) {
            vodSite.getQaHistory(sCurrentVodId, index, listener);
        }
    }

    @Override
    public void onQaHistory(String id, List<QAMsg> qaMsgs, int index, boolean hasMore) {
        if (mOnVodQaHistoryListener != null)
            mOnVodQaHistoryListener.onVodQaHistory(qaMsgs, index, hasMore);
    }

    @Override
    public void onVodDetail(VodObject vodObject) {
    }

    @Override
    public void onVodErr(int err) {
        if (mOnVodInfoListener != null)
            mOnVodInfoListener.onVodErr(err);
    }

    @Override
    public void onVodObject(String id) {
        // The id is stored even when no info listener is set.
        sCurrentVodId = id;
        if (mOnVodInfoListener != null) {
            mOnVodInfoListener.onInitVodSuccess();
            // The subject is looked up from VodMr by id. A missing object is skipped without
            // reporting a subject.
            VodObject vodObject = VodMr.getIns().getVodObjById(id);
            if (vodObject != null)
                mOnVodInfoListener.onVodSubject(vodObject.getVodSubject());
        }
    }

    @Override
    public void onInit(int result, boolean haveVideo, int duration, List<DocInfo> docList) {
        GenseeLog.d(TAG, "onInit() called with: result = [" + result + "], haveVideo = [" + haveVideo + "], duration = [" + duration + "], docInfos = [" + docList + "]");
        // The bar receives the duration before any seek or saved state is applied.
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayInit(duration);

        if (mOnVodInfoListener != null)
            mOnVodInfoListener.onVodInitPlayer();

        // haveVideo没啥用
        if (!isVideoStart() && mOnVodVideoListener != null)
            mOnVodVideoListener.onVodInitPlayer();
        // 设置播放倍速
        setSpeedRate(mCurPlaySpeed);

        // Without saved state, only a pending nSeekToTime above 0 is applied.
        if (!bSaveVodStatus) {
            if (nSeekToTime > 0) {
                mVodPlayer.seekTo(nSeekToTime);
            }
            vodPlayerStatus = VOD_PLAY;
        } else {
            // If the restored status is missing, getInt returns 0, which is VOD_PLAY.
            if (nSaveVodPlayerStatus == VOD_PLAY) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);  // 定位上次播放的位置
                }
                vodPlayerStatus = VOD_PLAY;
            } else if (nSaveVodPlayerStatus == VOD_PAUSE) {
                if (nSavePrePosition > 0) {
                    mVodPlayer.seekTo(nSavePrePosition);  // 定位上次播放的位置
                }
                // vodPlayerStatus is not set here; onPlayPause sets it to VOD_PAUSE.
                mVodPlayer.pause();
            } else {
                // A saved stopped state is replayed as a stop, and onPlayStop then either loops or
                // releases.
                mVodPlayer.stop();
                onPlayStop();
            }
            // Cleared so that later inits from replyPlayer ignore the saved values.
            bSaveVodStatus = false;
        }

        // A null docList is skipped.
        if (onVodChapterListener != null && docList != null)
            onVodChapterListener.onVodChapterData(docList);
    }

    @Override
    public void onPlayStop() {
        GenseeLog.d(TAG, "onPlayStop: ");
        // If the VodMr object is missing, the item is treated as not looping.
        VodObject vodObject = VodMr.getIns().getVodObjById(sCurrentVodId);
        boolean isLoop = false;
        if (vodObject != null)
            isLoop = vodObject.isLoop();
        GenseeLog.d(TAG, "onPlayStop: loop = " + isLoop);
        // Both positions are cleared, so a later restart or error recovery does not return to the
        // old place.
        nSeekToTime = 0;
        prePosition = 0;
        if (isLoop) {
            // When looping, bOnPlaying stays true and the status is unchanged, so the controls
            // keep treating playback as active.
            replyPlayer();
        } else {
            if (mOnVodPlayerBarListener != null)
                mOnVodPlayerBarListener.onVodPlayStop();

            bOnPlaying = false;
            GenseeLog.d(TAG, "onPlayStop bOnPlaying = " + bOnPlaying);
            // The status is set before release(), so stopPlay inside release does not call stop()
            // on a player that has already stopped.
            vodPlayerStatus = VOD_STOP;
            release();
        }
    }

    @Override
    public void onPlayPause() {
        GenseeLog.d(TAG, "onPlayPause: ");
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayPause();
        // Pauses made by onStop also land here. isAutoPlaying is left as it is, so onResume can
        // still resume them.
        vodPlayerStatus = VOD_PAUSE;
    }

    @Override
    public void onPlayResume() {
        GenseeLog.d(TAG, "onPlayPause: ");
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayResume();
        vodPlayerStatus = VOD_PLAY;
        // Cleared so that after any resume, a later host onResume does not resume a pause the user
        // made.
        isAutoPlaying = false;
    }

    @Override
    public void onPosition(int position) {
        // Position ticks update only the bar; prePosition changes only in onSeek.
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayPosition(position);
    }

    @Override
    public void onCaching(boolean b) {
    }

    @Override
    public void onVideoSize(int width, int height, int videoSize) {
    }

    @Override
    public void onAudioLevel(int audioLevel) {
    }

    @Override
    public void onPageSize(int docId, int width, int height) {
        // The same docId is reported to the chapter listener as the current chapter.
        if (mOnVodDocListener != null)
            mOnVodDocListener.onVodDocPageSize(docId, width, height);
        if (onVodChapterListener != null)
            onVodChapterListener.onVodChapterPosition(docId);
    }

    @Override
    public void onSeek(int position) {
        GenseeLog.d(TAG, "onSeek: position = " + position);
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayerSeek(position);
        // Saved for the error-5 recovery in onError and for onSaveInstanceState.
        prePosition = position;
    }

    @Override
    public void onVideoStart() {
        // Once this is set, later onInit calls skip the video listener's onVodInitPlayer until
        // playVod or replyPlayer clears it.
        isVideoStart = true;
        if (mOnVodVideoListener != null) {
            mOnVodVideoListener.onVideoStart();
        }
    }

    @Override
    public void onBroadCastMsg(List<BroadCastMsg> broadCastMsgs) {

    }

    @Override
    public void onChat(List<ChatMsg> chatMsgs) {
        if (mOnVodChatListener != null) {
            mOnVodChatListener.onVodChatMsg(chatMsgs);
        }
    }

    @Override
    public void onChatCensor(String id, String chatMsg) {

    }

    @Override
    public void onChatHistory(String id, List<ChatMsg> chatMsgs, int index, boolean hasMore) {

    }

    /**
     * 跳转章节
     */
    public void selectVodChapter(int position) {
        // Unlike seekTo, a jump while paused does not resume playback.
        if (mVodPlayer != null) {
            if (vodPlayerStatus != VOD_STOP) {  // 已暂停或播放时，直接定位
                mVodPlayer.seekTo(position);
            } else {    // 停止时，重新播放
                if (!bOnPlaying) {
                    // The position is stored only when restarting, and onInit then seeks to it.
                    nSeekToTime = position;
                    replyPlayer();
                }
            }
        }
    }

    @Override
    public void onDocInfo(List<DocInfo> listDocInfos) {
        if (onVodChapterListener != null && listDocInfos != null)
            onVodChapterListener.onVodChapterData(listDocInfos);
    }

    /**
     * 播放中时暂停，并记录以便恢复
     */
    public void onStop() {
        // Only a playing item is paused here; a pause the user made stays paused, with
        // isAutoPlaying still false.
        if (vodPlayerStatus == VOD_PLAY) {
            isAutoPlaying = true;
            mVodPlayer.pause();
        }
    }

    /**
     * 恢复 onStop 时暂停的播放
     */
    public void onResume() {
        // Resumes only when onStop made the pause and no resume callback has arrived since.
        if (isAutoPlaying) {
            mVodPlayer.resume();
        }
    }

    @Override
    public void onError(int code) {
        GenseeLog.d(TAG, "onError() called with: errCode = [" + code + "]");
        if (mOnVodPlayerBarListener != null)
            mOnVodPlayerBarListener.onVodPlayerError(code);
        // For error code 5, playback seeks back to prePosition when a position above 0 is known.
        if (code == 5) {
            if (mVodPlayer != null && prePosition > 0) {
                GenseeLog.d(TAG, "onError prePosition = " + prePosition);
                mVodPlayer.seekTo(prePosition);
            }
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Status, position and speed are written as plain ints. onRestoreInstanceState reads them
        // back and onInit applies them.
        // A pause made by onStop (saved after it) is saved as playing, so the restored room plays.
        bundle.putInt(VOD_SAVE_PLAY_STATUS, isAutoPlaying ? VOD_PLAY : vodPlayerStatus);
        bundle.putInt(VOD_SAVE_PLAY_POSITION, prePosition);
        // onRestoreInstanceState uses this value as an index into PlaySpeed.values(), so the round
        // trip holds only while getValue equals the constant's index.
        bundle.putInt(VOD_SAVE_PLAY_SPEED_RATE, mCurPlaySpeed.getValue());
    }

    /**
     * This must run before onInit to take effect. A null bundle clears any earlier restored state.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bSaveVodStatus = true;
            nSaveVodPlayerStatus = savedInstanceState.getInt(VOD_SAVE_PLAY_STATUS);
            nSavePrePosition = savedInstanceState.getInt(VOD_SAVE_PLAY_POSITION);
            // A saved value outside the range of values() throws ArrayIndexOutOfBoundsException.
            mCurPlaySpeed = PlaySpeed.values()[savedInstanceState.getInt(VOD_SAVE_PLAY_SPEED_RATE)];
        } else {
            bSaveVodStatus = false;
        }
    }

    /**
     * Receives playback state, position and speed events for a control bar.
     */
    public interface OnVodPlayerBarListener {
        void onVodPlayInit(int durationTime);

        void onVodPlayStop();

        void onVodPlayPause();

        void onVodPlayResume();

        void onVodPlayPosition(int position);

        void onVodPlayerSeek(int position);

        void onVodPlayerError(int errCode);

        void onVodPlayerSpeedRate(PlaySpeed currentSpeedRate);
    }

    /**
     * initVod calls getContext, so this listener is required before initVod.
     */
    public interface OnVodInfoListener {
        Context getContext();

        void onVodErr(int err);

        void onVodSubject(String subject);

        void onInitVodSuccess();

        void onVodInitPlayer();
    }

    public interface OnVodDocListener {
        void onVodDocPageSize(int docId, int width, int height);
    }

    /**
     * onVodInitPlayer is called from onInit only while the video has not started.
     */
    public interface OnVodVideoListener {
        void onVodInitPlayer();

        void onVideoStart();
    }

    /**
     * Receives the pages requested by getQatHistory, with their index and whether more remain.
     */
    public interface OnVodQaHistoryListener {
        void onVodQaHistory(List<QAMsg> listQAMsg, int pos, boolean hasMore);
    }

    public interface OnVodChatListener {
        void onVodChatMsg(List<ChatMsg> chatMsgs);
    }

    /**
     * onVodChapterData can arrive from both onInit and onDocInfo. onVodChapterPosition follows
     * document page changes.
     */
    public interface OnVodChapterListener {
        void onVodChapterData(List<DocInfo> listDoc);

        void onVodChapterPosition(int docId);
    }

}
