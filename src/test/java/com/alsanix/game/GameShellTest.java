/*
 * Robolectric tests that drive the game activity as the game script would, by sending bridge
 * messages, then check what native code answers, which activities start and what is logged. Each
 * test first brings the game up through the base harness, with launch for a chosen launch URI and
 * startGame otherwise. Answers are read from toScript, where findScript gives a message's payload,
 * or null when none was sent. The static flag calledOnUiThread is shared with markCalled, which
 * native code runs by name.
 */
package com.alsanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.alsanix.bridge.AlsaNixBridge;
import com.cocos.lib.JsbBridge;
import com.welvotia.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class GameShellTest extends GameHarness {
    /**
     * Static because markCalled is static and is reached by class and method name, not through a
     * test instance; it lasts between tests, so the test that checks it resets it first.
     */
    private static boolean calledOnUiThread;

    /**
     * Stores whether the caller is on the main looper thread, so a true flag proves both that the
     * method ran and where it ran.
     */
    public static void markCalled() {
        calledOnUiThread = Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void startOpensGameWithLaunchUriAndReportsIt() throws Exception {
        launch(Uri.parse("alsanix://open?id=1"));
        assertEquals("alsanix://open?id=1", game.getIntent().getDataString());
        JSONObject intent = new JSONObject(findScript("onNewIntent"));
        // isCreate is true for the URI reported when the activity is created; the warm deeplink
        // test sees false for one delivered to a running game.
        assertTrue(intent.getBoolean("isCreate"));
        assertEquals("alsanix://open?id=1", intent.getString("uri"));
    }

    @Test
    public void initSdkWaitsForInitThenAnswersAtOnce() throws Exception {
        launch(null);
        JsbBridge.sendToNative("initSDK", "");
        // No answer yet: the request waits on SDK init that only finishes once idle() runs pending
        // work, and then onInitSuccess arrives without a second request.
        assertNull(findScript("onInitSuccess"));
        idle();
        JSONObject config = new JSONObject(findScript("onInitSuccess"));
        assertEquals("10086", config.getString("app_id"));
        assertEquals(4, config.length());
        send("initSDK", "");
        assertEquals(2, toScript.stream().filter(m -> m.startsWith("onInitSuccess")).count());
    }

    @Test
    public void initSdkAfterFailedInitStartsInitAgain() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the device look offline, so the init started by launch
        // fails; the saved NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch(null);
        idle();
        assertEquals("", findScript("onInitFail"));
        shadowOf(cm).setActiveNetworkInfo(online);
        JsbBridge.sendToNative("initSDK", "");
        send("initSDK", "");
        assertTrue(findScript("onInitSuccess").contains("server_url"));
        // Two requests after the failure lead to just one onInitSuccess, and its config includes
        // server_url.
        assertEquals(1, toScript.stream().filter(m -> m.startsWith("onInitSuccess")).count());
    }

    @Test
    public void deeplinkGoesToLauncherBeforeLaunchAndToRunningGameAfter() throws Exception {
        Uri uri = Uri.parse("alsanix://gift?code=7");
        DeeplinkActivity cold = Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent next = shadowOf(cold).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uri, next.getData());
        assertTrue(cold.isFinishing());

        startGame();
        DeeplinkActivity warm = Robolectric.buildActivity(DeeplinkActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent toGame = shadowOf(warm).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), toGame.getComponent().getClassName());
        // Robolectric only records the started intent and does not deliver it, so it is passed to
        // the running game by hand, which reports it with isCreate false.
        controller.newIntent(toGame);
        JSONObject reported = new JSONObject(findScript("onNewIntent"));
        assertFalse(reported.getBoolean("isCreate"));
        assertEquals(uri.toString(), reported.getString("uri"));
    }

    @Test
    public void scriptMessageOfUnknownTypeFails() {
        startGame();
        // The stub bridge calls native code on this thread, so the error for an unknown type
        // reaches the test as a RuntimeException.
        assertThrows(RuntimeException.class, () -> JsbBridge.sendToNative("noSuchCommand", ""));
    }

    @Test
    public void ylConfigGivesValueOrEmpty() {
        startGame();
        assertEquals("welvotia", AlsaNixBridge.getYLConfig("channel"));
        assertEquals("", AlsaNixBridge.getYLConfig("missing"));
    }

    @Test
    public void callOnUiThreadRunsNamedStaticMethod() {
        startGame();
        calledOnUiThread = false;
        send("callOnUiThread", "{\"className\":\"com.alsanix.game.GameShellTest\",\"funcName\":\"markCalled\"}");
        assertTrue(calledOnUiThread);
        send("callOnUiThread", "{\"className\":\"com.alsanix.thridpart.ReportUtils\",\"funcName\":\"trackUpdateBegin\"}");
        // A method name the class lacks throws, while an existing one such as trackUpdateBegin
        // runs without error.
        assertThrows(RuntimeException.class, () -> send("callOnUiThread", "{\"className\":\"com.alsanix.thridpart.ReportUtils\",\"funcName\":\"nothing\"}"));
    }

    @Test
    public void openUrlStartsViewIntent() {
        startGame();
        send("openURL", "https://example.com/page");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
    }

    @Test
    public void logOnlyCommandsAndSceneTagRunWithoutAnswer() {
        startGame();
        String[] commands = {"switchAccount", "setCADPAVisible", "showShareDialog", "openShare", "updateGame", "openReview",
                "showAchievements", "setToastEnable", "achievementIncrement", "achievementUnlock", "momentOpen", "fetchNotification"};
        int before = toScript.size();
        for (String command : commands) {
            send(command, "{}");
        }
        send("setUserSceneTag", "");
        send("setUserSceneTag", "12");
        assertEquals(before, toScript.size());
        assertThrows(RuntimeException.class, () -> send("setUserSceneTag", "x"));
    }

    @Test
    public void activityEventsReachSdkAndPauseUploadsPlayTime() throws Exception {
        startGame();
        send("login", "");
        awaitScript("onLoginSuccess");
        // setStatic writes the manager's static field reflectively, so the upload on pause carries
        // exactly 7 minutes.
        setStatic(AntiAddictionSystemManager.class, "min", 7);
        controller.pause();
        // The minor's 60 minutes less the 7 uploaded, in seconds, as the upload's answer logs it.
        waitUntil("the upload", () -> ShadowLog.getLogsForTag("welvotia-func").stream().anyMatch(l -> l.msg.contains("\"surplus_time\":3180")));
        // The remaining lifecycle steps, including a second pause and destroy, carry no
        // assertions; the test fails only if one of them throws.
        controller.stop().restart().start().resume().pause().stop().destroy();
    }
}
