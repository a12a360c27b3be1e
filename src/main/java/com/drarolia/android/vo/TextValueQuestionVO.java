/*
 * Fill-in answer whose params are one text string.
 */
package com.drarolia.android.vo;

public class TextValueQuestionVO extends SurveyQuestionTypeVO {

	private String text;

	/**
	 * 填空 问题
	 */

	@Override
	public String getParams() {
		return text;
	}

	@Override
	public void setParams(Object params) {
		// Non-String input throws ClassCastException.
		text = (String) params;
	}

}
