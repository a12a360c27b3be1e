/*
 * Holds a follow-list entry's nickname and gender; gender is an Integer, so it is null when unset
 * and unboxing it to int then throws.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * One entry of the follow list (AccountDHO.parseFollowNickNameListJson).
 */
public class Friend implements Serializable {

	private String nickName;
	private Integer gender;

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}
}
