// Stand-in for the store's ad SDK reward video: played through at once, then no longer ready.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd extends PlainAd {
    private final IRewardVideoAdListener listener;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        // Fill is decided at the call, so isReady is already true before onAdSuccess, unlike the
        // SDK's fetched ad.
        boolean filled = fill();
        post(() -> {
            if (filled) {
                listener.onAdSuccess();
            } else {
                listener.onAdFailed(CODE_NO_FILL, NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (take()) {
            post(() -> {
                listener.onVideoPlayStart();
                listener.onReward();
                listener.onVideoPlayComplete();
            });
        }
    }
}
