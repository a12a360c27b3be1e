/*
 * Turns the server's JSON replies about sales promotions into app objects. It builds a store's
 * promotion list with nested products and sold attributes, the shop locations and description for
 * one promotion product, and counts per promotion category. All three static parsers read the same
 * envelope: a missing or zero "codeid" means success and the payload is read from "obj", while any
 * other code copies "message" into the static PromotionService.errorMessage and returns null. A
 * field is copied only when its key is present and non-null, so absent keys leave the object's
 * defaults, and JSON errors reach the caller unchanged.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Product;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.SoldAttribute;
import com.drarolia.android.result.PromotionMainListResult;
import com.drarolia.android.service.PromotionService;
import com.drarolia.android.vo.CampaignCountVO;
import com.drarolia.android.vo.PromotionProductDetailVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionDHO {
	/**
	 * 解析通过门店ID查询营销活动列表
	 */
	public static PromotionMainListResult parsePromotionListByStore(String returnJson) throws Exception {
		// Returns null in three cases: the text does not start with "{", the code is non-zero, or
		// "obj" is missing. Only a present "obj" yields a result, and its list stays unset when
		// "list" is absent. A null returnJson throws NullPointerException at startsWith. Example:
		// {"codeid":0,"obj":{"count":2}} gives a result with promotionCount 2 and no list.
		try {
			PromotionMainListResult LocationPromotionMainListResult = null;
			// Text starting with "[" or with whitespace skips parsing entirely and returns null
			// without touching errorMessage.
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// isNull is tested first so that an envelope without "codeid" counts as success;
				// the short-circuit keeps getInt from throwing on the missing key.
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					if (jo.isNull("obj") == false) {
						JSONObject obj = jo.getJSONObject("obj");
						LocationPromotionMainListResult = new PromotionMainListResult();
						if (!obj.isNull("count")) {
							// "count" is stored as sent and is not checked against the number of
							// entries in "list".
							LocationPromotionMainListResult.setPromotionCount(obj.getInt("count"));
						}
						if (!obj.isNull("list")) {
							JSONArray promotionArray = obj.getJSONArray("list");
							List<SalePromotion> promotionList = Waiter.getEmptyList();
							// Promotions are appended in array order, so list indices match the
							// server's order.
							for (int p = 0; promotionArray != null && p < promotionArray.length(); p++) {
								JSONObject promotionObj = promotionArray.getJSONObject(p);
								SalePromotion promotion = new SalePromotion();
								if (!promotionObj.isNull("promotion_id")) {
									promotion.setPromotionId(promotionObj.getString("promotion_id"));
								}
								if (!promotionObj.isNull("promotion_name")) {
									promotion.setPromotionName(promotionObj.getString("promotion_name"));
								}
								if (!promotionObj.isNull("promotion_show_price_from")) {
									promotion.setPriceDesc(promotionObj.getString("promotion_show_price_from"));
								}
                                if (!promotionObj.isNull("promotion_show_price_discount")) {
                                    //折扣有两个名字
                                    promotion.setDiscountDesc(promotionObj.getString("promotion_show_price_discount"));
                                }
								// When both discount keys are present, this later value overwrites
								// the one set from promotion_show_price_discount.
								if (!promotionObj.isNull("promotion_discount")) {
									promotion.setDiscountDesc(promotionObj.getString("promotion_discount"));
								}
								if (!promotionObj.isNull("promotion_show_price_cheap")) {
									promotion.setCheapDesc(promotionObj.getString("promotion_show_price_cheap"));
								}
								if (!promotionObj.isNull("promotion_type")) {
									promotion.setPromotionType(promotionObj.getInt("promotion_type"));
								}
								if (!promotionObj.isNull("promotion_type_des")) {
									promotion.setPromotionTypeDesc(promotionObj.getString("promotion_type_des"));
								}
								if (!promotionObj.isNull("promotion_sell_num")) {
									//FIXME 这个promotionSellNum跟sellNum是什么关系
									promotion.setPromotionSellNum(promotionObj.getString("promotion_sell_num"));
								}
								if (!promotionObj.isNull("promotion_sold_percent")) {
									promotion.setPromotionSellPercent(promotionObj.getInt("promotion_sold_percent"));
								}
								if (!promotionObj.isNull("promotion_sold_describe")) {
									promotion.setPromotionSellDesc(promotionObj.getString("promotion_sold_describe"));
								}
								if (!promotionObj.isNull("promotion_image_big")) {
									promotion.setPromotionBigImage(promotionObj.getString("promotion_image_big"));
								}
								if (!promotionObj.isNull("promotion_image_small")) {
									promotion.setPromotionSmallImage(promotionObj.getString("promotion_image_small"));
								}
								if (!promotionObj.isNull("promotion_band_type")) {
									promotion.setShowType(promotionObj.getInt("promotion_band_type"));
								}
								if (!promotionObj.isNull("promotion_describe")) {
									promotion.setDescribe(promotionObj.getString("promotion_describe"));
								}
								if (!promotionObj.isNull("promotion_start")) {
									promotion.setStartTime(promotionObj.getString("promotion_start"));
								}
								if (!promotionObj.isNull("promotion_end")) {
									promotion.setEndTime(promotionObj.getString("promotion_end"));
								}
								if (!promotionObj.isNull("promotion_timer_begin")) {
									promotion.setCanBuyBeginTime(promotionObj.getLong("promotion_timer_begin"));
								}
								if (!promotionObj.isNull("promotion_timer_end")) {
									promotion.setCanBuyEndTime(promotionObj.getLong("promotion_timer_end"));
								}
								if (!promotionObj.isNull("promotion_timer_describe")) {
									promotion.setCanBuyTimeDesc(promotionObj.getString("promotion_timer_describe"));
								}
								if (!promotionObj.isNull("promotion_timer_week")) {
									promotion.setCanBuyWeek(promotionObj.getInt("promotion_timer_week"));
								}
								if (!promotionObj.isNull("promotion_timer_week_describe")) {
									promotion.setCanBuyWeekDesc(promotionObj.getString("promotion_timer_week_describe"));
								}
								if (!promotionObj.isNull("promotion_validity")) {
									//FIXME 这个promotion_validity跟promotion_start promotion_end有什么区别
									promotion.setUseTime(promotionObj.getString("promotion_validity"));
								}
								if (!promotionObj.isNull("promotion_min_buy")) {
									promotion.setMinBuy(promotionObj.getInt("promotion_min_buy"));
								}
								if (!promotionObj.isNull("promotion_max_buy")) {
									promotion.setMaxBuy(promotionObj.getInt("promotion_max_buy"));
								}
								if (!promotionObj.isNull("promotion_total_num")) {
									promotion.setBuyTotal(promotionObj.getInt("promotion_total_num"));
								}
								if (!promotionObj.isNull("promotion_sell_price")) {
									// The double is narrowed to float, so the price keeps about
									// seven significant digits; 19.99, for example, is stored as
									// the nearest float.
									promotion.setSellPrice(new Double(promotionObj.getDouble("promotion_sell_price")).floatValue());
								}
								// promotion_sell_num is read a second time, now as an int into
								// sellNum. org.json's getInt converts a numeric string, but a
								// non-numeric value throws JSONException, which aborts the whole
								// parse.
								if (!promotionObj.isNull("promotion_sell_num")) {
									promotion.setSellNum(promotionObj.getInt("promotion_sell_num"));
								}
								// Each promotion carries its own product list. Here product_id is
								// read as a long, while promotion_product_id stays a string.
								if (!promotionObj.isNull("product_list")){
									JSONArray productArray = promotionObj.getJSONArray("product_list");
									List<Product> productList = Waiter.getEmptyList();
									for (int i = 0; productArray != null && i < productArray.length(); i++) {
										JSONObject productObj = productArray.getJSONObject(i);
										Product product = new Product();
										if (!productObj.isNull("product_id")) {
											product.setProductId(productObj.getLong("product_id"));
										}
                                        if (!productObj.isNull("promotion_product_id")) {
                                            product.setPromotionProductId(productObj.getString("promotion_product_id"));
                                        }
										if (!productObj.isNull("product_name")) {
											product.setProductName(productObj.getString("product_name"));
										}
										if (!productObj.isNull("product_image_small")) {
											product.setImageSmall(productObj.getString("product_image_small"));
										}
										if (!productObj.isNull("product_image_big")) {
											product.setImageBig(productObj.getString("product_image_big"));
										}
										if (!productObj.isNull("product_attr")) {
											product.setAttri(productObj.getString("product_attr"));
										}
										if (!productObj.isNull("product_attrdesc")) {
											product.setAttriDesc(productObj.getString("product_attrdesc"));
										}
										if (!productObj.isNull("eticket_begin")) {
											product.setEticketUseBeginDate(productObj.getLong("eticket_begin"));
										}
										if (!productObj.isNull("eticket_end")) {
											product.setEticketUseEndDate(productObj.getLong("eticket_end"));
										}
										if (!productObj.isNull("eticket_timer_begin")) {
											product.setEticketUseBeginTime(productObj.getLong("eticket_timer_begin"));
										}
										if (!productObj.isNull("eticket_timer_end")) {
											product.setEticketUseEndTime(productObj.getLong("eticket_timer_end"));
										}
										if (!productObj.isNull("eticket_timer_describe")) {
											product.setEticketUseTimeDesc(productObj.getString("eticket_timer_describe"));
										}
										if (!productObj.isNull("eticket_week")) {
											product.setEticketUseWeek(productObj.getInt("eticket_week"));
										}
										if (!productObj.isNull("eticket_week_describe")) {
											product.setEticketUseWeekDesc(productObj.getString("eticket_week_describe"));
										}
										if (!productObj.isNull("product_min_buy")) {
											product.setMinBuy(productObj.getInt("product_min_buy"));
										}
										if (!productObj.isNull("product_max_buy")) {
											product.setMaxBuy(productObj.getInt("product_max_buy"));
										}
										if (!productObj.isNull("product_price")) {
											// Both prices are narrowed from double to float in the
											// same way as the promotion's sell price.
											product.setPrice(new Double(productObj.getDouble("product_price")).floatValue());
										}
										if (!productObj.isNull("product_market_price")) {
											product.setMarketPrice(new Double(productObj.getDouble("product_market_price")).floatValue());
										}
										if (!productObj.isNull("product_is_main")) {
											product.setIsMain(productObj.getInt("product_is_main"));
										}
										if (!productObj.isNull("product_pid")) {
											product.setParentId(productObj.getLong("product_pid"));
										}
                                        if (!productObj.isNull("product_validity")) {
                                            product.setValidity(productObj.getString("product_validity"));
                                        }
                                        if (!productObj.isNull("product_sell_num")) {
                                            product.setSellNum(productObj.getInt("product_sell_num"));
                                        }
                                        if (!productObj.isNull("product_total_num")) {
                                            product.setTotalNum(productObj.getInt("product_total_num"));
                                        }
                                        if (!productObj.isNull("is_card")) {
                                            product.setIsCard(productObj.getInt("is_card"));
                                        }
                                        if (!productObj.isNull("card_type")) {
                                            product.setCardType(productObj.getInt("card_type"));
                                        }
                                        if (!productObj.isNull("card_type_describe")) {
                                            product.setCardTypeDesc(productObj.getString("card_type_describe"));
                                        }
                                        if (!productObj.isNull("init_money")) {
                                            product.setInitMoney(Double.valueOf(productObj.getDouble("init_money")).floatValue());
                                        }
                                        if (!productObj.isNull("init_count")) {
                                            product.setInitCount(productObj.getInt("init_count"));
                                        }
                                        if (!productObj.isNull("date_type")) {
                                            product.setDateType(productObj.getInt("date_type"));
                                        }
										// A product is appended even when none of its keys were
										// present, so an empty JSON object still adds a Product
										// with default values.
										productList.add(product);
									}
									promotion.setProductList(productList);
								}
								// "product_sold_attr" has two levels: each entry groups a
								// "timename" with a "list" of per-product attributes.
								if (!promotionObj.isNull("product_sold_attr")) {
									JSONArray soldArray = promotionObj.getJSONArray("product_sold_attr");
									ArrayList<SoldAttribute> soldAttrList = new ArrayList<SoldAttribute>();
									for (int s = 0; soldArray != null && s < soldArray.length(); s++) {
										JSONObject soldAttrObj = soldArray.getJSONObject(s);
										SoldAttribute soldAttr = new SoldAttribute();
										if (!soldAttrObj.isNull("timename")) {
											soldAttr.setTimeName(soldAttrObj.getString("timename"));
										}
										if (!soldAttrObj.isNull("list")) {
											JSONArray attrArray = soldAttrObj.getJSONArray("list");
											ArrayList<SoldAttribute.ProductAttribute> attrList = new ArrayList<SoldAttribute.ProductAttribute>();
											for (int a = 0; attrArray != null && a < attrArray.length(); a++) {
												JSONObject attrObj = attrArray.getJSONObject(a);
												// ProductAttribute is an inner class, so each
												// attribute is created against its parent soldAttr
												// through soldAttr.new.
												SoldAttribute.ProductAttribute attr = soldAttr.new ProductAttribute();
												if (!attrObj.isNull("product_id")) {
													attr.setProductId(attrObj.getLong("product_id"));
												}
												if (!attrObj.isNull("promotion_product_id")) {
													attr.setPromotionProductId(attrObj.getString("promotion_product_id"));
												}
												if (!attrObj.isNull("product_price")) {
													attr.setProductPrice(Double.valueOf(attrObj.getDouble("product_price")).floatValue());
												}
												if (!attrObj.isNull("product_attr")) {
													attr.setProductAttr(attrObj.getString("product_attr"));
												}
												attrList.add(attr);
											}
											soldAttr.setAttrList(attrList);
										}
										soldAttrList.add(soldAttr);
									}
									promotion.setSoldAttrList(soldAttrList);
								}
								promotionList.add(promotion);
							}
							// The list is set only when "list" is present, and it is empty if that
							// array has no elements.
							LocationPromotionMainListResult.setPromotionList(promotionList);
						}
					}
				} else {
					if (jo.isNull("message") == false) {
						// errorMessage is a static field shared with the other parsers. It is only
						// written on failure and never cleared here, so it can still hold text
						// from an earlier failed call.
						PromotionService.errorMessage = jo.getString("message");
					}
				}
			}
			return LocationPromotionMainListResult;
		} catch (Exception e) {
			// The same exception is rethrown, so callers see the JSONException or
			// NullPointerException exactly as raised.
			throw e;
		}
	}
	
	/**
	 * 解析通过产品ID查询活动门店和产品描述
	 */
	public static PromotionProductDetailVO parsePromotionProductDetail(String returnJson, SalePromotion promotion, Product product) throws Exception {
		// Unlike the list parser, this one has no "{" check, so text that is not a JSON object
		// makes the constructor throw instead of returning null. The promotion and product
		// arguments serve only as outer instances for Location and ProductDetail, so each must be
		// non-null when its section is present.
		try {
			PromotionProductDetailVO resultVO = null;
			JSONObject jo = new JSONObject(returnJson);
			if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				if (jo.isNull("obj") == false) {
					JSONObject obj = jo.getJSONObject("obj");
					resultVO = new PromotionProductDetailVO();
					if (!obj.isNull("location_list")) {
						JSONArray locationArray = obj.getJSONArray("location_list");
						List<SalePromotion.Location> locationList = Waiter.getEmptyList();
						for (int i = 0; locationArray != null && i < locationArray.length(); i++) {
							JSONObject locationObj = locationArray.getJSONObject(i);
							if (locationObj != null) {
								SalePromotion.Location proLocation = promotion.new Location();
								if (!locationObj.isNull("shop_id")) {
									proLocation.setShopId(locationObj.getString("shop_id"));
								}
								if (!locationObj.isNull("shop_name")) {
									proLocation.setShopName(locationObj.getString("shop_name"));
								}
								if (!locationObj.isNull("address")) {
									proLocation.setAddress(locationObj.getString("address"));
								}
								if (!locationObj.isNull("phone")) {
									proLocation.setPhone(locationObj.getString("phone"));
								}
								// Only shop id, name, address and phone are copied, and shops keep
								// the server's order.
								locationList.add(proLocation);
							}
						}
						// The VO's fields are assigned directly, and either stays null when its
						// key is missing, so a result may carry only locations or only the detail.
						resultVO.locationList = locationList;
					}
					if (!obj.isNull("product_detail")) {
						Product.ProductDetail productDetail = null;
						JSONObject productObj = obj.getJSONObject("product_detail");
						// The detail is built against the given product but only returned in the
						// VO; this method calls no setter on product.
						productDetail = product.new ProductDetail();
						if (!productObj.isNull("brief")) {
							productDetail.setIntroduction(productObj.getString("brief"));
						}
						if (!productObj.isNull("describe")) {
							productDetail.setDescribeUrl(productObj.getString("describe"));
						}
						if (!productObj.isNull("prompt")) {
							productDetail.setWarmTips(productObj.getString("prompt"));
						}
						resultVO.productDetail = productDetail;
					}
				}
			} else {
				if (jo.isNull("message") == false) {
					PromotionService.errorMessage = jo.getString("message");
				}
			}
			return resultVO;
		} catch (Exception e) {
			throw e;
		}
	}

    /**
     * Reads the promotion counts per category. Two keys map to differently named setters: "second"
     * goes to flash and "empty" goes to dump. Example: {"obj":{"total":7,"second":2}} gives total
     * 7, flash 2, and default values for the rest.
     */
    public static CampaignCountVO parseSellPromotionCountJson(String returnJson) throws Exception{
        try {
            CampaignCountVO campaignCountVO = null;
            JSONObject jo = new JSONObject(returnJson);
            // Same envelope rule as above: a missing codeid counts as success.
            if ((jo.isNull("codeid") == true) || (jo.getInt("codeid") == 0)) {
                if (jo.isNull("obj") == false) {
                    JSONObject obj = jo.getJSONObject("obj");
                    campaignCountVO = new CampaignCountVO();

                    if (!obj.isNull("total")) {
                        campaignCountVO.setTotal(obj.getInt("total"));
                    }
                    if (!obj.isNull("second")) {
                        campaignCountVO.setFlash(obj.getInt("second"));
                    }
                    if (!obj.isNull("empty")) {
                        campaignCountVO.setDump(obj.getInt("empty"));
                    }
                    if (!obj.isNull("special")) {
                        campaignCountVO.setSpecial(obj.getInt("special"));
                    }
                    if (!obj.isNull("announce")) {
                        campaignCountVO.setAnnounce(obj.getInt("announce"));
                    }
                }
            } else {
                if (jo.isNull("message") == false) {
                    PromotionService.errorMessage = jo.getString("message");
                }
            }
            // Null here means either a failure code or a missing "obj".
            return campaignCountVO;
        } catch (Exception e) {
            throw e;
        }
    }
}
