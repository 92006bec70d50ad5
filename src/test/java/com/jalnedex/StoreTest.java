package com.jalnedex;

import android.app.Dialog;

import com.nearme.game.sdk.GameCenterSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

/** Jobs 8 and 9: store login and payment, through the store's game SDK. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String JS = "Cocos2dxJavascriptJavaBridge";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void loginPassesSsoidWithAppIdToTheGame() throws Exception {
        AppHandler.apkLogin();
        waitFor("getTempUid", () -> logs(JS).contains("getTempUid"));
        Matcher call = Pattern.compile("globalVar\\.adScript\\.getTempUid\\(\"(\\d+)" + Common.APP_ID
                + "\",\"(.*)\",\"\",\"" + Common.PLAFORM_ID + "\"\\)").matcher(logs(JS));
        assertTrue(logs(JS), call.matches());
        assertEquals("休闲消消乐", call.group(2));
    }

    @Test
    public void loginFailureOffersReloginThatLogsInAgain() throws Exception {
        GameCenterSDK.getInstance().setLoginFails(true);
        AppHandler.apkLogin();
        Dialog relogin = latestDialog();
        assertTrue(relogin.isShowing());
        assertTrue(relogin.findViewById(R.id.img_exit) != null);

        GameCenterSDK.getInstance().setLoginFails(false);
        click(relogin, R.id.img_login);
        assertFalse(relogin.isShowing());
        waitFor("getTempUid", () -> logs(JS).contains("getTempUid"));
    }

    @Test
    public void payBuildsPayInfoByFlagAndLogsTheAnswer() {
        PlatformSDK.payPlatform("order-1", "金币", "", 600, 2);
        PlatformSDK.payPlatform("order-2", "钻石", "", 100, 1);
        PlatformSDK.payPlatform("order-3", "礼包", "", 300, 0);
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

        GameCenterSDK.getInstance().setPayAllowed(true);
        PlatformSDK.payPlatform("order-4", "金币", "", 600, 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(logs("pay").contains("payOPPOEx onSuccess"));
    }
}
