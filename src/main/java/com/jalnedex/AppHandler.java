/*
 * Carries calls from the game layer onto the thread that built the AppHandler, and offers
 * identity, flag and preference helpers. Each static entry point that touches views or SDKs puts a
 * command code and an optional Bundle into a Message, and AppCmdHandler routes it to an instance
 * method. The constructor must run first: it sets the static mContext and mHandler that every
 * static method reads, and a second construction replaces both. Other work covered: privacy pages
 * in a WebView dialog, a rating popup that opens an app-store details page, back-press and exit
 * handling, an event post to a server, and int/long flags stored in one SharedPreferences file.
 */
package com.jalnedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.heytap.msp.mobad.api.MobAdManager;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.jalnedex.util.AppData;
import com.jalnedex.util.AppUtil;
import com.jalnedex.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AppHandler {
    /**
     * Key under which the constructor stores Common.MODULE_FLAG when needSetLocal is true.
     */
    public final static String MODULE_FLAG_KEY="mdf";

    public final static String PRIVACY_FLAG_KEY = "privacy";//隐私协议标志
    /**
     * Static, so the static helpers share it; only the constructor assigns it, so it stays null
     * until an AppHandler exists.
     */
    private static Context mContext;
    /**
     * Values for msg.what. They must stay distinct because handleMessage switches on them, and it
     * has no default branch, so a code with no case is dropped silently.
     */
    private final static int COMMAND_COPY_TO_CLIPBOARD=1003;
    private final static int COMMAND_DIAL = 1004;
    private final static int COMMAND_PRESS_BACK = 1005;
    private final static int COMMAND_SEND_EVENT = 1008;
    private final static int MORE_GAME = 1009;
    private final static int COMMAND_APK_LOGIN = 1010;
    private final static int COMMAND_GOOD_COMMENT = 1011;
    private final static int COMMAND_PRIVACY_URL = 1012;
    private final static int COMMAND_SHOW_MORE_GAME = 1013;
    public final static String PERMISSION_TIME_KEY = "perm_time";

    /**
     * Bound to the Looper of the thread that ran the constructor; every static sender dereferences
     * it, so calling one before construction throws NullPointerException.
     */
    private static Handler mHandler;
    private static String TAG = "AppHandler";
    /**
     * Set by moreGame and cleared by pressBack, so the first back press after opening the
     * more-games screen only clears it and does not start the exit flow.
     */
    public static boolean enter_more_game = false;
    private YfPopupWindow goodCommentWindow;
    /**
     * Read only in the constructor, so it must be set before the AppHandler is built to have any
     * effect.
     */
    public static boolean needSetLocal = false;

    /**
     * Writes the module flag synchronously via setLocalModuleFlag when needSetLocal is set.
     */
    public AppHandler(Context ctx) {
        mContext = ctx;
        mHandler = new AppCmdHandler();
        if(needSetLocal){
            setLocalModuleFlag(ctx,MODULE_FLAG_KEY,Common.MODULE_FLAG);
        }
    }

    /**
     * Flag 1 shows AdManager.imageView and flag 2 makes it INVISIBLE, which keeps its layout
     * space. Any other value, or a null view, changes nothing.
     */
    private void showMoreGame(int flag){
        if(flag == 1){
            if(AdManager.imageView != null){
                AdManager.imageView.setVisibility(View.VISIBLE);
            }
        }else if(flag == 2){
            if(AdManager.imageView != null){
                AdManager.imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only queues the request; the visibility change runs later in handleMessage on the handler's
     * thread, where the view may be touched.
     */
    public static void showMoreGameStatic(int flag){
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("showType",flag);
        message.setData(bundle);
        message.what = COMMAND_SHOW_MORE_GAME;
        mHandler.sendMessage(message);
    }

    public static void moreGameStatic(){
        Message message = new Message();
        message.what = MORE_GAME;
        mHandler.sendMessage(message);
    }

    private void moreGame(Context ctx){
        // Set before the jump so that the next back press is absorbed by pressBack.
        AppHandler.enter_more_game = true;
        Log.i(TAG,"startMoreGame2");
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }

    public static void apkLogin(){
        Message message = new Message();
        message.what = COMMAND_APK_LOGIN;
        mHandler.sendMessage(message);
    }

    /**
     * Unlike most entry points, this calls AdManager directly on the caller's thread without going
     * through mHandler.
     */
    public static void showNativeStatic(String showType){
        Log.i(TAG,"showNativeStatic "+showType);
        AdManager.showNativeStaticParam(showType);
    }

    /**
     * Types 1 to 3 map to fixed pages; any other value opens nothing.
     */
    private void showPrivacyByType(int type){
        if(type == 1){
            gotoUrl("http://privacy.example/service.html");
        }else if(type == 2){
            gotoUrl("http://privacy.example/privacy233.html");
        }else if(type == 3){
            gotoUrl("http://privacy.example/privacyc.html");
        }
    }

    private void gotoUrl(String url){
        final Dialog alert = new Dialog(mContext, R.style.dialog);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.privacy_show_layout, null);
        // mContext must be an Activity, otherwise this cast throws ClassCastException. Multiplying
        // before dividing keeps integer precision: a 1080x2340 display gives a width of
        // 1080*90/100 = 972 and a height of 2340*82/100 = 1918.
        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        int DlgHeight = display.getHeight() * 82 / 100;
        int DlgWidth = display.getWidth() * 90 / 100;
        alert.setContentView(view, new ViewGroup.LayoutParams(DlgWidth,DlgHeight));
        WebView webView = view.findViewById(R.id.webview);
        webView.loadUrl(url);
        // Returning true after loading the URL in the same view keeps link taps inside the
        // dialog's WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        ImageView btn_close = view.findViewById(R.id.img_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });
        alert.show();
    }

    /**
     * Returns 3 on every call, whatever the app's state.
     */
    public static int queryLaunchVip(){
        Log.i(TAG,"queryLaunchVip ");
        return 3;
    }

    /**
     * Needs AdManager.bannerContainer to be attached to a window, because showAtLocation uses it
     * as the anchor for the popup.
     */
    private void showGoodComment(){
        View vContentView = LayoutInflater.from(mContext).inflate(R.layout.good_comment_layout, null);
        vContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//setFullScreen

        // -1 equals MATCH_PARENT for both sizes, so the popup covers the whole window.
        goodCommentWindow = new YfPopupWindow(vContentView, -1,-1,true);
        goodCommentWindow.setTouchable(true);
        // Touches outside do not dismiss it, so only the two buttons below close the popup.
        goodCommentWindow.setOutsideTouchable(false);
        // This later call overrides the focusable=true passed to the constructor.
        goodCommentWindow.setFocusable(false);
        goodCommentWindow.showAtLocation(AdManager.bannerContainer, Gravity.NO_GRAVITY, 0,0);
        ImageView btn_no = vContentView.findViewById(R.id.good_no);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons set the close flag before dismiss; the "no" path then shows a
                // toast.
                goodCommentWindow.setCloseFlag(true);
                goodCommentWindow.dismiss();
                showNoToast();
            }
        });
        ImageView btn_ok = vContentView.findViewById(R.id.good_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market is launched before the popup is dismissed.
                goToMarketDetail();
                goodCommentWindow.setCloseFlag(true);
                goodCommentWindow.dismiss();
            }
        });
    }

    private void showNoToast(){
        // Uses a custom inflated view centred on screen with the long duration.
        Toast toast = new Toast(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.toast_no_comment_layout,null);
        TextView tv = v.findViewById(R.id.toast_msg);
        tv.setText("");
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(v);
        toast.show();
    }

    /**
     * Picks a store package, then opens its details page for appPkg. The checks run in order and
     * the first match wins; each one is a plain substring test on the whole package name.
     */
    private void goToMarketDetail() {
        try {
            String appPkg = AppUtil.getPackageName(mContext);
            String marketPkg= null;
            // Only this branch tries two stores. If neither is installed, marketPkg stays null and
            // nothing opens, because the else-if chain ends here and getPhoneMarketPkg is not
            // reached.
            if(appPkg.contains("nearme")){
                if(isPackageExist(mContext,"com.oppo.market")){
                    marketPkg = "com.oppo.market";
                }else if(isPackageExist(mContext,"com.heytap.market")){
                    marketPkg = "com.heytap.market";
                }
            }else if(appPkg.contains("vivo") && isPackageExist(mContext,"com.bbk.appstore")){
                marketPkg = "com.bbk.appstore";
            }else if(appPkg.contains("mi") && isPackageExist(mContext,"com.xiaomi.market")){
                marketPkg = "com.xiaomi.market";
            }else if(appPkg.contains("huawei") && isPackageExist(mContext,"com.huawei.appmarket")){
                marketPkg = "com.huawei.appmarket";
            }else{
                // getPhoneMarketPkg never returns null. An empty map sets both marketPkg and
                // appPkg to null, so no intent is sent.
                Map<String, String> marketInfo = getPhoneMarketPkg(appPkg);
                if(marketInfo != null){
                    marketPkg = marketInfo.get("s");
                    appPkg = marketInfo.get("a");
                }
            }
            Log.i(TAG,"goToMarketDetail storePkg:"+marketPkg+",appPkg:"+appPkg);
            if(marketPkg != null){
                Uri uri = Uri.parse("market://details?id=" + appPkg);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // setPackage limits the intent to the chosen store app; FLAG_ACTIVITY_NEW_TASK
                // lets startActivity work when the context is not an Activity.
                goToMarket.setPackage(marketPkg);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(goToMarket);
            }
        } catch (Exception e) {
            // Any failure, such as no activity to handle the intent or the substring error from
            // getPhoneMarketPkg, is only logged.
            Log.i(TAG,"goToMarketDetail Exception:"+e.toString());
        }
    }

    /**
     * Builds a store-specific package id. It keeps the package up to the marker segment, or up to
     * its last dot, then appends the suffix of the first installed store in the checked order. For
     * example, "com.foo.game.test" becomes "com.foo.game" plus that suffix. A name with no dot
     * makes lastIndexOf return -1, and substring then throws.
     */
    private Map<String, String> getPhoneMarketPkg(String appPkg) {
        Map<String, String> maps = new HashMap<>();
        String appPkgSub;
        if(appPkg.contains("nearme")){
            appPkgSub = appPkg.substring(0,appPkg.indexOf(".nearme"));
        }else{
            appPkgSub = appPkg.substring(0,appPkg.lastIndexOf("."));
        }
        // Starts at the first store and is overwritten by whichever branch matches; it becomes
        // null when no checked store is installed.
        String storePkg = "com.oppo.market";
        if(isPackageExist(mContext,"com.oppo.market")){
            appPkgSub += ".nearme.gamecenter";
        }else if(isPackageExist(mContext,"com.heytap.market")){
            appPkgSub += ".nearme.gamecenter";
            storePkg = "com.heytap.market";
        }else if(isPackageExist(mContext,"com.bbk.appstore")){
            appPkgSub += ".vivo";
            storePkg = "com.bbk.appstore";
        }else if(isPackageExist(mContext,"com.xiaomi.market")){
            appPkgSub += ".mi";
            storePkg = "com.xiaomi.market";
        }else if(isPackageExist(mContext,"com.huawei.appmarket")){
            appPkgSub += ".huawei";
            storePkg = "com.huawei.appmarket";
        }else{
            storePkg = null;
        }
        // Keys "s" (store package) and "a" (app id) are filled only when a store was found;
        // otherwise the map stays empty.
        if(storePkg != null){
            maps.put("s",storePkg);
            maps.put("a",appPkgSub);
        }
        return maps;
    }

    /**
     * Checks for a launch intent, not for installation, so an installed package with no launcher
     * activity counts as absent.
     */
    public static boolean isPackageExist( Context context , String packageName){
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(packageName) != null;
    }

    public static void givealike(){
        Log.i(TAG,"givealike");
        Message message = new Message();
        message.what = COMMAND_GOOD_COMMENT;
        mHandler.sendMessage(message);
    }

    public static void closePosNativeStatic(){
        AdManager.closePosNativeStatic();
    }

    public static void payPlatform(String content){
        PlatformSDK.payPlatform(content);
    }

    /**
     * An inner class, so each case can call instance methods of the AppHandler that created it.
     * The no-arg Handler constructor binds to the current thread's Looper, which must exist.
     */
    private class AppCmdHandler extends Handler{
        public AppCmdHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            // getData returns an empty Bundle when none was set, so getString gives null and
            // getInt gives 0 for commands sent without arguments.
            Bundle data = msg.getData();
            switch (msg.what) {
            case COMMAND_COPY_TO_CLIPBOARD:
                String copyContent = data.getString("content");
                AppUtil.copyStr(mContext, copyContent);
                break;
            case COMMAND_DIAL:
                String dialContent = data.getString("content");
                AppUtil.dial(mContext, dialContent);
                break;
            case COMMAND_PRESS_BACK:
                pressBack(mContext);
                break;
            case COMMAND_SEND_EVENT:
                final String eventContent = data.getString("content");
                // Starts a new thread for each event with no pool, so several events can be in
                // flight at once with no ordering between them.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendEventToServer(eventContent);
                    }
                }).start();
                break;
            case MORE_GAME:
                moreGame(mContext);
                break;
            case COMMAND_APK_LOGIN:
                PlatformLoginUtil.getInstance().login(mContext);
                break;
            case COMMAND_GOOD_COMMENT:
                showGoodComment();
                break;
            case COMMAND_PRIVACY_URL:
                int privacyType = data.getInt("privacyType");
                showPrivacyByType(privacyType);
                break;
            case COMMAND_SHOW_MORE_GAME:
                int showType = data.getInt("showType");
                showMoreGame(showType);
                break;
            }
        }

    }

    /**
     * Posts device and app identifiers with the event payload as form fields. handleMessage runs
     * it on a thread of its own, so the request never blocks the UI thread. Failures are only
     * logged.
     */
    private void sendEventToServer(String data){
        try {
            int aid = AppData.getInstance().getAid();
            int ch = AppData.getInstance().getCh();
            int ver = AppData.getInstance().getVer();
            String imei = AppData.getInstance().getDid();
            String model = Build.MODEL;

            // Numeric ids are turned into strings with "" + value; dataType is always "1" and the
            // caller's payload goes in "data".
            List<NameValuePair> listParams = new ArrayList<NameValuePair>();
            listParams.add(new BasicNameValuePair("aid", "" + aid));
            listParams.add(new BasicNameValuePair("ch", "" + ch));
            listParams.add(new BasicNameValuePair("ver", "" + ver));
            listParams.add(new BasicNameValuePair("imei", imei));
            listParams.add(new BasicNameValuePair("model", model));
            listParams.add(new BasicNameValuePair("dataType", "1"));
            listParams.add(new BasicNameValuePair("data", data));

            // The response is not read; only an exception reaches the log.
            NetUtil.getHttpRespByPost(Common.getNoticeAddr(), listParams);
        } catch (Exception e) {
            Log.e("sendEventToServer",e.toString());
        }
    }

    /**
     * If the flag is set, the call only clears it. Otherwise it calls the ad manager's exit and
     * the game-center exit, whose callback ends the process. ctx must be an Activity. It returns
     * false on both paths.
     */
    public boolean pressBack(final Context ctx) {
        if(AppHandler.enter_more_game){
            AppHandler.enter_more_game = false;
        }else{
            MobAdManager.getInstance().exit(ctx);
            GameCenterSDK.getInstance().onExit((Activity)ctx, new GameExitCallback() {
                @Override
                public void exitGame() {
                    Log.e("Activity","onPressBack");
                    com.nearme.game.sdk.common.util.AppUtil.exitGameProcess((Activity)ctx);
                }
            });
        }
        return false;
    }

    /**
     * Finishes both activities before killing the process, so they close before the process ends.
     */
    public static void exitGame(){
        LoginActivity.finishActivity();
        AppActivity.finishActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Only queues the request; AppUtil.dial runs later on the handler's thread with the same
     * string, which may be null.
     */
    public static void dial(String content){
        Message message = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("content", content);
        message.setData(mBundle);
        message.what = COMMAND_DIAL;
        mHandler.sendMessage(message);
    }

    public static void copyToClipboard(String content){
        Message message = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("content", content);
        message.setData(mBundle);
        message.what = COMMAND_COPY_TO_CLIPBOARD;
        mHandler.sendMessage(message);
    }

    public static void onPressBack(){
        Message message = new Message();
        message.what = COMMAND_PRESS_BACK;
        mHandler.sendMessage(message);
    }

    public static void showPrivacy(int type){
        Message message = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putInt("privacyType", type);
        message.setData(mBundle);
        message.what = COMMAND_PRIVACY_URL;
        mHandler.sendMessage(message);
    }

    /**
     * Reads AppData directly on the caller's thread without going through the handler.
     */
    public static String getImei(){
        return AppData.getInstance().getDid();
    }

    public static int getGameVerCode() {
        return AppData.getInstance().getVer();
    }

    public static int getModuleFlag() {
        return Common.getModuleFlag();
    }

    public static int getAdType() {
        return Common.getAdFlag();
    }

    /**
     * Returns the same value as getAdType.
     */
    public static int getVideoPicType() {
        return Common.getAdFlag();
    }

    /**
     * The param argument is ignored; the result matches getModuleFlag.
     */
    public static int getJsModuleFlag(int param){
        return Common.getModuleFlag();
    }

    public static int getGameStoreType(){
        return Common.STORE_TYPE;
    }

    public static int getGameId(){
        return Common.APP_ID;
    }

    public static int getExitType(){
        return Common.EXIT_TYPE;
    }

    public static String getGameVer() {
        return AppData.getInstance().getVerName();
    }

    /**
     * Reads mContext, so an AppHandler must have been constructed first.
     */
    public static String getMAC() {
        return AppUtil.getMAC(mContext);
    }

    public static String getSIMInfo(){
        return AppUtil.getSIMInfo(mContext);
    }

    public static String getImsi(){
        return AppUtil.getImsi(mContext);
    }

    public static void sendEvent(String data){
        Message message = new Message();
        Bundle mBundle = new Bundle();
        mBundle.putString("content", data);
        message.setData(mBundle);
        message.what = COMMAND_SEND_EVENT;
        mHandler.sendMessage(message);
    }

    public static boolean isNetWorkOK(){
        return NetUtil.isNetworkConnected(mContext);
    }

    public static boolean isWifiNetWork(){
        return NetUtil.isWifiConnected(mContext);
    }

    public static void doVibrate(int t){
        AppUtil.doVibrate(mContext,t);
    }

    /**
     * The file name is "game_" + PLATFORM_ID + "_" + APP_ID. It returns -1 when the key is missing
     * or on any error, for example the ClassCastException thrown when the key holds a long.
     */
    public static int getLocalModuleFlag(Context ctx,String key) {
        int data = -1;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("game_" + Common.PLATFORM_ID + "_" +
                    Common.APP_ID, Context.MODE_PRIVATE);
            data = sp.getInt(key, -1);
            Log.i(TAG, "getLocalFlag key:" + key + ",value:" + data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return data;
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored and
     * exceptions are only logged.
     */
    public static void setLocalModuleFlag(Context ctx,String key,int value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("game_" + Common.PLATFORM_ID + "_" +
                    Common.APP_ID, Context.MODE_PRIVATE);
            Log.i(TAG, "setLocalModuleFlag key:" + key + ",value:" + value);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Shares the file with the int helpers, so using one key with both setters replaces the stored
     * type, and the other getter then fails and returns -1.
     */
    public static long getLocalModuleFlagLong(Context ctx,String key) {
        long data = -1;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("game_" + Common.PLATFORM_ID + "_" +
                    Common.APP_ID, Context.MODE_PRIVATE);
            data = sp.getLong(key, -1);
            Log.i(TAG, "getLocalFlag key:" + key + ",value:" + data);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return data;
    }

    /**
     * Same file and synchronous commit as setLocalModuleFlag, but stores a long.
     */
    public static void setLocalModuleFlagLong(Context ctx,String key,long value) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences("game_" + Common.PLATFORM_ID + "_" +
                    Common.APP_ID, Context.MODE_PRIVATE);
            Log.i(TAG, "setLocalModuleFlag key:" + key + ",value:" + value);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
