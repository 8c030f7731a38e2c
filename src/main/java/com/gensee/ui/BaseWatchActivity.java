/*
 * Abstract player screen that joins a live broadcast through the PlayerLive singleton and turns
 * room events into UI hooks. onCreate reads an InitParam from the launching intent, initialises
 * PlayerLive and takes its Player and chat implementation. It then lets the subclass build its
 * views, installs a Handler that PlayerLive posts room messages to, and starts a join that first
 * checks the network. Join results, leaves, errors, live-status changes and mic invites arrive
 * through that Handler and go to overridable hooks. Network receivers are registered only after a
 * successful join, and onDestroy leaves and releases the Player.
 */
package com.gensee.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.gensee.core.GSLive;
import com.gensee.core.PlayerLive;
import com.gensee.entity.InitParam;
import com.gensee.entity.PayInfo;
import com.gensee.entity.Reward;
import com.gensee.entity.RewardResult;
import com.gensee.media.IVideoIndication;
import com.gensee.player.Player;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.RewardHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.idc.IdcWhiteHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 视频播放界面
 */
public abstract class BaseWatchActivity extends BaseLiveActivity implements ConnectionReceiver.OnNetSwitchListener {
    public static final int STATUS_ON_VIDEO = 1001;

    /**
     * Values stored in live_status; isLiveStart treats every value other than
     * LIVE_STATUS_NOT_START as started, pause and end included.
     */
    public static final int LIVE_STATUS_NOT_START = 0;
    public static final int LIVE_STATUS_ING = 1;
    public static final int LIVE_STATUS_PAUSE = 2;
    public static final int LIVE_STATUS_END = 3;
    /**
     * 直播状态
     */
    protected int live_status;
    /**
     * Created in onCreate and handed to PlayerLive; onDestroy removes only pending message 8 from
     * it.
     */
    private Handler mHandler;
    //红包实现类
    protected RewardHolder rewardHolder;
    private Player mPlayer;
    /**
     * True only between a successful join result and releasePlayer; it gates the back-press
     * confirmation and the audio calls in onPause and onResume.
     */
    private boolean bJoinSuccess;
    private ArrayList<IdcWhiteHolder.FastIdc> idcList;

    public int getLiveStatus() {
        return live_status;
    }

    public boolean isLiveStart() {
        return live_status != LIVE_STATUS_NOT_START;
    }

    /**
     * 设置红包实现类
     */
    public void setRewardHolder(RewardHolder rewardHolder) {
        this.rewardHolder = rewardHolder;
    }
    public RewardHolder getRewardHolder() {
        return rewardHolder;
    }

    public ArrayList<IdcWhiteHolder.FastIdc> getIdcList() {
        return idcList;
    }

