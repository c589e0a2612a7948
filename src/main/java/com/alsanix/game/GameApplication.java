/*
 * Forwards each application lifecycle event to SDKWrapper before the parent class handles it:
 * attaching the base context, creation, configuration changes and termination. The wrapper
 * therefore sees every event ahead of JHApplication's own handling.
 */
package com.alsanix.game;

import android.content.Context;
import android.content.res.Configuration;

import com.cocos.service.SDKWrapper;
import com.welvotia.common.JHApplication;

public class GameApplication extends JHApplication {

    @Override
    public void onCreate() {
        SDKWrapper.shared().onAppCreate(this);
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        SDKWrapper.shared().onAppAttachBaseContext(this,base);
        super.attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onAppConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        SDKWrapper.shared().onTerminate(this);
        super.onTerminate();
    }
}
