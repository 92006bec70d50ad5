package com.jalnedex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.MobAdManager;
import com.jalnedex.util.AppData;
import com.nearme.game.sdk.GameCenterSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the store's game SDK and reads the stored flags that LoginActivity's launch flow follows.
 */
public class GameApplication extends Application {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** 1 once the user has agreed to the terms. */
    public static int privacyFlag = 0;
    /** How many of the needed permissions were not held at start. */
    public static int permissionReqCnt = 0;
    public static boolean initSDKOK = false;

    @Override
    public void onCreate() {
        super.onCreate();
        GameCenterSDK.init("APP_SECRET_PLACEHOLDER", this);
        AppData.getInstance().init(this);
        // Read here so values saved in an earlier run are in place before any activity starts.
        privacyFlag = AppHandler.getLocalModuleFlag(this, AppHandler.PRIVACY_FLAG_KEY);
        int moduleFlag = AppHandler.getLocalModuleFlag(this, AppHandler.MODULE_FLAG_KEY);
        // An absent key reads as -1, so only a stored positive value replaces the default.
        if (moduleFlag > 0) {
            Common.MODULE_FLAG = moduleFlag;
        }
        // Counted once at start; permissions granted later do not change this count.
        permissionReqCnt = missingPermissions(this).size();
    }

    /**
     * Returns the needed permissions not granted, in the order of PERMISSIONS; empty when all are
     * held.
     */
    private static List<String> missingPermissions(Context ctx) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Runs once the user has agreed, so the agreement is stored. Returns how many permissions were
     * asked for; 0 means there is nothing to wait for.
     */
    public static int requestPermission(Activity activity, int requestCode) {
        // The agreement is saved before asking, so it holds whatever the user answers to the
        // permission prompt.
        privacyFlag = 1;
        AppHandler.setLocalModuleFlag(activity, AppHandler.PRIVACY_FLAG_KEY, 1);
        List<String> missing = missingPermissions(activity);
        // No request is sent when every permission is already held.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return missing.size();
    }

    public static void initAdSDK(Context ctx) {
        MobAdManager.getInstance().init(ctx, "AD_APP_ID_PLACEHOLDER");
    }
}
