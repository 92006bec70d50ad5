package com.jalnedex;

import android.content.Context;

/**
 * The game's ids and flags, and the game server's addresses.
 */
public class Common {
    public static final int APP_ID = 30143;
    public static final int PLATFORM_ID = 3;
    public static final int STORE_TYPE = 3;
    public static final int EXIT_TYPE = 1;
    /** 1 keeps the banner off; not final, so a landscape build can switch it. */
    public static int LANDSCAPE_FLAG = 0;
    /** Set from the login answer by PlatformLoginUtil.initGameData. */
    public static int AD_FLAG = 1;
    /**
     * Stays 0 unless a stored or server value above 0 replaces it, as GameApplication.onCreate and
     * initGameData do.
     */
    public static int MODULE_FLAG = 0;

    /** The game server; the default is the stand-in game server on this machine. */
    public static String SERVER_ADDR = "http://127.0.0.1:18080";

    /**
     * Read at call time, so it reflects any value the login answer applied after start.
     */
    public static int getAdFlag() {
        return AD_FLAG;
    }

    public static int getModuleFlag() {
        return MODULE_FLAG;
    }

    /**
     * Each address is built from SERVER_ADDR at call time, so changing SERVER_ADDR moves all
     * three.
     */
    public static String getNoticeAddr() {
        return SERVER_ADDR + "/notice";
    }

    public static String getLoginAddr() {
        return SERVER_ADDR + "/login";
    }

    public static String getCallBackUrl() {
        return SERVER_ADDR + "/pay/callback";
    }

    public static String getPrivateStr1(Context ctx) {
        return ctx.getString(R.string.privacy_text1);
    }

    public static String getPrivateStr2(Context ctx) {
        return ctx.getString(R.string.privacy_text2);
    }
}
