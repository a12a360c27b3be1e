/*
 * Drives the survey flow against two kinds of endpoints. The account endpoints (store survey list,
 * reply for a coupon, paid-response check) use Waiter auth and version parameters. The survey
 * endpoints (page list, page questions, response create) are built from the shared SurveyVO
 * singleton and sent with HttpHelper flag 1. getSurveyQuestion(1) must run before later pages,
 * because it loads the page list into SurveyPage, and higher page numbers read that list. Most
 * methods return int codes, 0 for success and a distinct negative for each failure point;
 * responseSurvey returns an id string or null.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.SurveyDHO;
import com.drarolia.android.entity.SurveyPage;
import com.drarolia.android.vo.SurveyListByStoreVO;
import com.drarolia.android.vo.SurveyVO;

import java.util.List;
import java.util.Map;

public class SurveyService {

	private static SurveyService surveyService;
	
	private SurveyService() {
		
	}
	
	public static SurveyService getInstance() {
		if(surveyService == null)
			surveyService = new SurveyService();
		return surveyService;
	}
	
	/**
	 * Cleared to null at the start of every request method in this class.
	 */
	public static String errorMessage = null;
	
	/**
	 * 店铺问卷调查
	 * @param vo
	 * @param context
	 * @param application
	 * @return
	 */
	public int getSurveyListByStore(SurveyListByStoreVO vo, Context context, Application application) {

		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);

		params.put("storeid", vo.getStoreId());
		// Coordinates are sent only as complete pairs: a user latitude without a longitude sends
		// neither.
		if(vo.getUserLatitude() != null && vo.getUserLongitude() != null) {
			params.put("userlatitude", vo.getUserLatitude());
			params.put("userlongitude", vo.getUserLongitude());
		}
		if(vo.getStoreLatitude() != null && vo.getStoreLongitude() != null) {
			params.put("storelatitude", vo.getStoreLatitude());
			params.put("storelongitude", vo.getStoreLongitude());
		}
		
		String returnJson = null;
		
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapisurvey_v2/get_survey_list_by_store", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return SurveyDHO.parseSurveyList(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return -2;
	}
	
	/**
	 * 向服务器反馈用户提交的问答结果，并尝试获取优惠券
	 * @param surveyId
	 * @param responseId
	 * @param context
	 * @param application
	 * @return
	 */
	public int replySurveyAndGetCoupon(String surveyId, String responseId, final Context context, 
			final Application application) {
		// Codes: -1 empty response, -2 request threw, -3 parse threw, -4 server result non-zero, 0
		// success.
		int ir = -1;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("surveyid", surveyId);
		params.put("surveyResponseID", responseId);
		String returnJson = null;
		errorMessage = null; 
		try {
			returnJson = http.sendPost("/mapiaccount/reply_coupon", params, 0);
		} catch (Exception e) { 
			e.printStackTrace();
			ir = -2;
		}
		if(returnJson != null && !"".equals(returnJson)){
			try  { 
				int result = SurveyDHO.parseDefaultJson(returnJson);
				if(result == 0){ 
					ir = 0;
					// On success, a logged-in user's account info is refreshed on a separate
					// thread. This method returns without waiting for it, and errors in that
					// thread are only printed.
					if (Waiter.isLoginIn(context)) {
						new Thread() {
							@Override
							public void run() {
								try { // 在后台刷新账户信息
									AccountService.getInstance().getAccountInfo(context, application);
								} catch (Exception e) { 
									e.printStackTrace();
								}
							}
						}.start();
					}
					
				}else{
					ir = -4;
				}
			} catch (Exception e) { 
				e.printStackTrace();
				ir = -3;
			} 
		}
		
		return ir;
	}
	
	/**
	 * 获取问卷调查的第[page]页问题
	 *  
	 * @param page
	 * @return
	 */
	public int getSurveyQuestion(int page) {
		// Codes: 0 questions parsed, -1 no question body, -3 question request threw, -4 question
		// parse returned non-zero, -6 question parse threw, -7 page out of range or page list not
		// loaded.
		int ir = -1;
		try {
			HttpHelper http = HttpHelper.getInstance();
			String returnJson = null;
			int result = 0;
			
			errorMessage = null;
			SurveyVO sVO = SurveyVO.getInstance();
			// Only page 1 fetches the page list. For any other page, result stays 0 and the list
			// loaded by an earlier page-1 call is used.
			if(page == 1){  // 1 获得一个存在的Survey
				// result stays non-zero unless the page list arrives and parses, so the range
				// check below does not use a page list that is already held.
				result = -1;
				Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
				params.put("surveyID", sVO.getSurveyID());
				params.put("format", sVO.getFormat());
				params.put("appKey", "IPHONE_APP");
				params.put("uSecretID", sVO.getuSecretID());
				try {
					returnJson = http.sendGet("/v1/page/get_by_survey",params, 1);
				} catch (Exception e) {
					e.printStackTrace();
					ir = -2;
				}
				// If this request or its parse fails, result stays -1, so the method still ends in
				// the -7 branch below.
				if(returnJson != null && !"".equals(returnJson.trim())){
					try  { 
						result = SurveyDHO.parseGetAllSurveyPage(returnJson);
					} catch (Exception e) { 
						e.printStackTrace();
						ir = -5;
					}  
				}
			}
			List<SurveyPage> spList = SurveyPage.getSurveyPageList();
			// page is 1-based: with three pages held, page 3 reads index 2, while page 0 or page 4
			// ends in -7.
			if(result == 0 && spList != null && spList.size() > 0 && ( page -1 >= 0) && spList.size() > (page - 1)){
				// 获取填写问题的page
				SurveyPage sp = spList.get(page -1 );
				// The chosen page's id is stored on the shared SurveyVO, so that object records
				// which page was last loaded.
				sVO.setPageID(sp.getId());
				if(sp != null){ 
					String surveyID = sp.getSurveyID(); 
					String pageID   = sp.getId();
					Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
					params.put("surveyID", surveyID);
					params.put("pageID", pageID);
					params.put("appKey", "IPHONE_APP");
					params.put("uSecretID", sVO.getuSecretID());
					params.put("format", sVO.getFormat());
					String pageQuestion = null;
					try {
						pageQuestion = http.sendGet("/v1/question/get_by_page_all",params,1);
					} catch (Exception e) {
						e.printStackTrace();
						ir = -3;
					}
					if(pageQuestion != null && !"".equals(pageQuestion.trim())){
						try  { 
							int result2 = SurveyDHO.parseGetAllQuestionByPage(pageQuestion);
							if(result2 != 0){
								ir = -4;
							}else{
								ir = 0;
							}
						} catch (Exception e) { 
							e.printStackTrace();
							ir = -6;
						} 
					}
				}
			}else{
				ir = -7;
			}
		} catch (Exception e) { 
			e.printStackTrace(); 
		}
		return ir;
	}
	
	
	/**
	 * 提交问卷调查的结果。
	 * @param params
	 * @return
	 */
	public String responseSurvey(Map<String, Object> params){
		// Returns null when the request throws, the body is blank, or parsing fails. The caller
		// builds all the parameters, including any auth.
		String responseId = null;
		HttpHelper http = HttpHelper.getInstance();
		String returnJson = null;
		
		errorMessage = null;
		try {
			returnJson = http.sendPost("/v1/response/create",params,1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(returnJson != null && !"".equals(returnJson.trim())){
			try{
				responseId = SurveyDHO.parseResponseSurvey(returnJson);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return responseId;
	}
	
	
	/**
	 * 验证用户是否参与过该问卷调查
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int checkPaidSurveyResponse(Context context, Application applicaiton){
		// Codes: 0 when the parser returns 0, -4 for any other parser result, and -1 for no
		// response or a parse exception.
		int ir = -1;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, applicaiton);
		// The survey id comes from the shared SurveyVO, so it must be set before this call.
		params.put("surveyid", SurveyVO.getInstance().getSurveyID());
		String returnJson = null;
		errorMessage = null;
		try { 
			returnJson = http.sendGet("/mapiaccount/checkuserpaidsurvey", params, 0);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		if(returnJson != null && !"".equals(returnJson.trim())){
			try{
				int result = SurveyDHO.parseCheckSurveyResponse(returnJson.trim());
				if(result == 0){
					ir = 0;
				}else{
					ir = -4;
				}
			}catch(Exception e){ 
				e.printStackTrace();
			}
		}
		return ir;
	}
}
