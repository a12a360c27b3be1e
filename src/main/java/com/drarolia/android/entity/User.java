package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * The logged-in user. AccountDHO.parseLogin fills the shared instance from the login reply, and
 * NativeDataService restores it from stored preferences.
 */
public class User implements Serializable {

	/**
	 * Sign key sent with requests made while no user is logged in (login, register, third-party
	 * login). Waiter.setUserAuthorParams puts a computed key in its place once an id and hash id exist.
	 */
	public static final String signKeyDefault = "default";

	private static User user;

	/**
	 * Never returns null: when no instance is held (first use, or after setUser(null) at
	 * logout) a fresh empty one is created and kept.
	 */
	public static synchronized User getInstance() {
		if (user == null) user = new User();
		return user;
	}

	/**
	 * Replaces the shared instance; null drops it, and the next getInstance starts empty.
	 */
	public static void setUser(User user) {
		User.user = user;
	}

	private Long id;			//user_id
	private String hashId;		//user_code, used with id to sign requests
	private String userName;
	//stored login key, set by NativeDataService.loadNativeUser after parsing
	private String loginKey;
	private String email;
	private String realName;
	private String ip;
	private Integer emailValid;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHashId() {
		return hashId;
	}

	public void setHashId(String hashId) {
		this.hashId = hashId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLoginKey() {
		return loginKey;
	}

	public void setLoginKey(String loginKey) {
		this.loginKey = loginKey;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setEmailValid(Integer emailValid) {
		this.emailValid = emailValid;
	}
}
