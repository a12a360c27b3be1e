/*
 * Holds one answer choice of a survey question: a string id and its display name.
 */
package com.drarolia.android.entity;

import java.io.Serializable;

/**
 * One answer row (choice) of a survey question.
 */
public class SurveyAnswerRow implements Serializable {

	private String id;
	private String answerName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}
}
