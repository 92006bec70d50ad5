/*
 * Robolectric tests of store sign-in and payment. Each test resets the app's statics and starts
 * AppActivity, then drives AppHandler or PlatformSDK. It then checks the results in three places:
 * the logs of the game SDK and the JavaScript bridge, the forms caught by a local FormServer, and
 * the dialogs on screen. The SDK posts its answers to the main looper, so the tests idle that
 * looper or use waitFor before checking.
 */
package com.jalnedex;

import android.app.Dialog;
import android.os.Build;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.jalnedex.TestSupport.click;
import static com.jalnedex.TestSupport.count;
import static com.jalnedex.TestSupport.latestDialog;
import static com.jalnedex.TestSupport.logs;
import static com.jalnedex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store login and payment, through the store's game SDK. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /**
     * Log tag of the JavaScript bridge; every script sent to the game is logged under it, so
     * logs(JS) reads what the game was told.
     */
    private static final String JS = "Cocos2dxJavascriptJavaBridge";

    @Before
    public void setUp() throws Exception {
        // The statics must be reset before the activity is built, since its start-up reads them;
        // idling then runs what the start-up posted to the main looper.
        TestSupport.resetStatics();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void loginPassesSsoidWithAppIdToTheGameAndAppliesTheServersFlags() throws Exception {
        // The server's login answer: the test expects its ad value 2 to come back from getAdType
        // and its md value 4 from getModuleFlag.
        String body = "{\"resultCode\":1001,\"resultMsg\":{\"ac\":1,\"wp\":0,\"dp\":0,\"ad\":2,\"md\":4}}";
        try (TestSupport.FormServer server = new TestSupport.FormServer(200, body)) {
            AppHandler.apkLogin();
            waitFor("getTempUid", () -> logs(JS).contains("getTempUid"));
            // The script must be getTempUid with the ssoid digits followed directly by APP_ID,
            // then a name, an empty string and PLATFORM_ID; group 1 captures the ssoid and group 2
            // the name.
            Matcher call = Pattern.compile("globalVar\\.adScript\\.getTempUid\\(\"(\\d+)" + Common.APP_ID
                    + "\",\"(.*)\",\"\",\"" + Common.PLATFORM_ID + "\"\\)").matcher(logs(JS));
            assertTrue(logs(JS), call.matches());
            assertEquals("休闲消消乐", call.group(2));

            // The login form posted to the server; poll gives null after 5 s, and the next line
            // would then fail with a NullPointerException.
            Map<String, String> form = server.forms.poll(5, TimeUnit.SECONDS);
            assertEquals("/login", form.get("path"));
            JSONObject[] sdk = new JSONObject[1];
            // Asks the SDK again for token and ssoid; the SDK keeps the ones made at sign-in, so
            // they must match what the app sent to the game and the server.
            GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                @Override
                public void onSuccess(String resultMsg) {
                    try {
                        sdk[0] = new JSONObject(resultMsg);
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onFailure(String resultMsg, int resultCode) {
                }
            });
            waitFor("token", () -> sdk[0] != null);
            assertEquals(sdk[0].getString("ssoid"), call.group(1));
            assertEquals(sdk[0].getString("ssoid"), form.get("sd"));
            assertEquals(sdk[0].getString("token"), form.get("tn"));
            assertEquals("" + Common.APP_ID, form.get("aid"));
            assertEquals("" + Build.VERSION.SDK_INT, form.get("avc"));
            // The server's answer arrives off the main thread, so the flags are waited for rather
            // than read at once.
            waitFor("flags", () -> AppHandler.getAdType() == 2);
            assertEquals(4, AppHandler.getModuleFlag());
            assertTrue(AppHandler.needSetLocal);
        }
    }

    @Test
    public void loginFailureOffersReloginThatLogsInAgain() throws Exception {
        try (TestSupport.FormServer server = new TestSupport.FormServer(500, "down")) {
            // Sign-in is made to fail, so apkLogin must leave a showing dialog that has both an
            // exit image and a login image.
            GameCenterSDK.getInstance().setLoginFails(true);
            AppHandler.apkLogin();
            Dialog relogin = latestDialog();
            assertTrue(relogin.isShowing());
            assertTrue(relogin.findViewById(R.id.img_exit) != null);

            // Clearing the failure before the click lets the second sign-in succeed; the dialog
            // must close and the game must again receive getTempUid.
            GameCenterSDK.getInstance().setLoginFails(false);
            click(relogin, R.id.img_login);
            assertFalse(relogin.isShowing());
            waitFor("getTempUid", () -> logs(JS).contains("getTempUid"));
        }
    }

    @Test
    public void payBuildsPayInfoByFlagAndLogsTheAnswer() {
        // The last argument picks the PayInfo type the test expects: 2 gives 5, 1 gives 3 and 0
        // gives 0. Each call also copies the order into attach and the product name into the
        // description.
        PlatformSDK.payPlatform("order-1", "金币", "", 600, 2);
        PlatformSDK.payPlatform("order-2", "钻石", "", 100, 1);
        PlatformSDK.payPlatform("order-3", "礼包", "", 300, 0);
        // The SDK posts its answers to the main looper; idling delivers all three refusals, each
        // of which must be logged under pay as not paid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String sent = logs("GameCenterSDK");
        String callback = Common.getCallBackUrl();
        assertTrue(sent, sent.contains("order=order-1 attach=order-1 amount=600 name=金币 desc=金币 callback="
                + callback + " cached=true type=5"));
        assertTrue(sent, sent.contains("order=order-2 attach=order-2 amount=100 name=钻石 desc=钻石 callback="
                + callback + " cached=true type=3"));
        assertTrue(sent, sent.contains("order=order-3 attach=order-3 amount=300 name=礼包 desc=礼包 callback="
                + callback + " cached=true type=0"));
        assertEquals(3, count(logs("pay"), "resultMsg = not paid"));

        // With payment allowed the SDK answers onSuccess, which must appear under pay as the
        // success line checked below.
        GameCenterSDK.getInstance().setPayAllowed(true);
        PlatformSDK.payPlatform("order-4", "金币", "", 600, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logs("pay").contains("payOPPOEx onSuccess"));
    }
}
