/*
 * Fetches promotion data by HTTP GET from three endpoints and passes the response text to
 * PromotionDHO for parsing. Each request starts from a parameter map from Waiter, adds version
 * info, then adds the keys for that endpoint. Network and parsing exceptions are printed and end
 * as null results. The public static errorMessage is reset to null before each request.
 */
package com.drarolia.android.service;

import android.app.Application;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.PromotionDHO;
import com.drarolia.android.entity.Product;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.result.PromotionMainListResult;
import com.drarolia.android.vo.CampaignCountVO;
import com.drarolia.android.vo.PromotionListVO;
import com.drarolia.android.vo.PromotionProductDetailVO;

import java.util.Map;

public class PromotionService {

	private static PromotionService promotionS = null;
	
	private PromotionService() {
		
	}
	
	public static PromotionService getInstance() {
		
		if(null == promotionS) {
			
			promotionS = new PromotionService();
			
		}
		
		return promotionS;
		
	}
	
	public static String errorMessage = null;
	
	/**
	 * Returns null when the response is null, blank or fails to parse. getPromotionJsonByLabel can
	 * also be called directly to get the unparsed response.
	 */
	public PromotionMainListResult getPromotionByLabel(PromotionListVO listVO, Application application) {
		
		String returnJson = getPromotionJsonByLabel(listVO, application);
		
		if(returnJson != null && !"".equals(returnJson.trim())) {
			
			try {
				
				PromotionMainListResult result = PromotionDHO.parsePromotionListByStore(returnJson.trim());
				
				return result;
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		
		return null;
		
	}
	
	public String getPromotionJsonByLabel(PromotionListVO listVO, Application application) {
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String,Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setVersionInfo(params, application);
		
		params.put("pageindex", listVO.pageIndex);
		
		params.put("count", listVO.count);
		
		params.put("branduserid", listVO.brandUserId);
		
		params.put("brandid", listVO.brandId);
		
		params.put("storeid", listVO.storeId);
		
		// A tagId of -1 leaves the key out; any other value, null included, is sent. For example,
		// tagId 5 adds tagid=5, while tagId -1 adds nothing.
		if(listVO.tagId == null || listVO.tagId != -1L) {
			
			params.put("tagid", listVO.tagId);
			
		}
		
		params.put("type", listVO.type);
		
		// Reset before the request, so a message left from an earlier call is not taken as this
		// call's message.
		errorMessage = null;
		
		String returnJson = null;
		
		try {
			
			returnJson = http.sendGet("/mapipromotion_v2/get_brand_promotion_list_by_store", params, 0);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}

		return returnJson;
		
	}
	
	/**
	 * The two ids come from sp and p, and both objects are passed on to the parser. Returns null
	 * on an empty response or on any exception.
	 */
	public PromotionProductDetailVO getPromotionProductDetail(SalePromotion sp, Product p, Application application) {
	
		PromotionProductDetailVO vo = null;
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String,Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setVersionInfo(params, application);
		
		params.put("promotionid", sp.getPromotionId());
		
		params.put("promotionproductid", p.getPromotionProductId());
		
		errorMessage = null;
		
		String returnJson = null;
		
		try {
			
			returnJson = http.sendGet("/mapipromotion_v2/get_promotion_product_detail", params, 0);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		if(returnJson != null && !"".equals(returnJson.trim())) {
			
			try {
				
				vo = PromotionDHO.parsePromotionProductDetail(returnJson.trim(), sp, p);
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		
		return vo;
		
	}
	
	/**
	 * Returns null when the request fails, the response is blank, or parsing throws.
	 */
	public CampaignCountVO getSellCampaignCount(Long storeId, Application application) {
		
		CampaignCountVO pcVO = null;
		
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String,Object> params = Waiter.getEmptyIdentityHashMap();
		
		params = Waiter.setVersionInfo(params, application);
		
		params.put("storeid", storeId);
		
		errorMessage = null;
		
		String returnJson = null;
		
		try {
			
			returnJson = http.sendGet("/mapipromotion_v2/get_casetype_count_by_store", params, 0);
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		if(returnJson != null && !"".equals(returnJson.trim())) {
			
			try {
				
				pcVO = PromotionDHO.parseSellPromotionCountJson(returnJson.trim());
				
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
			
		}
		
		return pcVO;
		
	}
	
}
