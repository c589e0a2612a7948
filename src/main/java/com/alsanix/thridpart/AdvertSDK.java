/*
 * Wraps a rewarded-video ad for the game. initVideoAd parses a JSON string into an app ID and
 * builds the RewardVideoAd. showVideoAd parses the placement from another JSON string and shows
 * the ad. Each listener event goes to a public method that logs it and forwards it to
 * AlsaNixBridge as a status, reward or close notice. initVideoAd must run first for any ad to
 * show.
 */
package com.alsanix.thridpart;

import android.util.Log;

import com.adstub.RewardVideoAd;
import com.alsanix.bridge.AlsaNixBridge;
import com.google.gson.Gson;

public class AdvertSDK {
    private static final String TAG = AdvertSDK.class.getSimpleName();

    private static AdvertSDK instance;
    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AdvertSDK getInstance(){
        if(instance == null){
            instance = new AdvertSDK();
        }
        return instance;
    }

    /**
     * Parsed from showVideoAd's JSON; only placementId is passed on to the ad.
     */
    private class ADShowParam{
        String placementId = "";           //广告位ID
        String uid = "";                   //激励用户ID
        String extra = "";                 //自定义服务端回传参数
        String isServerVerify = "";        //是否服务器验证
        int adPlatform = 0;                //广告平台
        String isMuted = "";               //是否静音播放广告
    }

    private class ADInitParam{
        String appId = "";                 //广告应用ID
        int channel = 14;                  //渠道:默认14
    }

    /**
     * Replaced on each initVideoAd call, so a later call drops the earlier ad object.
     */
    private RewardVideoAd videoAd;

    public void initVideoAd(String param){
        ADInitParam initParam = new Gson().fromJson(param, ADInitParam.class);
        videoAd = new RewardVideoAd(initParam.appId);
    }

    /**
     * Before initVideoAd the game is told that no ad is ready.
     */
    public void showVideoAd(String param){
        ADShowParam showParam = new Gson().fromJson(param, ADShowParam.class);
        if(videoAd == null){
            AlsaNixBridge.onAdNotReady("");
            return;
        }
        videoAd.show(showParam.placementId, new RewardVideoAd.Listener() {
            @Override
            public void onShow() {
                onADShow();
            }

            @Override
            public void onExpose() {
                onADExpose();
            }

            @Override
            public void onComplete() {
                onVideoComplete();
            }

            @Override
            public void onReward() {
                // Qualified with AdvertSDK.this because a bare onReward() here would call this
                // listener method itself and recurse.
                AdvertSDK.this.onReward();
            }

            @Override
            public void onClose() {
                onADClose();
            }
        });
    }

    public void onADShow(){
        Log.i(TAG,"onADShow");
        AlsaNixBridge.onAdStatus("show");
    }

    public void onADExpose(){
        Log.i(TAG,"onADExpose");
        AlsaNixBridge.onAdStatus("expose");
    }

    public void onReward(){
        AlsaNixBridge.onAdRewarded("");
    }

    public void onADClick(){
        Log.i(TAG,"onADClick");
        AlsaNixBridge.onAdStatus("click");
    }

    public void onVideoComplete(){
        Log.i(TAG,"onVideoComplete");
        AlsaNixBridge.onAdStatus("complete");
    }

    public void onADClose(){
        Log.i(TAG,"onADClose");
        AlsaNixBridge.onAdClosed("");
    }
}
