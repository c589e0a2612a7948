/*
 * Drives the account screens against the platform server: real-name input checks, success and a
 * server refusal, then recharge limits picked from a list, typed into the custom dialog, or
 * switched off. Each test signs in through the harness, opens the AccountActivity the game
 * started, clicks its views, and polls with waitUntil wherever an answer arrives later; results
 * are read from GowanService.mSession.
 */
package com.alsanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotia.platform.AccountActivity;
import com.welvotia.platform.GowanService;
import com.welvotia.platform.ui.dialog.ListDialog;
import com.welvotia.platform.ui.dialog.SetLimitDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends GameHarness {

    /**
     * Only for input the activity rejects locally: the expected toast text appears and no dialog
     * has been shown at all.
     */
    private void assertToastAndNothingSent(AccountActivity account, String name, String card, String toast) {
        postRealName(account, name, card);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void realNameChecksInputThenVerifiesAndFinishes() {
        startGame();
        login();
        // peek rather than get, so openAccountActivity below can still take the same started
        // intent.
        assertEquals("2", shadowOf(game).peekNextStartedActivity().getStringExtra(AccountActivity.EXTRA_POS));
        AccountActivity account = openAccountActivity(AccountActivity.VIEW_REAL_NAME);
        // Each case breaks one field: empty name, empty card, a card equal to ADULT_ID except its
        // last character, and one whose birth date would be February 30; all but the first two
        // show the same "ID number incorrect" toast.
        assertToastAndNothingSent(account, "", ADULT_ID, "姓名不能为空");
        assertToastAndNothingSent(account, "张三", "", "身份证号不能为空");
        assertToastAndNothingSent(account, "张三", "110101199003071234", "身份证号不正确");
        assertToastAndNothingSent(account, "张三", "110101199002301236", "身份证号不正确");
        // None of the rejected attempts changed the session's real-name status.
        assertEquals(0, GowanService.mSession.realNameStatus);

        postRealName(account, "张三", ADULT_ID);
        // The success view's OK button appears only after the server has answered, so the test
        // polls for it rather than idling once.
        waitUntil("success page", () -> account.findViewById(R.id.gowan_btn_ok) != null);
        assertEquals(1, GowanService.mSession.realNameStatus);
        // The expected age is computed from the birth date inside ADULT_ID to today in whole
        // years, so the assertion holds on any day.
        assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), GowanService.mSession.age);
        // On success the input container is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.gowan_edit_container).getVisibility());
        account.findViewById(R.id.gowan_btn_ok).performClick();
        assertTrue(account.isFinishing());
        // Result code 0 is the value of RESULT_CANCELED.
        assertEquals(0, shadowOf(account).getResultCode());
    }

    @Test
    public void realNameRefusedByServerShowsItsMessage() {
        startGame();
        login();
        AccountActivity account = openAccountActivity(AccountActivity.VIEW_REAL_NAME);
        // Overrides the real_name answer with an error code and message; the finally removes the
        // override even if the wait times out.
        answerWith("real_name", "{\"code\":1005,\"msg\":\"认证服务繁忙\"}");
        try {
            postRealName(account, "张三", ADULT_ID);
            waitUntil("the refusal", () -> "认证服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.removeContext("/real_name");
        }
        // A refusal leaves the status at 0 and never shows the success view.
        assertEquals(0, GowanService.mSession.realNameStatus);
        assertNull(account.findViewById(R.id.gowan_btn_ok));
    }

    /** The recharge-limit screen that follows the real name, once its choices are loaded. */
    private AccountActivity openRechargeLimit() {
        AccountActivity account = openAccountActivity(AccountActivity.VIEW_RECHARGE_LIMIT);
        // The money label is filled only once the choices have loaded, so a non-empty label marks
        // the screen ready.
        waitUntil("choices", () -> money(account).length() > 0);
        return account;
    }

    private static String money(Activity account) {
        return ((TextView) account.findViewById(R.id.gowan_sp_money)).getText().toString();
    }

    private static List<String> choices(Activity account) {
        // Clicking the money row opens a ListDialog; its ListView is the only child of the
        // dialog's content frame because ListDialog set it as the content view.
        account.findViewById(R.id.gowan_rl_money).performClick();
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are read from the adapter, so no layout pass is needed.
            items.add((String) list.getAdapter().getItem(i));
        }
        return items;
    }

    private static void pick(int position) {
        ListDialog dialog = (ListDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // performItemClick calls the dialog's item listener with this position; the null view is
        // acceptable for that listener call.
        list.performItemClick(null, position, position);
    }

    private void postAndConfirm(AccountActivity account) {
        account.findViewById(R.id.gowan_btn_post).performClick();
        // The post is answered asynchronously: wait for the alert whose message reads "recharge
        // limit set successfully", then its positive button, plus an idle, finishes the activity.
        waitUntil("the OK dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "充值限额设置成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(account.isFinishing());
    }

    @Test
    public void rechargeLimitPickedIsPostedAndKept() {
        signInVerified(ADULT_ID);
        AccountActivity account = openRechargeLimit();
        // Before any choice the label reads "not set", and posting only toasts a request to choose
        // an amount.
        assertEquals("未设置", money(account));
        account.findViewById(R.id.gowan_btn_post).performClick();
        assertEquals("请选择额度", ShadowToast.getTextOfLatestToast());

        // Three fixed amounts, an unlimited entry and a custom entry; index 1 is 200.
        assertEquals(List.of("100", "200", "500", "不限额", "自定义"), choices(account));
        pick(1);
        // Picking updates the label to "current limit: 200".
        assertEquals("当前额度：200", money(account));
        postAndConfirm(account);
        assertEquals(200, GowanService.mSession.chargeLimit);

        // A fresh screen from the same intent lists the saved limit as an extra first row, and a
        // logout plus new login reads 200 back from the server.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class, account.getIntent()).setup().get();
        waitUntil("choices", () -> money(again).length() > 0);
        assertEquals(List.of("当前额度：200", "100", "200", "500", "不限额", "自定义"), choices(again));
        send("logout", "");
        login();
        assertEquals(200, GowanService.mSession.chargeLimit);
    }

    @Test
    public void rechargeLimitCustomAmountThroughLimitDialog() {
        signInVerified(ADULT_ID);
        AccountActivity account = openRechargeLimit();
        // Opens the list only to pick index 4, the custom entry, which opens a SetLimitDialog.
        choices(account);
        pick(4);
        SetLimitDialog dialog = (SetLimitDialog) ShadowDialog.getLatestDialog();
        LinearLayout layout = (LinearLayout) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Children follow SetLimitDialog's layout order: the field at 0, the button at 1.
        Button action = (Button) layout.getChildAt(1);
        assertEquals("确定", action.getText().toString());
        action.performClick();
        // An empty field only toasts "please enter an amount" and keeps the dialog open; a typed
        // 300 closes it and updates the label.
        assertEquals("请输入额度", ShadowToast.getTextOfLatestToast());
        ((EditText) layout.getChildAt(0)).setText("300");
        action.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("当前额度：300", money(account));
        postAndConfirm(account);
        assertEquals(300, GowanService.mSession.chargeLimit);
    }

    @Test
    public void rechargeLimitSwitchedOffAndLeftPostsNoLimit() {
        signInVerified(ADULT_ID);
        AccountActivity account = openRechargeLimit();
        // The switch hides the amount row; leaving with back still posts, after which the
        // session's chargeLimit is -1.
        account.findViewById(R.id.gowan_ib_switch).performClick();
        assertEquals(View.GONE, account.findViewById(R.id.gowan_rl_money).getVisibility());
        account.onBackPressed();
        waitUntil("the post", () -> GowanService.mSession.chargeLimit == -1);
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("充值限额设置成功", String.valueOf(shadowOf(ok).getMessage()));
        assertTrue(account.isFinishing());
    }
}