    public Player getmPlayer() {
        return mPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before findViews so the subclass can look up its views.
        setContentView(getContentViewResId());
        InitParam initParam = null;
        Intent data = getIntent();
        if (null != data) {
            // initParam stays null when the intent has no GS_INIT_PARAM extra, and is passed to
            // PlayerLive.init either way.
            initParam = (InitParam) data.getSerializableExtra("GS_INIT_PARAM");
        }
        PlayerLive.getIns().init(this, initParam);
        mPlayer = PlayerLive.getIns().getmPlayer();
        chatImpl = PlayerLive.getIns().getChatImpl();

        // findViews runs before the Handler is installed and the join starts, so subclass views
        // exist before any room callback reaches them.
        findViews(savedInstanceState);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each case casts msg.obj to a fixed type: Integer for join results, leaves and
                // errors, Float for the ratio, String for the title, Boolean for visibility and
                // Bundle for the mic invite. Any other type throws ClassCastException.
                switch (msg.what) {
                    case 2: // 加入结果
                        onRoomJoinStatus();
                        onRoomJoin((Integer) msg.obj);
                        break;
                    case 10: // 离开房间
                        onRoomLeave((Integer) msg.obj);
                        break;
                    case 3: // 重连
                        onRoomReconnect();
                        break;
                    case 5:
                        onVideoStart();
                        break;
                    case 6:
                        onVideoOver();
                        break;
                    case 1: // 错误
                        onError((Integer) msg.obj);
                        break;
                    case 11: // 视频尺寸变化
                        float radio = (Float) msg.obj;
                        adjustReceiverUI(radio);
                        break;
                    case 8: // 直播状态
                        // live_status is updated before receiveState, so the hook and isLiveStart
                        // already see the new value.
                        live_status = (int) msg.obj;
                        receiveState((int) msg.obj);
                        break;
                    case 7:
                        //roomTitle
                        updateTitle((String) msg.obj);
                        break;
                    case 12: // 视频显示变化
                        if ((boolean) msg.obj) {
                            // 暂停时不显示LoadingView
                            if (live_status != LIVE_STATUS_PAUSE)
                                showLoadingView(true);
                        } else {
                            showLoadingView(false);
                        }
                        break;
                    case 15: // 麦克风邀请
                        // When isOpen is true, the accept/refuse dialog opens; when false, any
                        // dialog still showing is dismissed and the mic is turned off.
                        Bundle bundle = (Bundle) msg.obj;
                        boolean isOpen = bundle.getBoolean("isOpen");
                        if (isOpen) {
                            acceptInviteMic();
                        } else {
                            if (customDialog != null && customDialog.isShowing())
                                customDialog.dismiss();
                            PlayerLive.getIns().micControl(false);
                        }
                        break;
                }
            }
        };
        PlayerLive.getIns().setRoomHandler(mHandler);
        // The join may happen at once or wait until the user confirms a network warning.
        joinCheckNetwork();
    }

    /**
     * 加入
     */
    private void join() {
        GenseeLog.i(TAG, "start playerJoin");
        joinLoading();
        PlayerLive.getIns().playerJoin();
    }

    /**
     * 加入前网络检测
     *
     */
    protected void joinCheckNetwork() {
        // Proceeds only when PlayerLive reports status 1, which the log calls S_IDLE; a successful
        // join sets it to 3, so a later call returns here.
        if (PlayerLive.getIns().getLiveStatus() != 1) {
            GenseeLog.e(TAG, "joinCheckNetwork getLiveStatus() != PlayerLive.S_IDLE return!");
            return;
        }

        netStatus = ConnectionReceiver.getNetType(this);

        //根据加入时的网络状况，直接加入、提示无网络或者提示继续播放
        if (netStatus == 4) {
            join();
        } else if (netStatus == 5) {
            showErrDialog(getString(ResManager.getStringId("gs_net_no_network")), getString(ResManager.getStringId("gs_i_known")));
        } else {
            showDialogByNet(getNetTip(netStatus), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    join();
                }
            });
        }
    }

    @Override
    public void onSwitchMobile(int newStatus) {
        GenseeLog.d(TAG, "onSwitchMobile newStatus:" + newStatus + ",netStatus:" + netStatus);
        // Repeated reports of the same type are ignored, so the warning shows once per change.
        if (newStatus != netStatus) {
            netStatus = newStatus;
            if (newStatus == 4) {
                showReconnectView(false);
            } else if (newStatus == 5) {
                showReconnectText(newStatus);
            } else {
                // Before the live starts, the reconnect text is updated as well; the tip dialog is
                // shown in either case, and its button adds no action.
                if (!isLiveStart()) {
                    showReconnectText(newStatus);
                }
                showDialogByNet(getNetTip(newStatus), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }

    }

    @Override
    public void onBackPressed() {
        // 加入异常或者离开之后
        if (!bJoinSuccess) {
            super.onBackPressed();
        } else {
            showDialog("", getString(ResManager.getStringId("gs_exit_webcast")), getString(ResManager.getStringId("gs_cancel")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, getString(ResManager.getStringId("gs_exit")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    exit();
                    relExit.setVisibility(View.VISIBLE);
                }
            }, null);
        }
    }

    /**
     * 退出房间
     */
    protected void exit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dropping pending live-status messages keeps receiveState from running after teardown;
        // messages of other types are left queued.
        mHandler.removeMessages(8);
        // BaseLiveActivity.onDestroy calls this again, where the cleared fields make it a no-op.
        unRegisterReceiver();
        stopLogService();
        releasePlayer();
        super.onDestroy();
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            // leave is called before release(this), and bJoinSuccess is cleared so onPause and
            // onResume stop calling audioSet.
            mPlayer.leave();
            mPlayer.release(this);
            bJoinSuccess = false;
        }
    }

    private void acceptInviteMic() {
        showDialog("", getString(ResManager.getStringId("gs_reminder_open_mic")), getString(ResManager.getStringId("gs_accept_mic_refuse")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayerLive.getIns().micControl(false);
            }
        }, getString(ResManager.getStringId("gs_accept_mic_open")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PlayerLive.getIns().micControl(true);
            }
        }, null);
    }


    /**
     * 加入成功
     */
    protected void onRoomJoinSuccess() {
    }

    /**
     * 加入中
     */
    protected void joinLoading() {

    }

    /**
     * 加入结果
     */
    private void onRoomJoin(int nResult) {
        // Cleared first so any result other than 6 leaves the screen unjoined; resId 0 marks
        // success and 1 a failure with no message.
        bJoinSuccess = false;
        int resId = 0;
        // resId 为 0 表示加入成功，为 1 表示不提示
        switch (nResult) {
            case 6:
                resId = 0;
                break;
            case 7:
                resId = 1;
                break;
            case 8:
                resId = ResManager.getStringId("gs_net_disconnect");
                break;
            case 9:
                resId = ResManager.getStringId("gs_join_webcast_timeout");
                break;
            case 11:
                // Result 11 also reports the live as not started before the too-early message is
                // shown.
                receiveState(LIVE_STATUS_NOT_START);
                resId = ResManager.getStringId("gs_join_webcast_err_too_early");
                break;
            case 12:
                resId = ResManager.getStringId("gs_join_webcast_err_license");
                break;
            case 16:
                resId = ResManager.getStringId("gs_join_error_rejoin");
                break;
            default:
                resId = ResManager.getStringId("gs_join_error_default");
                break;
        }
        if (resId == 0) {
            // nResult can only be 6 here, so the state becomes S_JOINED.
            PlayerLive.getIns().setLiveStatus(nResult == 6 ? 3 : 1);
            bJoinSuccess = true;
            showLoadingView(false);
            onRoomJoinSuccess();
            // This is the only place receivers are registered, so network-change handling starts
            // only once the room is joined.
            registerAppReceiver();
        } else {
            if (resId != 1) {
                String str = getString(resId);
                if (resId == ResManager.getStringId("gs_join_error_default")) {
                    // Only the default message gets the code appended; for example, nResult 20
                    // shows the default text followed by 请稍后重新加入[错误码:20].
                    str = str + "，请稍后重新加入[错误码:" + nResult + "]";
                }
                showErrDialog(str, getString(ResManager.getStringId("gs_i_known")));
            }
        }
    }

    /**
     * 其他错误
     */
    public void onError(final int errorCode) {
        // runOnUiThread lets this public method be called from any thread; code -108 gets its own
        // message, and every other code goes through getErrStr.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String reason;
                if (errorCode == -108) {
                    reason = getString(ResManager.getStringId("gs_join_webcast_err_third_auth"));
                } else {
                    reason = getErrStr(errorCode);
                }
                showErrDialog(reason, getString(ResManager.getStringId("gs_i_known")));
            }
        });
    }

    /**
     * 离开房间
     */
    private void onRoomLeave(int nLiveState) {
        // 主动退出
        if (nLiveState == 1) {
            // State 1 closes with no dialog and hides relExit, the view that the back dialog's
            // exit button shows.
            relExit.setVisibility(View.GONE);
            exit();
            return;
        }

        int resId = ResManager.getStringId("gs_i_known");
        String reason;
        switch (nLiveState) {
            case 2:
                reason = getString(ResManager.getStringId("gs_leave_err_eject_tip"));
                break;
            case 4:
                reason = getString(ResManager.getStringId("gs_leave_err_close_tip"));
                // State 4 also marks the live as ended; state 5 and any unlisted state share the
                // unknown-reason text.
                receiveState(LIVE_STATUS_END);
                break;
            case 5:
                reason = getString(ResManager.getStringId("gs_leave_unknow_reason"));
                break;
            case 14: //其他地方登录
                reason = getString(ResManager.getStringId("gs_leave_other_place_login"));
                break;
            default:
                reason = getString(ResManager.getStringId("gs_leave_unknow_reason"));
                break;
        }
        // Connectivity and phone-state receivers are dropped before the leave message is shown.
        unRegisterReceiver();
        showErrDialog(reason, getString(resId));
    }

    /**
     * 重连中
     */
    protected void onRoomReconnect() {
        // Resetting live_status makes isLiveStart false while reconnecting, so onSwitchMobile also
        // updates the reconnect text during this time.
        live_status = LIVE_STATUS_NOT_START;
        showLinLoadPbView(true);
    }

    protected abstract void updateTitle(String title);

    protected abstract void showReconnectView(boolean show);

    protected abstract void showReconnectText(int status);

    protected abstract void showLoadingView(boolean show);

    /**
     * 根据视频宽高比调整界面
     */
    protected void adjustReceiverUI(Float radio) {
    }

    /**
     * 直播状态变化
     */
    protected void receiveState(int liveStatus) {
    }


    protected void onRoomJoinStatus() {
        showReconnectView(false);
    }


    public void onAudioMicInvite(boolean isInvite) {
    }

    public void audioCloseUI() {
    }

    public void audioOpenUI() {
    }

    /**
     * 显示视频流重连进度
     */
    public void showLinLoadPbView(boolean bool) {
        // Passes on the last network type stored by joinCheckNetwork or onSwitchMobile.
        showLinLoadPbView(netStatus, bool);
    }

    protected void showLinLoadPbView(int newNetStatus, boolean bool) {

    }


    /**
     * 视频开始
     */
    protected void onVideoStart() {

    }

    /**
     * 视频结束
     */
    protected void onVideoOver() {

    }


    public void onVideoCameraInvite(boolean isInvite) {
    }


    public boolean isNoNet() {
        return netStatus == 5;
    }


    public void videoCloseUI() {

    }

    public void videoOpenUI() {
    }

    /**
     * 设置视频显示View
     */
    public void setVideoView(IVideoIndication view) {
        // Ignored while mPlayer is null, and the same applies to setDocView.
        if (null != mPlayer) {
            mPlayer.setGSVideoView(view);
        }
    }

    /**
     * 设置文档显示View
     */
    public void setDocView(GSDocViewGx view) {
        if (null != mPlayer) {
            mPlayer.setGSDocViewGx(view);
        }
    }

    /**
     * 关闭或打开麦克风
     */
    public void closeMic(boolean status) {
        PlayerLive.getIns().micControl(status);
    }


    /**
     * 添加打赏动画
     */
    protected void addTipDanma(String name, long total) {
    }

    /**
     * 红包消息
     */
    public void onRedBagTip(RewardResult rewardResult) {
        GenseeLog.i(TAG, "onRedBagTip rewardResult:" + rewardResult);
        // Only messages of type tip are handled. The name plus the tiped string goes to the chat
        // list, which requires chatImpl to be a PlayerChatImpl, and the name and total then go to
        // the tip animation.
        if (null != rewardResult && "tip".equals(rewardResult.getMsgType())) {
            String tipMsg = rewardResult.getName() + getString(ResManager.getStringId("gs_tip_tiped"));
            if (chatImpl != null) {
                ((PlayerChatImpl) chatImpl).addTipMessage(tipMsg);
            }
            addTipDanma(rewardResult.getName(), rewardResult.getTotal());

        }

    }

    /**
     * 跳转支付
     */
    public void onGotoPay(PayInfo payInfo) {
        GenseeLog.i(TAG, "onGotoPay payInfo:" + payInfo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stopLoading is posted before the null check, so loading ends even when payInfo
                // is null or the site refused the order.
                stopLoading();
            }
        });
        // A null payInfo or a non-zero rc shows a server failure and returns before any payment
        // starts.
        if (null == payInfo || payInfo.getRc() != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCancelErrMsg(getString(ResManager.getStringId("gs_tip_server_fail")), getString(ResManager.getStringId("gs_i_known")));
                }
            });
            return;
        }
        // JSONObject.quote escapes the order text and adds its quotes; for example, an order text
        // of a"b is embedded as "a\"b".
        GSLive.getIns().onGotoPay(this, "{\"payType\":\"" + GSLive.PAY_TYPE_ALIPAY + "\",\"orderInfo\":" + JSONObject.quote(payInfo.getOrderInfo()) + "}");
    }

    /**
     * 隐藏红包金额布局
     */
    protected void hideRewardPanel() {
    }

    public void showRewardBtn(boolean show) {
    }

    /**
     * 发起打赏
     */
    public void startAliPay(int money, String payKey) {
        // Loading starts even when mPlayer is null, and in this class only onGotoPay calls
        // stopLoading. payKey is only logged, and the comment and description are fixed strings.
        startLoading();
        if (null != mPlayer) {
            GenseeLog.i(TAG, "startAliPay money:" + money + ",info:" + payKey);
            Reward reward = new Reward();
            reward.setMoney(money);
            reward.setComment("congratulation");
            reward.setDesc("goodluck");
            mPlayer.reward(reward);
        }
    }

    @Override
    protected void onPause() {
        // Only after a successful join: audioSet(true) here on pause, and audioSet(false) in
        // onResume.
        if (null != mPlayer && bJoinSuccess) {
            mPlayer.audioSet(true);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (null != mPlayer && bJoinSuccess) {
            mPlayer.audioSet(false);
        }
        super.onResume();
    }

    protected abstract void findViews(Bundle savedInstanceState);

    protected abstract int getContentViewResId();
}
