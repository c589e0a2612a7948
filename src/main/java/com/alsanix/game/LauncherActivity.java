/*
 * Sets a static flag that DeeplinkActivity reads, waits 100 ms on a handler bound to the main
 * looper, then asks SDKWrapper to pre-initialise. GameActivity starts with the launch URI only
 * inside the pre-init callback, so the game cannot open before pre-init reports back. The flag is
 * set here and never reset, so it stays true while the process lives.
 */
package com.alsanix.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.cocos.service.R;
import com.cocos.service.SDKWrapper;

public class LauncherActivity extends Activity {

    public static boolean isLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLaunched = true;

        final Uri uri = getIntent().getData();
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SDKWrapper.shared().preInit(LauncherActivity.this, new SDKWrapper.PreInitCallback() {
                    @Override
                    public void callback() {
                        Intent intent = new Intent(LauncherActivity.this, GameActivity.class);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                        // Called right after finish so that the given enter and exit animations
                        // replace the default transition.
                        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
                    }
                });
            }
        }, 100L);
    }
}
