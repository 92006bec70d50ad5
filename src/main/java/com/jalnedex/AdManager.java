/*
 * Runs the game's ads behind a set of static entry points that can be called from any thread. Each
 * static method posts a message code to a Handler, and AdHandler then runs the matching instance
 * method on that Handler's thread. initBannerAndInterstitial must run before any static call,
 * because it assigns the handler and builds every ad and view that the handlers use. Banners show
 * inside a container at the bottom of the activity. The plain interstitial and the interstitial
 * video take turns using a shared counter. A finished reward video is reported to the JavaScript
 * game layer on the GL thread.
 */
package com.jalnedex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdManager {
    public static final String TAG = "ADManager";
    public static ImageView imageView;
    public static FrameLayout bannerContainer;
    /**
     * Created lazily by getInstance, while the views, handler and counter are static and shared by
     * every caller.
     */
    private static AdManager adsManager;
    /**
     * Message codes sent by the static entry points and switched on in AdHandler;
     * SHOW_INTERSTITIAL, SHOW_NATIVEAD and SHOW_NATIVEAD_HALL all end in showInsert.
     */
    private static final int SHOW_BANNER = 1009;
    private static final int SHOW_INTERSTITIAL = 1010;
    private static final int CLOSE_BANNER = 1011;
    private static final int SHOW_NATIVEAD_HALL = 1014;
    private static final int SHOW_NATIVEAD = 1013;
    private static final int SHOW_VIDEOAD = 1015;
    private static final int SHOW_NATIVEAD_PARAM = 1016;
    private static final int CLOSE_NATIVEAD_POS =1017;
    private static Handler handler;
    /**
     * Counts showInsertAdz calls, and its parity picks the ad. Starting from 0, the first call
     * makes it 1 (odd, plain interstitial) and the second makes it 2 (even, interstitial video).
     * After overflow it goes negative, where an odd value gives -1 from %, so alternation still
     * holds.
     */
    private static int insertCnt = 0;
    /**
     * The Activity passed to initBannerAndInterstitial, which AdHandler passes on and showVideo
     * uses for its Toast.
     */
    private Context ctx;
    private BannerAd bannerAd;
    private InterstitialAd interstitial;
    private RewardVideoAd mRewardVideoAd;

    private InterstitialVideoAd mInterstitialVideoAd;
    // Set when a request for that ad fails, so its next show loads it again instead.
    private boolean interstitialFailed;
    private boolean mInterstitialVideoAdFailed;


    public static AdManager getInstance() {
        if (adsManager == null) {
            adsManager = new AdManager();
        }
        return adsManager;
    }

    /**
     * Does nothing when Common.LANDSCAPE_FLAG is 1; otherwise the banner is shown later, when the
     * handler thread processes the message, not during this call.
     */
    public static void showBannerStatic() {
        if (Common.LANDSCAPE_FLAG != 1) {
            Message msg = new Message();
            msg.what = SHOW_BANNER;
            handler.sendMessage(msg);
        }
    }

    public static void showInsertStatic() {
        Message msg = new Message();
        msg.what = SHOW_INTERSTITIAL;
        handler.sendMessage(msg);
    }

    public static void showNativeStatic() {
        Message msg = new Message();
        msg.what = SHOW_NATIVEAD;
        handler.sendMessage(msg);
    }

    public static void showNativeStaticHall() {
        Message msg = new Message();
        msg.what = SHOW_NATIVEAD_HALL;
        handler.sendMessage(msg);
    }

    /**
     * The argument string travels in the message Bundle under the key "param", which AdHandler
     * reads back for showNativeParamAd.
     */
    public static void showNativeStaticParam(String args) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("param", args);
        msg.setData(data);

        msg.what = SHOW_NATIVEAD_PARAM;
        handler.sendMessage(msg);
    }

    public static void closePosNativeStatic() {
        Message msg = new Message();
        msg.what = CLOSE_NATIVEAD_POS;
        handler.sendMessage(msg);
    }

    public static void showVideoStatic() {
        Message msg = new Message();
        msg.what = SHOW_VIDEOAD;
        handler.sendMessage(msg);
    }

    /**
     * Uses the same LANDSCAPE_FLAG check as showBannerStatic, so in that mode banners are neither
     * shown nor hidden.
     */
    public static void closeBannerStatic() {
        if (Common.LANDSCAPE_FLAG != 1) {
            Message msg = new Message();
            msg.what = CLOSE_BANNER;
            handler.sendMessage(msg);
        }
    }

    /**
     * ctx must be an Activity: initBanner and initInsert cast it to add views and build the SDK
     * ads. this.ctx is set first because initBanner reads the field, not its argument, to load the
     * drawable.
     */
    public void initBannerAndInterstitial(final Context ctx) {
        this.ctx = ctx;
        initBanner(ctx);
        initInsert(ctx);
        initVideo(ctx);
        // Handler() binds to the Looper of the calling thread, so this method must be called on a
        // thread that has one, and every ad method then runs on that thread. The handler is
        // assigned last, so a static call made before this line has no handler.
        handler = new AdHandler();
    }

    /**
     * Builds the reward video ad and loads it at once, so the first showVideo call can find it
     * ready.
     */
    private void initVideo(Context ctx) {
        mRewardVideoAd = new RewardVideoAd(ctx, "YOUR_VIDEO_POS_ID", new IRewardVideoAdListener() {
            @Override
            public void onReward(Object... objects) { // 视频看完，发放奖励
                // The reward is handed to the game by posting a script call through runOnGLThread
                // rather than evaluating it here, so the script runs on the engine's GL thread.
                AppActivity.sharedInstance.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("globalVar.adScript.videoAdOk()");
                    }
                });
            }

            @Override
            public void onAdSuccess() { // 广告请求成功
                Log.i(TAG, "onAdSuccess");
            }

            @Override
            public void onAdFailed(String msg) { // 广告请求失败
            	Log.i(TAG, "onAdFailed " + msg);
            }

            @Override
            public void onAdFailed(int code, String msg) { // 广告请求失败
                Log.i(TAG, "onAdFailed " + msg + ",code:" + code);
            }

            @Override
            public void onAdClick(long time) { // 广告被点击
                Log.i(TAG, "onAdClick " + time);
            }

            @Override
            public void onVideoPlayStart() { // 开始播放视频
                Log.i(TAG, "onVideoPlayStart");
            }

            @Override
            public void onVideoPlayComplete() { // 视频播放结束
                // A new load starts after completion, play error, close and landing-page close,
                // keeping an ad ready for the next showVideo. A failed request is not retried
                // here; showVideo loads again when it finds no ready ad.
                loadVideoAd();
                Log.i(TAG, "onVideoPlayComplete");
            }

            @Override
            public void onVideoPlayError(String msg) { // 视频播放出错
                loadVideoAd();
                Log.i(TAG, "onVideoPlayError");
            }

            @Override
            public void onVideoPlayClose(long time) { // 视频退出
                loadVideoAd();
                Log.i(TAG, "onVideoPlayClose " + time);
            }

            @Override
            public void onLandingPageOpen() { // 落地页打开
                Log.i(TAG, "onLandingPageOpen");
            }

            @Override
            public void onLandingPageClose() { // 落地页关闭
                loadVideoAd();
                Log.i(TAG, "onLandingPageClose");
            }
        });
        loadVideoAd();
    }

    /**
     * 激励视频广告加载
     */
    private void loadVideoAd() {
        RewardVideoAdParams params = new RewardVideoAdParams.Builder()
                .setFetchTimeout(3000)// 广告加载超时时间(ms)
                .build();
        mRewardVideoAd.loadAd(params);
    }

    /**
     * Adds a more-games button at the top right, 200 by 200 with a 50 top and 20 right margin,
     * whose click goes to AppHandler. It then adds the hidden banner container and puts the SDK
     * banner view into it.
     */
    public void initBanner(Context context) {

        LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(100, 100));
        imageView = new ImageView(context);
        imageView.setLayoutParams(menuParams);
        imageView.setImageDrawable(ctx.getResources().getDrawable(R.drawable.more_game));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppHandler.moreGameStatic();
            }
        });
        FrameLayout.LayoutParams paramsButton = new FrameLayout.LayoutParams(200, 200);
        paramsButton.gravity = Gravity.TOP | Gravity.RIGHT;
        paramsButton.setMargins(0, 50, 20, 0);
        // The cast means context must be an Activity, because addContentView places both views
        // over the activity's existing content.
        Activity activity = (Activity) context;
        activity.addContentView(imageView, paramsButton);
        imageView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams bannerParms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bannerParms.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        bannerContainer = new FrameLayout(context);
        // The banner container sits at the bottom centre over the game content and stays hidden
        // until showBanner makes it visible.
        activity.addContentView(bannerContainer, bannerParms);

        bannerAd = new BannerAd(activity, "YOUR_BANNER_POS_ID");
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdShow() { // 广告显示
                Log.d(TAG, "banner ad on show");
            }

            @Override
            public void onAdFailed(String msg) { // 广告加载失败
                Log.d(TAG, "banner ad on failed :" + msg);
            }

            @Override
            public void onAdFailed(int code, String msg) { // 广告加载失败
                Log.d(TAG, "banner ad on failed :" + msg + ",code:" + code);
            }

            @Override
            public void onAdReady() { // 广告数据加载完成
                Log.d(TAG, "banner ad on ready");
            }

            @Override
            public void onAdClick() { // 广告点击
                Log.d(TAG, "banner ad on click");
            }

            @Override
            public void onAdClose() { // 广告关闭
                Log.d(TAG, "banner ad on close");
            }
        });
        bannerContainer.setVisibility(View.INVISIBLE);
        View adView = bannerAd.getAdView();
        // With no ad view the container stays empty, but showBanner still makes it visible and
        // calls loadAd.
        if (adView != null) {
            bannerContainer.addView(adView);
        }
    }

    /**
     * Resets both failure flags, then builds and loads both full-screen interstitial ads.
     * showInsertAdz calls it again if interstitial is still null.
     */
    public void initInsert(final Context ctx) {
        Activity activity = (Activity) ctx;
        interstitialFailed = false;
        mInterstitialVideoAdFailed = false;
        interstitial = new InterstitialAd(activity, "YOUR_INTERSTITIAL_POS_ID");
        interstitial.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdShow() { // 广告显示时调用
                Log.d(TAG, "interstitial ad on show");
            }

            @Override
            public void onAdFailed(String msg) { // 广告出错回调方法
                Log.d(TAG, "interstitial ad on failed " + msg);
                // showInsertAdz reads this flag and loads the ad again on its next turn instead of
                // showing it.
                interstitialFailed = true;
            }

            @Override
            public void onAdFailed(int code, String msg) { // 广告出错回调方法
                Log.d(TAG, "interstitial ad on failed " + msg + ",code:" + code);
                interstitialFailed = true;
            }

            @Override
            public void onAdReady() { // 广告数据加载完成回调方法
                Log.d(TAG, "interstitial ad on ready");
            }

            @Override
            public void onAdClick() { // 广告点击时调用
                Log.d(TAG, "interstitial ad on click");
            }

            @Override
            public void onAdClose() { // 广告关闭时调用
                Log.d(TAG, "interstitial ad on close");
                // Reloading on close keeps the next showAd from finding a used ad.
                interstitial.loadAd();// 广告关闭后重新载入广告
            }
        });


        interstitial.loadAd();


        this.mInterstitialVideoAd = new InterstitialVideoAd(activity, "YOUR_INTERSTITIAL_POS_ID", new IInterstitialVideoAdListener() {
            @Override
            public void onAdShow() { // 广告显示时调用
                Log.i(TAG, "mInterstitialVideoAd onAdShow");
            }

            @Override
            public void onAdFailed(String msg) { // 广告加载失败时调用
                Log.i(TAG, "mInterstitialVideoAd onAdFailed:" + msg);
                mInterstitialVideoAdFailed = true;
            }

            @Override
            public void onAdFailed(int code, String msg) { // 广告加载失败时调用
                Log.i(TAG, "mInterstitialVideoAd:" + msg + ",code:" + code);
                mInterstitialVideoAdFailed = true;
            }

            @Override
            public void onAdClick() { // 广告被点击时调用
                Log.i(TAG, "mInterstitialVideoAd onAdClick");
            }

            @Override
            public void onVideoPlayComplete() { // 视频播放完成时回调
                Log.i(TAG, "mInterstitialVideoAd onVideoPlayComplete");
            }

            @Override
            public void onAdReady() { // 广告数据加载完成回调方法
                Log.i(TAG, "mInterstitialVideoAd onAdReady");
            }

            @Override
            public void onAdClose() { // 广告关闭
                Log.i(TAG, "mInterstitialVideoAd onAdClose");
                mInterstitialVideoAd.loadAd();// 广告关闭后重新载入广告
            }
        });
        mInterstitialVideoAd.loadAd();
    }

    /**
     * 显示其他参数的广告
     */
    public void showNativeParamAd(final Context ctx, String arg) {
        // The first part of arg before '_' selects the ad: for example "2_x" gives type 2. Types 1
        // and 2 both show the banner using the stored ctx, not the argument, and other numbers are
        // ignored. A first part that is not a number, including an empty arg, makes parseInt throw
        // NumberFormatException.
        Log.d(TAG, "on nativeAdReq");
        String[] args = arg.split("_");
        if (args != null && args.length > 0) {
            int type = Integer.parseInt(args[0]);
            if (type == 1) {
                showBanner(this.ctx);
            } else if (type == 2) {
                showBanner(this.ctx);
            }
        }
    }

    /**
     * 关闭通过参数显示的广告
     */
    private void closePosNativeAd() {
        // Only hides the banner, the one ad that showNativeParamAd can show.
        closeBanner();
    }

    public void closeBanner() {
        // Hiding keeps the banner view and ad in place, so a later showBanner can reveal them
        // again.
        Log.d(TAG, "on close banner");
        // Safe to call before initBanner; with no container it does nothing.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showBanner(Context ctx) {
        Log.d(TAG, "on show banner");
        // Guard for calls that arrive before initBanner has built the container.
        if (bannerContainer == null) {
            Log.d(TAG, "on show banner bannerContainer is null");
            return;
        }
        bannerContainer.setVisibility(View.VISIBLE);
        // A new banner is requested on every show, not only the first time.
        bannerAd.loadAd();
        Log.d(TAG, "on show banner end");
    }

    public void showInsert(final Context ctx) {
        showInsertAdz(ctx);

    }


    /**
     * ctx is used only if interstitial is null, to rebuild both ads through initInsert.
     */
    public void showInsertAdz(final Context ctx) {
        Log.d(TAG, "on show insert");
        // The count goes up before the parity test, so this call's own number decides the ad type.
        insertCnt++;
        // The re-init only covers the plain interstitial; mInterstitialVideoAd is set in the same
        // initInsert call, so both are built together.
        if (interstitial == null) {
            initInsert(ctx);
        }

        // 插屏视频与普通插屏交替显示. An ad whose last request failed is loaded again instead,
        // as showVideo does, so it is ready for its next turn.
        if (insertCnt % 2 == 0) {
            if (mInterstitialVideoAdFailed) {
                mInterstitialVideoAdFailed = false;
                mInterstitialVideoAd.loadAd();
            } else {
                mInterstitialVideoAd.showAd();
            }
        } else {
            if (interstitialFailed) {
                interstitialFailed = false;
                interstitial.loadAd();
            } else {
                interstitial.showAd();
            }
        }
    }

    public void showVideo() {
        Log.i(TAG, "showVideo insertCnt:" + insertCnt);
        // Only an ad that is ready is shown. Otherwise a load starts and the user is told to try
        // again later; this call does not wait for the load.
        if (mRewardVideoAd.isReady()) { // 广告当前可用,立即显示广告
            mRewardVideoAd.showAd();
        } else {
            loadVideoAd();
            Toast.makeText(ctx,"亲，广告未准备好，请稍后再试！",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the thread whose Looper the handler was built with and reads the outer ctx, so
     * initBannerAndInterstitial must have run first. Unknown codes are ignored.
     */
    private class AdHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_BANNER:
                    showBanner(ctx);
                    break;
                case SHOW_INTERSTITIAL:
                    showInsert(ctx);
                    break;
                case SHOW_NATIVEAD:
                    showInsert(ctx);
                    break;
                case SHOW_NATIVEAD_HALL:
                    showInsert(ctx);
                    break;
                case CLOSE_BANNER:
                    closeBanner();
                    break;
                case SHOW_VIDEOAD:
                    showVideo();
                    break;
                case SHOW_NATIVEAD_PARAM:
                    // The Bundle attached by showNativeStaticParam; its "param" string goes
                    // straight to showNativeParamAd, which splits and parses it.
                    Bundle data = msg.getData();
                    String param = data.getString("param");
                    showNativeParamAd(ctx, param);
                    break;
                case CLOSE_NATIVEAD_POS:
                    closePosNativeAd();
                    break;
                default:
                    break;
            }
        }
    }
}
