/*
 * Connects the Cocos script layer with the native Android SDKs in both directions. Messages from
 * script reach this class only after init has set the JsbBridge callback. Each incoming type and
 * param pair is sent by reflection to the public static method of the same name that takes one
 * String, so those methods form the API that scripts can call. Most of them switch to the UI
 * thread and pass the raw string to the PublishSDK or AdvertSDK singleton. In the other direction,
 * the on* methods build a message named after themselves, and sendMsgToJS delivers it to script on
 * the Cocos game thread.
 */
package com.alsanix.bridge;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.tencent.bugly.crashreport.CrashReport;
import com.alsanix.thridpart.AdvertSDK;
import com.alsanix.thridpart.PublishSDK;
import com.alsanix.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class AlsaNixBridge {
    private static final String TAG = "AlsaNixBridge";

    /**
     * The activity comes from SDKWrapper. If the caller is already on the main thread the runnable
     * runs at once; otherwise it is queued and the caller returns before the SDK call happens. Any
     * exception it throws then surfaces on the main thread, not back in the script.
     */
    protected static void runOnUiThread(Runnable run) {
        SDKWrapper.shared().getActivity().runOnUiThread(run);
    }

    public static void init() {
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String type, String param) {
                Log.d(TAG, type + "-" + param);
                // The param string is passed through unchanged; it is not parsed here.
                onJSBridgeMessage(new JSBridgeMessage(type, param));
            }
        });
    }

    // Dispatches a script message to the static method of this class named by its type
    public static void onJSBridgeMessage(JSBridgeMessage jsBridgeMessage) {
        try {
            // getMethod finds only public methods whose single parameter is a String. So private
            // getJson and the no-argument on* callbacks cannot be reached this way, and an unknown
            // type raises NoSuchMethodException. Example: type "login" with param "{}" resolves to
            // login("{}").
            Method method = AlsaNixBridge.class.getMethod(jsBridgeMessage.type, String.class);
            // For a static method the receiver argument is ignored. The return value is dropped,
            // so getYLConfig's result never reaches the script through this path.
            method.invoke(AlsaNixBridge.class, jsBridgeMessage.param);

        } catch (Exception e) {
            // Lookup, access and invocation failures all leave as an unchecked exception to
            // whatever called the JsbBridge callback.
            throw new RuntimeException(e);

        }
    }

    /**
     * Returns the asset's text with its line breaks removed, because readLine strips the
     * terminators. A missing or unreadable asset gives an empty string.
     */
    private static String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = SDKWrapper.shared().getActivity().getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            // Discards any partial content, so a read that fails halfway returns an empty string
            // instead of truncated text.
            stringBuilder.delete(0, stringBuilder.length());
        }
        return stringBuilder.toString().trim();
    }

    public static String getYLConfig(String key) {
        Log.d(TAG, "getYLConfig: " + key);
        // The asset is read again on every call; nothing is cached.
        String json = getJson("yl_config.json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString coerces non-string values, so a number 3 comes back as "3". A missing key
            // throws and is caught below.
            return jsonObject.getString(key);
        } catch (Exception e) {
            // A missing file, invalid JSON and a missing key all give an empty string, so callers
            // cannot tell these cases apart.
            return "";
        }
    }

    /**
     * Like each PublishSDK forwarder below, this only switches to the UI thread and hands over the
     * script string without inspecting it.
     */
    public static void initSDK(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().initSDK(customData);
            }
        });
    }

    public static void login(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().login(customData);
            }
        });
    }

    public static void switchAccount(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().switchAccount(customData);
            }
        });
    }

    public static void logout(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().logout(customData);
            }
        });
    }

    public static void pay(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().pay(customData);
            }
        });
    }

    public static void submitEvent(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().submitEvent(customData);
            }
        });
    }

    public static void showPrivacyPolicyView(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().showPrivacyPolicyView(customData);
            }
        });
    }


    public static void setCADPAVisible(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().setCADPAVisible(customData);
            }
        });
    }

    public static void exit(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().exit(customData);
            }
        });
    }

    /**
     * customData must be JSON with "className" and "funcName", naming a public static method that
     * takes no arguments. Example: {"className":"a.B","funcName":"c"} calls B.c() on the UI
     * thread.
     */
    public static void callOnUiThread(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(customData);
                    String className = json.getString("className");
                    String funcName = json.getString("funcName");
                    Log.d(TAG, className + "-" + funcName);
                    // className must be the fully qualified binary name. Passing the Class as the
                    // receiver works only for a static method; an instance method would throw
                    // IllegalArgumentException.
                    Class clazz = Class.forName(className);
                    Method method = clazz.getMethod(funcName);
                    method.invoke(clazz);
                } catch (Exception e) {
                    // The failure is thrown on the UI thread inside the posted runnable and is not
                    // reported back to the script.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static void showUpdateApkDialog(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().showUpdateApkDialog(customData);
            }
        });
    }

    /**
     * The string is parsed as given, and the system picks the app that handles ACTION_VIEW. If no
     * activity matches, startActivity throws ActivityNotFoundException on the UI thread.
     */
    public static void openURL(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                SDKWrapper.shared().getActivity().startActivity(intent);
            }
        });
    }

    public static void showShareDialog(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().showShareDialog(customData);
            }
        });
    }

    public static void showSystemShare(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().showSystemShare(customData);
            }
        });
    }

    public static void openLink(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().openLink(customData);
            }
        });
    }

    /**
     * Unlike its neighbours, this runs on the calling thread without a UI-thread hop. An empty
     * string or "0" is ignored, and "12" sets tag 12. Non-numeric text throws
     * NumberFormatException, which onJSBridgeMessage then wraps.
     */
    public static void setUserSceneTag(String sceneTagStr) {
        if (!sceneTagStr.isEmpty()) {
            int sceneTag = Integer.parseInt(sceneTagStr);
            if (sceneTag != 0) {
                CrashReport.setUserSceneTag(SDKWrapper.shared().getActivity(), sceneTag);
            }
        }
    }

    /**
     * The two ad methods forward to AdvertSDK instead of PublishSDK.
     */
    public static void initVideoAd(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertSDK.getInstance().initVideoAd(customData);
            }
        });
    }

    public static void showVideoAd(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdvertSDK.getInstance().showVideoAd(customData);
            }
        });
    }

    public static void openShare(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().openShare(customData);
            }
        });
    }

    public static void updateGame(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().updateGame(customData);
            }
        });
    }

    public static void openReview(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().openReview(customData);
            }
        });
    }

    public static void showAchievements(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().showAchievements(customData);
            }
        });
    }

    public static void setToastEnable(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().setToastEnable(customData);
            }
        });
    }

    public static void achievementIncrement(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().achievementIncrement(customData);
            }
        });
    }

    public static void achievementUnlock(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().achievementUnlock(customData);
            }
        });
    }

    public static void momentOpen(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().momentOpen(customData);
            }
        });
    }

    public static void fetchNotification(String customData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublishSDK.getInstance().fetchNotification(customData);
            }
        });
    }

    /**
     * Wraps both strings in one JSON object sent under the fixed type "onThirdCallBack". Example:
     * type "share" and param "ok" become {"type":"share","param":"ok"}. param stays a string, so
     * JSON inside it arrives escaped. A null value leaves its key out.
     */
    public static void onThirdCallBack(String type, String param) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("param", param);
        }catch(JSONException e){
            e.printStackTrace();
        }
        String jsonString = json.toString();
        sendMsgToJS(new JSBridgeMessage("onThirdCallBack", jsonString));
    }

    /**
     * From here on, each outbound notification uses its own method name as the message type. The
     * no-argument ones send an empty param through the single-argument constructor.
     */
    public static void onNewIntent(String jsonStr) {
        sendMsgToJS(new JSBridgeMessage("onNewIntent", jsonStr));
    }

    public static void onInitSuccess(String data) {
        sendMsgToJS(new JSBridgeMessage("onInitSuccess", data));
    }

    public static void onInitFail() {
        sendMsgToJS(new JSBridgeMessage("onInitFail"));
    }

    public static void onLoginSuccess(String data) {
        sendMsgToJS(new JSBridgeMessage("onLoginSuccess", data));
    }

    public static void onLoginFail(String data) {
        sendMsgToJS(new JSBridgeMessage("onLoginFail", data));
    }

    public static void onLoginCancel() {
        sendMsgToJS(new JSBridgeMessage("onLoginCancel"));
    }

    public static void onLogoutSuccess() {
        sendMsgToJS(new JSBridgeMessage("onLogoutSuccess"));
    }

    public static void onLogoutFail() {
        sendMsgToJS(new JSBridgeMessage("onLogoutFail"));
    }

    public static void onSwitchAccount(String data) {
        sendMsgToJS(new JSBridgeMessage("onSwitchAccount", data));
    }

    public static void onExitSuccess() {
        sendMsgToJS(new JSBridgeMessage("onExitSuccess"));
    }

    public static void onExitCancel() {
        sendMsgToJS(new JSBridgeMessage("onExitCancel"));
    }

    public static void onExitFail() {
        sendMsgToJS(new JSBridgeMessage("onExitFail"));
    }

    public static void onPaySuccess(String data) {
        sendMsgToJS(new JSBridgeMessage("onPaySuccess", data));
    }

    public static void onPayCancel() {
        sendMsgToJS(new JSBridgeMessage("onPayCancel"));
    }

    public static void onPayFail(String data) {
        sendMsgToJS(new JSBridgeMessage("onPayFail", data));
    }

    public static void onAdRewarded(String data) {
        sendMsgToJS(new JSBridgeMessage("onAdRewarded", data));
    }

    public static void onAdClosed(String data) {
        sendMsgToJS(new JSBridgeMessage("onAdClosed", data));
    }

    public static void onAdStatus(String data) {
        sendMsgToJS(new JSBridgeMessage("onAdStatus", data));
    }

    public static void onAdError(String data) {
        sendMsgToJS(new JSBridgeMessage("onAdError", data));
    }

    public static void onAdNotReady(String data) {
        sendMsgToJS(new JSBridgeMessage("onAdNotReady", data));
    }

    public static void onThirdShareCallback(String data) {
        sendMsgToJS(new JSBridgeMessage("onThirdShareCallback", data));
    }

    public static void onSystemShareCallback(String data) {
        sendMsgToJS(new JSBridgeMessage("onSystemShareCallback", data));
    }


    /**
     * The send is posted to the Cocos game thread, so this method can be called from any thread,
     * such as an SDK callback on the UI thread. The message object is read only when the post
     * runs.
     */
    public static void sendMsgToJS(final JSBridgeMessage msg) {
        Utils.debugLog(TAG, msg.type + "-" + msg.param);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                JsbBridge.sendToScript(msg.type, msg.param);
            }
        });
    }
}
