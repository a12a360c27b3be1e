package com.drarolia.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a survey (SurveyDHO.parseGetAllSurveyPage).
 */
public class SurveyPage implements Serializable {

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

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public String getPageDesc() {
		return pageDesc;
	}

	public void setPageDesc(String pageDesc) {
		this.pageDesc = pageDesc;
	}

	public String getPrevID() {
		return prevID;
	}

	public void setPrevID(String prevID) {
		this.prevID = prevID;
	}

	public String getNextID() {
		return nextID;
	}

	public void setNextID(String nextID) {
		this.nextID = nextID;
	}

	public Integer getHaveQuestionCount() {
		return haveQuestionCount;
	}

	public void setHaveQuestionCount(Integer haveQuestionCount) {
		this.haveQuestionCount = haveQuestionCount;
	}

	public Integer getQuestionCountNoImgText() {
		return questionCountNoImgText;
	}

	public void setQuestionCountNoImgText(Integer questionCountNoImgText) {
		this.questionCountNoImgText = questionCountNoImgText;
	}

	public Integer getLogicNum() {
		return logicNum;
	}

	public void setLogicNum(Integer logicNum) {
		this.logicNum = logicNum;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
