package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * Account details of the logged-in user (face pictures, contact data, starry points), filled by
 * AccountDHO.parseAccountInfo and parseUpdateFaceImage into the shared instance.
 */
public class Account implements Serializable {

	private static Account account;

	/**
	 * Never returns null: when no instance is held (first use, or after setAccount(null) at
	 * logout) a fresh empty one is created and kept.
	 */
	public static Account getInstance() {
		if (account == null) account = new Account();
		return account;
	}

	/**
	 * Replaces the shared instance; null drops it, and the next getInstance starts empty.
	 */
	public static void setAccount(Account account) {
		Account.account = account;
	}

	private String facePicBig;
	private String facePicSmall;
	private String realName;
	private String email;
	private String mobile;
	private Integer starryPoint;
	private Integer point;
	private Integer gender;

	public void setFacePicBig(String facePicBig) {
		this.facePicBig = facePicBig;
	}

	public String getFacePicSmall() {
		return facePicSmall;
	}

	public void setFacePicSmall(String facePicSmall) {
		this.facePicSmall = facePicSmall;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getStarryPoint() {
		return starryPoint;
	}

	public void setStarryPoint(Integer starryPoint) {
		this.starryPoint = starryPoint;
	}

	public void setPoint(Integer point) {
		this.point = point;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}
}
