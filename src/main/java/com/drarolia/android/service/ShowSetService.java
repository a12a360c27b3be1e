/*
 * Fetches display data from the server: the common product category list and notification info,
 * and it also parses a city-area JSON supplied by the caller. Requests go through the shared
 * HttpHelper with version info from Waiter, and the notification request adds user auth.
 * ShowSetDHO turns the trimmed JSON into entities. The parse-side methods return null when there
 * is no usable body.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.ShowSetDHO;
import com.drarolia.android.entity.Category;
import com.drarolia.android.entity.CityArea;
import com.drarolia.android.entity.NotificationListEntity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ShowSetService {
	
	private static ShowSetService showSetService;
	
	private ShowSetService() {
		
	}
	
	public static ShowSetService getInstance() {
		if (showSetService == null) { 
			showSetService = new ShowSetService();
		}
		
		return showSetService;	
	}
	
	/**
	 * Reset to null at the start of each method that sends a request; the two pure parse methods
	 * leave it untouched.
	 */
	public static String errorMessage = null;
	
	
	/**
	 * 解析商圈列表
	 * @param returnJson
	 * @return
	 */
	public List<CityArea> parseCityAreaList(String returnJson) {
		// No request is made here: the caller supplies the JSON, and null is returned for a null,
		// blank or unparsable string.
		List<CityArea> cityAreaList = null;
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				cityAreaList = ShowSetDHO.parseCityAreaList(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cityAreaList;
	}
	
	/**
	 * 获取常用产品类别
	 * @param applicaiton
	 * @return
	 */
	public List<Category> getCommonProductCategory(Application applicaiton) {
		// Fetch and parse are separate public steps, so a caller can also get the raw JSON from
		// getCommonProductCategoryJson and parse it later with parseCommonProductCategory.
		String returnJson = this.getCommonProductCategoryJson(applicaiton);
		return this.parseCommonProductCategory(returnJson);
	}
	
	/**
	 * 返回常用产品类别JSON
	 * @param applicaiton
	 * @return
	 */
	public String getCommonProductCategoryJson(Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();
		String returnJson = null;
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		// No user auth parameters are added; the category list is requested with version info
		// only.
		params = Waiter.setVersionInfo(params, applicaiton);
		
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapishowset_v2/get_product_type_list", params, 0);
		} catch (Exception e) {
    		e.printStackTrace();
    	}
		
		// Returns the body untrimmed, or null when sendGet threw.
		return returnJson;
	}
	
	/**
	 * 解析常用产品类别
	 * @param returnJson
	 * @return
	 */
	public List<Category> parseCommonProductCategory(String returnJson) {
		List<Category> categoryList = null;
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				categoryList = ShowSetDHO.parseCommonProductCategory(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return categoryList;
	}
	
	/**
	 * 获取通知列表
	 * @param context
	 * @param application
	 * @return
	 */
	public NotificationListEntity getNotificationList(Context context, Application application) {
		NotificationListEntity notificationList = null;
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		
		String returnJson = null;
		errorMessage = null;
		try{
			returnJson = http.sendGet("/mapishowset_v2/get_pop_info", params, 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				notificationList = ShowSetDHO.parseNotificationList(returnJson.trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return notificationList;
	}
}
