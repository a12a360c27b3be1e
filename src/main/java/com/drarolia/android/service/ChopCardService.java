/*
 * Wraps the chop-card HTTP endpoints behind one lazily created instance. Each method starts from
 * Waiter's empty map and adds user authorization and version info, then the request's own fields.
 * It sends the map through the shared HttpHelper and hands the trimmed response body to a
 * ChopCardDHO parser. Request exceptions and most parser exceptions are printed and swallowed, so
 * failures show up as sentinel results: -2 from the store, collect and join-member calls, -1 or -4
 * from the user-card queries, and null from the calls that return objects. Most methods clear the
 * static errorMessage before sending.
 */
package com.drarolia.android.service;

import android.app.Application;
import android.content.Context;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.ChopCardDHO;
import com.drarolia.android.entity.BrandMemberSet;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.vo.CollectChopCardByEticketVO;
import com.drarolia.android.vo.CoverChapterVO;
import com.drarolia.android.vo.JoinChopCardReturnVO;
import com.drarolia.android.vo.JoinMemberVO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.vo.UserPromotionListQueryVO;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class ChopCardService {
	/**
	 * Static, so one value is shared by every caller of every method. Most requests reset it to
	 * null just before sending, so no value carries over into those calls from an earlier one.
	 */
	public static String errorMessage = null;

	private static ChopCardService chopcardService = null;

	private ChopCardService() {}

	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * constructor is private, so this is the only way to get one.
	 */
	public static ChopCardService getInstance() {
		if (ChopCardService.chopcardService == null) {
			ChopCardService.chopcardService = new ChopCardService();
		}
		return ChopCardService.chopcardService;
	}

	/**
	 * Returns the parser's int for one page of a store's chop cards, or -2 when the request threw,
	 * the body was null or blank, or parsing threw. For example, pageIndex 1 and count 20 go out
	 * as pageindex=1 and count=20 together with storeid.
	 */
	public int getChopCardListByStore(Long storeId, PagingVO pagingVO, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		// Authorization fields go in first, then version info, then the request fields. The
		// reassignments keep whatever map each Waiter call returns rather than assuming it fills
		// the one passed in.
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("pageindex", pagingVO.pageIndex);
		params.put("count", pagingVO.count);
		params.put("storeid", storeId);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		// A thrown exception is only printed, which leaves returnJson null so the method falls
		// through to -2.
		try {
			returnJson = http.sendGet("/mapichopcard_v2/get_chopcard_list_by_store", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A whitespace-only body is treated the same as no response, and the parser receives the
		// trimmed text.
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ChopCardDHO.parseChopCardList(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Collects one chop for a promotion task, brand user and product by POST. The result is
	 * parseDefaultJson's code, or -2 when no parsable response arrives.
	 */
	public int coverChapter(CoverChapterVO ccVO, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("taskid", ccVO.promotionTaskId);
		params.put("branduserid", ccVO.brandUserId);
		params.put("productid", ccVO.productId);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapichopcard_v2/collect_one_chopcard", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ChopCardDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Returns null when the request fails, the body is blank or parsing throws, so callers must
	 * check for null before reading the result.
	 */
	public JoinChopCardReturnVO joinChopCardPromotion(String pomotionId, Context context, Application application) {
		JoinChopCardReturnVO returnVO = null;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		// A fixed apikey value is sent next to the user authorization fields.
		params.put("apikey", "IPHONE_APP");
		params.put("promotionid", pomotionId);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapichopcard_v2/join_chopcard_promotion", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				returnVO = ChopCardDHO.parseJoinChopCardJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnVO;
	}

	/**
	 * Fetches brand membership settings for any number of brand user ids. A null list sends only
	 * the authorization, version and apikey fields. Unlike most methods here, it leaves
	 * errorMessage untouched.
	 */
	public BrandMemberSet getBrandMemberSet(ArrayList<String> brandUserIdList, Context context, Application application) {
		BrandMemberSet brandMemberSet = null;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		if (brandUserIdList != null) {
			// Every id goes in under the same name branduserid[]. A new String per element gives
			// each id a distinct key object, so a map that compares keys by reference keeps all of
			// them, whereas an equals-based map would keep only the last.
			for (int i = 0; i < brandUserIdList.size(); i++)
				params.put(new String("branduserid[]"), brandUserIdList.get(i));
		}
		params.put("apikey", "IPHONE_APP");
		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapichopcard_v2/get_chopcard_brand_member_set", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				brandMemberSet = ChopCardDHO.parseGetBrandMemberSet(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return brandMemberSet;
	}

	/**
	 * Registers the user as a member of the listed brands, using the profile fields from the VO.
	 * It returns parseDefaultJson's code, -2 when no parsable response arrives, or -3 when the
	 * brand id list is null.
	 */
	public int joinMember(JoinMemberVO joinMemberVO, Context context, Application application) {
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		ArrayList<Long> brandUserIdList = joinMemberVO.brandUserIdList;
		// Returns -3 before any request is sent. An empty list still proceeds and simply sends no
		// branduserid[] entries.
		if (brandUserIdList == null) return -3;
		// Uses the same repeated-key scheme as getBrandMemberSet: one fresh branduserid[] key
		// object per id, so several ids can coexist.
		for (int i = 0; i < brandUserIdList.size(); i++)
			params.put(new String("branduserid[]"), brandUserIdList.get(i));
		// Every profile field is put even when its value is null; how null values are sent is up
		// to HttpHelper.
		params.put("email", joinMemberVO.email);
		params.put("mobile", joinMemberVO.mobile);
		params.put("realname", joinMemberVO.realName);
		params.put("gender", joinMemberVO.gender);
		params.put("birthyear", joinMemberVO.birthYear);
		params.put("birthmonth", joinMemberVO.birthMonth);
		params.put("birthday", joinMemberVO.birthDay);
		params.put("birthstr", joinMemberVO.birthStr);
		params.put("country", joinMemberVO.country);
		params.put("province", joinMemberVO.province);
		params.put("city", joinMemberVO.city);
		params.put("companyname", joinMemberVO.companyName);
		params.put("constellation", joinMemberVO.constellation);
		params.put("education", joinMemberVO.education);
		params.put("profession", joinMemberVO.profession);
		params.put("industry", joinMemberVO.industry);
		params.put("position", joinMemberVO.position);
		params.put("income", joinMemberVO.income);
		params.put("married", joinMemberVO.married);
		params.put("telephone", joinMemberVO.telephone);
		params.put("address", joinMemberVO.address);
		params.put("zipcode", joinMemberVO.zipcode);
		params.put("json_property", joinMemberVO.jsonProperty);
		params.put("remark", joinMemberVO.remark);
		params.put("certificatetype", joinMemberVO.certificateType);
		params.put("certificatenumber", joinMemberVO.certificateNumber);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapichopcard_v2/join_chopcard_member", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				return ChopCardDHO.parseDefaultJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}

	/**
	 * Pages through the user's cards for a promotion task, with ordering. The parser's code
	 * collapses to 0 for success or -4 for anything else. -1 means the request threw, the body was
	 * blank or parsing threw.
	 */
	public int getUserChopCardList(UserPromotionListQueryVO queryVO, Context context, Application application) {
		int ir = -1;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("promotionid", queryVO.getPromotionId());
		params.put("taskid", queryVO.getTaskId());
		params.put("pageindex", queryVO.getPageIndex());
		params.put("count", queryVO.getCount());
		params.put("ascordesc", queryVO.getOrderType());
		params.put("orderby", queryVO.getOrderBy());
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapichopcard_v2/get_user_chopcard_by_promotionid", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				ir = ChopCardDHO.parseChopCardList(returnJson.trim());
				// Any non-zero parser code, positive or negative, becomes -4; for example, a
				// parser result of -2 is returned as -4 and 0 stays 0.
				if (ir == 0) ir = 0;
				else ir = -4;
			} catch (Exception e) {
				ir = -1;
				e.printStackTrace();
			}
		}
		return ir;
	}

	/**
	 * Hits the same endpoint as getUserChopCardList without paging or ordering fields, but returns
	 * the parser's code unchanged. -1 stands for a failed request, a blank body or a parse
	 * exception.
	 */
	public int getUserChopCardByPromotionId(String promotionId, String taskId, Context context, Application application) {
		int ir = -1;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		params.put("promotionid", promotionId);
		params.put("taskid", taskId);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapichopcard_v2/get_user_chopcard_by_promotionid", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				ir = ChopCardDHO.parseChopCardList(returnJson.trim());
			} catch (Exception e) {
				ir = -1;
				e.printStackTrace();
			}
		}
		return ir;
	}

	/**
	 * Looks up chop cards tied to the given e-ticket ids and returns null on any failure.
	 */
	public ArrayList<ChopCard> getChopCardByEticketUse(Long[] eticketIdArr, Context context, Application application) {
		ArrayList<ChopCard> chopCardList = null;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		// The loop condition checks the array for null, so a null array sends no ids instead of
		// throwing. Null elements are skipped individually.
		for (int i = 0; eticketIdArr != null && i < eticketIdArr.length; i++) {
			Long eticketid = eticketIdArr[i];
			if (eticketid == null) continue;
			params.put(new String("eticketid[]"), eticketid);
		}
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendGet("/mapichopcard_v2/get_chopcard_by_eticket_use", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				chopCardList = ChopCardDHO.parseChopCardByEticketUseJson(returnJson.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chopCardList;
	}

	/**
	 * Collects chop cards for a promotion task by redeeming the given e-ticket ids. It returns the
	 * parsed result, or null when the request fails or the body is blank.
	 */
	public CollectChopCardByEticketVO collectChopCardByEticketUse(long[] eticketIdArr, String promotionId, String promotionTaskId,
			Context context, Application application) {
		CollectChopCardByEticketVO collectChopCardVO = null;
		HttpHelper http = HttpHelper.getInstance();
		Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
		params = Waiter.setUserAuthorParams(params, context);
		params = Waiter.setVersionInfo(params, application);
		for (int i = 0; eticketIdArr != null && i < eticketIdArr.length; i++) {
			// Each primitive id is boxed to Long; an id equal to -1 is skipped and not sent.
			Long eticketid = eticketIdArr[i];
			if (eticketid == null || eticketid == -1) continue;
			params.put(new String("eticketid[]"), eticketid);
		}
		params.put("promotionid", promotionId);
		params.put("promotiontaskid", promotionTaskId);
		ChopCardService.errorMessage = null;

		String returnJson = null;
		try {
			returnJson = http.sendPost("/mapichopcard_v2/collect_chopcard_by_eticket_use", params, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (returnJson != null && !"".equals(returnJson.trim())) {
			try {
				collectChopCardVO = ChopCardDHO.parseCollectChopCardByEticketUseJson(returnJson.trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return collectChopCardVO;
	}
}
