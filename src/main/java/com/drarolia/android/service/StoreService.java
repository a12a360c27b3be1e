/*
 * Wraps the store endpoints: nearby stores, a brand's product tags, favourite stores, store
 * search, the use-address lookup, adding and removing a favourite, and a store's content counts.
 * Each method builds a Waiter parameter map, with version info always and user auth on most, calls
 * HttpHelper, and passes the trimmed body to StoreDHO. The int methods return the parser's code,
 * or -2 when no body arrived or parsing threw; getStoreAllContentCount returns an entity or null
 * instead. The first page of a successful nearby-store search is also cached through
 * NativeDataService.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.StoreDHO;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.vo.LikeStoreVO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.vo.SearchStoreVO;
import com.drarolia.android.vo.StoreListVO;

import java.util.Map;

import org.json.JSONException;

public class StoreService {

	private static StoreService storeService;

	private StoreService() {

	}

	public static StoreService getInstance() {
		if (storeService == null) {
			storeService = new StoreService();
		}

		return storeService;
	}

	/**
	 * Cleared to null at the start of every request method in this class.
	 */
	public static String errorMessage = null;

	/**
	 * 根据当前的位置获取附近的店铺
	 * 
	 * @param vo
	 * @param context
	 * @param application
	 * @return
	 */
	public int getNearStoreList(StoreListVO vo, Context context, Application application) {
		int page = vo.page;
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);

		params.put("pageindex", vo.page);
		params.put("count", vo.count);
		params.put("longitude", vo.longitude);
		params.put("latitude", vo.latitude);

		// City is sent only as a fallback. For example, with longitude 121.5 and latitude null,
		// both coordinates are still put (one of them as null) and city is added as well.
		if (vo.longitude == null || vo.latitude == null) {
			params.put("city", vo.city);
		}

		params.put("haspromotion", vo.haveCampaign);

		String returnJson = null;

		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_store_near_list", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				int result = StoreDHO.parseStoreList(returnJson.trim());

				// Only page 1 of a successful result is cached, so the stored copy holds the first
				// page of the latest successful nearby search. The raw trimmed JSON is stored, not
				// the parsed data.
				if (result == 0 && page == 1) {
					NativeDataService.getInstance().saveNativeNearStoreList(context, returnJson.trim());
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -2;
	}

	/**
	 * 获取商铺的标签
	 * 
	 * @param brandId
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int getStoreLabels(Long brandId, Context context, Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		// Sent without user auth: the tag list is requested by brand id with version info only.
		params = Waiter.setVersionInfo(params, applicaiton);
		params.put("brandid", brandId);
		String returnJson = null;
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_brand_custom_product_tag", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseStoreLabels(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 获取收藏的店铺
	 * 
	 * @param vo
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int getFavoriteStores(PagingVO vo, Context context, Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, applicaiton);

		params.put("pageindex", vo.pageIndex);
		params.put("count", vo.count);
		String returnJson = null;

		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_store_favorite_list", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseFavoriteStores(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 获取使用地址
	 * 
	 * @param id
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int getUseAddress(String id, Context context, Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		// Sent without user auth, and the response goes through the same StoreDHO.parseSearchStore
		// that searchStore uses.
		params = Waiter.setVersionInfo(params, applicaiton);
		params.put("id", id);

		String returnJson = null;
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_use_address", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseSearchStore(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 商铺搜索
	 * 
	 * @param vo
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int searchStore(SearchStoreVO vo, Context context, Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, applicaiton);
		params.put("pageindex", vo.pageIndex);
		params.put("count", vo.count);

		if (vo.queryStr != null) {
			params.put("querystr", vo.queryStr);
		}

		if (vo.range != null) {
			params.put("range", vo.range);
		}

		// A productType of "-1" means no filter and is left out; the check trims first, so " -1 "
		// is left out too. A null queryStr or range is also left out.
		if (vo.productType != null && !"-1".equals(vo.productType.trim())) {
			params.put("producttype", vo.productType);
		}

		String returnJson = null;
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_store_list", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseSearchStore(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 添加收藏
	 * 
	 * @param applicaiton
	 * @return
	 */
	public int likeStore(LikeStoreVO vo, Context context, Application applicaiton) {

		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();

		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, applicaiton);
		// The store id is sent as "id" together with the brand id and shop name, whereas
		// cancelLikeStore sends only the id.
		params.put("id", vo.storeId);
		params.put("brandid", vo.brandId);
		params.put("shopname", vo.shopName);

		String returnJson = null;
		errorMessage = null;
		try {
			// Adding a favourite is a POST, and its result code comes from
			// StoreDHO.parseDefaultJson, the same parser cancelLikeStore uses.
			returnJson = http.sendPost("/mapistore_v2/set_store_private_on_by_id", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 取消收藏
	 * 
	 * @param storeId
	 * @param context
	 * @param applicaiton
	 * @return
	 */
	public int cancelLikeStore(String storeId, Context context, Application applicaiton) {

		HttpHelper http = HttpHelper.getInstance();

		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, applicaiton);
		params.put("id", storeId);
		String returnJson = null;
		errorMessage = null;
		try {
			returnJson = http.sendPost("/mapistore_v2/set_store_private_off_by_id", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return StoreDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * 获得店铺的统计数据
	 * 
	 * @param brandUserId
	 * @param storeId
	 * @param applicaiton
	 * @return
	 */
	public StoreAllContentCount getStoreAllContentCount(Long brandUserId, Long storeId, Application applicaiton) {
		HttpHelper http = HttpHelper.getInstance();

		StoreAllContentCount storeAllContentCount = null;
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		// Only version info, the brand user id and the store id are sent; no user auth is added.
		params = Waiter.setVersionInfo(params, applicaiton);
		params.put("branduserid", brandUserId);
		params.put("storeid", storeId);
		String returnJson = null;
		errorMessage = null;
		try {
			returnJson = http.sendGet("/mapistore_v2/get_count_by_store", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				storeAllContentCount = StoreDHO.parseStoreAllContentCount(returnJson.trim());
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
			}
		}
		return storeAllContentCount;
	}
}
