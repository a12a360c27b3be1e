/*
 * Turns JSON response text from the store service into store entities and status codes. Every
 * parser first reads the same envelope: a non-zero "codeid" copies "message" into the shared
 * StoreService.errorMessage and ends parsing, and a missing "obj" ends it too; only then are the
 * fields under "obj" read. The list parsers do not return their stores. They append to a list
 * obtained from a prepare method on StoreMain or StoreLabel and store it back through the matching
 * set method, so callers read the results from those static holders after a 0 return. The detail
 * and count parsers return a new object instead, or null.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreDetail;
import com.drarolia.android.entity.StoreLabel;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.StorePocket;
import com.drarolia.android.service.StoreService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店相关的DHO
 * 
 */
public class StoreDHO {
	
	// 解析门店列表
	public static int parseStoreList(String returnJson) throws JSONException {
		
		// Any JSONException, whether from malformed text or a value of the wrong type, goes to the
		// caller unchanged, so nothing after the failing read runs.
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// A missing "codeid" counts as success here. For example {"codeid":3,"message":"busy"}
			// sets errorMessage to "busy" and returns 3. A non-integer codeid throws from getInt.
			if(!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if(!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
				// Callers therefore see 0 for success, -1 for a missing "obj", or the server's own
				// code.
				return jo.getInt("codeid");
			}
			
			if(jo.isNull("obj")) {
				return -1;
			}
			
			JSONObject obj = jo.getJSONObject("obj");
			
			// The total count is stored before "list" is checked, so it is updated even when no
			// list follows.
			if(!obj.isNull("count")) {
				StoreMain.setNearStoreListCount(obj.getInt("count"));
			}
			
			// With no list, neither prepareNearStoreList nor setNearStoreList is called, so this
			// method leaves the stored near-store list untouched.
			if(obj.isNull("list")) {
				return 0;
			}
			
			JSONArray jsonArray = obj.getJSONArray("list");
			
			// Stores are appended to this list, and it is handed back through setNearStoreList
			// only after the loop. If a JSONException occurs partway through, that final set call
			// is skipped.
			List<StoreMain> storeList = StoreMain.prepareNearStoreList();
			for(int i = 0; ((jsonArray != null) && (i < jsonArray.length())); i++) {
				// An element that is not an object throws and aborts the whole parse, not just
				// this entry.
				JSONObject storeObj = jsonArray.getJSONObject(i);
				
				// Each field below is copied only when its key is present and non-null. Absent
				// keys leave whatever default StoreMain gives.
				StoreMain store = new StoreMain();
				
				if(!storeObj.isNull("shop_id")) {
					store.setStoreId(storeObj.getLong("shop_id"));
				}
				
				if(!storeObj.isNull("shop_name")) {
					store.setStoreName(storeObj.getString("shop_name"));
				}
				
				if(!storeObj.isNull("brand_user_id")) {
					store.setBrandUserId(storeObj.getLong("brand_user_id"));
				}
				
				if(!storeObj.isNull("brand_id")) {
					store.setBrandId(storeObj.getLong("brand_id"));
				}
				
				if(!storeObj.isNull("brand_name")) {
					store.setBrandName(storeObj.getString("brand_name"));
				}
				
				if(!storeObj.isNull("brand_type")) {
					store.setBrandCategory(storeObj.getString("brand_type"));
				}
				
				if(!storeObj.isNull("city_id")) {
					store.setCityId(storeObj.getInt("city_id"));
				}
				
				if(!storeObj.isNull("area_id")) {
					store.setAreaId(storeObj.getInt("area_id"));
				}
				
				if(!storeObj.isNull("city_name")) {
					store.setCityName(storeObj.getString("city_name"));
				}
				
				if(!storeObj.isNull("area_name")) {
					store.setAreaName(storeObj.getString("area_name"));
				}
				
				if(!storeObj.isNull("address")) {
					store.setStoreAddress(storeObj.getString("address"));
				}
				
				if(!storeObj.isNull("opening_hours")) {
					store.setBusinessHours(storeObj.getString("opening_hours"));
				}
				
				if(!storeObj.isNull("is_opening")) {
					store.setIsOpen(storeObj.getInt("is_opening"));
				}
				
				if(!storeObj.isNull("favorites")) {
					store.setLikedNum(storeObj.getInt("favorites"));
				}
				
				if(!storeObj.isNull("distance")) {
					// The double is narrowed to float, so precision beyond about seven significant
					// digits is dropped.
					store.setDistance(new Double(storeObj.getDouble("distance")).floatValue());
				}
				
				if(!storeObj.isNull("image_big")) {
					store.setBigLogo(storeObj.getString("image_big"));
				}
				
				if(!storeObj.isNull("image_small")) {
					store.setSmallLogo(storeObj.getString("image_small"));
				}
				
				if(!storeObj.isNull("has_promotion")) {
					store.setHaveCampaign(storeObj.getInt("has_promotion"));
				}
				
				if(!storeObj.isNull("is_favorite")) {
					store.setIsLiked(storeObj.getInt("is_favorite"));
				}
				
				if(!storeObj.isNull("longitude")) {
					// Coordinates are read here as JSON numbers, whereas parseSearchStore reads
					// them as strings and converts them.
					store.setLongitude(storeObj.getDouble("longitude"));
				}
				
				if(!storeObj.isNull("latitude")) {
					store.setLatitude(storeObj.getDouble("latitude"));
				}
				
				if(!storeObj.isNull("phone")) {
					store.setPhone(storeObj.getString("phone"));
				}
				
				if(!storeObj.isNull("introduce")) {
					store.setIntroduce(storeObj.getString("introduce"));
				}
				
				if(!storeObj.isNull("traffic_guide")) {
					store.setTrafficGuide(storeObj.getString("traffic_guide"));
				}

				// Each store gets its own new ArrayList of image URLs. setImageList is not called
				// when the key is absent.
				if(!storeObj.isNull("image_list")) {
					JSONArray imageListArray = storeObj.getJSONArray("image_list");
					
					ArrayList<String> imageList = new ArrayList<String>();
					for(int j = 0; ((imageListArray != null) && (j < imageListArray.length())); j++) {
						String imageUrl = imageListArray.getString(j);
						
						imageList.add(imageUrl);
					}
					
					store.setImageList(imageList);
				}
				
				storeList.add(store);
			}
			StoreMain.setNearStoreList(storeList);
			
			return 0;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	// 解析门店标签列表
	public static int parseStoreLabels(String returnJson) throws JSONException {
		
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// This uses the same envelope handling and return codes as parseStoreList.
			if(!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if(!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
				return jo.getInt("codeid");
			}
			
			if(jo.isNull("obj")) {
				return -1;
			}
			
			JSONObject obj = jo.getJSONObject("obj");
			
			// This parser has no count field. A missing list returns 0 without touching the stored
			// label list.
			if(obj.isNull("list")) {
				return 0;
			}
			
			JSONArray jsonArray = obj.getJSONArray("list");
			
			// Labels are appended to the list from prepareLabelList and stored back with
			// setLabelList only after every element has parsed.
			List<StoreLabel> labelList = StoreLabel.prepareLabelList();
			for(int i = 0; ((jsonArray != null) && (i < jsonArray.length())); i++) {
				JSONObject labelObj = jsonArray.getJSONObject(i);
				
				StoreLabel label = new StoreLabel();
				
				if(!labelObj.isNull("tag_id")) {
					label.setTagId(labelObj.getLong("tag_id"));
				}
				
				if(!labelObj.isNull("tag_name")) {
					label.setTagName(labelObj.getString("tag_name"));
				}
				
				labelList.add(label);
			}
			StoreLabel.setLabelList(labelList);
			
			return 0;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	// 解析门店图文详情
	public static StoreDetail parseStoreDetail(String returnJson) throws JSONException {
		
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// A server error and a missing "obj" both yield null. errorMessage is set only in the
			// first case, and only when "message" is present.
			if(!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if(!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
				return null;
			}
			
			if(jo.isNull("obj")) {
				return null;
			}
			
			JSONObject obj = jo.getJSONObject("obj");
			
			StoreDetail store = new StoreDetail();
			
			if(!obj.isNull("phone")) {
				store.setPhone(obj.getString("phone"));
			}
			
			if(!obj.isNull("introduce")) {
				store.setIntroduce(obj.getString("introduce"));
			}
			
			if(!obj.isNull("address")) {
				// The response's "address" goes into addressExplain on the detail object.
				store.setAddressExplain(obj.getString("address"));
			}
			
			if(!obj.isNull("image_list")) {
				JSONArray imageArray = obj.getJSONArray("image_list");
				
				// Image entries are appended to the list returned by Waiter.getEmptyList, and it
				// is attached to the store once the loop ends.
				List<StoreDetail.StoreImage> imageList = Waiter.getEmptyList();
				for(int i = 0; ((imageArray != null) && (i < imageArray.length())); i++) {
					JSONObject imageObj = imageArray.getJSONObject(i);
					
					// StoreImage is a non-static inner class, so each instance must be created
					// through the enclosing StoreDetail with store.new.
					StoreDetail.StoreImage storeImage = store.new StoreImage();
					
					if(!imageObj.isNull("image_big")) {
						storeImage.bigImage = imageObj.getString("image_big");
					}
					
					if(!imageObj.isNull("image_small")) {
						storeImage.smallImage = imageObj.getString("image_small");
					}
					
					imageList.add(storeImage);
				}
				store.setImageList(imageList);
			}
			
			return store;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	// 解析门店小票
	public static StorePocket parseStorePocket(String returnJson) throws JSONException {
		// 尚未定义
		return null;
	}
	
	// 解析收藏门店列表
	public static int parseFavoriteStores(String returnJson) throws JSONException {
		
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// The envelope is the same as in parseStoreList, and the count goes to the
			// favorite-store holder.
			if(!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if(!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
				return jo.getInt("codeid");
			}
			
			if(jo.isNull("obj")) {
				return -1;
			}
			
			JSONObject obj = jo.getJSONObject("obj");
			
			if(!obj.isNull("count")) {
				StoreMain.setFavoriteStoreListCount(obj.getInt("count"));
			}
			
			if(obj.isNull("list")) {
				return 0;
			}
			
			JSONArray storeArray = obj.getJSONArray("list");
			
			// Favorites go into their own holder via prepareFavoriteStoreList and
			// setFavoriteStoreList, separate from the near and search lists.
			List<StoreMain> storeList = StoreMain.prepareFavoriteStoreList();
			for(int s = 0; ((storeArray != null) && (s < storeArray.length())); s++) {
				JSONObject storeObj = storeArray.getJSONObject(s);
				
				StoreMain store = new StoreMain();
				
				// Fewer fields are read than in the near list: no phone, coordinates,
				// introduction, traffic guide or image list.
				if(!storeObj.isNull("shop_id")) {
					store.setStoreId(storeObj.getLong("shop_id"));
				}
				
				if(!storeObj.isNull("shop_name")) {
					store.setStoreName(storeObj.getString("shop_name"));
				}
				
				if(!storeObj.isNull("brand_user_id")) {
					store.setBrandUserId(storeObj.getLong("brand_user_id"));
				}
				
				if(!storeObj.isNull("brand_id")) {
					store.setBrandId(storeObj.getLong("brand_id"));
				}
				
				if(!storeObj.isNull("brand_name")) {
					store.setBrandName(storeObj.getString("brand_name"));
				}
				
				if(!storeObj.isNull("brand_type")) {
					store.setBrandCategory(storeObj.getString("brand_type"));
				}
				
				if(!storeObj.isNull("city_id")) {
					store.setCityId(storeObj.getInt("city_id"));
				}
				
				if(!storeObj.isNull("area_id")) {
					store.setAreaId(storeObj.getInt("area_id"));
				}
				
				if(!storeObj.isNull("city_name")) {
					store.setCityName(storeObj.getString("city_name"));
				}
				
				if(!storeObj.isNull("area_name")) {
					store.setAreaName(storeObj.getString("area_name"));
				}
				
				if(!storeObj.isNull("address")) {
					store.setStoreAddress(storeObj.getString("address"));
				}
				
				if(!storeObj.isNull("opening_hours")) {
					store.setBusinessHours(storeObj.getString("opening_hours"));
				}
				
				if(!storeObj.isNull("is_opening")) {
					store.setIsOpen(storeObj.getInt("is_opening"));
				}
				
				if(!storeObj.isNull("favorites")) {
					store.setLikedNum(storeObj.getInt("favorites"));
				}
				
				if(!storeObj.isNull("distance")) {
					store.setDistance(new Double(storeObj.getDouble("distance")).floatValue());
				}
				
				if(!storeObj.isNull("image_big")) {
					store.setBigLogo(storeObj.getString("image_big"));
				}
				
				if(!storeObj.isNull("image_small")) {
					store.setSmallLogo(storeObj.getString("image_small"));
				}
				
				if(!storeObj.isNull("has_promotion")) {
					store.setHaveCampaign(storeObj.getInt("has_promotion"));
				}
				
				// "is_favorite" is not read here. Every store parsed from this response is marked
				// liked with 1.
				store.setIsLiked(1);
				
				storeList.add(store);
			}
			StoreMain.setFavoriteStoreList(storeList);
			
			return 0;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	// 分页搜索门店列表
	public static int parseSearchStore(String returnJson) throws JSONException {
		
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// The envelope handling matches the other list parsers, and the count goes to the
			// search holder.
			if(!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if(!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
				return jo.getInt("codeid");
			}
			
			if(jo.isNull("obj")) {
				return -1;
			}
			
			JSONObject obj = jo.getJSONObject("obj");
			
			if(!obj.isNull("count")) {
				StoreMain.setSearchStoreListCount(obj.getInt("count"));
			}
			
			if(obj.isNull("list")) {
				return 0;
			}
			
			JSONArray jsonArray = obj.getJSONArray("list");
			
			// Results go into the search holder through prepareSearchStoreList and
			// setSearchStoreList, set only after all entries parse.
			List<StoreMain> storeList = StoreMain.prepareSearchStoreList();
			for(int i = 0; ((jsonArray != null) && (i < jsonArray.length())); i++) {
				JSONObject storeObj = jsonArray.getJSONObject(i);
				
				StoreMain store = new StoreMain();
				
				if(!storeObj.isNull("shop_id")) {
					store.setStoreId(storeObj.getLong("shop_id"));
				}
				
				if(!storeObj.isNull("shop_name")) {
					store.setStoreName(storeObj.getString("shop_name"));
				}
				
				if(!storeObj.isNull("brand_user_id")) {
					store.setBrandUserId(storeObj.getLong("brand_user_id"));
				}
				
				if(!storeObj.isNull("brand_id")) {
					store.setBrandId(storeObj.getLong("brand_id"));
				}
				
				if(!storeObj.isNull("brand_name")) {
					store.setBrandName(storeObj.getString("brand_name"));
				}
				
				if(!storeObj.isNull("brand_type")) {
					store.setBrandCategory(storeObj.getString("brand_type"));
				}
				
				if(!storeObj.isNull("city_id")) {
					store.setCityId(storeObj.getInt("city_id"));
				}
				
				if(!storeObj.isNull("area_id")) {
					store.setAreaId(storeObj.getInt("area_id"));
				}
				
				if(!storeObj.isNull("city_name")) {
					store.setCityName(storeObj.getString("city_name"));
				}
				
				if(!storeObj.isNull("area_name")) {
					store.setAreaName(storeObj.getString("area_name"));
				}
				
				if(!storeObj.isNull("address")) {
					store.setStoreAddress(storeObj.getString("address"));
				}
				
				if(!storeObj.isNull("opening_hours")) {
					store.setBusinessHours(storeObj.getString("opening_hours"));
				}
				
				if(!storeObj.isNull("is_opening")) {
					store.setIsOpen(storeObj.getInt("is_opening"));
				}
				
				if(!storeObj.isNull("favorites")) {
					store.setLikedNum(storeObj.getInt("favorites"));
				}
				
				if(!storeObj.isNull("distance")) {
					store.setDistance(new Double(storeObj.getDouble("distance")).floatValue());
				}
				
				if(!storeObj.isNull("image_big")) {
					store.setBigLogo(storeObj.getString("image_big"));
				}
				
				if(!storeObj.isNull("image_small")) {
					store.setSmallLogo(storeObj.getString("image_small"));
				}
				
				if(!storeObj.isNull("has_promotion")) {
					store.setHaveCampaign(storeObj.getInt("has_promotion"));
				}
				
				if(!storeObj.isNull("is_favorite")) {
					store.setIsLiked(storeObj.getInt("is_favorite"));
				}
				
				if(!storeObj.isNull("phone")) {
					store.setPhone(storeObj.getString("phone"));
				}
				
				// "full_address" is read only by this parser, next to the shorter "address" field.
				if(!storeObj.isNull("full_address")) {
					store.setFullAddress(storeObj.getString("full_address"));
				}
				
				if(!storeObj.isNull("longitude")) {
					// The coordinate is taken as a string and converted, so "121.47" becomes
					// 121.47. A non-numeric string throws NumberFormatException, which is not a
					// JSONException and ends the parse.
					store.setLongitude(Double.valueOf(storeObj.getString("longitude")));
				}
				
				if(!storeObj.isNull("latitude")) {
					store.setLatitude(Double.valueOf(storeObj.getString("latitude")));
				}
				
				storeList.add(store);
			}
			StoreMain.setSearchStoreList(storeList);
			
			return 0;
		} catch (JSONException e) {
			throw e;
		}
	}
	
	// 解析门店内容总数
	public static StoreAllContentCount parseStoreAllContentCount(String returnJson) throws JSONException {
		// contentCount stays null on a server error or a missing "obj", and that null is what the
		// caller receives.
		StoreAllContentCount contentCount = null;
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// Unlike the other parsers there is no early return. Both branches fall through to the
			// single return at the end.
			if (!jo.isNull("codeid") && (jo.getInt("codeid") != 0)) {
				
				if (!jo.isNull("message")) {
					StoreService.errorMessage = jo.getString("message");
				}
				
			} else {
				
				if (!jo.isNull("obj")) {
					JSONObject obj = jo.getJSONObject("obj");
					// The object is created as soon as "obj" exists. Any of the three counts
					// missing from it keep the entity's default values.
					contentCount = new StoreAllContentCount();
					
					if (!obj.isNull("promotion_count")) {
						contentCount.setSalePromotionCount(obj.getInt("promotion_count"));
					}
					
					if (!obj.isNull("coupon_count")) {
						contentCount.setCouponCount(obj.getInt("coupon_count"));
					}
					
					if (!obj.isNull("chopcard_count")) {
						contentCount.setChopCardCount(obj.getInt("chopcard_count"));
					}
					
				}
			}
			
		} catch (JSONException e) {
			throw e;
		}
		
		// A non-null result means the envelope reported success and "obj" was present.
		return contentCount;
	}
	
	// 解析默认的返回JSON串
	public static int parseDefaultJson(String returnJson) throws JSONException {
		
		try {
			JSONObject jo = new JSONObject(returnJson);
			
			// Here a missing "codeid" means failure (-1), the reverse of the other parsers, which
			// treat a missing code as success. {} gives -1, {"codeid":0} gives 0 and {"codeid":5}
			// gives 5.
			if(jo.isNull("codeid")) {
				return -1;
			}
			
			if(jo.getInt("codeid") != 0) {
				if(!jo.isNull("message")) {
					// The message is stored only for a non-zero code. A success leaves any earlier
					// errorMessage in place.
					StoreService.errorMessage = jo.getString("message");
				}
				
				return jo.getInt("codeid");
			} else {
				return 0;
			}
		} catch (JSONException e) {
			throw e;
		}
	}
}
