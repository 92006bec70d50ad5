// Stand-in for the store's ad SDK splash listener.
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener extends IBaseAdListener {
    void onAdDismissed();

    void onAdShow(String msg);
}
