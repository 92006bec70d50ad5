/*
 * Helpers shared by the Robolectric tests. resetStatics puts back the static state of the app and
 * the SDKs. waitFor and the dialog helpers step the main looper, where the SDK answers are posted,
 * and logs and count read what the app wrote to the log. FormServer serves the game server's
 * requests for one test: it points Common.SERVER_ADDR at itself, queues each posted form for the
 * test to poll, and answers every request with one fixed status and body.
 */
package com.jalnedex;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.heytap.msp.mobad.api.MobAdManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting on the app's threads, the static state, a local server. */
final class TestSupport {
    private TestSupport() {
    }

    /** The app keeps its state in statics, which outlive a test: each test starts from a fresh process's. */
    static void resetStatics() throws Exception {
        // Sets each static to the value a new process would have; permissionCnt is private, so it
        // is set through reflection with a null target, since the field is static.
        GameApplication.initSDKOK = false;
        Field permissionCnt = LoginActivity.class.getDeclaredField("permissionCnt");
        permissionCnt.setAccessible(true);
        permissionCnt.setInt(null, 0);
        AppHandler.enter_more_game = false;
        AppHandler.needSetLocal = false;
        Common.LANDSCAPE_FLAG = 0;
        Common.AD_FLAG = 1;
        Common.MODULE_FLAG = 0;
        // The SDK singletons also outlive a test, so their test switches are turned off here too.
        GameCenterSDK.getInstance().setLoginFails(false);
        GameCenterSDK.getInstance().setPayAllowed(false);
        MobAdManager.getInstance().setNoFill(false);
    }

    /** Runs the main looper until the condition holds, for up to 10 s of the app's own threads. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper, where the SDKs post their answers, then checks the
        // condition. The 20 ms sleep gives the app's own threads, such as its HTTP calls, time to
        // run. The limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Fails the test with the awaited thing's name instead of returning, so a caller never
        // goes on after a timeout.
        assertTrue("timed out waiting for " + what, false);
    }

    static String logs(String tag) {
        // Joins only the messages, with newlines, so a test can search or count across every entry
        // under the tag; a tag with no entries gives an empty string.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    static int count(String text, String part) {
        // The limit -1 keeps trailing empty pieces, so a match at the very end still counts: text
        // a,b, with part , splits into three pieces and gives 2. Quoting makes regex characters in
        // part literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static Dialog latestDialog() {
        // Idling first lets any dialog still posted to the main looper appear; the result is null
        // when no dialog was ever made.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // performClick returns true only when the view has a click listener, so this also asserts
        // that one is set; an id not in the dialog fails with a NullPointerException. Idling then
        // runs what the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on 127.0.0.1 with a free port that keeps each form posted to it, answering once hold is let go or after 5 s. */
    static final class FormServer implements AutoCloseable {
        final BlockingQueue<Map<String, String>> forms = new LinkedBlockingQueue<>();
        /**
         * A latch of zero lets every request answer at once; a test can swap in a latch with a
         * count to hold answers until it counts down, for up to 5 s. It is volatile because the
         * server's thread reads it.
         */
        volatile CountDownLatch hold = new CountDownLatch(0);
        private final HttpServer server;

        FormServer(int status, String answer) throws Exception {
            // Port 0 lets the system pick a free port; backlog 0 takes the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    // Keys stay URL-encoded while values are decoded; a pair without = maps to an
                    // empty value, and an empty body gives one empty key with an empty value.
                    form.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
                }
                // Put after the fields, so a posted field named path is replaced by the request
                // path.
                form.put("path", exchange.getRequestURI().getPath());
                forms.add(form);
                try {
                    hold.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
            // Points the app at this server; close does not put the earlier address back.
            Common.SERVER_ADDR = "http://127.0.0.1:" + server.getAddress().getPort();
        }

        @Override
        public void close() {
            // Stops at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }
}
