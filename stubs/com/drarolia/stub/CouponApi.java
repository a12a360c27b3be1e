/*
 * Plain stand-in for the backend's coupon service: the calls of the app's service/CouponService
 * (a store's coupons, obtaining one, my coupons, using one) and the coupon detail page that
 * CouponDetailDialogBack loads. Replies follow the shapes dho/CouponDHO reads.
 * A coupon (seed "coupons") has a stock (total_num, of which allot_num are handed out), a per-user
 * limit (per_user), uses per obtained code (use_times, default 1) and a code type (0 and 2: a
 * unique code shown as text, 1: a 2D code image, none: used without a code). An obtained coupon
 * is an entry of "coupon_codes" {id, coupon_id, user_id, code, used_num}; shown_num counts the
 * uses opened in the app that the till has not taken yet.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponApi implements Api {

	/** Coupons per page of a store's list. */
	static final int PAGE_SIZE = 10;

	/** use_coupon status: this use went through (MyCouponDetailActivity reads 0 as usable). */
	static final int USE_OK = 0;
	/** use_coupon status: no uses left on the code. */
	static final int USE_USED_UP = 2;
	/** use_coupon status: the coupon's deadline has passed. */
	static final int USE_EXPIRED = 3;

	static final int CODE_SOLD_OUT = 51;
	static final int CODE_LIMIT_REACHED = 52;
	static final int CODE_EXPIRED = 53;

	private static final String DETAIL_PAGE = "/coupon_detail/";

	@Override
	public void register(StubServer server) {
		server.route("/mapicoupon_v2/get_coupon_list_by_storeid", this::storeCoupons);
		server.route("/mapicoupon_v2/obtain_coupon", this::obtain);
		server.route("/mapicoupon_v2/get_coupon_have_list", this::myCoupons);
		server.route("/mapicoupon_v2/use_coupon", this::use);
		server.routePrefix(DETAIL_PAGE, this::detailPage);
	}

	/**
	 * obj{count, list[]}: one page of the coupons a store offers (deadline still ahead), with
	 * is_pickup 1 for those the caller already obtained (always 0 for a guest).
	 */
	private Reply storeCoupons(Req req) throws Refused {
		Map<String, Object> user = req.user();
		State state = req.state;
		long storeId = req.requireLong("storeid");
		if (state.store(storeId) == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "门店不存在");
		}
		Integer page = req.intParam("pageindex");
		int pageIndex = page == null || page < 1 ? 1 : page;

		long now = State.now();
		List<Map<String, Object>> offered = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : state.coupons()) {
			Long deadline = state.time(coupon, "deadline_days");
			if (State.contains(coupon, "store_ids", storeId) && (deadline == null || deadline > now)) {
				offered.add(coupon);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = (pageIndex - 1) * PAGE_SIZE; i < offered.size() && i < pageIndex * PAGE_SIZE; i++) {
			Map<String, Object> coupon = offered.get(i);
			long remain = remain(coupon);
			boolean pickedUp = user != null && !held(state, user, coupon).isEmpty();
			list.add(Json.obj(
					"coupon_id", coupon.get("id"),
					"name", coupon.get("name"),
					"description", coupon.get("description"),
					"coupon_detail", state.url(DETAIL_PAGE + coupon.get("id")),
					"total_num", coupon.get("total_num"),
					"allot_num", coupon.get("allot_num"),
					"remain_num", remain,
					"canUse_num", useTimes(coupon),
					"address", ShowSetApi.useAddress(state, coupon),
					"start_time", state.time(coupon, "start_days"),
					"deadline", state.time(coupon, "deadline_days"),
					"code_type", coupon.get("code_type"),
					"big_image_url", state.img(coupon.get("image")),
					"small_image_url", state.imgBase(coupon.get("image")) + "_90.png",
					"status", remain > 0 ? 1 : 0,
					"consume_type_name", coupon.get("consume_type_name"),
					"coupon_form_name", coupon.get("coupon_form_name"),
					"is_pickup", pickedUp ? 1 : 0));
		}
		return Reply.ok(Json.obj("count", offered.size(), "list", list));
	}

	/** Hands one coupon of the stock to the caller, within the per-user limit. */
	private Reply obtain(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> coupon = state.coupon(req.requireLong("couponid"));
		if (coupon == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "优惠券不存在");
		}
		Long deadline = state.time(coupon, "deadline_days");
		if (deadline != null && deadline <= State.now()) {
			throw new Refused(CODE_EXPIRED, "优惠券已过期");
		}
		if (remain(coupon) <= 0) {
			throw new Refused(CODE_SOLD_OUT, "优惠券已领完");
		}
		if (limitReached(state, user, coupon)) {
			throw new Refused(CODE_LIMIT_REACHED, "每人限领" + coupon.get("per_user") + "张");
		}
		Integer codeType = Json.i(coupon.get("code_type"));
		handOut(state, user, coupon, (char) ('A' + (codeType == null ? 3 : codeType)));
		return Reply.ok();
	}

	/** Gives the user a new code of the coupon (the letter, the coupon's id, the code's id) from its stock. */
	static void handOut(State state, Map<String, Object> user, Map<String, Object> coupon, char letter) {
		long id = state.nextId();
		state.couponCodes().add(Json.obj(
				"id", id,
				"coupon_id", coupon.get("id"),
				"user_id", user.get("id"),
				"code", String.format("%c%d%06d", letter, coupon.get("id"), id),
				"used_num", 0L));
		coupon.put("allot_num", Json.num(coupon.get("allot_num")) + 1);
	}

	/**
	 * obj.list[]: the caller's coupons with uses left; with branduserid and storeid only those of
	 * that brand usable at that store (the store pocket).
	 */
	private Reply myCoupons(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Long brandUserId = req.longParam("branduserid");
		Long storeId = req.longParam("storeid");
		Map<String, Object> brand = brandUserId == null ? null : state.brandByUserId(brandUserId);

		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> code : State.where(state.couponCodes(), "user_id", user.get("id"))) {
			Map<String, Object> coupon = state.coupon(Json.l(code.get("coupon_id")));
			if (coupon == null || ShowSetApi.usableNum(coupon, code) <= 0) {
				continue;
			}
			if (brandUserId != null && (brand == null || !State.same(brand.get("id"), coupon.get("brand_id")))) {
				continue;
			}
			if (storeId != null && !State.contains(coupon, "store_ids", storeId)) {
				continue;
			}
			Map<String, Object> item = ShowSetApi.couponItem(state, coupon, code);
			Map<String, Object> store = state.store(storeId != null ? storeId : firstStoreId(coupon));
			item.put("store_name", store == null ? null : store.get("name"));
			list.add(item);
		}
		return Reply.ok(Json.obj("list", list));
	}

	/**
	 * Uses a held code once. obj.couponcode carries the code to show (empty for a coupon without
	 * code) and status 0 when the use went through; a code with no uses left or past its deadline
	 * is not used and gets status 2 or 3.
	 */
	private Reply use(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> code = State.byId(state.couponCodes(), req.requireLong("codeid"));
		Map<String, Object> coupon = code == null ? null : state.coupon(Json.l(code.get("coupon_id")));
		if (coupon == null || !State.same(code.get("user_id"), user.get("id"))) {
			throw new Refused(Reply.CODE_NOT_FOUND, "优惠券不存在");
		}
		Long deadline = state.time(coupon, "deadline_days");
		int status;
		if (ShowSetApi.usableNum(coupon, code) <= 0) {
			status = USE_USED_UP;
		} else if (deadline != null && deadline <= State.now()) {
			status = USE_EXPIRED;
		} else {
			status = USE_OK;
			code.put("used_num", Json.num(code.get("used_num")) + 1);
			code.put("shown_num", Json.num(code.get("shown_num")) + 1);
		}
		Integer codeType = Json.i(coupon.get("code_type"));
		return Reply.ok(Json.obj("couponcode", Json.obj(
				"codeID", String.valueOf(code.get("id")),
				"codeimage", codeType != null && codeType == 1 ? state.img("qr_" + code.get("code")) : null,
				"couponCD", String.valueOf(coupon.get("id")),
				"code", codeType == null ? "" : code.get("code"),
				"canUseNum", ShowSetApi.usableNum(coupon, code),
				"startTime", state.time(coupon, "start_days"),
				"deadline", deadline,
				"usedNum", code.get("used_num"),
				"codeType", codeType,
				"status", status)));
	}

	/**
	 * The store's till reads an obtained coupon's code (shown as text or carried by its 2D code).
	 * A use the holder opened in the app (use_coupon) was counted there, and the till takes it; a
	 * code read without one takes a use itself. Refused past the coupon's deadline, or when no use
	 * is left. Null when no obtained coupon has that code.
	 */
	static Reply scan(State state, String code) throws Refused {
		Map<String, Object> held = State.first(state.couponCodes(), "code", code);
		Map<String, Object> coupon = held == null ? null : state.coupon(Json.l(held.get("coupon_id")));
		if (coupon == null) {
			return null;
		}
		Long deadline = state.time(coupon, "deadline_days");
		if (deadline != null && deadline <= State.now()) {
			throw new Refused(TillApi.CODE_REFUSED, "优惠券已过期");
		}
		if (Json.num(held.get("shown_num")) > 0) {
			held.put("shown_num", Json.num(held.get("shown_num")) - 1);
		} else if (ShowSetApi.usableNum(coupon, held) <= 0) {
			throw new Refused(TillApi.CODE_REFUSED, "优惠券已用完");
		} else {
			held.put("used_num", Json.num(held.get("used_num")) + 1);
		}
		return Reply.json(Reply.envelope(0, "优惠券有效: " + coupon.get("name"), null));
	}

	/** /coupon_detail/<id>: a plain page with the coupon's name, kind and description. */
	private Reply detailPage(Req req) {
		Long id;
		try {
			id = Long.valueOf(req.path.substring(DETAIL_PAGE.length()));
		} catch (NumberFormatException e) {
			id = null;
		}
		Map<String, Object> coupon = id == null ? null : req.state.coupon(id);
		if (coupon == null) {
			return Reply.status(404, "no such coupon");
		}
		return Reply.html("<html><body><h3>" + escape(coupon.get("name")) + "</h3><p>"
				+ escape(coupon.get("coupon_form_name")) + " / " + escape(coupon.get("consume_type_name")) + "</p><p>"
				+ escape(coupon.get("description")) + "</p></body></html>");
	}

	/** Coupons of the stock not yet handed out. */
	static long remain(Map<String, Object> coupon) {
		return Json.num(coupon.get("total_num")) - Json.num(coupon.get("allot_num"));
	}

	static long useTimes(Map<String, Object> coupon) {
		Long times = Json.l(coupon.get("use_times"));
		return times == null ? 1 : times;
	}

	/** Whether the user holds as many codes of the coupon as its per-user limit allows. */
	static boolean limitReached(State state, Map<String, Object> user, Map<String, Object> coupon) {
		Long perUser = Json.l(coupon.get("per_user"));
		return perUser != null && held(state, user, coupon).size() >= perUser;
	}

	/** The codes of a coupon the user obtained. */
	private static List<Map<String, Object>> held(State state, Map<String, Object> user, Map<String, Object> coupon) {
		return State.where(State.where(state.couponCodes(), "user_id", user.get("id")), "coupon_id", coupon.get("id"));
	}

	private static Long firstStoreId(Map<String, Object> coupon) {
		Object ids = coupon.get("store_ids");
		if (ids instanceof List && !Json.list(ids).isEmpty()) {
			return Json.l(Json.list(ids).get(0));
		}
		return null;
	}

	private static String escape(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
