/*
 * Receives live question-and-answer events and feeds them into the shared QaMsgQueue. A deletion
 * event cancels the message on a pool thread. Any other event is turned into an RtQaMsg and added
 * through the inherited addMsg. Two flags track mute state, one for the whole room and one for the
 * user, and sendQaMsg checks both before sending. The bottom listener is told when the room mute
 * changes and when one of the user's own questions gets an answer.
 */
package com.gensee.ui.holder.qa.impl;

import android.text.TextUtils;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class QaImpl extends AbstractQaImpl implements OnQaListener {
    private static final String TAG = "QaImpl";
    /**
     * isQaEnalbe follows the room mute and selfQaEnable follows the user's own mute. Atomics keep
     * updates from callbacks visible to the sending thread.
     */
    private AtomicBoolean isQaEnalbe = new AtomicBoolean(true);
    private AtomicBoolean selfQaEnable = new AtomicBoolean(true);

    public boolean getQaEnable() {
        return isQaEnalbe.get();
    }

    public interface OnQaMsgBottomListener {
        void onQaReplaySelf(String answerOwner);

        void onQaEnable(boolean isChecked, boolean fromRoomMute);
    }

    private OnQaMsgBottomListener onQaMsgBottomListener;

    public void setOnQaMsgBottomListener(OnQaMsgBottomListener onQaMsgBottomListener) {
        this.onQaMsgBottomListener = onQaMsgBottomListener;
    }

    @Override
    public void onQa(String questId, String questContent, String questName, String answerId, String ansContent,
                     String answerUserName, int questTimestamp, int ansTimestamp, final long questUserId, boolean isDelQa) {
        GenseeLog.i(TAG, "onQa() called with: questionId = [" + questId + "], question = [" + questContent + "], questionOwner = [" + questName + "]," +
                " answerId = [" + answerId + "], answer = [" + ansContent + "], answerOwner = [" + answerUserName + "], " +
                "questionTime = [" + questTimestamp + "], answerTime = [" + ansTimestamp + "], qaOwnerId = [" + questUserId + "], isCancel = [" + isDelQa + "]");
        addMsg(questId, questContent, questName, answerId, ansContent, answerUserName, questTimestamp, ansTimestamp, questUserId, isDelQa);
    }

    @Override
    public void onQaMute(boolean b) {
        GenseeLog.i(TAG, "onQaMute b:" + b);
        // Only affects sendQaMsg. Events from others are still added.
        selfQaEnable.set(!b);
    }

    @Override
    public void onRoomMute(boolean b) {
        GenseeLog.i(TAG, "onRoomMute b:" + b);
        // The listener gets the enabled state along with true for fromRoomMute.
        isQaEnalbe.set(!b);
        if (onQaMsgBottomListener != null) {
            onQaMsgBottomListener.onQaEnable(!b, true);
        }
    }

    public void addMsg(final String questionId, String questionContent, String questioner, String answerId, final String answerContent, String answerOwner,
                       int questionTime, int answerTime, final long qaOwnerId, final boolean isQaDel) {
        final UserInfo self = PlayerLive.getIns().getSelf();
        // A deletion builds no message. The queue is told whether the question was the current
        // user's, judged by getUserId, and the method returns.
        if (isQaDel) {
            final boolean bTmpTrue = self != null && (qaOwnerId == self.getUserId());
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    QaMsgQueue.getIns().cancelQaMsg(questionId, bTmpTrue);
                }
            });
            return;
        }
        RtQaMsg chatMsg = new RtQaMsg();
        chatMsg.setAnswer(answerContent);
        chatMsg.setAnswerId(answerId);
        chatMsg.setAnswerOwner(answerOwner);
        chatMsg.setAnswerTimestamp(answerTime);
        chatMsg.setQuestId(questionId);
        chatMsg.setQuestion(questionContent);
        chatMsg.setQuestOwnerId(qaOwnerId);
        chatMsg.setQuestOwnerName(questioner);
        chatMsg.setQuestTimgstamp(questionTime);
        // The local arrival time is the item's ordering timestamp, separate from the server
        // question and answer times.
        chatMsg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        addMsg(chatMsg);

        // Notifies only for an answered question whose owner id equals the current user's id and
        // whose questioner name is present.
        if (onQaMsgBottomListener != null && questioner != null &&
                self != null && qaOwnerId == self.getId() && !TextUtils.isEmpty(answerContent)) {
            onQaMsgBottomListener.onQaReplaySelf(answerOwner);
        }
    }

    /**
     * 发送问答
     *
     * @param question 问题内容
     */
    public void sendQaMsg(String question) {
        // When the room is muted, the question is dropped without any message. When only the user
        // is muted, it is never sent but is still added locally.
        if (isQaEnalbe.get()) {
            if (selfQaEnable.get()) {
                PlayerLive.getIns().sendQaMsg(this, question);
            } else {
                final UserInfo self = PlayerLive.getIns().getSelf();
                // The local copy gets a random id ending in "_self", an empty answer, the current
                // time in seconds as its question time, and an owner id of -1 when no user is
                // known.
                addMsg(UUID.randomUUID().toString() + "_self", question, self == null ? "" : self.getName(), "", ""
                        , "", (int) (Calendar.getInstance().getTimeInMillis() / 1000)
                        , 0, self == null ? -1 : self.getId(), false);
            }
        }
    }

    @Override
    public void release() {
        // Empties the shared queue and closes its database.
        QaMsgQueue.getIns().clear();
        QaMsgQueue.getIns().closedb();
    }
}
