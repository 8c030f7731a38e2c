/*
 * Robolectric tests for tipping and payment. The room tests join a live room and drive the reward
 * dialog or call the activity directly. They then check the order recorded by the PaySite stub and
 * the order info PayTask last received. Tip broadcasts from the teacher side become chat lines and
 * danmaku levels. The web-shell tests send a pay command through the page's GSEClassApi interface
 * and read the answer from the last loaded javascript:onPayResp(...) URL. Each test waits by
 * polling with AppStart.settle until a loading dialog closes or the WebView's URL changes.
 */
package com.gensee.pay;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gensee.AppStart;
import com.gensee.LiveRoom;
import com.gensee.app.APPAplication;
import com.gensee.core.GSLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.eschool.wxapi.WXPayEntryActivity;
import com.gensee.player.NativePlayer;
import com.gensee.stub.PaySite;
import com.gensee.stub.RoomSite;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.view.CustomProgressDialog;
import com.gensee.utils.ResManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    /**
     * The room this test opened, set by join() or directly by rewardButtonHiddenWithoutAlipay.
     * JUnit makes a new instance per test, so it is null in tests that never open a room.
     */
    private LiveActivity room;

    @Before
    public void setUp() {
        // Empties the stub's order list, so typedTipIsOrderedAndPaid can read its own order at
        // index 0 and refusedOrderShowsFailure can expect an empty list.
        PaySite.clear();
    }

    @After
    public void tearDown() {
        // The web-shell and signing tests open no room, so only leave when one was opened.
        if (room != null) {
            LiveRoom.leave(room);
        }
    }

    private LiveActivity join() throws InterruptedException {
        // Assigns the field and returns it in one step, so tearDown can always find the room a
        // test joined.
        return room = LiveRoom.join();
    }

    private static String str(android.content.Context c, String name) {
        // Looks the string up by resource name, so assertions compare against the app's own text
        // rather than a copied literal.
        return c.getString(ResManager.getStringId(name));
    }

    /** Waits (real time, looper running) until the order's answer has ended the loading view. */
    private static void awaitPay() throws InterruptedException {
        // At most 50 rounds of 100 ms, about 5 s, and it stops as soon as no progress dialog is
        // showing. The extra 300 ms afterwards lets the result message appear.
        for (int i = 0; i < 50 && loading(); i++) {
            AppStart.settle(100);
        }
        AppStart.settle(300);
    }

    private static boolean loading() {
        // The shown-dialogs list can include dialogs already dismissed, which is why isShowing is
        // also checked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CustomProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> danmakuLevels(LiveActivity a) {
        List<Integer> levels = new ArrayList<>();
        // The level of each danmaku is read from its userId field. tipLevelByTotal expects 1, 2
        // and 3 for bronze, silver and gold.
        for (BaseDanmaku d : ((DanmakuView) LiveRoom.view(a, "gs_reward_danmukuView")).getDanmakus()) {
            levels.add((int) d.userId);
        }
        return levels;
    }

    /** Tip in the room: the reward button, a typed amount, the order at the site, then Alipay with its order. */
    @Test
    public void typedTipIsOrderedAndPaid() throws Exception {
        LiveActivity activity = join();
        View reward = LiveRoom.view(activity, "btm_imgReward");
        assertEquals(View.VISIBLE, reward.getVisibility());
        // Clicking the reward button opens the amount dialog, which is then the latest dialog.
        reward.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ResManager.getId("gs_et_sponsor_sum"))).setText("5.2");
        dialog.findViewById(ResManager.getId("gs_tv_custom_commit")).performClick();
        // The order request does not finish within the click, so the progress dialog must be
        // showing right after it.
        assertTrue(loading());
        awaitPay();

        Map<String, String> order = PaySite.orders().get(0);
        // 5.2 yuan is sent as 520, the amount times 100 as a whole-number string.
        assertEquals("520", order.get("money"));
        assertEquals("wc" + RoomSite.DEFAULT_NUMBER, order.get("confId"));
        // The order info the site returned is exactly what Alipay was given.
        assertEquals(order.get("orderinfo"), PayTask.lastOrderInfo());
        assertFalse(loading());
    }

    /** Typed amounts: empty, 0 and over 2000 yuan can't be sent, 0.01 and 2000 can; a third decimal is cut. */
    @Test
    public void typedAmountLimits() throws Exception {
        LiveActivity activity = join();
        activity.onRewardBtnOnclick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText sum = (EditText) dialog.findViewById(ResManager.getId("gs_et_sponsor_sum"));
        View commit = dialog.findViewById(ResManager.getId("gs_tv_custom_commit"));
        // With the field still empty, the commit button starts disabled.
        assertFalse(commit.isEnabled());
        for (String bad : Arrays.asList("0", "2000.01", "")) {
            // Setting a valid "1" first makes each bad value a real change from an enabled state.
            // Otherwise "" on an already empty field would prove nothing.
            sum.setText("1");
            sum.setText(bad);
            assertFalse(bad, commit.isEnabled());
        }
        for (String ok : Arrays.asList("0.01", "2000")) {
            sum.setText(ok);
            assertTrue(ok, commit.isEnabled());
        }
        // A third decimal is cut, not rounded: 1.239 becomes 1.23.
        sum.setText("1.239");
        assertEquals("1.23", sum.getText().toString());
    }

    /** A site that refuses the order: no payment, loading ends, the failure message shows. */
    @Test
    public void refusedOrderShowsFailure() throws Exception {
        LiveActivity activity = join();
        // Remembered so the check below proves Alipay was not called again.
        String before = PayTask.lastOrderInfo();
        // Called directly with 0 and a blank string, bypassing the dialog's amount limits.
        activity.startAliPay(0, " ");
        awaitPay();
        assertTrue(PaySite.orders().isEmpty());
        assertEquals(before, PayTask.lastOrderInfo());
        assertFalse(loading());
        // After loading ends, the latest dialog is the failure message, not the progress view.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(str(activity, "gs_tip_server_fail"),
                ((TextView) shown.findViewById(ResManager.getId("gs_message"))).getText().toString());
    }

    /** No reward button when the site's login allows no Alipay. */
    @Test
    public void rewardButtonHiddenWithoutAlipay() throws Exception {
        // The stub site is configured before the room opens. Login answers are read at open, so
        // join() cannot be used here.
        RoomSite.reset();
        RoomSite.room(RoomSite.DEFAULT_NUMBER).aliPay = false;
        // Assigned to the field so tearDown leaves this room too.
        LiveActivity activity = room = LiveRoom.open(LiveRoom.params(RoomSite.DEFAULT_NUMBER)).get();
        AppStart.settle(500);
        assertEquals(View.GONE, LiveRoom.view(activity, "btm_imgReward").getVisibility());
        // Both reward buttons must be gone, the bottom-bar one and the other one.
        assertEquals(View.GONE, LiveRoom.view(activity, "imgReward").getVisibility());
    }

    /** A tip record from the room: a chat tip line and a gold danmaku for a total of 120 yuan. */
    @Test
    public void tipNoticeAddsChatLineAndDanmaku() throws Exception {
        LiveActivity activity = join();
        // A total of 12000 is at least 10000, so the danmaku is gold, level 3. The amount 520 does
        // not decide the level.
        NativePlayer.teacher().tip("<broadmessage type=\"tip\"><tip amount=\"520\" total=\"12000\""
                + " userid=\"5\"/><username>张三</username></broadmessage>");
        LiveRoom.flush();
        List<AbsChatMessage> lines = LiveRoom.chatLines(activity);
        AbsChatMessage last = lines.get(lines.size() - 1);
        assertTrue(last instanceof TipMessage);
        assertEquals("张三" + str(activity, "gs_tip_tiped"), last.getText());
        // Exactly one danmaku, at level 3.
        assertEquals(Arrays.asList(3), danmakuLevels(activity));
    }

    /** Danmaku level by total: 10000 and up gold, 1000 and up silver, else bronze; other message types dropped. */
    @Test
    public void tipLevelByTotal() throws Exception {
        LiveActivity activity = join();
        // 999 gives bronze 1, 1000 and 9999 give silver 2, and 10000 gives gold 3, matching the
        // expected [1, 2, 2, 3].
        for (long total : new long[]{999, 1000, 9999, 10000}) {
            NativePlayer.teacher().tip("<broadmessage type=\"tip\"><tip total=\"" + total + "\"/><username>李四</username></broadmessage>");
        }
        // A non-tip type with a large total must add nothing, or a fifth level would appear.
        NativePlayer.teacher().tip("<broadmessage type=\"hongbao\"><hongbao total=\"50000\"/></broadmessage>");
        AppStart.settle(200);
        assertEquals(Arrays.asList(1, 2, 2, 3), danmakuLevels(activity));
    }

    private static PagesActivity pages() {
        // appStatus is static and shared between tests, so it is set before setup() runs the
        // activity's create, start and resume steps.
        APPAplication.appStatus = 0;
        return Robolectric.buildActivity(PagesActivity.class).setup().get();
    }

    /** The page's pay command; waits (about 1 s at most) for the page to be answered. */
    private static void pay(PagesActivity pages, String json) throws Exception {
        // A page answer is seen as a change of the last loaded URL. Waiting stops after about 5 s
        // even without a change.
        String before = shadowOf(pages.getWebView()).getLastLoadedUrl();
        ((GSEClassApi) shadowOf(pages.getWebView()).getJavascriptInterface("GSEClassApi")).invoke(json);
        for (int i = 0; i < 50 && Objects.equals(before, shadowOf(pages.getWebView()).getLastLoadedUrl()); i++) {
            AppStart.settle(100);
        }
    }

    private static JSONObject payResp(PagesActivity pages) throws Exception {
        String url = shadowOf(pages.getWebView()).getLastLoadedUrl();
        // Fails with the URL in the message if the last load was not a pay answer.
        assertTrue(url, url.startsWith("javascript:onPayResp("));
        // Strips the prefix and the trailing ")". "javascript:onPayResp({...})" leaves "{...}" to
        // parse.
        return new JSONObject(url.substring("javascript:onPayResp(".length(), url.length() - 1));
    }

    /** Pay from the web shell with Alipay: paid answers 9000 to the page, otherwise Alipay's own status. */
    @Test
    public void webShellAlipayAnswersThePage() throws Exception {
        PagesActivity pages = pages();
        // Only the next Alipay call is made to succeed, so A2 below ends unpaid.
        PayTask.payNextForTest();
        // cmd 5 is the pay command, payType "1" is Alipay, and orderInfo is passed through to
        // PayTask unchanged.
        pay(pages, "{\"cmd\":5,\"id\":\"A1\",\"payType\":\"1\",\"orderInfo\":\"out_trade_no=A1\"}");
        assertEquals("out_trade_no=A1", PayTask.lastOrderInfo());
        JSONObject resp = payResp(pages);
        assertEquals("1", resp.getString("payType"));
        assertEquals("A1", resp.getString("orderId"));
        assertEquals("9000", resp.getString("resultCode"));

        pay(pages, "{\"cmd\":5,\"id\":\"A2\",\"payType\":\"1\",\"orderInfo\":\"out_trade_no=A2\"}");
        // Unpaid, the page gets Alipay's own status, here 6001.
        assertEquals("6001", payResp(pages).getString("resultCode"));
    }

    /** WeChat (not installed) sends nothing; its answer through WXPayEntryActivity reaches the page; non-JSON answers 9999. */
    @Test
    public void webShellWeChatAndBadBody() throws Exception {
        PagesActivity pages = pages();
        // payType "2" is WeChat. With WeChat not installed, nothing is sent to the page.
        pay(pages, "{\"cmd\":5,\"id\":\"W1\",\"payType\":\"2\",\"orderInfo\":\"{}\"}");
        String before = shadowOf(pages.getWebView()).getLastLoadedUrl();
        // String.valueOf turns a null URL into "null", so the check also works when nothing has
        // loaded yet.
        assertFalse(String.valueOf(before).startsWith("javascript:onPayResp"));

        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // An error code of -2 reaches the page as resultCode "-2", together with the order id W1
        // remembered from the earlier pay command.
        wx.onResp(resp);
        AppStart.settle(100);
        JSONObject json = payResp(pages);
        assertEquals("2", json.getString("payType"));
        assertEquals("W1", json.getString("orderId"));
        assertEquals("-2", json.getString("resultCode"));

        // A body that is not JSON is answered with 9999.
        GSLive.getIns().onGotoPay(pages, "not json");
        AppStart.settle(100);
        assertEquals("9999", payResp(pages).getString("resultCode"));
    }

    /** WX_sign: sorted non-empty fields plus the key, MD5 in upper case. */
    @Test
    public void weChatSignOnKnownValues() {
        String prepay = "wx201410272009395522657a690389285100";
        assertEquals("5AA4381E2CD42F46787EE8B1B1082F79", GSLive.getIns().WX_sign(prepay, "n0nce", "1900000109", "1414411784"));
        // The same values with an empty nonce give a different signature, because empty fields are
        // left out of the signed string.
        assertEquals("34A92AC4468898CF3464D6AE3E79C826", GSLive.getIns().WX_sign(prepay, "", "1900000109", "1414411784"));
    }
}
