/*
 * Holds one PublishSDK behind the SDKInterface contract and forwards application-level and
 * activity-level events to it one for one, so the game's activity and application only talk to
 * this singleton. The only state it keeps itself is the current activity, recorded by preInit and
 * onCreate before the call is passed on, so SDK code reached during those calls can already read
 * it through getActivity. Application events carry the Application as an argument.
 */
package com.cocos.service;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alsanix.thridpart.PublishSDK;

/**
 * Hands the application and activity events to the publishing SDK.
 */
public class SDKWrapper {

    /**
     * Invoked by the SDK when its pre-initialisation is done; what counts as done is up to the
     * SDK.
     */
    public interface PreInitCallback {
        void callback();
    }

    /**
     * The full set of hooks a publishing SDK must accept; PublishSDK implements it, since it is
     * assigned to a field of this type.
     */
    public interface SDKInterface {
        void onAppCreate(Application application);
        void attachBaseContext(Context baseContext);
        void onAppAttachBaseContext(Application application, Context baseContext);
        void preInit(PreInitCallback callback);
        void onCreate(Context context, Bundle savedInstanceState);
        void onAppConfigurationChanged(Application application, Configuration newConfig);
        void onLowMemory();
        void onTerminate(Application application);
        void onStart();
        void onPause();
        void onResume();
        void onStop();
        void onDestroy();
        void onRestart();
        void onNewIntent(Intent intent);
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void onSaveInstanceState(Bundle outState);
        void onRestoreInstanceState(Bundle savedInstanceState);
        void onConfigurationChanged(Configuration newConfig);
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
        void onBackPressed();
    }

    private static SDKWrapper instance;

    /**
     * Created lazily on first use; all callers share this one instance and hence one PublishSDK.
     */
    public static SDKWrapper shared() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    /**
     * Built together with the wrapper, so the first shared() call also constructs the SDK.
     */
    private final SDKInterface sdk = new PublishSDK();
    /**
     * Null until preInit or onCreate runs; each of those calls overwrites it with the latest
     * activity.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void onAppCreate(Application application) {
        sdk.onAppCreate(application);
    }

    public void onAppAttachBaseContext(Application application, Context baseContext) {
        sdk.onAppAttachBaseContext(application, baseContext);
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        sdk.onAppConfigurationChanged(application, newConfig);
    }

    public void onTerminate(Application application) {
        sdk.onTerminate(application);
    }

    public void preInit(Activity activity, PreInitCallback callback) {
        this.activity = activity;
        sdk.preInit(callback);
    }

    /**
     * Called from the activity's attachBaseContext, which comes before onCreate, so at that point
     * activity may still be null.
     */
    public void attachBaseContext(Context baseContext) {
        sdk.attachBaseContext(baseContext);
    }

    /**
     * The activity is stored before forwarding, so anything the SDK does inside onCreate can
     * already reach it through getActivity.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        sdk.onCreate(activity, savedInstanceState);
    }

    public void onLowMemory() {
        sdk.onLowMemory();
    }

    public void onStart() {
        sdk.onStart();
    }

    public void onPause() {
        sdk.onPause();
    }

    public void onResume() {
        sdk.onResume();
    }

    public void onStop() {
        sdk.onStop();
    }

    public void onDestroy() {
        sdk.onDestroy();
    }

    public void onRestart() {
        sdk.onRestart();
    }

    public void onNewIntent(Intent intent) {
        sdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        sdk.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        sdk.onRestoreInstanceState(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onBackPressed() {
        sdk.onBackPressed();
    }
}
