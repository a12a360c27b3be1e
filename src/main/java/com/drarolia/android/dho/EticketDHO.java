/*
 * Turns JSON replies from the server about e-tickets, chop cards, gift records and stored-value
 * cards into entity objects. The results are published through static setters on the entity
 * classes, so callers read the parsed data from those classes rather than from a return value.
 * Most methods follow one path: check the top-level "codeid", copy "message" into the shared
 * static EticketService.errorMessage when the code is nonzero, then walk the "obj" payload and its
 * "list" array. Optional keys are read only when isNull reports them present and non-null, so
 * absent fields leave an object's defaults untouched. Stored-card entries from both card parsers
 * go through the shared helper parseGetStoreCard.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.MyEticketGroupByBrand;
import com.drarolia.android.entity.MyStoreCardGroupByBrand;
import com.drarolia.android.entity.PresentRecord;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.StoreCardUseRecord;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.vo.EticketGroupVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields and only static methods. Its output lives in static fields of the entity
 * classes and in EticketService.errorMessage, so the most recent parse of each kind decides what
 * readers of those classes see.
 */
public class EticketDHO {
	/**
	 * Parses a flat e-ticket list. obj.count goes to Eticket.setEticketDetailCount, and obj.list
	 * becomes Eticket objects with nested EticketDetail entries, published with
	 * Eticket.setEticketList. Returns 0 once obj exists, even when it has no list; in that case
	 * setEticketList is not called.
	 */
	public static int parseMyEticketOrderByDate(String returnJson) throws Exception{
		int ret = -1;
		try {
			// The startsWith guard makes any reply that does not begin with a brace return -1
			// without parsing, including one with leading whitespace. A null reply throws
			// NullPointerException here.
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// A missing or null codeid counts as success; only a present nonzero value stops
				// parsing. For example {"codeid":3,"message":"x"} sets errorMessage to "x" and
				// returns 3, while {"obj":{...}} goes on to parse. If message is absent,
				// errorMessage keeps whatever it held before.
				if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
					if(!jo.isNull("message")){
						EticketService.errorMessage = jo.getString("message");
					}
					return jo.getInt("codeid");
				}
				if(!jo.isNull("obj")){
					JSONObject obj = jo.getJSONObject("obj");
					if(!obj.isNull("count")){
						// The count is stored before the list is parsed, so if a later entry
						// throws, the new count is already set but setEticketList has not been
						// called.
						Eticket.setEticketDetailCount(obj.getInt("count"));
					}
					if(!obj.isNull("list")){
						JSONArray eticketArray = obj.getJSONArray("list");
						// The outer list comes from Eticket.prepareEticketList, is filled entry by
						// entry and is passed to setEticketList after the loop.
						List<Eticket> eticketList = Eticket.prepareEticketList();
						for(int e=0; eticketArray!=null && e<eticketArray.length(); e++){
							// Each element must be a JSON object; getJSONObject throws
							// JSONException otherwise, and that aborts the whole parse.
							JSONObject eticketObj = eticketArray.getJSONObject(e);
							Eticket eticket = new Eticket();
							if(!eticketObj.isNull("eticket_name")){
								eticket.setEticketName(eticketObj.getString("eticket_name"));
							}
							if(!eticketObj.isNull("eticket_type")){
								eticket.setProductKind(eticketObj.getString("eticket_type"));
							}
							if(!eticketObj.isNull("price")){
								// The price arrives as a double and is narrowed to float. 12.5
								// stays 12.5, but 123456789.0 becomes 123456792.0, because a float
								// keeps only about seven significant digits.
								eticket.setPrice(Double.valueOf(eticketObj.getDouble("price")).floatValue());
							}
							if(!eticketObj.isNull("starrypoint")){
								eticket.setStarryPoint(eticketObj.getInt("starrypoint"));
							}
							if(!eticketObj.isNull("market_price")){
								eticket.setMarketPrice(Double.valueOf(eticketObj.getDouble("market_price")).floatValue());
							}
							if(!eticketObj.isNull("order_sn")){
								eticket.setOrderSN(eticketObj.getString("order_sn"));
							}
							if(!eticketObj.isNull("promotion_product_id")){
								eticket.setPromotionProductId(eticketObj.getString("promotion_product_id"));
							}
							if(!eticketObj.isNull("goods_id")){
								eticket.setGoodsId(eticketObj.getLong("goods_id"));
							}
							if(!eticketObj.isNull("promotion_id")){
								eticket.setPromotionId(eticketObj.getLong("promotion_id"));
							}
							if(!eticketObj.isNull("goods_img")){
								eticket.setGoodsImg(eticketObj.getString("goods_img"));
							}
							if(!eticketObj.isNull("start_time")){
								eticket.setStartTime(eticketObj.getLong("start_time"));
							}
							if(!eticketObj.isNull("deadline")){
								eticket.setDeadline(eticketObj.getLong("deadline"));
							}
							if(!eticketObj.isNull("date_describe")){
								eticket.setDateDesc(eticketObj.getString("date_describe"));
							}
							if(!eticketObj.isNull("remain_day")){
								eticket.setRemainDay(eticketObj.getString("remain_day"));
							}
							if(!eticketObj.isNull("expired")){
								eticket.setExpired(eticketObj.getInt("expired"));
							}
							if(!eticketObj.isNull("is_unite")){
								// The reply keys is_unite and unite_num feed the merge fields,
								// setIsMerge and setMergeNum.
								eticket.setIsMerge(eticketObj.getInt("is_unite"));
							}
							if(!eticketObj.isNull("unite_num")){
								eticket.setMergeNum(eticketObj.getInt("unite_num"));
							}
							if(!eticketObj.isNull("order_id")){
								eticket.setOrderId(eticketObj.getString("order_id"));
							}
							if(!eticketObj.isNull("detail_list")){
								JSONArray detailArray = eticketObj.getJSONArray("detail_list");
								// A new detail list from Waiter.getEmptyList is built for each
								// e-ticket that carries detail_list.
								List<Eticket.EticketDetail> eticketDetailList = Waiter.getEmptyList();
								for(int d=0; detailArray!=null && d<detailArray.length(); d++){
									JSONObject detailObj = detailArray.getJSONObject(d);
									// EticketDetail is an inner class, so each detail is created
									// through its owning eticket and is bound to that instance.
									Eticket.EticketDetail eticketDetail = eticket.new EticketDetail();
									if(!detailObj.isNull("eticket_id")){
										eticketDetail.setEticketId(detailObj.getLong("eticket_id"));
									}
									if(!detailObj.isNull("task_code")){
										// task_code is stored as the detail's QR code value.
										eticketDetail.setQRCode(detailObj.getString("task_code"));
									}
									if(!detailObj.isNull("code_id")){
										eticketDetail.setCodeId(detailObj.getString("code_id"));
									}
									if(!detailObj.isNull("verify_code")){
										eticketDetail.setVerifyCode(detailObj.getString("verify_code"));
									}
									if(!detailObj.isNull("status")){
										eticketDetail.setStatus(detailObj.getInt("status"));
									}
									if(!detailObj.isNull("is_gift")){
										eticketDetail.setIsGift(detailObj.getInt("is_gift"));
									}
									if(!detailObj.isNull("is_award")){
										eticketDetail.setIsAward(detailObj.getInt("is_award"));
									}
									if(!detailObj.isNull("word")){
										eticketDetail.setPresentWord(detailObj.getString("word"));
									}
									if(!detailObj.isNull("present_time")){
										eticketDetail.setPresentTime(detailObj.getLong("present_time"));
									}
									if(!detailObj.isNull("present_giver")){
										eticketDetail.setPresentGiver(detailObj.getString("present_giver"));
									}
									if(!detailObj.isNull("product_num")){
										eticketDetail.setProductNum(detailObj.getInt("product_num"));
									}
									if(!detailObj.isNull("can_use_num")){
										eticketDetail.setCanUseNum(detailObj.getInt("can_use_num"));
									}
									if(!detailObj.isNull("use_num")){
										eticketDetail.setUsedNum(detailObj.getInt("use_num"));
									}
									if(!detailObj.isNull("buy_time")){
										eticketDetail.setBuyTime(detailObj.getLong("buy_time"));
									}
									if(!detailObj.isNull("use_time")){
										eticketDetail.setUseDate(detailObj.getString("use_time"));
									}
									eticketDetailList.add(eticketDetail);
								}
								// Only e-tickets whose entry includes detail_list receive a detail
								// list; the others keep whatever the Eticket holds by default.
								eticket.setDetailList(eticketDetailList);
							}
							eticketList.add(eticket);
						}
						// The list is published only when obj.list exists.
						Eticket.setEticketList(eticketList);
					}
					// ret becomes 0 whenever obj is present, whether or not it carried a list.
					ret = 0;
				}
			}
		} catch (Exception e) {
			// The catch rethrows the same exception, so callers receive the original JSONException
			// or runtime error with its stack trace.
			throw e;
		}
		return ret;
	}
	
	/**
	 * Parses e-tickets grouped by brand. Each obj.list entry becomes a MyEticketGroupByBrand with
	 * a brand id, a name, a per-brand count and an eticket_list of Eticket objects built with the
	 * same key mapping as parseMyEticketOrderByDate. The groups are published with
	 * MyEticketGroupByBrand.setMyEticketList. No top-level count is read here.
	 */
	public static int parseMyEticketGroupBrand(String returnJson) throws Exception{
		int ret = -1;
		try {
			// The same brace guard and codeid handling apply as in parseMyEticketOrderByDate:
			// non-object text gives -1, and a nonzero code is returned after recording the
			// message.
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
					if(!jo.isNull("message")){
						EticketService.errorMessage = jo.getString("message");
					}
					return jo.getInt("codeid");
				}
				if(!jo.isNull("obj")){
					JSONObject obj = jo.getJSONObject("obj");
					if(!obj.isNull("list")){
						JSONArray myEticketArray = obj.getJSONArray("list");
						// MyEticketGroupByBrand.prepareMyEticketList supplies the outer list; each
						// group's e-ticket list and each e-ticket's detail list come from
						// Waiter.getEmptyList.
						List<MyEticketGroupByBrand> eticketGroupBrandList = MyEticketGroupByBrand.prepareMyEticketList();
						for(int m=0; myEticketArray!=null && m<myEticketArray.length(); m++){
							JSONObject myEticketObj = myEticketArray.getJSONObject(m);
							MyEticketGroupByBrand eticketGroupBrand = new MyEticketGroupByBrand();
							if(!myEticketObj.isNull("brand_user_id")){
								eticketGroupBrand.setBrandUserId(myEticketObj.getLong("brand_user_id"));
							}
							if(!myEticketObj.isNull("brand_name")){
								eticketGroupBrand.setBrandName(myEticketObj.getString("brand_name"));
							}
							if(!myEticketObj.isNull("count")){
								// The per-brand count is stored on the group object, not in
								// Eticket's static count.
								eticketGroupBrand.setEticketDetailCount(myEticketObj.getInt("count"));
							}
							if(!myEticketObj.isNull("eticket_list")){
								JSONArray eticketArray = myEticketObj.getJSONArray("eticket_list");
								List<Eticket> eticketList = Waiter.getEmptyList();
								for(int e=0; eticketArray!=null && e<eticketArray.length(); e++){
									JSONObject eticketObj = eticketArray.getJSONObject(e);
									Eticket eticket = new Eticket();
									if(!eticketObj.isNull("eticket_name")){
										eticket.setEticketName(eticketObj.getString("eticket_name"));
									}
									if(!eticketObj.isNull("eticket_type")){
										eticket.setProductKind(eticketObj.getString("eticket_type"));
									}
									if(!eticketObj.isNull("price")){
										eticket.setPrice(Double.valueOf(eticketObj.getDouble("price")).floatValue());
									}
									if(!eticketObj.isNull("starrypoint")){
										eticket.setStarryPoint(eticketObj.getInt("starrypoint"));
									}
									if(!eticketObj.isNull("market_price")){
										eticket.setMarketPrice(Double.valueOf(eticketObj.getDouble("market_price")).floatValue());
									}
									if(!eticketObj.isNull("order_sn")){
										eticket.setOrderSN(eticketObj.getString("order_sn"));
									}
									if(!eticketObj.isNull("promotion_product_id")){
										eticket.setPromotionProductId(eticketObj.getString("promotion_product_id"));
									}
									if(!eticketObj.isNull("goods_id")){
										eticket.setGoodsId(eticketObj.getLong("goods_id"));
									}
									if(!eticketObj.isNull("promotion_id")){
										eticket.setPromotionId(eticketObj.getLong("promotion_id"));
									}
									if(!eticketObj.isNull("goods_img")){
										eticket.setGoodsImg(eticketObj.getString("goods_img"));
									}
									if(!eticketObj.isNull("start_time")){
										eticket.setStartTime(eticketObj.getLong("start_time"));
									}
									if(!eticketObj.isNull("deadline")){
										eticket.setDeadline(eticketObj.getLong("deadline"));
									}
									if(!eticketObj.isNull("date_describe")){
										eticket.setDateDesc(eticketObj.getString("date_describe"));
									}
									if(!eticketObj.isNull("remain_day")){
										eticket.setRemainDay(eticketObj.getString("remain_day"));
									}
									if(!eticketObj.isNull("expired")){
										eticket.setExpired(eticketObj.getInt("expired"));
									}
									if(!eticketObj.isNull("is_unite")){
										eticket.setIsMerge(eticketObj.getInt("is_unite"));
									}
									if(!eticketObj.isNull("unite_num")){
										eticket.setMergeNum(eticketObj.getInt("unite_num"));
									}
									if(!eticketObj.isNull("order_id")){
										eticket.setOrderId(eticketObj.getString("order_id"));
									}
									if(!eticketObj.isNull("detail_list")){
										JSONArray detailArray = eticketObj.getJSONArray("detail_list");
										List<Eticket.EticketDetail> eticketDetailList = Waiter.getEmptyList();
										for(int d=0; detailArray!=null && d<detailArray.length(); d++){
											JSONObject detailObj = detailArray.getJSONObject(d);
											Eticket.EticketDetail eticketDetail = eticket.new EticketDetail();
											// This detail mapping reads no code_id key, so details
											// parsed on this path take no code id from the reply,
											// unlike those from parseMyEticketOrderByDate.
											if(!detailObj.isNull("eticket_id")){
												eticketDetail.setEticketId(detailObj.getLong("eticket_id"));
											}
											if(!detailObj.isNull("task_code")){
												eticketDetail.setQRCode(detailObj.getString("task_code"));
											}
											if(!detailObj.isNull("verify_code")){
												eticketDetail.setVerifyCode(detailObj.getString("verify_code"));
											}
											if(!detailObj.isNull("status")){
												eticketDetail.setStatus(detailObj.getInt("status"));
											}
											if(!detailObj.isNull("is_gift")){
												eticketDetail.setIsGift(detailObj.getInt("is_gift"));
											}
											if(!detailObj.isNull("is_award")){
												eticketDetail.setIsAward(detailObj.getInt("is_award"));
											}
											if(!detailObj.isNull("word")){
												eticketDetail.setPresentWord(detailObj.getString("word"));
											}
											if(!detailObj.isNull("present_time")){
												eticketDetail.setPresentTime(detailObj.getLong("present_time"));
											}
											if(!detailObj.isNull("present_giver")){
												eticketDetail.setPresentGiver(detailObj.getString("present_giver"));
											}
											if(!detailObj.isNull("product_num")){
												eticketDetail.setProductNum(detailObj.getInt("product_num"));
											}
											if(!detailObj.isNull("can_use_num")){
												eticketDetail.setCanUseNum(detailObj.getInt("can_use_num"));
											}
											if(!detailObj.isNull("use_num")){
												eticketDetail.setUsedNum(detailObj.getInt("use_num"));
											}
											if(!detailObj.isNull("buy_time")){
												eticketDetail.setBuyTime(detailObj.getLong("buy_time"));
											}
											if(!detailObj.isNull("use_time")){
												eticketDetail.setUseDate(detailObj.getString("use_time"));
											}
											eticketDetailList.add(eticketDetail);
										}
										eticket.setDetailList(eticketDetailList);
									}
									eticketList.add(eticket);
								}
								// A group gets an e-ticket list only when its entry includes
								// eticket_list.
								eticketGroupBrand.setEticketList(eticketList);
							}
							eticketGroupBrandList.add(eticketGroupBrand);
						}
						// The groups are published only when obj.list exists, yet ret still
						// becomes 0 when obj is present without a list.
						MyEticketGroupByBrand.setMyEticketList(eticketGroupBrandList);
					}
					ret = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Parses chop cards. obj.count goes to ChopCard.setChopcardListCount, and each obj.list entry
	 * becomes a ChopCard with up to three optional nested parts: an award_list object carrying an
	 * award array, a product_list array and a promotion_set object. The cards are published
	 * through ChopCard.setChopcardList. Returns 0 once obj exists.
	 */
	public static int parseCanChopcardByEticket(String returnJson) throws Exception{
		int ret = -1;
		try {
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
					if(!jo.isNull("message")){
						EticketService.errorMessage = jo.getString("message");
					}
					return jo.getInt("codeid");
				}
				if(!jo.isNull("obj")){
					JSONObject obj = jo.getJSONObject("obj");
					if(!obj.isNull("count")){
						// As in the e-ticket parser, the count is set before the list loop runs,
						// so a failing entry leaves the new count paired with the previously
						// published list.
						ChopCard.setChopcardListCount(obj.getInt("count"));
					}
					if(!obj.isNull("list")){
						JSONArray chopcardArray = obj.getJSONArray("list");
						List<ChopCard> chopCardList = ChopCard.prepareChopCardList();
						for(int c=0; chopcardArray!=null && c<chopcardArray.length(); c++){
							JSONObject chopcardObj = chopcardArray.getJSONObject(c);
							ChopCard chopCard = new ChopCard();
							if(!chopcardObj.isNull("promotion_id")){
								// promotion_id becomes the card's chopcard id and is read as a
								// string, whereas the e-ticket parsers read promotion_id as a
								// long.
								chopCard.setChopcardId(chopcardObj.getString("promotion_id"));
							}
							if(!chopcardObj.isNull("task_id")){
								chopCard.setTaskId(chopcardObj.getString("task_id"));
							}
							if(!chopcardObj.isNull("name")){
								chopCard.setChopcardName(chopcardObj.getString("name"));
							}
							if(!chopcardObj.isNull("description")){
								chopCard.setDescription(chopcardObj.getString("description"));
							}
							if(!chopcardObj.isNull("total_num")){
								chopCard.setTotalNum(chopcardObj.getInt("total_num"));
							}
							if(!chopcardObj.isNull("allot_num")){
								chopCard.setAllotNum(chopcardObj.getInt("allot_num"));
							}
							if(!chopcardObj.isNull("promotion_activation")){
								chopCard.setPromotionActivation(chopcardObj.getInt("promotion_activation"));
							}
							if(!chopcardObj.isNull("last_time")){
								// last_time, start_time, deadline and award_time are all read as
								// longs and stored without conversion.
								chopCard.setLastTime(chopcardObj.getLong("last_time"));
							}
							if(!chopcardObj.isNull("collect_num")){
								chopCard.setCollectNum(chopcardObj.getInt("collect_num"));
							}
							if(!chopcardObj.isNull("remain_num")){
								chopCard.setRemainNum(chopcardObj.getInt("remain_num"));
							}
							if(!chopcardObj.isNull("points")){
								chopCard.setPoints(chopcardObj.getInt("points"));
							}
							if(!chopcardObj.isNull("points_describe")){
								chopCard.setPointsDesc(chopcardObj.getString("points_describe"));
							}
							if(!chopcardObj.isNull("incorporate")){
								chopCard.setIncorporate(chopcardObj.getInt("incorporate"));
							}
							if(!chopcardObj.isNull("incorporate_describe")){
								chopCard.setIncorporateDesc(chopcardObj.getString("incorporate_describe"));
							}
							if(!chopcardObj.isNull("joined")){
								chopCard.setJoined(chopcardObj.getInt("joined"));
							}
							if(!chopcardObj.isNull("start_time")){
								chopCard.setStartTime(chopcardObj.getLong("start_time"));
							}
							if(!chopcardObj.isNull("deadline")){
								chopCard.setDeadline(chopcardObj.getLong("deadline"));
							}
							if(!chopcardObj.isNull("brand_user_id")){
								chopCard.setBrandUserId(chopcardObj.getLong("brand_user_id"));
							}
							if(!chopcardObj.isNull("case_type")){
								chopCard.setCaseType(chopcardObj.getInt("case_type"));
							}
							if(!chopcardObj.isNull("status")){
								chopCard.setStatus(chopcardObj.getInt("status"));
							}
							if(!chopcardObj.isNull("status_describe")){
								chopCard.setStatusDesc(chopcardObj.getString("status_describe"));
							}
							if(!chopcardObj.isNull("is_award")){
								chopCard.setIsAward(chopcardObj.getInt("is_award"));
							}
							if(!chopcardObj.isNull("award_time")){
								chopCard.setAwardTime(chopcardObj.getLong("award_time"));
							}
							if(!chopcardObj.isNull("logo_file")){
								chopCard.setLogoFile(chopcardObj.getString("logo_file"));
							}
							if(!chopcardObj.isNull("logo_file_big")){
								chopCard.setLogoFileBig(chopcardObj.getString("logo_file_big"));
							}
							if(!chopcardObj.isNull("logo_file_small")){
								chopCard.setLogoFileSmall(chopcardObj.getString("logo_file_small"));
							}
							// award_list is an object, not an array. Its isshop, point and
							// starrypoint values go onto the card itself, and only its nested
							// award array becomes ChopCard.Award items.
							if (!chopcardObj.isNull("award_list")) {
								JSONObject awardListObj = chopcardObj.getJSONObject("award_list");
								if (!awardListObj.isNull("isshop")) {
									chopCard.setIsShopAward(awardListObj.getInt("isshop"));
								}
								if (!awardListObj.isNull("point")) {
									chopCard.setAwardBrandPoint(awardListObj.getInt("point"));
								}
								if (!awardListObj.isNull("starrypoint")) {
									chopCard.setAwardStarryPoint(awardListObj.getInt("starrypoint"));
								}
								if (!awardListObj.isNull("award")) {
									JSONArray awardArray = awardListObj.getJSONArray("award");
									List<ChopCard.Award> awardList = Waiter.getEmptyList();
									for (int a = 0; awardArray != null && a < awardArray.length(); a++) {
										JSONObject awardObj = awardArray.getJSONObject(a);
										// Award, ChopCardProduct and PromotionSet are inner
										// classes of ChopCard, so each is created through the card
										// it belongs to.
										ChopCard.Award award = chopCard.new Award();
										if (!awardObj.isNull("name")) {
											award.setAwardName(awardObj.getString("name"));
										}
										if (!awardObj.isNull("type")) {
											award.setType(awardObj.getString("type"));
										}
										if (!awardObj.isNull("price")) {
											// The award price is kept as text, while product
											// prices below are narrowed to float.
											award.setMarketPrice(awardObj.getString("price"));
										}
										if (!awardObj.isNull("num")) {
											award.setAwardNum(awardObj.getInt("num"));
										}
										if (!awardObj.isNull("img")) {
											award.setAwardImage(awardObj.getString("img"));
										}
										awardList.add(award);
									}
									chopCard.setAward(awardList);
								}
							}
							if(!chopcardObj.isNull("product_list")){
								JSONArray productArray = chopcardObj.getJSONArray("product_list");
								List<ChopCard.ChopCardProduct> productList = Waiter.getEmptyList();
								for(int p=0; productArray!=null && p<productArray.length(); p++){
									JSONObject productObj = productArray.getJSONObject(p);
									ChopCard.ChopCardProduct product = chopCard.new ChopCardProduct();
									if(!productObj.isNull("rank")){
										product.setRank(productObj.getInt("rank"));
									}
									if(!productObj.isNull("id")){
										product.setId(productObj.getLong("id"));
									}
									if(!productObj.isNull("name")){
										product.setProductName(productObj.getString("name"));
									}
									if(!productObj.isNull("img")){
										product.setProductImage(productObj.getString("img"));
									}
									if(!productObj.isNull("price")){
										// Both price and market_price feed setMarketPrice.
										// market_price is applied second, so when a product has
										// both, for example price 10 and market_price 12, the
										// stored value is 12.
										product.setMarketPrice(Double.valueOf(productObj.getDouble("price")).floatValue());
									}
									if(!productObj.isNull("num")){
										product.setNum(productObj.getInt("num"));
									}
									if(!productObj.isNull("unit")){
										product.setUnit(productObj.getString("unit"));
									}
									if(!productObj.isNull("market_price")){
										product.setMarketPrice(Double.valueOf(productObj.getDouble("market_price")).floatValue());
									}
									if(!productObj.isNull("complete_num")){
										product.setCompleteNum(productObj.getInt("complete_num"));
									}
									if(!productObj.isNull("show")){
										product.setShow(productObj.getInt("show"));
									}
									if(!productObj.isNull("task_code")){
										// Each product may carry its own task_code, separate from
										// the card-level task_id read above.
										product.setTaskCode(productObj.getString("task_code"));
									}
									productList.add(product);
								}
								chopCard.setProductList(productList);
							}
							if(!chopcardObj.isNull("promotion_set")){
								JSONObject pSetObj = chopcardObj.getJSONObject("promotion_set");
								// A promotion set is built only when promotion_set is present.
								// Each *_describe text is stored beside its numeric flag, and
								// productnum and complete_num are plain counts.
								ChopCard.PromotionSet promotionSet = chopCard.new PromotionSet();
								if(!pSetObj.isNull("activation")){
									promotionSet.setActivation(pSetObj.getInt("activation"));
								}
								if(!pSetObj.isNull("activation_describe")){
									promotionSet.setActivationDesc(pSetObj.getString("activation_describe"));
								}
								if(!pSetObj.isNull("sequence")){
									promotionSet.setSequence(pSetObj.getInt("sequence"));
								}
								if(!pSetObj.isNull("sequence_describe")){
									promotionSet.setSequenceDesc(pSetObj.getString("sequence_describe"));
								}
								if(!pSetObj.isNull("repeatoneday")){
									promotionSet.setRepeatOneDay(pSetObj.getInt("repeatoneday"));
								}
								if(!pSetObj.isNull("repeatoneday_describe")){
									promotionSet.setRepeatOneDayDesc(pSetObj.getString("repeatoneday_describe"));
								}
								if(!pSetObj.isNull("bounded")){
									promotionSet.setBounded(pSetObj.getInt("bounded"));
								}
								if(!pSetObj.isNull("bounded_describe")){
									promotionSet.setBoundedDesc(pSetObj.getString("bounded_describe"));
								}
								if(!pSetObj.isNull("show")){
									promotionSet.setShow(pSetObj.getInt("show"));
								}
								if(!pSetObj.isNull("show_describe")){
									promotionSet.setShowDesc(pSetObj.getString("show_describe"));
								}
								if(!pSetObj.isNull("activecollect")){
									promotionSet.setActiveCollect(pSetObj.getInt("activecollect"));
								}
								if(!pSetObj.isNull("activecollect_describe")){
									promotionSet.setActiveCollectDesc(pSetObj.getString("activecollect_describe"));
								}
								if(!pSetObj.isNull("productnum")){
									promotionSet.setProductNum(pSetObj.getInt("productnum"));
								}
								if(!pSetObj.isNull("complete_num")){
									promotionSet.setCompleteNum(pSetObj.getInt("complete_num"));
								}
								chopCard.setPromotionSet(promotionSet);
							}
							chopCardList.add(chopCard);
						}
						// The card list is published only when obj.list exists.
						ChopCard.setChopcardList(chopCardList);
					}
					ret = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Parses gift records from obj.list into PresentRecord entries and publishes them with
	 * PresentRecord.setRecordList. Unlike the e-ticket and chop-card parsers, it returns 0 only
	 * when the list is present; an obj without a list gives -1.
	 */
	public static int parseGiftList(String returnJson) throws Exception{
		int ret = -1;
		try {
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
					if(!jo.isNull("message")){
						EticketService.errorMessage = jo.getString("message");
					}
					return jo.getInt("codeid");
				}
				if(!jo.isNull("obj")){
					JSONObject obj = jo.getJSONObject("obj");
					if(!obj.isNull("list")){
						JSONArray recordArray = obj.getJSONArray("list");
						// The list comes from PresentRecord.prepareRecordList and is published
						// after every record has parsed.
						List<PresentRecord> recordList = PresentRecord.prepareRecordList();
						for(int r=0; recordArray!=null && r<recordArray.length(); r++){
							JSONObject recordObj = recordArray.getJSONObject(r);
							PresentRecord record = new PresentRecord();
							if(!recordObj.isNull("remark")){
								record.setRemark(recordObj.getString("remark"));
							}
							if(!recordObj.isNull("give_id")){
								// give_id is the record's id and is read as an int; time is read
								// as a long.
								record.setId(recordObj.getInt("give_id"));
							}
							if(!recordObj.isNull("time")){
								record.setTime(recordObj.getLong("time"));
							}
							if(!recordObj.isNull("recipient")){
								record.setRecipient(recordObj.getString("recipient"));
							}
							if(!recordObj.isNull("product_name")){
								record.setProductName(recordObj.getString("product_name"));
							}
							if(!recordObj.isNull("product_type")){
								record.setProductType(recordObj.getString("product_type"));
							}
							if(!recordObj.isNull("num")){
								record.setNum(recordObj.getInt("num"));
							}
							if(!recordObj.isNull("gift_status")){
								// gift_status is kept as text, next to its separate
								// gift_status_desc.
								record.setStatus(recordObj.getString("gift_status"));
							}
							if(!recordObj.isNull("gift_status_desc")){
								record.setStatusDesc(recordObj.getString("gift_status_desc"));
							}
							if(!recordObj.isNull("present_words")){
								record.setPresentWords(recordObj.getString("present_words"));
							}
							if(!recordObj.isNull("brand_name")){
								record.setBrandName(recordObj.getString("brand_name"));
							}
							recordList.add(record);
						}
						PresentRecord.setRecordList(recordList);
						ret = 0;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Reads summary counters from the top level of the reply, not from obj, into a new
	 * EticketGroupVO. A nonzero codeid only records the message; parsing continues, so a VO is
	 * produced in both cases, with counters left at their defaults for keys the reply lacks. It
	 * either returns a non-null VO or throws.
	 */
	public static EticketGroupVO parseEticketGroupCount(String returnJson) throws JSONException{
		EticketGroupVO vo = null;
		try {
			// There is no brace guard here, so non-object text throws JSONException straight away.
			JSONObject obj = new JSONObject(returnJson);
			if(!obj.isNull("codeid") && obj.getInt("codeid") != 0){
				if(!obj.isNull("message")){
					EticketService.errorMessage = obj.getString("message");
				}
			}
			// The VO is created after the codeid check, so an error reply still yields an object
			// whose counters come from whatever top-level keys it has.
			vo = new EticketGroupVO();
			if(!obj.isNull("total_count")){
				vo.setTotalCount(obj.getInt("total_count"));
			}
			if(!obj.isNull("expire_count")){
				vo.setExpireCount(obj.getInt("expire_count"));
			}
			if(!obj.isNull("will_expire_count")){
				vo.setWillExpireCount(obj.getInt("will_expire_count"));
			}
			if(!obj.isNull("receive")){
				vo.setReceive(obj.getInt("receive"));
			}
			if(!obj.isNull("award")){
				vo.setAward(obj.getInt("award"));
			}
			if(!obj.isNull("no_use_count")){
				vo.setNoUseCount(obj.getInt("no_use_count"));
			}
			if(!obj.isNull("used_count")){
				vo.setUsedCount(obj.getInt("used_count"));
			}
			if(!obj.isNull("gift_count")){
				vo.setGiftCount(obj.getInt("gift_count"));
			}
		} catch (JSONException e) {
			throw e;
		}
		return vo;
	}
	
	/**
	 * Parses a flat stored-card list. obj.count goes to StoreCard.setStoreCardCount, and each
	 * obj.list entry is filled by parseGetStoreCard and published with StoreCard.setStoreCardList.
	 * With no brace guard, a non-object reply throws JSONException instead of returning -1.
	 * Returns 0 only when the list is present.
	 */
	public static int parseMyStoreCardOrderByDate(String returnJson) throws Exception{
		int ret = -1;
		try {
			JSONObject jo = new JSONObject(returnJson);
			if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
				if(!jo.isNull("message")){
					EticketService.errorMessage = jo.getString("message");
				}
				return jo.getInt("codeid");
			}
			if(!jo.isNull("obj")){
				JSONObject obj = jo.getJSONObject("obj");
				if(!obj.isNull("count")){
					StoreCard.setStoreCardCount(obj.getInt("count"));
				}
				if(!obj.isNull("list")){
					JSONArray storeCardArray = obj.getJSONArray("list");
					// StoreCard.prepareStoreCardList supplies the list, typed as ArrayList.
					ArrayList<StoreCard> storeCardList = StoreCard.prepareStoreCardList();
					for(int i=0; storeCardArray!=null && i<storeCardArray.length(); i++){
						JSONObject storeCardObj = storeCardArray.getJSONObject(i);
						StoreCard storeCard = new StoreCard();
						// parseGetStoreCard fills and returns the object it is given, so this
						// reassignment leaves the reference unchanged.
						storeCard = parseGetStoreCard(storeCard, storeCardObj);
						storeCardList.add(storeCard);
					}
					StoreCard.setStoreCardList(storeCardList);
					ret = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Parses stored cards grouped by brand. obj.count goes to
	 * MyStoreCardGroupByBrand.setMyStoreCardCount, and each group carries a brand id, a name, a
	 * per-brand count and a card_list whose cards go through parseGetStoreCard. Returns 0 whenever
	 * obj exists, even without a list.
	 */
	public static int parseMyStoreCardGroupByBrand(String returnJson) throws Exception{
		int ret = -1;
		try {
			JSONObject jo = new JSONObject(returnJson);
			if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
				if(!jo.isNull("message")){
					EticketService.errorMessage = jo.getString("message");
				}
				return jo.getInt("codeid");
			}
			if(!jo.isNull("obj")){
				JSONObject obj = jo.getJSONObject("obj");
				if(!obj.isNull("count")){
					MyStoreCardGroupByBrand.setMyStoreCardCount(obj.getInt("count"));
				}
				if(!obj.isNull("list")){
					JSONArray brandStoreCardArray = obj.getJSONArray("list");
					// Both the group list and each group's card list are fresh ArrayLists, not
					// ones taken from a prepare method.
					ArrayList<MyStoreCardGroupByBrand> myStoreCardList = new ArrayList<MyStoreCardGroupByBrand>();
					for(int i=0; brandStoreCardArray!=null && i<brandStoreCardArray.length(); i++){
						JSONObject brandStoreCardObj = brandStoreCardArray.getJSONObject(i);
						MyStoreCardGroupByBrand brandStoreCard = new MyStoreCardGroupByBrand();
						if(!brandStoreCardObj.isNull("brand_user_id")){
							brandStoreCard.setBrandUserId(brandStoreCardObj.getLong("brand_user_id"));
						}
						if(!brandStoreCardObj.isNull("brand_name")){
							brandStoreCard.setBrandName(brandStoreCardObj.getString("brand_name"));
						}
						if(!brandStoreCardObj.isNull("count")){
							brandStoreCard.setStoreCardDetailCount(brandStoreCardObj.getInt("count"));
						}
						if(!brandStoreCardObj.isNull("card_list")){
							JSONArray cardArray = brandStoreCardObj.getJSONArray("card_list");
							ArrayList<StoreCard> cardList = new ArrayList<StoreCard>();
							for(int j=0; cardArray!=null && j<cardArray.length(); j++){
								JSONObject cardObj = cardArray.getJSONObject(j);
								StoreCard storeCard = new StoreCard();
								storeCard = parseGetStoreCard(storeCard, cardObj);
								cardList.add(storeCard);
							}
							brandStoreCard.setStoreCardList(cardList);
						}
						myStoreCardList.add(brandStoreCard);
					}
					// The groups are published only when obj.list exists.
					MyStoreCardGroupByBrand.setMyStoreCardList(myStoreCardList);
				}
				ret = 0;
			}
		} catch (JSONException e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Parses stored-card use records. obj.count goes to StoreCardUseRecord.setRecordCount, and
	 * each list entry becomes a StoreCardUseRecord published with setRecordList. It has no brace
	 * guard and returns 0 only when the list is present.
	 */
	public static int parseStoreCardUseRecordingJson(String returnJson) throws Exception{
		int ret = -1;
		try {
			JSONObject jo = new JSONObject(returnJson);
			if(!jo.isNull("codeid") && jo.getInt("codeid") != 0){
				if(!jo.isNull("message")){
					EticketService.errorMessage = jo.getString("message");
				}
				return jo.getInt("codeid");
			}
			if(!jo.isNull("obj")){
				JSONObject obj = jo.getJSONObject("obj");
				if(!obj.isNull("count")){
					StoreCardUseRecord.setRecordCount(obj.getInt("count"));
				}
				if(!obj.isNull("list")){
					JSONArray recordArray = obj.getJSONArray("list");
					ArrayList<StoreCardUseRecord> recordList = StoreCardUseRecord.prepareRecordList();
					for(int i=0; recordArray!=null && i<recordArray.length(); i++){
						JSONObject recordObj = recordArray.getJSONObject(i);
						StoreCardUseRecord record = new StoreCardUseRecord();
						if(!recordObj.isNull("history_id")){
							// history_id is read as a string, while card_id and store_id are read
							// as longs.
							record.setRecordId(recordObj.getString("history_id"));
						}
						if(!recordObj.isNull("card_id")){
							record.setCardId(recordObj.getLong("card_id"));
						}
						if(!recordObj.isNull("card_type")){
							record.setCardType(recordObj.getInt("card_type"));
						}
						if(!recordObj.isNull("used_count")){
							record.setUsedCount(recordObj.getInt("used_count"));
						}
						if(!recordObj.isNull("used_money")){
							// used_money and remain_money are narrowed from double to float, so
							// amounts with more than about seven significant digits are rounded.
							record.setUsedMoney(Double.valueOf(recordObj.getDouble("used_money")).floatValue());
						}
						if(!recordObj.isNull("remain_count")){
							record.setRemainCount(recordObj.getInt("remain_count"));
						}
						if(!recordObj.isNull("remain_money")){
							record.setRemainMoney(Double.valueOf(recordObj.getDouble("remain_money")).floatValue());
						}
						if(!recordObj.isNull("use_time")){
							record.setUseTime(recordObj.getLong("use_time"));
						}
						if(!recordObj.isNull("use_time_describe")){
							record.setUseTimeDesc(recordObj.getString("use_time_describe"));
						}
						if(!recordObj.isNull("store_id")){
							record.setStoreId(recordObj.getLong("store_id"));
						}
						if(!recordObj.isNull("store_name")){
							record.setStoreName(recordObj.getString("store_name"));
						}
						recordList.add(record);
					}
					StoreCardUseRecord.setRecordList(recordList);
					ret = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Checks only the status. It returns 0 when codeid is present and zero, the code itself when
	 * it is nonzero, and -1 when codeid is missing or null. The other parsers instead treat a
	 * missing codeid as success. For example {"codeid":0} gives 0, but {} gives -1.
	 */
	public static int parseDefaultJson(String returnJson) throws Exception{
		int ret = -1;
		try {
			if(returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if(!jo.isNull("codeid")){
					if(jo.getInt("codeid") != 0){
						if(!jo.isNull("message")){
							EticketService.errorMessage = jo.getString("message");
						}
						return jo.getInt("codeid");
					}
					ret = 0;
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return ret;
	}
	
	/**
	 * Copies card fields and any detail_list onto the given StoreCard and returns that same
	 * instance. market_price is kept as a string here, while price and init_money are narrowed to
	 * float. A wrongly typed value throws JSONException and leaves the card partly filled, because
	 * the fields are set one by one in reading order.
	 */
	private static StoreCard parseGetStoreCard(StoreCard storeCard,JSONObject storeCardObj) throws JSONException{
		if(!storeCardObj.isNull("card_name")){
			storeCard.setCardName(storeCardObj.getString("card_name"));
		}
		if(!storeCardObj.isNull("price")){
			storeCard.setPrice(Double.valueOf(storeCardObj.getDouble("price")).floatValue());
		}
		if(!storeCardObj.isNull("starrypoint")){
			storeCard.setStarryPoint(storeCardObj.getInt("starrypoint"));
		}
		if(!storeCardObj.isNull("market_price")){
			storeCard.setMarketPrice(storeCardObj.getString("market_price"));
		}
		if(!storeCardObj.isNull("order_sn")){
			storeCard.setOrderSN(storeCardObj.getString("order_sn"));
		}
		if(!storeCardObj.isNull("order_id")){
			storeCard.setOrderId(storeCardObj.getString("order_id"));
		}
		if(!storeCardObj.isNull("promotion_product_id")){
			storeCard.setPromotionProductId(storeCardObj.getString("promotion_product_id"));
		}
		if(!storeCardObj.isNull("goods_id")){
			storeCard.setGoodsId(storeCardObj.getLong("goods_id"));
		}
		if(!storeCardObj.isNull("promotion_id")){
			storeCard.setPromotionId(storeCardObj.getLong("promotion_id"));
		}
		if(!storeCardObj.isNull("goods_img")){
			storeCard.setGoodsImg(storeCardObj.getString("goods_img"));
		}
		if(!storeCardObj.isNull("validate_days")){
			storeCard.setValidateDays(storeCardObj.getInt("validate_days"));
		}
		if(!storeCardObj.isNull("card_type")){
			storeCard.setCardType(storeCardObj.getInt("card_type"));
		}
		if(!storeCardObj.isNull("card_type_describe")){
			storeCard.setCardTypeDesc(storeCardObj.getString("card_type_describe"));
		}
		if(!storeCardObj.isNull("init_money")){
			storeCard.setInitMoney(Double.valueOf(storeCardObj.getDouble("init_money")).floatValue());
		}
		if(!storeCardObj.isNull("init_count")){
			storeCard.setInitCount(storeCardObj.getInt("init_count"));
		}
		if(!storeCardObj.isNull("status_describe")){
			storeCard.setStatusDesc(storeCardObj.getString("status_describe"));
		}
		// The card's count is read from the card entry itself, separate from the list-level counts
		// stored by the callers.
		if(!storeCardObj.isNull("count")){
			storeCard.setCount(storeCardObj.getInt("count"));
		}
		if(!storeCardObj.isNull("create_time")){
			storeCard.setCreateTime(storeCardObj.getLong("create_time"));
		}
		if(!storeCardObj.isNull("create_time_describe")){
			storeCard.setCreateTimeDesc(storeCardObj.getString("create_time_describe"));
		}
		if(!storeCardObj.isNull("detail_list")){
			JSONArray detailArray = storeCardObj.getJSONArray("detail_list");
			// A new detail list is created for each card that has detail_list; cards without the
			// key get no detail list from this helper.
			ArrayList<StoreCard.StoreCardDetail> detailList = new ArrayList<StoreCard.StoreCardDetail>();
			for(int x=0; detailArray!=null && x<detailArray.length(); x++){
				JSONObject detailObj = detailArray.getJSONObject(x);
				// StoreCardDetail is an inner class, so each detail is created through the card
				// that owns it.
				StoreCard.StoreCardDetail cardDetail = storeCard.new StoreCardDetail();
				if(!detailObj.isNull("id")){
					// Both the detail id and code_id are read as strings.
					cardDetail.setId(detailObj.getString("id"));
				}
				if(!detailObj.isNull("code_id")){
					cardDetail.setCodeId(detailObj.getString("code_id"));
				}
				if(!detailObj.isNull("card_no")){
					cardDetail.setCardNo(detailObj.getString("card_no"));
				}
				if(!detailObj.isNull("task_code")){
					cardDetail.setTaskCode(detailObj.getString("task_code"));
				}
				if(!detailObj.isNull("date_type")){
					cardDetail.setDateType(detailObj.getInt("date_type"));
				}
				if(!detailObj.isNull("date_type_describe")){
					cardDetail.setDateTypeDesc(detailObj.getString("date_type_describe"));
				}
				if(!detailObj.isNull("start_time")){
					cardDetail.setStartTime(detailObj.getLong("start_time"));
				}
				if(!detailObj.isNull("deadline")){
					cardDetail.setDeadline(detailObj.getLong("deadline"));
				}
				if(!detailObj.isNull("used_money")){
					// Detail money fields are narrowed to float like the card-level prices, while
					// used_count and remain_count stay ints.
					cardDetail.setUsedMoney(Double.valueOf(detailObj.getDouble("used_money")).floatValue());
				}
				if(!detailObj.isNull("remain_money")){
					cardDetail.setRemainMoney(Double.valueOf(detailObj.getDouble("remain_money")).floatValue());
				}
				if(!detailObj.isNull("used_count")){
					cardDetail.setUsedCount(detailObj.getInt("used_count"));
				}
				if(!detailObj.isNull("remain_count")){
					cardDetail.setRemainCount(detailObj.getInt("remain_count"));
				}
				if(!detailObj.isNull("status_describe")){
					cardDetail.setStatusDesc(detailObj.getString("status_describe"));
				}
				detailList.add(cardDetail);
			}
			storeCard.setStoreCardDetailList(detailList);
		}
		return storeCard;
	}
}
