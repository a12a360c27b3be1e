/*
 * Plain stand-in for the backend's display-setting service: the calls of the app's
 * service/ShowSetService (the product category list and the pop-up info of the user's coupons and
 * e-tickets that expire soon). Replies follow the shapes dho/ShowSetDHO reads.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShowSetApi implements Api {

	/** "Expiring" means within this many days (the app's own tip uses 7 days too). */
	static final int EXPIRING_DAYS = 7;

	@Override
	public void register(StubServer server) {
		server.route("/mapishowset_v2/get_product_type_list", this::productTypes);
		server.route("/mapishowset_v2/get_pop_info", this::popInfo);
	}

	/** obj.list[]{type, type_name, sub_list[]{sub_type, sub_type_name}} from the seed categories. */
	private Reply productTypes(Req req) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> category : req.state.list("categories")) {
			List<Object> subs = new ArrayList<Object>();
			for (Map<String, Object> sub : Json.maps(category.get("sub_list"))) {
				subs.add(Json.obj("sub_type", sub.get("sub_type"), "sub_type_name", sub.get("sub_type_name")));
			}
			list.add(Json.obj("type", category.get("type"), "type_name", category.get("type_name"), "sub_list", subs));
		}
		return Reply.ok(Json.obj("list", list));
	}

	/**
	 * The user's coupons with uses left and unused e-tickets whose deadline is still ahead but
	 * within EXPIRING_DAYS.
	 */
	private Reply popInfo(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		long now = State.now();
		long limit = now + EXPIRING_DAYS * State.DAY;

		List<Object> coupons = new ArrayList<Object>();
		for (Map<String, Object> code : State.where(state.couponCodes(), "user_id", user.get("id"))) {
			Map<String, Object> coupon = state.coupon(Json.l(code.get("coupon_id")));
			if (coupon == null) {
				continue;
			}
			Long deadline = state.time(coupon, "deadline_days");
			if (usableNum(coupon, code) > 0 && deadline != null && deadline > now && deadline <= limit) {
				coupons.add(couponItem(state, coupon, code));
			}
		}

		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> ticket : State.where(state.etickets(), "user_id", user.get("id"))) {
			Long deadline = state.time(ticket, "deadline_days");
			if (Json.l(ticket.get("status")) != 1 && deadline != null && deadline > now && deadline <= limit) {
				String key = ticket.get("order_id") + "/" + ticket.get("promotion_product_id") + "/" + deadline;
				groups.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>()).add(ticket);
			}
		}
		List<Object> tickets = new ArrayList<Object>();
		for (List<Map<String, Object>> group : groups.values()) {
			tickets.add(EticketApi.item(state, group, true));
		}
		return Reply.ok(Json.obj("coupon_list", coupons, "eticket_list", tickets));
	}

	/** Uses left on a held coupon code. */
	static long usableNum(Map<String, Object> coupon, Map<String, Object> code) {
		return CouponApi.useTimes(coupon) - Json.num(code.get("used_num"));
	}

	/** A held coupon in the "my coupon" item shape (note the app's key "image_samll"). */
	static Map<String, Object> couponItem(State state, Map<String, Object> coupon, Map<String, Object> code) {
		Map<String, Object> brand = state.brand(Json.l(coupon.get("brand_id")));
		return Json.obj(
				"coupon_id", coupon.get("id"),
				"code_id", String.valueOf(code.get("id")),
				"brand_name", brand == null ? null : brand.get("name"),
				"description", coupon.get("description"),
				"coupon_name", coupon.get("name"),
				"use_address", useAddress(state, coupon),
				"usable_num", usableNum(coupon, code),
				"used_num", code.get("used_num"),
				"start_time", state.time(coupon, "start_days"),
				"deadline", state.time(coupon, "deadline_days"),
				"code_type", coupon.get("code_type"),
				"image_big", state.img(coupon.get("image")),
				"image_samll", state.imgBase(coupon.get("image")) + "_90.png");
	}

	/** "store name: address" of every store of an item's store_ids, joined by ";". */
	static String useAddress(State state, Map<String, Object> item) {
		StringBuilder text = new StringBuilder();
		Object ids = item.get("store_ids");
		if (ids instanceof List) {
			for (Object id : Json.list(ids)) {
				Map<String, Object> store = state.store(Json.l(id));
				if (store != null) {
					if (text.length() > 0) {
						text.append(';');
					}
					text.append(store.get("name")).append(": ").append(store.get("address"));
				}
			}
		}
		return text.toString();
	}

	/** The promotion product entry (inside its promotion's "products") of a ticket, or null. */
	static Map<String, Object> promotionProduct(State state, Object promotionId, Object promotionProductId) {
		Map<String, Object> promotion = state.promotion(Json.l(promotionId));
		if (promotion == null) {
			return null;
		}
		return State.first(Json.maps(promotion.get("products")), "promotion_product_id", promotionProductId);
	}
}
