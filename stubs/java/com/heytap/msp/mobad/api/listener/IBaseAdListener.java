// Stand-in for the store's ad SDK: what its ad listeners share.
package com.heytap.msp.mobad.api.listener;

public interface IBaseAdListener {
    void onAdShow();

    void onAdFailed(String msg);

    void onAdFailed(int code, String msg);

    void onAdClick();
}
