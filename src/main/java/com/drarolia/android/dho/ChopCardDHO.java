/*
 * Turns JSON replies from the chop-card service into entity and value objects for the app. Most
 * parsers first read a top-level codeid. When that code signals failure, they copy the optional
 * message into the shared static ChopCardService.errorMessage for callers to show. Each field is
 * copied only when its key is present and not JSON null, so an absent key leaves whatever value
 * the entity already holds. parseChopCardList does not return its data: it stores the count and
 * the built list in static state on ChopCard and returns a status code, while the other parsers
 * return the object they build. Exceptions from parsing reach the caller unchanged.
 */
package com.drarolia.android.dho;

import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.BrandMemberSet;
import com.drarolia.android.entity.BrandMemberSet.AddressSet;
import com.drarolia.android.entity.BrandMemberSet.BirthSet;
import com.drarolia.android.entity.BrandMemberSet.CertificateSet;
import com.drarolia.android.entity.BrandMemberSet.CitySet;
import com.drarolia.android.entity.BrandMemberSet.GenderSet;
import com.drarolia.android.entity.BrandMemberSet.MobileSet;
import com.drarolia.android.entity.BrandMemberSet.ProfessionSet;
import com.drarolia.android.entity.BrandMemberSet.RealNameSet;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.ChopCard.Award;
import com.drarolia.android.entity.ChopCard.ChopCardProduct;
import com.drarolia.android.entity.ChopCard.PromotionSet;
import com.drarolia.android.entity.CollectChopCardResult;
import com.drarolia.android.entity.CollectChopCardResult.EticketCollectResult;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.CollectChopCardByEticketVO;
import com.drarolia.android.vo.JoinChopCardReturnVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and no fields of its own. The shared state it writes is ChopCard's
 * static list and count, and the static ChopCardService.errorMessage, which every failure branch
 * overwrites.
 */
public class ChopCardDHO {

