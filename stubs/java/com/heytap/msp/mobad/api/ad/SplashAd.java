// Stand-in for the store's ad SDK splash ad: shown and dismissed at once.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class SplashAd extends PlainAd {
    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        load(listener, () -> {
            listener.onAdShow();
            listener.onAdDismissed();
        });
    }

    public void destroyAd() {
        ready = false;
    }
}
