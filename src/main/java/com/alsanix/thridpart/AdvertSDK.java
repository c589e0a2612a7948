package com.alsanix.thridpart;

import android.util.Log;

import com.alsanix.bridge.AlsaNixBridge;

public class AdvertSDK {
    private static final String TAG = AdvertSDK.class.getSimpleName();

    private static AdvertSDK instance;
    /**
     * Created on the first call and then reused; every later call returns the same object.
     */
    public static AdvertSDK getInstance(){
        if(instance == null){
            instance = new AdvertSDK();
        }
        return instance;
    }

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

    public void initVideoAd(String param){
    }

    public void showVideoAd(String param){
    }

    /**
     * Each ad event is logged and passed on to the game as a status word through the bridge.
     */
    public void onADShow(){
        Log.i(TAG,"onADShow");
        AlsaNixBridge.onAdStatus("show");
    }

    public void onADExpose(){
        Log.i(TAG,"onADExpose");
        AlsaNixBridge.onAdStatus("expose");
    }

    /**
     * Reward and close have their own bridge calls, each sent with an empty payload.
     */
    public void onReward(){
        AlsaNixBridge.onAdRewarded("");
    }

    public void onADClick(){
        Log.i(TAG,"onADClick");
        AlsaNixBridge.onAdStatus("click");
    }

    public void onVideoComplete(){
        Log.i(TAG,"onVideoComplete");
        AlsaNixBridge.onAdStatus("clicked");
    }

    public void onADClose(){
        Log.i(TAG,"onADClose");
        AlsaNixBridge.onAdClosed("");
    }
}
