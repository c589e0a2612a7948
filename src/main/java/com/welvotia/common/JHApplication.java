package com.welvotia.common;

import android.app.Application;

import com.welvotia.utils.ui.ToastUtil;

/** The publisher's Application: the SDK's toasts use its context. */
public class JHApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.getToastUtil().init(this);
    }
}
