// Stand-in for the publisher's platform server (sign-in, account, anti-addiction, role reports and
// billing): a small HTTP server on loopback. Each action is a path; the request is JSON and the
// answer is {"code","msg","data"}, worked out from the request and the accounts it holds.
package com.welvotia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** Settings: every unverified account must give its real name; minors play this long a day. */
    static final int LOGIN_REAL_NAME_CFG = 1;
    static final int MINOR_DAILY_MINUTES = 60;
    static final String[] RECHARGE_LIMIT_CHOICES = {"100", "200", "500", "-1"};

    /** Every role report received, in order. */
    public static final List<JSONObject> roleReports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static HttpServer server;
    private static final Map<String, Account> accountsByDevice = new HashMap<>();
    private static final Map<String, Account> accountsByUid = new HashMap<>();

    static class Account {
        long uid;
        int realNameStatus;
        int age;
        int chargeLimit;
        LocalDate playDay;
        int minutesPlayed;
    }

    /** Starts the server on 127.0.0.1:port once; later calls give the running one. */
    public static synchronized HttpServer start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", PlatformServer::handle);
            server.start();
        }
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            answer = answer(exchange.getRequestURI().getPath().substring(1), new JSONObject(body));
        } catch (Exception e) {
            answer = reply(400, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized JSONObject answer(String action, JSONObject request) throws JSONException {
        if (action.equals("login")) {
            return login(request.optString("device_id"));
        }
        Account account = accountsByUid.get(request.optString("uid"));
        if (account == null) {
            return reply(1001, "请先登录", null);
        }
        switch (action) {
            case "real_name":
                LocalDate birth;
                try {
                    birth = LocalDate.parse(request.getString("card").substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                } catch (RuntimeException e) {
                    return reply(1002, "身份证号不正确", null);
                }
                account.age = Period.between(birth, LocalDate.now()).getYears();
                account.realNameStatus = 1;
                return reply(0, "认证成功", new JSONObject().put("age", account.age));
            case "anti_addiction":
                return antiAddiction(account, request.optInt("minutes"));
            case "recharge_limit_list":
                return reply(0, "", new JSONArray(RECHARGE_LIMIT_CHOICES));
            case "recharge_limit":
                account.chargeLimit = Integer.parseInt(request.getString("limit"));
                return reply(0, "设置成功", null);
            case "role_report":
                roleReports.add(request);
                return reply(0, "", null);
            case "pay":
                // Billing stand-in: no payment is ever made.
                return reply(2001, "支付未完成", null);
            default:
                return reply(404, "unknown action " + action, null);
        }
    }

    /** A guest account for each device id. */
    private static JSONObject login(String deviceId) throws JSONException {
        Account account = accountsByDevice.get(deviceId);
        if (account == null) {
            account = new Account();
            account.uid = 100000 + accountsByDevice.size() + 1;
            accountsByDevice.put(deviceId, account);
            accountsByUid.put(String.valueOf(account.uid), account);
        }
        JSONObject data = new JSONObject()
                .put("a", account.uid)
                .put("b", "guest" + account.uid)
                .put("g", String.valueOf(System.currentTimeMillis() / 1000))
                .put("i", UUID.randomUUID().toString().replace("-", ""))
                .put("realNameStatus", account.realNameStatus)
                .put("age", account.age)
                .put("loginRealNameCfg", LOGIN_REAL_NAME_CFG)
                .put("chargeLimit", account.chargeLimit)
                .put("chargeLimitViewCfg", account.chargeLimit == 0 ? 1 : 0);
        return reply(0, "登录成功", data);
    }

    /** Verified adults play freely; everyone else has MINOR_DAILY_MINUTES a day, less what is reported. */
    private static JSONObject antiAddiction(Account account, int minutes) throws JSONException {
        if (account.realNameStatus == 1 && account.age >= 18) {
            return reply(0, "", new JSONObject().put("op_type", "200"));
        }
        LocalDate today = LocalDate.now();
        if (!today.equals(account.playDay)) {
            account.playDay = today;
            account.minutesPlayed = 0;
        }
        account.minutesPlayed += minutes;
        int left = MINOR_DAILY_MINUTES - account.minutesPlayed;
        if (left > 0) {
            return reply(0, "", new JSONObject().put("op_type", "0").put("surplus_time", left * 60));
        }
        return reply(0, "您今日的游戏时间已用完，请合理安排游戏时间。", new JSONObject().put("op_type", "1"));
    }

    private static JSONObject reply(int code, String msg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code).put("msg", msg).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
