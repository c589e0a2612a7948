/*
 * Shows the account screens one at a time from a stack of views: the view named in the launch
 * intent is pushed first, later screens may push more, and back pops to the previous one. When the
 * stack empties the activity finishes. A recharge-limit view is told to cancel as it is popped.
 */
package com.welvotia.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.welvotia.platform.ui.RealNameView;
import com.welvotia.platform.ui.RechargeLimitView;

import java.util.Stack;

/** Hosts the account screens as a stack of views; back pops one, the last one pop finishes. */
public class AccountActivity extends Activity {
    /**
     * Intent extra keys; the values come from start, which is the one place shown that fills them.
     */
    public static final String EXTRA_VIEW = "view";
    public static final String EXTRA_POS = "pos";
    public static final String VIEW_REAL_NAME = "realName";
    public static final String VIEW_RECHARGE_LIMIT = "rechargeLimit";

    /**
     * Its top is the view on screen; the views beneath stay alive so they can be shown again after
     * a pop.
     */
    private final Stack<View> viewStack = new Stack<View>();
    private FrameLayout container;

    public static void start(Activity activity, String view, String pos) {
        Intent intent = new Intent(activity, AccountActivity.class);
        intent.putExtra(EXTRA_VIEW, view);
        // pos may be null, as it is for the recharge-limit screen.
        intent.putExtra(EXTRA_POS, pos);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        String view = getIntent().getStringExtra(EXTRA_VIEW);
        // Any other or missing view name finishes at once, so a bad launch shows nothing.
        if (VIEW_REAL_NAME.equals(view)) {
            // The activity is passed both as context and as activity, along with the pos string,
            // e.g. "2" from the sign-in flow.
            pushViewToStack(new RealNameView(this, this, getIntent().getStringExtra(EXTRA_POS)));
        } else if (VIEW_RECHARGE_LIMIT.equals(view)) {
            pushViewToStack(new RechargeLimitView(this));
        } else {
            finish();
        }
    }

    public void pushViewToStack(View view) {
        viewStack.push(view);
        // Only the top view is attached; the one beneath is detached but kept on the stack.
        container.removeAllViews();
        container.addView(view);
    }

    /** A recharge-limit view that is left posts "-1" when its switch is off. */
    public void popViewFromStack() {
        // Popping an empty stack still runs the rest, so the activity finishes.
        if (!viewStack.isEmpty()) {
            View top = viewStack.pop();
            if (top instanceof RechargeLimitView) {
                ((RechargeLimitView) top).cancelRechargeLimit();
            }
        }
        container.removeAllViews();
        if (viewStack.isEmpty()) {
            finish();
        } else {
            // The previous view is attached again in whatever state it was left.
            container.addView(viewStack.peek());
        }
    }

    public void finishResult(int resultCode) {
        // Finishes directly, so the views left on the stack are dropped without a recharge-limit
        // cancel.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        popViewFromStack();
    }
}
