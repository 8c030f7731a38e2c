/*
 * Shared bottom input bar for chat and Q&A. Construction sets up the text box, send button and tip
 * label, binds to an AbsChatImpl for chat-mode changes, and watches window layout to detect the
 * soft keyboard. nCurSelectIndex chooses the hint, the visibility of the self-only button, which
 * listener a toggle reaches and which draft the box shows. Sending skips blank text and checks the
 * public-chat gate on tabs 0 and 3 before handing off to the abstract send. Subclasses supply the
 * avatar view, the emoji panel, the keyboard reaction and the actual sending.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.entity.SendText;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.RTChatImpl;
import com.gensee.utils.ResManager;
import com.gensee.view.ChatEditText;

/**
 * 聊天/问答共用的底部输入栏。nCurSelectIndex：0 公聊，1 私聊，2 问答，3 文档页（按公聊发送）。
 * 软键盘显示 keyBoradStatus 为 1，隐藏为 0。
 */
public abstract class InputBottomHolder extends BaseHolder implements RTChatImpl.OnChatModeChangeListener {
    protected static final int KEYBOARD_HIDE = 0;
    protected static final int KEYBOARD_SHOW = 1;
    /**
     * How long a showMsgBottom tip stays visible, in milliseconds.
     */
    private static final long MSG_TIP_TIME = 3000;

    protected ImageView ivSelectSelf;
    protected ImageView ivAvatar;
    protected ChatEditText edtChat;
    protected TextView tvSend;
    protected View lyChat;
    protected TextView tvChatTip;
    /**
     * Last keyboard state passed to keyBoardShow; it starts at 0, hidden.
     */
    protected int keyBoradStatus;
    /**
     * Starts at 0, the public tab.
     */
    protected int nCurSelectIndex;
    protected boolean bResume;
    protected UserInfo tmpToUser;
    protected String tmpQaName;
    /** 问答输入的草稿 */
    protected String sQaContent;
    protected OnPublicChatBottomListener onPublicChatBottomListener;
    protected OnPrivateChatBottomListener onPrivateChatBottomListener;
    protected OnQaBottomListener onQaBottomListener;

    private AbsChatImpl mChatImpl;
    /**
     * Chat draft, saved when switching from a chat tab to Q&A and restored on the way back.
     */
    private String sChatContent;
    private TextView tvMsgTip;
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending hide.
     */
    private Runnable hideMsgTip;
    private InputMethodManager inputMethodManager;

