/*
 * Static parsers that turn server JSON reply strings into survey entities and report a status back
 * to the caller. Parsed lists are not returned; they are handed over through the static setters of
 * Survey, SurveyPage and SurveyQuestion, and server error text is stored in
 * SurveyService.errorMessage. Each parser first checks that the text starts with "{". Optional
 * keys are skipped when absent or JSON null, but a key read without that check, or a value of the
 * wrong type, throws a JSONException out of the method. A null string throws a
 * NullPointerException at the first check.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.entity.SurveyAnswerCol;
import com.drarolia.android.entity.SurveyAnswerRow;
import com.drarolia.android.entity.SurveyPage;
import com.drarolia.android.entity.SurveyQuestion;
import com.drarolia.android.entity.SurveyQuestionInfo;
import com.drarolia.android.service.SurveyService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyDHO {

	/**
	 * Returns the nonzero codeid as-is, 0 after the list is parsed, or -1 when the text is not an
	 * object or has neither a nonzero codeid nor "obj"; for example {"codeid":3} returns 3.
	 */
	public static int parseSurveyList(String json) throws Exception {
		try {
			if (json.startsWith("{")) {
				JSONObject jo = new JSONObject(json);
				// A codeid of 0, or no codeid, is treated as success and falls through to "obj".
				if (!jo.isNull("codeid") && jo.getInt("codeid") != 0) {
					if (!jo.isNull("message"))
						SurveyService.errorMessage = jo.getString("message");
					return jo.getInt("codeid");
				} else if (!jo.isNull("obj")) {
					JSONObject obj = jo.getJSONObject("obj");
					// Distance and limit distance are stored on Survey itself, not on each survey
					// entry.
					if (!obj.isNull("distance")) {
						Survey.setDistance(obj.getDouble("distance"));
					}
					if (!obj.isNull("limit_distance")) {
						Survey.setLimitDistance(obj.getDouble("limit_distance"));
					}
					if (!obj.isNull("list")) {
						JSONArray array = obj.getJSONArray("list");
						// The entries are added to this list, which is then passed back through
						// setSurveyList once the loop ends; if "list" is absent, setSurveyList is
						// not called here.
						List<Survey> list = Survey.prepareSurveyList();
						for (int i = 0; array!= null && i < array.length(); i++) {
							JSONObject o = array.getJSONObject(i);
							Survey r = new Survey();
							if (!o.isNull("id"))
								r.setSurveyId(o.getString("id"));
							if (!o.isNull("u_secret_id"))
								r.setuSecretId(o.getString("u_secret_id"));
							if (!o.isNull("collector_id"))
								r.setCollectorId(o.getString("collector_id"));
							if (!o.isNull("title"))
								r.setSurveyName(o.getString("title"));
							if (!o.isNull("create_time"))
								r.setCreateTime(o.getString("create_time"));
							if (!o.isNull("max_resp_count_num"))
								r.setMaxResponseCount(o.getInt("max_resp_count_num"));
							if (!o.isNull("response_completed_count"))
								r.setResponseCompletedCount(o.getInt("response_completed_count"));
							if (!o.isNull("done"))
								r.setIsDone(o.getInt("done"));
							// Award and Coupon are inner classes, so they are created through the
							// survey instance r. Every survey gets an Award, even when none of the
							// award keys are present.
							Survey.Award award = r.new Award();
							if (!o.isNull("award_starry_point"))
								award.setStarryPoint(o.getInt("award_starry_point"));
							if (!o.isNull("award_point"))
								award.setPoint(o.getInt("award_point"));
							// A Coupon is attached only when "award_coupon" is present; otherwise
							// the award keeps whatever coupon its own code defaults to.
							if (!o.isNull("award_coupon")) {
								JSONObject jsonObject = o
										.getJSONObject("award_coupon");
								Survey.Coupon coupon = r.new Coupon();
								if (!jsonObject.isNull("coupon_image")) {
									coupon.setImage(jsonObject
											.getString("coupon_image"));
								}
								if (!jsonObject.isNull("coupon_name")) {
									coupon.setCouponName(jsonObject
											.getString("coupon_name"));
								}
								if (!jsonObject.isNull("coupon_price")) {
									coupon.setCouponPrice(jsonObject
											.getString("coupon_price"));
								}
								award.setCoupon(coupon);
							}
							r.setAward(award);
							list.add(r);
						}
						Survey.setSurveyList(list);
					}
					// Returns 0 whenever "obj" exists, even if it holds no "list".
					return 0;
				}
			}
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}

	public static Survey parseSurvey(String json) {
		return null;
	}
	
	/**
	 * 解析问卷的所有页面
	 */
	public static int parseGetAllSurveyPage(String json) throws Exception {
		if (json.startsWith("{")) {
			JSONObject jo = new JSONObject(json);
			// Returns -1 only when "status" is present and false; a missing status counts as
			// success. Every other path, including text that is not an object, ends in 0.
			if (!jo.isNull("PageGetBySurveyResponse")) {
				JSONObject surveyObj = jo.getJSONObject("PageGetBySurveyResponse");
				if(!surveyObj.isNull("status")){
					boolean status = surveyObj.getBoolean("status");
					if(!status){
						return -1;
					}
				}
				
				if(!surveyObj.isNull("surveyPages")){
					JSONObject surveyPagesObj = surveyObj.getJSONObject("surveyPages");
					if(!surveyPagesObj.isNull("surveyPage")){
						JSONArray surveyPageArray = surveyPagesObj.getJSONArray("surveyPage");
						List<SurveyPage> surveyPageList = SurveyPage.prepareSurveyPageList();

						for (int i = 0; surveyPageArray!= null && i < surveyPageArray.length(); i++) {
							// The cast assumes each array element is an object; any other element
							// type throws a ClassCastException.
							JSONObject jsonObject= (JSONObject) surveyPageArray.get(i);
							if (null != jsonObject) {
								SurveyPage surveyPage = new SurveyPage();
								// "id" is read without a null check, so a page without one throws.
								// This stops the whole parse before setSurveyPageList is reached,
								// so the pages read before it are not handed over.
								surveyPage.setId(jsonObject.getString("id"));
								if(!jsonObject.isNull("surveyID")){
									surveyPage.setSurveyID(jsonObject.getString("surveyID"));
								}
								if(!jsonObject.isNull("userID")){
									surveyPage.setUserID(jsonObject.getLong("userID"));
								}
								if(!jsonObject.isNull("pageTitle")){
									surveyPage.setPageTitle(jsonObject.getString("pageTitle"));
								}
								if(!jsonObject.isNull("pageDesc")){
									surveyPage.setPageDesc(jsonObject.getString("pageDesc"));
								}
								if(!jsonObject.isNull("prevID")){
									surveyPage.setPrevID(jsonObject.getString("prevID"));
								}
								if(!jsonObject.isNull("nextID")){
									surveyPage.setNextID(jsonObject.getString("nextID"));
								}
								if(!jsonObject.isNull("haveQuestionCount")){
									surveyPage.setHaveQuestionCount(jsonObject.getInt("haveQuestionCount"));
								}
								if(!jsonObject.isNull("questionCountNoImgText")){
									surveyPage.setQuestionCountNoImgText(jsonObject.getInt("questionCountNoImgText"));
								}
								if(!jsonObject.isNull("logicNum")){
									surveyPage.setLogicNum(jsonObject.getInt("logicNum"));
								}
								if(!jsonObject.isNull("createTime")){
									surveyPage.setCreateTime(jsonObject.getLong("createTime"));
								}
								surveyPageList.add(surveyPage);
							}
						}
						
						// Pages are handed over in the same order as the reply's array.
						SurveyPage.setSurveyPageList(surveyPageList);
					}
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * 解析页面的所有问题
	 */
	public static int parseGetAllQuestionByPage(String json) throws Exception {
		if (json.startsWith("{")) {
			JSONObject jo = new JSONObject(json);
			// The status check works as in the page parser: only an explicit false gives -1, and
			// every other path returns 0.
			if (!jo.isNull("QuestionGetByPageAllResponse")) {
				JSONObject questionGetObj = jo.getJSONObject("QuestionGetByPageAllResponse");
				if(!questionGetObj.isNull("status")){
					boolean status = questionGetObj.getBoolean("status");
					if(!status){
						return -1;
					}
				}
				
				if(!questionGetObj.isNull("questionObjs")){
					JSONObject questionObjs = questionGetObj.getJSONObject("questionObjs");
					if(!questionObjs.isNull("questionObj")){
						JSONArray questionObjArray = questionObjs.getJSONArray("questionObj");
						List<SurveyQuestion> surveyQuestionList = SurveyQuestion.prepareSurveyQuestionList();

						for (int i = 0; questionObjArray!= null && i < questionObjArray.length(); i++) {
							// A SurveyQuestion is created and added for each array element, even
							// if the element has no "question" object. In that case it carries
							// only the rows and columns found.
							SurveyQuestion question = new SurveyQuestion();
							
							JSONObject jsonObject= (JSONObject) questionObjArray.get(i);
							if(!jsonObject.isNull("question")){
								JSONObject jsonQuestion = jsonObject.getJSONObject("question");
								SurveyQuestionInfo questionInfo = new SurveyQuestionInfo();
								// As with pages, a question object without "id" throws, and no
								// question list is handed over.
								questionInfo.setId(jsonQuestion.getString("id"));
								if (!jsonQuestion.isNull("surveyID")) {
									questionInfo.setSurveyID(jsonQuestion.getString("surveyID"));
								}
								if (!jsonQuestion.isNull("pageID")) {
									questionInfo.setPageID(jsonQuestion.getString("pageID"));
								}
								if (!jsonQuestion.isNull("title")) {
									questionInfo.setTitle(jsonQuestion.getString("title"));
								}
								if (!jsonQuestion.isNull("userID")) {
									questionInfo.setUserID(jsonQuestion.getLong("userID"));
								}
								if (!jsonQuestion.isNull("prevID")) {
									questionInfo.setPrevID(jsonQuestion.getString("prevID"));
								}
								if (!jsonQuestion.isNull("nextID")) {
									questionInfo.setNextID(jsonQuestion.getString("nextID"));
								}
								if (!jsonQuestion.isNull("cfLabel")) {
									questionInfo.setCfLabel(jsonQuestion.getString("cfLabel"));
								}
								if (!jsonQuestion.isNull("commentBoxSize")) {
									questionInfo.setCommentBoxSize(jsonQuestion.getString("commentBoxSize"));
								}
								if (!jsonQuestion.isNull("cfAnswerErrorMsg")) {
									questionInfo.setCfAnswerErrorMsg(jsonQuestion.getString("cfAnswerErrorMsg"));
								}
								if (!jsonQuestion.isNull("cfAnswerRowID")) {
									questionInfo.setCfAnswerRowID(jsonQuestion.getString("cfAnswerRowID"));
								}
								if (!jsonQuestion.isNull("validateTextFormatArg")) {
									questionInfo.setValidateTextFormatArg(jsonQuestion.getString("validateTextFormatArg"));
								}
								if (!jsonQuestion.isNull("validateTextErrorMsg")) {
									questionInfo.setValidateTextErrorMsg(jsonQuestion.getString("validateTextErrorMsg"));
								}
								if (!jsonQuestion.isNull("requireAnswerArg")) {
									questionInfo.setRequireAnswerArg(jsonQuestion.getString("requireAnswerArg"));
								}
								if (!jsonQuestion.isNull("requireAnswerMessage")) {
									questionInfo.setRequireAnswerMessage(jsonQuestion.getString("requireAnswerMessage"));
								}
								if (!jsonQuestion.isNull("nonNumericalErrorMsg")) {
									questionInfo.setNonNumericalErrorMsg(jsonQuestion.getString("nonNumericalErrorMsg"));
								}
								if (!jsonQuestion.isNull("imageDescription")) {
									questionInfo.setImageDescription(jsonQuestion.getString("imageDescription"));
								}
								if (!jsonQuestion.isNull("imageFileOrUrl")) {
									questionInfo.setImageFileOrUrl(jsonQuestion.getString("imageFileOrUrl"));
								}
								if (!jsonQuestion.isNull("descriptiveText")) {
									questionInfo.setDescriptiveText(jsonQuestion.getString("descriptiveText"));
								}
								if (!jsonQuestion.isNull("questionType")) {
									// Type, format and flag keys are read as ints, while text,
									// message and argument keys are read as strings. A value that
									// cannot be converted to the requested type throws.
									questionInfo.setQuestionType(jsonQuestion.getInt("questionType"));
								}
								if (!jsonQuestion.isNull("responseCount")) {
									questionInfo.setResponseCount(jsonQuestion.getInt("responseCount"));
								}
								if (!jsonQuestion.isNull("displayFormat")) {
									questionInfo.setDisplayFormat(jsonQuestion.getInt("displayFormat"));
								}
								if (!jsonQuestion.isNull("onlyOneResponsePerColumn")) {
									questionInfo.setOnlyOneResponsePerColumn(jsonQuestion.getInt("onlyOneResponsePerColumn"));
								}
								if (!jsonQuestion.isNull("addCommentField")) {
									questionInfo.setAddCommentField(jsonQuestion.getInt("addCommentField"));
								}
								if (!jsonQuestion.isNull("commentBoxType")) {
									questionInfo.setCommentBoxType(jsonQuestion.getInt("commentBoxType"));
								}
								if (!jsonQuestion.isNull("validateText")) {
									questionInfo.setValidateText(jsonQuestion.getInt("validateText"));
								}
								if (!jsonQuestion.isNull("validateTextFormat")) {
									questionInfo.setValidateTextFormat(jsonQuestion.getInt("validateTextFormat"));
								}
								if (!jsonQuestion.isNull("requireAnswer")) {
									questionInfo.setRequireAnswer(jsonQuestion.getInt("requireAnswer"));
								}
								if (!jsonQuestion.isNull("requireAnswerType")) {
									questionInfo.setRequireAnswerType(jsonQuestion.getInt("requireAnswerType"));
								}
								if (!jsonQuestion.isNull("requireAnswerType")) {
									questionInfo.setRequireAnswerType(jsonQuestion.getInt("requireAnswerType"));
								}
								if (!jsonQuestion.isNull("sortOrRandomize")) {
									questionInfo.setSortOrRandomize(jsonQuestion.getInt("sortOrRandomize"));
								}
								if (!jsonQuestion.isNull("sortOrRandomizeType")) {
									questionInfo.setSortOrRandomizeType(jsonQuestion.getInt("sortOrRandomizeType"));
								}
								
								if (!jsonQuestion.isNull("dateTimeFormat")) {
									questionInfo.setDateTimeFormat(jsonQuestion.getInt("dateTimeFormat"));
								}
								if (!jsonQuestion.isNull("dateTimeFormatArg")) {
									questionInfo.setDateTimeFormatArg(jsonQuestion.getString("dateTimeFormatArg"));
								}
								
								if (!jsonQuestion.isNull("imageExt")) {
									questionInfo.setImageExt(jsonQuestion.getString("imageExt"));
								}
								if (!jsonQuestion.isNull("createTime")) {
									questionInfo.setCreateTime(jsonQuestion.getLong("createTime"));
								}
								if (!jsonQuestion.isNull("updateTime")) {
									questionInfo.setUpdateTime(jsonQuestion.getLong("updateTime"));
								}
								if (!jsonQuestion.isNull("diField")) {
									questionInfo.setDiField(jsonQuestion.getString("diField"));
								}
								question.setQuestionInfo(questionInfo);
							}
							
							// Rows and columns are set on the question only when both the wrapper
							// object and its inner array are present.
							if (!jsonObject.isNull("answerRows")) {
								JSONObject jsonRows = jsonObject.getJSONObject("answerRows");
								if(!jsonRows.isNull("answerRow")){
									JSONArray jsonRowArray = jsonRows.getJSONArray("answerRow");
									List<SurveyAnswerRow> rowList = Waiter.getEmptyList();
									
									for (int j = 0; jsonRowArray!= null && j < jsonRowArray.length(); j++) {
										JSONObject jsonRow = (JSONObject) jsonRowArray.get(j);
										SurveyAnswerRow answerRow = new SurveyAnswerRow();
										// Each answer row and answer column needs an "id". Its
										// name is optional.
										answerRow.setId(jsonRow.getString("id"));
										if(!jsonRow.isNull("answerName")){
											answerRow.setAnswerName(jsonRow.getString("answerName"));
										}
										rowList.add(answerRow);
									}
									question.setAnswerRows(rowList);
								}
							}
							
							if (!jsonObject.isNull("answerCols")) {
								JSONObject jsonCols = jsonObject.getJSONObject("answerCols");
								if(!jsonCols.isNull("answerCol")){
									JSONArray jsonColArray = jsonCols.getJSONArray("answerCol");
									List<SurveyAnswerCol> colList = Waiter.getEmptyList();
									
									for (int j = 0; jsonColArray!= null && j < jsonColArray.length(); j++) {
										JSONObject jsonCol = (JSONObject) jsonColArray.get(j);
										SurveyAnswerCol answerCol = new SurveyAnswerCol();
										answerCol.setId(jsonCol.getString("id"));
										if(!jsonCol.isNull("colName")){
											answerCol.setColName(jsonCol.getString("colName"));
										}
										colList.add(answerCol);
									}
									question.setAnswerCols(colList);
								}
							}
							
							surveyQuestionList.add(question);
						}

						// The full question list is handed over only after every element has
						// parsed without an exception.
						SurveyQuestion.setSurveyQuestionList(surveyQuestionList);
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * 创建单个回复表头
	 * 
	 * @throws Exception 
	 */
	public static String parseResponseSurvey(String json) throws Exception {
		String result;
		// Returns the new response's ID, or null when the text is not an object or lacks
		// "ResponseCreateResponse".
		if (json.startsWith("{")) {
			JSONObject jo = new JSONObject(json);
			if (!jo.isNull("ResponseCreateResponse")) {
				JSONObject obj = jo.getJSONObject("ResponseCreateResponse");
				// "status" is read without a null check, so a reply without it throws rather than
				// returning null. When status is true, a missing "surveyResponseID" also throws.
				boolean status = obj.getBoolean("status");
				if(!status){
					result = null;
				}else{
					result = obj.getString("surveyResponseID");
				}
			}else{
				result = null;
			}
		}else{
			result = null;
		}
		return result;
	}
	
	/**
	 * 检查问卷回复结果
	 * 
	 * @throws Exception 
	 */
	public static int parseCheckSurveyResponse(String json) throws Exception {
		try {
			if (json.startsWith("{")) {
				JSONObject jo = new JSONObject(json);
				if (!jo.isNull("codeid")) {
					int codeid = jo.getInt("codeid");
					// The codeid is judged by Waiter.isRight rather than by comparing it with 0.
					// Only a negative verdict gives -1, and the server message is stored first.
					if (Waiter.isRight(codeid) < 0) {
						if (!jo.isNull("message"))
							SurveyService.errorMessage = jo.getString("message");
						return -1;
					}
				}
			}
			// Text that is not an object, or an object without codeid, also counts as success
			// here.
			return 0;
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	/**
	 * 解析例行JSON
	 * 
	 * @throws Exception 
	 */
	public static int parseDefaultJson(String json) throws Exception {
		try {
			// Returns 0 for codeid 0, the codeid itself for any other value, and -1 when there is
			// no codeid or the text is not an object. For example, {"codeid":0} gives 0 and
			// {"message":"x"} gives -1.
			if (json.startsWith("{")) {
				JSONObject jo = new JSONObject(json);
				if (!jo.isNull("codeid")) {
					int codeid = jo.getInt("codeid");
					if (codeid != 0) {
						if (!jo.isNull("message"))
							SurveyService.errorMessage = jo.getString("message");
						return jo.getInt("codeid");
					}else{
						return 0;
					}
				}
			}
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}

}
