// Stand-in for the Cocos engine's script bridge (no engine, no scenes): the native side registers
// ICallback with setCallback and answers with sendToScript; sendToNative plays the game script.
package com.cocos.lib;

public class JsbBridge {
    public interface ICallback {
        void onScript(String type, String param);
    }

    private static ICallback callback;
    private static ICallback scriptCallback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    /** The script side's listener: it receives every message that native code sends. */
    public static void setScriptCallback(ICallback cb) {
        scriptCallback = cb;
    }

    public static void sendToScript(String type, String param) {
        if (scriptCallback != null) {
            scriptCallback.onScript(type, param);
        }
    }

    /** What the game script does to call native code. */
    public static void sendToNative(String type, String param) {
        if (callback != null) {
            callback.onScript(type, param);
        }
    }
}
