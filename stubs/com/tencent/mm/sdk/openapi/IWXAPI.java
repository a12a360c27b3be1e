/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

/** The app's handle on WeChat. */
public interface IWXAPI {
	/** The API version the installed WeChat supports. */
	public int getWXAppSupportAPI();

	/** Hands a request to WeChat; true when it was taken. */
	public boolean sendReq(BaseReq req);
}
