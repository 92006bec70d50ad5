/*
 * Performs platform account login and then a check against the game's own server. login stores the
 * activity, creates LoginHandler and calls loginToOppo. Its SDK callbacks fetch a token and ssoid,
 * pass the ssoid to the script side and start loginCheck. loginCheck posts the data on a worker
 * thread and reports to LoginHandler. On the main thread, LoginHandler shows the relogin dialog,
 * applies the server's flags through startGame and initGameData, or only logs. The singleton keeps
 * mContext and mHandler between these steps, so login must run before the other entry points.
 */
package com.jalnedex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.jalnedex.util.AppData;
import com.jalnedex.util.AppUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformLoginUtil {
    private static final int SOCKET_CONNECTION_TIMEOUT = 3000;
    private Activity mContext;
    /**
     * The one eagerly built instance; mContext and mHandler live on it across logins.
     */
    private static final PlatformLoginUtil instance = new PlatformLoginUtil();
    public static String TAG = "PlatformLoginUtil";
    private PlatformLoginUtil() {
    }

    private Handler mHandler = null;
    public static PlatformLoginUtil getInstance() {
        return instance;
    }

    public void login(Context context) {
        Log.d("login", "start login");
        // The handler is created once and reused; only mContext is replaced on each call.
        if(mHandler == null) {
            mHandler = new LoginHandler();
        }
        this.mContext = (Activity) context;
        loginToOppo(mContext);


    }

    public void loginToOppo(Context context){
        // doLogin and doGetTokenAndSsoid run in sequence; a failure at either step sends message 5
        // so the relogin dialog appears.
        GameCenterSDK.getInstance().doLogin(context, new ApiCallback() {
            //登录接口请求成功之后回调该方法
            //resultMsg:具体的返回结果,json串
            @Override
            public void onSuccess(String resultMsg) {

                GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
                    //获取token之后会回调该方法
                    //resultMsg:具体的返回结果,json串
                    @Override
                    public void onSuccess(String resultMsg) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultMsg);

                            // The ssoid given to the script has Common.APP_ID appended, while
                            // loginCheck below receives the bare ssoid from the JSON.
                            String ssoid = jsonObject.getString("ssoid") + Common.APP_ID;
                            // The script call runs on the game's GL thread. Its arguments are the
                            // suffixed ssoid, the app name, an empty string and
                            // Common.PLATFORM_ID, each placed inside JS quotes.
                            AppActivity.sharedInstance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("globalVar.adScript.getTempUid(\""+ssoid+"\",\""+AppUtil.getAppName(AppActivity.sharedInstance)+"\",\"\",\""+Common.PLATFORM_ID+"\")");
                                }
                            });
                            // A JSONException from parsing is only printed, so no server check and
                            // no relogin dialog follow.
                            loginCheck(jsonObject.getString("token"), jsonObject.getString("ssoid"), mHandler);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onFailure(String resultMsg, int resultCode) {
                        // Message 5 makes LoginHandler show the relogin dialog on the main thread.
                        // mHandler must already exist, so login() has to run before loginToOppo.
                        Message message = new Message();
                        message.what = 5;
                        mHandler.sendMessage(message);
                    }

                });
            }
            //登录接口请求失败之后回调该方法
            //resultMsg:具体的返回结果
            @Override
            public void onFailure(String resultMsg, int resultCode) {
                //登录失败
                Message message = new Message();
                message.what = 5;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Non-cancelable dialog at 80% width and 45% height, 864×864 on a 1080×1920 screen. Retry runs
     * loginToOppo again with the stored activity, and exit hands over to AppHandler.exitGame.
     */
    private void showLoginDialog(){
        Log.i(TAG, "start showLoginDialog");
        final Dialog dialog = new Dialog(mContext,R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        View content = LayoutInflater.from(mContext).inflate(R.layout.relogin_layout,null);
        Display display =  mContext.getWindowManager().getDefaultDisplay();    //得到屏幕宽高
        int hh = 45*display.getHeight()/100;
        int ww = 80 *display.getWidth()/100;
        dialog.setContentView(content, new ViewGroup.LayoutParams(ww,hh));

        ImageView login = content.findViewById(R.id.img_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                loginToOppo(mContext);
            }
        });

        ImageView exit = content.findViewById(R.id.img_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                AppHandler.exitGame();
            }
        });
        dialog.show();

    }

    /**
     * Handles the body of a 2xx reply: only resultCode 1001 passes resultMsg to initGameData.
     * Other codes, empty or null text, and parse errors are just logged.
     */
    private void startGame(String data){


        if (null != data && data.length() > 0) {
            try {
                //解析返回 的结果
                Log.i("login", "login data = " + data);
                JSONObject json = new JSONObject(data);

                if (1001 == json.getInt("resultCode")) {
                    initGameData(json.getJSONObject("resultMsg"));
                    Log.e( "login","goToGame success ...");
                } else {
                    Log.e("login","goToGame failed ...json result code = "+json.getInt("resultCode"));
                }
            } catch (Exception e) {
                Log.e( "login","goToGame exception ...");
                e.printStackTrace();
            }
        } else {
            Log.e("login","login data is null");
        }

    }

    public void initGameData(JSONObject data){
        if(data ==null)return;
        try {
            Log.i("login obj", "" + data);
            // ac, wp and dp are read and discarded, but each must be present as an int; otherwise
            // the JSONException ends the method before ad and md are applied.
            data.getInt("ac");
            data.getInt("wp");
            data.getInt("dp");
            int ad = data.getInt("ad");
            int md = data.getInt("md");
            // Zero or negative values keep the current flags. With MODULE_FLAG 2, md 3 sets
            // needSetLocal and makes MODULE_FLAG 3; md 2 changes nothing and md 0 is ignored.
            if(ad > 0){
                Common.AD_FLAG = ad;
            }
            if(md > 0){
                if(md != Common.MODULE_FLAG){
                    AppHandler.needSetLocal = true;
                }
                Common.MODULE_FLAG = md;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }






    /**
     * 创建一个 HttpClient, 连接超时与读取超时均为 3 s
     */
    private DefaultHttpClient createHttpClient() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, SOCKET_CONNECTION_TIMEOUT);
        // read timeout
        httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, SOCKET_CONNECTION_TIMEOUT);
        return httpClient;
    }

    /**
     * Runs the POST on a new thread so the caller is not blocked. Any 2xx status sends message 0
     * carrying the body under "data"; other statuses and exceptions send -1.
     */
    public void loginCheck(final String token, final String ssoid, final Handler handler) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                DefaultHttpClient httpClient = createHttpClient();
                HttpPost httpPost = new HttpPost();
                try {

                    Log.e("login", "login request params:" + ", ver=" + AppData.getInstance().getVer() + ", did=" + AppData.getInstance().getDid());
                    httpPost.setURI(new URI(Common.getLoginAddr()));

                    // The form sends the SDK token and bare ssoid plus device and app details from
                    // AppData, encoded as UTF-8 fields.
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("tn", token));
                    params.add(new BasicNameValuePair("sd", ssoid));
                    params.add(new BasicNameValuePair("did", AppData.getInstance().getDid()));
                    params.add(new BasicNameValuePair("ver", "" + AppData.getInstance().getVer()));
                    params.add(new BasicNameValuePair("ch", "" + AppData.getInstance().getCh()));
                    params.add(new BasicNameValuePair("aid", "" + AppData.getInstance().getAid()));

                    params.add(new BasicNameValuePair("md", AppData.getInstance().getModel()));
                    params.add(new BasicNameValuePair("bd", AppData.getInstance().getBrand()));
                    params.add(new BasicNameValuePair("avc", "" + AppData.getInstance().getAver()));
                    params.add(new BasicNameValuePair("avn", AppData.getInstance().getAvername()));

                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));


                    HttpResponse resp = httpClient.execute(httpPost);
                    int status = resp.getStatusLine().getStatusCode();
                    Log.e("login", "login status = " + status);

                    if (status >= 200 && status < 300) {

                        String result = EntityUtils.toString(resp.getEntity());

                        Bundle b = new Bundle();
                        b.putString("data", result);
                        Message msg = new Message();
                        msg.setData(b);
                        msg.what = 0;
                        handler.sendMessage(msg);

                        Log.e("login", "login resp success: " + result);


                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        handler.sendMessage(msg);

                        Log.e("login", "login  resp failed");

                    }
                } catch (Exception e) {

                    Message msg = new Message();
                    msg.what = -1;
                    // The failure message is sent only when a handler was given; otherwise the
                    // missing handler is logged.
                    if(handler != null){
                        handler.sendMessage(msg);
                    }else{
                        Log.e("debug", "mhandler is null ..");
                    }

                    Log.e("login", "login  resp failed 2" + e.toString());

                } finally {
                    // Each call builds its own client, so its connection manager is shut down
                    // after every attempt, whether it succeeded or failed.
                    httpClient.getConnectionManager().shutdown();
                }

            }
        }).start();

    }
    /**
     * Bound to the main looper so showLoginDialog and result handling run on the UI thread,
     * whatever thread sent the message.
     */
    private class LoginHandler extends Handler {
        public LoginHandler() {
            super(Looper.getMainLooper());
        }

        // 子类必须重写此函数，接收数据
        @Override
        public void dispatchMessage(Message msg) {
            // Overriding dispatchMessage sends every message through this switch by its what code:
            // 5 shows the relogin dialog and 0 parses the server reply. -1 only logs, and other
            // codes are ignored.
            switch (msg.what) {
                // 登录失败，提示重新登录
                case 5:
                    showLoginDialog();
                    break;
                case 0:
                    Bundle b = msg.getData();
                    if (null != b) {
                        String data = b.getString("data");
                        startGame(data);
                        Log.e("login", "Login  success ...");
                    }
                    break;
                case -1:
                    Log.e("login", "Login  failed ...");
                    break;
                default:
                    break;
            }
        }
    }

}
