/*
 * Passes the incoming intent's data URI to LauncherActivity while LauncherActivity.isLaunched is
 * still false, and straight to GameActivity once it is true. It then finishes at once, showing
 * nothing of its own.
 */
package com.alsanix.game;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class DeeplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (!LauncherActivity.isLaunched){
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, GameActivity.class);
            intent.setData(uri);
            startActivity(intent);
        }
        finish();
    }
}
