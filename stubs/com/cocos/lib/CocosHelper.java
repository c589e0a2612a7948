// Stand-in for the Cocos engine helper: the stand-in has no game thread, so the task runs at once
// on the calling thread.
package com.cocos.lib;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        runnable.run();
    }
}
