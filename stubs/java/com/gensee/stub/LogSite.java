// Stand-in for the log upload server (see the class comment below).
package com.gensee.stub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the log upload server: keeps every log it receives (GenseeUtils.directSendLog).
 */
public class LogSite {
    public static final List<Map<String, String>> LOGS = new CopyOnWriteArrayList<>();

    public static void register(StubServer s) {
        s.context("/log", ex -> {
            LOGS.add(StubServer.params(ex));
            StubServer.reply(ex, 200, "{\"code\":0}");
        });
    }
}
