/*
 * Wraps Android system services for the game. Each method looks up its service from the given
 * Context on every call and keeps no state, so any live Context will do. getImsi is the only
 * method that catches an exception, turning a refusal into an empty string. The others let service
 * errors reach the caller, and getMAC maps a missing connection info to "".
 */
package com.jalnedex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Device services for the game: clipboard, dialer, vibrator, and the phone's ids.
 */
public class AppUtil {
    private static final String TAG = "AppUtil";

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getAppName(Context ctx) {
        return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
    }

    public static void copyStr(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the caller's string is the clip's content.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens the dialer with the number filled in; the user places the call. */
    public static void dial(Context ctx, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed because ctx may be the application rather than an Activity, and Android refuses
        // to start an activity from a non-Activity context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static String getMAC(Context ctx) {
        WifiManager wm = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        // With no connection info the result is "" rather than null. Otherwise it is whatever
        // address string the platform reports.
        return info == null ? "" : info.getMacAddress();
    }

    public static String getSIMInfo(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // GameScreenTest sets this operator code on the shadow phone and reads it back through
        // AppHandler.getSIMInfo.
        return tm.getSimOperator();
    }

    /** The subscriber id, or "" where the phone refuses it. */
    public static String getImsi(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            // A null from the platform becomes "", so callers never get null.
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            Log.i(TAG, "getImsi refused: " + e);
            return "";
        }
    }

    public static void doVibrate(Context ctx, int ms) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // One pulse of ms milliseconds. GameScreenTest reads 300 back from the shadow vibrator.
        vibrator.vibrate(ms);
    }
}
