/*
 * Holds the app's and the device's identity in one instance that exists from class load. init
 * reads the version code and name from the package manager, the ANDROID_ID setting and the app
 * label, and keeps them for the getters. Until init runs, those getters give 0 or null. The app
 * id, channel, model, brand and OS level are not stored: they are read from Common and Build on
 * every call.
 */
package com.jalnedex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.jalnedex.Common;

/**
 * The app's and the device's identity, filled once from the application context at start.
 */
public class AppData {
    /**
     * Created eagerly, so getInstance can never return null, even before init has run.
     */
    private static final AppData instance = new AppData();
    private int ver;
    private String verName;
    private String did;
    private String appName;

    private AppData() {
    }

    public static AppData getInstance() {
        return instance;
    }

    /**
     * Must run before getVer, getVerName, getDid or getAppName mean anything. Calling it again
     * overwrites all four fields.
     */
    public void init(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            ver = info.versionCode;
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On this path ver keeps whatever it held before, 0 on the first call, and only
            // verName is reset.
            verName = "";
        }
        // GameScreenTest expects this value back from AppHandler.getImei.
        did = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        appName = AppUtil.getAppName(ctx);
    }

    public int getAid() {
        return Common.APP_ID;
    }

    public int getCh() {
        return Common.PLATFORM_ID;
    }

    public int getVer() {
        return ver;
    }

    public String getVerName() {
        return verName;
    }

    public String getDid() {
        return did;
    }

    public String getAppName() {
        return appName;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public int getAver() {
        return Build.VERSION.SDK_INT;
    }

    public String getAvername() {
        return Build.VERSION.RELEASE;
    }
}
