/*
 * Talks to the server's shopping-cart endpoints to list and count a store's cart items, add an
 * item, and remove items. Every call builds a parameter map from Waiter (user auth and version
 * info) and sends it through the shared HttpHelper. The trimmed response goes to ShoppingCarDHO,
 * and its int result is returned. A cart UUID kept by NativeDataService identifies a temporary
 * cart for a logged-out user: addToShoppingCar creates it, the other calls send it, and a
 * successful list fetch while logged in removes it.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.ShoppingCarDHO;
import com.drarolia.android.vo.AddShoppingCarVO;
import com.drarolia.android.vo.DeleteShoppingCarVO;

import java.util.Map;
import java.util.UUID;

public class ShoppingCarService {

	/**
	 * Created on the first getInstance call, then returned unchanged on every later call.
	 */
	private static ShoppingCarService shoppingCarService;
	
	private ShoppingCarService() {
		
	}
	
	public static ShoppingCarService getInstance() {
		if (shoppingCarService == null) { 
			shoppingCarService = new ShoppingCarService();
		}
		
		return shoppingCarService;
	}
	
	/**
	 * Shared by all calls in this class; each request method except getShoppingCarCountByStore
	 * resets it to null before sending.
	 */
	public static String errorMessage = null;
	
	/**
	 * 根据商铺获取购物车
	 * 
	 * @param storeId
	 * @param brandUserId
	 * @param context
	 * @param application
	 * @return
	 */
	public int getShoppingCarListByStore(Long storeId, Long brandUserId, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		
		NativeDataService nds = NativeDataService.getInstance();
		String shoppingCarUUID = nds.loadNativeShoppingCarUUID(context);
		
		// The stored UUID is sent even when the user is logged in, so one request can carry both
		// the cart UUID and the user credentials.
		if (shoppingCarUUID != null) {
			params.put("uuid", shoppingCarUUID);
		}
		
		params.put("storeid", storeId);
		params.put("branduserid", brandUserId);
		
		String returnJson = null;
		
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapishoppingcar_v2/get_shoppingcar_list_by_store", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				int result = ShoppingCarDHO.parseShoppingCarListByStore(returnJson.trim());
				// After a successful list while logged in, the local UUID is removed, and later
				// calls send no uuid until addToShoppingCar creates a new one while logged out.
				if (result == 0 
						&& Waiter.isLoginIn(context)
						&& shoppingCarUUID != null) {
						nds.removeNativeShoppingCarUUID(context);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// -2 covers a missing or blank response as well as an exception while sending or parsing;
		// any other value comes straight from ShoppingCarDHO.
		return -2;
	}
	
	/**
	 * 添加购物车，当没有登录时，使用UUID存储未登录用户的临时购物车
	 * 
	 * @param vo
	 * @param context
	 * @param application
	 * @return
	 */
	public int addToShoppingCar(AddShoppingCarVO vo, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		
		// Only logged-out users get a uuid. If none is stored yet, a random one is generated and
		// saved before sending, so later calls on this device send the same cart id.
		if (!Waiter.isLoginIn(context)) {
			NativeDataService nds = NativeDataService.getInstance();
			String shoppingCarUUID = nds.loadNativeShoppingCarUUID(context);
			
			if (shoppingCarUUID == null) {
				shoppingCarUUID = UUID.randomUUID().toString();
				nds.saveNativeShoppingCarUUID(context, shoppingCarUUID);
			}
			params.put("uuid", shoppingCarUUID);
		}
		
		params.put("branduserid", vo.getBrandUserId());
		params.put("storeid", vo.getStoreId());
		// promotionid and num are always put, even when null, while the two product ids below are
		// put only when set.
		params.put("promotionid", vo.getPromotionId());
		if (vo.getPromotionPriductId() != null) {
			params.put("promotionproductid", vo.getPromotionPriductId());
		}
		if (vo.getProductId() != null) {
			params.put("productid", vo.getProductId());
		}
		params.put("num", vo.getNum());
		
		String returnJson = null;
		
		errorMessage = null;
		try {
			returnJson = http.sendPost("/mapishoppingcar_v2/add_shoppingcar_item", params, 0); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ShoppingCarDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return -2;
	}
	
	/**
	 * 删除购物车
	 * 
	 * @param vo
	 * @param context
	 * @param application
	 * @return
	 */
	public int deleteShoppingCarItem(DeleteShoppingCarVO vo, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		
		NativeDataService nds = NativeDataService.getInstance();
		String shoppingCarUUID = nds.loadNativeShoppingCarUUID(context);
		
		// The uuid is sent only for logged-out users, unlike the list and count calls, which send
		// it whenever one is stored.
		if (!Waiter.isLoginIn(context) && shoppingCarUUID != null) {
			params.put("uuid", shoppingCarUUID);
		}
		
		Long[] shoppingCarIds = vo.getShoppingCarIds();
		// A null id array adds no shopcarid[] entries at all, while ids {5, 9} add two separate
		// shopcarid[] entries.
		for (int i=0; shoppingCarIds != null && i<shoppingCarIds.length; i++) {
			// 每个ID使用新的键对象，避免在 IdentityHashMap 中互相覆盖
			params.put(new String("shopcarid[]"), shoppingCarIds[i]);
		}
		
		params.put("storeid", vo.getStoreId());
		
		String returnJson = null;
		
		errorMessage = null;
		try {
			returnJson = http.sendPost("/mapishoppingcar_v2/remove_shoppingcar_item", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ShoppingCarDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -2;
	}
	
	/**
	 * 获取购物车个数
	 * 
	 * @param storeId
	 * @param context
	 * @param application
	 * @return   获取失败时为0
	 */
	public int getShoppingCarCountByStore(Long storeId, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		
		NativeDataService nds = NativeDataService.getInstance();
		String shoppingCarUUID = nds.loadNativeShoppingCarUUID(context);
		
		if (shoppingCarUUID != null) {
			params.put("uuid", shoppingCarUUID);
		}
		
		params.put("storeid", storeId);
		
		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapishoppingcar_v2/get_shoppingcar_count_by_store", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ShoppingCarDHO.parseGetShoppingCarCount(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Here failure returns 0 rather than -2, so a result of 0 can mean either an empty cart or
		// a failed request or parse.
		return 0;
	}
}
