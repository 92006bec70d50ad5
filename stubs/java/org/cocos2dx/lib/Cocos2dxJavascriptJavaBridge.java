// Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge. The game's JavaScript does not
// run here: each script is logged, so a run shows what the game would receive.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
