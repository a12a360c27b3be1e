/*
 * Plain stand-in for the backend's store card calls of the app's service/EticketService (the
 * user's store cards by date and by brand, and one card's usage history). Replies follow the
 * shapes dho/EticketDHO reads. Each seed "storecards" item is one card; a card's balance comes
 * from its product (init_money / init_count) less the uses in its "history".
 */
package com.drarolia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreCardApi implements Api {

	static final String EXPIRED = "已过期";
	static final String EXPIRING = "即将过期";

	@Override
	public void register(StubServer server) {
		server.route("/mapieticket_v2/get_user_store_card_list", this::listByDate);
		server.route("/mapieticket_v2/get_user_store_card_list_by_brand", this::listByBrand);
		server.route("/mapieticket_v2/get_store_card_use_history", this::history);
	}

	/**
	 * obj{count, list[STORECARD]}: the user's cards, newest purchase first, one item per order and
	 * promotion product; branduserid and storeid narrow it to a brand and to cards usable at a
	 * store; with "expired" (days), cards whose deadline passed longer ago are left out.
	 */
	private Reply listByDate(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Long brandUserId = req.longParam("branduserid");
		Long storeId = req.longParam("storeid");
		Integer expiredDays = req.intParam("expired");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int count = 0;
		for (List<Map<String, Object>> group : groups(req.state, user)) {
			if (expiredDays != null) {
				long oldest = State.now() - expiredDays * State.DAY;
				group.removeIf(card -> {
					Long deadline = req.state.time(card, "deadline_days");
					return deadline != null && deadline < oldest;
				});
				if (group.isEmpty()) {
					continue;
				}
			}
			Map<String, Object> brand = brandOf(req.state, group.get(0));
			if (brandUserId != null && (brand == null || !State.same(brand.get("brand_user_id"), brandUserId))) {
				continue;
			}
			Map<String, Object> promotion = req.state.promotion(Json.l(group.get(0).get("promotion_id")));
			if (storeId != null && (promotion == null || !State.contains(promotion, "store_ids", storeId))) {
				continue;
			}
			list.add(cardItem(req.state, group));
			count += group.size();
		}
		return Reply.ok(Json.obj("count", count, "list", list));
	}

	/** obj{count, list[{brand_user_id, brand_name, count, card_list[STORECARD]}]}, brands in list order. */
	private Reply listByBrand(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<Object, Map<String, Object>> brands = new LinkedHashMap<Object, Map<String, Object>>();
		int count = 0;
		for (List<Map<String, Object>> group : groups(req.state, user)) {
			Map<String, Object> brand = brandOf(req.state, group.get(0));
			Object key = brand == null ? null : brand.get("id");
			Map<String, Object> entry = brands.get(key);
			if (entry == null) {
				entry = Json.obj("brand_user_id", brand == null ? null : brand.get("brand_user_id"),
						"brand_name", brand == null ? null : brand.get("name"),
						"count", 0, "card_list", new ArrayList<Object>());
				brands.put(key, entry);
			}
			entry.put("count", Json.l(entry.get("count")) + group.size());
			Json.list(entry.get("card_list")).add(cardItem(req.state, group));
			count += group.size();
		}
		return Reply.ok(Json.obj("count", count, "list", new ArrayList<Object>(brands.values())));
	}

	/**
	 * obj{count, list[...]}: the uses of one of the user's cards (cardid = the card's detail id),
	 * newest first, one page of pagesize rows; each row carries the balance left after that use.
	 */
	private Reply history(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		long cardId = req.requireLong("cardid");
		Map<String, Object> card = req.state.storecard(cardId);
		if (card == null || !State.same(card.get("user_id"), user.get("id"))) {
			throw new Refused(Reply.CODE_NOT_FOUND, "没有这张消费卡");
		}
		Integer pageIndex = req.intParam("pageindex");
		Integer pageSize = req.intParam("pagesize");
		int page = pageIndex == null || pageIndex < 1 ? 1 : pageIndex;
		int size = pageSize == null || pageSize < 1 ? 20 : pageSize;

		Map<String, Object> product = req.state.product(Json.l(card.get("product_id")));
		List<Map<String, Object>> uses = new ArrayList<Map<String, Object>>(Json.maps(card.get("history")));
		uses.sort(Comparator.comparingDouble(use -> Json.d(use.get("days"))));
		double money = number(product, "init_money");
		long times = (long) number(product, "init_count");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> use : uses) {
			money -= number(use, "used_money");
			times -= (long) number(use, "used_count");
			Map<String, Object> store = req.state.store(Json.l(use.get("store_id")));
			Long time = req.state.time(use, "days");
			rows.add(0, Json.obj(
					"history_id", String.valueOf(use.get("id")),
					"card_id", card.get("id"),
					"card_type", product == null ? null : product.get("card_type"),
					"used_count", use.get("used_count"),
					"used_money", use.get("used_money"),
					"remain_count", times,
					"remain_money", money,
					"use_time", time,
					"use_time_describe", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)),
					"store_id", use.get("store_id"),
					"store_name", store == null ? null : store.get("name")));
		}
		int from = Math.min((page - 1) * size, rows.size());
		int to = Math.min(from + size, rows.size());
		return Reply.ok(Json.obj("count", rows.size(), "list", new ArrayList<Object>(rows.subList(from, to))));
	}

	/**
	 * The store's till takes a card by its number (what its 2D code carries): a money card pays
	 * amount from its balance, a times card gives one use. The use joins the card's history, at the
	 * first store of the card's campaign. Null when no card has that number.
	 */
	static Reply scan(State state, String cardNo, Double amount) throws Refused {
		Map<String, Object> card = State.first(state.storecards(), "card_no", cardNo);
		if (card == null) {
			return null;
		}
		if (EXPIRED.equals(status(state, card))) {
			throw new Refused(TillApi.CODE_REFUSED, "消费卡已过期");
		}
		Map<String, Object> product = state.product(Json.l(card.get("product_id")));
		Map<String, Object> balance = detailItem(state, product, card, null);
		boolean money = State.same(product.get("card_type"), 1);
		if (money && (amount == null || amount <= 0)) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请给出金额卡的消费金额: amount");
		}
		if (money ? amount > Json.d(balance.get("remain_money")) : Json.l(balance.get("remain_count")) < 1) {
			throw new Refused(TillApi.CODE_REFUSED, "消费卡余额不足");
		}
		List<Object> stores = Json.list(state.promotion(Json.l(card.get("promotion_id"))).get("store_ids"));
		Json.list(card.get("history")).add(Json.obj(
				"id", state.nextId(),
				"store_id", stores.get(0),
				"days", (double) (State.now() - state.startTime) / State.DAY,
				"used_money", money ? amount : 0.0,
				"used_count", money ? 0L : 1L));
		balance = detailItem(state, product, card, null);
		return Reply.json(Reply.envelope(0, "消费成功", Json.obj(
				"remain_money", balance.get("remain_money"), "remain_count", balance.get("remain_count"))));
	}

	// ---------------------------------------------------------------- shapes

	/** The user's cards grouped by order and promotion product, newest purchase first. */
	static List<List<Map<String, Object>>> groups(State state, Map<String, Object> user) {
		List<Map<String, Object>> cards = State.where(state.storecards(), "user_id", user.get("id"));
		cards.sort(Comparator.comparingDouble((Map<String, Object> card) -> Json.d(card.get("buy_days"))).reversed());
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> card : cards) {
			String key = card.get("order_id") + "/" + card.get("promotion_product_id");
			groups.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>()).add(card);
		}
		return new ArrayList<List<Map<String, Object>>>(groups.values());
	}

	static Map<String, Object> brandOf(State state, Map<String, Object> card) {
		Map<String, Object> product = state.product(Json.l(card.get("product_id")));
		return product == null ? null : state.brand(Json.l(product.get("brand_id")));
	}

	/** One STORECARD item: the product's card terms, the order, and a detail per card. */
	static Map<String, Object> cardItem(State state, List<Map<String, Object>> group) {
		Map<String, Object> first = group.get(0);
		Map<String, Object> product = state.product(Json.l(first.get("product_id")));
		Map<String, Object> order = state.order(Json.l(first.get("order_id")));
		Map<String, Object> promotionProduct = ShowSetApi.promotionProduct(state, first.get("promotion_id"), first.get("promotion_product_id"));
		Long created = state.time(first, "buy_days");
		List<Object> details = new ArrayList<Object>();
		boolean allExpired = true;
		boolean anyExpiring = false;
		for (Map<String, Object> card : group) {
			String status = status(state, card);
			allExpired &= EXPIRED.equals(status);
			anyExpiring |= EXPIRING.equals(status);
			details.add(detailItem(state, product, card, status));
		}
		return Json.obj(
				"card_name", product == null ? null : product.get("name"),
				"price", promotionProduct == null ? null : promotionProduct.get("price"),
				"market_price", product == null ? null : String.valueOf(product.get("market_price")),
				"order_sn", order == null ? null : order.get("sn"),
				"order_id", first.get("order_id") == null ? null : String.valueOf(first.get("order_id")),
				"promotion_product_id", String.valueOf(first.get("promotion_product_id")),
				"goods_id", first.get("product_id"),
				"promotion_id", first.get("promotion_id"),
				"goods_img", product == null ? null : state.imgBase(product.get("image")),
				"validate_days", product == null ? null : product.get("validate_days"),
				"card_type", product == null ? null : product.get("card_type"),
				"card_type_describe", product == null ? null : product.get("card_type_describe"),
				"init_money", product == null ? null : product.get("init_money"),
				"init_count", product == null ? null : product.get("init_count"),
				"status_describe", allExpired ? EXPIRED : anyExpiring ? EXPIRING : null,
				"count", group.size(),
				"create_time", created,
				"create_time_describe", created == null ? null : day(created),
				"detail_list", details);
	}

	private static Map<String, Object> detailItem(State state, Map<String, Object> product, Map<String, Object> card, String status) {
		Long start = state.time(card, "start_days");
		Long deadline = state.time(card, "deadline_days");
		double usedMoney = 0;
		long usedCount = 0;
		for (Map<String, Object> use : Json.maps(card.get("history"))) {
			usedMoney += number(use, "used_money");
			usedCount += (long) number(use, "used_count");
		}
		return Json.obj(
				"id", String.valueOf(card.get("id")),
				"code_id", card.get("card_no"),
				"card_no", card.get("card_no"),
				"task_code", state.img("qr_" + card.get("card_no")),
				"date_type", product == null ? null : product.get("date_type"),
				"date_type_describe", (start == null ? "" : day(start)) + "至" + (deadline == null ? "" : day(deadline)),
				"start_time", start,
				"deadline", deadline,
				"used_money", usedMoney,
				"remain_money", number(product, "init_money") - usedMoney,
				"used_count", usedCount,
				"remain_count", (long) number(product, "init_count") - usedCount,
				"status_describe", status);
	}

	/** EXPIRED past the deadline, EXPIRING within ShowSetApi.EXPIRING_DAYS of it, else null. */
	private static String status(State state, Map<String, Object> card) {
		Long deadline = state.time(card, "deadline_days");
		long now = State.now();
		if (deadline == null) {
			return null;
		}
		if (deadline <= now) {
			return EXPIRED;
		}
		return deadline <= now + ShowSetApi.EXPIRING_DAYS * State.DAY ? EXPIRING : null;
	}

	private static double number(Map<String, Object> item, String key) {
		Double value = item == null ? null : Json.d(item.get(key));
		return value == null ? 0 : value;
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
