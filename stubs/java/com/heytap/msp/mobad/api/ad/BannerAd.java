// Stand-in for the store's ad SDK banner: a plain grey strip that says it is an ad.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.IBannerAdListener;

public class BannerAd extends PlainAd {
    private final TextView adView;
    private IBannerAdListener listener;

    /**
     * The position id is ignored and the banner is fixed, where the SDK requests a banner for that
     * id.
     */
    public BannerAd(Activity activity, String posId) {
        adView = new TextView(activity);
        adView.setText("广告");
        adView.setTextColor(Color.WHITE);
        adView.setBackgroundColor(Color.DKGRAY);
        adView.setGravity(Gravity.CENTER);
        adView.setMinimumWidth(600);
        adView.setMinimumHeight(100);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return adView;
    }

    public void loadAd() {
        load(listener, listener::onAdReady);
    }
}
