/*
 * An abstract chat panel that sends public and private messages, shows them in two lists, keeps a
 * list of people the user can address, and hosts a paged emoji picker. Clicks go through onClick,
 * which sends a message, toggles the emoji panel, switches between the all-messages and
 * own-messages lists, or opens the recipient popup. Incoming chat callbacks turn ChatMsg objects
 * into PublicMessage, PrivateMessage or SysMessage objects for mChatImpl, and queue sender details
 * on myHandler, so mList is only changed from that handler. MsgQueue sends message lists back
 * through PublicChatLv, which forwards them to the matching list view. initView must run first,
 * because it creates mList, both list views, the popup and the emoji pages; subclasses supply
 * every layout id, adapter and the popup.
 */
package com.gensee.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.gif.SpanResource;
import com.gensee.entity.ChatMsg;
import com.gensee.entity.SendText;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.AbstractChatImpl;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.IPlayerChat;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GSChatView extends GsAbsView implements SelectAvatarInterface, ViewPager.OnPageChangeListener,
        IChatView, AbsChatAdapter.OnChatAdapterListener, AbsChatToPopView.InterfaceSelarctorName,
        ChatEditText.OnSensitiveWordFilter {
    private final static String TAG = "GSChatView";
    /**
     * The `what` codes posted to myHandler. handleMessage maps each one to the matching *_TYPE
     * value below before calling updateUsers.
     */
    private static final int ADD_PUBLIC_CHAT_USERS = 2000;
    private static final int ADD_PRIVATE_CHAT_USERS = 2001;
    private static final int LEAVE_CHAT_USERS = 2002;
	private static final int RECONNECTION_ROOM = 2003;

	/**
	 * Operation codes read by updateUsers. RECONNECTION_ROOM_TYPE is checked before the null-user
	 * check, so it is the only type that works with a null user.
	 */
	private static final int ADD_PUBLIC_USER_TYPE = 0;
    private static final int ADD_PRIVATE_USER_TYPE = 1;
    private static final int LEAVE_USER_TYPE = 2;
	private static final int RECONNECTION_ROOM_TYPE = 3;

	
	
	/**
	 * Holds the number of emoji pages, not a per-page count: the emoji total divided by 18,
	 * rounded up. For example, 40 emoji give 40/18 = 2 with remainder 4, so 3 pages.
	 */
	private int nCountPerPage;

	private ViewPager mViewPage;
	private TextView tvChatTo;
	private LinearLayout lyPageIndex;
	private LinearLayout lyExpression;
	private ImageButton btnExpression;
	private ImageButton btnSend;
	protected ChatEditText chatEditText;

	/**
	 * Set through setModuleHandle. sendPublicMsg, sendPrivateMsg, select, getSelfId and onFilter
	 * return early or fall back when it is null.
	 */
	private IPlayerChat mChatHandle;

	/**
	 * Recipient list shown by the popup. initView puts the public entry (userId -1000) at index 0.
	 * updateUsers keeps that entry at index 0 and inserts private senders at index 1, and
	 * sendToChatOther treats index 0 as "public".
	 */
	private List<UserInfo> mList;

	private AbsChatToPopView mPopWindowsChatView;

	private SelfChatLv mSelfChatLv;
	private PublicChatLv mPublicChatLv;

	private ChatImpl mChatImpl;

    /**
     * Current private recipient; null means messages go to public chat. Set by sendToChatOther and
     * cleared by updateChatTarget when that user leaves.
     */
    private UserInfo receiveUserInfo;

    /**
     * Personal mute: sendChatMsg returns at once, leaving the typed text in place.
     */
    private AtomicBoolean isMute = new AtomicBoolean(false);
    /**
     * Room mute: sends still run the checks and display the message locally, but nothing is passed
     * to mChatHandle.
     */
    private AtomicBoolean isRoomMute = new AtomicBoolean(false);
    /**
     * Set from onStuPriChat with the inverted status. While true, updateUsers ignores every user
     * who is not an assistant, presenter or host.
     */
    private AtomicBoolean isSitePriChatMute = new AtomicBoolean(false);

    public GSChatView(Context context) {
        this(context, null);
    }

    public GSChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GSChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must be set before any message is sent or received, since the receive callbacks and
     * SelfChatLv's refresh and loadMore call it without a null check.
     */
    @Override
    public void setModuleHandle(IPlayerChat moduleHandle) {
        this.mChatHandle = moduleHandle;
    }

    /**
     * The send button picks public or private from whether a recipient is selected; the ids come
     * from the subclass's abstract getters.
     */
    @Override
	public void onClick(View v) {
		if (v.getId() == getSendBtnId()) {
            sendChatMsg(receiveUserInfo == null);
		} else if (v.getId() == getExpressionBtnId()) {
			expression();
        } else if (v.getId() == getQuerySelfTvId()) {
            select();
        } else if (v.getId() == getTvChatToId()) {
            selectChatTo();
        }
    }

	/**
	 * Toggles only between GONE and VISIBLE. If the panel was INVISIBLE, it becomes GONE.
	 */
	private void expression() {
		if (lyExpression.getVisibility() == View.GONE) {
			lyExpression.setVisibility(View.VISIBLE);
		} else {
			lyExpression.setVisibility(View.GONE);
		}
	}

    /**
     * Runs on myHandler. A reconnection cuts mList back to its first entry, the public one. For
     * other types, it looks up an existing entry by userId and copies over a changed non-null
     * name. Public senders are appended only if new. Private senders are moved to index 1: for
     * example, [public, A, B] plus a private message from B gives [public, B, A]. A leaving user
     * is removed only if found.
     */
    private void updateUsers(UserInfo user, int type) {
		if(type == RECONNECTION_ROOM_TYPE){
			UserInfo t = mList.get(0);
			mList.clear();
			mList.add(t);
			updateChatTo();
			return;
		}
		
		if (user == null)
			return;
		// While private-chat mute is on, ordinary users are neither added, renamed, moved nor
		// removed; only assistants, presenters and hosts are handled.
		if (isSitePriChatMute.get() && !user.isAssistant() && !user.isPresenter() && !user.isHost()) {
			return;
		}
        UserInfo old = null;
        for (UserInfo info : mList) {
            if (info.getUserId() != user.getUserId()) {
                continue;
            }

			String newName = user.getName();
            if (newName != null && !newName.equals(info.getName())) {
				info.setName(user.getName());
				updateChatTo();
			}

            old = info;
            break;
        }

        // 添加公有聊天人员
        if (type == ADD_PUBLIC_USER_TYPE) {
            if (null == old) {
				mList.add(user);
				updateChatTo();
            }
            return;
        }

        // 添加私有聊天人员
        if (type == ADD_PRIVATE_USER_TYPE) {
            if (null != old) {
                mList.remove(old);
            }
            // Index 1 exists because initView always seeds index 0, and the reconnection branch
            // keeps that entry.
            mList.add(1, user);
            updateChatTo();
            return;
        }


        if (type == LEAVE_USER_TYPE && null != old) {
            mList.remove(old);
            updateChatTo();
        }
	}

    /**
     * Refreshes the popup only while it is on screen. A hidden popup picks up the list when
     * selectChatTo next shows it.
     */
    private void updateChatTo() {
        if (mPopWindowsChatView != null && mPopWindowsChatView.isShowing()) {
            mPopWindowsChatView.updateUserPopWindow(tvChatTo);
        }
    }

    /**
     * Creates the popup lazily only if initView has not. A second tap while it is open refreshes
     * it instead of closing it.
     */
    private void selectChatTo() {
        if (mPopWindowsChatView == null) {
            mPopWindowsChatView = createChatToPopView(getRootView(), this, mList);
        }

        if (mPopWindowsChatView.isShowing()) {
            mPopWindowsChatView.updateUserPopWindow(tvChatTo);
        } else {
            mPopWindowsChatView.showPopWindow(tvChatTo);
        }
    }

    /**
     * selectIndex is a position in mList as shown by the popup. Any index other than 0 makes the
     * chosen UserInfo itself the recipient, so later renames in mList show up in sends, but not in
     * the label.
     */
    @Override
    public void sendToChatOther(int selectIndex) {
        if (selectIndex == 0) {
            this.receiveUserInfo = null;
            tvChatTo.setText(getContext().getResources().getString(getChatPublicTvId()));
        } else {
            // 选择了私聊某人
            UserInfo chatTo = mList.get(selectIndex);
            receiveUserInfo = chatTo;
            tvChatTo.setText(chatTo.getName());
        }
    }

    /**
     * Marks the recipient label selected while the popup is open, as reported by the popup.
     */
    @Override
    public void selectStatus(boolean status) {
        tvChatTo.setSelected(status);
    }

    /**
     * This may be called off the UI thread, so the check is posted to the view's queue. If the
     * user being talked to leaves, the target falls back to public chat. The label in tvChatTo is
     * reset to the public entry in that case.
     */
    @Override
    public void updateChatTarget(final UserInfo chatTo, final boolean isLeave) {
        post(new Runnable() {
            @Override
            public void run() {
                // Matches by userId only. A non-leave update copies the new details into the
                // existing receiveUserInfo object rather than replacing it.
                if (receiveUserInfo != null && receiveUserInfo.getUserId() == chatTo.getUserId()) {
                    if (!isLeave) {
                        receiveUserInfo.update(chatTo);
                    } else {
                        receiveUserInfo = null;
                        tvChatTo.setText(getContext().getResources().getString(getChatPublicTvId()));
                    }
                }
            }
        });
    }

    /**
     * Room mute becomes the isOnlyLocal flag of the send methods. The input is cleared, the emoji
     * panel is closed and the keyboard is hidden after every non-muted attempt, even when
     * checkMsgInfo makes the send method return early.
     */
    protected void sendChatMsg(boolean bPublic) {
        if (isMute.get()) {
            return;
        }
        if (isRoomMute.get()) {
            if (bPublic) {
                sendPublicMsg(true);
            } else {
                sendPrivateMsg(true);
            }
        } else {
            if (bPublic) {
                sendPublicMsg(false);
            } else {
                sendPrivateMsg(false);
            }
        }
		chatEditText.setText("");
		// 发送一个消息清除一次输入框
		if (lyExpression.getVisibility() != View.GONE) {
			lyExpression.setVisibility(View.GONE);
		}
        hideSoftInputmethod(getContext());
    }

    /**
     * Checks run in order: missing self info, then addressing oneself, then empty text. Each
     * failure shows its own toast. Only the exact empty string is rejected, so whitespace-only
     * text passes.
     */
    private boolean checkMsgInfo(UserInfo self, String sMsg) {
        if (self == null) {
            Toast.makeText(getContext(), getSelfInfoNullId(), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (null != receiveUserInfo && receiveUserInfo.getUserId() == self.getUserId()) {
            Toast.makeText(getContext(), getChatToSelfStrId(), Toast.LENGTH_SHORT).show();
            return false;
        }

        if ("".equals(sMsg)) {
            Toast.makeText(getContext(), getSendMsgNotNullId(), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds a ChatMsg from self info and the edited text. In local-only mode it is shown at once
     * through onChatWithPublic. Otherwise it is shown only when chatToPublic reports success, so a
     * failed send leaves no local copy.
     */
    protected void sendPublicMsg(boolean isOnlyLocal) {
        if (null == mChatHandle) {
            GenseeLog.d(TAG, "sendPublicMsg");
            return;
        }

        final UserInfo self = mChatHandle.getSelfInfo();

        SendText sendText = chatEditText.getSendText();

        // The subclass hook runs before validation, so its result is what checkMsgInfo checks.
        final String sMsg = onGetChatText(sendText.getChatText());

        if(!checkMsgInfo(self, sMsg)){
            return;
        }

        final String rich = onGetRichText(sendText.getRichText());

        final long duserId = self.getUserId();
        final String sSendName = self.getName();
        final int chatId = self.getChatId();
        final int sendType = self.getRole();

        // The random id travels with the message, and onChatWithPublic copies it into the
        // displayed PublicMessage.
        final String id = UUID.randomUUID().toString();

        final ChatMsg msg = new ChatMsg(sMsg, rich, 0, id);
        msg.setSender(sSendName);
        msg.setSenderId(duserId);
        msg.setSenderRole(sendType);
        msg.setChatId(chatId);

        if (isOnlyLocal) {
            onChatWithPublic(msg);
        }else{
            mChatHandle.chatToPublic(msg, new OnTaskRet() {

                @Override
                public void onTaskRet(boolean success, int retCode, String responseString) {
                    if (success) {
                        onChatWithPublic(msg);
                    }
                }
            });
        }
    }

    /**
     * Reached only with a recipient selected, because onClick calls it only when receiveUserInfo
     * is non-null. The recipient's id and name are captured before the async call, so switching
     * recipients while it runs does not change the message that is shown.
     */
    protected void sendPrivateMsg(boolean isOnlyLocal) {
        if (null == mChatHandle) {
            GenseeLog.d(TAG, "sendPrivateMsg");
            return;
        }

        final UserInfo self = mChatHandle.getSelfInfo();

        SendText sendText = chatEditText.getSendText();

        final String sMsg = onGetChatText(sendText.getChatText());

        if(!checkMsgInfo(self, sMsg)){
            return;
        }

        final String rich = onGetRichText(sendText.getRichText());

        final long nReceiveUserId = receiveUserInfo.getUserId();
        final String sReceiveName = receiveUserInfo.getName();

        final String id = UUID.randomUUID().toString();

        // Local-only mode shows the message through onChatToPerson and builds no ChatMsg.
        if (isOnlyLocal) {
            onChatToPerson(nReceiveUserId, sReceiveName, sMsg, rich);
            return;
        }

        final ChatMsg msg = new ChatMsg(sMsg, rich, 2, id);
        msg.setSender(self.getName());
        msg.setSenderId(self.getUserId());
        msg.setSenderRole(self.getRole());
        // The chat id comes from the recipient here, whereas sendPublicMsg uses the sender's own
        // chat id.
        msg.setChatId(receiveUserInfo.getChatId());

        mChatHandle.chatToPersion(msg, new OnTaskRet() {

            @Override
            public void onTaskRet(boolean success, int retCode, String responseString) {
                if (success) {
                    onChatToPerson(nReceiveUserId, sReceiveName, sMsg, rich);
                }
            }
        });
    }

    /**
     * Flips the header labels of both lists together, so they always agree, and shows or hides the
     * own-messages overlay to match. Turning it on loads the user's latest messages on the thread
     * pool. Turning it off calls getMsgList and resetSelfList on the calling thread.
     */
    private void select() {
        if (null == mChatHandle || null == mPublicChatLv || null == mSelfChatLv) {
            return;
        }

        TextView tvPublic = mPublicChatLv.tvQuerySelf;
        TextView tvSelf = mSelfChatLv.tvQuerySelf;

        tvPublic.setSelected(!tvPublic.isSelected());
        tvSelf.setSelected(!tvSelf.isSelected());

		mSelfChatLv.show(tvSelf.isSelected());
        if (tvSelf.isSelected()) {
            final UserInfo self = mChatHandle.getSelfInfo();
            if(self != null){
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getUserId());
                    }
                });
            }

        } else {
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }
    }

    /**
     * tvChatTo is looked up in the passed view, and the other controls through this view's
     * findViewById. mPublicChatLv is registered with the MsgQueue singleton, so queued message
     * lists reach this panel from then on.
     */
    @Override
    protected void initView(View view) {
        tvChatTo = (TextView) view.findViewById(getTvChatToId());
        tvChatTo.setOnClickListener(this);
        btnSend = (ImageButton) findViewById(getSendBtnId());
        btnSend.setOnClickListener(this);
        btnExpression = (ImageButton) findViewById(getExpressionBtnId());
        btnExpression.setOnClickListener(this);
        chatEditText = (ChatEditText) findViewById(getChatEditId());
        chatEditText.setOnSensitiveWordFilter(this);

        mPublicChatLv = new PublicChatLv();
        mPublicChatLv.initView(view);
        MsgQueue.getIns().setOnPublicChatHolderListener(mPublicChatLv);

        mChatImpl = new ChatImpl();

        mSelfChatLv = new SelfChatLv();
        mSelfChatLv.initView(view);

        mList = new ArrayList<>();
        // Placeholder for public chat, with userId -1000 and the localized public label. It must
        // stay at index 0 for sendToChatOther and updateUsers.
        UserInfo info = new UserInfo();
        info.setUserId(-1000);
        info.setName(getContext().getResources().getString(getChatPublicTvId()));
        mList.add(info);

        mPopWindowsChatView = createChatToPopView(getRootView(), this, mList);

        initExpressionLayout();
    }



    /**
     * 隐藏软键盘
     */
    public void hideSoftInputmethod(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Nothing happens
        // when no view has focus.
        Activity activity = (Activity) context;
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化表情面板
     */
    @SuppressWarnings("deprecation")
    private void initExpressionLayout() {
        int totalCountPerPage = 18;
        int countTotal;
        lyExpression = (LinearLayout) findViewById(getExpressionLyId());
        lyPageIndex = (LinearLayout) findViewById(getExpressionIndexLyId());

        countTotal = SpanResource.getBrowMap(getContext()).keySet().toArray().length;
        if (countTotal % totalCountPerPage == 0) {
            nCountPerPage = countTotal / totalCountPerPage;
        } else {
            nCountPerPage = countTotal / totalCountPerPage + 1;
        }
        List<View> listViews = new ArrayList<View>();
        // With 40 emoji, nCountPerPage is 3, so pages 0 to 5 are built, and only pages 0 to 2 add
        // a dot.
        for (int i = 0; i < nCountPerPage * 2; i++) {
            View view = LayoutInflater.from(getContext()).inflate(getExpressionPagerId(), null);

            if (i < nCountPerPage) {
                ImageView iv = new ImageView(getContext());

                if (i == 0) {
                    iv.setBackgroundResource(getExpressionIndexSelectIvId());
                } else {
                    iv.setBackgroundResource(getExpressionIndexUnSelectIvId());
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 10, 10, 10);
                iv.setLayoutParams(params);
                lyPageIndex.addView(iv);

            }

            // For example, with 40 emoji page i = 5 gives nIndex 2, start 36 and count min(18, 40
            // - 36) = 4.
            int nIndex = i % nCountPerPage;
            // The count passed to the adapter is 18, or fewer for the last page when the emoji
            // left after nIndex*18 do not fill a page.
            AbsGridViewAvatarAdapter gvAvatarAdapter = getGvAvatarAdapter(getContext(), this, nIndex * totalCountPerPage,
                    Math.min(totalCountPerPage, countTotal - nIndex * totalCountPerPage));

            GridView grid_avatar = (GridView) view.findViewById(getExpressionGvId());
            grid_avatar.setAdapter(gvAvatarAdapter);
            listViews.add(view);
        }

        // 初始化 viewPage
        ChatViewPageAdapter adapter = new ChatViewPageAdapter(listViews);
        mViewPage = (ViewPager) findViewById(getExpressionVpId());
        mViewPage.setVisibility(View.VISIBLE);
        mViewPage.setAdapter(adapter);
        // The pager starts at listViews.size()*100. With 3 emoji pages that is 6*100 = 600, and
        // onPageSelected maps 600 % 3 = 0 to the first dot.
        mViewPage.setCurrentItem(listViews.size() * 100);
        mViewPage.setOnPageChangeListener(this);
    }

    /**
     * Inserts the emoji as a span at the cursor rather than appending it, so a selection start
     * inside the text is kept.
     */
    @Override
    public void selectAvatar(String key, Drawable d) {
        // 把表情显示在输入框中
        chatEditText.getText().insert(chatEditText.getSelectionStart(), SpanResource.convetToSpan(key.toString(), getContext()));

    }

    /**
     * Reduces any adapter position modulo the page count to pick the dot. For example, position
     * 604 with 3 pages lights dot 1.
     */
    @Override
    public void onPageSelected(int positioin) {
        for (int i = 0; i < lyPageIndex.getChildCount(); i++) {
            ImageView imageView = (ImageView) lyPageIndex.getChildAt(i);
            if (i == positioin % nCountPerPage) {
                imageView.setBackgroundResource(getExpressionIndexSelectIvId());
            } else {
                imageView.setBackgroundResource(getExpressionIndexUnSelectIvId());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Shows the enabled or disabled notice only when the room is not muted, since a room mute
     * still blocks sending either way.
     */
    @Override
    public void onMute(boolean isMute) {
        this.isMute.set(isMute);
        if (!isRoomMute.get()) {
            onSysmessage(isMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    /**
     * Mirrors onMute: the notice appears only when the user is not personally muted.
     */
    @Override
    public void onRoomMute(boolean isMute) {
        this.isRoomMute.set(isMute);
        if (!this.isMute.get()) {
            onSysmessage(isMute ? getChatDisableStrId() : getChatEnableStrId());
        }
    }

    /**
     * A true status means private chat is allowed, so the mute flag stores its inverse.
     */
    @Override
    public void onStuPriChat(boolean status) {
        this.isSitePriChatMute.set(!status);
    }

    /**
     * Adds a local system notice using the same string for plain and rich text, stamped with the
     * device's current time.
     */
    private void onSysmessage(int id) {
        String msg = getContext().getResources().getString(id);
        SysMessage sysMessage = new SysMessage();
        sysMessage.setRich(msg);
        sysMessage.setText(msg);
        sysMessage.setTime(Calendar.getInstance().getTimeInMillis());
        mChatImpl.updateMessage(sysMessage);
    }

    /**
     * Handles an incoming private message. The sender is queued as a private user, so it moves to
     * index 1 of mList. The message is shown with this user as the receiver and keeps the sender's
     * timestamp and id. Without self info, nothing is queued or shown.
     */
    @Override
    public void onChatWithPerson(ChatMsg msg) {
        if (null == msg) {
            return;
        }

        UserInfo self = mChatHandle.getSelfInfo();
        if (null != self) {
            final long userId = msg.getSenderId();
            final String sSendName = msg.getSender();
            final int nSendType = msg.getSenderRole();
            final String sText = msg.getContent();
            final String sRich = msg.getRichText();
            final int nChatId = msg.getChatId();

            GenseeLog.d(TAG + " OnChatWithPersion userId = " + userId + " sSendName = " + sSendName + " rich = " + sRich
                    + " text = " + sText);

            UserInfo info = new UserInfo(userId, sSendName, nSendType, nChatId);
            myHandler.sendMessage(myHandler.obtainMessage(ADD_PRIVATE_CHAT_USERS, info));

            PrivateMessage pMeeage = new PrivateMessage();
            pMeeage.setReceiveName(self.getName());
            pMeeage.setReceiveUserId(self.getUserId());
            pMeeage.setRich(sRich);
            pMeeage.setText(sText);
            pMeeage.setSendUserId(userId);
            pMeeage.setSendUserName(sSendName);
            pMeeage.setTime(msg.getTimeStamp());
            pMeeage.setSenderRole(nSendType);
            pMeeage.setId(msg.getId());

            mChatImpl.updateMessage(pMeeage);

        } else {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
        }
    }

    /**
     * Shows a private message this user sent. It is stamped with the local clock rather than a
     * server time, and no message id is set.
     */
    public void onChatToPerson(long receiveUserId, String sReceiveName, String sText, String sRich) {
        UserInfo self = mChatHandle.getSelfInfo();
        if (null != self) {
            GenseeLog.d(TAG + " OnChatToPerson receiveUserId = " + receiveUserId + " sReceiveName = " + sReceiveName
                    + " rich = " + sRich + " text = " + sText);

            PrivateMessage pMeeage = new PrivateMessage();
            pMeeage.setReceiveName(sReceiveName);
            pMeeage.setReceiveUserId(receiveUserId);
            pMeeage.setRich(sRich);
            pMeeage.setText(sText);
            pMeeage.setSendUserId(self.getUserId());
            pMeeage.setSendUserName(self.getName());
            pMeeage.setTime(Calendar.getInstance().getTimeInMillis());
            pMeeage.setSenderRole(self.getRole());

            mChatImpl.updateMessage(pMeeage);

        } else {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
        }
    }

    /**
     * Handles any public message, including this user's own local echo. Senders other than this
     * user are queued for mList; getSelfId returns -1 when unknown, so then every sender is
     * queued. The message itself is shown only when self info is available.
     */
    @Override
    public void onChatWithPublic(ChatMsg msg) {
        if (null == msg) {
            return;
        }

        final long duserId = msg.getSenderId();
        final String sSendName = msg.getSender();
        final int nSendType = msg.getSenderRole();
        final String sText = msg.getContent();
        final String sRich = msg.getRichText();
        final int nChatId = msg.getChatId();

        if (msg.getSenderId() != getSelfId()) {
            UserInfo info = new UserInfo(duserId, sSendName, nSendType, nChatId);
            myHandler.sendMessage(myHandler.obtainMessage(ADD_PUBLIC_CHAT_USERS, info));
        }

        if (null != mChatHandle.getSelfInfo()) {
            GenseeLog.d(TAG + " OnChatWithPublic userId = " + duserId + " sSendName = " + sSendName + " rich = " + sRich
                    + " text = " + sText);
            PublicMessage pMessage = new PublicMessage();
            pMessage.setRich(sRich);
            pMessage.setText(sText);
            pMessage.setSendUserId(duserId);
            pMessage.setSendUserName(sSendName);
            pMessage.setTime(msg.getTimeStamp());
            pMessage.setSenderRole(nSendType);
            pMessage.setId(msg.getId());

            mChatImpl.updateMessage(pMessage);

        } else {
            GenseeLog.d(TAG + " OnChatWithPersion getselfIno is null");
        }
    }

    /**
     * Removes a censored message on the thread pool. A "user" type treats id as a user id and
     * removes by user; any other type removes by message id. A non-numeric user id throws inside
     * the try block and is swallowed, so nothing is removed.
     */
    @Override
    public void onChatcensor(final String type, final String id) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if ("user".equals(type)) {
                        MsgQueue.getIns().removeMsg(Long.parseLong(id), "");
                    } else {
                        MsgQueue.getIns().removeMsg(0L, id);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Turns the publish state into a local system notice.
     */
    @Override
    public void onPublish(boolean b) {
        onSysmessage(b ? getPublishPlayingStrId() : getPublishPauseStrId());
    }

	/**
	 * Posts to myHandler, so mList is cut back to the public entry on the handler's thread.
	 */
	@Override
	public void onReconnection() {
		myHandler.sendMessage(myHandler.obtainMessage(RECONNECTION_ROOM));
	}

	/**
	 * Returns -1 when there is no handle or no self info. onChatWithPublic compares sender ids
	 * against this value.
	 */
	@Override
    public long getSelfId() {
        UserInfo self = null == mChatHandle ? null : mChatHandle.getSelfInfo();
        if (null == self) {
            return -1;
        }

        return self.getUserId();
    }

    /**
     * Sensitive-word callback from chatEditText. Text passes through unchanged until a handle is
     * set.
     */
    @Override
    public String onFilter(String msg) {
        if (null == mChatHandle) {
            return msg;
        }
        return mChatHandle.textFilter(msg);
    }

    /**
     * Releases mChatImpl and clears all three mute flags. mList, receiveUserInfo and the MsgQueue
     * listener are left as they are.
     */
    @Override
    public void release() {
        mChatImpl.release();

        isMute.set(false);
        isRoomMute.set(false);

        isSitePriChatMute.set(false);
    }

	/**
	 * Subclass hook for the plain text before it is checked and sent; the default returns it
	 * unchanged.
	 */
	protected String onGetChatText(String text) {
		return text;
	}

	/**
	 * Subclass hook for the rich text, applied only after checkMsgInfo passes.
	 */
	protected String onGetRichText(String rich) {
		return rich;
	}

	/**
	 * Receives the live mList, which updateUsers keeps changing, and this view as the selection
	 * callback.
	 */
	protected abstract AbsChatToPopView createChatToPopView(View anchor,
			AbsChatToPopView.InterfaceSelarctorName interfaceSelarctorName,
			List<UserInfo> subList);

    protected abstract int getRelTipId();

    protected abstract int getRelTipStrId();

    protected abstract int getTvTipId();

    /**
     * Called once for each list view, so each list has its own adapter, with this view as its
     * listener.
     */
    protected abstract AbsChatAdapter getChatAdapter(Context context);

    /**
     * start is the index of the first emoji on the page, and count is how many follow it, at most
     * 18.
     */
    protected abstract AbsGridViewAvatarAdapter getGvAvatarAdapter(Context context, SelectAvatarInterface inface,
                                                                   int start, int count);

    protected abstract int getTvChatToId();

    protected abstract int getSendBtnId();

    protected abstract int getExpressionBtnId();

    protected abstract int getChatEditId();

    protected abstract int getChatLvHeadViewId();

    protected abstract int getQuerySelfTvId();

    protected abstract int getChatPublicTvId();

    protected abstract int getChatLvId();

    protected abstract int getExpressionVpId();

    protected abstract int getExpressionLyId();

    protected abstract int getExpressionIndexLyId();

    protected abstract int getExpressionIndexSelectIvId();

    protected abstract int getExpressionIndexUnSelectIvId();

    protected abstract int getExpressionPagerId();

    protected abstract int getExpressionGvId();

    protected abstract int getSendMsgNotNullId();

    protected abstract int getSelfInfoNullId();

    protected abstract int getChatEnableStrId();

    protected abstract int getChatDisableStrId();

    protected abstract int getChatToSelfStrId();

    protected abstract int getPublishPlayingStrId();

    protected abstract int getPublishPauseStrId();

    protected abstract int getSelfChatLvId();

    protected abstract int getSelfChatRlId();

    /**
     * Main message list, also the MsgQueue listener for both lists. Each callback wraps the list
     * in a Message with a type code and a "LATEST" flag. Codes 10000 to 10003 go to this list, and
     * 10004 to 10007 to mSelfChatLv.
     */
    protected class PublicChatLv extends ChatLvView implements MsgQueue.OnPublicChatHolderListener {
        private TextView tvQuerySelf;

        @Override
        protected void initView(View view) {
            super.initView(view);

            // Both lists inflate the same header layout, so each has its own query-self label with
            // the same id, and both route clicks to select.
            View headView = LayoutInflater.from(GSChatView.this.getContext()).inflate(getChatLvHeadViewId(), null);
            lvChat.addHeaderView(headView);

            adapter = getChatAdapter(GSChatView.this.getContext());
            ((AbsChatAdapter) adapter).setOnChatAdapterListener(GSChatView.this);
            lvChat.setAdapter(adapter);

            tvQuerySelf = (TextView) headView.findViewById(getQuerySelfTvId());
            tvQuerySelf.setOnClickListener(GSChatView.this);
            tvQuerySelf.setSelected(false);

        }

        @Override
        protected int getLvId() {
            return getChatLvId();
        }

        /**
         * Refresh and load-more run on the thread pool, so MsgQueue work stays off the calling
         * thread.
         */
        @Override
        protected void refresh() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().onMessageFresh();
                }
            });
        }

        @Override
        protected void loadMore() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().onMessageLoadMore();
                }
            });
        }

        @Override
        public boolean isLvBottom() {
            return getLvBottom();
        }

        /**
         * Reports false when the own-messages list does not exist yet.
         */
        @Override
        public boolean isSelfLvBottom() {
            return (null != mSelfChatLv) && mSelfChatLv.getLvBottom();
        }

        @Override
        public void refreshMsg(List<AbsChatMessage> messages, boolean isLast) {
            refreshMsg(10000, messages, isLast);
        }

        @Override
        public void onPullMsg(List<AbsChatMessage> messages, boolean isLast) {
            refreshMsg(10002, messages, isLast);
        }

        @Override
        public void onLoadMsg(List<AbsChatMessage> messages, boolean isLast) {
            refreshMsg(10003, messages, isLast);
        }

        @Override
        public void onCancelMsg(List<AbsChatMessage> messages, boolean isLast) {
            refreshMsg(10001, messages, isLast);
        }

        /**
         * The self-list callbacks drop their data while mSelfChatLv is null.
         */
        @Override
        public void refreshSelfMsg(List<AbsChatMessage> messages, boolean isLast) {
            if (null != mSelfChatLv) {
                mSelfChatLv.refreshMsg(10004, messages, isLast);
            }
        }

        @Override
        public void onPullSelfMsg(List<AbsChatMessage> messages, boolean isLast) {
            if (null != mSelfChatLv) {
                mSelfChatLv.refreshMsg(10005, messages, isLast);
            }
        }

        @Override
        public void onLoadSelfMsg(List<AbsChatMessage> messages, boolean isLast) {
            if (null != mSelfChatLv) {
                mSelfChatLv.refreshMsg(10006, messages, isLast);
            }
        }

        @Override
        public void onSelfCancelMsg(List<AbsChatMessage> messages, boolean isLast) {
            if (null != mSelfChatLv) {
                mSelfChatLv.refreshMsg(10007, messages, isLast);
            }
        }

        /**
         * Only the object reference to the message list is placed in the Message, and isLast
         * travels in the bundle under "LATEST".
         */
        private void refreshMsg(int type, List<AbsChatMessage> messages, boolean isLast) {
            Message msg = new Message();
            msg.obj = messages;
            msg.what = type;
            Bundle bundle = new Bundle();
            bundle.putBoolean("LATEST", isLast);
            msg.setData(bundle);
            sendMessage(msg);
        }

        /**
         * The new-message count is ignored by this panel.
         */
        @Override
        public void onNewMsgCount(int newMsg) {

        }

    }

    /**
     * Own-messages list, shown over the main list through rlQuerySelf when select turns the query
     * on.
     */
    protected class SelfChatLv extends ChatLvView {
        private TextView tvQuerySelf;
        private RelativeLayout rlQuerySelf;

        @Override
        protected void initView(View view) {
            super.initView(view);

            View headView = LayoutInflater.from(GSChatView.this.getContext()).inflate(getChatLvHeadViewId(), null);
            lvChat.addHeaderView(headView);

            adapter = getChatAdapter(GSChatView.this.getContext());
            ((AbsChatAdapter) adapter).setOnChatAdapterListener(GSChatView.this);
            lvChat.setAdapter(adapter);

            tvQuerySelf = (TextView) headView.findViewById(getQuerySelfTvId());
            tvQuerySelf.setOnClickListener(GSChatView.this);
            tvQuerySelf.setSelected(false);
            rlQuerySelf = (RelativeLayout) view.findViewById(getSelfChatRlId());
        }

        @Override
        protected int getLvId() {
            return getSelfChatLvId();
        }

        /**
         * Hides with GONE, so the overlay takes no layout space while off.
         */
        protected void show(boolean isVisible) {
			rlQuerySelf.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}

        /**
         * Public so PublicChatLv can forward MsgQueue results to it. It builds the same Message
         * shape as PublicChatLv's private refreshMsg.
         */
        public void refreshMsg(int type, List<AbsChatMessage> messages, boolean isLast) {
            Message msg = new Message();
            msg.obj = messages;
            msg.what = type;
            Bundle bundle = new Bundle();
            bundle.putBoolean("LATEST", isLast);
            msg.setData(bundle);
            sendMessage(msg);

        }

        /**
         * Uses -1 as the user id when self info is missing, and MsgQueue receives that value
         * unchanged.
         */
        @Override
        public void refresh() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo self = mChatHandle.getSelfInfo();
                    long userId = self == null ? -1 : self.getUserId();
                    MsgQueue.getIns().onSelfMessageFresh(userId);
                }
            });
        }

        @Override
        protected void loadMore() {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo self = mChatHandle.getSelfInfo();
                    long userId = self == null ? -1 : self.getUserId();
                    MsgQueue.getIns().onSelfMessageLoadMore(userId);
                }
            });
        }
    }

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built this view. All changes to mList through updateUsers are serialized there, even
	 * when chat callbacks arrive on other threads.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case ADD_PUBLIC_CHAT_USERS:
                updateUsers((UserInfo) msg.obj, ADD_PUBLIC_USER_TYPE);
                break;
            case ADD_PRIVATE_CHAT_USERS:
                updateUsers((UserInfo) msg.obj, ADD_PRIVATE_USER_TYPE);
                break;
            case LEAVE_CHAT_USERS:
                updateUsers((UserInfo) msg.obj, LEAVE_USER_TYPE);
                break;
            case RECONNECTION_ROOM:
				updateUsers(null, RECONNECTION_ROOM_TYPE);
				break;
            default:
                break;
			}
			// The base handleMessage runs after every code, including unknown ones.
			super.handleMessage(msg);
		}

	};

    /**
     * Concrete AbstractChatImpl used as mChatImpl. It receives every system, public and private
     * message this panel displays, and is released by release().
     */
    private class ChatImpl extends AbstractChatImpl {
        public ChatImpl() {
        }
    }
}
