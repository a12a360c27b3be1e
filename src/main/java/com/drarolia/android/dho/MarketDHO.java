/*
 * Turns the JSON replies of the shop's server calls into shared client state and an int status
 * code. Each parser treats a reply whose "codeid" is zero as success; the first three also accept
 * a missing "codeid". Fields are copied only when their key is present and not null. On success,
 * results go into static holders (OrderProductListEntity, PayInfo, FailPayOrder) that callers read
 * after a 0 return. On a nonzero "codeid", the server's "message" is stored in
 * MarketService.errorMessage and the code is returned, while -1 and -2 flag replies that lack the
 * expected structure or fields.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.FailPayOrder;
import com.drarolia.android.entity.FailPayOrder.OrderProduct;
import com.drarolia.android.entity.FailPayOrder.OrderPromotion;
import com.drarolia.android.entity.OrderProductListEntity;
import com.drarolia.android.entity.OrderProductListEntity.Product;
import com.drarolia.android.entity.OrderProductListEntity.PromotionProduct;
import com.drarolia.android.entity.PayInfo;
import com.drarolia.android.service.MarketService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static methods and no fields of its own, so every parsed result lives in the entity
 * classes or in MarketService.errorMessage.
 */
public class MarketDHO {

	/**
	 * 商城购物车商品信息
	 */
	public static int parseProductListToBuy(String returnJson) throws Exception {
		// The catch rethrows unchanged, so malformed JSON or a key of the wrong type (a
		// JSONException) reaches the caller instead of a status code.
		try {
			JSONObject jo = new JSONObject(returnJson);
			// A nonzero codeid skips all parsing; for example {"codeid":3,"message":"x"} sets
			// errorMessage to "x" and returns 3. The else branch runs only when codeid is present,
			// so its getInt cannot hit a missing key.
			if(jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				// Fields below are written onto this object, which is then published through
				// setOrderEntity before returning 0.
				OrderProductListEntity orderProductListEntity = OrderProductListEntity.getInstance();
				if(!jo.isNull("data")) {
					JSONObject data = jo.getJSONObject("data");
					if(!data.isNull("isshopcart")) {
						orderProductListEntity.setIsShoppingCar(data.getInt("isshopcart"));
					}
					if(!data.isNull("brandUserID")) {
						orderProductListEntity.setBrandUserId(data.getLong("brandUserID"));
					}
					if(!data.isNull("supplyDeliver")) {
						orderProductListEntity.setSupplyDeliver(data.getInt("supplyDeliver"));
					}
					if(!data.isNull("supportStarryPoint")) {
						orderProductListEntity.setSupportStarryPoint(data.getInt("supportStarryPoint"));
					}
					if(!data.isNull("shopcart")) {
						JSONArray shopcartArr = data.getJSONArray("shopcart");
						// Cart groups are appended in the order the server sends them.
						List<PromotionProduct> shopcartList = Waiter.getEmptyList();
						for(int i=0; shopcartArr != null && i<shopcartArr.length(); i++) {
							JSONObject shopcartObj = shopcartArr.getJSONObject(i);
							// PromotionProduct is an inner class, so it needs the outer entity
							// instance to be created.
							PromotionProduct shopcart = orderProductListEntity.new PromotionProduct();
							if(!shopcartObj.isNull("name")) {
								shopcart.setName(shopcartObj.getString("name"));
							}
							if(!shopcartObj.isNull("caseType")) {
								shopcart.setCaseType(shopcartObj.getString("caseType"));
							}
							if(!shopcartObj.isNull("logoFile")) {
								shopcart.setLogoFile(shopcartObj.getString("logoFile"));
							}
							if(!shopcartObj.isNull("isMemberJoin")) {
								shopcart.setIsMemberJoin(shopcartObj.getInt("isMemberJoin"));
							}
							if(!shopcartObj.isNull("isPackSale")) {
								shopcart.setIsPackSale(shopcartObj.getInt("isPackSale"));
							}
							if(!shopcartObj.isNull("startTime")) {
								shopcart.setStartTime(shopcartObj.getLong("startTime"));
							}
							if(!shopcartObj.isNull("deadline")) {
								shopcart.setDeadline(shopcartObj.getLong("deadline"));
							}
							if(!shopcartObj.isNull("timerWeek")) {
								shopcart.setTimerWeek(shopcartObj.getInt("timerWeek"));
							}
							if(!shopcartObj.isNull("timerEndTime")) {
								shopcart.setTimerEndTime(shopcartObj.getLong("timerEndTime"));
							}
							if(!shopcartObj.isNull("timerBeginTime")) {
								shopcart.setTimerBeginTime(shopcartObj.getLong("timerBeginTime"));
							}
							if(!shopcartObj.isNull("payDelay")) {
								shopcart.setPayDelay(shopcartObj.getInt("payDelay"));
							}
							if(!shopcartObj.isNull("sellPrice")) {
								// Prices arrive as JSON doubles and are narrowed to float, so a
								// value such as 19.99 is kept as the nearest float, not exactly.
								shopcart.setSellPrice(new Double(shopcartObj.getDouble("sellPrice")).floatValue());
							}
							if(!shopcartObj.isNull("marketPrice")) {
								shopcart.setMarketPrice(new Double(shopcartObj.getDouble("marketPrice")).floatValue());
							}
							if(!shopcartObj.isNull("minNum")) {
								shopcart.setMinNum(shopcartObj.getInt("minNum"));
							}
							if(!shopcartObj.isNull("maxNum")) {
								shopcart.setMaxNum(shopcartObj.getInt("maxNum"));
							}
							if(!shopcartObj.isNull("message")) {
								shopcart.setMessage(shopcartObj.getString("message"));
							}
							if(!shopcartObj.isNull("buy")) {
								shopcart.setBuy(shopcartObj.getInt("buy"));
							}
							if(!shopcartObj.isNull("promotionID")) {
								shopcart.setPromotionId(shopcartObj.getLong("promotionID"));
							}
							if(!shopcartObj.isNull("quantity")) {
								shopcart.setQuantity(shopcartObj.getInt("quantity"));
							}
							// When "product" is absent, this group's product list is never set and
							// keeps whatever the new PromotionProduct starts with.
							if(!shopcartObj.isNull("product")) {
								JSONArray productArray = shopcartObj.getJSONArray("product");
								List<Product> productList = Waiter.getEmptyList();
								for(int j=0; productArray != null && j<productArray.length(); j++) {
									JSONObject productObj = productArray.getJSONObject(j);
									Product product = orderProductListEntity.new Product();
									if(!productObj.isNull("promotionproductid")) {
										product.setPromotionProductId(productObj.getString("promotionproductid"));
									}
									if(!productObj.isNull("id")) {
										product.setId(productObj.getLong("id"));
									}
									if(!productObj.isNull("attr")) {
										// The JSON key "attr" feeds the kind setter and "attrdesc"
										// the kind description, so these names differ between the
										// wire format and the entity.
										product.setKind(productObj.getString("attr"));
									}
									if(!productObj.isNull("attrdesc")) {
										product.setKindDesc(productObj.getString("attrdesc"));
									}
									if(!productObj.isNull("name")) {
										product.setName(productObj.getString("name"));
									}
									if(!productObj.isNull("marketPrice")) {
										product.setMarketPrice(new Double(productObj.getDouble("marketPrice")).floatValue());
									}
									if(!productObj.isNull("minNum")) {
										product.setMinNum(productObj.getInt("minNum"));
									}
									if(!productObj.isNull("maxNum")) {
										product.setMaxNum(productObj.getInt("maxNum"));
									}
									if(!productObj.isNull("sellPrice")) {
										product.setSellPrice(new Double(productObj.getDouble("sellPrice")).floatValue());
									}
									if(!productObj.isNull("starryPoint")) {
										product.setStarryPoint(productObj.getInt("starryPoint"));
									}
									if(!productObj.isNull("unit")) {
										product.setUnit(productObj.getString("unit"));
									}
									if(!productObj.isNull("bigImg")) {
										product.setBigImage(productObj.getString("bigImg"));
									}
									if(!productObj.isNull("isViewPrice")) {
										product.setIsViewPrice(productObj.getInt("isViewPrice"));
									}
									if(!productObj.isNull("canUseNum")) {
										product.setCanUseNum(productObj.getInt("canUseNum"));
									}
									if(!productObj.isNull("discount")) {
										product.setDiscount(new Double(productObj.getDouble("discount")).floatValue());
									}
									if(!productObj.isNull("quantity")) {
										product.setQuantity(productObj.getInt("quantity"));
									}
									productList.add(product);
								}
								shopcart.setProductList(productList);
							}
							shopcartList.add(shopcart);
						}
						// Only replaces the cart list when "shopcart" is present; otherwise the
						// entity's existing list is left untouched.
						orderProductListEntity.setShoppingcarList(shopcartList);
					}
					if(!data.isNull("brand")) {
						JSONObject brandObj = data.getJSONObject("brand");
						if(!brandObj.isNull("logourl")) {
							orderProductListEntity.setBrandLogoUrl(brandObj.getString("logourl"));
						}
						if(!brandObj.isNull("brandName")) {
							orderProductListEntity.setBrandName(brandObj.getString("brandName"));
						}
					}
				}
				// "buy" and "order" are read from the top level of the reply, not from "data".
				if(!jo.isNull("buy")) {
					orderProductListEntity.setBuy(jo.getInt("buy"));
				}
				if(!jo.isNull("order")) {
					JSONArray orderArray = jo.getJSONArray("order");
					// The order array is stored as a raw JSONArray, not broken into entities here.
					orderProductListEntity.setOrderArray(orderArray);
				}
				// Publishing happens only on the success path, so a failed reply never replaces
				// the shared entity.
				OrderProductListEntity.setOrderEntity(orderProductListEntity);
				return 0;
			} else {
				if(!jo.isNull("message")) {
					MarketService.errorMessage = jo.getString("message");
				}
				return jo.getInt("codeid");
			}
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * 购物车生成支付单
	 */
	public static int parseCreateOrder(String returnJson) throws Exception {
		// Exceptions are rethrown unchanged, as in the other parsers.
		try {
			// A reply that is not a JSON object, such as an error page, returns -1 without
			// parsing; a null reply throws NullPointerException here.
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if(!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						// "payment" works only as a presence gate; its value is never read.
						if(!obj.isNull("payment")) {
							// Values are written onto the shared PayInfo instance, which payment
							// screens read after a 0 return.
							PayInfo payInfo = PayInfo.getInstance();
							if(!obj.isNull("payinfoid")) {
								payInfo.setPayInfoId(obj.getString("payinfoid"));
							}
							if(!obj.isNull("paymoney")) {
								payInfo.setPayMoney(new Double(obj.getDouble("paymoney")).floatValue());
							}
							if(!obj.isNull("orderinfo")) {
								JSONObject orderObj = obj.getJSONObject("orderinfo");
								if(!orderObj.isNull("id")) {
									payInfo.setOrderId(orderObj.getString("id"));
								}
								if(!orderObj.isNull("sn")) {
									payInfo.setOrderSN(orderObj.getString("sn"));
								}
							}
							// Success needs both an ID and an amount; a reply with "paymoney" but
							// no "payinfoid" returns -2.
							if(payInfo.getPayInfoId() != null && payInfo.getPayMoney() != null) {
								return 0;
							} else {
								return -2;				
							}
						}
					}
				} else {
					if(!jo.isNull("message")) {
						MarketService.errorMessage = jo.getString("message");
					}
					return jo.getInt("codeid");
				}
			}
			// Reached when codeid is absent or zero but "obj" or "payment" is missing, or when the
			// reply does not start with "{".
			return -1;
		} catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * 查询支付失败订单
	 */
	public static int parseFailPayOrderJson(String returnJson) throws Exception {
		try {
			JSONObject jo = new JSONObject(returnJson);
			if(jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				if(!jo.isNull("obj")) {
					JSONObject obj = jo.getJSONObject("obj");
					// The count is stored as soon as it is read, so it changes even when "list" is
					// missing and the method returns -1.
					if(!obj.isNull("count")) {
						FailPayOrder.setFailPayOrderCount(obj.getInt("count"));
					}
					if(!obj.isNull("list")) {
						// Orders parsed below are appended to this list, which is handed back
						// through setFailPayOrderList.
						ArrayList<FailPayOrder> failPayOrderList = FailPayOrder.prepareFailPayOrderList();
						JSONArray orderArray = obj.getJSONArray("list");
						for(int i=0; orderArray != null && i<orderArray.length(); i++) {
							// The element is cast, so a non-object entry in "list" throws
							// ClassCastException, which propagates like the JSON errors.
							JSONObject orderObj = (JSONObject) orderArray.get(i);
							FailPayOrder failPayOrder = new FailPayOrder();
							if(!orderObj.isNull("order_id")) {
								failPayOrder.setOrderId(orderObj.getString("order_id"));
							}
							if(!orderObj.isNull("order_sn")) {
								failPayOrder.setOrderSN(orderObj.getString("order_sn"));
							}
							if(!orderObj.isNull("brand_name")) {
								failPayOrder.setBrandName(orderObj.getString("brand_name"));
							}
							if(!orderObj.isNull("create_time")) {
								failPayOrder.setCreateTime(orderObj.getLong("create_time"));
							}
							if(!orderObj.isNull("order_status")) {
								failPayOrder.setOrderStatus(orderObj.getInt("order_status"));
							}
							if(!orderObj.isNull("order_status_describe")) {
								failPayOrder.setOrderStatusDesc(orderObj.getString("order_status_describe"));
							}
							if(!orderObj.isNull("order_sum")) {
								// "order_sum" becomes the order amount, narrowed from double to
								// float.
								failPayOrder.setOrderAmount(new Double(orderObj.getDouble("order_sum")).floatValue());
							}
							if(!orderObj.isNull("buy_type")) {
								failPayOrder.setBuyType(orderObj.getInt("buy_type"));
							}
							if(!orderObj.isNull("buy_type_describe")) {
								failPayOrder.setBuyTypeDesc(orderObj.getString("buy_type_describe"));
							}
							if(!orderObj.isNull("promotion_list")) {
								JSONArray promotionArray = orderObj.getJSONArray("promotion_list");
								ArrayList<OrderPromotion> promotionList = new ArrayList<OrderPromotion>();
								for(int j=0; promotionArray != null && j<promotionArray.length(); j++) {
									JSONObject promotionObj = (JSONObject) promotionArray.get(j);
									// OrderPromotion and OrderProduct are inner classes, so each
									// is bound to the FailPayOrder being built.
									OrderPromotion promotion = failPayOrder.new OrderPromotion();
									if(!promotionObj.isNull("promotion_id")) {
										promotion.setPromotionId(promotionObj.getLong("promotion_id"));
									}
									if(!promotionObj.isNull("promotion_name")) {
										promotion.setPromotionName(promotionObj.getString("promotion_name"));
									}
									if(!promotionObj.isNull("case_type")) {
										// Here case_type is read as an int, whereas the cart
										// parser reads "caseType" as a string.
										promotion.setCaseType(promotionObj.getInt("case_type"));
									}
									if(!promotionObj.isNull("case_type_describe")) {
										promotion.setCaseTypeDesc(promotionObj.getString("case_type_describe"));
									}
									if(!promotionObj.isNull("product_list")) {
										JSONArray productArray = promotionObj.getJSONArray("product_list");
										ArrayList<OrderProduct> productList = new ArrayList<OrderProduct>();
										for(int k=0; productArray != null && k<productArray.length(); k++) {
											JSONObject productObj = (JSONObject) productArray.get(k);
											OrderProduct product = failPayOrder.new OrderProduct();
											if(!productObj.isNull("product_id")) {
												product.setProductId(productObj.getLong("product_id"));
											}
											if(!productObj.isNull("promotion_product_id")) {
												product.setPromotionProductId(productObj.getString("promotion_product_id"));
											}
											if(!productObj.isNull("product_name")) {
												product.setProductName(productObj.getString("product_name"));
											}
											if(!productObj.isNull("product_num")) {
												product.setProductNum(productObj.getInt("product_num"));
											}
											if(!productObj.isNull("product_price")) {
												product.setProductPrice(new Double(productObj.getDouble("product_price")).floatValue());
											}
											if(!productObj.isNull("product_img")) {
												product.setProductImg(productObj.getString("product_img"));
											}
											productList.add(product);
										}
										promotion.setProductList(productList);
									}
									promotionList.add(promotion);
								}
								failPayOrder.setPromotionList(promotionList);
							}
							failPayOrderList.add(failPayOrder);
						}
						FailPayOrder.setFailPayOrderList(failPayOrderList);
						// Success is reported only when "list" was present, even if it was an
						// empty array, which yields an empty list and 0.
						return 0;
					}
				}
			} else {
				if(!jo.isNull("message")) {
					MarketService.errorMessage = jo.getString("message");
				}
				return jo.getInt("codeid");
			}
			// Reached when codeid is absent or zero but "obj" or "list" is missing.
			return -1;
		} catch(Exception e) {
			throw e;
		}
	}

	/**
	 * Unlike the other parsers, a missing "codeid" means failure: "{}" returns -1, {"codeid":0}
	 * returns 0, {"codeid":5,"message":"m"} sets errorMessage to "m" and returns 5, and a reply
	 * not starting with "{" returns -1.
	 */
	public static int parseDefaultJson(String returnJson) throws Exception {
		try {
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(!jo.isNull("codeid")) {
					if(jo.getInt("codeid") != 0) {
						if(!jo.isNull("message")) {
							MarketService.errorMessage = jo.getString("message");
						}
						return jo.getInt("codeid");
					} else {
						return 0;
					}
				}
			}
			return -1;
		} catch(Exception e) {
			// Only the JSON parse or a wrongly typed "codeid" or "message" can throw here; the
			// exception reaches the caller unchanged.
			throw e;
		}
	}
	
}
