/*
 * Talks to the platform server named by server_url in the jhsdkconf.ini asset. post sends a JSON
 * body synchronously and returns the reply text or null; toResultInfo turns that into a
 * ResultInfo, with -1 for failures; request runs both on a new thread and hands the result to the
 * callback on the main thread. Each request carries the current uid unless the caller set one.
 */
package com.welvotia.platform.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsanix.utils.Utils;
import com.welvotia.platform.SdkCenterManger;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.ResultInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the platform server named by server_url in jhsdkconf.ini: each call posts JSON to
 * server_url/action and gets {"code","msg","data"} back. Calls with a callback answer on the main
 * thread.
 */
public class ApiClient {

    /**
     * Always called on the main thread, with a ResultInfo even when the request failed.
     */
    public interface ResultInfoCallBack {
        void onFinish(ResultInfo info);
    }

    private static ApiClient instance;

    /**
     * Built from the first context only; later calls ignore their context, so the server address
     * is read once per process.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String serverUrl;

    protected ApiClient(Context context) {
        // A missing key gives "", so the URL becomes e.g. "/login", which fails as malformed and
        // the call returns code -1.
        serverUrl = Utils.readIniFileAsProperties(context, "jhsdkconf.ini").getProperty("server_url", "");
    }

    /** The server's answer as text, or null when it can't be reached. Blocks: not for the main thread. */
    protected String post(String action, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            // Adds the signed-in uid, or "" while signed out, to the caller's own JSONObject
            // unless it already has one.
            if (!params.has("uid")) {
                params.put("uid", SdkCenterManger.getInstance().getUid());
            }
            conn = (HttpURLConnection) new URL(serverUrl + "/" + action).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Connect and read each wait at most 10 seconds before failing as an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For an HTTP error status getInputStream throws, so the caller gets null, the same as
            // no network.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toString("UTF-8");
            }
        } catch (IOException | JSONException e) {
            LoggerUtil.d("request " + action + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Example: {"code":0,"msg":"ok","data":{"id":5}} gives code 0, msg "ok" and data "{\"id\":5}";
     * a reply without code gives -1, and a null or non-JSON reply gives -1 with a fixed message.
     */
    protected static ResultInfo toResultInfo(String response) {
        if (response == null) {
            return new ResultInfo(-1, "网络错误，请稍后重试", null);
        }
        try {
            JSONObject json = new JSONObject(response);
            Object data = json.opt("data");
            return new ResultInfo(json.optInt("code", -1), json.optString("msg"), data == null ? null : data.toString());
        } catch (JSONException e) {
            return new ResultInfo(-1, "数据错误", null);
        }
    }

    /**
     * Each call starts its own thread; the callback runs on the main thread through handler, so UI
     * work in it is allowed.
     */
    public void request(final String action, final JSONObject params, final ResultInfoCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultInfo info = toResultInfo(post(action, params));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFinish(info);
                    }
                });
            }
        }).start();
    }

    /**
     * Takes alternating keys and values, e.g. params("uid", "7", "minutes", 30) gives
     * {"uid":"7","minutes":30}; the count must be even and each key a String.
     */
    protected static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void login(String deviceId, ResultInfoCallBack callBack) {
        request("login", params("device_id", deviceId), callBack);
    }

    public void sendAntiAddictionTime(int min, String uid, String age, ResultInfoCallBack callBack) {
        // The uid is passed in explicitly, so post doesn't replace it with the signed-in one.
        request("anti_addiction", params("uid", uid, "minutes", min, "age", age), callBack);
    }
}
