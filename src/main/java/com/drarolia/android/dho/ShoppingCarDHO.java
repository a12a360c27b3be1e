/*
 * Parses shopping-cart replies into an int status, and stores the cart list through the static
 * ShoppingCar.setShoppingCarList instead of returning it. The list parser and parseDefaultJson
 * return 0 on success, the server's "codeid" on a reported failure and -1 otherwise. The count
 * parser returns the count itself. On failure each one writes "message" to the static
 * ShoppingCarService.errorMessage.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ShoppingCar;
import com.drarolia.android.service.ShoppingCarService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCarDHO {
	/**
	 * 解析购物车列表
	 */
	public static int parseShoppingCarListByStore(String returnJson) throws Exception {
		try {
			// -1 remains when the text does not start with "{" or when the envelope succeeds but
			// has no "obj".
			int result = -1;
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if (jo.isNull("obj") == false) {
						JSONObject obj = jo.getJSONObject("obj");
						if (!obj.isNull("list")) {
							JSONArray SCarArray = obj.getJSONArray("list");
							// The list from prepareShoppingCarList is passed to setShoppingCarList
							// only after every entry is parsed, so the stored cart list changes
							// only when "list" is present.
							List<ShoppingCar> SCarList = ShoppingCar.prepareShoppingCarList();
							for (int s = 0; SCarArray != null && s < SCarArray.length(); s++) {
								JSONObject SCarObj = SCarArray.getJSONObject(s);
								ShoppingCar SCar = new ShoppingCar();
								if (!SCarObj.isNull("shoppingcar_id")) {
									SCar.setShoppingCarId(SCarObj.getLong("shoppingcar_id"));
								}
								if (!SCarObj.isNull("uuid")) {
									SCar.setUuid(SCarObj.getString("uuid"));
								}
								if (!SCarObj.isNull("promotion_type")) {
									SCar.setPromotionType(SCarObj.getInt("promotion_type"));
								}
								if (!SCarObj.isNull("promotion_id")) {
									SCar.setPromotionId(SCarObj.getLong("promotion_id"));
								}
								if (!SCarObj.isNull("promotion_name")) {
									SCar.setPromotionName(SCarObj.getString("promotion_name"));
								}
								if (!SCarObj.isNull("promotion_buy_num")) {
									SCar.setPromotionBuyNum(SCarObj.getInt("promotion_buy_num"));
								}
								if (!SCarObj.isNull("promotion_price")) {
									SCar.setPromotionPrice(new Double(SCarObj.getDouble("promotion_price")).floatValue());
								}
								if (!SCarObj.isNull("brand_user_id")) {
									SCar.setBrandUserId(SCarObj.getLong("brand_user_id"));
								}
								if (!SCarObj.isNull("shop_id")) {
									SCar.setStoreId(SCarObj.getLong("shop_id"));
								}
								//起购数
								if (!SCarObj.isNull("min_num")) {
									SCar.setMinBuyNum(SCarObj.getInt("min_num"));
								}
								//限购数
								if (!SCarObj.isNull("max_num")) {
									SCar.setMaxBuyNum(SCarObj.getInt("max_num"));
								}
								//产品列表
								if (!SCarObj.isNull("product")){
									JSONArray productArray = SCarObj.getJSONArray("product");
									List<ShoppingCar.Product>productList = Waiter.getEmptyList();
									for (int p = 0; productArray != null && p < productArray.length();p++){
										JSONObject productObj = productArray.getJSONObject(p);
										// ShoppingCar.Product is an inner class, so each product
										// is created against its cart entry SCar.
										ShoppingCar.Product product = SCar.new Product();
										if(!productObj.isNull("product_id")){
											// product_id is read as a string here, while
											// PromotionDHO reads it as a long.
											product.setProductId(productObj.getString("product_id"));
										}
										if(!productObj.isNull("promotion_product_id")){
											product.setPromotionProductId(productObj.getString("promotion_product_id"));
										}
										if(!productObj.isNull("product_name")){
											product.setProductName(productObj.getString("product_name"));
										}
										if(!productObj.isNull("product_type")){
											product.setProductType(productObj.getString("product_type"));
										}
                                        if(!productObj.isNull("product_buy_num")){
                                            product.setProductBuyNum(productObj.getInt("product_buy_num"));
                                        }
										if(!productObj.isNull("product_price")){
											product.setProductPrice(new Double(productObj.getDouble("product_price")).floatValue());
										}
										if(!productObj.isNull("min_num")){
											product.setMinBuyNum(productObj.getInt("min_num"));
										}
										if (!productObj.isNull("max_num")){
											product.setMaxBuyNum(productObj.getInt("max_num"));
										}
										if (!productObj.isNull("time_name")){
											product.setTimeName(productObj.getString("time_name"));
										}
										if (!productObj.isNull("product_attr")){
											product.setProductAttr(productObj.getString("product_attr"));
										}
										productList.add(product);
									}
									SCar.setProductList(productList);
								}
								SCarList.add(SCar);
							}
							ShoppingCar.setShoppingCarList(SCarList);
						}
						// 0 is returned once "obj" exists, even if "list" was missing and the
						// stored cart list was left unchanged.
						result = 0;
					}
				} else {
					if (jo.isNull("message") == false) {
						ShoppingCarService.errorMessage = jo.getString("message");
					}
					// Example: {"codeid":5,"message":"x"} returns 5 and stores "x". A server code
					// of -1 would look the same as unreadable input.
					result = jo.getInt("codeid");
				}
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 解析购物车列表中获取购物车数量
	 */
	public static int parseGetShoppingCarCount(String returnJson) throws Exception {
		try {
			// result starts at 0, so a failure code, a missing "obj" or a missing "count" all
			// return 0, the same as an empty cart. Non-object text throws, because there is no "{"
			// check.
			int result = 0;
			JSONObject jo = new JSONObject(returnJson);
			if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				if (jo.isNull("obj") == false) {
					JSONObject obj = jo.getJSONObject("obj");
					if (!obj.isNull("count")) {
						result = obj.getInt("count");
					}
				}
			} else {
				if (jo.isNull("message") == false) {
					ShoppingCarService.errorMessage = jo.getString("message");
				}
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * 解析购物车操作默认JSON
	 */
	public static int parseDefaultJson(String returnJson) throws Exception {
		try {
			int result = -1;
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// This check is stricter than the other parsers: a missing codeid returns -1, not
				// success. {"obj":{}} gives -1, while {"codeid":0} gives 0.
				if (jo.isNull("codeid") == false) {
					if (jo.getInt("codeid") == 0) {
						result = 0;
					} else {
						if (jo.isNull("message") == false) {
							ShoppingCarService.errorMessage = jo.getString("message");
						}
						result = jo.getInt("codeid");
					}
				}
			}
			return result;
		} catch (Exception e) {
			throw e;
		}
	}
}
