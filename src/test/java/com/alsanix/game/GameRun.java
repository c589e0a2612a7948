/*
 * Plays a script file against the running game: after a deep-link launch it reads one message per
 * line, skipping blank and # lines, splits type from param at the first space and sends each to
 * native code. After each send, settle idles the main thread for about half a second, prints newly
 * shown dialogs and started activities, and answers a real-name screen itself so the run can go
 * on.
 */
package com.alsanix.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.cocos.lib.JsbBridge;
import com.welvotia.platform.AccountActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the game under Robolectric as Android would and plays a script file through
 * the engine stand-in, one "type param" line a message (-Dscript=file, scripts/example.txt by
 * default). Prints every message native code sends the script and every activity and dialog it
 * opens.
 */
public class GameRun extends GameHarness {
    /**
     * Count of shown dialogs already printed, so each settle prints only those shown since the
     * last one.
     */
    private int dialogsSeen;

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "scripts/example.txt");
        // Prints each message native code sends, marked "<-" to set it apart from the "->" lines
        // the run sends.
        JsbBridge.setScriptCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String type, String param) {
                System.out.println("  <- " + type + " " + param);
            }
        });
        System.out.println("launch alsanix://start?from=GameRun");
        launch(Uri.parse("alsanix://start?from=GameRun"));
        controller.start().resume().visible();
        settle(game);
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line without a space is a type with an empty param: "login" sends type login and
            // param "", while "share Hi there" sends type share and param "Hi there".
            int space = line.indexOf(' ');
            String type = space < 0 ? line : line.substring(0, space);
            String param = space < 0 ? "" : line.substring(space + 1);
            System.out.println("-> " + type + " " + param);
            // A command that throws is printed with "!!" and the run goes on with the next line.
            try {
                JsbBridge.sendToNative(type, param);
            } catch (RuntimeException e) {
                System.out.println("  !! " + e);
            }
            settle(game);
        }
    }

    /** Lets the main thread and the server answer for a while, and shows what opened. */
    private void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(dialogsSeen, shown.size())) {
            // Alert dialogs print their message; ProgressDialog extends AlertDialog, so it is
            // excluded and prints its class name like any other dialog.
            System.out.println("  dialog: " + (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) ? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
        }
        dialogsSeen = shown.size();
        Intent started;
        // Drains every activity started since the last settle.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  opens " + started);
            if (started.getComponent() != null && started.getComponent().getClassName().equals(AccountActivity.class.getName())) {
                // The AccountActivity is actually built; on the real-name view an adult's card is
                // posted and settle recurses so the answer arrives and whatever it opens is
                // printed.
                AccountActivity account = Robolectric.buildActivity(AccountActivity.class, started).setup().get();
                String view = started.getStringExtra(AccountActivity.EXTRA_VIEW);
                System.out.println("  AccountActivity shows " + view);
                if (AccountActivity.VIEW_REAL_NAME.equals(view)) {
                    System.out.println("  the player gives an adult's real name");
                    postRealName(account, "张三", ADULT_ID);
                    settle(activity);
                }
            }
        }
    }
}
