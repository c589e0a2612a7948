/*
 * Forwards each lifecycle, result, permission, configuration, memory and back-press event of the
 * game's activity to the SDKWrapper singleton. Every override except onBackPressed calls super
 * first, so the platform's own handling runs before the SDK sees the event. In onCreate the
 * wrapper first records this activity as its current one, and only then is the script bridge
 * initialised.
 */
package com.alsanix.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.alsanix.bridge.AlsaNixBridge;
import com.cocos.service.SDKWrapper;

/**
 * The game's activity: the engine's script bridge is joined here and every activity event is
 * handed to SDKWrapper.
 */
public class GameActivity extends Activity {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached to the activity before the SDK receives it, or SDK
        // code using this activity's resources would see none yet.
        super.attachBaseContext(base);
        SDKWrapper.shared().attachBaseContext(base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().onCreate(this, savedInstanceState);
        // Runs after SDKWrapper.onCreate, so by now the wrapper's getActivity returns this
        // activity.
        AlsaNixBridge.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKWrapper.shared().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return this newest one rather than
        // the launch intent.
        setIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKWrapper.shared().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKWrapper.shared().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKWrapper.shared().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKWrapper.shared().onLowMemory();
    }

    // The SDK decides: its exit view, or the process ends.
    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish here on its own.
        SDKWrapper.shared().onBackPressed();
    }
}
