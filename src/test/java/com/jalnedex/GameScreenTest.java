/*
 * Robolectric tests that drive the game screen through the static entry points on AppHandler and
 * AdManager, as the game's script bridge would, then check views, log lines, started intents,
 * toasts and system services. Each test starts from the statics reset in setUp and builds
 * AppActivity through its full setup. Most entry points post their work to the main looper, so the
 * tests idle it before asserting. Ad outcomes are read from log lines under AdManager's tag.
 * setNoFill on MobAdManager decides whether ad loads succeed.
 */
package com.jalnedex;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.heytap.msp.mobad.api.MobAdManager;
import com.jalnedex.util.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.jalnedex.TestSupport.count;
import static com.jalnedex.TestSupport.latestDialog;
import static com.jalnedex.TestSupport.logs;
import static com.jalnedex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game screen and the static entry points that the game's JavaScript calls. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppActivity activity;

    @Before
    public void setUp() throws Exception {
        // Common's flags, AppActivity.sharedInstance and AdManager's views are static, so they
        // outlive a test; this runs before each test so one test's values do not leak into the
        // next.
        TestSupport.resetStatics();
    }

    private void startGame() {
        // setup() drives create, start and resume, so onCreate has already made the handlers and
        // started the ad loads. The idle then runs whatever they posted.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
    }

    private static void idle() {
        // The static calls below only post, so without this idle the asserts would still see the
        // old view state.
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
    }

    @Test
    public void gameScreenShowsMoreGameTopRightAndHiddenBanner() {
        startGame();
        FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) AdManager.imageView.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.RIGHT, image.gravity);
        assertEquals(View.VISIBLE, AdManager.imageView.getVisibility());
        assertTrue(AdManager.imageView.getDrawable() != null);
        FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) AdManager.bannerContainer.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, banner.gravity);
        // The banner is attached with its one child view but starts INVISIBLE, while the
        // more-games image is shown at once.
        assertEquals(View.INVISIBLE, AdManager.bannerContainer.getVisibility());
        assertEquals(1, AdManager.bannerContainer.getChildCount());
        // Both interstitial kinds are loaded at start, which the alternation test relies on.
        assertTrue(logs(AdManager.TAG).contains("interstitial ad on ready"));
        assertTrue(logs(AdManager.TAG).contains("mInterstitialVideoAd onAdReady"));
    }

    @Test
    public void bannerShowsAndClosesUnlessLandscape() {
        startGame();
        AdManager.showBannerStatic();
        idle();
        assertEquals(View.VISIBLE, AdManager.bannerContainer.getVisibility());
        assertTrue(logs(AdManager.TAG).contains("banner ad on ready"));
        AdManager.closeBannerStatic();
        idle();
        assertEquals(View.INVISIBLE, AdManager.bannerContainer.getVisibility());

        // With the landscape flag set, the same call leaves the banner hidden.
        Common.LANDSCAPE_FLAG = 1;
        AdManager.showBannerStatic();
        idle();
        assertEquals(View.INVISIBLE, AdManager.bannerContainer.getVisibility());
    }

    @Test
    public void nativeParamShowsBannerAndClosePosHidesIt() {
        startGame();
        // The argument "2_hall" shows the banner, and "3_other" later leaves it hidden.
        AppHandler.showNativeStatic("2_hall");
        idle();
        assertEquals(View.VISIBLE, AdManager.bannerContainer.getVisibility());
        AppHandler.closePosNativeStatic();
        idle();
        assertEquals(View.INVISIBLE, AdManager.bannerContainer.getVisibility());
        AppHandler.showNativeStatic("3_other");
        idle();
        assertEquals(View.INVISIBLE, AdManager.bannerContainer.getVisibility());
    }

    @Test
    public void interstitialCallsAlternatePlainAndVideo() {
        startGame();
        String plain = "interstitial ad on show";
        String video = "mInterstitialVideoAd onAdShow";
        AdManager.showInsertStatic();
        idle();
        // The test does not fix which kind shows first, only that exactly one kind shows per call.
        boolean firstPlain = logs(AdManager.TAG).contains(plain);
        assertTrue(firstPlain != logs(AdManager.TAG).contains(video));
        AdManager.showNativeStatic();
        idle();
        AdManager.showNativeStaticHall();
        idle();
        String log = logs(AdManager.TAG);
        // Three calls alternate, so the first kind shows twice and the other once. For example,
        // plain, video, plain gives 2 and 1.
        assertEquals(firstPlain ? 2 : 1, count(log, plain));
        assertEquals(firstPlain ? 1 : 2, count(log, video));
    }

    @Test
    public void interstitialsThatFailedToLoadLoadAgainAndShowOnTheirNextTurn() {
        // Loads fail during start, so neither interstitial is ready. Fill is then restored, and
        // over four alternating calls each kind must show exactly once. So a kind that found
        // nothing on its turn has to be ready by its next turn.
        MobAdManager.getInstance().setNoFill(true);
        startGame();
        MobAdManager.getInstance().setNoFill(false);
        for (int i = 0; i < 4; i++) {
            AdManager.showInsertStatic();
            idle();
        }
        String log = logs(AdManager.TAG);
        assertEquals(1, count(log, "interstitial ad on show"));
        assertEquals(1, count(log, "mInterstitialVideoAd onAdShow"));
    }

    @Test
    public void rewardVideoRewardsTheGame() throws Exception {
        startGame();
        AdManager.showVideoStatic();
        // Success reaches the game as a bridge log line that calls videoAdOk in the game script,
        // and no toast may appear.
        waitFor("reward", () -> logs("Cocos2dxJavascriptJavaBridge").contains("globalVar.adScript.videoAdOk()"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void rewardVideoNotReadyToastsAndLoadsAgain() {
        MobAdManager.getInstance().setNoFill(true);
        startGame();
        // Failures from the start-up loads are counted first, so the check below isolates the one
        // extra failed load that showVideoStatic causes.
        int failures = count(logs(AdManager.TAG), "onAdFailed");
        AdManager.showVideoStatic();
        idle();
        // When nothing is loaded, the call shows the not-ready toast, tries loading once more and
        // gives no reward.
        assertEquals("亲，广告未准备好，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals(failures + 1, count(logs(AdManager.TAG), "onAdFailed"));
        assertFalse(logs("Cocos2dxJavascriptJavaBridge").contains("videoAdOk"));
    }

    private PopupWindow goodComment() {
        // givealike posts the popup, so the idle must come before the latest popup is looked up.
        AppHandler.givealike();
        idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof YfPopupWindow && popup.isShowing());
        return popup;
    }

    @Test
    public void goodCommentOkOpensStoreDetailAndOnlyButtonsClose() {
        startGame();
        // Registers a launcher activity for the store package so the app finds a store to open.
        // The no-store test below runs without this.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.heytap.market";
        store.activityInfo.name = "Main";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.heytap.market");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, store);

        PopupWindow popup = goodComment();
        // dismiss is ignored until the close flag is set, so an outside dismiss leaves the popup
        // up. Only the button handlers close it.
        popup.dismiss();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.good_ok).performClick();
        assertFalse(popup.isShowing());
        Intent market = shadowOf(app).getNextStartedActivity();
        // The detail link is built from the app's own package name, and the intent is pinned to
        // the store package.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals("com.heytap.market", market.getPackage());
    }

    @Test
    public void goodCommentOkWithNoStoreOpensNothingAndNoShowsToast() {
        startGame();
        goodComment().getContentView().findViewById(R.id.good_ok).performClick();
        // Without a store, ok starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        PopupWindow popup = goodComment();
        popup.getContentView().findViewById(R.id.good_no).performClick();
        assertFalse(popup.isShowing());
        // The no button closes the popup and shows a toast; its text is not checked.
        assertTrue(ShadowToast.getLatestToast() != null);
    }

    @Test
    public void privacyPagesOpenInWebDialog() {
        startGame();
        // Page 2 opens a web dialog. Asking for page 4 right after makes no newer dialog, so the
        // latest dialog is still the first one.
        AppHandler.showPrivacy(2);
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("http://privacy.example/privacy233.html",
                shadowOf((WebView) dialog.findViewById(R.id.webview)).getLastLoadedUrl());
        AppHandler.showPrivacy(4);
        assertEquals(dialog, latestDialog());
    }

    @Test
    public void moreGamesJumpAndFirstBackOnlyClearsTheFlag() {
        startGame();
        // Tapping the image sets enter_more_game and jumps to the SDK's game page.
        AdManager.imageView.performClick();
        idle();
        assertTrue(AppHandler.enter_more_game);
        assertTrue(logs("GameCenterSDK").contains("jumpLeisureSubject"));
        // The first back press after the jump only clears the flag. It neither shows the exit ad
        // nor finishes the activity.
        AppHandler.onPressBack();
        idle();
        assertFalse(AppHandler.enter_more_game);
        assertFalse(logs("MobAdManager").contains("exit"));
        assertFalse(activity.isFinishing());

        // Argument 2 hides the image and 1 shows it again.
        AppHandler.showMoreGameStatic(2);
        idle();
        assertEquals(View.INVISIBLE, AdManager.imageView.getVisibility());
        AppHandler.showMoreGameStatic(1);
        idle();
        assertEquals(View.VISIBLE, AdManager.imageView.getVisibility());
    }

    @Test
    public void clipboardDialAndVibrate() {
        startGame();
        // All three calls may post, so one idle runs them before any checks.
        AppHandler.copyToClipboard("GIFT-2024");
        AppHandler.dial("4001234567");
        AppHandler.doVibrate(300);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void deviceAndGameInfo() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the game starts, so the phone already reports these values.
        shadowOf(phone).setSimOperator("46000");
        shadowOf(phone).setSubscriberId("460001234567890");
        startGame();
        assertEquals(AppData.getInstance().getDid(), AppHandler.getImei());
        // The version code and name come from the test build's package info through AppData.
        assertEquals(143, AppHandler.getGameVerCode());
        assertEquals("3.5.1", AppHandler.getGameVer());
        Common.MODULE_FLAG = 4;
        Common.AD_FLAG = 2;
        assertEquals(4, AppHandler.getModuleFlag());
        // Even with the argument 9 this returns the module flag, 4.
        assertEquals(4, AppHandler.getJsModuleFlag(9));
        assertEquals(2, AppHandler.getAdType());
        // Both the ad type and the video picture type follow AD_FLAG, here 2.
        assertEquals(2, AppHandler.getVideoPicType());
        assertEquals(Common.STORE_TYPE, AppHandler.getGameStoreType());
        assertEquals(Common.APP_ID, AppHandler.getGameId());
        assertEquals(Common.EXIT_TYPE, AppHandler.getExitType());
        assertEquals("46000", AppHandler.getSIMInfo());
        assertEquals("460001234567890", AppHandler.getImsi());
        assertTrue(AppHandler.getMAC() != null);
        assertTrue(AppHandler.isNetWorkOK());
        assertFalse(AppHandler.isWifiNetWork());
        assertEquals(3, AppHandler.queryLaunchVip());

        // After the phone-state permission is revoked, getImsi falls back to "".
        shadowOf(phone).setReadPhoneStatePermission(false);
        assertEquals("", AppHandler.getImsi());
    }

    @Test
    public void localFlagsAreKeptAndModuleFlagIsReadBackAtNextStart() {
        // A key that was never stored reads as -1.
        assertEquals(-1, AppHandler.getLocalModuleFlag(app, "level"));
        AppHandler.setLocalModuleFlag(app, "level", 7);
        AppHandler.setLocalModuleFlagLong(app, "time", 1_700_000_000_000L);
        assertEquals(7, AppHandler.getLocalModuleFlag(app, "level"));
        assertEquals(1_700_000_000_000L, AppHandler.getLocalModuleFlagLong(app, "time"));

        // With needSetLocal set, starting the game stores MODULE_FLAG. The next application
        // onCreate reads the stored positive value back, so the 0 set below becomes 5.
        Common.MODULE_FLAG = 5;
        AppHandler.needSetLocal = true;
        startGame();
        Common.MODULE_FLAG = 0;
        app.onCreate();
        assertEquals(5, Common.MODULE_FLAG);
    }
}
