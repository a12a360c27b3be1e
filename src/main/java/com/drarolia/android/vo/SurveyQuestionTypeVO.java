package com.drarolia.android.vo;

/**
 * 问题答案VO 的基类
 * Holds what every question type shares. Each subclass keeps its own answer behind
 * getParams/setParams: a row id (单选), a list of row ids (多选), a row to column map (量表) or
 * the text (填空).
 */
public abstract class SurveyQuestionTypeVO {

	private String questionId;

	private Integer questionType;

	/**
	 * 1 means the question must be answered.
	 */
	private Integer requireType;

	private String questionName;

	/**
	 * Number of rows; set only for rating questions.
	 */
	private Integer questionRowCount;

	public abstract Object getParams();

	public abstract void setParams(Object params);

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public Integer getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}

	public Integer getRequireType() {
		return requireType;
	}

	public void setRequireType(Integer requireType) {
		this.requireType = requireType;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public Integer getQuestionRowCount() {
		return questionRowCount;
	}

	public void setQuestionRowCount(Integer questionRowCount) {
		this.questionRowCount = questionRowCount;
	}
}
