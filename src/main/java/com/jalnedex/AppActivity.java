package com.jalnedex;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game screen. Creates the objects whose handlers the game's static bridge calls post to.
 */
public class AppActivity extends Cocos2dxActivity {
    public static AppActivity sharedInstance;

    /**
     * Does nothing until the first onCreate has stored the screen.
     */
    public static void finishActivity() {
        if (sharedInstance != null) {
            sharedInstance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedInstance = this;
        // The constructors are called only for their effect; this method keeps no reference to
        // either object.
        new AppHandler(this);
        new PlatformSDK(this);
        AdManager.getInstance().initBannerAndInterstitial(this);
    }
}
