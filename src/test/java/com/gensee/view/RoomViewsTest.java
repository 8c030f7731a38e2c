/*
 * Checks that views a caller builds get the room engine's events once given to the room's Player.
 * The caller-built views are chat and Q&A subclasses with code-built layouts, plus the vote, doc
 * and decode views. The id constants serve twice: as the ids assigned while building those
 * layouts, and as what the id getters return. The Rows adapter draws every item as plain text, and
 * rows() unwraps the header adapter so last() reads real items. setUp registers a fake H.264
 * decoder for the video view and clears the chat and Q&A queue singletons.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbsGridViewAvatarAdapter;
import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.core.PlayerLive;
import com.gensee.pdu.GSDocView;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.NativePlayer;
import com.gensee.player.Player;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.view.xlistview.XListView;
import com.gensee.vote.VotePlayerGroup;
import com.gensee.wentao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RoomViewsTest {
    /**
     * Ids 1 to 10 equal array index + 1 in Chat.getView, so the order there must match. Qa reuses
     * EDIT to EDIT + 2 in its own separate view tree.
     */
    private static final int TO = 1, SEND = 2, EMO = 3, EDIT = 4, LIST = 5, SELF_LIST = 6, SELF_RL = 7, PAGER = 8,
            EMO_LY = 9, INDEX_LY = 10;

    /** A list adapter that shows each item's text in a TextView. */
    static class Rows extends AbsChatAdapter {
        Rows(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(parent.getContext());
            // String.valueOf also turns a null item into "null".
            tv.setText(String.valueOf(getItem(position)));
            return tv;
        }

        @Override
        protected View createView(Context context) {
            return null;
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return null;
        }
    }

    /** The chat view a caller of the room layer builds: its own layout, adapters and resource ids. */
    static class Chat extends GSChatView {
        Chat(Context context) {
            super(context);
        }

        @Override
        protected View getView(Context c) {
            LinearLayout root = new LinearLayout(c);
            View[] views = {new TextView(c), new ImageButton(c), new ImageButton(c), new ChatEditText(c),
                    new XListView(c), new XListView(c), new RelativeLayout(c), new android.support.v4.view.ViewPager(c),
                    new LinearLayout(c), new LinearLayout(c)};
            for (int i = 0; i < views.length; i++) {
                // Sets each view's id from its position, which ties the layout to the constants.
                views[i].setId(i + 1);
                root.addView(views[i]);
            }
            return root;
        }

        @Override
        protected AbsChatToPopView createChatToPopView(View anchor, AbsChatToPopView.InterfaceSelarctorName n,
                                                       List<UserInfo> users) {
            // Anonymous pop view that only supplies an item layout from the app's resources.
            return new AbsChatToPopView(anchor, n, users) {
                @Override
                protected int getItemLayoutId() {
                    return R.layout.spinner_layout;
                }
            };
        }

        @Override
        protected AbsChatAdapter getChatAdapter(Context context) {
            return new Rows(context);
        }

        @Override
        protected AbsGridViewAvatarAdapter getGvAvatarAdapter(Context c, SelectAvatarInterface i, int start, int count) {
            return new ChatExpressionAdapter(c, i, start, count);
        }

        // @formatter:off
        @Override protected int getRelTipId() { return 0; }
        @Override protected int getRelTipStrId() { return R.string.gs_sure; }
        @Override protected int getTvTipId() { return 0; }
        @Override protected int getTvChatToId() { return TO; }
        @Override protected int getSendBtnId() { return SEND; }
        @Override protected int getExpressionBtnId() { return EMO; }
        @Override protected int getChatEditId() { return EDIT; }
        @Override protected int getChatLvHeadViewId() { return R.layout.gs_copy_pop_layout; }
        @Override protected int getQuerySelfTvId() { return R.id.gs_copy_tv; }
        @Override protected int getChatPublicTvId() { return R.string.gs_sure; }
        @Override protected int getChatLvId() { return LIST; }
        @Override protected int getExpressionVpId() { return PAGER; }
        @Override protected int getExpressionLyId() { return EMO_LY; }
        @Override protected int getExpressionIndexLyId() { return INDEX_LY; }
        @Override protected int getExpressionIndexSelectIvId() { return R.drawable.anno_pointer; }
        @Override protected int getExpressionIndexUnSelectIvId() { return R.drawable.anno_pointer; }
        @Override protected int getExpressionPagerId() { return R.layout.gs_chat_gridview_expression_layout; }
        @Override protected int getExpressionGvId() { return R.id.gs_allexpressionGrid; }
        @Override protected int getSendMsgNotNullId() { return R.string.gs_sure; }
        @Override protected int getSelfInfoNullId() { return R.string.gs_sure; }
        @Override protected int getChatEnableStrId() { return R.string.gs_sure; }
        @Override protected int getChatDisableStrId() { return R.string.gs_sure; }
        @Override protected int getChatToSelfStrId() { return R.string.gs_sure; }
        @Override protected int getPublishPlayingStrId() { return R.string.gs_sure; }
        @Override protected int getPublishPauseStrId() { return R.string.gs_sure; }
        @Override protected int getSelfChatLvId() { return SELF_LIST; }
        @Override protected int getSelfChatRlId() { return SELF_RL; }
        // @formatter:on
    }

    /** The Q&A view a caller builds: an edit box, a send button and a list. */
    static class Qa extends GSQaView {
        Qa(Context context) {
            super(context);
        }

        @Override
        protected View getView(Context c) {
            LinearLayout root = new LinearLayout(c);
            View[] views = {new EditText(c), new ImageButton(c), new XListView(c)};
            for (int i = 0; i < views.length; i++) {
                // EditText gets EDIT, the button EDIT + 1 and the list EDIT + 2, the values the
                // getters below return.
                views[i].setId(EDIT + i);
                root.addView(views[i]);
            }
            return root;
        }

        // @formatter:off
        @Override protected int getQaEditId() { return EDIT; }
        @Override protected int getSendBtnId() { return EDIT + 1; }
        @Override protected int getQaLvId() { return EDIT + 2; }
        @Override protected AbstractAdapter getQaAdapter(Context context) { return new Rows(context); }
        // @formatter:on
    }

    private LiveActivity room;

    @Before
    public void setUp() {
        // A 64 by 64 "video/avc" decoder whose callback copies input straight to output.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // Both queues are singletons, so earlier tests' messages would otherwise appear in these
        // lists.
        MsgQueue.getIns().clear();
        QaMsgQueue.getIns().clear();
    }

    @After
    public void tearDown() {
        if (room != null) {
            // Releases the player singleton the joined room set up.
            PlayerLive.getIns().release();
        }
    }

    private static Adapter rows(View view, int listId) {
        // The ListView's adapter is wrapped in a HeaderViewListAdapter because of its header.
        // Unwrapping gives Rows, whose items are the messages.
        return ((HeaderViewListAdapter) ((ListView) view.findViewById(listId)).getAdapter()).getWrappedAdapter();
    }

    private static Object last(Adapter rows) {
        // Null on an empty adapter, so until() conditions can test for null.
        return rows.getCount() == 0 ? null : rows.getItem(rows.getCount() - 1);
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Same polling as in LiveQaTest: about 7.8 s at most, with real time passing.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            AppStart.settle(100);
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Chat, Q&A, vote, doc and decode views a caller hands to the room's Player get the engine's events. */
    @Test
    public void viewsSetOnPlayerGetTheRoomsEvents() throws Exception {
        room = LiveRoom.join();
        Player player = room.getmPlayer();
        Chat chat = new Chat(room);
        Qa qa = new Qa(room);
        GSVoteView vote = new GSVoteView(room);
        ViewGroup content = room.findViewById(android.R.id.content);
        // Added to the activity's content so the views are attached before they are handed to the
        // player.
        content.addView(chat);
        content.addView(qa);
        content.addView(vote);
        player.setGSChatView(chat);
        player.setGSQaView(qa);
        player.setGSVoteView(vote);

        NativePlayer.teacher().chat("同学们好");
        // Waits until the newest chat item is a public message, then checks its text.
        until(() -> last(rows(chat, LIST)) instanceof PublicMessage);
        assertEquals("同学们好", ((PublicMessage) last(rows(chat, LIST))).getText());

        ((EditText) qa.findViewById(EDIT)).setText("什么是加速度？");
        qa.findViewById(EDIT + 1).performClick();
        // The Qa view's own edit box and send button must reach the room.
        until(() -> NativePlayer.current().getQuestionsSent().size() == 1);
        String id = NativePlayer.current().getQuestionsSent().keySet().iterator().next();
        assertTrue(NativePlayer.teacher().answer(id, "速度的变化率"));
        // Waits for the newest Q&A item to carry an answer.
        until(() -> last(rows(qa, EDIT + 2)) != null && ((RtQaMsg) last(rows(qa, EDIT + 2))).getAnswer() != null);
        assertEquals("速度的变化率", ((RtQaMsg) last(rows(qa, EDIT + 2))).getAnswer());

        VotePlayerGroup card = NativePlayer.teacher().publishCard("v1", true, 2, 0);
        AppStart.settle(200);
        assertEquals(card.getM_strText(), vote.getText().toString());
        // Choosing the first answer of the first question before the click makes the submitted
        // card carry that choice.
        card.getM_questions().get(0).getM_answers().get(0).setM_bChoose(true);
        vote.performClick();
        assertEquals(card, NativePlayer.current().getVotesSubmitted().get(0));

        GSDocView slides = new GSDocView(room);
        player.setGSDocView(slides);
        NativePlayer.teacher().showDoc(2, "讲义", 1, 200, 100, null);
        // The doc view's page takes the id 2 and width 200 that showDoc published.
        assertEquals(2, slides.getDocPage().getDocId());
        assertEquals(200, slides.getDocPage().getWidth());

        GSAudoDecodeViewEx video = new GSAudoDecodeViewEx(room);
        // Added first with a 320 by 320 box, so its size drives the fit below.
        content.addView(video, 0, new ViewGroup.LayoutParams(320, 320));
        AppStart.settle(100);
        TextureView texture = (TextureView) video.getChildAt(0);
        // The surface callback is fired by hand with a new SurfaceTexture.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 320);
        player.setGSVideoView(video);
        AppStart.settle(200);
        // Once decoding is set up, the second child of the video view is gone.
        assertEquals(View.GONE, video.getChildAt(1).getVisibility());
        assertEquals(320, texture.getLayoutParams().width);
        // Width 320 is kept and height is 320 × 9 / 16 = 180.
        assertEquals(180, texture.getLayoutParams().height);
    }
}
