/*
 * Runs the launch screen: a privacy agreement gate, then phone-state and storage permissions, then
 * ad SDK start and an optional splash ad, and finally AppActivity, after which this activity
 * finishes. Control goes from checkAndRequestPermission to showUserDialog or requestPermission,
 * then fetchSplashAd, then getSplashAd or next, and ends in toNextActivity. showConfirmDialog and
 * onRequestPermissionsResult can loop back into earlier steps. The mCanJump flag is shared by the
 * lifecycle methods, next and the ad callbacks; it holds the switch to AppActivity until the
 * screen is resumed and its ad or SDK wait is over. Static flags limit the retry dialog and the
 * SDK start.
 */
package com.jalnedex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.ad.SplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;
import com.jalnedex.util.AppData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity implements ISplashAdListener {


	/**
	 * Set in onCreate so finishActivity can close the most recently created instance from other
	 * code; nothing in this class clears it.
	 */
	public static LoginActivity sharedInstance;
	/**
	 * False until the first onResume and reset by each onPause. next() moves on only if the flag
	 * is already true and otherwise just sets it, so leaving needs both a resume and the end of
	 * the ad or SDK wait.
	 */
	private boolean mCanJump = false;
	private SplashAd mSplashAd;

	private SpannableStringBuilder ssb;
	private ImageView startGame;
	private CheckBox agree;
	private TextView textContent1;
	private static final int REQUEST_PERMISSIONS_CODE = 95;
	/**
	 * Static, so the explanation dialog after a refused permission request appears at most once
	 * per process, even across new instances of this activity.
	 */
	private static int permissionCnt = 0;


	public static void finishActivity(){
		if(sharedInstance != null){
			sharedInstance.finish();

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The start button, agree box and service text are hidden at once; nothing in this class
		// shows them again.
		setContentView(R.layout.splash_layout);
        sharedInstance = this;
		startGame = findViewById(R.id.startGame);
		startGame.setVisibility(View.INVISIBLE);
		agree = findViewById(R.id.agree);
		agree.setVisibility(View.INVISIBLE);
		textContent1 = findViewById(R.id.service);
		textContent1.setVisibility(View.INVISIBLE);

		checkAndRequestPermission();

	}

	private void checkAndRequestPermission() {
		// With privacyFlag equal to 1 the agreement dialog is skipped. A positive permissionReqCnt
		// then asks for permissions; otherwise the ad path starts at once.
		if(GameApplication.privacyFlag == 1){


			if(GameApplication.permissionReqCnt > 0){
				requestPermission();
			}else{
				fetchSplashAd(1);
			}
		}else{
			showUserDialog();
		}
	}

	/**
	 * Non-cancelable, so the user can only agree, which goes on to requestPermission, or leave,
	 * which opens showConfirmDialog; that dialog can reopen this one.
	 */
	private void showUserDialog(){
		Dialog alert = new Dialog(this, R.style.dialog);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setCancelable(false);
		View content = LayoutInflater.from(this).inflate(R.layout.privacy_layout, null);
		Display display = getWindowManager().getDefaultDisplay();    //得到屏幕宽高
		// Sizes are screen percentages in integer math; on a 1080×1920 display this dialog is
		// 864×1056 pixels.
		int hh = 55 * display.getHeight() / 100;
		int ww = 80 * display.getWidth() / 100;
		alert.setContentView(content, new ViewGroup.LayoutParams(ww, hh));

		TextView content1 = alert.findViewById(R.id.text_name1);
		content1.setText(Common.getPrivateStr1(this));
		TextView content2 = alert.findViewById(R.id.text_name2);
		content2.setText(checkAutoLink());

		// Without LinkMovementMethod the ClickableSpans from checkAutoLink would not react to
		// taps.
		content2.setMovementMethod(LinkMovementMethod.getInstance());

		ImageView agree = content.findViewById(R.id.img_agree);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.cancel();
				requestPermission();
			}
		});
		ImageView exit = content.findViewById(R.id.img_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.cancel();
				showConfirmDialog();
			}
		});
		alert.show();
	}

	private void showConfirmDialog(){
		Dialog alert = new Dialog(this, R.style.dialog);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setCancelable(false);
		View content = LayoutInflater.from(this).inflate(R.layout.confirm_layout, null);
		Display display = getWindowManager().getDefaultDisplay();    //得到屏幕宽高
		// Same width rule as the agreement dialog but 45% tall, e.g. 864 of 1920 pixels.
		int hh = 45 * display.getHeight() / 100;
		int ww = 80 * display.getWidth() / 100;
		alert.setContentView(content, new ViewGroup.LayoutParams(ww, hh));

		ImageView agree = content.findViewById(R.id.img_agree);
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.cancel();
				showUserDialog();
			}
		});

		ImageView exit = content.findViewById(R.id.img_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.cancel();
				exitGame();
			}
		});
		alert.show();
	}

	/**
	 * Finishes, then kills the process and exits the VM, so no later step of the start flow runs.
	 */
	private void exitGame(){
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	/**
	 * Every occurrence of three fixed bracketed titles becomes red and clickable, each opening its
	 * own page through gotoUrl. The builder is also kept in the ssb field.
	 */
	private CharSequence checkAutoLink() {
		String val = Common.getPrivateStr2(this);

		ssb = new SpannableStringBuilder(val);
		Pattern pattern1 = Pattern.compile("《用户协议》");
		// The while loop spans every match, so a title that appears twice gets two spans.
		Matcher matcher1 = pattern1.matcher(ssb);
		while (matcher1.find()) {
			setClickableSpan(ssb, matcher1, "http://game.example/gp/service.html");
		}
		Pattern pattern2 = Pattern.compile("《隐私保护指引》");
		Matcher matcher2 = pattern2.matcher(ssb);
		while (matcher2.find()) {
			setClickableSpan(ssb, matcher2, "http://game.example/gp/privacy233.html");
		}
		Pattern pattern3 = Pattern.compile("《儿童隐私保护指引》");
		Matcher matcher3 = pattern3.matcher(ssb);
		while (matcher3.find()) {
			setClickableSpan(ssb, matcher3, "http://game.example/gp/privacyc.html");
		}
		return ssb;
	}

	private void setClickableSpan(final SpannableStringBuilder clickableHtmlBuilder, final Matcher matcher, final String url) {
		int start = matcher.start();
		int end = matcher.end();
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				gotoUrl(url);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorRed));
		// The color goes on the ssb field and the click handler on the passed builder;
		// checkAutoLink passes ssb, so both land on the same text.
		ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		clickableHtmlBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	}

	/**
	 * Shows the page in a WebView dialog of 90% width and 82% height. Unlike the agreement dialogs
	 * it stays cancelable and also closes from its close image.
	 */
	private void gotoUrl(String url){

		Dialog alert = new Dialog(this, R.style.dialog);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = LayoutInflater.from(this).inflate(R.layout.privacy_show_layout, null);
		Display display = getWindowManager().getDefaultDisplay();    //得到屏幕宽高
		int hh = 82 * display.getHeight() / 100;
		int ww = 90 * display.getWidth() / 100;
		alert.setContentView(content, new ViewGroup.LayoutParams(ww, hh));

		WebView netWebView = content.findViewById(R.id.webview);

		netWebView.loadUrl(url);
		netWebView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);//浏览下一个页面
				return true;
			}
		});

		ImageView exit = content.findViewById(R.id.img_close);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alert.cancel();
			}
		});
		alert.show();
	}


	private void requestPermission() {

		// A result of 0 goes straight to fetchSplashAd(0); for any other result this method does
		// nothing more and the flow waits for onRequestPermissionsResult.
		if(GameApplication.requestPermission(this, REQUEST_PERMISSIONS_CODE) == 0){
			fetchSplashAd(0);
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_PERMISSIONS_CODE) {
			// If either permission is still missing and the explanation has not yet been shown,
			// the dialog offers a retry through checkAndRequestPermission or goes straight to
			// AppActivity, skipping the ad SDK start. A full grant or a second refusal falls
			// through to fetchSplashAd(2).
			if (!hasNecessaryPMSGranted()) {

				if(permissionCnt < 1){
					permissionCnt += 1;
					Dialog alert = new Dialog(this);
					alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alert.setCancelable(false);
					View content = LayoutInflater.from(this).inflate(R.layout.pms_layout, null);
					Display display = getWindowManager().getDefaultDisplay();    //得到屏幕宽高
					// 20% of the screen height, e.g. 384 of 1920 pixels; the width wraps the
					// content.
					int hh = 20 * display.getHeight() / 100;
					alert.setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, hh));
					TextView content1 = alert.findViewById(R.id.text_name);
					content1.setText("为了保证您正常，安全的使用" + AppData.getInstance().getAppName() + "，请允许我们获取您的电话权限，存储空间权限。拒绝授权将无法使用" + AppData.getInstance().getAppName());
					TextView allow = alert.findViewById(R.id.text_desc);
					allow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alert.cancel();
							checkAndRequestPermission();
						}
					});
					TextView goon = alert.findViewById(R.id.text_game);
					goon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							alert.cancel();
							toNextActivity();
						}
					});
					alert.show();
					return;

				}
			}

			fetchSplashAd(2);
		}
	}

	private boolean hasNecessaryPMSGranted() {
		// Both permissions must be granted; one missing gives false.
		return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	private static final String TAG = "LoginActivity";

	@Override
	protected void attachBaseContext(Context context) {
		super.attachBaseContext(context);
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause canJump:" + mCanJump);
		super.onPause();
		mCanJump = false;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume canJump:" + mCanJump);
		super.onResume();
		// If next() already ran while paused, it left the flag true, so this second next() call
		// moves on; setting the flag afterwards lets a later next() leave at once.
		if (mCanJump){
			next();
		}
		mCanJump = true;
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (mSplashAd != null){
			Log.d(TAG, "mSplashAd onDestroy");
			mSplashAd.destroyAd();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and home key events are consumed and never reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void fetchSplashAd(final int adType) {

		// initSDKOK is set before the thread starts, so while it stays true later calls, such as a
		// retry from the permission dialog, do nothing.
		if(!GameApplication.initSDKOK){
			GameApplication.initSDKOK = true;
			new Thread() {
				@Override
				public void run() {
					try {
						GameApplication.initAdSDK(LoginActivity.this);
						// After SDK init the worker waits 1200 ms. adType 1 then requests the
						// splash ad from this thread, while 0 and 2 skip the ad and call next() on
						// the UI thread.
						Thread.sleep(1200);
						if (adType == 1) {
							getSplashAd();
						} else {
							// mCanJump belongs to the UI thread, as in onPause and onResume.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									next();
								}
							});
						}
					} catch (Exception e) {
						// A failure is only logged; no navigation follows from this thread.
						Log.e(TAG, e.toString());
					}
				}

			}.start();
		}
	}

	private void getSplashAd() {
		try {
			Log.i(TAG, "start getSplashAd");
			// The fetch times out after 3000 ms; the outcome comes back through the listener
			// callbacks below.
			SplashAdParams splashAdParams = new SplashAdParams.Builder().setFetchTimeout(3000)
					.setTitle(AppData.getInstance().getAppName()).setDesc("休闲游戏首选").build();
			mSplashAd = new SplashAd(this, "SPLASH_POS_ID_PLACEHOLDER", this, splashAdParams);
		}catch (Exception e){
			Log.w(TAG, "getSplashAd ERROR", e);
			// If creating the ad throws, the ad step is skipped and AppActivity starts right away.
			toNextActivity();
		}
	}

	private void next(){
		if (mCanJump){
			toNextActivity();
		}else {
			mCanJump = true;
		}
	}

	/**
	 * The ad failure callbacks call this directly, bypassing the mCanJump check.
	 */
	private void toNextActivity() {
		Log.i(TAG, "toNextActivity");
		Intent intent = new Intent(this, AppActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onAdShow() {
		Log.d(TAG, "onAdShow");
	}

	@Override
	public void onAdFailed(String msg) {
		Log.i(TAG,"onAdFailed errMsg="+msg);
		toNextActivity();
	}

	@Override
	public void onAdFailed(int code, String msg) {
		Log.i(TAG, "onAdFailed errMsg=" + msg + ",code:" + code);
		toNextActivity();
	}

	@Override
	public void onAdClick() {
		Log.d(TAG, "onAdClick");
	}

	@Override
	public void onAdDismissed() {
		Log.d(TAG, "onAdDismissed");
		// Dismissal goes through next(), so if the activity is paused the switch waits for
		// onResume.
		next();
	}

	@Override
	public void onAdShow(String s) {
		Log.d(TAG, "onAdShow " + s);
	}
}
