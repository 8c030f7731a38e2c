// Stand-in for the live-class room site behind RtmpReq's login: a small table of rooms (number, password,
// subject, state) answering the login with the room's join data, or a site error code. The stand-in media
// engine (com.gensee.player.NativePlayer) reads a room's state and lines from here when a student joins.
package com.gensee.stub;

import com.gensee.net.RtmpReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class RoomSite {
    /** room states: the teacher has not started, is live, has paused */
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_LIVE = 1;
    public static final int STATE_PAUSED = 2;
    /** site error codes (BaseActivity.initErrMap): no such number, wrong password */
    public static final int ERR_NUMBER = 0;
    public static final int ERR_PASSWORD = 5;

    public static final String DEFAULT_NUMBER = "12345678";

    private static final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
    private static final AtomicLong nextUserId = new AtomicLong(100001);

    public static class Room {
        public final String number;
        public final String webcastId;
        public volatile String password;
        public volatile String subject;
        public volatile int state;
        public volatile boolean stuChatEnable = true;
        public volatile boolean aliPay = true;
        public volatile String sensitiveWordUrl = "";
        /** lines as {idcId, description}; the engine starts on the first */
        public final List<String[]> idcs = new CopyOnWriteArrayList<>();

        Room(String number, String password, String subject, int state) {
            this.number = number;
            this.webcastId = "wc" + number;
            this.password = password;
            this.subject = subject;
            this.state = state;
            idcs.add(new String[]{"bj", "北京线路"});
            idcs.add(new String[]{"sh", "上海线路"});
        }
    }

    static {
        reset();
    }

    /** Adds (or replaces) a room; an empty password lets anyone in. */
    public static Room add(String number, String password, String subject, int state) {
        Room room = new Room(number, password == null ? "" : password, subject, state);
        rooms.put(number, room);
        return room;
    }

    public static Room room(String number) {
        return rooms.get(number);
    }

    /** The room a joined engine is in, by the webcastId the login gave. */
    public static Room byWebcastId(String webcastId) {
        for (Room room : rooms.values()) {
            if (room.webcastId.equals(webcastId)) {
                return room;
            }
        }
        return null;
    }

    /** Every login request's form fields, oldest first. */
    public static List<Map<String, String>> logins() {
        return logins;
    }

    /** Back to the one default room, live, no password; forgets the logins. */
    public static void reset() {
        rooms.clear();
        logins.clear();
        add(DEFAULT_NUMBER, "", "高一数学直播课", STATE_LIVE);
    }

    public static void register(StubServer s) {
        s.context(RtmpReq.LOGIN_PATH, ex -> {
            Map<String, String> p = StubServer.params(ex);
            logins.add(p);
            String host = ex.getRequestHeaders().getFirst("Host");
            StubServer.reply(ex, 200, answer(p, host == null ? s.host() : host), "application/json; charset=utf-8");
        });
    }

    private static String answer(Map<String, String> p, String host) {
        try {
            Room room = rooms.get(String.valueOf(p.get("number")));
            if (room == null) {
                return new JSONObject().put("result", "fail").put("code", ERR_NUMBER).toString();
            }
            if (!room.password.isEmpty() && !room.password.equals(p.get("joinPwd"))) {
                return new JSONObject().put("result", "fail").put("code", ERR_PASSWORD).toString();
            }
            long uid = 0;
            try {
                uid = Long.parseLong(p.get("uid"));
            } catch (NumberFormatException e) {
                uid = 0;
            }
            if (uid == 0) {
                uid = nextUserId.getAndIncrement();
            }
            String nick = p.get("nickName");
            JSONArray pings = new JSONArray();
            for (String[] idc : room.idcs) {
                pings.put(new JSONObject().put("idcId", idc[0]).put("description", idc[1]));
            }
            return new JSONObject().put("result", "ok")
                    .put("siteId", 1)
                    .put("userId", uid)
                    .put("nickName", nick == null || nick.isEmpty() ? "学员" + uid : nick)
                    .put("userData", "")
                    .put("webcastId", room.webcastId)
                    .put("subject", room.subject)
                    .put("albServer", host)
                    .put("servicetype", "training".equals(p.get("serviceType")) ? "1" : "0")
                    .put("httpMode", false)
                    .put("audioCodec", "aac")
                    .put("pingArray", pings)
                    .put("payNotifyUrl", "http://" + host + PaySite.PATH)
                    .put("aliPay", room.aliPay)
                    .put("wxPay", false)
                    .put("siteStuChatEnable", room.stuChatEnable)
                    .put("sensitiveWordUrl", room.sensitiveWordUrl)
                    .put("description", room.subject)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
