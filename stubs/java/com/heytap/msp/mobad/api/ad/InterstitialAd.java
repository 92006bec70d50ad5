// Stand-in for the store's ad SDK interstitial: shown and closed at once.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends PlainAd {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(listener, listener::onAdReady);
    }

    public void showAd() {
        boolean shown = take();
        post(() -> {
            if (shown) {
                listener.onAdShow();
                played();
                listener.onAdClose();
            } else {
                listener.onAdFailed(CODE_NO_FILL, "not ready");
            }
        });
    }

    /** What plays between showing and closing: nothing for a plain interstitial. */
    void played() {
    }
}
