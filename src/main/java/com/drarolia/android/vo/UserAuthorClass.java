/*
 * Holds three string values, unique id, identify stamp and sign key, each with a plain getter and
 * setter.
 */
package com.drarolia.android.vo;

/**
 * [作用:用于第三方登录用VO]
 */

public class UserAuthorClass {
	/**
	 * Each field starts as an empty string, not null, so its getter returns empty until set.
	 */
	private String uniqueId = "";
	private String identifyStamp = "";
	private String signKey = "";

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getIdentifyStamp() {
		return identifyStamp;
	}

	public void setIdentifyStamp(String identifyStamp) {
		this.identifyStamp = identifyStamp;
	}

	public String getSignKey() {
		return signKey;
	}

	public void setSignKey(String signKey) {
		this.signKey = signKey;
	}

}
