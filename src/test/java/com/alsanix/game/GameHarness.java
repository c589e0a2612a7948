package com.alsanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.alsanix.thridpart.AdvertSDK;
import com.alsanix.utils.Utils;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;
import com.sun.net.httpserver.HttpServer;
import com.welvotia.common.JHSDK;
import com.welvotia.platform.AccountActivity;
import com.welvotia.platform.GowanService;
import com.welvotia.platform.SdkCenterManger;
import com.welvotia.platform.api.ApiClient;
import com.welvotia.platform.api.ApiClientAccount;
import com.welvotia.platform.sdkfuntion.AntiAddictionSystem.AntiAddictionSystemManager;
import com.welvotia.server.PlatformServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would (LauncherActivity, then GameActivity), with the platform
 * stand-in server running, a new device id each test, and the script's side collecting what
 * native code sends it ("type param" each).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    static final String ADULT_ID = "110101199003071233";
    static final String MINOR_ID = "11010120150307123X";
    protected final List<String> toScript = new ArrayList<String>();
    protected HttpServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void setUpGame() throws Exception {
        resetStatics();
        String url = Utils.readIniFileAsProperties(RuntimeEnvironment.getApplication(), "jhsdkconf.ini").getProperty("server_url");
        server = PlatformServer.start(URI.create(url).getPort());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
        JsbBridge.setScriptCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String type, String param) {
                toScript.add(type + " " + param);
            }
        });
    }

    @After
    public void stopTimer() throws Exception {
        Timer timer = (Timer) getStatic(AntiAddictionSystemManager.class, "timer");
        if (timer != null) {
            timer.cancel();
        }
    }

    /** The app's singletons live as long as the JVM; each test starts from none. */
    private static void resetStatics() throws Exception {
        setStatic(SDKWrapper.class, "instance", null);
        setStatic(JHSDK.class, "instance", null);
        setStatic(SdkCenterManger.class, "instance", null);
        setStatic(ApiClient.class, "instance", null);
        setStatic(ApiClientAccount.class, "instance", null);
        setStatic(AdvertSDK.class, "instance", null);
        setStatic(AntiAddictionSystemManager.class, "manager", null);
        setStatic(AntiAddictionSystemManager.class, "min", 0);
        AntiAddictionSystemManager.needSystem = true;
        GowanService.mSession = null;
        GowanService.commonCallBack = null;
        LauncherActivity.isLaunched = false;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** LauncherActivity with the URI (or none), 100 ms, then the GameActivity it starts; init not yet answered. */
    protected GameActivity launch(Uri uri) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN, uri)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("LauncherActivity started nothing", next);
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, launcher.isFinishing());
        controller = Robolectric.buildActivity(GameActivity.class, next).create();
        game = controller.get();
        return game;
    }

    /** Launched, on screen, and the SDK's init done. */
    protected GameActivity startGame() {
        launch(null);
        controller.start().resume().visible();
        idle();
        return game;
    }

    protected void login() {
        toScript.clear();
        send("login", "");
        awaitScript("onLoginSuccess");
    }

    /** Signs in a new guest and gives the real name on the screen the sign-in opens. */
    /** The AccountActivity that the game started last, opened on the given view. */
    protected AccountActivity openAccountActivity(String view) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(view, intent.getStringExtra(AccountActivity.EXTRA_VIEW));
        return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
    }

    protected void postRealName(AccountActivity account, String name, String card) {
        ((EditText) account.findViewById(R.id.gowan_et_real_name)).setText(name);
        ((EditText) account.findViewById(R.id.gowan_et_card)).setText(card);
        account.findViewById(R.id.gowan_btn_post).performClick();
    }

    /** Signs in a new guest and gives the real name on the screen the sign-in opens. */
    protected AccountActivity signInVerified(String card) {
        startGame();
        login();
        AccountActivity account = openAccountActivity(AccountActivity.VIEW_REAL_NAME);
        postRealName(account, "张三", card);
        waitUntil("real name", () -> account.findViewById(R.id.gowan_btn_ok) != null);
        return account;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message from the game script. */
    protected void send(String type, String param) {
        JsbBridge.sendToNative(type, param);
        idle();
    }

    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; script got " + toScript);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the script to get a message of this type and gives its param. */
    protected String awaitScript(final String type) {
        waitUntil(type, () -> findScript(type) != null);
        return findScript(type);
    }

    protected String findScript(String type) {
        for (String message : toScript) {
            if (message.startsWith(type + " ")) {
                return message.substring(type.length() + 1);
            }
        }
        return null;
    }

    /** Test-only: the server answers this action with the given JSON instead, until removeContext. */
    protected void answerWith(String action, String json) {
        server.createContext("/" + action, exchange -> {
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
