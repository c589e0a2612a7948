/*
 * Dialog with a number field above one button: the caller sets the button's label with setAction
 * and its click handler with setActionClick, and reads the typed amount through getLimit.
 */
package com.welvotia.platform.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A dialog to type an amount, with one action button. */
public class SetLimitDialog extends Dialog {
    private final EditText etLimit;
    private final Button btnAction;

    public SetLimitDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        etLimit = new EditText(context);
        // The number input type asks the keyboard for digits.
        etLimit.setInputType(InputType.TYPE_CLASS_NUMBER);
        btnAction = new Button(context);
        layout.addView(etLimit);
        layout.addView(btnAction);
        setContentView(layout);
    }

    public void setAction(String text) {
        btnAction.setText(text);
    }

    public void setActionClick(View.OnClickListener listener) {
        btnAction.setOnClickListener(listener);
    }

    public String getLimit() {
        // Trimmed but not parsed: an empty or all-space field yields an empty string, so callers
        // must check for that before converting.
        return etLimit.getText().toString().trim();
    }
}
