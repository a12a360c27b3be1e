/*
 * Wraps the app's e-ticket and store-card HTTP endpoints behind one lazily created shared
 * instance. Every request method follows the same path. It builds an identity map of Waiter
 * authorization and version parameters and adds the endpoint's own fields. It then clears the
 * shared errorMessage, sends a GET or POST through HttpHelper, and hands the trimmed reply to an
 * EticketDHO parser, returning that parser's int code or group-count object. A thrown request, a
 * blank reply and a parser exception all end in -2 (null for the group count), so the return value
 * does not tell these apart. The by-date and by-brand list methods also store a successful raw
 * reply through NativeDataService, while the two parse-only methods reuse those parsers without
 * any request.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.EticketDHO;
import com.drarolia.android.vo.EticketGroupVO;
import com.drarolia.android.vo.EticketMergeVO;
import com.drarolia.android.vo.PresentEticketVO;
import com.drarolia.android.vo.StoreCardUseRecordVO;

import java.util.Map;

import org.json.JSONException;

public class EticketService
{
	/**
	 * Set on the first getInstance call and returned by every later one; the private constructor
	 * leaves getInstance as the way to obtain it.
	 */
	private static EticketService eticketService;
	/**
	 * Public and static, so it is shared by every caller and every method; each request method
	 * sets it back to null before sending.
	 */
	public static String errorMessage = null;
	
	private EticketService()
	{
		
	}
	
	/**
	 * Creates the instance only while the field is still null, then returns the stored object.
	 */
	public static EticketService getInstance()
	{
		if( eticketService == null )
		eticketService = new EticketService();
		
		return eticketService;
	}
	
	/**
	 * 获取系列卡按时间排序
	 * @param context
	 * @param filterType
	 * @param application
	 * @return
	 */
	public int getMyEticketOrderByDate( final Context context , String filterType , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		// filterType is sent unchanged as the status field, with no check of its value here.
		params.put("status", filterType);
		errorMessage = null;
		String returnJson = null;
		
		try{
			// Any exception from the request is printed and swallowed, leaving returnJson null so
			// the method falls through to -2.
			returnJson = http.sendGet("/mapieticket_v2/get_eticket_have_list", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		// A whitespace-only reply counts as empty and also gives -2.
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				// returnJson is assigned more than once, so the anonymous Thread below cannot
				// capture it; this final copy of the untrimmed reply is what gets saved.
				final String json = returnJson;
				int result = EticketDHO.parseMyEticketOrderByDate( returnJson.trim() );
				// Only a parser result of 0 triggers the local save; any other code is returned
				// without touching stored data.
				if( result == 0 ){
					// The save runs on its own thread, so the parse result is returned without
					// waiting and the stored copy may be written after the caller has moved on.
					new Thread(){
						public void run() {
							NativeDataService.getInstance().saveNativeEticketListOrderByDate(context, json);
						};
					}.start();
				}
				return result;
			}catch( Exception e ){
				// A parser exception is printed and the method returns -2, the same code as a
				// failed request.
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * Runs the by-date parser on a JSON string already in hand, with no request and no save; null,
	 * blank or failing input gives -1 rather than -2.
	 */
	public int parseMyEticketOrderByDate( String json ){
		if( json != null && !"".equals( json.trim() ) ){
			try{
				return EticketDHO.parseMyEticketOrderByDate( json.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * 获取店铺粒子钱包
	 * @param brandUserId
	 * @param storeId
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int getStorePocketEticketList( Long brandUserId , Long storeId , Context ctx , Application application ){
		// Calls the same list endpoint as getMyEticketOrderByDate, filtered by brand user and
		// store instead of status, and parses with the same parser, but never saves the reply
		// locally.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("branduserid", brandUserId);
		params.put("storeid", storeId);
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_eticket_have_list", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				return EticketDHO.parseMyEticketOrderByDate( returnJson.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		
		return -2;
	}
	
	/**
	 * 获取系列卡按品牌归类
	 * @param context
	 * @param filterType
	 * @param application
	 * @return
	 */
	public int getMyEticketGroupByBrand( final Context context , String filterType , Application application ){
		// Unlike the by-date method, a successful reply is saved on the calling thread, so this
		// method returns only after NativeDataService has finished, and the untrimmed reply is
		// what gets stored.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("status", filterType);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_eticket_have_list_by_brand", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				int result = EticketDHO.parseMyEticketGroupBrand( returnJson.trim() );
				if( result == 0 ){
					NativeDataService.getInstance().saveNativeEticketListGroupByBrand(context, returnJson);
				}
				return result;
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * Parse-only counterpart for the by-brand reply: no request, no save, and -1 for null, blank
	 * or failing input.
	 */
	public int parseMyEticketGroupByBrand( String json ){
		if( json != null && !"".equals( json.trim() ) ){
			try{
				return EticketDHO.parseMyEticketGroupBrand( json.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * 获取粒子赠送列表
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int getPresentRecordList( Context ctx , Application application ){
		// Sends only the authorization and version parameters and returns the gift-list parser's
		// code, or -2.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_eticket_give_list", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				return EticketDHO.parseGiftList( returnJson.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 合成粒子
	 * @param vo
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int mergeEticket( EticketMergeVO vo , Context ctx , Application application ){
		// vo must be non-null; its order, promotion, promotion product and unit count values are
		// posted, and the reply is read by the generic parseDefaultJson.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String , Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("orderid", vo.getOrderId());
		params.put("promotionid", vo.getPromotionId());
		params.put("promotionproductid", vo.getPromotionProductId());
		params.put("unitcount", vo.getUnitCount());
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapieticket_v2/merge_eticket", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return EticketDHO.parseDefaultJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 取消合成粒子
	 * @param eticketId
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int cancelMergeEticket( String eticketId , Context ctx , Application application ){
		// Posts a single eticketid, taken here as a String, and returns the generic parser's code
		// or -2.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String , Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("eticketid", eticketId);
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapieticket_v2/cancel_merge_eticket", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return EticketDHO.parseDefaultJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 赠送粒子
	 * @param vo
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int presentEticket( PresentEticketVO vo , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String , Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		// vo must be non-null; its fields go straight into the request, with advice sent as word
		// and nickName as giftuser.
		params.put("emailormobile" , vo.emailOrMobile);
		params.put("name" ,	vo.name);
		params.put("word" ,		vo.advice);
		params.put("isgivetouser", vo.isGiveToUser);
		params.put("giftuser" , vo.nickName);
		String[] ids = vo.eticketIds;
		// A null array adds no eticketid[] entries because the condition checks for null before
		// each index; for ids {a, b} the map gets two separate eticketid[] keys.
		for( int i = 0 ; ids != null && i < ids.length; i ++ ){
			// new String instances so each id gets its own key in the identity map
			params.put( new String("eticketid[]"), ids[i] );
		}
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapieticket_v2/give_eticket", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return EticketDHO.parseDefaultJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * Same request shape as cancelMergeEticket, but the id is an Integer and the endpoint deletes
	 * a gift record.
	 */
	public int deletePresentRecord( Integer eticketId , Context ctx , Application application ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String , Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("eticketid", eticketId);
		
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendPost("/mapieticket_v2/delete_eticket_give_record", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				return EticketDHO.parseDefaultJson( returnJson.trim() );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 获取系列卡的数量
	 * @param ctx
	 * @param application
	 * @return
	 */
	public EticketGroupVO getEticketGroupCount( Context ctx , Application application ){
		// Stays null when the request fails or the reply is blank, so callers must check for null
		// rather than a -2 code.
		EticketGroupVO vo = null;
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String , Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_eticket_group_count", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try {
				vo = EticketDHO.parseEticketGroupCount( returnJson.trim() );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return vo;
	}
	
	/**
	 * 获取店铺卡按时间排序
	 * @param ctx
	 * @param application
	 * @param brandUserId
	 * @param storeId
	 * @return
	 */
	public int getStoreCardOrderByDate( Context ctx , Application application , Long brandUserId , Long storeId ){
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("branduserid", brandUserId);
		params.put("storeid", storeId);
		// expired is always sent as the fixed value 7, whatever the arguments.
		params.put("expired", 7);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_user_store_card_list", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				return EticketDHO.parseMyStoreCardOrderByDate( returnJson.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 获取店铺卡按品牌归类
	 * @param ctx
	 * @param application
	 * @return
	 */
	public int getStoreCardGroupByBrand( Context ctx , Application application ){
		// Sends no filter beyond the authorization and version parameters and returns the by-brand
		// store-card parser's code, or -2.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_user_store_card_list_by_brand", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				return EticketDHO.parseMyStoreCardGroupByBrand( returnJson.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		return -2;
	}
	
	/**
	 * 获取卡消费记录
	 * @param ctx
	 * @param application
	 * @param vo
	 * @return
	 */
	public int getStoreCardUseRecording( Context ctx , Application application , StoreCardUseRecordVO vo ){
		// vo must be non-null; its card id, paging fields (pageindex, count, pagesize) and sort
		// fields (orderby, descorasc) are all sent.
		HttpHelper http = HttpHelper.getInstance();
		//准备参数
		Map<String, Object> params;
		params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, ctx);
		params = Waiter.setVersionInfo(params, application);
		params.put("cardid", vo.cardId);
		params.put("pageindex", vo.pageIndex);
		params.put("count", vo.count);
		params.put("pagesize", vo.pageSize);
		params.put("orderby", vo.orderBy);
		params.put("descorasc", vo.descOrAsc);
		errorMessage = null;
		String returnJson = null;
		
		try{
			returnJson = http.sendGet("/mapieticket_v2/get_store_card_use_history", params, 0);
		}catch( Exception e ){
			e.printStackTrace();
		}
		if( returnJson != null && !"".equals( returnJson.trim() ) ){
			try{
				return EticketDHO.parseStoreCardUseRecordingJson( returnJson.trim() );
			}catch( Exception e ){
				e.printStackTrace();
			}
		}
		
		return -2;
	}
}
