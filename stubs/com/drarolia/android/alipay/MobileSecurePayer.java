/*
 * Plain stand-in for MobileSecurePayer of the Alipay mobile secure payment library, which hands an
 * order to the Alipay client and reports the outcome back to the app. Alipay is a billing service
 * and is not rebuilt: nothing is sent anywhere and no money moves. pay() only records the order
 * info it is given and answers, through the caller's Handler with the caller's request code
 * (AlixId.RQF_PAY), that the order was NOT paid (resultStatus 6001). Only a test may set
 * answerPaid, which turns the answer into a paid one (resultStatus 9000); nothing in the app sets it.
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
	 * The answer for a paid order. Given only while answerPaid is set.
	 */
	public static final String RESULT_PAID = "resultStatus={9000};memo={paid};result={}";

	/**
	 * Set only by test code. While false (always, in the app) every order is answered unpaid.
	 */
	public static volatile boolean answerPaid = false;

	private static volatile String lastOrderInfo;

	/**
	 * The order info string of the last accepted pay() call, or null before the first one.
	 */
	public static String getLastOrderInfo() {
		return lastOrderInfo;
	}

	/**
	 * Takes the order and posts one Message to callback: what = myWhat, obj = the result string
	 * (RESULT_UNPAID, or RESULT_PAID while answerPaid is set). The message arrives on the handler's
	 * thread after this returns, as the real library's answer does. Returns false, and posts
	 * nothing, when there is no order info or no handler.
	 */
	public boolean pay(String strOrderInfo, Handler callback, int myWhat, Activity activity) {
		if (strOrderInfo == null || "".equals(strOrderInfo.trim()) || callback == null) {
			return false;
		}
		lastOrderInfo = strOrderInfo;
		Message msg = callback.obtainMessage(myWhat, answerPaid ? RESULT_PAID : RESULT_UNPAID);
		callback.sendMessage(msg);
		return true;
	}
}
