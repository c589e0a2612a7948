// Stand-in for the Cocos engine's script bridge (no engine, no scenes): the native side registers
// ICallback with setCallback and answers with sendToScript; sendToNative plays the game script.
package com.cocos.lib;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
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

    public static void sendToScript(String arg0, String arg1) {
        if (scriptCallback != null) {
            scriptCallback.onScript(arg0, arg1);
        }
    }

    /** What the game script does to call native code. */
    public static void sendToNative(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
