/*
 * Carries the settings of one survey question as plain fields. These cover the ids that link it to
 * its survey and page, the title and descriptive text, the validation and required-answer options
 * with their arguments and messages, several display and format codes, image details, and the
 * creation and update times. Nothing is computed or checked; each getter returns exactly what its
 * setter stored, and every field starts as null.
 */
package com.drarolia.android.entity;

public class SurveyQuestionInfo {
	
	/**
	 * The ids are Strings except userID, which is a Long.
	 */
	private String id;
	private String surveyID;
	private String pageID;
	private String title;
	private Long userID;
	/**
	 * Stored as given; nothing in this class checks that either id matches another question.
	 */
	private String prevID;
	private String nextID;
	/**
	 * cfLabel, cfAnswerErrorMsg and cfAnswerRowID share a prefix. cfAnswerRowID is declared apart
	 * at the end of the field list but is an ordinary field like the others.
	 */
	private String cfLabel;
	/**
	 * A String, while commentBoxType is an Integer, so any numeric use of the size has to parse it
	 * first.
	 */
	private String commentBoxSize;
	private String cfAnswerErrorMsg;
	/**
	 * Several options come as a numeric code plus a String argument or message: validateTextFormat
	 * with validateTextFormatArg, requireAnswer with requireAnswerArg and requireAnswerMessage,
	 * and dateTimeFormat with dateTimeFormatArg. Only the callers of the setters keep each pair
	 * consistent.
	 */
	private String validateTextFormatArg;
	private String validateTextErrorMsg;
	private String requireAnswerArg;
	private String requireAnswerMessage;
	private String nonNumericalErrorMsg;
	private String imageDescription;
	/**
	 * imageFileOrUrl, imageExt and imageDescription are independent strings; nothing here derives
	 * one from another.
	 */
	private String imageFileOrUrl;
	private String diField;
	private String descriptiveText;
	/**
	 * The Integer fields are boxed and null until set. Unboxing one, for example in a switch on
	 * getQuestionType(), throws NullPointerException when no value was stored.
	 */
	private Integer questionType;
	private Integer responseCount;
	private Integer displayFormat;
	/**
	 * Integer codes rather than booleans; the class attaches no meaning to any particular value.
	 */
	private Integer onlyOneResponsePerColumn;
	private Integer addCommentField;
	private Integer commentBoxType;
	private Integer validateText;
	private Integer validateTextFormat;
	private Integer requireAnswer;
	private Integer requireAnswerType;
	private Integer sortOrRandomize;
	private Integer sortOrRandomizeType;
	private Integer dateTimeFormat;
	private String dateTimeFormatArg;
	private String imageExt;
	/**
	 * Long values here, unlike Survey's String createTime; this class fixes no time unit.
	 */
	private Long createTime;
	private Long updateTime;
	
