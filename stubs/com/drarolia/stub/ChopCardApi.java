/*
 * Plain stand-in for the backend's chop card (stamp card) service: the calls of the app's
 * service/ChopCardService (a store's cards, taking a card, a brand's member form and joining the
 * brand, my cards, the cards that used e-tickets can stamp and stamping them) and the "where can
 * this card be used" call of service/StoreService. Replies follow the shapes dho/ChopCardDHO (and
 * StoreDHO.parseSearchStore) read.
 *
 * Seed: "chopcards" (the cards a brand offers in some stores; "bounded" 0 = any listed product
 * gives one of total_need_num stamps, 1 = each listed product needs its own "num" stamps;
 * "activation" 1 = the store must activate the card before it takes stamps; "members_only" 1 =
 * only members of the brand, listed in the user's "brand_members", may take it; "points" = brand
 * points, the user's "point", needed to take it), and
 * "user_chopcards" (the cards users hold: collect_num for bounded 0, "done" stamps per product id
 * for bounded 1, "activated"). A used e-ticket ("etickets", status 1) gives one stamp to one
 * card that lists its product; the ticket then carries "chop_collected". The store's till
 * (TillApi) activates and stamps a held card by the code of its 2D code (scan()).
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChopCardApi implements Api {

	/** join_chopcard_promotion: the card cannot be taken (missing, not running, none left); the app shows the message. */
	static final int CODE_JOIN_REFUSED = -1;
	/** join_chopcard_promotion: the user has fewer brand points than the card needs. */
	static final int CODE_POINTS_SHORT = 1;
	/** join_chopcard_promotion: a members-only card and the user is no member of its brand. */
	static final int CODE_MEMBERS_ONLY = 9;
	/** join_chopcard_promotion: the user holds the card already (and may not take it again). */
	static final int CODE_TAKEN = 11;
	/** collect_chopcard_by_eticket_use: none of the e-tickets gave a stamp. */
	static final int CODE_NOT_STAMPED = 12;

	/** collect_status of one e-ticket: no stamp, a stamp, or stamped before. */
	static final int TICKET_REFUSED = 0;
	static final int TICKET_STAMPED = 1;
	static final int TICKET_USED_BEFORE = 9;

	/** A held card's code, K<held id>, or one of its products', K<held id>-<product id>. */
	private static final Pattern HELD_CODE = Pattern.compile("K(\\d+)(?:-(\\d+))?");

	/** The member form fields a brand may ask for, with their default labels. */
	private static final String[][] MEMBER_FIELDS = {
			{"mobile", "手机"}, {"realname", "姓名"}, {"gender", "性别"}, {"birth", "生日"},
			{"city", "城市"}, {"address", "地址"}, {"profession", "职业"}, {"certificate", "身份证"},
	};

	@Override
	public void register(StubServer server) {
		server.route("/mapichopcard_v2/get_chopcard_list_by_store", this::storeCards);
		server.route("/mapichopcard_v2/join_chopcard_promotion", this::join);
		server.route("/mapichopcard_v2/get_chopcard_brand_member_set", this::memberSet);
		server.route("/mapichopcard_v2/join_chopcard_member", this::joinMember);
		server.route("/mapichopcard_v2/get_user_chopcard_by_promotionid", this::myCards);
		server.route("/mapichopcard_v2/get_chopcard_by_eticket_use", this::cardsForEtickets);
		server.route("/mapichopcard_v2/collect_chopcard_by_eticket_use", this::collect);
		server.route("/mapistore_v2/get_use_address", this::useAddress);
	}

	// ---------------------------------------------------------------- a store's cards, taking one

	/** The running cards offered in storeid, each with the caller's progress when held. */
	private Reply storeCards(Req req) throws Refused {
		Map<String, Object> user = req.user();
		Long storeId = req.longParam("storeid");
		State state = req.state;
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> card : state.chopcards()) {
			if (State.contains(card, "store_ids", storeId) && running(state, card)) {
				cards.add(card);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> card : page(cards, req)) {
			list.add(cardObj(state, card, user == null ? null : held(state, user, card)));
		}
		return Reply.ok(Json.obj("count", cards.size(), "list", list));
	}

	/**
	 * Takes the card promotionid. The reply keeps id and brand_user_id at the top level, beside
	 * codeid: -1 refused (with the reason), 11 held already, 9 members only, 1 too few brand
	 * points, 0 taken.
	 */
	private Reply join(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> card = state.chopcard(req.longParam("promotionid"));
		if (card == null) {
			return joinReply(CODE_JOIN_REFUSED, "集章卡不存在", null, null);
		}
		long now = State.now();
		if (state.time(card, "start_days") > now) {
			return joinReply(CODE_JOIN_REFUSED, "集章卡活动尚未开始", card, null);
		}
		if (state.time(card, "deadline_days") < now) {
			return joinReply(CODE_JOIN_REFUSED, "集章卡活动已结束", card, null);
		}
		if (Json.num(card.get("allot_num")) >= Json.num(card.get("total_num"))) {
			return joinReply(CODE_JOIN_REFUSED, "集章卡已经领完了", card, null);
		}
		Map<String, Object> held = held(state, user, card);
		if (held != null && (Json.num(card.get("repeatjoin")) != 1 || collectNum(card, held) < totalNeed(card))) {
			return joinReply(CODE_TAKEN, "您已经领取过该集章卡", card, null);
		}
		Map<String, Object> brand = state.brand(Json.l(card.get("brand_id")));
		if (Json.num(card.get("members_only")) == 1 && !State.contains(user, "brand_members", card.get("brand_id"))) {
			List<Object> brandUserIds = new ArrayList<Object>();
			brandUserIds.add(Json.s(brand.get("brand_user_id")));
			return joinReply(CODE_MEMBERS_ONLY, "需要加入" + brand.get("name") + "的会员", card, brandUserIds);
		}
		if (Json.num(user.get("point")) < Json.num(card.get("points"))) {
			return joinReply(CODE_POINTS_SHORT, "商家积分不足", card, null);
		}
		if (held != null) {
			// A full card that may be taken again starts over.
			state.list("user_chopcards").remove(held);
		}
		state.list("user_chopcards").add(Json.obj(
				"id", state.nextId(),
				"user_id", user.get("id"),
				"chopcard_id", card.get("id"),
				"collect_num", 0L,
				"done", new LinkedHashMap<String, Object>(),
				"join_time", now,
				"is_award", 0L));
		card.put("allot_num", Json.num(card.get("allot_num")) + 1);
		return joinReply(0, "", card, null);
	}

	private static Reply joinReply(int codeid, String message, Map<String, Object> card, List<Object> brandUserIds) {
		Map<String, Object> top = Reply.envelope(codeid, message, null);
		if (card != null) {
			top.put("id", Json.s(card.get("id")));
		}
		if (brandUserIds != null) {
			top.put("brand_user_id", brandUserIds);
		}
		return Reply.json(top);
	}

	// ---------------------------------------------------------------- brand membership

	/**
	 * The member form of the brands branduserid[]: every field, with check 1 when any of the
	 * brands asks for it and must 1 when any needs it.
	 */
	private Reply memberSet(Req req) throws Refused {
		List<Map<String, Object>> brands = brands(req);
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> brand : brands) {
			ids.add(brand.get("brand_user_id"));
		}
		Map<String, Object> sets = new LinkedHashMap<String, Object>();
		for (String[] field : MEMBER_FIELDS) {
			String name = field[1];
			long check = 0;
			long must = 0;
			for (Map<String, Object> brand : brands) {
				Map<String, Object> set = fieldSet(brand, field[0]);
				if (set != null) {
					name = Json.s(set.get("name"));
					check = Math.max(check, Json.num(set.get("check")));
					must = Math.max(must, Json.num(set.get("must")));
				}
			}
			sets.put(field[0], Json.obj("name", name, "check", check, "must", must));
		}
		return Reply.ok(Json.obj("branduserid", ids, "brandmemberset", sets));
	}

	/** Makes the caller a member of the brands branduserid[], once every field they need is filled. */
	private Reply joinMember(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		List<Map<String, Object>> brands = brands(req);
		for (Map<String, Object> brand : brands) {
			for (String[] field : MEMBER_FIELDS) {
				Map<String, Object> set = fieldSet(brand, field[0]);
				if (set != null && Json.num(set.get("check")) == 1 && Json.num(set.get("must")) == 1 && !filled(req, field[0])) {
					throw new Refused(Reply.CODE_BAD_PARAM, set.get("name") + "不能为空");
				}
			}
		}
		List<Object> members = Json.list(user.get("brand_members"));
		if (members == null) {
			members = new ArrayList<Object>();
			user.put("brand_members", members);
		}
		for (Map<String, Object> brand : brands) {
			if (!State.contains(user, "brand_members", brand.get("id"))) {
				members.add(brand.get("id"));
			}
		}
		return Reply.ok();
	}

	/** The brands named by branduserid[]; refused when none is known. */
	private static List<Map<String, Object>> brands(Req req) throws Refused {
		List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
		for (String id : req.params("branduserid[]")) {
			Map<String, Object> brand = req.state.brandByUserId(Json.l(id));
			if (brand != null && !brands.contains(brand)) {
				brands.add(brand);
			}
		}
		if (brands.isEmpty()) {
			throw new Refused(Reply.CODE_NOT_FOUND, "品牌不存在");
		}
		return brands;
	}

	private static Map<String, Object> fieldSet(Map<String, Object> brand, String field) {
		Map<String, Object> sets = Json.map(brand.get("member_set"));
		return sets == null ? null : Json.map(sets.get(field));
	}

	/** Whether the form parameters of a member field arrived non-blank. */
	private static boolean filled(Req req, String field) {
		switch (field) {
		case "birth":
			return req.text("birthyear") != null && req.text("birthmonth") != null && req.text("birthday") != null;
		case "city":
			return req.text("province") != null && req.text("city") != null;
		case "certificate":
			return req.text("certificatenumber") != null;
		default:
			return req.text(field) != null;
		}
	}

	// ---------------------------------------------------------------- my cards, where to use

	/** The caller's cards, newest first; promotionid and taskid narrow it when sent. */
	private Reply myCards(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		String promotionId = req.text("promotionid");
		String taskId = req.text("taskid");
		List<Map<String, Object>> helds = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> held : State.where(state.list("user_chopcards"), "user_id", user.get("id"))) {
			Map<String, Object> card = state.chopcard(Json.l(held.get("chopcard_id")));
			if (card != null && (promotionId == null || State.same(card.get("id"), promotionId))
					&& (taskId == null || State.same(card.get("task_id"), taskId))) {
				helds.add(held);
			}
		}
		helds.sort(Comparator.comparingLong((Map<String, Object> held) -> joinTime(state, held)).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> held : page(helds, req)) {
			list.add(cardObj(state, state.chopcard(Json.l(held.get("chopcard_id"))), held));
		}
		return Reply.ok(Json.obj("count", helds.size(), "list", list));
	}

	/** The stores where card id is offered, in the shape of the store search. */
	private Reply useAddress(Req req) throws Refused {
		State state = req.state;
		Map<String, Object> card = state.chopcard(req.longParam("id"));
		if (card == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "集章卡不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Object storeId : Json.list(card.get("store_ids"))) {
			Map<String, Object> store = state.store(Json.l(storeId));
			if (store != null) {
				list.add(storeObj(state, store));
			}
		}
		return Reply.ok(Json.obj("count", list.size(), "list", list));
	}

	private static Map<String, Object> storeObj(State state, Map<String, Object> store) {
		Map<String, Object> brand = state.brand(Json.l(store.get("brand_id")));
		Map<String, Object> city = state.city(store.get("province_id"), store.get("city_id"));
		String cityName = city == null ? "" : Json.s(city.get("city_name"));
		String areaName = state.areaName(store.get("province_id"), store.get("city_id"), store.get("area_id"));
		String fullAddress = (city == null ? "" : Json.s(city.get("province_name"))) + cityName
				+ (areaName == null ? "" : areaName) + store.get("address");
		return Json.obj(
				"shop_id", store.get("id"),
				"shop_name", store.get("name"),
				"brand_user_id", brand.get("brand_user_id"),
				"brand_id", brand.get("id"),
				"brand_name", brand.get("name"),
				"brand_type", brand.get("type"),
				"city_id", store.get("city_id"),
				"area_id", store.get("area_id"),
				"city_name", cityName,
				"area_name", areaName,
				"address", store.get("address"),
				"full_address", fullAddress,
				"opening_hours", store.get("opening_hours"),
				"phone", store.get("phone"),
				"longitude", store.get("longitude"),
				"latitude", store.get("latitude"));
	}

	// ---------------------------------------------------------------- stamps from used e-tickets

	/** The caller's cards that one of the used, not yet counted e-tickets eticketid[] can stamp. */
	private Reply cardsForEtickets(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		List<Object> productIds = new ArrayList<Object>();
		for (String id : req.params("eticketid[]")) {
			Map<String, Object> ticket = state.eticket(Json.l(id));
			if (ticket != null && State.same(ticket.get("user_id"), user.get("id")) && Json.num(ticket.get("status")) == 1
					&& ticket.get("chop_collected") == null) {
				productIds.add(productOf(state, ticket));
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> held : State.where(state.list("user_chopcards"), "user_id", user.get("id"))) {
			Map<String, Object> card = state.chopcard(Json.l(held.get("chopcard_id")));
			if (card == null || stampRefusal(state, card, held) != null) {
				continue;
			}
			for (Object productId : productIds) {
				if (room(card, held, productId)) {
					list.add(cardObj(state, card, held));
					break;
				}
			}
		}
		return Reply.ok(Json.obj("list", list));
	}

	/**
	 * Stamps card promotionid with each e-ticket of eticketid[] that is used, the caller's, not
	 * counted before and of a product the card still needs. codeid 0 when any ticket stamped,
	 * else CODE_NOT_STAMPED; both carry the card (when held) and each ticket's outcome.
	 */
	private Reply collect(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> card = state.chopcard(req.longParam("promotionid"));
		String taskId = req.text("promotiontaskid");
		if (card != null && taskId != null && !State.same(card.get("task_id"), taskId)) {
			card = null;
		}
		Map<String, Object> held = card == null ? null : held(state, user, card);
		String cardRefusal = card == null ? "集章卡不存在" : held == null ? "您还没有领取该集章卡" : stampRefusal(state, card, held);

		List<String> ids = req.params("eticketid[]");
		List<Object> results = new ArrayList<Object>();
		int stamped = 0;
		for (String id : ids) {
			Map<String, Object> ticket = state.eticket(Json.l(id));
			int status = TICKET_REFUSED;
			String message;
			if (cardRefusal != null) {
				message = cardRefusal;
			} else if (ticket == null || !State.same(ticket.get("user_id"), user.get("id"))) {
				message = "电子票不存在";
			} else if (Json.num(ticket.get("status")) != 1) {
				message = "电子票还没有使用";
			} else if (ticket.get("chop_collected") != null) {
				status = TICKET_USED_BEFORE;
				message = "这张电子票已经集过章了";
			} else if (!listed(card, productOf(state, ticket))) {
				message = "这张电子票的商品不参加此集章卡";
			} else if (!room(card, held, productOf(state, ticket))) {
				message = "此商品的章已经集满了";
			} else {
				stamp(card, held, productOf(state, ticket));
				held.put("last_time", State.now());
				ticket.put("chop_collected", card.get("id"));
				status = TICKET_STAMPED;
				message = "集章成功";
				stamped++;
			}
			results.add(Json.obj("eticket_id", Json.l(id), "collect_status", status, "collect_message", message));
		}
		Map<String, Object> collectList = Json.obj(
				"eticket_count", ids.size(),
				"collect_count", stamped,
				"remain_count", held == null ? null : Math.max(0, totalNeed(card) - collectNum(card, held)),
				"eticketlist", results);
		Map<String, Object> obj = Json.obj("collectlist", collectList);
		if (held != null) {
			List<Object> list = new ArrayList<Object>();
			list.add(cardObj(state, card, held));
			obj.put("list", list);
		}
		return stamped > 0 ? Reply.ok(obj) : Reply.json(Reply.envelope(CODE_NOT_STAMPED, "集章失败", obj));
	}

	/**
	 * The store's till reads a held card's code: the card's code activates a card that needs it,
	 * else gives an unbounded card one stamp; a product's code gives that product one stamp. Null
	 * when no held card has that code.
	 */
	static Reply scan(State state, String code) throws Refused {
		Matcher parts = HELD_CODE.matcher(code);
		Map<String, Object> held = parts.matches() ? State.byId(state.list("user_chopcards"), Long.valueOf(parts.group(1))) : null;
		Map<String, Object> card = held == null ? null : state.chopcard(Json.l(held.get("chopcard_id")));
		if (card == null) {
			return null;
		}
		Long productId = parts.group(2) == null ? null : Long.valueOf(parts.group(2));
		if (productId == null && running(state, card) && Json.num(card.get("activation")) == 1 && Json.num(held.get("activated")) != 1) {
			held.put("activated", 1L);
			return Reply.json(Reply.envelope(0, "集章卡已激活", null));
		}
		String refusal = stampRefusal(state, card, held);
		if (refusal == null && productId == null && bounded(card)) {
			refusal = "请出示要集章的商品的二维码";
		} else if (refusal == null && productId != null && !room(card, held, productId)) {
			refusal = "此商品的章已经集满了";
		}
		if (refusal != null) {
			throw new Refused(TillApi.CODE_REFUSED, refusal);
		}
		stamp(card, held, productId);
		held.put("last_time", State.now());
		return Reply.json(Reply.envelope(0, "集章成功", null));
	}

	/** Why a held card takes no stamp now (not running, not activated, full), or null. */
	private static String stampRefusal(State state, Map<String, Object> card, Map<String, Object> held) {
		if (!running(state, card)) {
			return "集章卡不在有效期内";
		}
		if (Json.num(card.get("activation")) == 1 && Json.num(held.get("activated")) != 1) {
			return "集章卡还没有激活，请先到门店激活";
		}
		if (collectNum(card, held) >= totalNeed(card)) {
			return "集章卡已经集满了";
		}
		return null;
	}

	/** The product an e-ticket is for: its promotion product's product id. */
	private static Object productOf(State state, Map<String, Object> ticket) {
		Map<String, Object> promotion = state.promotion(Json.l(ticket.get("promotion_id")));
		if (promotion == null) {
			return null;
		}
		Map<String, Object> item = State.first(Json.maps(promotion.get("products")), "promotion_product_id",
				ticket.get("promotion_product_id"));
		return item == null ? null : item.get("product_id");
	}

	// ---------------------------------------------------------------- progress

	private static Map<String, Object> held(State state, Map<String, Object> user, Map<String, Object> card) {
		for (Map<String, Object> held : State.where(state.list("user_chopcards"), "user_id", user.get("id"))) {
			if (State.same(held.get("chopcard_id"), card.get("id"))) {
				return held;
			}
		}
		return null;
	}

	private static boolean running(State state, Map<String, Object> card) {
		long now = State.now();
		return state.time(card, "start_days") <= now && now <= state.time(card, "deadline_days");
	}

	private static boolean bounded(Map<String, Object> card) {
		return Json.num(card.get("bounded")) == 1;
	}

	/** Stamps that fill the card: total_need_num, or for a bounded card the sum of its products' num. */
	private static long totalNeed(Map<String, Object> card) {
		if (!bounded(card)) {
			return Json.num(card.get("total_need_num"));
		}
		long total = 0;
		for (Map<String, Object> item : Json.maps(card.get("products"))) {
			total += Json.num(item.get("num"));
		}
		return total;
	}

	private static long collectNum(Map<String, Object> card, Map<String, Object> held) {
		if (held == null) {
			return 0;
		}
		if (!bounded(card)) {
			return Json.num(held.get("collect_num"));
		}
		long total = 0;
		for (Map<String, Object> item : Json.maps(card.get("products"))) {
			total += Math.min(done(held, item.get("product_id")), Json.num(item.get("num")));
		}
		return total;
	}

	private static long done(Map<String, Object> held, Object productId) {
		Map<String, Object> done = held == null ? null : Json.map(held.get("done"));
		return done == null ? 0 : Json.num(done.get(Json.s(productId)));
	}

	private static boolean listed(Map<String, Object> card, Object productId) {
		return productId != null && State.first(Json.maps(card.get("products")), "product_id", productId) != null;
	}

	/** Whether a stamp for productId still fits the held card. */
	private static boolean room(Map<String, Object> card, Map<String, Object> held, Object productId) {
		if (!listed(card, productId) || collectNum(card, held) >= totalNeed(card)) {
			return false;
		}
		if (!bounded(card)) {
			return true;
		}
		Map<String, Object> item = State.first(Json.maps(card.get("products")), "product_id", productId);
		return done(held, productId) < Json.num(item.get("num"));
	}

	private static void stamp(Map<String, Object> card, Map<String, Object> held, Object productId) {
		if (!bounded(card)) {
			held.put("collect_num", Json.num(held.get("collect_num")) + 1);
			return;
		}
		Map<String, Object> done = Json.map(held.get("done"));
		if (done == null) {
			done = new LinkedHashMap<String, Object>();
			held.put("done", done);
		}
		done.put(Json.s(productId), done(held, productId) + 1);
	}

	private static long joinTime(State state, Map<String, Object> held) {
		Long time = Json.l(held.get("join_time"));
		if (time == null) {
			time = state.time(held, "join_days");
		}
		return time == null ? 0 : time;
	}

	// ---------------------------------------------------------------- the card object

	/**
	 * One card as the app's chop card parsers read it, with the holder's progress (held may be
	 * null). Task codes (2D code images) come only while a held card can take a stamp: the
	 * card's, K<held id>, for showing at the store (also to activate it), a product's,
	 * K<held id>-<product id>, while it needs stamps.
	 */
	static Map<String, Object> cardObj(State state, Map<String, Object> card, Map<String, Object> held) {
		Map<String, Object> brand = state.brand(Json.l(card.get("brand_id")));
		long collectNum = collectNum(card, held);
		long totalNeed = totalNeed(card);
		boolean open = held != null && running(state, card) && collectNum < totalNeed;
		boolean stampable = open && (Json.num(card.get("activation")) != 1 || Json.num(held.get("activated")) == 1);
		Object taskId = card.get("task_id");

		Map<String, Object> obj = Json.obj(
				"promotion_id", Json.s(card.get("id")),
				"task_id", Json.s(taskId),
				"name", card.get("name"),
				"description", card.get("description"),
				"case_type", card.get("case_type"),
				"total_num", card.get("total_num"),
				"allot_num", card.get("allot_num"),
				"remain_num", Json.num(card.get("total_num")) - Json.num(card.get("allot_num")),
				"joined", held == null ? 0 : 1,
				"promotion_activation", held != null && Json.num(held.get("activated")) == 1 ? 1 : 0,
				"collect_num", collectNum,
				"total_need_num", totalNeed,
				"points", Json.num(card.get("points")),
				"points_describe", "领取需要" + Json.num(card.get("points")) + "商家积分",
				"start_time", state.time(card, "start_days"),
				"deadline", state.time(card, "deadline_days"),
				"brand_user_id", brand.get("brand_user_id"),
				"brand_name", brand.get("name"),
				"is_award", held == null ? 0 : Json.num(held.get("is_award")),
				"logo_file", state.imgBase(card.get("logo")),
				"logo_file_big", state.img(card.get("logo")),
				"logo_file_small", state.img(card.get("logo")));
		if (held != null && held.get("last_time") != null) {
			obj.put("last_time", held.get("last_time"));
		}
		if (open) {
			obj.put("task_code", state.img("qr_K" + held.get("id")));
		}

		Map<String, Object> award = Json.map(card.get("award"));
		List<Object> awards = new ArrayList<Object>();
		for (Map<String, Object> item : Json.maps(award.get("items"))) {
			awards.add(Json.obj(
					"name", item.get("name"),
					"type", item.get("type"),
					"price", Json.s(item.get("price")),
					"num", item.get("num"),
					"img", state.imgBase(item.get("img")),
					"promotion_id", item.get("promotion_id"),
					"brand_user_id", brand.get("brand_user_id"),
					"brand_id", brand.get("id"),
					"id", item.get("product_id")));
		}
		obj.put("award_list", Json.obj(
				"isshop", awards.isEmpty() ? 1 : 0,
				"point", award.get("point"),
				"starrypoint", award.get("starrypoint"),
				"remark", award.get("remark"),
				"award", awards));

		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> item : Json.maps(card.get("products"))) {
			Object productId = item.get("product_id");
			Map<String, Object> product = state.product(Json.l(productId));
			Map<String, Object> productObj = Json.obj(
					"rank", item.get("rank"),
					"id", productId,
					"name", product.get("name"),
					"img", state.imgBase(product.get("image")),
					"price", product.get("price"),
					"market_price", product.get("market_price"),
					"num", item.get("num"),
					"unit", product.get("unit"),
					"complete_num", bounded(card) ? done(held, productId) : 0);
			if (stampable && room(card, held, productId)) {
				productObj.put("task_code", state.img("qr_K" + held.get("id") + "-" + productId));
			}
			products.add(productObj);
		}
		obj.put("product_list", products);

		long activation = Json.num(card.get("activation"));
		long repeatJoin = Json.num(card.get("repeatjoin"));
		obj.put("promotion_set", Json.obj(
				"activation", activation,
				"activation_describe", activation == 1 ? "领取后需到门店出示二维码激活" : "领取后无需激活",
				"activecollect", 0,
				"activecollect_describe", "激活后的消费开始集章",
				"sequence", 0,
				"sequence_describe", "不限集章顺序",
				"repeatoneday", 1,
				"repeatoneday_describe", "同一天可以多次集章",
				"bounded", bounded(card) ? 1 : 0,
				"bounded_describe", bounded(card) ? "指定商品各自集满" : "任选商品集满" + totalNeed + "章",
				"productnum", totalNeed,
				"complete_num", collectNum,
				"repeatjoin", repeatJoin,
				"repeatjoin_describe", repeatJoin == 1 ? "集满后可以再次领取" : "每人限领一张"));
		return obj;
	}

	// ---------------------------------------------------------------- helpers

	/** One page of items: pageindex from 1, count per page; a count of 0 or less means all. */
	private static <T> List<T> page(List<T> items, Req req) throws Refused {
		Integer pageIndex = req.intParam("pageindex");
		Integer count = req.intParam("count");
		if (count == null || count <= 0) {
			return items;
		}
		int from = Math.max(0, ((pageIndex == null ? 1 : pageIndex) - 1) * count);
		if (from >= items.size()) {
			return new ArrayList<T>();
		}
		return items.subList(from, Math.min(items.size(), from + count));
	}
}
