/*
 * Receives live-room events from the player: roster changes; joining, leaving and reconnecting;
 * video start, end and size; document and screen-share changes; broadcasts, lottery, payment,
 * rollcall, invitations and device status. Results, reasons and statuses arrive as plain int
 * codes, whose meanings are listed beside the methods. Every method except onModuleFocus is
 * abstract, so an implementer must provide all the others, while onModuleFocus does nothing by
 * default.
 */
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * 直播间事件回调（聊天、问答、投票另有各自的回调）
 */
public interface OnPlayListener {

    void onUserJoin(UserInfo userInfo);

    void onUserLeave(UserInfo userInfo);

    void onUserUpdate(UserInfo userInfo);

    void onRosterTotal(int total);

    /** 加入结果：6 成功，7 不提示，8 网络错误，9 超时，11 未开始，12 授权不足，16 重复加入 */
    void onJoin(int result);

    void onReconnecting();

    /** 离开：1 自己离开，2 被踢出，4 直播结束，5 未知原因，14 在别处登录 */
    void onLeave(int reason);

    void onCaching(boolean isCaching);

    void onErr(int errCode);

    void onGetUserInfo(UserInfo[] userInfos);

    void onIdcList(List<PingEntity> idcList);

    void onVideoBegin();

    void onVideoEnd();

    void onVideoSize(int width, int height, boolean isPlayback);

    void onAudioLevel(int level);

    void onVideoDataNotify();

    void onPublish(boolean isPlaying);

    void onSubject(String subject);

    void onLiveInfo(LiveInfo liveInfo);

    void onLiveText(String from, String text);

    void onLottery(int type, String name);

    void onPageSize(int docId, int width, int height);

    void onDocSwitch(int docId, String docName);

    void onScreenStatus(boolean isOpen);

    void onRedBagTip(RewardResult rewardResult);

    void onPublicMsg(BroadCastMsg msg);

    void onFileShare(int docId, String userName, String fileName);

    void onFileShareDl(int docId, String userName, String fileName);

    void onRollcall(int timeout);

    /** 邀请：type 1 音频，2 视频，3 音视频 */
    void onInvite(int type, boolean isOpen);

    /** 1 麦克风已打开，2 已关闭，3 打开失败 */
    void onMicNotify(int status);

    /** 1 摄像头已打开，2 已关闭 */
    void onCameraNotify(int status);

    void onGotoPay(PayInfo payInfo);

    void onThirdVote(String url);

    void onRewordEnable(boolean isAliPayEnable, boolean isWxPayEnable);

    /** 模块焦点切换，无需处理的监听者可不实现 */
    default void onModuleFocus(int module) {
    }
}
