// Stand-in for the school API behind HttpProxy.SERVER_API_URL (NetManager): school lookup by code or
// domain (GET /appapi/school?code=), account login (POST /appapi/login) and the tab icon. Answers from
// its own table of schools and users, which a run or test can add to; keeps the lookups and logins sent.
package com.gensee.stub;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class SchoolSite {
    public static final String SCHOOL_PATH = "/appapi/school";
    public static final String LOGIN_PATH = "/appapi/login";
    public static final String TAB_ICON_PATH = "/appapi/tabicon.png";

    /** One school. Urls starting with "/" are served as absolute urls on this server. */
    public static class School {
        public final String code;
        public final String domain;
        public final int id;
        public String name;
        public String loginUrl;
        public String forgetPswUrl;
        public String notificationsUrl;
        public String tabIconUrl = TAB_ICON_PATH;
        /** tab name -> page url, in tab order */
        public final Map<String, String> tabs = new LinkedHashMap<>();
        /** when the school's info was last updated (ms); 0 = the moment it is served. An old value makes isExpire() true. */
        public long updateTime;

        School(String code, String domain, String name, int id) {
            this.code = code;
            this.domain = domain;
            this.name = name;
            this.id = id;
            String pages = "/pages/" + code + "/";
            loginUrl = pages + "login.html";
            forgetPswUrl = pages + "forget.html";
            notificationsUrl = pages + "notice.html";
            tabs.put("首页", pages + "index.html");
            tabs.put("课程", pages + "course.html");
            tabs.put("我的", pages + "mine.html");
        }
    }

    private static final List<School> schools = new CopyOnWriteArrayList<>();
    private static final Map<String, String> users = new LinkedHashMap<>();
    /** the codes looked up, oldest first */
    public static final List<String> LOOKUPS = new CopyOnWriteArrayList<>();
    /** the login forms received, oldest first */
    public static final List<Map<String, String>> LOGINS = new CopyOnWriteArrayList<>();
    /** while true, school lookups are dropped without an answer, as by a server that is down */
    public static volatile boolean down;

    static {
        reset();
    }

    /** Back to the default table: schools 10001 (vod-school.example, the splash's default) and 10002; user student/123456. */
    public static void reset() {
        schools.clear();
        synchronized (users) {
            users.clear();
        }
        LOOKUPS.clear();
        LOGINS.clear();
        down = false;
        addSchool("10001", "vod-school.example", "演示云校");
        addSchool("10002", "art-school", "艺术云校");
        addUser("student", "123456");
    }

    /** Adds a school found by its code or its domain, with default page urls under /pages/CODE/. */
    public static School addSchool(String code, String domain, String name) {
        School school = new School(code, domain, name, 1 + schools.size());
        schools.add(school);
        return school;
    }

    public static void addUser(String account, String password) {
        synchronized (users) {
            users.put(account, password);
        }
    }

    public static School find(String codeOrDomain) {
        for (School s : schools) {
            if (s.code.equals(codeOrDomain) || s.domain.equals(codeOrDomain)) {
                return s;
            }
        }
        return null;
    }

    public static void register(StubServer s) {
        final Gson gson = new Gson();
        s.context(SCHOOL_PATH, ex -> {
            String code = StubServer.params(ex).get("code");
            LOOKUPS.add(String.valueOf(code));
            if (down) {
                throw new IOException("school server down");
            }
            School school = code == null ? null : find(code.trim());
            if (school == null) {
                StubServer.reply(ex, 404, "{\"code\":404,\"message\":\"学校不存在\"}", "application/json; charset=utf-8");
                return;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("message", "");
            m.put("id", school.id);
            m.put("name", school.name);
            m.put("loginUrl", abs(s, school.loginUrl));
            m.put("forgetPswUrl", abs(s, school.forgetPswUrl));
            m.put("tabIconUrl", abs(s, school.tabIconUrl));
            m.put("notificationsUrl", abs(s, school.notificationsUrl));
            List<Map<String, String>> tabs = new ArrayList<>();
            for (Map.Entry<String, String> t : school.tabs.entrySet()) {
                Map<String, String> tab = new LinkedHashMap<>();
                tab.put("name", t.getKey());
                tab.put("url", abs(s, t.getValue()));
                tabs.add(tab);
            }
            m.put("tabItems", tabs);
            if (school.updateTime > 0) {
                m.put("updateTime", school.updateTime);
            }
            StubServer.reply(ex, 200, gson.toJson(m), "application/json; charset=utf-8");
        });
        s.context(LOGIN_PATH, ex -> {
            Map<String, String> p = StubServer.params(ex);
            LOGINS.add(p);
            String account = p.get("username");
            String expected;
            synchronized (users) {
                expected = account == null ? null : users.get(account);
            }
            if (expected == null || !expected.equals(p.get("password"))) {
                StubServer.reply(ex, 401, "{\"code\":401,\"message\":\"账号或密码错误\"}", "application/json; charset=utf-8");
                return;
            }
            String token = "t" + LOGINS.size() + Math.abs(account.hashCode());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("message", "登录成功");
            m.put("cookies", "token=" + token);
            m.put("token", token);
            m.put("userId", String.valueOf(1000 + Math.abs(account.hashCode() % 1000)));
            m.put("username", account);
            StubServer.reply(ex, 200, gson.toJson(m), "application/json; charset=utf-8");
        });
        s.context(TAB_ICON_PATH, ex -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 48; x++) {
                    img.setRGB(x, y, 0xFF1E88E5);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, bos.size());
            try (OutputStream os = ex.getResponseBody()) {
                bos.writeTo(os);
            }
        });
    }

    private static String abs(StubServer s, String url) {
        return url != null && url.startsWith("/") ? s.url(url) : url;
    }
}
