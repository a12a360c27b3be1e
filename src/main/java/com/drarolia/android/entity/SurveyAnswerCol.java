/*
 * Holds one column of a matrix survey question: a string id and its column name.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * One answer column of a matrix survey question.
 */
public class SurveyAnswerCol implements Serializable {

	private String id;
	private String colName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}
}
