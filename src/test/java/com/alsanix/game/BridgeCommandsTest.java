/*
 * Sends single script commands through the bridge and checks what native code does: a privacy page
 * in a ProgressWebView dialog, a share chooser whose result goes back to the script, an update
 * prompt cancelable only when optional, a link opened in a viewer, and video-ad events. Outcomes
 * come from Robolectric shadows of started intents, dialogs and web views, and from messages
 * gathered in toScript.
 */
package com.alsanix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotia.platform.ui.ProgressWebView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class BridgeCommandsTest extends GameHarness {

    @Test
    public void privacyPolicyShowsPageInProgressWebViewDialog() {
        startGame();
        send("showPrivacyPolicyView", "https://example.com/privacy");
        // The dialog's content frame holds one LinearLayout: the title TextView at 0 and the web
        // view at 1.
        LinearLayout layout = (LinearLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        TextView title = (TextView) layout.getChildAt(0);
        ProgressWebView web = (ProgressWebView) layout.getChildAt(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://example.com/privacy", shadowOf(web).getLastLoadedUrl());

        // Progress arrives through the web view's chrome client: 100 hides the bar, a lower value
        // shows it at that value.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, web.progressbar.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(View.VISIBLE, web.progressbar.getVisibility());
        assertEquals(30, web.progressbar.getProgress());

        // Titles are cut to ten characters plus "...": this twelve-character title shows its first
        // ten, and an empty title leaves the previous one in place.
        web.setTitle("隐私政策与用户协议说明书");
        assertEquals("隐私政策与用户协议说...", title.getText().toString());
        web.setTitle("");
        assertEquals("隐私政策与用户协议说...", title.getText().toString());

        // A download becomes an ACTION_VIEW intent on its URL; with checkActivities on, starting
        // an intent nothing resolves throws, so the second call passes only if the listener copes
        // with a URL no app handles.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.com/a.pdf", "", "", "application/pdf", 1);
        Intent download = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.com/a.pdf", download.getDataString());
        shadowOf(game.getApplication()).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart("nohandler:a", "", "", "", 1);

        // The three-argument constructor is the one layout inflation uses; scrolling to 40 moves
        // the progress bar's y to 40, pinning it to the scrolled top edge.
        ProgressWebView fromLayout = new ProgressWebView(game, null, 0);
        fromLayout.scrollTo(0, 40);
        assertEquals(40, ((AbsoluteLayout.LayoutParams) fromLayout.progressbar.getLayoutParams()).y);
    }

    @Test
    public void systemShareStartsChooserForResultAndReportsIt() throws Exception {
        startGame();
        send("showSystemShare", "Come and play!");
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // The chooser is started for result; feeding RESULT_OK back for that intent makes native
        // code send onSystemShareCallback carrying that code.
        assertEquals(16667, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come and play!", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, new JSONObject(findScript("onSystemShareCallback")).getInt("code"));
    }

    @Test
    public void updateDialogNamesVersionAndOffersCancelOnlyWhenNotMandatory() {
        startGame();
        send("showUpdateApkDialog", "{\"url\":\"https://example.com/g.apk\",\"version\":\"1.2.0\",\"isMandatoryUpdate\":false}");
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        // The optional prompt names its version, shows a cancel button and can be dismissed; its
        // positive button opens the apk URL once the click's posted work has run.
        assertTrue(shadowOf(optional).getMessage().toString().contains("1.2.0"));
        assertEquals(View.VISIBLE, optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertTrue(shadowOf(optional).isCancelable());
        optional.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.com/g.apk", shadowOf(game).getNextStartedActivity().getDataString());

        send("showUpdateApkDialog", "{\"url\":\"https://example.com/g.apk\",\"version\":\"2.0.0\",\"isMandatoryUpdate\":true}");
        AlertDialog mandatory = ShadowAlertDialog.getLatestAlertDialog();
        // A mandatory update hides the cancel button and cannot be dismissed.
        assertEquals(View.GONE, mandatory.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(mandatory).isCancelable());
    }

    @Test
    public void openLinkViewsItsUrl() {
        startGame();
        send("openLink", "{\"url\":\"https://example.com/news\",\"windowType\":1}");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void videoAdNotReadyBeforeInitThenPlaysItsEventsInOrder() {
        startGame();
        // Clearing first keeps only messages caused by the next commands; each entry is type,
        // space, param, and the ad events carry empty params.
        toScript.clear();
        send("showVideoAd", "{\"placementId\":\"reward-1\"}");
        assertEquals(List.of("onAdNotReady "), toScript);
        toScript.clear();
        send("initVideoAd", "{\"appId\":\"ad-app\"}");
        send("showVideoAd", "{\"placementId\":\"reward-1\"}");
        // After initVideoAd the same request plays the show, expose and complete statuses, then
        // the reward and the close, in that order.
        assertEquals(List.of("onAdStatus show", "onAdStatus expose", "onAdStatus complete", "onAdRewarded ", "onAdClosed "), toScript);
    }
}
