/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates the IWXAPI. The supported API version is read from the system property
 * "drarolia.wechat.api" (decimal or 0x hex), by default 0x21020001, the first version that can
 * share to the timeline. Requests that are taken are kept in SENT_REQUESTS, oldest first.
 */
public class WXAPIFactory {
	public static final int DEFAULT_SUPPORT_API = 0x21020001;

	/** Every request sendReq took, in order. */
	public static final List<BaseReq> SENT_REQUESTS = Collections.synchronizedList(new ArrayList<BaseReq>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new RecordingWXAPI(appId);
	}

	private static class RecordingWXAPI implements IWXAPI {
		private final String appId;

		RecordingWXAPI(String appId) {
			this.appId = appId;
		}

		public int getWXAppSupportAPI() {
			String value = System.getProperty("drarolia.wechat.api");
			if (value == null || value.trim().length() == 0) {
				return DEFAULT_SUPPORT_API;
			}
			try {
				return Long.decode(value.trim()).intValue();
			} catch (NumberFormatException e) {
				return DEFAULT_SUPPORT_API;
			}
		}

		/** Takes only a message request whose message carries a media object. */
		public boolean sendReq(BaseReq req) {
			if (appId == null || !(req instanceof SendMessageToWX.Req)) {
				return false;
			}
			SendMessageToWX.Req sendReq = (SendMessageToWX.Req) req;
			if (sendReq.message == null || sendReq.message.mediaObject == null) {
				return false;
			}
			SENT_REQUESTS.add(req);
			return true;
		}
	}
}
