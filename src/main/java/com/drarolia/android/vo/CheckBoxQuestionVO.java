/*
 * Survey answer whose params are a list of chosen row id strings.
 */
package com.drarolia.android.vo;

import java.util.List;

public class CheckBoxQuestionVO extends SurveyQuestionTypeVO {

	private List<String> rowIds;

	/**
	 * 多选问题
	 */

	@Override
	public List<String> getParams() {
		return rowIds;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setParams(Object params) {
		// Non-List input throws ClassCastException here.
		rowIds = (List<String>) params;
	}

}
