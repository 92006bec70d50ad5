/*
 * Robolectric tests of the launch path in LoginActivity. A first start shows the privacy dialog.
 * Agreeing stores the flag and asks for any missing permissions, and a denial brings one
 * explanation dialog. The paths that go on end with AppActivity started and the launcher
 * finishing. Later starts are simulated by clearing GameApplication's statics and calling
 * app.onCreate again, which rereads the stored flags. Dialogs come from TestSupport.latestDialog
 * and buttons are pressed with click.
 */
package com.jalnedex;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static com.jalnedex.TestSupport.click;
import static com.jalnedex.TestSupport.latestDialog;
import static com.jalnedex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's privacy dialog, permissions, splash ad and the jump to the game. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One denial for each requested permission, in the same order as PERMISSIONS.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    private LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void waitForGame(LoginActivity activity) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        waitFor("AppActivity", () -> {
            // Drains every queued intent, because others may sit ahead of the one for AppActivity.
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null
                        && AppActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // Entering the game also finishes the launcher.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWithRedTappableTitles() {
        launch();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Common.getPrivateStr1(app), ((TextView) dialog.findViewById(R.id.text_name1)).getText().toString());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.text_name2)).getText();
        assertEquals(Common.getPrivateStr2(app), text.toString());
        int red = app.getResources().getColor(R.color.colorRed);
        // Each of the three titles must carry exactly one clickable span covering exactly its
        // characters, and a foreground span in the red colour resource.
        for (String title : new String[] {"《用户协议》", "《隐私保护指引》", "《儿童隐私保护指引》"}) {
            int start = text.toString().indexOf(title);
            int end = start + title.length();
            ClickableSpan[] links = text.getSpans(start, end, ClickableSpan.class);
            ForegroundColorSpan[] colours = text.getSpans(start, end, ForegroundColorSpan.class);
            assertEquals(title, 1, links.length);
            assertEquals(title, red, colours[0].getForegroundColor());
            assertEquals(title, start, text.getSpanStart(links[0]));
            assertEquals(title, end, text.getSpanEnd(links[0]));
        }
    }

    @Test
    public void agreementTitleOpensItsPageAndCloseClosesIt() {
        launch();
        TextView terms = latestDialog().findViewById(R.id.text_name2);
        Spanned text = (Spanned) terms.getText();
        int at = text.toString().indexOf("《儿童隐私保护指引》");
        // Calls the span on the third title directly, as a tap on that text would. This opens a
        // web dialog on that title's page.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(terms);
        Dialog web = latestDialog();
        assertEquals("http://game.example/gp/privacyc.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        click(web, R.id.img_close);
        assertFalse(web.isShowing());
    }

    @Test
    public void agreeWithPermissionsHeldEntersGameAndIsRememberedAtNextStart() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        LoginActivity activity = launch();
        click(latestDialog(), R.id.img_agree);
        // Agreeing stores the privacy flag. Both permissions are already granted, so no request is
        // waited on before the game.
        assertEquals(1, AppHandler.getLocalModuleFlag(app, AppHandler.PRIVACY_FLAG_KEY));
        waitForGame(activity);

        // Next start: the stored agreement skips the dialog and the splash ad leads to the game.
        GameApplication.privacyFlag = 0;
        GameApplication.initSDKOK = false;
        app.onCreate();
        assertEquals(1, GameApplication.privacyFlag);
        assertEquals(0, GameApplication.permissionReqCnt);
        Dialog before = latestDialog();
        LoginActivity next = launch();
        // No newer dialog appears, so the privacy dialog is skipped and the splash ad leads on.
        assertSame(before, latestDialog());
        waitForGame(next);
        assertTrue(TestSupport.logs("LoginActivity").contains("onAdDismissed"));
    }

    /** Agree, then deny both permissions that the agreement asks for. */
    private LoginActivity agreeThenDeny() {
        LoginActivity activity = launch();
        click(latestDialog(), R.id.img_agree);
        // The agreement asks for both permissions, in PERMISSIONS order.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The result carries the request's own code back, so the activity can match it to its
        // request.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, DENIED);
        return activity;
    }

    @Test
    public void denialExplainsOnceNamingTheAppAndRetryAsksAgain() throws Exception {
        LoginActivity activity = agreeThenDeny();
        Dialog explain = latestDialog();
        String message = ((TextView) explain.findViewById(R.id.text_name)).getText().toString();
        // The explanation names the app using the app_name string.
        assertTrue(message, message.contains(app.getString(R.string.app_name)));

        // Retry asks again; a second denial shows no second explanation.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // The retry button closes the explanation and makes a new permission request.
        click(explain, R.id.text_desc);
        assertFalse(explain.isShowing());
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // The second denial is answered with the first request's code. It brings no new
        // explanation, and the flow goes on to the game.
        activity.onRequestPermissionsResult(first.requestCode, PERMISSIONS, DENIED);
        assertSame(explain, latestDialog());
        waitForGame(activity);
    }

    @Test
    public void goOnAfterDenialEntersGame() throws Exception {
        LoginActivity activity = agreeThenDeny();
        // The explanation's go-on button enters the game despite the denial.
        click(latestDialog(), R.id.text_game);
        waitForGame(activity);
    }

    @Test
    public void refuseAsksToConfirmAndFirstButtonReturnsToPrivacyDialog() {
        launch();
        Dialog privacy = latestDialog();
        // Refusing hides the privacy dialog and shows a confirmation. That dialog's button with
        // the agree id brings back a new privacy dialog, not the old one.
        click(privacy, R.id.img_exit);
        assertFalse(privacy.isShowing());
        Dialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        click(confirm, R.id.img_agree);
        assertFalse(confirm.isShowing());
        Dialog again = latestDialog();
        assertNotSame(privacy, again);
        assertTrue(again.findViewById(R.id.text_name2) != null && again.isShowing());
    }

    @Test
    public void adDismissedWhilePausedJumpsOnlyAtNextResume() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        // While paused, onAdDismissed starts nothing. The jump is kept until the next resume.
        controller.pause();
        activity.onAdDismissed();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        controller.resume();
        assertEquals(AppActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdFailureStillEntersGame() throws Exception {
        // Ad loads fail and the agreement is already stored, so the splash ad's failure path must
        // still lead to the game.
        com.heytap.msp.mobad.api.MobAdManager.getInstance().setNoFill(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppHandler.setLocalModuleFlag(app, AppHandler.PRIVACY_FLAG_KEY, 1);
        app.onCreate();
        waitForGame(launch());
        assertTrue(TestSupport.logs("LoginActivity").contains("onAdFailed"));
    }
}
