package com.jalnedex;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup that only closes once its close flag is set, so a back press or an outside touch leaves
 * it open.
 */
public class YfPopupWindow extends PopupWindow {
    private boolean closeFlag = false;

    public YfPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public void setCloseFlag(boolean closeFlag) {
        this.closeFlag = closeFlag;
    }

    @Override
    public void dismiss() {
        // Without the flag the call is dropped, so the popup's own buttons must set it before
        // calling dismiss.
        if (closeFlag) {
            super.dismiss();
        }
    }
}
