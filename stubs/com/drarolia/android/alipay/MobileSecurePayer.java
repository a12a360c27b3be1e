/*
 * Plain stand-in for MobileSecurePayer of the Alipay mobile secure payment library, which hands an
 * order to the Alipay client and reports the outcome back to the app. Alipay is a billing service
 * and is not rebuilt: nothing is sent anywhere and no money moves. pay() answers, through the
 * caller's Handler with the caller's request code (AlixId.RQF_PAY), that the order was NOT paid
 * (resultStatus 6001), always.
 */
package com.drarolia.android.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

	/**
	 * The answer for an order that was not paid: the payment was left unfinished.
	 */
	public static final String RESULT_UNPAID = "resultStatus={6001};memo={unpaid};result={}";

	/**
	 * Takes the order and posts one Message to callback: what = myWhat, obj = RESULT_UNPAID. The
	 * message arrives on the handler's thread after this returns, as the real library's answer
	 * does. Returns false, and posts nothing, when there is no order info or no handler.
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		if (strOrderInfo == null || "".equals(strOrderInfo.trim()) || callback == null) {
			return false;
		}
		Message msg = callback.obtainMessage(myWhat, RESULT_UNPAID);
		callback.sendMessage(msg);
		return true;
	}
}
