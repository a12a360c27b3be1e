/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

/** Sending a message to the timeline (WXSceneTimeline), the one scene the app uses. */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
