/*
 * Implements the game-facing side of the publishing SDK: init checks connectivity, sign-in is
 * delegated to SdkCenterManger, pay and role reports go through ApiClient, and exit shows a
 * confirmation dialog. The listener given to init is the one that later pay, exit and sign-in
 * results reach, so init must come first. The init result and all network callbacks arrive through
 * the main looper. Most activity hooks do nothing; onPause uploads anti-addiction time while a
 * session exists.
 */
package com.welvotia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;
import com.welvotia.platform.GowanService;
import com.welvotia.platform.SdkCenterManger;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JH publishing SDK: init, sign-in, pay, role reports and exit; results reach the game
 * through onSDKListener on the main thread.
 */
public class JHSDK {

    public interface onSDKListener {
        void onInitFailed(int code, String msg);
        void onInitSuccess();
        void onPaySuccess(JHOrder jhOrder);
        void onPayFailed(int code, String msg);
        void onExitSuccess();
        void onLogout();
        void onLoginSuccess(User user);
        void onLoginFailed(int code, String msg);
    }

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static JHSDK instance;

    public static JHSDK getInstance() {
        if (instance == null) {
            instance = new JHSDK();
        }
        return instance;
    }

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread whatever thread init
     * was called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only by init; pay results, the exit confirmation and the listener passed to login all
     * depend on it having been set.
     */
    private onSDKListener listener;

    public void applicationAttachBaseContext(Application application, Context baseContext) {
        // Nothing has to be prepared before the application is created.
    }

    /** Answers on a later turn of the main thread; without a network, init fails. */
    public void init(final Activity activity, JHInitParams params, onSDKListener sdkListener) {
        this.listener = sdkListener;
        // Even though the check itself is quick, the result is posted, so init returns before
        // either listener method fires.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active; a network that
                // exists but isn't connected fails the same way, with code -1.
                if (info == null || !info.isConnected()) {
                    listener.onInitFailed(-1, "网络不可用");
                } else {
                    listener.onInitSuccess();
                }
            }
        });
    }

    public void login(Activity activity) {
        // SdkCenterManger keeps its own reference to this listener, so sign-in results and forced
        // sign-outs reach the same object.
        SdkCenterManger.getInstance().login(activity, listener);
    }

    public void logout(Activity activity) {
        // false means the game's listener gets no onLogout for a sign-out the game asked for
        // itself.
        SdkCenterManger.getInstance().loginOut(activity, false);
    }

    public void pay(Activity activity, final JHOrder order) {
        // Gson writes the order's private fields under their own names; the server's code 0 means
        // paid, and network or parse failures come back as -1 from ApiClient.
        ApiClient.getInstance(activity).request("pay", toJson(order), new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                if (info.code == 0) {
                    // The same order object the game passed in is handed back, not anything read
                    // from the server's answer.
                    listener.onPaySuccess(order);
                } else {
                    listener.onPayFailed(info.code, info.msg);
                }
            }
        });
    }

    public void roleCreate(Activity activity, JHRoleData roleData) {
        reportRole(activity, "create", roleData);
    }

    public void roleLogin(Activity activity, JHRoleData roleData) {
        reportRole(activity, "login", roleData);
    }

    public void roleLevelUp(Activity activity, JHRoleData roleData) {
        reportRole(activity, "upgrade", roleData);
    }

    /**
     * The role's fields plus a "type" key naming the event, e.g. "upgrade" for roleLevelUp; a
     * failed put is only printed and the report is sent without it.
     */
    private void reportRole(Activity activity, String type, JHRoleData roleData) {
        JSONObject params = toJson(roleData);
        try {
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance(activity).request("role_report", params, new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                // The outcome is only logged; the game is never told whether a role report
                // succeeded.
                LoggerUtil.d("role report " + type + ": " + info.code + " " + info.msg);
            }
        });
    }

    /**
     * Goes through Gson and then org.json so callers can add keys; a JSONException is rethrown
     * unchecked rather than sent on.
     */
    private JSONObject toJson(Object o) {
        try {
            return new JSONObject(new Gson().toJson(o));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean hasExitView() {
        // Always true, so callers always get the dialog from showExitView.
        return true;
    }

    public void showExitView(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button reaches the listener; the negative button just
                        // closes the dialog and the game keeps running.
                        listener.onExitSuccess();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onStart(Activity activity) {
    }

    // The minutes played so far are uploaded when the game goes to the background.
    public void onPause(Activity activity) {
        // Skipped while no one is signed in, since the upload needs a session.
        if (GowanService.mSession != null) {
            AntiAddictionSystemManager.getInstance(activity).uploadAntiAddictionTime();
        }
    }

    public void onResume(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
