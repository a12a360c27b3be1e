/*
 * Turns JSON response strings from the coupon service into Coupon entities, a UseCouponVO or an
 * integer status. Each method parses only input starting with "{", treats a zero "codeid" as
 * success (and, except in parseDefaultJson, a missing one too) and reads its payload from "obj".
 * On a nonzero codeid it copies "message" into the shared static CouponService.errorMessage. The
 * two list parsers hand their lists to Coupon's static setters, so callers read the coupons from
 * Coupon after a 0 result.
 */
package com.drarolia.android.dho;

import com.drarolia.android.entity.Coupon;
import com.drarolia.android.service.CouponService;
import com.drarolia.android.vo.UseCouponVO;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse JSONObject to get the Coupon entity
 * @ClassName: CouponDHO
 * @Description: Parse JSONObject to get the Coupon entity
 */
public class CouponDHO {
	
	/**
	 * Parse CouponList json string to Coupon list
	 * @param returnJson
	 * @return int
	 * @throws Exception
	 */
	public static int parseCouponsByStore(String returnJson) throws Exception {
		// The catch only rethrows, so a JSONException, or a NullPointerException from a null
		// returnJson, reaches the caller unchanged.
		try {
			// The check is literal, so input that is not an object, or that begins with
			// whitespace, skips parsing and ends at the final return -1.
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// Success covers both a missing codeid and codeid 0. A codeid that is not an
				// integer makes getInt throw.
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					// A success response without obj skips this block and falls through to return
					// -1, not 0.
					if (!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						if (!obj.isNull("count")) {
							// The count is stored apart from the list and never taken from the
							// array length, so the two can differ.
							Coupon.setStoreCouponCount(obj.getInt("count"));
						}
						if (!obj.isNull("list")) {
							JSONArray couponArray = obj.getJSONArray("list");
							// Parsed coupons are appended to the list from prepareStoreCouponList,
							// which is then passed to setStoreCouponList after the loop.
							List<Coupon> couponList = Coupon.prepareStoreCouponList();
							// The loop runs once per array element. An empty array adds nothing
							// but still publishes the list.
							for (int c = 0; couponArray != null && c < couponArray.length(); c++) {
								// A non-object element makes getJSONObject throw, which aborts the
								// parse before setStoreCouponList runs.
								JSONObject couponObj = couponArray.getJSONObject(c);
								Coupon coupon = new Coupon();
								// isNull is true for both absent keys and JSON null, so either
								// case leaves that field at the Coupon default instead of letting
								// a getter throw.
								if (!couponObj.isNull("coupon_id"))
									coupon.setCouponId(couponObj.getLong("coupon_id"));
								if (!couponObj.isNull("name"))
									coupon.setCouponName(couponObj.getString("name"));
								// Here description fills introduce, while parseMyCouponList puts
								// the same key into warm tips.
								if (!couponObj.isNull("description"))
									coupon.setIntroduce(couponObj.getString("description"));
								if (!couponObj.isNull("coupon_detail"))
									coupon.setCouponDetail(couponObj.getString("coupon_detail"));
								if (!couponObj.isNull("total_num"))
									coupon.setTotalNum(couponObj.getInt("total_num"));
								if (!couponObj.isNull("allot_num"))
									coupon.setAllotNum(couponObj.getInt("allot_num"));
								if (!couponObj.isNull("remain_num"))
									coupon.setRemainNum(couponObj.getInt("remain_num"));
								if (!couponObj.isNull("canUse_num"))
									coupon.setCanUseNum(couponObj.getInt("canUse_num"));
								if (!couponObj.isNull("address"))
									coupon.setUseAddress(couponObj.getString("address"));
								if (!couponObj.isNull("start_time"))
									coupon.setStartTime(couponObj.getLong("start_time"));
								if (!couponObj.isNull("deadline"))
									coupon.setDeadline(couponObj.getLong("deadline"));
								if (!couponObj.isNull("code_type"))
									coupon.setCodeType(couponObj.getInt("code_type"));
								if (!couponObj.isNull("big_image_url"))
									coupon.setBigImage(couponObj.getString("big_image_url"));
								if (!couponObj.isNull("small_image_url"))
									coupon.setSmallImage(couponObj.getString("small_image_url"));
								if (!couponObj.isNull("status"))
									coupon.setStatus(couponObj.getInt("status"));
								if (!couponObj.isNull("consume_type_name"))
									coupon.setConsumTypeName(couponObj.getString("consume_type_name"));
								if (!couponObj.isNull("coupon_form_name"))
									coupon.setCouponFormName(couponObj.getString("coupon_form_name"));
								if (!couponObj.isNull("is_pickup"))
									coupon.setIsPickUp(couponObj.getInt("is_pickup"));
								couponList.add(coupon);
							}
							// The list is published only after every element has parsed, so a
							// failure partway through never publishes it.
							Coupon.setStoreCouponList(couponList);
						}
						// Returns 0 even when list is absent, though count may already have been
						// updated.
						return 0;
					}
				} else {
					if (!jo.isNull("message"))
						CouponService.errorMessage = jo.getString("message");
					// Returns the server's nonzero code as it stands. For example, codeid 5
					// returns 5.
					return jo.getInt("codeid");
				}
			}
			// Reached for non-object input and for success responses that lack obj.
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Parse CouponList json string to Coupon list
	 * @param returnJson
	 * @return int
	 * @throws Exception
	 */
	public static int parseMyCouponList(String returnJson) throws Exception {
		// Follows the same path as parseCouponsByStore, but it reads no count and fills the
		// my-coupon list.
		try {
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if (!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						if (!obj.isNull("list")) {
							JSONArray couponArray = obj.getJSONArray("list");
							List<Coupon> couponList = Coupon.prepareMyCouponList();
							for (int c = 0; couponArray != null && c < couponArray.length(); c++) {
								JSONObject couponObj = couponArray.getJSONObject(c);
								Coupon coupon = new Coupon();
								if (!couponObj.isNull("coupon_id"))
									coupon.setCouponId(couponObj.getLong("coupon_id"));
								if (!couponObj.isNull("code_id"))
									coupon.setCodeId(couponObj.getString("code_id"));
								if (!couponObj.isNull("brand_name"))
									coupon.setBrandName(couponObj.getString("brand_name"));
								if (!couponObj.isNull("store_name"))
									coupon.setStoreName(couponObj.getString("store_name"));
								if (!couponObj.isNull("coupon_name"))
									coupon.setCouponName(couponObj.getString("coupon_name"));
								// description goes to warm tips here, not to introduce.
								if (!couponObj.isNull("description"))
									coupon.setWarmTips(couponObj.getString("description"));
								if (!couponObj.isNull("use_address"))
									coupon.setUseAddress(couponObj.getString("use_address"));
								// usable_num fills the same canUseNum field that canUse_num fills
								// in the store parser.
								if (!couponObj.isNull("usable_num"))
									coupon.setCanUseNum(couponObj.getInt("usable_num"));
								if (!couponObj.isNull("used_num"))
									coupon.setUsedNum(couponObj.getInt("used_num"));
								if (!couponObj.isNull("start_time"))
									coupon.setStartTime(couponObj.getLong("start_time"));
								if (!couponObj.isNull("deadline"))
									coupon.setDeadline(couponObj.getLong("deadline"));
								if (!couponObj.isNull("code_type"))
									coupon.setCodeType(couponObj.getInt("code_type"));
								if (!couponObj.isNull("image_big"))
									coupon.setBigImage(couponObj.getString("image_big"));
								// The key "image_samll" must match the response exactly.
								// Correcting the spelling here would leave smallImage unset.
								if (!couponObj.isNull("image_samll"))
									coupon.setSmallImage(couponObj.getString("image_samll"));
								couponList.add(coupon);
							}
							// The list is published only after the loop completes. If list is
							// absent, nothing is published, yet the method still returns 0.
							Coupon.setMyCouponList(couponList);
						}
						return 0;
					}
				} else {
					if (!jo.isNull("message"))
						CouponService.errorMessage = jo.getString("message");
					return jo.getInt("codeid");
				}
			}
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Parse Coupon json string to Coupon
	 * @param returnJson
	 * @return Coupon
	 * @throws Exception
	 */
	public static Coupon parseCoupon(String returnJson) throws Exception {
		try {
			// null stays the result on every path except a success response that holds obj.coupon.
			Coupon coupon = null;
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if (!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						if (!obj.isNull("coupon")) {
							JSONObject couponObj = obj.getJSONObject("coupon");
							coupon = new Coupon();
							if (!couponObj.isNull("coupon_id"))
								coupon.setCouponId(couponObj.getLong("coupon_id"));
							if (!couponObj.isNull("coupon_name"))
								coupon.setCouponName(couponObj.getString("coupon_name"));
							if (!couponObj.isNull("introduce"))
								coupon.setIntroduce(couponObj.getString("introduce"));
							if (!couponObj.isNull("use_address"))
								coupon.setUseAddress(couponObj.getString("use_address"));
							if (!couponObj.isNull("usable_num"))
								coupon.setCanUseNum(couponObj.getInt("usable_num"));
							// validity_date is stored as the deadline. It is the only date this
							// parser reads.
							if (!couponObj.isNull("validity_date"))
								coupon.setDeadline(couponObj.getLong("validity_date"));
							if (!couponObj.isNull("receive_condition"))
								coupon.setGetCondition(couponObj.getString("receive_condition"));
							if (!couponObj.isNull("use_condition"))
								coupon.setUseCondition(couponObj.getString("use_condition"));
							if (!couponObj.isNull("prompt"))
								coupon.setWarmTips(couponObj.getString("prompt"));
							if (!couponObj.isNull("code_type"))
								coupon.setCodeType(couponObj.getInt("code_type"));
							// task_code goes into the QR code field, and char_code fills a
							// separate field.
							if (!couponObj.isNull("task_code"))
								coupon.setQRCode(couponObj.getString("task_code"));
							if (!couponObj.isNull("char_code"))
								coupon.setCharCode(couponObj.getString("char_code"));
							if (!couponObj.isNull("image_big"))
								coupon.setBigImage(couponObj.getString("image_big"));
							if (!couponObj.isNull("image_samll"))
								coupon.setSmallImage(couponObj.getString("image_samll"));
						}
					}
				} else {
					// Unlike the int parsers, this one returns no error code. The caller gets null
					// and must read CouponService.errorMessage.
					if (!jo.isNull("message"))
						CouponService.errorMessage = jo.getString("message");
				}
			}
			// A coupon object whose keys are all null still yields a non-null Coupon with default
			// fields.
			return coupon;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Parse UseCoupon json string to UseCoupon
	 * @param returnJson
	 * @return UseCouponVO
	 * @throws Exception
	 */
	public static UseCouponVO parseUseCoupon(String returnJson) throws Exception {
		try {
			// null is returned for non-object input, for an error code, and for a missing obj or
			// couponcode.
			UseCouponVO useCoupon = null;
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if (!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						// This payload uses camelCase keys such as codeID and canUseNum, unlike
						// the snake_case keys of the coupon parsers.
						if (!obj.isNull("couponcode")) {
							JSONObject codeObj = obj.getJSONObject("couponcode");
							useCoupon = new UseCouponVO();
							if (!codeObj.isNull("codeID"))
								useCoupon.setCodeId(codeObj.getString("codeID"));
							if (!codeObj.isNull("codeimage"))
								useCoupon.setCodeImage(codeObj.getString("codeimage"));
							if (!codeObj.isNull("couponCD"))
								useCoupon.setCouponCD(codeObj.getString("couponCD"));
							if (!codeObj.isNull("code"))
								useCoupon.setCode(codeObj.getString("code"));
							if (!codeObj.isNull("canUseNum"))
								useCoupon.setCanUseNum(codeObj.getInt("canUseNum"));
							if (!codeObj.isNull("startTime"))
								useCoupon.setStartTime(codeObj.getLong("startTime"));
							if (!codeObj.isNull("deadline"))
								useCoupon.setDeadline(codeObj.getLong("deadline"));
							if (!codeObj.isNull("usedNum"))
								useCoupon.setUsedNum(codeObj.getInt("usedNum"));
							if (!codeObj.isNull("codeType"))
								useCoupon.setCodeType(codeObj.getInt("codeType"));
							if (!codeObj.isNull("status"))
								useCoupon.setStatus(codeObj.getInt("status"));
						}
					}
				} else {
					// Only the message is kept. The nonzero code is dropped and the method returns
					// null.
					if (!jo.isNull("message"))
						CouponService.errorMessage = jo.getString("message");
				}
			}
			return useCoupon;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Parse JSON string to determine if the data is successfully obtained
	 * @param returnJson
	 * @return int
	 * @throws Exception
	 */
	public static int parseDefaultJson(String returnJson) throws Exception {
		try {
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// Unlike the other parsers, a missing codeid does not count as success and ends at
				// -1.
				if (!jo.isNull("codeid")) {
					if (jo.getInt("codeid") == 0) {
						return 0;
					}
					// The message is recorded only for nonzero codes, so a successful call leaves
					// any earlier errorMessage in place.
					if (!jo.isNull("message"))
						CouponService.errorMessage = jo.getString("message");
					// For example, codeid 2 returns 2 after the message is stored.
					return jo.getInt("codeid");
				}
			}
			// Reached for non-object input and for objects that lack codeid.
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}
}
