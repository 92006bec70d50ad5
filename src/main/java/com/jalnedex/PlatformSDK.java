/*
 * Queues a purchase request and hands it to the game-center SDK's single-payment call. The static
 * payPlatform packs the order details into a Bundle and posts it to a Handler, whose handleMessage
 * unpacks the Bundle and calls pay. pay builds a PayInfo, starts the payment and only logs the
 * result. The Context and Handler are static fields set by the constructor, so an instance must
 * exist before payPlatform is called.
 */
package com.jalnedex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

//OPPO平台
public class PlatformSDK {
	static private Context mContext;
	private static final int COMMAND_PAY = 1001;
	/**
	 * Holds the Handler from the most recent constructor call; payPlatform throws
	 * NullPointerException while it is still null.
	 */
	private static Handler mHandler;

	public PlatformSDK(Context context)
	{
		mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so this object must be
        // constructed on a thread that has one, and pay then runs on that thread.
        mHandler = new SDKHandler();
	}
	public static void payPlatform( String data ){

	}
	public static void payPlatform(String orderID, String pName, String param, int money, int flag)
	{
        Message message = new Message();
        Bundle bundle = new Bundle();
        
        bundle.putString("callback", Common.getCallBackUrl());
        bundle.putString("goodsName", pName);
        // The product name is also used as the description.
        bundle.putString("goodsDes", pName);
        bundle.putInt("goodsPrice", money);
        bundle.putString("orderID", orderID);
        bundle.putInt("flag", flag);
        
        message.setData(bundle);
        
        message.what = COMMAND_PAY;
        
        mHandler.sendMessage(message);
	}
	
	private void pay(String orderID, String goodsName, String goodsDes, int money, int nPayFlag, String callbackUrl)
	{
	    // The order ID fills both of the first two PayInfo arguments, and money is passed on as
	    // the amount unchanged.
	    PayInfo info = new PayInfo(orderID, orderID, money);
	    info.setProductDesc(goodsDes);
	    info.setProductName(goodsName);
	    info.setCallbackUrl(callbackUrl);
	    info.setUseCachedChannel(true);

	    // 按 flag 设置支付类型，其他值不设置
	    if (nPayFlag == 2)
	    {
	        info.setType(5);
	    }
        else if (nPayFlag == 1)
        {
            info.setType(3);
        }

        GameCenterSDK.getInstance().doSinglePay(mContext, info, new SinglePayCallback() {

            @Override
            public void onSuccess(String resultMsg) {
                Log.e("pay", "payOPPOEx onSuccess");
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // 1004 表示用户取消
                if (1004 != resultCode) {
                    Log.e("pay", "resultMsg = " + resultMsg);
                } else {
                    Log.e("pay", "cancel resultMsg = " + resultMsg);
                }
            }
            
            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean bySelectSMSPay)
            {
                Log.e("pay", "onCallCarrierPay resultMsg = " + bySelectSMSPay);
            }
        });
	}
	
	   private class SDKHandler extends Handler {
	        
	        public SDKHandler() {}
	        
	        @Override
	        public void handleMessage(Message msg) {
	            
	            // Messages with any other what value are ignored.
	            switch(msg.what) {
	                
	                case COMMAND_PAY:
	                    
	                    Bundle bundle = msg.getData();
	                    // These keys must match the ones written in payPlatform; a missing int key
	                    // reads as 0, and a flag of 0 sets no payment type.
	                    pay(bundle.getString("orderID"),bundle.getString("goodsName"), 
	                            bundle.getString("goodsDes"),
	                            bundle.getInt("goodsPrice"),
	                            bundle.getInt("flag"), bundle.getString("callback"));
	                    break;
	            }
	        }
	    };

}
