/*
 * Runs the bottom input bar of the live chat and Q&A screen. It switches between the emoji panel
 * and the soft keyboard, and it shows or hides the self-select icon based on nCurSelectIndex. It
 * also sends the typed text to the public, private or Q&A listener for that index. New private
 * messages and Q&A replies arrive as callbacks and are turned into queued messages 40001 and
 * 40002, which onMessage renders as a bottom tip. If a tip cannot be shown yet, the sender is
 * parked in tmpToUser or tmpQaName so the history callbacks can replay it later.
 */
package com.gensee.ui.holder.bottom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

public class QcInputBottomHolder extends InputBottomHolder implements
        GridViewAvatarAdapter.SelectAvatarInterface, InputBottomHolder.OnQaBottomListener,
        QaImpl.OnQaMsgBottomListener, PlayerChatImpl.OnMsgBottomListener {
    /**
     * Not read or written by any code in this class.
     */
    private int lastSelectPosition;
    /**
     * Created lazily by initAvatar; every method that calls emotionHolder.show depends on
     * initAvatar having run first.
     */
    private EmotionHolder emotionHolder;

    public QcInputBottomHolder(View v, Object chatImpl) {
        super(v, chatImpl);
    }


    /**
     * chatImpl is cast to PlayerChatImpl so this holder receives its bottom-message callbacks; any
     * other type throws ClassCastException here.
     */
    protected void initComp(Object chatImpl){
        super.initComp(chatImpl);
        ivSelectSelf = (ImageView) findViewById(ResManager.getId("chat_bottom_self_iv"));
        ivSelectSelf.setOnClickListener(this);
        ((PlayerChatImpl) chatImpl).setOnMsgBottomListener(this);
    }


    public void onClick(View v){
        super.onClick(v);

        if (v.getId() == ResManager.getId("gs_chat_avatar_iv")) {
            selectAvatar();
        }
    }

    /**
     * Toggles the emoji button and the keyboard in opposite directions. The panel and the self
     * icon are updated here only when keyBoradStatus is 0. At index 2 the self icon stays gone;
     * otherwise it is gone exactly while the emoji button is selected.
     */
    protected void selectAvatar() {
        ivAvatar.setSelected(!ivAvatar.isSelected());
        if (ivAvatar.isSelected()) {
            hideKeyBoard();
        } else {
            showKeyBoard();
        }
        if (keyBoradStatus == 0) {
            emotionHolder.show(ivAvatar.isSelected());
            if(nCurSelectIndex == 2){
                ivSelectSelf.setVisibility(View.GONE);
            }else{
                ivSelectSelf.setVisibility(ivAvatar.isSelected() ? View.GONE : View.VISIBLE);
            }

        }
    }

    @Override
    protected void keyBoardShow(boolean show) {
        if (show) {
            if (ivAvatar.isSelected()) {
                ivAvatar.setSelected(false);
                emotionHolder.show(false);

            }
            ivSelectSelf.setVisibility(View.GONE);
        } else {
            emotionHolder.show(ivAvatar.isSelected());
            if (!emotionHolder.isShow()) {
                if (nCurSelectIndex == 1
                        || nCurSelectIndex == 2) {
                    ivSelectSelf.setVisibility(View.GONE);
                } else {
                    ivSelectSelf.setVisibility(View.VISIBLE);
                }
            } else {
                ivSelectSelf.setVisibility(View.GONE);
            }

        }
    };

    /**
     * The null check means repeated calls reuse the first panel, bound to the view given on the
     * first call.
     */
    protected void initAvatar(View v) {
        if (null == emotionHolder) {
            emotionHolder = new EmotionHolder(v
                    .findViewById(ResManager.getId("gs_viewpageexpressionlinear")), this);
        }
    }

    /**
     * Resets the emoji state before delegating to super.hide, so the next open starts with the
     * panel closed.
     */
    public void hide() {
        ivAvatar.setSelected(false);
        emotionHolder.show(false);
        if (nCurSelectIndex == 1 || nCurSelectIndex == 2) {
            ivSelectSelf.setVisibility(View.GONE);
        } else {
            ivSelectSelf.setVisibility(View.VISIBLE);
        }
        super.hide();
    }

    /**
     * Emoji grid callback: inserts the emoji's name text into the input field.
     */
    public void selectAvatar(String name, Drawable drawable) {
        insertValue(name);
    };

    /**
     * Closing the panel also clears the emoji button, so a later selectAvatar toggle reopens it
     * instead of closing it again.
     */
    protected void emotionPanel(boolean show) {
        emotionHolder.show(show);
        if (!show){
            ivAvatar.setSelected(false);
            if (nCurSelectIndex == 1
                    || nCurSelectIndex == 2) {
                ivSelectSelf.setVisibility(View.GONE);
            } else {
                ivSelectSelf.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Returns false for every index.
     */
    protected boolean processPublicChatDisable(){
        if(nCurSelectIndex == 0){
            return false;
        }
        return false;
    }


    /**
     * Routes by index: both 0 and 3 go to the public listener, 1 to private, and 2 to Q&A, which
     * takes no gif argument. Any other index or a null listener drops the text silently.
     */
    protected void send(String txt,String charGif){
        switch (nCurSelectIndex) {
            case 0:
            case 3:
                if (onPublicChatBottomListener != null) {
                    onPublicChatBottomListener.sendPublicMsg(txt, charGif);
                }
                break;
            case 1:
                if (null != onPrivateChatBottomListener) {
                    onPrivateChatBottomListener.sendPrivateMsg(txt, charGif);
                }
                break;
            case 2:
                if (onQaBottomListener != null) {
                    onQaBottomListener.sendQaMsg(txt);
                }
                break;
        }
    }

    @Override
    public void onMessage(int what, Object o, Bundle msg) {
        super.onMessage(what,o,msg);
        switch (what) {

            // Private tip: ignored unless the public (0) or private (1) index is active when the
            // message is handled, which may differ from when it was queued.
            case 40001:
                if (nCurSelectIndex != 0
                        && nCurSelectIndex != 1) {
                    return;
                }

                UserInfo toUser = (UserInfo) o;
                if (toUser == null) {
                    return;
                }
                showMsgBottom(String.format(
                        getString(ResManager.getStringId("chat_bottom_private_tip")),
                        GenseeUtils.filterNickName(toUser.getName())));
                break;
            // Q&A reply tip: shown only while index 2 is active, with the answerer's name passed
            // through filterNickName.
            case 40002:
                if (nCurSelectIndex != 2) {
                    return;
                }
                String username = (String) o;
                if (username == null) {
                    return;
                }

                showMsgBottom(String.format(getString(ResManager
                        .getStringId("qa_reply_tip")), GenseeUtils.filterNickName(username)));
                break;
        }
    }

    @Override
    public void onPrivateMsg(final UserInfo toUser) {
        if (toUser == null) {
            return;
        }

        // Posted, so it runs after the tip logic below. It parks toUser when UI mode bit 1 is set,
        // or, with that bit clear, when the index is not 0 or 1 or bResume is false. The condition
        // parses as (index != 0 && index != 1) || !bResume.
        post(new Runnable() {
            @Override
            public void run() {
                if ((((LiveActivity) getContext()).getUIMode() & 1) != 1 ) {
                    if(nCurSelectIndex != 0
                            && nCurSelectIndex != 1 || !bResume){
                        tmpToUser = toUser;
                    }
                }else {
                    tmpToUser = toUser;
                }
            }
        });

        // At index 0 the tip is skipped only when the newest message is already visible at the
        // list bottom. The self-filtered check is used when getSelfUserId is positive, and the
        // plain public check otherwise.
        if (nCurSelectIndex == 0) {
            if(MsgQueue.getIns().getSelfUserId() > 0){
                if (!(MsgQueue.getIns().isSelfLatest()
                        && onPublicChatBottomListener != null
                        && onPublicChatBottomListener.isSelfLvBottom())) {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            }else {
                if (!(MsgQueue.getIns().isPublicLatest()
                        && onPublicChatBottomListener != null
                        && onPublicChatBottomListener.isLvBottomV2())) {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            }
        }else if(nCurSelectIndex == 1
                && onPrivateChatBottomListener != null) {
            // At index 1 a message from the user currently chatted with shows a tip only if the
            // list is not at its latest bottom; a message from any other user always shows one.
            if (onPrivateChatBottomListener.getToUserId() == toUser.getId()){
                if(!(MsgQueue.getIns().isPrivateLatest()
                        && onPrivateChatBottomListener.isLvBottom())) {
                    removeMessages(40001);
                    sendMessage(40001, toUser);
                }
            }else {
                removeMessages(40001);
                sendMessage(40001, toUser);
            }
        }
    }

    @Override
    public void onHistoryPrivateMsg() {
        // Replays a parked private tip once history loads. Sending a new UserInfo with only id and
        // name decouples the queued message from the parked object, and clearing tmpToUser
        // prevents a second replay.
        if (tmpToUser != null && (nCurSelectIndex == 0
                || nCurSelectIndex == 1)){
            removeMessages(40001);
            UserInfo userInfo = new UserInfo();
            userInfo.setId(tmpToUser.getId());
            userInfo.setName(tmpToUser.getName());
            sendMessage(40001, userInfo);
            tmpToUser = null;
        }
    }

    @Override
    public void onHistoryQaMsg() {
        // The Q&A counterpart: replays a copy of the parked answerer name, then clears it so it
        // fires once.
        if (tmpQaName!= null && nCurSelectIndex == 2){
            removeMessages(40002);
            sendMessage(40002, new String(tmpQaName));
            tmpQaName = null;
        }
    }

    public void onlyMeMsg(final String my) {
        showMsgBottom(my);
    }

    @Override
    public void onQaEnable(final boolean isQaEnable, boolean showSysMsg) {
        if (showSysMsg) {
            AbsChatImpl chatImpl = ((LiveActivity) getContext()).getChatImpl();
            if (chatImpl != null) {
                String info = getContext().getResources().getString(
                        ResManager.getStringId(isQaEnable ? "qa_enable" : "qa_unenable"));
                ((PlayerChatImpl) chatImpl).onSysMsg(info);
            }
        }
        post(new Runnable() {

            @Override
            public void run() {
                if (nCurSelectIndex == 2) {
                    qaEnable(isQaEnable);
                }
            }
        });
    }

    @Override
    public void onQaReplaySelf(final String answerName) {
        // The nested post makes the parking step run after the tip check below. For example, at
        // index 2 with UI mode bit 1 clear and bResume true, the tip is queued and nothing is
        // parked. At index 0 no tip is queued, and the name is parked for onHistoryQaMsg.
        post(new Runnable() {
            @Override
            public void run() {

                post(new Runnable() {
                    @Override
                    public void run() {
                        if ((((LiveActivity) getContext()).getUIMode() & 1) != 1 ) {
                            if(nCurSelectIndex != 2 || !bResume){
                                tmpQaName = answerName;
                            }
                        }else {
                            tmpQaName = answerName;
                        }
                    }
                });

                if (nCurSelectIndex == 2) {
                    // Same visibility test as onPrivateMsg, but on the Q&A queue: the self-only
                    // list when a self user id is set, otherwise the full Q&A list.
                    if(QaMsgQueue.getIns().getSelfUserId() > 0){
                        if (!(QaMsgQueue.getIns().isSelfQaLatest()
                                && onQaBottomListener != null
                                && onQaBottomListener.isSelfLvBottom())) {
                            removeMessages(40002);
                            sendMessage(40002, answerName);
                        }
                    }else {
                        if (!(QaMsgQueue.getIns().isQaLatest()
                                && onQaBottomListener != null
                                && onQaBottomListener.isLvBottom())) {
                            removeMessages(40002);
                            sendMessage(40002, answerName);
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean isLvBottom() {
        return false;
    }

    @Override
    public boolean isSelfLvBottom() {
        return false;
    }

    @Override
    public void querySelfMsg(boolean hasMore) {

    }

    /**
     * Enabling restores the saved draft sQaContent and moves the cursor to its end. Disabling
     * hides the input, shows the qa_unenable tip and closes the keyboard. chatLyBg runs in both
     * cases after the enabled flags change.
     */
    public void qaEnable(boolean isQaEnable) {
        edtChat.setVisibility(isQaEnable?View.VISIBLE:View.GONE);
        tvSend.setEnabled(isQaEnable);
        lyChat.setEnabled(isQaEnable);
        ivAvatar.setEnabled(isQaEnable);
        tvChatTip.setVisibility(isQaEnable ? View.GONE : View.VISIBLE);
        chatLyBg();
        if (isQaEnable) {
            edtChat.setText(sQaContent);
            edtChat.setSelection(edtChat.getText().length());
        } else {
            tvChatTip.setText(ResManager.getStringId("qa_unenable"));
            hideKeyBoard();
        }
    }

    @Override
    public void sendQaMsg(String content) {

    }

}
