/*
 * Robolectric tests of sign-in, real-name checks, anti-addiction limits, payment, role reports,
 * exit and response decryption, run against the loopback PlatformServer through the game's script
 * bridge. Tests read SDK state from static fields: GowanService.mSession for the session, and
 * AntiAddictionSystemManager's needSystem and timer for the anti-addiction check. answerWith adds
 * a fixed server answer for one path, and each test that uses it removes that context in a finally
 * block. The server keeps accounts and each day's minutes between sign-ins, so minutes uploaded
 * before a logout still count after the next login.
 */
package com.alsanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.welvotia.platform.AccountActivity;
import com.welvotia.platform.GowanService;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.platform.entry.Session;
import com.welvotia.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.welvotia.server.PlatformServer;
import com.welvotia.utils.encode.EncoderUtil;
import com.welvotia.utils.httpdns.ResultInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SignInTest extends GameHarness {
    private static final String ORDER = "{\"productId\":\"gem60\",\"productName\":\"60 gems\",\"serverId\":3,\"serverName\":\"S3\",\"money\":\"%s\",\"orderNo\":\"cp-9\",\"roleId\":7,\"roleName\":\"hero\",\"roleLevel\":2}";

    private ResultInfo uploadMinutes(int minutes) {
        // The answer may arrive on another thread, so it is kept in an AtomicReference that
        // waitUntil polls until it is set.
        AtomicReference<ResultInfo> answer = new AtomicReference<ResultInfo>();
        // For an account that is unverified or under 18, the server adds these minutes to the
        // day's total and answers op_type 0 while time is left, or 1 once the 60 daily minutes are
        // used up.
        ApiClient.getInstance(game).sendAntiAddictionTime(minutes, null, "", answer::set);
        waitUntil("upload", () -> answer.get() != null);
        return answer.get();
    }

    private Object timer() throws Exception {
        return getStatic(AntiAddictionSystemManager.class, "timer");
    }

    @Test
    public void loginHandsUserToScriptAndKeepsSession() throws Exception {
        startGame();
        login();
        JSONObject user = new JSONObject(findScript("onLoginSuccess"));
        assertEquals(String.valueOf(GowanService.mSession.sessionId), user.getString("uid"));
        assertEquals("guest" + user.getString("uid"), user.getString("userName"));
        assertEquals(GowanService.mSession.sign, user.getString("token"));
        assertEquals(0, GowanService.mSession.realNameStatus);
        assertEquals(1, GowanService.mSession.loginRealNameCfg);

        // HttpServer sends a path to its longest matching context, so the /login context that
        // answerWith adds wins over the server's root handler until it is removed below.
        answerWith("login", "{\"code\":1003,\"msg\":\"账号已封禁\"}");
        try {
            send("login", "");
            JSONObject fail = new JSONObject(awaitScript("onLoginFail"));
            assertEquals(1003, fail.getInt("code"));
            assertEquals("账号已封禁", fail.getString("msg"));
        } finally {
            server.removeContext("/login");
        }
    }

    @Test
    public void realNameFirstWhenSessionAsksThenAntiAddictionAndRechargeLimit() throws Exception {
        signInVerified(ADULT_ID);
        assertEquals(1, GowanService.mSession.realNameStatus);
        waitUntil("adult check", () -> !AntiAddictionSystemManager.needSystem);
        // An adult's check clears needSystem, and the recharge-limit view opens because the server
        // asks for it while the account's limit is still 0.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(AccountActivity.VIEW_RECHARGE_LIMIT, next.getStringExtra(AccountActivity.EXTRA_VIEW));

        // Verified now: the next sign-in opens anti-addiction at once.
        send("logout", "");
        // Set back by hand so the wait below sees this sign-in's check, not the false left over
        // from the first one.
        AntiAddictionSystemManager.needSystem = true;
        login();
        waitUntil("adult check", () -> !AntiAddictionSystemManager.needSystem);
        assertEquals(AccountActivity.VIEW_RECHARGE_LIMIT, shadowOf(game).getNextStartedActivity().getStringExtra(AccountActivity.EXTRA_VIEW));
    }

    @Test
    public void logoutTellsScriptAndClosesSessionAndAntiAddiction() throws Exception {
        signInVerified(MINOR_ID);
        // Logout is sent only once the minor's timer exists, so a null timer afterwards shows that
        // logout cleared it.
        waitUntil("anti-addiction timer", () -> getStaticQuietly("timer") != null);
        toScript.clear();
        send("logout", "");
        assertEquals("", findScript("onLogoutSuccess"));
        assertNull(GowanService.mSession);
        assertNull(timer());
    }

    @Test
    public void minorWithUnderFiveMinutesLeftGetsExitDialogWhenTimeRunsOut() throws Exception {
        signInVerified(MINOR_ID);
        // The server works out the age from the eight characters at index 6 of the ID number, read
        // as a birth date, so this account is a minor.
        assertEquals(11, GowanService.mSession.age);
        waitUntil("anti-addiction timer", () -> getStaticQuietly("timer") != null);
        // 56 minutes leave at most 4 of the 60-minute day; op_type 0 confirms that some time
        // remains.
        assertEquals("0", new JSONObject(uploadMinutes(56).data).getString("op_type"));
        send("logout", "");
        login();
        waitUntil("anti-addiction answer", () -> getStaticQuietly("timer") != null);
        assertNull(hintDialog());
        // Advances the paused main looper's clock by four minutes and runs every task due in that
        // span, which includes the timer's expiry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        AlertDialog dialog = hintDialog();
        assertTrue(dialog.isShowing());
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void minorWithNoTimeLeftIsToldAndSignedOut() throws Exception {
        signInVerified(MINOR_ID);
        // 60 minutes fill the day, so the next sign-in's check answers op_type 1 with the used-up
        // message that the dialog shows.
        uploadMinutes(60);
        send("logout", "");
        login();
        waitUntil("the dialog", () -> hintDialog() != null);
        AlertDialog dialog = hintDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("游戏时间已用完"));
        // Cleared so that an onLogoutSuccess found below can only come from the dialog's button,
        // not from the logout sent earlier.
        toScript.clear();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", findScript("onLogoutSuccess"));
        assertNull(GowanService.mSession);
    }

    /** The latest dialog that is not a loading spinner. */
    private static AlertDialog hintDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so if a spinner was shown last this gives null rather
        // than the dialog shown before it.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /**
     * Rethrows reflection failures unchecked, so lambda conditions passed to waitUntil can call
     * it, unlike timer().
     */
    private Object getStaticQuietly(String name) {
        try {
            return getStatic(AntiAddictionSystemManager.class, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void payFailsUnpaidSucceedsPaidAndBadMoneyStartsNothing() throws Exception {
        startGame();
        login();
        send("pay", String.format(ORDER, "6"));
        JSONObject fail = new JSONObject(awaitScript("onPayFail"));
        // Without an override, the server answers every pay request with code 2001, which reaches
        // the script unchanged along with its message.
        assertEquals(2001, fail.getInt("code"));
        assertFalse(fail.getString("msg").isEmpty());

        answerWith("pay", "{\"code\":0,\"msg\":\"paid\"}");
        try {
            send("pay", String.format(ORDER, "6"));
            JSONObject order = new JSONObject(awaitScript("onPaySuccess"));
            assertEquals("cp-9", order.getString("cpOrderId"));
            assertEquals(6, order.getInt("amount"));
            assertEquals("3", order.getString("serverId"));
        } finally {
            server.removeContext("/pay");
        }
        toScript.clear();
        // A fractional money value throws; the sleep and idle give any request time to answer, so
        // an empty toScript shows no order was started.
        assertThrows(RuntimeException.class, () -> send("pay", String.format(ORDER, "10.5")));
        Thread.sleep(200);
        idle();
        assertTrue(toScript.isEmpty());
    }

    @Test
    public void roleEventsCreateLoginUpgradeReachServerOthersDoNot() throws Exception {
        startGame();
        login();
        // roleReports is static and shared by all tests, so it is emptied first.
        PlatformServer.roleReports.clear();
        String event = "{\"eventName\":\"%s\",\"serverId\":3,\"serverName\":\"S3\",\"roleId\":7,\"roleName\":\"hero\",\"roleLevel\":%d}";
        send("submitEvent", String.format(event, "logout", 1));
        send("submitEvent", String.format(event, "create", 1));
        send("submitEvent", String.format(event, "login", 1));
        send("submitEvent", String.format(event, "upgrade", 2));
        // The logout event is not reported, while create, login and upgrade each make one report;
        // the short wait before counting again would catch a late fourth report.
        waitUntil("three reports", () -> PlatformServer.roleReports.size() == 3);
        Thread.sleep(200);
        assertEquals(3, PlatformServer.roleReports.size());
        JSONObject upgrade = null;
        for (JSONObject report : PlatformServer.roleReports) {
            assertEquals(String.valueOf(GowanService.mSession.sessionId), report.getString("uid"));
            assertEquals("hero", report.getString("roleName"));
            if (report.getString("type").equals("upgrade")) {
                upgrade = report;
            }
        }
        assertEquals("2", upgrade.getString("roleLevel"));
        assertEquals("3", upgrade.getString("serverId"));
    }

    @Test
    public void exitAndBackKeyShowExitViewWhoseCancelKeepsGame() {
        startGame();
        send("exit", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertNull(findScript("onExitSuccess"));

        game.onBackPressed();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void encryptedResponseIsDecryptedWithKeyFromTimestamp() throws Exception {
        String md5 = EncoderUtil.encodeByMD5("1700000000");
        StringBuilder key = new StringBuilder();
        String doubled = md5 + md5;
        // Stepping by two over the doubled digest keeps as many characters as the digest has; for
        // a digest of even length this is its even-position characters twice over.
        for (int i = 0; i < doubled.length(); i += 2) {
            key.append(doubled.charAt(i));
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP keeps the Base64 text free of line breaks, so it can sit inside the JSON string.
        String d = Base64.encodeToString(cipher.doFinal("{\"op_type\":\"200\"}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        String response = "{\"code\":0,\"data\":{\"d\":\"" + d + "\",\"ts\":\"1700000000\"}}";
        startGame();
        assertEquals("{\"op_type\":\"200\"}", AntiAddictionSystemManager.getInstance(game).decryptResponseResult(response));
    }

    @Test
    public void sessionJsonRoundTrips() {
        Session session = new Session();
        session.sessionId = 4000000042L;
        session.userName = "guest100042";
        session.money = 12.5;
        session.autoLogin = 1;
        session.sign = "s1";
        session.real_pi = "pi";
        Session copy = new Session();
        copy.parseJson(session.buildJson());
        assertEquals(session.sessionId, copy.sessionId);
        assertEquals(session.userName, copy.userName);
        assertEquals(session.money, copy.money, 0);
        assertEquals(session.autoLogin, copy.autoLogin);
        assertEquals(session.sign, copy.sign);
        assertEquals(session.real_pi, copy.real_pi);
        assertNull(copy.password);
        // Parsing an empty object replaces the earlier values with defaults instead of keeping
        // them: 0 for the id and null for the name.
        copy.parseJson(new JSONObject());
        assertEquals(0, copy.sessionId);
        assertNull(copy.userName);
    }
}