	/**
	 * 道具卡信息列表接口
	 */
	public static int parseChopCardList(String returnJson) throws Exception {
		// The catch at the end rethrows what it receives, so a JSONException from a malformed body
		// or a wrongly typed value reaches the caller instead of becoming a status code.
		try {
			// Only a body whose first character is an opening brace is parsed. Anything else,
			// including a bare array or a body with leading whitespace, falls to the else branch
			// and returns -1. A null body throws NullPointerException at this call.
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// A missing or null codeid counts as success, the same as 0. If codeid is present
				// but not numeric, getInt throws JSONException. Any other number goes to the error
				// branch, which returns that number.
				if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
					// A successful reply without obj returns -1, so the caller cannot tell it
					// apart from a body that is not a JSON object.
					if (!jo.isNull("obj")) {
						JSONObject obj = jo.getJSONObject("obj");
						// The count is stored even when list is absent. It is taken from the
						// server rather than from the list length, so a count of 25 beside a list
						// of 10 items is kept as 25.
						if (!obj.isNull("count"))
							ChopCard.setChopcardListCount(obj
									.getInt("count"));
						// When list is absent, setChopcardList is never called, so whatever
						// ChopCard held before stays in place, and the method still returns 0.
						if (!obj.isNull("list")) {
							JSONArray chopcardArray = obj.getJSONArray("list");
							// The list to fill comes from ChopCard.prepareChopCardList. It is
							// passed back through setChopcardList only after the loop has
							// finished.
							List<ChopCard> chopCardList = ChopCard
									.prepareChopCardList();
							// Entries are read in array order, so the list keeps the server's
							// ordering. An item that is not a JSON object makes getJSONObject
							// throw, which aborts the whole parse before anything is stored.
							for (int c = 0; chopcardArray != null
									&& c < chopcardArray.length(); c++) {
								JSONObject chopcardObj = chopcardArray
										.getJSONObject(c);
								// Each key below is copied only when present and not null. getInt
								// and getLong also accept numeric strings, and getInt truncates
								// fractions, so "7" becomes 7 and 3.7 becomes 3.
								ChopCard chopCard = new ChopCard();
								if (!chopcardObj.isNull("promotion_id"))
									chopCard.setChopcardId(chopcardObj
											.getString("promotion_id"));
								// task_id and promotion_id are both kept as strings, while the
								// brand user id further down is read as a long.
								if (!chopcardObj.isNull("task_id"))
									chopCard.setTaskId(chopcardObj
											.getString("task_id"));
								if (!chopcardObj.isNull("name"))
									chopCard.setChopcardName(chopcardObj
											.getString("name"));
								if (!chopcardObj.isNull("description"))
									chopCard.setDescription(chopcardObj
											.getString("description"));
								if (!chopcardObj.isNull("total_num"))
									chopCard.setTotalNum(chopcardObj
											.getInt("total_num"));
								if (!chopcardObj.isNull("allot_num"))
									chopCard.setAllotNum(chopcardObj
											.getInt("allot_num"));
								if (!chopcardObj.isNull("promotion_activation"))
									chopCard.setPromotionActivation(chopcardObj
											.getInt("promotion_activation"));
								// Time fields such as last_time, start_time, deadline and
								// award_time are stored as long values exactly as sent; no unit
								// conversion or validation happens here.
								if (!chopcardObj.isNull("last_time"))
									chopCard.setLastTime(chopcardObj
											.getLong("last_time"));
								if (!chopcardObj.isNull("collect_num"))
									chopCard.setCollectNum(chopcardObj
											.getInt("collect_num"));
								// total_need_num is read for top-level cards and for sub-list
								// children, but not by the e-ticket parsers further down.
								if (!chopcardObj.isNull("total_need_num"))
									chopCard.setTotalNeedNum(chopcardObj
											.getInt("total_need_num"));
								if (!chopcardObj.isNull("remain_num"))
									chopCard.setRemainNum(chopcardObj
											.getInt("remain_num"));
								// Numeric codes such as points, incorporate and status come with a
								// server-supplied *_describe text. The parser stores both as sent
								// and never derives one from the other.
								if (!chopcardObj.isNull("points"))
									chopCard.setPoints(chopcardObj
											.getInt("points"));
								if (!chopcardObj.isNull("points_describe"))
									chopCard.setPointsDesc(chopcardObj
											.getString("points_describe"));
								if (!chopcardObj.isNull("incorporate"))
									chopCard.setIncorporate(chopcardObj
											.getInt("incorporate"));
								if (!chopcardObj.isNull("incorporate_describe"))
									chopCard.setIncorporateDesc(chopcardObj
											.getString("incorporate_describe"));
								// joined is copied as an integer flag without interpretation;
								// nothing in this class checks its range.
								if (!chopcardObj.isNull("joined"))
									chopCard.setJoined(chopcardObj
											.getInt("joined"));
								if (!chopcardObj.isNull("start_time"))
									chopCard.setStartTime(chopcardObj
											.getLong("start_time"));
								if (!chopcardObj.isNull("deadline"))
									chopCard.setDeadline(chopcardObj
											.getLong("deadline"));
								// brand_user_id goes through getLong, so a value like "1024" in
								// quotes is accepted and stored as 1024.
								if (!chopcardObj.isNull("brand_user_id"))
									chopCard.setBrandUserId(chopcardObj
											.getLong("brand_user_id"));
								if (!chopcardObj.isNull("brand_name"))
									chopCard.setBrandName(chopcardObj
											.getString("brand_name"));
								if (!chopcardObj.isNull("case_type"))
									chopCard.setCaseType(chopcardObj
											.getInt("case_type"));
								if (!chopcardObj.isNull("status"))
									chopCard.setStatus(chopcardObj
											.getInt("status"));
								if (!chopcardObj.isNull("status_describe"))
									chopCard.setStatusDesc(chopcardObj
											.getString("status_describe"));
								if (!chopcardObj.isNull("is_award"))
									chopCard.setIsAward(chopcardObj
											.getInt("is_award"));
								if (!chopcardObj.isNull("award_time"))
									chopCard.setAwardTime(chopcardObj
											.getLong("award_time"));
								// The three logo sizes are kept as separate strings, and none is
								// filled in from another when it is missing.
								if (!chopcardObj.isNull("logo_file"))
									chopCard.setLogoFile(chopcardObj
											.getString("logo_file"));
								if (!chopcardObj.isNull("logo_file_big"))
									chopCard.setLogoFileBig(chopcardObj
											.getString("logo_file_big"));
								if (!chopcardObj.isNull("logo_file_small"))
									chopCard.setLogoFileSmall(chopcardObj
											.getString("logo_file_small"));
								// task_code appears at three levels: on the card, on each product
								// and on each child card. Each level keeps its own copy.
								if (!chopcardObj.isNull("task_code"))
									chopCard.setTaskCode(chopcardObj
											.getString("task_code"));
								// award_list is an object, not an array. Its top-level flags go
								// onto the ChopCard itself, and only its award array becomes Award
								// objects.
								if (!chopcardObj.isNull("award_list")) {
									JSONObject awardListObj = chopcardObj
											.getJSONObject("award_list");
									// isshop, point and starrypoint are stored on the card as
									// integers; remark is free text.
									if (!awardListObj.isNull("isshop"))
										chopCard.setIsShopAward(awardListObj
												.getInt("isshop"));
									if (!awardListObj.isNull("point"))
										chopCard.setAwardBrandPoint(awardListObj
												.getInt("point"));
									if (!awardListObj.isNull("starrypoint"))
										chopCard.setAwardStarryPoint(awardListObj
												.getInt("starrypoint"));
									if (!awardListObj.isNull("remark"))
										chopCard.setAwardRemark(awardListObj
												.getString("remark"));
									// An award key whose array has no items still calls setAward,
									// with nothing added to the list from Waiter.getEmptyList. A
									// missing award key skips setAward entirely.
									if (!awardListObj.isNull("award")) {
										JSONArray awardArray = awardListObj
												.getJSONArray("award");
										List<Award> awardList = Waiter
												.getEmptyList();
										for (int a = 0; awardArray != null
												&& a < awardArray.length(); a++) {
											JSONObject awardObj = awardArray
													.getJSONObject(a);
											// Award is an inner class of ChopCard, so each
											// instance is created through the card that will own
											// it.
											Award award = chopCard.new Award();
											if (!awardObj.isNull("name"))
												award.setAwardName(awardObj
														.getString("name"));
											if (!awardObj.isNull("type"))
												award.setType(awardObj.getString("type"));
											// An award's price stays a string, unlike products,
											// whose price is converted to float.
											if (!awardObj.isNull("price"))
												award.setMarketPrice(awardObj.getString("price"));
											if (!awardObj.isNull("num"))
												award.setAwardNum(awardObj.getInt("num"));
											if (!awardObj.isNull("img"))
												award.setAwardImage(awardObj
														.getString("img"));
											// The award's promotion, brand user and brand ids are
											// read here and for child awards, but the e-ticket
											// parsers below skip them.
											if (!awardObj
													.isNull("promotion_id"))
												award.setPromotionId(awardObj.getLong("promotion_id"));
											if (!awardObj
													.isNull("brand_user_id"))
												award.setBrandUserId(awardObj.getLong("brand_user_id"));
											if (!awardObj.isNull("brand_id"))
												award.setBrandId(awardObj.getLong("brand_id"));
											// The award's own id is stored as the award product
											// id.
											if (!awardObj.isNull("id"))
												award.setAwardProductId(
														awardObj.getLong("id"));
											awardList.add(award);
										}
										chopCard.setAward(awardList);
									}
								}
								// product_list is an array sitting directly on the entry, unlike
								// award_list, which wraps its array in an object.
								if (!chopcardObj.isNull("product_list")) {
									JSONArray productArray = chopcardObj
											.getJSONArray("product_list");
									List<ChopCardProduct> productList = Waiter
											.getEmptyList();
									for (int p = 0; productArray != null
											&& p < productArray.length(); p++) {
										JSONObject productObj = productArray
												.getJSONObject(p);
										// Products are inner instances bound to the card that owns
										// them, like awards.
										ChopCardProduct product = chopCard.new ChopCardProduct();
										if (!productObj.isNull("rank"))
											product.setRank(productObj
													.getInt("rank"));
										// A product id is read as a long, while the card's own id,
										// promotion_id, is kept as a string.
										if (!productObj.isNull("id"))
											product.setId(productObj
													.getLong("id"));
										if (!productObj.isNull("name"))
											product.setProductName(productObj
													.getString("name"));
										if (!productObj.isNull("img"))
											product.setProductImage(productObj
													.getString("img"));
										// The double from getDouble is narrowed to float, so a
										// price of 19.99 is stored as the nearest float, about
										// 19.9899998.
										if (!productObj.isNull("price"))
											product.setMarketPrice(new Double(
													productObj
															.getDouble("price"))
													.floatValue());
										if (!productObj.isNull("num"))
											product.setNum(productObj
													.getInt("num"));
										// unit is a free-text label copied unchanged beside num;
										// no conversion between units happens here.
										if (!productObj.isNull("unit"))
											product.setUnit(productObj
													.getString("unit"));
										if (!productObj.isNull("market_price"))
											product.setMarketPrice(new Double(
													productObj.getDouble("market_price"))
													.floatValue());
										if (!productObj.isNull("complete_num"))
											product.setCompleteNum(productObj
													.getInt("complete_num"));
										// show is an integer flag copied as sent; this parser
										// never filters products by it, so hidden items still
										// reach the list.
										if (!productObj.isNull("show"))
											product.setShow(productObj
													.getInt("show"));
										if (!productObj.isNull("task_code"))
											product.setTaskCode(productObj
													.getString("task_code"));
										productList.add(product);
									}
									chopCard.setProductList(productList);
								}
								// promotion_set gives one PromotionSet per card. A missing key
								// skips setPromotionSet, as with the other nested blocks.
								if (!chopcardObj.isNull("promotion_set")) {
									JSONObject pSetObj = chopcardObj
											.getJSONObject("promotion_set");
									PromotionSet promotionSet = chopCard.new PromotionSet();
									// Rule values and their *_describe texts are copied in pairs.
									// productnum and complete_num have no text counterpart.
									if (!pSetObj.isNull("activation"))
										promotionSet.setActivation(pSetObj
												.getInt("activation"));
									if (!pSetObj.isNull("activation_describe"))
										promotionSet
												.setActivationDesc(pSetObj
														.getString("activation_describe"));
									if (!pSetObj.isNull("sequence"))
										promotionSet.setSequence(pSetObj
												.getInt("sequence"));
									if (!pSetObj.isNull("sequence_describe"))
										promotionSet.setSequenceDesc(pSetObj
												.getString("sequence_describe"));
									// repeatoneday, bounded and activecollect are integer flags
									// stored as sent; no consistency between them is checked here.
									if (!pSetObj.isNull("repeatoneday"))
										promotionSet.setRepeatOneDay(pSetObj
												.getInt("repeatoneday"));
									if (!pSetObj
											.isNull("repeatoneday_describe"))
										promotionSet
												.setRepeatOneDayDesc(pSetObj
														.getString("repeatoneday_describe"));
									if (!pSetObj.isNull("bounded"))
										promotionSet.setBounded(pSetObj
												.getInt("bounded"));
									if (!pSetObj.isNull("bounded_describe"))
										promotionSet.setBoundedDesc(pSetObj
												.getString("bounded_describe"));
									if (!pSetObj.isNull("show"))
										promotionSet.setShow(pSetObj
												.getInt("show"));
									if (!pSetObj.isNull("show_describe"))
										promotionSet.setShowDesc(pSetObj
												.getString("show_describe"));
									if (!pSetObj.isNull("activecollect"))
										promotionSet
												.setActiveCollect(pSetObj
														.getInt("activecollect"));
									if (!pSetObj
											.isNull("activecollect_describe"))
										promotionSet
												.setActiveCollectDesc(pSetObj
														.getString("activecollect_describe"));
									// productnum comes from the server and is not compared with
									// the size of product_list.
									if (!pSetObj.isNull("productnum"))
										promotionSet.setProductNum(pSetObj
												.getInt("productnum"));
									if (!pSetObj.isNull("complete_num"))
										promotionSet.setCompleteNum(pSetObj
												.getInt("complete_num"));
									// repeatjoin is read only for top-level cards in this method.
									// The child promotion sets and the e-ticket parsers do not
									// read it.
									if (!pSetObj.isNull("repeatjoin"))
										promotionSet.setRepeatJoin(pSetObj
												.getInt("repeatjoin"));
									if (!pSetObj.isNull("repeatjoin_describe"))
										promotionSet
												.setRepeatJoinDesc(pSetObj
														.getString("repeatjoin_describe"));
									chopCard.setPromotionSet(promotionSet);
								}
								// sub_list nests further cards under this one. Each child is
								// parsed with fewer keys than its parent and is not searched for
								// its own sub_list, so nesting stops at one level.
								if (!chopcardObj.isNull("sub_list")) {
									JSONArray subListArray = chopcardObj
											.getJSONArray("sub_list");
									// A fresh ArrayList is created here, so an entry that has the
									// sub_list key always gets a list set, even when the array
									// holds no items.
									ArrayList<ChopCard> subList = new ArrayList<ChopCard>();
									if(subListArray != null) {
										for (int s = 0; s < subListArray.length(); s++) {
											JSONObject subObj = subListArray
													.getJSONObject(s);
											// Each child is a standalone ChopCard; only the Award,
											// PromotionSet and ChopCardProduct objects under it
											// are bound to the child.
											ChopCard subChopCard = new ChopCard();
											// rank is set on child cards only; top-level cards
											// never get a rank from this parser.
											if (!subObj.isNull("rank"))
												subChopCard.setRank(subObj
														.getInt("rank"));
											if (!subObj.isNull("promotion_id"))
												subChopCard
														.setChopcardId(subObj
																.getString("promotion_id"));
											if (!subObj.isNull("name"))
												subChopCard
														.setChopcardName(subObj
																.getString("name"));
											if (!subObj
													.isNull("description"))
												subChopCard.setDescription(subObj
														.getString("description"));
											if (!subObj.isNull("case_type"))
												subChopCard.setCaseType(subObj
														.getInt("case_type"));
											if (!subObj
													.isNull("brand_user_id"))
												subChopCard
														.setBrandUserId(subObj
																.getLong("brand_user_id"));
											// brand_id is set on child cards but not on top-level
											// cards.
											if (!subObj.isNull("brand_id"))
												subChopCard.setBrandId(subObj
														.getLong("brand_id"));
											if (!subObj.isNull("brand_name"))
												subChopCard
														.setBrandName(subObj
																.getString("brand_name"));
											if (!subObj
													.isNull("collect_num"))
												subChopCard
														.setCollectNum(subObj
																.getInt("collect_num"));
											if (!subObj
													.isNull("total_need_num"))
												subChopCard
														.setTotalNeedNum(subObj
																.getInt("total_need_num"));
											if (!subObj.isNull("logo_file"))
												subChopCard.setLogoFile(subObj
														.getString("logo_file"));
											if (!subObj
													.isNull("logo_file_big"))
												subChopCard
														.setLogoFileBig(subObj
																.getString("logo_file_big"));
											if (!subObj
													.isNull("logo_file_small"))
												subChopCard
														.setLogoFileSmall(subObj
																.getString("logo_file_small"));
											if (!subObj.isNull("task_code"))
												subChopCard.setTaskCode(subObj
														.getString("task_code"));
											// For children, only the award array inside award_list
											// is read. isshop, point, starrypoint and remark are
											// ignored at this level.
											if (!subObj.isNull("award_list")) {
												JSONObject subAwardListObj = subObj
														.getJSONObject("award_list");
												if (!subAwardListObj
														.isNull("award")) {
													JSONArray subAwardArray = subAwardListObj
															.getJSONArray("award");
													if(subAwardArray != null) {
														// The child award list is a fresh ArrayList, not one
														// from Waiter.getEmptyList as for top-level cards.
														List<Award> subAwardList = new ArrayList<Award>();
														for (int sa = 0; sa < subAwardArray
																.length(); sa++) {
															JSONObject subAwardObj = subAwardArray
																	.getJSONObject(sa);
															// Each child award is bound to the child card, not
															// to the parent.
															Award subAward = subChopCard.new Award();
															if (!subAwardObj
																	.isNull("promotion_id"))
																subAward.setPromotionId(subAwardObj
																		.getLong("promotion_id"));
															if (!subAwardObj
																	.isNull("brand_user_id"))
																subAward.setBrandUserId(subAwardObj
																		.getLong("brand_user_id"));
															if (!subAwardObj
																	.isNull("brand_id"))
																subAward.setBrandId(subAwardObj
																		.getLong("brand_id"));
															if (!subAwardObj
																	.isNull("casetype")) {
															};
															if (!subAwardObj
																	.isNull("type"))
																subAward.setType(subAwardObj
																		.getString("type"));
															// As at the top level, the award's id becomes the
															// award product id.
															if (!subAwardObj
																	.isNull("id"))
																subAward.setAwardProductId(
																		subAwardObj
																		.getLong("id"));
															if (!subAwardObj
																	.isNull("name"))
																subAward.setAwardName(subAwardObj
																		.getString("name"));
															if (!subAwardObj
																	.isNull("img"))
																subAward.setAwardImage(subAwardObj
																		.getString("img"));
															if (!subAwardObj
																	.isNull("price"))
																subAward.setMarketPrice(subAwardObj
																		.getString("price"));
															if (!subAwardObj
																	.isNull("num"))
																subAward.setAwardNum(subAwardObj
																		.getInt("num"));
															subAwardList
																	.add(subAward);
														}
														subChopCard
																.setAward(subAwardList);
													}
												}
											}
											// The child promotion set reads the same keys as the
											// parent's, except repeatjoin and repeatjoin_describe.
											if (!subObj
													.isNull("promotion_set")) {
												JSONObject subPromotionSetObj = subObj
														.getJSONObject("promotion_set");
												PromotionSet subPromotionSet = subChopCard.new PromotionSet();
												if (!subPromotionSetObj
														.isNull("activation"))
													subPromotionSet
															.setActivation(subPromotionSetObj
																	.getInt("activation"));
												if (!subPromotionSetObj
														.isNull("activation_describe"))
													subPromotionSet
															.setActivationDesc(subPromotionSetObj
																	.getString("activation_describe"));
												if (!subPromotionSetObj
														.isNull("sequence"))
													subPromotionSet
															.setSequence(subPromotionSetObj
																	.getInt("sequence"));
												if (!subPromotionSetObj
														.isNull("sequence_describe"))
													subPromotionSet
															.setSequenceDesc(subPromotionSetObj
																	.getString("sequence_describe"));
												if (!subPromotionSetObj
														.isNull("repeatoneday"))
													subPromotionSet
															.setRepeatOneDay(subPromotionSetObj
																	.getInt("repeatoneday"));
												if (!subPromotionSetObj
														.isNull("repeatoneday_describe"))
													subPromotionSet
															.setRepeatOneDayDesc(subPromotionSetObj
																	.getString("repeatoneday_describe"));
												if (!subPromotionSetObj
														.isNull("bounded"))
													subPromotionSet
															.setBounded(subPromotionSetObj
																	.getInt("bounded"));
												if (!subPromotionSetObj
														.isNull("bounded_describe"))
													subPromotionSet
															.setBoundedDesc(subPromotionSetObj
																	.getString("bounded_describe"));
												if (!subPromotionSetObj
														.isNull("show"))
													subPromotionSet
															.setShow(subPromotionSetObj
																	.getInt("show"));
												if (!subPromotionSetObj
														.isNull("show_describe"))
													subPromotionSet
															.setShowDesc(subPromotionSetObj
																	.getString("show_describe"));
												if (!subPromotionSetObj
														.isNull("activecollect"))
													subPromotionSet
															.setActiveCollect(subPromotionSetObj
																	.getInt("activecollect"));
												if (!subPromotionSetObj
														.isNull("activecollect_describe"))
													subPromotionSet
															.setActiveCollectDesc(subPromotionSetObj
																	.getString("activecollect_describe"));
												if (!subPromotionSetObj
														.isNull("productnum"))
													subPromotionSet
															.setProductNum(subPromotionSetObj
																	.getInt("productnum"));
												if (!subPromotionSetObj
														.isNull("complete_num"))
													subPromotionSet
															.setCompleteNum(subPromotionSetObj
																	.getInt("complete_num"));
												subChopCard
														.setPromotionSet(subPromotionSet);
											}
											if (!subObj
													.isNull("product_list")) {
												JSONArray subProductListArray = subObj
														.getJSONArray("product_list");
												if(subProductListArray != null) {
													// Child products read the same keys as top-level
													// products. new Float(double) narrows the value the
													// same way as the Double-to-float conversion used
													// above.
													List<ChopCardProduct> subProductList = new ArrayList<ChopCardProduct>();
													for (int sp = 0; sp < subProductListArray
															.length(); sp++) {
														JSONObject subProductObj = subProductListArray
																.getJSONObject(sp);
														ChopCardProduct subProduct = subChopCard.new ChopCardProduct();
														if (!subProductObj
																.isNull("rank"))
															subProduct.setRank(subProductObj
																	.getInt("rank"));
														if (!subProductObj
																.isNull("id"))
															subProduct.setId(subProductObj
																	.getLong("id"));
														if (!subProductObj
																.isNull("name"))
															subProduct.setProductName(subProductObj
																	.getString("name"));
														if (!subProductObj
																.isNull("img"))
															subProduct.setProductImage(subProductObj
																	.getString("img"));
														if (!subProductObj
																.isNull("price"))
															subProduct.setMarketPrice(new Float(
																	subProductObj
																			.getDouble("price")));
														if (!subProductObj
																.isNull("num"))
															subProduct.setNum(subProductObj
																	.getInt("num"));
														if (!subProductObj
																.isNull("unit"))
															subProduct.setUnit(subProductObj
																	.getString("unit"));
														if (!subProductObj
																.isNull("market_price"))
															subProduct.setMarketPrice(new Float(
																	subProductObj
																			.getDouble("market_price")));
														if (!subProductObj
																.isNull("complete_num"))
															subProduct.setCompleteNum(subProductObj
																	.getInt("complete_num"));
														if (!subProductObj
																.isNull("show"))
															subProduct.setShow(subProductObj
																	.getInt("show"));
														if (!subProductObj
																.isNull("task_code"))
															subProduct.setTaskCode(subProductObj
																	.getString("task_code"));
														subProductList
																.add(subProduct);
													}
													subChopCard
															.setProductList(subProductList);
												}
											}
											// A child is added even when every optional key is
											// absent, so a sub_list item of {} still yields one
											// ChopCard holding only default values.
											subList.add(subChopCard);
										}
									}
									
									chopCard.setSubList(subList);
								}
								// The same holds at the top level: an empty object still adds a
								// ChopCard, so the list length always equals the array length.
								chopCardList.add(chopCard);
							}
							// The list is published only after every entry has parsed. An
							// exception before this point skips this call.
							ChopCard.setChopcardList(chopCardList);
						}
					} else {
						// Success without obj is reported as -1, the same code used for a body
						// that is not an object.
						return -1;
					}
				} else {
					// The message, if present, replaces any earlier errorMessage. Without one, the
					// earlier text stays, so callers may show a stale message.
					if (!jo.isNull("message"))
						ChopCardService.errorMessage = jo
								.getString("message");
					// Returns the server's own code, so {"codeid":1002} gives 1002. getInt is
					// called again on the same key, which was already known to be present and
					// nonzero.
					return jo.getInt("codeid");
				}
			} else {
				// Non-object text never reaches the JSON parser and never changes errorMessage.
				return -1;
			}
		} catch (Exception ex) {
			throw ex;
		}
		// Reached on success, including a reply whose obj has no list.
		return 0;
	}

	/**
	 * 获取品牌所需要的用户注册信息集
	 */
	public static BrandMemberSet parseGetBrandMemberSet(String returnJson)
			throws Exception {
		// bms stays null unless obj is present. So null is returned for a failing codeid, for a
		// body that does not start with a brace, and for a reply without obj.
		BrandMemberSet bms = null;
		try {
			// A body that does not start with a brace returns null without touching errorMessage.
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				// A missing codeid is not treated as failure; parsing goes on to obj.
				if (!jo.isNull("codeid")) {
					// codeid is read as a string and converted with new Integer, so a non-numeric
					// code such as "ok" throws NumberFormatException, which the catch passes on.
					String codeid = jo.getString("codeid");
					// The decision is left to Waiter.isRight: a negative result ends parsing with
					// null and the message stored, and any other result lets parsing continue.
					if (Waiter.isRight(new Integer(codeid)) < 0) {
						if (!jo.isNull("message"))
							ChopCardService.errorMessage = jo
									.getString("message");
						return null;
					}
				}
				if (!jo.isNull("obj")) {
					bms = new BrandMemberSet();
					JSONObject obj = jo.getJSONObject("obj");
					// branduserid is an array of ids. Each element is read with getLong, so the
					// string "88" becomes 88L; a non-numeric element throws and aborts the parse.
					if (!obj.isNull("branduserid")) {
						JSONArray brandUserIdArray = obj
								.getJSONArray("branduserid");
						if(brandUserIdArray != null) {
							ArrayList<Long> brandUserIdList = new ArrayList<Long>();
							for (int i = 0; i < brandUserIdArray.length(); i++) {
								brandUserIdList.add(brandUserIdArray.getLong(i));
							}
							bms.setBrandUserId(brandUserIdList);
						}
					}
					// Each member field below is an optional object with the same three keys: a
					// name string and integer check and must values. A missing field means its
					// setter is never called.
					if (!obj.isNull("brandmemberset")) {
						JSONObject setObj = obj
								.getJSONObject("brandmemberset");
						if (!setObj.isNull("mobile")) {
							// Each set type is an inner class of BrandMemberSet, so it is created
							// through bms.
							MobileSet ms = bms.new MobileSet();
							JSONObject mObj = setObj.getJSONObject("mobile");
							if (!mObj.isNull("name"))
								ms.setName(mObj.getString("name"));
							if (!mObj.isNull("check"))
								ms.setCheck(mObj.getInt("check"));
							if (!mObj.isNull("must"))
								ms.setMust(mObj.getInt("must"));
							bms.setMobileSet(ms);
						}
						if (!setObj.isNull("realname")) {
							RealNameSet rs = bms.new RealNameSet();
							JSONObject rObj = setObj.getJSONObject("realname");
							if (!rObj.isNull("name"))
								rs.setName(rObj.getString("name"));
							if (!rObj.isNull("check"))
								rs.setCheck(rObj.getInt("check"));
							if (!rObj.isNull("must"))
								rs.setMust(rObj.getInt("must"));
							bms.setRealNameSet(rs);
						}
						if (!setObj.isNull("gender")) {
							GenderSet gs = bms.new GenderSet();
							JSONObject gObj = setObj.getJSONObject("gender");
							if (!gObj.isNull("name"))
								gs.setName(gObj.getString("name"));
							if (!gObj.isNull("check"))
								gs.setCheck(gObj.getInt("check"));
							if (!gObj.isNull("must"))
								gs.setMust(gObj.getInt("must"));
							bms.setGenderSet(gs);
						}
						if (!setObj.isNull("birth")) {
							BirthSet bs = bms.new BirthSet();
							JSONObject bObj = setObj.getJSONObject("birth");
							if (!bObj.isNull("name"))
								bs.setName(bObj.getString("name"));
							if (!bObj.isNull("check"))
								bs.setCheck(bObj.getInt("check"));
							if (!bObj.isNull("must"))
								bs.setMust(bObj.getInt("must"));
							bms.setBirthSet(bs);
						}
						if (!setObj.isNull("city")) {
							CitySet citySet = bms.new CitySet();
							JSONObject cityObj = setObj.getJSONObject("city");
							if (!cityObj.isNull("name"))
								citySet.setName(cityObj.getString("name"));
							if (!cityObj.isNull("check"))
								citySet.setCheck(cityObj.getInt("check"));
							if (!cityObj.isNull("must"))
								citySet.setMust(cityObj.getInt("must"));
							bms.setCitySet(citySet);
						}
						if (!setObj.isNull("address")) {
							AddressSet aSet = bms.new AddressSet();
							JSONObject addressObj = setObj
									.getJSONObject("address");
							if (!addressObj.isNull("name"))
								aSet.setName(addressObj.getString("name"));
							if (!addressObj.isNull("check"))
								aSet.setCheck(addressObj.getInt("check"));
							if (!addressObj.isNull("must"))
								aSet.setMust(addressObj.getInt("must"));
							bms.setAddressSet(aSet);
						}
						if (!setObj.isNull("profession")) {
							ProfessionSet pSet = bms.new ProfessionSet();
							JSONObject pObj = setObj
									.getJSONObject("profession");
							if (!pObj.isNull("name"))
								pSet.setName(pObj.getString("name"));
							if (!pObj.isNull("check"))
								pSet.setCheck(pObj.getInt("check"));
							if (!pObj.isNull("must"))
								pSet.setMust(pObj.getInt("must"));
							bms.setProfessionSet(pSet);
						}
						// certificate is the last set read; any other key inside brandmemberset is
						// ignored.
						if (!setObj.isNull("certificate")) {
							CertificateSet cerSet = bms.new CertificateSet();
							JSONObject cObj = setObj
									.getJSONObject("certificate");
							if (!cObj.isNull("name"))
								cerSet.setName(cObj.getString("name"));
							if (!cObj.isNull("check"))
								cerSet.setCheck(cObj.getInt("check"));
							if (!cObj.isNull("must"))
								cerSet.setMust(cObj.getInt("must"));
							bms.setCertificateSet(cerSet);
						}
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		// Returns null or a BrandMemberSet whose parts depend only on which keys the reply
		// contained.
		return bms;
	}

	/**
	 * 验证卡卷可以领取的道具卡信息
	 */
	public static ArrayList<ChopCard> parseChopCardByEticketUseJson(
			String returnJson) throws JSONException {
		// Unlike parseChopCardList, there is no opening-brace check. The body goes straight to the
		// JSONObject constructor, which throws JSONException for text that is not an object.
		try {
			JSONObject jo = new JSONObject(returnJson);
			// As in parseChopCardList, a missing, null or zero codeid means success.
			if (jo.isNull("codeid") || jo.getInt("codeid") == 0) {
				// Success without obj or without list returns null, the same value as a failure,
				// so null alone does not tell a failed reply from an empty one.
				if (!jo.isNull("obj")) {
					JSONObject obj = jo.getJSONObject("obj");
					if (!obj.isNull("list")) {
						JSONArray chopcardArray = obj.getJSONArray("list");
						// The list is built fresh and returned to the caller; nothing is stored in
						// shared state here.
						ArrayList<ChopCard> list = new ArrayList<ChopCard>();
						for (int c = 0; chopcardArray != null
								&& c < chopcardArray.length(); c++) {
							JSONObject chopcardObj = chopcardArray
									.getJSONObject(c);
							// Entries read the same keys as top-level cards in parseChopCardList,
							// except total_need_num, brand_name, the award id fields, repeatjoin
							// and sub_list.
							ChopCard chopCard = new ChopCard();
							if (!chopcardObj.isNull("promotion_id"))
								chopCard.setChopcardId(chopcardObj
										.getString("promotion_id"));
							if (!chopcardObj.isNull("task_id"))
								chopCard.setTaskId(chopcardObj
										.getString("task_id"));
							if (!chopcardObj.isNull("name"))
								chopCard.setChopcardName(chopcardObj
										.getString("name"));
							if (!chopcardObj.isNull("description"))
								chopCard.setDescription(chopcardObj
										.getString("description"));
							if (!chopcardObj.isNull("total_num"))
								chopCard.setTotalNum(chopcardObj
										.getInt("total_num"));
							if (!chopcardObj.isNull("allot_num"))
								chopCard.setAllotNum(chopcardObj
										.getInt("allot_num"));
							if (!chopcardObj.isNull("promotion_activation"))
								chopCard.setPromotionActivation(chopcardObj
										.getInt("promotion_activation"));
							if (!chopcardObj.isNull("last_time"))
								chopCard.setLastTime(chopcardObj
										.getLong("last_time"));
							if (!chopcardObj.isNull("collect_num"))
								chopCard.setCollectNum(chopcardObj
										.getInt("collect_num"));
							if (!chopcardObj.isNull("remain_num"))
								chopCard.setRemainNum(chopcardObj
										.getInt("remain_num"));
							if (!chopcardObj.isNull("points"))
								chopCard.setPoints(chopcardObj
										.getInt("points"));
							if (!chopcardObj.isNull("points_describe"))
								chopCard.setPointsDesc(chopcardObj
										.getString("points_describe"));
							if (!chopcardObj.isNull("incorporate"))
								chopCard.setIncorporate(chopcardObj
										.getInt("incorporate"));
							if (!chopcardObj.isNull("incorporate_describe"))
								chopCard.setIncorporateDesc(chopcardObj
										.getString("incorporate_describe"));
							if (!chopcardObj.isNull("joined"))
								chopCard.setJoined(chopcardObj.getInt("joined"));
							if (!chopcardObj.isNull("start_time"))
								chopCard.setStartTime(chopcardObj
										.getLong("start_time"));
							if (!chopcardObj.isNull("deadline"))
								chopCard.setDeadline(chopcardObj
										.getLong("deadline"));
							if (!chopcardObj.isNull("brand_user_id"))
								chopCard.setBrandUserId(chopcardObj
										.getLong("brand_user_id"));
							if (!chopcardObj.isNull("case_type"))
								chopCard.setCaseType(chopcardObj
										.getInt("case_type"));
							if (!chopcardObj.isNull("status"))
								chopCard.setStatus(chopcardObj.getInt("status"));
							if (!chopcardObj.isNull("status_describe"))
								chopCard.setStatusDesc(chopcardObj
										.getString("status_describe"));
							if (!chopcardObj.isNull("is_award"))
								chopCard.setIsAward(chopcardObj
										.getInt("is_award"));
							if (!chopcardObj.isNull("award_time"))
								chopCard.setAwardTime(chopcardObj
										.getLong("award_time"));
							if (!chopcardObj.isNull("logo_file"))
								chopCard.setLogoFile(chopcardObj
										.getString("logo_file"));
							if (!chopcardObj.isNull("logo_file_big"))
								chopCard.setLogoFileBig(chopcardObj
										.getString("logo_file_big"));
							if (!chopcardObj.isNull("logo_file_small"))
								chopCard.setLogoFileSmall(chopcardObj
										.getString("logo_file_small"));
							if (!chopcardObj.isNull("task_code"))
								chopCard.setTaskCode(chopcardObj
										.getString("task_code"));
							// award_list has the same shape as in parseChopCardList: card-level
							// flags first, then the award array.
							if (!chopcardObj.isNull("award_list")) {
								JSONObject awardListObj = chopcardObj
										.getJSONObject("award_list");
								if (!awardListObj.isNull("isshop"))
									chopCard.setIsShopAward(awardListObj
											.getInt("isshop"));
								if (!awardListObj.isNull("point"))
									chopCard.setAwardBrandPoint(awardListObj
											.getInt("point"));
								if (!awardListObj.isNull("starrypoint"))
									chopCard.setAwardStarryPoint(awardListObj
											.getInt("starrypoint"));
								if (!awardListObj.isNull("remark"))
									chopCard.setAwardRemark(awardListObj
											.getString("remark"));
								if (!awardListObj.isNull("award")) {
									JSONArray awardArray = awardListObj
											.getJSONArray("award");
									List<Award> awardList = Waiter
											.getEmptyList();
									for (int a = 0; awardArray != null
											&& a < awardArray.length(); a++) {
										JSONObject awardObj = awardArray
												.getJSONObject(a);
										// Award items keep only name, type, price, num and img
										// here.
										Award award = chopCard.new Award();
										if (!awardObj.isNull("name"))
											award.setAwardName(awardObj
													.getString("name"));
										if (!awardObj.isNull("type"))
											award.setType(awardObj
													.getString("type"));
										if (!awardObj.isNull("price"))
											award.setMarketPrice(awardObj
													.getString("price"));
										if (!awardObj.isNull("num"))
											award.setAwardNum(awardObj
													.getInt("num"));
										if (!awardObj.isNull("img"))
											award.setAwardImage(awardObj
													.getString("img"));
										awardList.add(award);
									}
									chopCard.setAward(awardList);
								}
							}
							// Products read the same keys and use the same float narrowing as in
							// parseChopCardList.
							if (!chopcardObj.isNull("product_list")) {
								JSONArray productArray = chopcardObj
										.getJSONArray("product_list");
								List<ChopCardProduct> productList = Waiter
										.getEmptyList();
								for (int p = 0; productArray != null
										&& p < productArray.length(); p++) {
									JSONObject productObj = productArray
											.getJSONObject(p);
									ChopCardProduct product = chopCard.new ChopCardProduct();
									if (!productObj.isNull("rank"))
										product.setRank(productObj
												.getInt("rank"));
									if (!productObj.isNull("id"))
										product.setId(productObj.getLong("id"));
									if (!productObj.isNull("name"))
										product.setProductName(productObj
												.getString("name"));
									if (!productObj.isNull("img"))
										product.setProductImage(productObj
												.getString("img"));
									if (!productObj.isNull("price"))
										product.setMarketPrice(new Double(
												productObj.getDouble("price"))
												.floatValue());
									if (!productObj.isNull("num"))
										product.setNum(productObj
												.getInt("num"));
									if (!productObj.isNull("unit"))
										product.setUnit(productObj
												.getString("unit"));
									if (!productObj.isNull("market_price"))
										product.setMarketPrice(new Double(
												productObj
														.getDouble("market_price"))
												.floatValue());
									if (!productObj.isNull("complete_num"))
										product.setCompleteNum(productObj
												.getInt("complete_num"));
									if (!productObj.isNull("show"))
										product.setShow(productObj
												.getInt("show"));
									if (!productObj.isNull("task_code"))
										product.setTaskCode(productObj
												.getString("task_code"));
									productList.add(product);
								}
								chopCard.setProductList(productList);
							}
							// The promotion set omits repeatjoin and its text, matching the child
							// sets in parseChopCardList.
							if (!chopcardObj.isNull("promotion_set")) {
								JSONObject pSetObj = chopcardObj
										.getJSONObject("promotion_set");
								PromotionSet promotionSet = chopCard.new PromotionSet();
								if (!pSetObj.isNull("activation"))
									promotionSet.setActivation(pSetObj
											.getInt("activation"));
								if (!pSetObj.isNull("activation_describe"))
									promotionSet.setActivationDesc(pSetObj
											.getString("activation_describe"));
								if (!pSetObj.isNull("sequence"))
									promotionSet.setSequence(pSetObj
											.getInt("sequence"));
								if (!pSetObj.isNull("sequence_describe"))
									promotionSet.setSequenceDesc(pSetObj
											.getString("sequence_describe"));
								if (!pSetObj.isNull("repeatoneday"))
									promotionSet.setRepeatOneDay(pSetObj
											.getInt("repeatoneday"));
								if (!pSetObj.isNull("repeatoneday_describe"))
									promotionSet
											.setRepeatOneDayDesc(pSetObj
													.getString("repeatoneday_describe"));
								if (!pSetObj.isNull("bounded"))
									promotionSet.setBounded(pSetObj
											.getInt("bounded"));
								if (!pSetObj.isNull("bounded_describe"))
									promotionSet.setBoundedDesc(pSetObj
											.getString("bounded_describe"));
								if (!pSetObj.isNull("show"))
									promotionSet
											.setShow(pSetObj.getInt("show"));
								if (!pSetObj.isNull("show_describe"))
									promotionSet.setShowDesc(pSetObj
											.getString("show_describe"));
								if (!pSetObj.isNull("activecollect"))
									promotionSet.setActiveCollect(pSetObj
											.getInt("activecollect"));
								if (!pSetObj.isNull("activecollect_describe"))
									promotionSet.setActiveCollectDesc(pSetObj
											.getString("activecollect_describe"));
								if (!pSetObj.isNull("productnum"))
									promotionSet.setProductNum(pSetObj
											.getInt("productnum"));
								if (!pSetObj.isNull("complete_num"))
									promotionSet.setCompleteNum(pSetObj
											.getInt("complete_num"));
								chopCard.setPromotionSet(promotionSet);
							}
							list.add(chopCard);
						}
						// An empty list array returns an empty ArrayList, not null.
						return list;
					}
				}
				// Reached on success without obj or list; errorMessage is left as it was.
				return null;
			} else {
				// The message, if present, overwrites the shared errorMessage before null is
				// returned.
				if (!jo.isNull("message"))
					ChopCardService.errorMessage = jo
							.getString("message");
				return null;
			}
		} catch (JSONException jex) {
			throw jex;
		}
	}
	
	/**
	 * Builds one result from a collect-by-e-ticket reply: a success flag from codeid, at most one
	 * ChopCard from obj.list, and per-ticket outcomes from obj.collectlist. Returns null whenever
	 * obj is missing, even when codeid reported success.
	 */
	public static CollectChopCardByEticketVO parseCollectChopCardByEticketUseJson(String returnJson) throws JSONException {
		try {
			JSONObject jo = new JSONObject(returnJson);
			CollectChopCardByEticketVO resultVO = new CollectChopCardByEticketVO();
			// A missing codeid never calls setSuccessFlag, so the flag keeps the VO's own default.
			// A present code sets it to true only for 0.
			if(!jo.isNull("codeid")) {
				if(jo.getInt("codeid") != 0) {
					resultVO.setSuccessFlag(false);
					if(!jo.isNull("message")) {
						ChopCardService.errorMessage = jo.getString("message");
					}
				} else {
					resultVO.setSuccessFlag(true);
				}
			}
			// obj is parsed whether or not codeid signalled failure, so a failed reply can still
			// carry a card and ticket results.
			if (!jo.isNull("obj")) {
				JSONObject obj = jo.getJSONObject("obj");
				if (!obj.isNull("list")) {
					// chopCard stays null for an empty list, and then setChopCard is not called at
					// all.
					ChopCard chopCard = null;
					JSONArray chopcardArray = obj.getJSONArray("list");
					if (chopcardArray != null && chopcardArray.length() > 0) {
						// Only the first list element is used; for a list [A, B], the VO gets A
						// and B is ignored.
						JSONObject chopcardObj = chopcardArray.getJSONObject(0);
						chopCard = new ChopCard();
						// The card keys read here match the entries of
						// parseChopCardByEticketUseJson.
						if (!chopcardObj.isNull("promotion_id"))
							chopCard.setChopcardId(chopcardObj
									.getString("promotion_id"));
						if (!chopcardObj.isNull("task_id"))
							chopCard.setTaskId(chopcardObj
									.getString("task_id"));
						if (!chopcardObj.isNull("name"))
							chopCard.setChopcardName(chopcardObj
									.getString("name"));
						if (!chopcardObj.isNull("description"))
							chopCard.setDescription(chopcardObj
									.getString("description"));
						if (!chopcardObj.isNull("total_num"))
							chopCard.setTotalNum(chopcardObj
									.getInt("total_num"));
						if (!chopcardObj.isNull("allot_num"))
							chopCard.setAllotNum(chopcardObj
									.getInt("allot_num"));
						if (!chopcardObj.isNull("promotion_activation"))
							chopCard.setPromotionActivation(chopcardObj
									.getInt("promotion_activation"));
						if (!chopcardObj.isNull("last_time"))
							chopCard.setLastTime(chopcardObj
									.getLong("last_time"));
						if (!chopcardObj.isNull("collect_num"))
							chopCard.setCollectNum(chopcardObj
									.getInt("collect_num"));
						if (!chopcardObj.isNull("remain_num"))
							chopCard.setRemainNum(chopcardObj
									.getInt("remain_num"));
						if (!chopcardObj.isNull("points"))
							chopCard.setPoints(chopcardObj
									.getInt("points"));
						if (!chopcardObj.isNull("points_describe"))
							chopCard.setPointsDesc(chopcardObj
									.getString("points_describe"));
						if (!chopcardObj.isNull("incorporate"))
							chopCard.setIncorporate(chopcardObj
									.getInt("incorporate"));
						if (!chopcardObj.isNull("incorporate_describe"))
							chopCard.setIncorporateDesc(chopcardObj
									.getString("incorporate_describe"));
						if (!chopcardObj.isNull("joined"))
							chopCard.setJoined(chopcardObj.getInt("joined"));
						if (!chopcardObj.isNull("start_time"))
							chopCard.setStartTime(chopcardObj
									.getLong("start_time"));
						if (!chopcardObj.isNull("deadline"))
							chopCard.setDeadline(chopcardObj
									.getLong("deadline"));
						if (!chopcardObj.isNull("brand_user_id"))
							chopCard.setBrandUserId(chopcardObj
									.getLong("brand_user_id"));
						if (!chopcardObj.isNull("case_type"))
							chopCard.setCaseType(chopcardObj
									.getInt("case_type"));
						if (!chopcardObj.isNull("status"))
							chopCard.setStatus(chopcardObj.getInt("status"));
						if (!chopcardObj.isNull("status_describe"))
							chopCard.setStatusDesc(chopcardObj
									.getString("status_describe"));
						if (!chopcardObj.isNull("is_award"))
							chopCard.setIsAward(chopcardObj
									.getInt("is_award"));
						if (!chopcardObj.isNull("award_time"))
							chopCard.setAwardTime(chopcardObj
									.getLong("award_time"));
						if (!chopcardObj.isNull("logo_file"))
							chopCard.setLogoFile(chopcardObj
									.getString("logo_file"));
						if (!chopcardObj.isNull("logo_file_big"))
							chopCard.setLogoFileBig(chopcardObj
									.getString("logo_file_big"));
						if (!chopcardObj.isNull("logo_file_small"))
							chopCard.setLogoFileSmall(chopcardObj
									.getString("logo_file_small"));
						if (!chopcardObj.isNull("task_code"))
							chopCard.setTaskCode(chopcardObj
									.getString("task_code"));
						if (!chopcardObj.isNull("award_list")) {
							JSONObject awardListObj = chopcardObj
									.getJSONObject("award_list");
							if (!awardListObj.isNull("isshop"))
								chopCard.setIsShopAward(awardListObj
										.getInt("isshop"));
							if (!awardListObj.isNull("point"))
								chopCard.setAwardBrandPoint(awardListObj
										.getInt("point"));
							if (!awardListObj.isNull("starrypoint"))
								chopCard.setAwardStarryPoint(awardListObj
										.getInt("starrypoint"));
							if (!awardListObj.isNull("remark"))
								chopCard.setAwardRemark(awardListObj
										.getString("remark"));
							if (!awardListObj.isNull("award")) {
								JSONArray awardArray = awardListObj
										.getJSONArray("award");
								List<Award> awardList = Waiter
										.getEmptyList();
								for (int a = 0; awardArray != null
										&& a < awardArray.length(); a++) {
									JSONObject awardObj = awardArray
											.getJSONObject(a);
									// Awards are bound to this card and keep only name, type,
									// price, num and img.
									Award award = chopCard.new Award();
									if (!awardObj.isNull("name"))
										award.setAwardName(awardObj
												.getString("name"));
									if (!awardObj.isNull("type"))
										award.setType(awardObj
												.getString("type"));
									if (!awardObj.isNull("price"))
										award.setMarketPrice(awardObj
												.getString("price"));
									if (!awardObj.isNull("num"))
										award.setAwardNum(awardObj
												.getInt("num"));
									if (!awardObj.isNull("img"))
										award.setAwardImage(awardObj
												.getString("img"));
									awardList.add(award);
								}
								chopCard.setAward(awardList);
							}
						}
						if (!chopcardObj.isNull("product_list")) {
							JSONArray productArray = chopcardObj
									.getJSONArray("product_list");
							List<ChopCardProduct> productList = Waiter
									.getEmptyList();
							for (int p = 0; productArray != null
									&& p < productArray.length(); p++) {
								JSONObject productObj = productArray
										.getJSONObject(p);
								// Products use the same keys and float narrowing as the other
								// parsers.
								ChopCardProduct product = chopCard.new ChopCardProduct();
								if (!productObj.isNull("rank"))
									product.setRank(productObj
											.getInt("rank"));
								if (!productObj.isNull("id"))
									product.setId(productObj.getLong("id"));
								if (!productObj.isNull("name"))
									product.setProductName(productObj
											.getString("name"));
								if (!productObj.isNull("img"))
									product.setProductImage(productObj
											.getString("img"));
								if (!productObj.isNull("price"))
									product.setMarketPrice(new Double(
											productObj.getDouble("price"))
											.floatValue());
								if (!productObj.isNull("num"))
									product.setNum(productObj
											.getInt("num"));
								if (!productObj.isNull("unit"))
									product.setUnit(productObj
											.getString("unit"));
								if (!productObj.isNull("market_price"))
									product.setMarketPrice(new Double(
											productObj.getDouble("market_price"))
											.floatValue());
								if (!productObj.isNull("complete_num"))
									product.setCompleteNum(productObj
											.getInt("complete_num"));
								if (!productObj.isNull("show"))
									product.setShow(productObj
											.getInt("show"));
								if (!productObj.isNull("task_code"))
									product.setTaskCode(productObj
											.getString("task_code"));
								productList.add(product);
							}
							chopCard.setProductList(productList);
						}
						if (!chopcardObj.isNull("promotion_set")) {
							JSONObject pSetObj = chopcardObj
									.getJSONObject("promotion_set");
							PromotionSet promotionSet = chopCard.new PromotionSet();
							if (!pSetObj.isNull("activation"))
								promotionSet.setActivation(pSetObj
										.getInt("activation"));
							if (!pSetObj.isNull("activation_describe"))
								promotionSet.setActivationDesc(pSetObj
										.getString("activation_describe"));
							if (!pSetObj.isNull("sequence"))
								promotionSet.setSequence(pSetObj
										.getInt("sequence"));
							if (!pSetObj.isNull("sequence_describe"))
								promotionSet.setSequenceDesc(pSetObj
										.getString("sequence_describe"));
							if (!pSetObj.isNull("repeatoneday"))
								promotionSet.setRepeatOneDay(pSetObj
										.getInt("repeatoneday"));
							if (!pSetObj.isNull("repeatoneday_describe"))
								promotionSet
										.setRepeatOneDayDesc(pSetObj
												.getString("repeatoneday_describe"));
							if (!pSetObj.isNull("bounded"))
								promotionSet.setBounded(pSetObj
										.getInt("bounded"));
							if (!pSetObj.isNull("bounded_describe"))
								promotionSet.setBoundedDesc(pSetObj
										.getString("bounded_describe"));
							if (!pSetObj.isNull("show"))
								promotionSet
										.setShow(pSetObj.getInt("show"));
							if (!pSetObj.isNull("show_describe"))
								promotionSet.setShowDesc(pSetObj
										.getString("show_describe"));
							if (!pSetObj.isNull("activecollect"))
								promotionSet.setActiveCollect(pSetObj
										.getInt("activecollect"));
							if (!pSetObj.isNull("activecollect_describe"))
								promotionSet.setActiveCollectDesc(pSetObj
										.getString("activecollect_describe"));
							if (!pSetObj.isNull("productnum"))
								promotionSet.setProductNum(pSetObj
										.getInt("productnum"));
							if (!pSetObj.isNull("complete_num"))
								promotionSet.setCompleteNum(pSetObj
										.getInt("complete_num"));
							chopCard.setPromotionSet(promotionSet);
						}
						resultVO.setChopCard(chopCard);
					}
				}
				// collectlist is an object holding counters and an eticketlist array. The counters
				// are copied as sent and never checked against the array length.
				if (!obj.isNull("collectlist")) {
					JSONObject collectObj = obj.getJSONObject("collectlist");
					CollectChopCardResult collectResult = new CollectChopCardResult();
					if (!collectObj.isNull("eticket_count")) {
						collectResult.setEticketCount(collectObj.getInt("eticket_count"));
					}
					if (!collectObj.isNull("collect_count")) {
						collectResult.setCollectCount(collectObj.getInt("collect_count"));
					}
					if (!collectObj.isNull("remain_count")) {
						collectResult.setRemainCount(collectObj.getInt("remain_count"));
					}
					if(!collectObj.isNull("eticketlist")) {
						JSONArray eticketArray = collectObj.getJSONArray("eticketlist");
						// Each eticketlist item becomes one EticketCollectResult in array order,
						// so index i of the list matches item i of the JSON.
						ArrayList<EticketCollectResult> eticketReslutList = new ArrayList<EticketCollectResult>();
						for(int i = 0; eticketArray != null && i < eticketArray.length(); i++) {
							// This uses get with a cast instead of getJSONObject, so an item that
							// is not an object fails with ClassCastException, which propagates as
							// an unchecked exception rather than a JSONException.
							JSONObject eticketObj = (JSONObject)eticketArray.get(i);
							// Each ticket result is an inner instance bound to collectResult.
							EticketCollectResult eticketResult = collectResult.new EticketCollectResult();
							// Per ticket, the id is read as a long, the status as an integer and
							// the message as text; each is optional.
							if(!eticketObj.isNull("eticket_id")) {
								eticketResult.setEticketId(eticketObj.getLong("eticket_id"));
							}
							if(!eticketObj.isNull("collect_status")) {
								eticketResult.setCollectStatus(eticketObj.getInt("collect_status"));
							}
							if(!eticketObj.isNull("collect_message")) {
								eticketResult.setCollectMessage(eticketObj.getString("collect_message"));
							}
							eticketReslutList.add(eticketResult);
						}
						collectResult.setEticketReslutList(eticketReslutList);
					}
					resultVO.setCollectResult(collectResult);
				}
			} else {
				// A reply without obj returns null even though the codeid check above may already
				// have updated errorMessage.
				resultVO = null;
			}
			return resultVO;
		} catch (JSONException jex) {
			throw jex;
		}
	}

	/**
	 * 参与道具活动
	 */
	public static JoinChopCardReturnVO parseJoinChopCardJson(String returnJson) throws Exception {
		// There is no brace check and no catch: a body that is not a JSON object throws
		// JSONException straight to the caller.
		JSONObject jo = new JSONObject(returnJson);
		// A VO is returned for any parseable object, even one with none of the expected keys.
		JoinChopCardReturnVO vo = new JoinChopCardReturnVO();
		// errorMessage changes only for a nonzero code that has a message. The code itself,
		// including 0, is stored on the VO for the caller to check.
		if(!jo.isNull("codeid")) {
			if(jo.getInt("codeid") != 0) {
				if(!jo.isNull("message")) {
					ChopCardService.errorMessage = jo.getString("message");
				}
			}
			vo.setCodeId(jo.getInt("codeid"));
		}
		// id and brand_user_id are read from the top level, not from an obj wrapper as in the
		// other parsers.
		if(!jo.isNull("id")) {
			vo.setChopCardId(jo.getString("id"));
		}
		if(!jo.isNull("brand_user_id")) {
			// When present, brand_user_id must be an array; a single scalar value makes
			// getJSONArray throw.
			JSONArray brandUserIdArray = jo.getJSONArray("brand_user_id");
			if(brandUserIdArray != null) {
				// Ids are kept as strings here, whereas parseGetBrandMemberSet reads its brand ids
				// as Long values.
				ArrayList<String> brandUserIdList = new ArrayList<String>();
				for(int i = 0; i < brandUserIdArray.length(); i++) {
					brandUserIdList.add(brandUserIdArray.getString(i));
				}
				vo.setBrandUserIdList(brandUserIdList);
			}
		}
		return vo;
	}
	
	/**
	 * Reduces a reply to a status code: 0 for codeid 0, the codeid itself for any other value, and
	 * -1 when the body does not start with a brace or has no codeid. For
	 * {"codeid":3,"message":"m"}, it stores "m" in errorMessage and returns 3.
	 */
	public static int parseDefaultJson(String returnJson) throws Exception {
		try {
			// As in parseChopCardList, leading whitespace or a bare array fails this check and
			// gives -1.
			if (returnJson.startsWith("{")) {
				JSONObject jo = new JSONObject(returnJson);
				if (!jo.isNull("codeid")) {
					// A zero code returns at once without touching errorMessage, so a message left
					// by an earlier failure stays in the shared field.
					if (jo.getInt("codeid") == 0)
						return 0;
					else {
						if (!jo.isNull("message"))
							ChopCardService.errorMessage = jo
									.getString("message");
						// The nonzero code is returned as sent, so a server code of -1 reads the
						// same as the local -1 below.
						return jo.getInt("codeid");
					}
				}
			}
			// Reached for text that is not an object and for an object without codeid.
			return -1;
		} catch (Exception e) {
			throw e;
		}
	}

}
