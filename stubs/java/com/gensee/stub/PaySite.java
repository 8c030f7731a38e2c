// Stand-in for the site's pay service (the order endpoint RewardAction posts a tip to, at the login reply's
// payNotifyUrl): keeps every order it is sent and answers {rc, errmsg, response:{orderinfo}}.
package com.gensee.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaySite {

    public static final String PATH = "/pay/reward";
    private static final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();

    public static void register(StubServer s) {
        s.context(PATH, ex -> {
            Map<String, String> p = new LinkedHashMap<String, String>(StubServer.params(ex));
            int money;
            try {
                money = Integer.parseInt(p.get("money"));
            } catch (NumberFormatException e) {
                money = 0;
            }
            if (money < 1 || money > 200000) {
                StubServer.reply(ex, 200, "{\"rc\":1,\"errmsg\":\"金额无效\"}");
                return;
            }
            String orderInfo;
            synchronized (orders) {
                String orderId = String.valueOf(1001 + orders.size());
                orderInfo = "out_trade_no=" + orderId + "&total_amount=" + (money / 100) + "."
                        + String.format("%02d", money % 100) + "&subject=tip";
                p.put("orderId", orderId);
                p.put("orderinfo", orderInfo);
                orders.add(p);
            }
            StubServer.reply(ex, 200, "{\"rc\":0,\"errmsg\":\"\",\"response\":{\"orderinfo\":\"" + orderInfo + "\"}}");
        });
    }

    /** the orders received so far, oldest first: the posted form fields plus orderId and orderinfo */
    public static List<Map<String, String>> orders() {
        synchronized (orders) {
            return new ArrayList<Map<String, String>>(orders);
        }
    }

    public static void clear() {
        synchronized (orders) {
            orders.clear();
        }
    }
}
