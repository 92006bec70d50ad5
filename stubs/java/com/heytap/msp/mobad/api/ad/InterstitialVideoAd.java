// Stand-in for the store's ad SDK interstitial video: played through and closed at once.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd extends PlainAd {
    private final IInterstitialVideoAdListener listener;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        super(posId);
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
                listener.onVideoPlayComplete();
                listener.onAdClose();
            } else {
                listener.onAdFailed(CODE_NO_FILL, "not ready");
            }
        });
    }
}
