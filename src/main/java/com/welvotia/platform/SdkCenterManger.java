/*
 * Signs the device in with its Android ID as a guest identity, stores the server's session in
 * GowanService and reports the user to the game. Then, as the session's config says, it opens the
 * real-name screen and continues only when that screen reports back, starts the anti-addiction
 * system and may open the recharge-limit screen. Sign-out closes anti-addiction and clears the
 * shared session.
 */
package com.welvotia.platform;

import android.app.Activity;
import android.provider.Settings;

import com.welvotia.common.JHSDK;
import com.welvotia.common.model.User;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.platform.entry.Session;
import com.welvotia.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.welvotia.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in and sign-out: a guest account for this device, then real name, anti-addiction and the
 * recharge limit as the session asks.
 */
public class SdkCenterManger {

    private static SdkCenterManger instance;

    public static SdkCenterManger getInstance() {
        if (instance == null) {
            instance = new SdkCenterManger();
        }
        return instance;
    }

    /**
     * Set by login; null until then, which is why loginOut checks it.
     */
    private JHSDK.onSDKListener listener;

    public String getUid() {
        // "" while signed out; otherwise the numeric sessionId as text, which ApiClient adds as
        // uid to each request.
        return GowanService.mSession == null ? "" : String.valueOf(GowanService.mSession.sessionId);
    }

    public void login(final Activity activity, final JHSDK.onSDKListener listener) {
        this.listener = listener;
        // ANDROID_ID stands for the device, so the same device keeps getting the same guest
        // account.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        ApiClient.getInstance(activity).login(deviceId, new ApiClient.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo info) {
                // Any non-zero code, including -1 from network errors, is passed on and nothing is
                // stored.
                if (info.code != 0) {
                    listener.onLoginFailed(info.code, info.msg);
                    return;
                }
                Session session = new Session();
                try {
                    JSONObject json = new JSONObject(info.data);
                    session.parseJson(json);
                    // optInt gives 0 for a missing key, so a session without these fields asks for
                    // no real name and shows no recharge-limit screen.
                    session.realNameStatus = json.optInt("realNameStatus");
                    session.loginRealNameCfg = json.optInt("loginRealNameCfg");
                    session.chargeLimitViewCfg = json.optInt("chargeLimitViewCfg");
                    session.chargeLimit = json.optInt("chargeLimit");
                    session.age = json.optInt("age");
                    session.loginJson = info.data;
                } catch (JSONException e) {
                    listener.onLoginFailed(-1, "登录数据错误");
                    return;
                }
                // Stored before onLoginSuccess, so getUid already returns this session's id while
                // the User is built.
                GowanService.mSession = session;
                listener.onLoginSuccess(new User(getUid(), session.userName, session.sign));
                // Real name is required only when the server enables it and the user hasn't
                // completed it, e.g. loginRealNameCfg 1 with realNameStatus 0.
                if (session.loginRealNameCfg != 0 && session.realNameStatus == 0) {
                    // Replaces any earlier callback; anti-addiction and the recharge limit wait
                    // until the real-name screen calls back.
                    GowanService.commonCallBack = new GowanService.CommonCallBack() {
                        @Override
                        public void realNameOnFinish(int age) {
                            afterRealName(activity);
                        }
                    };
                    AccountActivity.start(activity, AccountActivity.VIEW_REAL_NAME, "2");
                } else {
                    afterRealName(activity);
                }
            }
        });
    }

    /**
     * Runs after a completed real name or directly when none is needed; it reads the shared
     * session, so one must be stored.
     */
    private void afterRealName(Activity activity) {
        AntiAddictionSystemManager.getInstance(activity).openAntiAddictionSystem();
        if (GowanService.mSession.chargeLimitViewCfg != 0) {
            AccountActivity.start(activity, AccountActivity.VIEW_RECHARGE_LIMIT, null);
        }
    }

    /** Ends the session; notify tells the game, as a forced sign-out must. */
    public void loginOut(Activity activity, boolean notify) {
        // Anti-addiction is closed before the session is cleared.
        AntiAddictionSystemManager.getInstance(activity).closeAntiAddictionSystem();
        GowanService.mSession = null;
        if (notify && listener != null) {
            listener.onLogout();
        }
    }
}
