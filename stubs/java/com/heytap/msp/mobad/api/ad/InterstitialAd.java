// Stand-in for the store's ad SDK interstitial: shown and closed at once.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

public class InterstitialAd extends PlainAd {
    private IInterstitialAdListener listener;

    public InterstitialAd(Activity activity, String posId) {
        super(posId);
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(() -> {
            if (fill()) {
                listener.onAdReady();
            } else {
                listener.onAdFailed(CODE_NO_FILL, NO_FILL);
            }
        });
    }

    public void showAd() {
        boolean shown = take();
        post(() -> {
            if (shown) {
                listener.onAdShow();
                listener.onAdClose();
            } else {
                listener.onAdFailed(CODE_NO_FILL, "not ready");
            }
        });
    }
}