	/**
	 * Declared apart from the other cf fields; it is set and read only through its own accessors
	 * below.
	 */
	private String cfAnswerRowID;
	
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
	public String getPageID() {
		return pageID;
	}
	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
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
	public String getCfLabel() {
		return cfLabel;
	}
	public void setCfLabel(String cfLabel) {
		this.cfLabel = cfLabel;
	}
	public String getCommentBoxSize() {
		return commentBoxSize;
	}
	public void setCommentBoxSize(String commentBoxSize) {
		this.commentBoxSize = commentBoxSize;
	}
	public String getCfAnswerErrorMsg() {
		return cfAnswerErrorMsg;
	}
	public void setCfAnswerErrorMsg(String cfAnswerErrorMsg) {
		this.cfAnswerErrorMsg = cfAnswerErrorMsg;
	}
	public String getValidateTextFormatArg() {
		return validateTextFormatArg;
	}
	public void setValidateTextFormatArg(String validateTextFormatArg) {
		this.validateTextFormatArg = validateTextFormatArg;
	}
	public String getValidateTextErrorMsg() {
		return validateTextErrorMsg;
	}
	public void setValidateTextErrorMsg(String validateTextErrorMsg) {
		this.validateTextErrorMsg = validateTextErrorMsg;
	}
	public String getRequireAnswerArg() {
		return requireAnswerArg;
	}
	public void setRequireAnswerArg(String requireAnswerArg) {
		this.requireAnswerArg = requireAnswerArg;
	}
	public String getRequireAnswerMessage() {
		return requireAnswerMessage;
	}
	public void setRequireAnswerMessage(String requireAnswerMessage) {
		this.requireAnswerMessage = requireAnswerMessage;
	}
	public String getNonNumericalErrorMsg() {
		return nonNumericalErrorMsg;
	}
	public void setNonNumericalErrorMsg(String nonNumericalErrorMsg) {
		this.nonNumericalErrorMsg = nonNumericalErrorMsg;
	}
	public String getImageDescription() {
		return imageDescription;
	}
	public void setImageDescription(String imageDescription) {
		this.imageDescription = imageDescription;
	}
	public String getImageFileOrUrl() {
		return imageFileOrUrl;
	}
	public void setImageFileOrUrl(String imageFileOrUrl) {
		this.imageFileOrUrl = imageFileOrUrl;
	}
	public String getDescriptiveText() {
		return descriptiveText;
	}
	public void setDescriptiveText(String descriptiveText) {
		this.descriptiveText = descriptiveText;
	}
	public Integer getQuestionType() {
		return questionType;
	}
	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}
	public Integer getResponseCount() {
		return responseCount;
	}
	public void setResponseCount(Integer responseCount) {
		this.responseCount = responseCount;
	}
	public Integer getDisplayFormat() {
		return displayFormat;
	}
	public void setDisplayFormat(Integer displayFormat) {
		this.displayFormat = displayFormat;
	}
	public Integer getOnlyOneResponsePerColumn() {
		return onlyOneResponsePerColumn;
	}
	public void setOnlyOneResponsePerColumn(Integer onlyOneResponsePerColumn) {
		this.onlyOneResponsePerColumn = onlyOneResponsePerColumn;
	}
	public Integer getAddCommentField() {
		return addCommentField;
	}
	public void setAddCommentField(Integer addCommentField) {
		this.addCommentField = addCommentField;
	}
	public Integer getCommentBoxType() {
		return commentBoxType;
	}
	public void setCommentBoxType(Integer commentBoxType) {
		this.commentBoxType = commentBoxType;
	}
	public Integer getValidateText() {
		return validateText;
	}
	public void setValidateText(Integer validateText) {
		this.validateText = validateText;
	}
	public Integer getValidateTextFormat() {
		return validateTextFormat;
	}
	public void setValidateTextFormat(Integer validateTextFormat) {
		this.validateTextFormat = validateTextFormat;
	}
	public Integer getRequireAnswer() {
		return requireAnswer;
	}
	public void setRequireAnswer(Integer requireAnswer) {
		this.requireAnswer = requireAnswer;
	}
	public Integer getRequireAnswerType() {
		return requireAnswerType;
	}
	public void setRequireAnswerType(Integer requireAnswerType) {
		this.requireAnswerType = requireAnswerType;
	}
	public Integer getSortOrRandomize() {
		return sortOrRandomize;
	}
	public void setSortOrRandomize(Integer sortOrRandomize) {
		this.sortOrRandomize = sortOrRandomize;
	}
	public Integer getSortOrRandomizeType() {
		return sortOrRandomizeType;
	}
	public void setSortOrRandomizeType(Integer sortOrRandomizeType) {
		this.sortOrRandomizeType = sortOrRandomizeType;
	}
	public Integer getDateTimeFormat() {
		return dateTimeFormat;
	}
	public void setDateTimeFormat(Integer dateTimeFormat) {
		this.dateTimeFormat = dateTimeFormat;
	}
	public String getDateTimeFormatArg() {
		return dateTimeFormatArg;
	}
	public void setDateTimeFormatArg(String dateTimeFormatArg) {
		this.dateTimeFormatArg = dateTimeFormatArg;
	}
	public String getImageExt() {
		return imageExt;
	}
	public void setImageExt(String imageExt) {
		this.imageExt = imageExt;
	}
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public Long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * The diField accessors come after the time accessors rather than next to the other strings;
	 * the order has no effect.
	 */
	public String getDiField() {
		return diField;
	}
	public void setDiField(String diField) {
		this.diField = diField;
	}
	public String getCfAnswerRowID() {
		return cfAnswerRowID;
	}
	public void setCfAnswerRowID(String cfAnswerRowID) {
		this.cfAnswerRowID = cfAnswerRowID;
	}
	
}
