/*
 * Holds a version check result: a boolean flag read through isNewest() and four strings for the
 * version number, version code, update notes and link. It does no comparing itself.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

public class VersionCheck implements Serializable{
	/**
	 * Because the field is named isNewest and its accessors are isNewest() and setNewest(),
	 * bean-style tools see a property called newest.
	 */
	private boolean isNewest;
	private String currentVersionNum;
	/**
	 * Kept as a String, so comparing version codes numerically needs parsing by the caller.
	 */
	private String currentVersionCode;
	private String updateDesc;
	/**
	 * Returned exactly as stored; nothing here checks its format or whether it is null.
	 */
	private String link;
	
	public boolean isNewest() {
		return isNewest;
	}
	public void setNewest(boolean isNewest) {
		this.isNewest = isNewest;
	}
	public String getCurrentVersionNum() {
		return currentVersionNum;
	}
	public void setCurrentVersionNum(String currentVersionNum) {
		this.currentVersionNum = currentVersionNum;
	}
	public String getCurrentVersionCode() {
		return currentVersionCode;
	}
	public void setCurrentVersionCode(String currentVersionCode) {
		this.currentVersionCode = currentVersionCode;
	}
	public String getUpdateDesc() {
		return updateDesc;
	}
	public void setUpdateDesc(String updateDesc) {
		this.updateDesc = updateDesc;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	

}
