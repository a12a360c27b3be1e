/*
 * Rating-scale answer whose params are a string-to-string map named rowColMap.
 */
package com.drarolia.android.vo;

import java.util.Map;

public class RatingQuestionVO extends SurveyQuestionTypeVO {

	private Map<String, String> rowColMap;

	/**
	 * 量表 问题
	 */

	@Override
	public Map<String, String> getParams() {
		return rowColMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setParams(Object params) {
		// Non-Map input fails here, but wrong key or value types surface only later.
		rowColMap = (Map<String, String>) params;
	}

}
