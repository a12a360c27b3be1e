/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

/** The message shared: a media object with a title and a thumbnail. */
public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public byte[] thumbData;

	/** The content of a message (an image, a web page, ...). */
	public interface IMediaObject {
	}
}
