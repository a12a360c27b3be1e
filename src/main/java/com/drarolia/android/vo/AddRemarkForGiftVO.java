/*
 * Pairs one remark string with an array of code ids.
 */
package com.drarolia.android.vo;

public class AddRemarkForGiftVO {

	public String[] codeIds;
	public String remark;
	
}
