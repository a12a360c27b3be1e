/*
 * Login parameters; deviceType is "3" unless reassigned.
 */
package com.drarolia.android.vo;

/**
 * [登录用VO]
 */
public class LoginVO {
	public String userName;
	public String deviceToken;
	public String key;
	public String deviceType = "3";
}
