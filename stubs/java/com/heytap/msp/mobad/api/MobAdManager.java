// Stand-in for the store's ad SDK, which is not served by any registry. Its ads are plain views
// and callbacks on the main thread; every request is filled unless a test's own call says no fill.
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

public class MobAdManager {
    private static final String TAG = "MobAdManager";
    private static final MobAdManager instance = new MobAdManager();
    private boolean noFill = false;

    public static MobAdManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        Log.i(TAG, "init " + appId);
    }

    /** For tests only: every later request answers no fill. */
    public void setNoFill(boolean noFill) {
        this.noFill = noFill;
    }

    public boolean isNoFill() {
        return noFill;
    }

    public void exit(Context context) {
        Log.i(TAG, "exit");
    }
}
