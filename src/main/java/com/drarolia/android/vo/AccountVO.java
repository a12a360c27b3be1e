/*
 * Holds a user's email, mobile number and real name as public fields.
 */
package com.drarolia.android.vo;

/**
 * 账户信息 VO
 */

public class AccountVO {

	public AccountVO() {}
	
	public String email;
	
	public String mobile;
	
	public String realName;
}
