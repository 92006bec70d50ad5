/*
 * Robolectric tests of what the app posts to the game server and of how a login answer's game data
 * is applied. The posting tests run against TestSupport.FormServer, built with the status and body
 * it answers with, and read back the forms it has received. initGameData is called directly with
 * JSON objects to show which flag values reach Common and when AppHandler.needSetLocal is raised.
 */
package com.jalnedex;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static com.jalnedex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app posts to the game's server, and the game data it applies. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-slot holder that the handler fills and the login test waits on.
     */
    private final Message[] answer = new Message[1];
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Android recycles a message once handleMessage returns, so the handler keeps a copy
            // rather than msg itself.
            Message copy = new Message();
            copy.copyFrom(msg);
            answer[0] = copy;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void sendEventPostsTheEventForm() throws Exception {
        try (TestSupport.FormServer server = new TestSupport.FormServer(200, "ok")) {
            // Set before onCreate, so AppData.init reads this value and it is sent as the imei
            // field.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
            app.onCreate();
            Robolectric.buildActivity(AppActivity.class).setup();
            // The latch holds back the server's answer. A UI thread that waited on the post would
            // stall, so the idle must return in under four seconds.
            server.hold = new CountDownLatch(1);
            AppHandler.sendEvent("{\"level\":3}");
            long start = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the UI thread waited for the server", System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
            server.hold.countDown();
            // Waits up to five seconds for the form the server has received.
            Map<String, String> form = server.forms.poll(5, TimeUnit.SECONDS);
            assertEquals("/notice", form.get("path"));
            assertEquals("" + Common.APP_ID, form.get("aid"));
            assertEquals("" + Common.PLATFORM_ID, form.get("ch"));
            // ver is the test build's version code, the same one GameScreenTest reads.
            assertEquals("143", form.get("ver"));
            assertEquals("a1b2c3d4", form.get("imei"));
            assertEquals(Build.MODEL, form.get("model"));
            assertEquals("1", form.get("dataType"));
            assertEquals("{\"level\":3}", form.get("data"));
        }
    }

    @Test
    public void loginCheckReportsFailureOnNon2xx() throws Exception {
        try (TestSupport.FormServer server = new TestSupport.FormServer(500, "down")) {
            PlatformLoginUtil.getInstance().loginCheck("tok", "sso", handler);
            // The answer arrives through the handler on the main looper, so the test waits for the
            // slot to be filled.
            waitFor("answer", () -> answer[0] != null);
            assertEquals(-1, answer[0].what);
        }
    }

    @Test
    public void initGameDataAppliesPositiveFlagsOnlyWhenAllKeysArePresent() throws Exception {
        PlatformLoginUtil login = PlatformLoginUtil.getInstance();
        // With all five keys present, the positive ad and md values go into Common, and
        // needSetLocal is raised so the module flag is stored at the next game start.
        login.initGameData(new JSONObject("{\"ac\":1,\"wp\":0,\"dp\":0,\"ad\":2,\"md\":3}"));
        assertEquals(2, Common.AD_FLAG);
        assertEquals(3, Common.MODULE_FLAG);
        assertTrue(AppHandler.needSetLocal);

        AppHandler.needSetLocal = false;
        // Zero or negative values leave both flags as they were.
        login.initGameData(new JSONObject("{\"ac\":1,\"wp\":0,\"dp\":0,\"ad\":0,\"md\":-1}"));
        assertEquals(2, Common.AD_FLAG);
        assertEquals(3, Common.MODULE_FLAG);
        // ad is taken, but md is again 3, and needSetLocal stays false.
        login.initGameData(new JSONObject("{\"ac\":1,\"wp\":0,\"dp\":0,\"ad\":5,\"md\":3}"));
        assertEquals(5, Common.AD_FLAG);
        assertFalse(AppHandler.needSetLocal);

        // Without the dp key nothing is applied, even though both values are positive.
        login.initGameData(new JSONObject("{\"ac\":1,\"wp\":0,\"ad\":9,\"md\":9}"));
        assertEquals(5, Common.AD_FLAG);
        assertEquals(3, Common.MODULE_FLAG);
    }
}
