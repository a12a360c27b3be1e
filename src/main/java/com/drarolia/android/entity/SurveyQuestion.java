/*
 * Groups one survey question's info with its answer rows and answer columns. The class also keeps
 * a static list of questions that all callers share, emptied and reused by
 * prepareSurveyQuestionList.
 */
package com.drarolia.android.entity;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestion {
	
	/**
	 * Starts null. It is created on the first prepare call or replaced through
	 * setSurveyQuestionList.
	 */
	private static List<SurveyQuestion> qList = null;
	
	private SurveyQuestionInfo questionInfo;
	private List<SurveyAnswerRow> answerRows;
	private List<SurveyAnswerCol> answerCols;
	
	/**
	 * Clears the existing list in place instead of creating a new one, so any earlier reference to
	 * it is emptied too; fill it after this call.
	 */
	public static List<SurveyQuestion> prepareSurveyQuestionList() {
		if(qList == null) {
			qList = new ArrayList<SurveyQuestion>();
		} else {
			qList.clear();
		}
		return qList;
	}

	public static List<SurveyQuestion> getSurveyQuestionList() {
		return qList;
	}

	public static void setSurveyQuestionList(List<SurveyQuestion> qList) {
		SurveyQuestion.qList = qList;
	}

	public SurveyQuestionInfo getQuestionInfo() {
		return questionInfo;
	}

	public void setQuestionInfo(SurveyQuestionInfo questionInfo) {
		this.questionInfo = questionInfo;
	}
	
	public List<SurveyAnswerRow> getAnswerRows() {
		return answerRows;
	}

	public void setAnswerRows(List<SurveyAnswerRow> answerRows) {
		this.answerRows = answerRows;
	}

	public List<SurveyAnswerCol> getAnswerCols() {
		return answerCols;
	}

	public void setAnswerCols(List<SurveyAnswerCol> answerCols) {
		this.answerCols = answerCols;
	}
	
}
