/*
 * Holds an Integer code id, a chop card id string and a list of brand user ids, each with a plain
 * getter and setter.
 */
package com.drarolia.android.vo;

import java.util.ArrayList;

public class JoinChopCardReturnVO {
   
	private Integer codeId;
	private String chopCardId;
	/**
	 * Brand user ids are strings here, while JoinMemberVO keeps them as Long.
	 */
	private ArrayList<String> brandUserIdList;
	
	
	public Integer getCodeId() {
		return codeId;
	}
	public void setCodeId(Integer codeId) {
		this.codeId = codeId;
	}
	public String getChopCardId() {
		return chopCardId;
	}
	public void setChopCardId(String chopCardId) {
		this.chopCardId = chopCardId;
	}
	public ArrayList<String> getBrandUserIdList() {
		return brandUserIdList;
	}
	public void setBrandUserIdList(ArrayList<String> brandUserIdList) {
		this.brandUserIdList = brandUserIdList;
	}
}
