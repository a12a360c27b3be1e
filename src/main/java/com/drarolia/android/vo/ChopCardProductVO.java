/*
 * Holds three display strings for one chop card code screen. The getters and setters pass each
 * value through unchanged, and all three stay null until set.
 */
package com.drarolia.android.vo;

import java.io.Serializable;

/**
 * 集章卡二维码展示VO
 * Passed as the Intent extra "chop_card_product_vo", so it is Serializable.
 */
public class ChopCardProductVO implements Serializable {

	private String showName;
	/**
	 * This is also a String, and nothing here checks its form.
	 */
	private String taskCode;
	private String showDesc;

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public String getShowDesc() {
		return showDesc;
	}

	public void setShowDesc(String showDesc) {
		this.showDesc = showDesc;
	}
}
