// Stand-in for a school's web pages (see the class comment below).
package com.gensee.stub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a school's web pages (/pages/CODE/NAME.html): each page calls the app's bridge
 * window.GSEClassApi.invoke(json) as a school page would, and shows what the app answers through
 * onPayResp(json). Keeps the paths it served.
 */
public class PageSite {
    public static final List<String> SERVED = new CopyOnWriteArrayList<>();

    public static void register(StubServer s) {
        s.context("/pages/", ex -> {
            String path = ex.getRequestURI().getPath();
            SERVED.add(path);
            String room = "\"domain\":\"" + s.host() + "\"";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path + "</title>"
                    + "<script>function call(o){return window.GSEClassApi.invoke(JSON.stringify(o));}"
                    + "function onPayResp(r){document.getElementById('pay').innerText=JSON.stringify(r);}</script>"
                    + "</head><body><h3>" + path + "</h3>"
                    + "<button onclick='call({cmd:1,result:\"1\",username:\"student\",userId:\"1\",token:\"t\"})'>登录</button>"
                    + "<button onclick='call({cmd:3,serviceType:\"webcast\"," + room + ",number:\"" + RoomSite.DEFAULT_NUMBER + "\",password:\"\"})'>直播</button>"
                    + "<button onclick='call({cmd:4,serviceType:\"webcast\"," + room + ",number:\"20240601\",password:\"888888\"})'>回放</button>"
                    + "<button onclick='call({cmd:5,id:\"1\",payType:\"1\",orderInfo:\"order\"})'>支付</button>"
                    + "<button onclick='call({cmd:6})'>发送日志</button>"
                    + "<button onclick='call({cmd:2,exitTo:\"" + s.url(path) + "\"})'>退出</button>"
                    + "<p id='pay'></p></body></html>";
            StubServer.reply(ex, 200, html, "text/html; charset=utf-8");
        });
    }
}
