/*
 * Shared survey request state held in one lazily created instance: survey, page and collector ids,
 * question type, page number, a secret id and a response format. A value set by one caller stays
 * visible to every later caller of getInstance until it is overwritten.
 */
package com.drarolia.android.vo;

/**
 * 所有问题类型数据VO 对象
 */
public class SurveyVO {

	private static SurveyVO sVO;

	private SurveyVO() {
	}

	/**
	 * The first call creates the instance; every later call returns that same one.
	 */
	public static SurveyVO getInstance() {
		if (null == sVO) {
			sVO = new SurveyVO();
		}
		return sVO;
	}

	private String surveyID;

	/**
	 * Starts as "json" and changes only through setFormat.
	 */
	private String format = "json";

	private String pageID;

	private String collectorID;

	private Integer questionType;

	private Integer pageNum;
	
	private String uSecretID;
	

	public String getSurveyID() {
		return surveyID;
	}

	public void setSurveyID(String surveyID) {
		this.surveyID = surveyID;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}

	public String getCollectorID() {
		return collectorID;
	}

	public void setCollectorID(String collectorID) {
		this.collectorID = collectorID;
	}

	public Integer getQuestionType() {
		return questionType;
	}

	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}

	public Integer getPageNum() {
		return pageNum;
	}

	public void setPageNum(Integer pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * Accessor names keep the lowercase u: getuSecretID and setuSecretID.
	 */
	public String getuSecretID() {
		return uSecretID;
	}

	public void setuSecretID(String uSecretID) {
		this.uSecretID = uSecretID;
	}
}
