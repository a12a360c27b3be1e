/*
 * Plain stand-in for the class of the same name in the old WeChat share SDK
 * (com.tencent.mm.sdk.openapi), which no registry serves. WeChat itself is another app and is not
 * rebuilt: requests are only checked and recorded, nothing is sent anywhere.
 */
package com.tencent.mm.sdk.openapi;

/** A request to WeChat; transaction tags it so a reply can be matched. */
public abstract class BaseReq {
	public String transaction;
}
