/*
 * Single-choice answer whose params are one row id string.
 */
package com.drarolia.android.vo;

public class RadioQuestionVO extends SurveyQuestionTypeVO {
	
	private String rowId;

	/**
	 * 单选问题
	 */

	@Override
	public String getParams() {
		return rowId;
	}

	@Override
	public void setParams(Object params) {
		// A non-String argument throws ClassCastException.
		rowId = (String) params;
	}

}
