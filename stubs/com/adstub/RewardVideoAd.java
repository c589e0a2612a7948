// Stand-in for the video ad network's SDK: no ad is fetched or drawn; show plays the ad's events
// (show, expose, complete, reward, close) in turn on the main thread.
package com.adstub;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardVideoAd {
    public interface Listener {
        void onShow();
        void onExpose();
        void onComplete();
        void onReward();
        void onClose();
    }

    private final String appId;

    public RewardVideoAd(String appId) {
        this.appId = appId;
    }

    public void show(String placementId, final Listener listener) {
        Log.i("RewardVideoAd", "app " + appId + " shows placement " + placementId);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(listener::onShow);
        handler.post(listener::onExpose);
        handler.post(listener::onComplete);
        handler.post(listener::onReward);
        handler.post(listener::onClose);
    }
}
