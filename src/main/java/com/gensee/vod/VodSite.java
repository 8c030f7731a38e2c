/*
 * Builds GET URLs on a site address and parses the JSON replies, reporting through OnVodListener.
 * getVodObject works out and stores siteUrl and registers the parsed VodObject with VodMr.
 * getQaHistory builds its URL on that same siteUrl. A nonzero reply code, a parse failure or a
 * connection error becomes an error code, with -102 used when the reply has none.
 */
package com.gensee.vod;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;
import com.gensee.net.AbsHttpAction;
import com.gensee.net.StringRes;
import com.gensee.offline.OnHistoryErrCodeListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.utils.GenseeLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 点播站点：按编号和口令取点播对象，按页取问答历史。
 * 回调在请求线程上发出。
 */
public class VodSite extends AbsHttpAction {
    private static final String TAG = "VodSite";
    private OnVodListener vodListener;
    private String siteUrl;

    /**
     * Does no setup work; it reports success right away as onTaskRet(true, 0, null).
     */
    public static void init(Context context, OnTaskRet onTaskRet) {
        if (onTaskRet != null) {
            onTaskRet.onTaskRet(true, 0, null);
        }
    }

    public VodSite(Context context) {
        super(null);
    }

    public void setVodListener(OnVodListener listener) {
        this.vodListener = listener;
    }

    /**
     * 站点地址取自 domain（"host:port" 或带 http:// 的地址），
     * 成功回调 onVodDetail 和 onVodObject，失败回调 onVodErr。
     */
    public void getVodObject(InitParam param) {
        String domain = param.getDomain() == null ? "" : param.getDomain().trim();
        // Strips every trailing slash, so "host:80//" becomes "host:80".
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        siteUrl = domain.startsWith("http") ? domain : "http://" + domain;
        // Number, password and nickname are each URL-encoded, with null sent as empty.
        String url = siteUrl + "/vod/object?number=" + enc(param.getNumber()) + "&pwd="
                + enc(param.getJoinPwd()) + "&nickname=" + enc(param.getNickName());
        doGetRequest(url, new StringRes() {
            @Override
            public void onRes(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    // A reply without "code" counts as error -102.
                    int code = json.optInt("code", -102);
                    if (code != 0) {
                        onErr(code);
                        return;
                    }
                    // getString throws when "id" is missing; the catch below turns that into -102.
                    String id = json.getString("id");
                    // The play URL is built from siteUrl and the encoded id.
                    VodObject vodObject = new VodObject(id, json.optString("subject"),
                            json.optBoolean("loop"), siteUrl + "/vod/play?id=" + enc(id));
                    VodMr.getIns().addVodObj(vodObject);
                    // The object is already in VodMr; onVodDetail is called before onVodObject,
                    // and both only when a listener is set.
                    if (vodListener != null) {
                        vodListener.onVodDetail(vodObject);
                        vodListener.onVodObject(id);
                    }
                } catch (Exception e) {
                    GenseeLog.w(TAG, e);
                    onErr(-102);
                }
            }

            @Override
            public void onConnectError(int code, String msg) {
                onErr(code);
            }

            private void onErr(int code) {
                GenseeLog.w(TAG, "getVodObject err " + code);
                if (vodListener != null) {
                    vodListener.onVodErr(code);
                }
            }
        });
    }

    /**
     * 第 page 页（从 1 起）问答历史，成功回调 onQaHistory，失败回调 errListener。
     */
    public void getQaHistory(final String vodId, final int page, final OnHistoryErrCodeListener errListener) {
        // page goes into the URL as given.
        String url = siteUrl + "/vod/qa?id=" + enc(vodId) + "&page=" + page;
        doGetRequest(url, new StringRes() {
            @Override
            public void onRes(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    int code = json.optInt("code", -102);
                    if (code != 0) {
                        // A nonzero code takes the same path as a connection failure and goes to
                        // errListener, not vodListener.
                        onConnectError(code, "");
                        return;
                    }
                    // "list" is required and its absence gives -102; within each item a missing
                    // string field becomes "" and a missing number 0.
                    JSONArray array = json.getJSONArray("list");
                    List<QAMsg> qaMsgs = new ArrayList<QAMsg>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        QAMsg qaMsg = new QAMsg();
                        qaMsg.setQuestId(item.optString("questId"));
                        qaMsg.setQuestion(item.optString("question"));
                        qaMsg.setQuestOwnerName(item.optString("questOwner"));
                        qaMsg.setQuestOwnerId(item.optLong("questOwnerId"));
                        qaMsg.setQuestTimgstamp(item.optLong("questTime"));
                        qaMsg.setAnswerId(item.optString("answerId"));
                        qaMsg.setAnswer(item.optString("answer"));
                        qaMsg.setAnswerOwner(item.optString("answerOwner"));
                        qaMsg.setAnswerTimestamp(item.optLong("answerTime"));
                        qaMsgs.add(qaMsg);
                    }
                    if (vodListener != null) {
                        // hasMore comes from "more" and is false when the reply leaves it out.
                        vodListener.onQaHistory(vodId, qaMsgs, page, json.optBoolean("more"));
                    }
                } catch (Exception e) {
                    GenseeLog.w(TAG, e);
                    onConnectError(-102, "");
                }
            }

            @Override
            public void onConnectError(int code, String msg) {
                GenseeLog.w(TAG, "getQaHistory err " + code);
                if (errListener != null) {
                    errListener.onErrCode(code);
                }
            }
        });
    }

    /**
     * Encodes as UTF-8 form data, so "a b&c" becomes "a+b%26c"; null becomes "", and an encoding
     * failure also gives "".
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * This class calls only onVodObject, onVodErr, onVodDetail and onQaHistory.
     */
    public interface OnVodListener {
        void onVodObject(String vodId);

        void onVodErr(int errCode);

        void onVodDetail(VodObject vodObject);

        void onQaHistory(String vodId, List<QAMsg> qaMsgs, int page, boolean hasMore);

        void onChatHistory(String vodId, List<ChatMsg> chatMsgs, int page, boolean hasMore);

        void onChatCensor(String type, String id);
    }
}
