/*
 * Reports share events to the server by HTTP POST and ignores the response. Each call builds
 * parameters from Waiter, with the user's authorisation values from the Context and version info
 * from the Application. It then adds the shared item's id and one "thirdid[]" entry per
 * third-party id. Exceptions are printed and not passed on.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.vo.ShareCouponVO;
import com.drarolia.android.vo.ShareEticketUseVO;
import com.drarolia.android.vo.ShareSurveyVO;

import java.util.Map;

public class ShareService {

	private static ShareService shareService = null;
	
	public static ShareService getInstance() {
		
		if(null == shareService) {
			
			shareService = new ShareService();
			
		}
		
		return shareService;
		
	}
	
	public static String errorMessage = null;
	
	public void shareEticketUse(ShareEticketUseVO vo, Context context, Application application) {
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setUserAuthorParams(params, context);
		
		params = Waiter.setVersionInfo(params, application);
		
		Long[] eticketIds = vo.eticketIds;
		
		for (int i = 0; eticketIds != null && i < eticketIds.length; i++) {
			
			if(eticketIds[i] != null) {
				// new String gives each pass a distinct key object. A map that compares keys by
				// identity therefore keeps every id under the repeated name "eticketid[]" instead
				// of replacing the earlier ones.
				params.put(new String("eticketid[]"), eticketIds[i]);
			}
			
		}
		
		// Entries of thirdIds are added as they are, nulls included, whereas null e-ticket ids are
		// skipped above.
		for (int i = 0; vo.thirdIds != null && i < vo.thirdIds.size(); i++) {
			
			params.put(new String("thirdid[]"), vo.thirdIds.get(i));
			
		}
		
		errorMessage = null;
		
		try {
			
			http.sendPost("/mapishare_v2/share_eticket_use", params, 0);
			
		} catch (Exception e) {

			e.printStackTrace();
			
		}
		
	}
	
	public void shareSurvey(ShareSurveyVO vo, Context context, Application application) {
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setUserAuthorParams(params, context);
		
		params = Waiter.setVersionInfo(params, application);
		
		params.put("surveyid", vo.surveyId);
		
		for (int i = 0; vo.thirdIds != null && i < vo.thirdIds.size(); i++) {
			
			params.put(new String("thirdid[]"), vo.thirdIds.get(i));
			
		}
		
		errorMessage = null;
		
		try {
			
			http.sendPost("/mapishare_v2/share_survey_complete", params, 0);
			
		} catch (Exception e) {

			e.printStackTrace();
			
		}
		
	}
	
	public void shareCoupon(ShareCouponVO vo, Context context, Application application) {
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setUserAuthorParams(params, context);
		
		params = Waiter.setVersionInfo(params, application);
		
		params.put("codeid", vo.codeId);
		
		for (int i = 0; vo.thirdIds != null && i < vo.thirdIds.size(); i++) {
			
			params.put(new String("thirdid[]"), vo.thirdIds.get(i));
			
		}
		
		errorMessage = null;
		
		try {
			
			http.sendPost("/mapishare_v2/share_coupon_use", params, 0);
			
		} catch (Exception e) {

			e.printStackTrace();
			
		}
		
	}
	
}
