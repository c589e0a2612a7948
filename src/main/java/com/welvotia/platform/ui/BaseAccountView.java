/*
 * Base of the screens that AccountActivity stacks: each constructor lays children out vertically
 * and remembers the hosting AccountActivity when there is one. Subclasses show errors and
 * confirmations through a modal hint dialog whose only button runs an optional callback.
 */
package com.welvotia.platform.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welvotia.platform.AccountActivity;

/** Base of the screens that AccountActivity stacks: its activity, a loading dialog, hint dialogs. */
public class BaseAccountView extends LinearLayout {

    public interface HintDialogCallback {
        void dismiss();
    }

    /**
     * Null when the view is created with any context other than an AccountActivity, so subclasses
     * must check before using it.
     */
    protected AccountActivity accountActivity;
    protected Dialog loadDialog;

    public BaseAccountView(Context context) {
        super(context);
        init(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors, so the vertical layout and the activity link hold however
     * the view is inflated.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        if (context instanceof AccountActivity) {
            accountActivity = (AccountActivity) context;
        }
    }

    public void showRealNameErr() {
        showHint("实名认证失败，请稍后重试", null);
    }

    public void showRechargeLimitErr() {
        showHint("充值限额设置失败，请稍后重试", null);
    }

    public void showRechargeLimitOk(HintDialogCallback callback) {
        showHint("充值限额设置成功", callback);
    }

    private void showHint(String msg, final HintDialogCallback callback) {
        // Not cancelable, so the dialog closes only through its button and the callback always
        // runs when one is given.
        new AlertDialog.Builder(getContext()).setTitle("温馨提示").setMessage(msg).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null callback just closes the dialog, as the error hints do.
                        if (callback != null) {
                            callback.dismiss();
                        }
                    }
                }).show();
    }
}
