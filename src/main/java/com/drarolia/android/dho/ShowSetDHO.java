/*
 * Turns JSON reply strings into app entities: a city list with nested areas, a product category
 * list with nested subtypes, and a notification payload holding coupons and e-tickets. Each static
 * method reads the same envelope. A missing or null "codeid", or a "codeid" of 0, counts as
 * success, and the payload is read from "obj". Any other code copies "message" into the shared
 * static ShowSetService.errorMessage and the method returns null. These methods never reset that
 * field on success, so a null result alone does not tell an error code apart from a missing
 * payload.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Category;
import com.drarolia.android.entity.Category.SubType;
import com.drarolia.android.entity.CityArea;
import com.drarolia.android.entity.CityArea.Area;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.Eticket.EticketDetail;
import com.drarolia.android.entity.NotificationListEntity;
import com.drarolia.android.service.ShowSetService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; its static methods share only ShowSetService.errorMessage.
 */
public class ShowSetDHO {
	
	/**
	 * 获取城市联动列表
	 */
	public static List<CityArea> parseCityAreaList(String returnJson) throws Exception {
		// The catch only rethrows, so any exception reaches the caller unchanged, such as a
		// JSONException from malformed text after the opening brace or from a list element that is
		// not an object.
		try {
			List<CityArea> cityAreaList = null;
			// Text not starting with "{" skips parsing and returns null without touching
			// errorMessage; this includes text with leading whitespace such as " {...}". A null
			// argument throws NullPointerException here.
			if(returnJson.startsWith("{")){
				JSONObject jo = new JSONObject(returnJson);
				// isNull is true both for an absent key and for JSON null, so {"obj":{"list":[]}}
				// with no codeid counts as success, while {"codeid":2,"message":"x"} takes the
				// else branch.
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if(!jo.isNull("obj")){
						JSONObject obj = jo.getJSONObject("obj");
						if(!obj.isNull("list")){
							JSONArray cityArray = obj.getJSONArray("list");
							// The list is created only once "list" is present, so a missing "obj"
							// or "list" returns null while "list":[] returns an empty list.
							cityAreaList = Waiter.getEmptyList();
							for (int i = 0; cityArray != null && i < cityArray.length(); i++) {
								JSONObject cityObj = cityArray.getJSONObject(i);
								CityArea cityArea = new CityArea(); 
								// Each field is set only when present and non-null; otherwise the
								// CityArea keeps whatever default its class gives it.
								if (!cityObj.isNull("city_id"))
									cityArea.setCityId(cityObj.getString("city_id"));
								if (!cityObj.isNull("city_name"))
									cityArea.setCityName(cityObj.getString("city_name"));
								// A city without "area_list" gets no area list set, unlike one
								// with an empty array, which gets an empty list.
								if(!cityObj.isNull("area_list")){
									JSONArray areaArray = cityObj.getJSONArray("area_list");
									List<Area> areaList = Waiter.getEmptyList();
									for (int a = 0; areaArray != null && a < areaArray.length(); a++) {
										JSONObject areaObj = areaArray.getJSONObject(a);
										// Area is an inner class, so each one is created through,
										// and tied to, the CityArea it belongs to.
										Area area = cityArea.new Area();
										if (!areaObj.isNull("area_id"))
											area.setAreaId(areaObj.getString("area_id"));
										if (!areaObj.isNull("area_name"))
											area.setAreaName(areaObj.getString("area_name"));
										areaList.add(area);
									}
									cityArea.setAreaList(areaList);
								}
								cityAreaList.add(cityArea);
							}
						}
					}
				} else {
					// The message is stored only when the reply carries one; otherwise any earlier
					// message stays in the shared field.
					if (!jo.isNull("message"))
						ShowSetService.errorMessage = jo.getString("message");
				}
			}
			return cityAreaList;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 获取通用的商品分类列表
	 */
	public static List<Category> parseCommonProductCategory(String returnJson) throws Exception {
		try {
			List<Category> categoryList = null;
			// Follows the same envelope and null rules as the city parser: non-object text or a
			// missing "obj" or "list" gives null, and an empty array gives an empty list.
			if(returnJson.startsWith("{")){
				JSONObject jo = new JSONObject(returnJson);
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if(!jo.isNull("obj")){
						JSONObject obj = jo.getJSONObject("obj");
						if(!obj.isNull("list")){
							JSONArray categoryArray = obj.getJSONArray("list");
							categoryList = Waiter.getEmptyList();
							for (int c = 0; categoryArray != null && c < categoryArray.length(); c++) {
								JSONObject categoryObj = categoryArray.getJSONObject(c);
								Category category = new Category();
								// "type" and "sub_type" are read with getInt, so category ids are
								// numbers here, while city and area ids are kept as strings.
								if (!categoryObj.isNull("type"))
									category.setSuperTypeId(categoryObj.getInt("type"));
								if (!categoryObj.isNull("type_name"))
									category.setSuperTypeName(categoryObj.getString("type_name"));
								if (!categoryObj.isNull("sub_list")) {
									JSONArray subCateArray = categoryObj.getJSONArray("sub_list");
									List<SubType> subCateList = Waiter.getEmptyList();
									for (int s = 0; subCateArray != null && s < subCateArray.length(); s++) {
										JSONObject subCateObj = subCateArray.getJSONObject(s);
										// SubType is created through its parent Category, just as
										// Area is created through CityArea.
										SubType subType = category.new SubType();
										if (!subCateObj.isNull("sub_type"))
											subType.setSubTypeId(subCateObj.getInt("sub_type"));
										if (!subCateObj.isNull("sub_type_name"))
											subType.setSubTypeName(subCateObj.getString("sub_type_name"));
										subCateList.add(subType);
									}
									category.setSubTypeList(subCateList);
								}
								categoryList.add(category);
							}
						}
					}
				} else {
					if (!jo.isNull("message"))
						ShowSetService.errorMessage = jo.getString("message");
				}
			}
			return categoryList;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 解析推送消息，返回优惠券、演出票
	 */
	public static NotificationListEntity parseNotificationList(String returnJson) throws JSONException {
		try{
			NotificationListEntity entity = null;
			// Unlike the two list parsers, there is no leading-brace check, so text that is not a
			// JSON object makes this constructor throw JSONException straight to the caller.
			JSONObject jo = new JSONObject(returnJson);
			if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				
				if (!jo.isNull("obj")) {
					// The entity is created as soon as "obj" exists, so a reply with neither
					// "coupon_list" nor "eticket_list" still returns a non-null entity whose lists
					// were never set.
					entity = new NotificationListEntity();
					JSONObject object = jo.getJSONObject("obj");
					
					if (!object.isNull("coupon_list")) {
						ArrayList<Coupon> coupons = new ArrayList<Coupon>();
						JSONArray couponArray = object.getJSONArray("coupon_list");
						
						for (int i = 0; couponArray != null && i < couponArray.length(); i++) {
							Coupon coupon = new Coupon();
							// If an element is not an object, this cast throws ClassCastException,
							// which the JSONException catch does not intercept.
							JSONObject jCoupon = (JSONObject) couponArray.get(i);
							
							if (!jCoupon.isNull("coupon_id")) {
								// Ids, counts and times are read as long or int, so non-numeric
								// text in any of these keys makes the getter throw JSONException
								// and aborts the whole parse.
								coupon.setCouponId(jCoupon.getLong("coupon_id"));
							}
							
							if (!jCoupon.isNull("code_id")) {
								coupon.setCodeId(jCoupon.getString("code_id"));
							}
							
							if (!jCoupon.isNull("brand_name")) {
								coupon.setBrandName(jCoupon.getString("brand_name"));
							}
							
							if (!jCoupon.isNull("description")) {
								coupon.setIntroduce(jCoupon.getString("description"));
							}
							
							if (!jCoupon.isNull("coupon_name")) {
								coupon.setCouponName(jCoupon.getString("coupon_name"));
							}
							
							if (!jCoupon.isNull("use_address")) {
								coupon.setUseAddress(jCoupon.getString("use_address"));
							}
							
							if (!jCoupon.isNull("usable_num")) {
								coupon.setCanUseNum(jCoupon.getInt("usable_num"));
							}
							
							if (!jCoupon.isNull("used_num")) {
								coupon.setUsedNum(jCoupon.getInt("used_num"));
							}
							
							if (!jCoupon.isNull("start_time")) {
								// "start_time" and "deadline" are stored as the raw numbers sent,
								// with no unit conversion.
								coupon.setStartTime(jCoupon.getLong("start_time"));
							}
							
							if (!jCoupon.isNull("deadline")) {
								coupon.setDeadline(jCoupon.getLong("deadline"));
							}
							
							if (!jCoupon.isNull("code_type")) {
								coupon.setCodeType(jCoupon.getInt("code_type"));
							}
							
							if (!jCoupon.isNull("image_big")) {
								coupon.setBigImage(jCoupon.getString("image_big"));
							}
							
							if (!jCoupon.isNull("image_samll")) {
								coupon.setSmallImage(jCoupon.getString("image_samll"));
							}
							coupons.add(coupon);
						}
						entity.setCouponList(coupons);
					}
					
					if (!object.isNull("eticket_list")) {
						ArrayList<Eticket> eticketList = new ArrayList<Eticket>();
						JSONArray tickeArray = object.getJSONArray("eticket_list");
						
						for (int i = 0; tickeArray != null && i < tickeArray.length(); i ++) {
							Eticket eticket = new Eticket();
							JSONObject jEticket = (JSONObject) tickeArray.get(i);
							
							if (!jEticket.isNull("eticket_name")) {
								eticket.setEticketName(jEticket.getString("eticket_name"));
							}
							
							if (!jEticket.isNull("eticket_type")) {
								eticket.setProductKind(jEticket.getString("eticket_type"));
							}
							
							if (!jEticket.isNull("price")) {
								// The price is read as a double and narrowed to float, which keeps
								// only about seven significant digits; for example, 123456789.0
								// becomes 123456792.
								eticket.setPrice(new Double(jEticket.getDouble("price")).floatValue());
							}
							
							if (!jEticket.isNull("starrypoint")) {
								eticket.setStarryPoint(jEticket.getInt("starrypoint"));
							}
							
							if (!jEticket.isNull("market_price")) {
								// The market price goes through the same double-to-float narrowing
								// as the price above.
								eticket.setMarketPrice(new Double(jEticket.getDouble("market_price")).floatValue());
							}
							
							if (!jEticket.isNull("order_sn")) {
								eticket.setOrderSN(jEticket.getString("order_sn"));
							}
							
							if (!jEticket.isNull("promotion_product_id")) {
								eticket.setPromotionProductId(jEticket.getString("promotion_product_id"));
							}
							
							if (!jEticket.isNull("goods_id")) {
								eticket.setGoodsId(jEticket.getLong("goods_id"));
							}
							
							if (!jEticket.isNull("promotion_id")) {
								eticket.setPromotionId(jEticket.getLong("promotion_id"));
							}
							
							if (!jEticket.isNull("goods_img")) {
								eticket.setGoodsImg(jEticket.getString("goods_img"));
							}
							
							if (!jEticket.isNull("start_time")) {
								eticket.setStartTime(jEticket.getLong("start_time"));
							}
							
							if (!jEticket.isNull("deadline")) {
								eticket.setDeadline(jEticket.getLong("deadline"));
							}
							
							// A ticket whose "detail_list" is absent or null gets no detail list
							// set, while an empty array gives it an empty one.
							if (!jEticket.isNull("detail_list")) {
								JSONArray detailArray = jEticket.getJSONArray("detail_list");
								ArrayList<EticketDetail> eticketDetailList = new ArrayList<Eticket.EticketDetail>();
								
								for (int j = 0; detailArray != null && j < detailArray.length(); j++) {
									JSONObject detailObj = detailArray.getJSONObject(j);
									// EticketDetail is an inner class, so each detail is created
									// through, and tied to, the Eticket that holds it.
									EticketDetail eticketDetail = eticket.new EticketDetail();
									
									if (!detailObj.isNull("eticket_id")) {
										eticketDetail.setEticketId(detailObj.getLong("eticket_id"));
									}
									
									if (!detailObj.isNull("task_code")) {
										eticketDetail.setQRCode(detailObj.getString("task_code"));
									}
									
									if (!detailObj.isNull("code_id")) {
										eticketDetail.setCodeId(detailObj.getString("code_id"));
									}
									
									if (!detailObj.isNull("verify_code")) {
										eticketDetail.setVerifyCode(detailObj.getString("verify_code"));
									}
									
									if (!detailObj.isNull("status")) {
										eticketDetail.setStatus(detailObj.getInt("status"));
									}
									
									if (!detailObj.isNull("is_gift")) {
										eticketDetail.setIsGift(detailObj.getInt("is_gift"));
									}
									
									if (!detailObj.isNull("product_num")) {
										eticketDetail.setProductNum(detailObj.getInt("product_num"));
									}
									
									if (!detailObj.isNull("can_use_num")) {
										eticketDetail.setCanUseNum(detailObj.getInt("can_use_num"));
									}
									
									if (!detailObj.isNull("use_num")) {
										eticketDetail.setUsedNum(detailObj.getInt("use_num"));
									}
									
									if (!detailObj.isNull("buy_time")) {
										eticketDetail.setBuyTime(detailObj.getLong("buy_time"));
									}
									
									if (!detailObj.isNull("use_time")) {
										// "use_time" is kept as the string the reply sends, unlike
										// "buy_time", which is parsed as a long.
										eticketDetail.setUseDate(detailObj.getString("use_time"));
									}
									eticketDetailList.add(eticketDetail);
								}
								eticket.setDetailList(eticketDetailList);
							}
							eticketList.add(eticket);
						}
						entity.setEticketList(eticketList);
					}
				}
			} else {
				// As in the list parsers, a non-zero codeid skips the payload, stores "message"
				// only if one is sent, and leads to a null return.
				if (!jo.isNull("message"))
					ShowSetService.errorMessage = jo.getString("message");
			}
			// Returns null for an error code or a missing "obj"; otherwise returns the entity with
			// whichever of its two lists were present.
			return entity;
		}catch (JSONException e) {
			throw e;
		}
	}
}
