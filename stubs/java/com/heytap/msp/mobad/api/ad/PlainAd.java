// Stand-in for the store's ad SDK: what its ads share. Answers arrive on the main thread.
package com.heytap.msp.mobad.api.ad;

import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IBaseAdListener;

abstract class PlainAd {
    static final int CODE_NO_FILL = 40001;
    static final String NO_FILL = "no fill";
    boolean ready = false;

    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Marks the ad ready when the service fills it; returns whether it did. */
    boolean fill() {
        ready = !MobAdManager.getInstance().isNoFill();
        return ready;
    }

    /** Answers a request: the ready callback when the service fills it, no fill otherwise. */
    void load(IBaseAdListener listener, Runnable onReady) {
        post(() -> {
            if (fill()) {
                onReady.run();
            } else {
                listener.onAdFailed(CODE_NO_FILL, NO_FILL);
            }
        });
    }

    /** Takes the ready ad for showing; returns false when none is ready. */
    boolean take() {
        boolean had = ready;
        ready = false;
        return had;
    }
}
