package com.welvotia.platform;

import com.welvotia.platform.entry.Session;

/** The platform's shared state: the signed-in session and the callback of the account screens. */
public class GowanService {

    public interface CommonCallBack {
        void realNameOnFinish(int age);
    }

    public static Session mSession;
    public static CommonCallBack commonCallBack;
}
