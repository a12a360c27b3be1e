/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

/** An image given by its URL. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imageUrl;
}
