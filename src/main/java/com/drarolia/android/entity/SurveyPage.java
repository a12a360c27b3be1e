/*
 * Holds one survey page's ids, title, neighbouring page ids, question counts and creation time,
 * and keeps one list of pages shared by the whole process. A parser calls prepareSurveyPageList,
 * fills new pages through their setters and adds them to the returned list. Screens read them back
 * through getSurveyPageList.
 */
package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a survey (SurveyDHO.parseGetAllSurveyPage).
 */
public class SurveyPage implements Serializable {

	/**
	 * Stays null until prepareSurveyPageList or setSurveyPageList is first called, so the getter
	 * can return null before any load.
	 */
	private static List<SurveyPage> surveyPageList;

	private String id;
	private String surveyID;
	private Long userID;
	private String pageTitle;
	private String pageDesc;
	private String prevID;
	private String nextID;
	private Integer haveQuestionCount;
	private Integer questionCountNoImgText;
	private Integer logicNum;
	private Long createTime;

	/**
	 * Creates the shared list on the first call, and afterwards clears and returns the same
	 * instance, so earlier holders see it refilled in place.
	 */
	public static List<SurveyPage> prepareSurveyPageList() {
		// For example, the first call creates list A and a second call clears A and returns it
		// again. After setSurveyPageList(B), the next call clears B and leaves A as it was.
		if (surveyPageList==null) surveyPageList = new ArrayList<SurveyPage>();
		else surveyPageList.clear();
		return surveyPageList;
	}

	public static List<SurveyPage> getSurveyPageList() {
		return surveyPageList;
	}

	public static void setSurveyPageList(List<SurveyPage> surveyPageList) {
		SurveyPage.surveyPageList = surveyPageList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(String surveyID) {
		this.surveyID = surveyID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public void setPageDesc(String pageDesc) {
		this.pageDesc = pageDesc;
	}

	public void setPrevID(String prevID) {
		this.prevID = prevID;
	}

	public void setNextID(String nextID) {
		this.nextID = nextID;
	}

	public void setHaveQuestionCount(Integer haveQuestionCount) {
		this.haveQuestionCount = haveQuestionCount;
	}

	public void setQuestionCountNoImgText(Integer questionCountNoImgText) {
		this.questionCountNoImgText = questionCountNoImgText;
	}

	public void setLogicNum(Integer logicNum) {
		this.logicNum = logicNum;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