    public InputBottomHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
    }

    @Override
    protected void initData(Object chatImpl) {
    }

    @Override
    protected void initComp(Object chatImpl) {
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        ivAvatar = (ImageView) findViewById(ResManager.getId("gs_chat_avatar_iv"));
        ivAvatar.setOnClickListener(this);
        edtChat = (ChatEditText) findViewById(ResManager.getId("gs_chat_edt"));
        edtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the Q&A tab updates its draft here; the chat draft is saved at tab switch
                // instead.
                if (nCurSelectIndex == 2) {
                    sQaContent = s.toString();
                }
            }
        });
        tvSend = (TextView) findViewById(ResManager.getId("gs_chat_send_tv"));
        tvSend.setOnClickListener(this);
        lyChat = findViewById(ResManager.getId("gs_chat_edit_ly"));
        tvChatTip = (TextView) findViewById(ResManager.getId("gs_chat_tip_tv"));
        tvMsgTip = (TextView) findViewById(ResManager.getId("chat_bottom_msg_tip_tv"));
        tvMsgTip.setOnClickListener(this);
        hideMsgTip = new Runnable() {
            @Override
            public void run() {
                tvMsgTip.setVisibility(View.GONE);
            }
        };
        // Runs during construction, before subclass field initializers, so initAvatar can rely
        // only on rootView and the fields set above.
        initAvatar(rootView);
        // Without an AbsChatImpl, no chat-mode changes reach onChatModeChange.
        if (chatImpl instanceof AbsChatImpl) {
            mChatImpl = (AbsChatImpl) chatImpl;
            mChatImpl.setOnChatModeChangeListener(this);
        }
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 窗口可见区域比根视图矮出四分之一以上即认为软键盘弹出
                View root = rootView.getRootView();
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // Example: with a root height of 1920 and a visible bottom of 1100, 820 px are
                // hidden, which is more than 1920/4 = 480, so the keyboard counts as shown. With a
                // visible bottom of 1800 only 120 px are hidden, so it counts as hidden.
                int status = root.getHeight() - r.bottom > root.getHeight() / 4 ? KEYBOARD_SHOW : KEYBOARD_HIDE;
                // A height of 0 means the root is not laid out yet; keyBoardShow fires only on a
                // change, not on every layout pass.
                if (root.getHeight() > 0 && status != keyBoradStatus) {
                    keyBoradStatus = status;
                    keyBoardShow(status == KEYBOARD_SHOW);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResManager.getId("gs_chat_send_tv")) {
            sendText();
        } else if (ivSelectSelf != null && id == ivSelectSelf.getId()) {
            ivSelectSelf.setSelected(!ivSelectSelf.isSelected());
            // Tab 2 sends the toggle to the Q&A listener; every other tab sends it to the public
            // listener.
            if (nCurSelectIndex == 2) {
                if (onQaBottomListener != null) {
                    onQaBottomListener.querySelfMsg(ivSelectSelf.isSelected());
                }
            } else if (onPublicChatBottomListener != null) {
                onPublicChatBottomListener.querySelfMsg(ivSelectSelf.isSelected());
            }
        } else if (id == ResManager.getId("chat_bottom_msg_tip_tv")) {
            tvMsgTip.setVisibility(View.GONE);
        }
    }

    private void sendText() {
        SendText sendText = edtChat.getSendText();
        String txt = sendText.getChatText();
        // Null or whitespace-only text is ignored, and the box keeps its content.
        if (txt == null || txt.trim().length() == 0) {
            return;
        }
        // Tabs 0 and 3 both send as public chat, so both go through the public-disable check; a
        // refused send also keeps the text.
        if ((nCurSelectIndex == 0 || nCurSelectIndex == 3) && processPublicChatDisable()) {
            return;
        }
        // The box is cleared only after send has the text; on tab 2 this clear also empties the
        // Q&A draft through the watcher.
        send(txt, sendText.getRichText());
        edtChat.setText("");
        emotionPanel(false);
        hideKeyBoard();
    }

    public void setOnPublicChatBottomListener(OnPublicChatBottomListener listener) {
        onPublicChatBottomListener = listener;
    }

    public void setOnPrivateChatBottomListener(OnPrivateChatBottomListener listener) {
        onPrivateChatBottomListener = listener;
    }

    public void setOnQaBottomListener(OnQaBottomListener listener) {
        onQaBottomListener = listener;
    }

    /**
     * 切换页签：问答与聊天各留草稿；文档页（3）不显示输入栏
     */
    public void setCurSelectIndex(int index) {
        // Read before the index changes, because it belongs to the tab being left.
        String text = edtChat.getText().toString();
        boolean wasQa = nCurSelectIndex == 2;
        // Updated before the setText below, so the watcher files that text under the new tab.
        // Entering Q&A rewrites sQaContent with its own value, and leaving Q&A does not touch the
        // Q&A draft.
        nCurSelectIndex = index;
        // Drafts swap only across the Q&A boundary. Going from 0 to 1 keeps the text; 0 to 2 saves
        // it as the chat draft and shows the Q&A draft; 2 to 0 shows the chat draft.
        if (wasQa != (index == 2)) {
            // 问答草稿由输入监听随时记下
            if (!wasQa) {
                sChatContent = text;
            }
            edtChat.setText(index == 2 ? sQaContent : sChatContent);
            // Moves the cursor to the end of the restored draft; a null draft shows as empty.
            edtChat.setSelection(edtChat.getText().length());
        }
        // Tab 3 is not hidden here; it only skips show(true) and keeps the current visibility.
        if (index != 3) {
            show(true);
        }
        showChatEdt();
    }

    public boolean isSelfSelected() {
        return ivSelectSelf != null && ivSelectSelf.isSelected();
    }

    /**
     * 按当前页签刷新输入框提示和“只看我”按钮
     */
    public void showChatEdt() {
        if (ivSelectSelf != null) {
            // The self-only filter is hidden on private chat and on Q&A.
            ivSelectSelf.setVisibility(nCurSelectIndex == 1 || nCurSelectIndex == 2 ? View.GONE : View.VISIBLE);
        }
        // Hint resources: index 1 uses the private hint, index 2 the Q&A hint, and every other
        // index the chat hint.
        String hint = nCurSelectIndex == 1 ? "gs_chat_private_hint" : nCurSelectIndex == 2 ? "gs_qa_hint" : "gs_chat_hint";
        edtChat.setHint(ResManager.getStringId(hint));
    }

    /**
     * 聊天页按聊天模式允许或禁止输入
     */
    public void onChatMode(int mode) {
        // Q&A input ignores the chat mode.
        if (nCurSelectIndex == 2) {
            return;
        }
        // Any mode other than CHAT_MODE_ENABLE disables input. The tip shows self mute for
        // CHAT_MODE_SELF_MUTE and room mute for everything else.
        boolean enable = mode == RTChatImpl.CHAT_MODE_ENABLE;
        edtChat.setVisibility(enable ? View.VISIBLE : View.GONE);
        tvSend.setEnabled(enable);
        lyChat.setEnabled(enable);
        ivAvatar.setEnabled(enable);
        tvChatTip.setVisibility(enable ? View.GONE : View.VISIBLE);
        // Called after lyChat.setEnabled, because the background is chosen from the enabled state.
        chatLyBg();
        if (!enable) {
            tvChatTip.setText(ResManager.getStringId(mode == RTChatImpl.CHAT_MODE_SELF_MUTE
                    ? "gs_chat_self_mute" : "gs_chat_room_mute"));
            emotionPanel(false);
            hideKeyBoard();
        }
    }

    @Override
    public void onChatModeChange(final int mode) {
        // Goes through the root view's queue, so the view changes run on the UI thread whatever
        // thread reports the change.
        post(new Runnable() {
            @Override
            public void run() {
                onChatMode(mode);
            }
        });
    }

    /**
     * 输入栏上方的提示，几秒后消失
     */
    public void showMsgBottom(String msg) {
        tvMsgTip.setText(msg);
        tvMsgTip.setVisibility(View.VISIBLE);
        // Cancelling the pending hide restarts the timer: tips shown at 0 s and at 1 s both
        // disappear at 4 s, not at 3 s.
        removeCallbacks(hideMsgTip);
        postDelayed(hideMsgTip, MSG_TIP_TIME);
    }

    public void chatLyBg() {
        lyChat.setBackgroundResource(ResManager.getDrawableId(lyChat.isEnabled()
                ? "gs_chat_input_bg" : "gs_chat_input_bg_disable"));
    }

    public void insertValue(String name) {
        edtChat.insertAvatar(name, 0);
    }

    public void hideKeyBoard() {
        inputMethodManager.hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
    }

    public void showKeyBoard() {
        // Focus is requested first, because the input method opens for the focused view.
        edtChat.requestFocus();
        inputMethodManager.showSoftInput(edtChat, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 收起输入：关软键盘，输入框失去焦点
     */
    public void hide() {
        hideKeyBoard();
        edtChat.clearFocus();
    }

    public void onStop() {
        // Stopping also closes the keyboard.
        bResume = false;
        hideKeyBoard();
    }

    public void onResume() {
        bResume = true;
    }

    protected abstract void keyBoardShow(boolean show);

    protected abstract void initAvatar(View v);

    protected abstract void emotionPanel(boolean show);

    /** 公聊不可发时返回 true */
    protected abstract boolean processPublicChatDisable();

    protected abstract void send(String txt, String rich);

    public abstract void onHistoryQaMsg();

    public interface OnPublicChatBottomListener {
        void sendPublicMsg(String text, String rich);

        void querySelfMsg(boolean isShow);

        boolean isLvBottomV2();

        boolean isSelfLvBottom();

        int getChatMode();
    }

    public interface OnPrivateChatBottomListener {
        void sendPrivateMsg(String text, String rich);

        boolean isLvBottom();

        long getToUserId();
    }

    public interface OnQaBottomListener {
        void sendQaMsg(String msg);

        boolean isLvBottom();

        boolean isSelfLvBottom();

        void querySelfMsg(boolean isShow);
    }
}
