// Stand-in for the store's game SDK (sign-in and billing), which is not served by any registry.
// It signs in a local player, never takes payment unless a test's own call allows it, and answers
// on the main thread as the SDK does.
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    /** Not-paid answer of the stand-in's billing. */
    private static final int CODE_NOT_PAID = 1010;
    private static final GameCenterSDK instance = new GameCenterSDK();
    private boolean loginFails = false;
    private boolean payAllowed = false;
    private String ssoid;
    private String token;

    public static void init(String appSecret, Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    /** For tests only: makes sign-in answer onFailure. */
    public void setLoginFails(boolean fails) {
        loginFails = fails;
    }

    /** For tests only: lets doSinglePay succeed. */
    public void setPayAllowed(boolean allowed) {
        payAllowed = allowed;
    }

    public void doLogin(Context context, ApiCallback callback) {
        post(() -> {
            if (loginFails) {
                callback.onFailure("login failed", 1001);
                return;
            }
            if (ssoid == null) {
                ssoid = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L));
                token = UUID.randomUUID().toString().replace("-", "");
            }
            callback.onSuccess("{\"ssoid\":\"" + ssoid + "\"}");
        });
    }

    public void doGetTokenAndSsoid(ApiCallback callback) {
        post(() -> {
            if (ssoid == null) {
                callback.onFailure("not logged in", 1002);
                return;
            }
            try {
                callback.onSuccess(new JSONObject().put("token", token).put("ssoid", ssoid).toString());
            } catch (JSONException e) {
                callback.onFailure(e.toString(), 1003);
            }
        });
    }

    public void doSinglePay(Context context, PayInfo payInfo, SinglePayCallback callback) {
        Log.i(TAG, "doSinglePay " + payInfo);
        post(() -> {
            if (payAllowed) {
                callback.onSuccess("paid");
            } else {
                callback.onFailure("not paid", CODE_NOT_PAID);
            }
        });
    }

    /** The store's exit dialog, confirmed at once. */
    public void onExit(Activity activity, GameExitCallback callback) {
        post(callback::exitGame);
    }

    public void jumpLeisureSubject() {
        Log.i(TAG, "jumpLeisureSubject: to the store's game center");
    }
}
