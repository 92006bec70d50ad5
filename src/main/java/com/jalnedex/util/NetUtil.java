/*
 * Blocking network helpers. getHttpRespByPost sends one form POST with a new Apache client. It
 * logs every failure, whether a non-2xx status or any exception, and returns null for it, so
 * callers must treat null as failure. The call holds the thread until the answer or the error
 * arrives. The two connectivity checks share activeNetwork and give false when no network is
 * active.
 */
package com.jalnedex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.List;

public class NetUtil {
    private static final String TAG = "NetUtil";

    /**
     * Posts the pairs as a UTF-8 form. Returns the body of a 2xx answer, or null.
     */
    public static String getHttpRespByPost(String url, List<NameValuePair> params) {
        // A new client for each call, so no connections or cookies carry over from one post to the
        // next.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            // The form is encoded as UTF-8, so non-ASCII text, such as JSON sent as a field value,
            // keeps its characters.
            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse resp = client.execute(httpPost);
            int status = resp.getStatusLine().getStatusCode();
            // Only 2xx passes. For example, a 500 is logged here and falls through to the null
            // return, which ServerTest expects loginCheck to report with what equal to -1.
            if (status >= 200 && status < 300) {
                return EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
            }
            Log.e(TAG, "post " + url + " status " + status);
        } catch (Exception e) {
            Log.e(TAG, "post " + url + " failed: " + e);
        } finally {
            // Runs on every path, including the early return, whose body has already been read
            // into a string before shutdown.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    public static boolean isNetworkConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // False both when there is no active network and when the active one is not yet connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context ctx) {
        NetworkInfo info = activeNetwork(ctx);
        // True only when the connected active network is Wi-Fi. A connected mobile network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
