/*
 * Small Android helpers: a debug-level log call, and loading an asset as Properties decoded as
 * UTF-8, so non-ASCII values keep their characters.
 */
package com.alsanix.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Utils {

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Reads an asset in "key=value" form; a missing or unreadable asset gives empty Properties.
     */
    public static Properties readIniFileAsProperties(Context context, String assetName) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when load throws.
        try (InputStream in = context.getAssets().open(assetName)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The error is logged and swallowed, so a caller can't tell a failed read from an
            // asset with no keys.
            Log.e("Utils", "read " + assetName + " failed", e);
        }
        return properties;
    }
}
