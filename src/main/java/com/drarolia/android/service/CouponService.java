/*
 * Wraps the coupon HTTP endpoints in a lazily created singleton. Each method fills a parameter map
 * with user authorization and version info via Waiter, adds the request fields, sends a GET or
 * POST through HttpHelper, and passes the trimmed response to a CouponDHO parser. Request and
 * parse exceptions are printed and swallowed; the int-returning methods then yield -2 and
 * useCoupon yields null. Most methods clear the shared static errorMessage before sending.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.CouponDHO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.vo.UseCouponVO;

import java.util.Map;

public class CouponService {
	public static String errorMessage = null;
	private static CouponService couponService = null;

	private CouponService() {}

	/**
	 * Builds the instance on the first call and hands back that same object afterward; the private
	 * constructor leaves this as the only way in.
	 */
	public static CouponService getInstance() {
		if (CouponService.couponService == null) {
			CouponService.couponService = new CouponService();
		}
		return CouponService.couponService;
	}

	/**
	 * Returns the parser's code for one page of a store's coupons, or -2 when the request threw,
	 * the body was blank or parsing threw.
	 */
	public int getCouponListByStore(Long storeId, PagingVO pagingVO, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("pageindex", pagingVO.pageIndex);
		params.put("count", pagingVO.count);
		params.put("storeid", storeId);
		CouponService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapicoupon_v2/get_coupon_list_by_storeid", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return CouponDHO.parseCouponsByStore(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Lists the user's held coupons, sending nothing beyond authorization and version info.
	 */
	public int getMyCoupon(Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		CouponService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapicoupon_v2/get_coupon_have_list", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return CouponDHO.parseMyCouponList(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Claims a coupon by id via POST with a fixed apikey. It returns parseDefaultJson's code, or
	 * -2 when no usable response arrives.
	 */
	public int obtainCoupon(Long couponId, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("couponid", couponId);
		params.put("apikey", "IPHONE_APP");
		CouponService.errorMessage = null;
		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapicoupon_v2/obtain_coupon", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return CouponDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Redeems a coupon code and returns the parsed result, or null on request failure, a blank
	 * body or a parse exception, so callers need a null check.
	 */
	public UseCouponVO useCoupon(String codeId, Context context, Application application) {
		UseCouponVO useCoupon = null;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("codeid", codeId);
		params.put("apikey", "IPHONE_APP");
		CouponService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapicoupon_v2/use_coupon", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				useCoupon = CouponDHO.parseUseCoupon(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return useCoupon;
	}

	/**
	 * Queries the same held-coupon endpoint as getMyCoupon, narrowed by brand user and store ids,
	 * and parses with the same method. Unlike the other methods, it does not clear errorMessage
	 * first.
	 */
	public int getStorePocketCouponList(Long brandUserId, Long storeId, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("branduserid", brandUserId);
		params.put("storeid", storeId);
		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapicoupon_v2/get_coupon_have_list", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null or whitespace-only body skips parsing and yields -2, the same as a request that
		// threw.
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return CouponDHO.parseMyCouponList(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

}
