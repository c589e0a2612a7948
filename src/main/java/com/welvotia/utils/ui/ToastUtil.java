/*
 * Single shared toast helper: init stores the application context of whatever context it gets, and
 * showToast shows a short toast only after that, doing nothing before.
 */
package com.welvotia.utils.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil toastUtil = new ToastUtil();
    private Context context;

    public static ToastUtil getToastUtil() {
        return toastUtil;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
