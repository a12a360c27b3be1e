/*
 * Plain stand-in for the backend's shopping car service: the calls of the app's
 * service/ShoppingCarService (a store's car, add an item, remove items, the count of a store's
 * car). Replies follow the shapes dho/ShoppingCarDHO reads.
 *
 * The car lives in the seed list "shoppingcar": {id, user_id, uuid, store_id, promotion_id,
 * promotion_product_id, num}. A logged-in user's items carry user_id; a guest's carry the uuid the
 * app made at the guest's first add. When a logged-in user loads a car and still sends that uuid
 * (the app does so once, then forgets the uuid), the guest's items join the user's car.
 * A package (promotion band_type 1) is one item without a promotion product; any other promotion
 * is bought product by product.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShoppingCarApi implements Api {

	/** The app shows the item's kind and, after a tab, this; tickets name their show time instead. */
	private static final String VALIDITY = "有效期%d天";

	@Override
	public void register(StubServer server) {
		server.route("/mapishoppingcar_v2/get_shoppingcar_list_by_store", this::list);
		server.route("/mapishoppingcar_v2/add_shoppingcar_item", this::add);
		server.route("/mapishoppingcar_v2/remove_shoppingcar_item", this::remove);
		server.route("/mapishoppingcar_v2/get_shoppingcar_count_by_store", this::count);
	}

	static List<Map<String, Object>> items(State state) {
		return state.list("shoppingcar");
	}

	/** True when the item belongs to the user (when given) or to the guest uuid (when given). */
	static boolean owns(Map<String, Object> item, Map<String, Object> user, String uuid) {
		if (user != null && State.same(item.get("user_id"), user.get("id"))) {
			return true;
		}
		return uuid != null && item.get("user_id") == null && uuid.equals(item.get("uuid"));
	}

	/** obj.list[]: the store's items of the user and, when a uuid comes along, the guest car joined first. */
	private Reply list(Req req) throws Refused {
		Map<String, Object> user = req.user();
		String uuid = req.text("uuid");
		long storeId = req.requireLong("storeid");
		if (user != null && uuid != null) {
			join(req.state, uuid, user);
		}
		List<Object> list = new ArrayList<Object>();
		if (user != null || uuid != null) {
			for (Map<String, Object> item : items(req.state)) {
				if (owns(item, user, uuid) && State.same(item.get("store_id"), storeId)) {
					list.add(carItem(req.state, item));
				}
			}
		}
		return Reply.ok(Json.obj("list", list));
	}

	/**
	 * Moves every item of the guest car into the user's; an item the user already holds adds its
	 * quantity there, up to the item's limit.
	 */
	private static void join(State state, String uuid, Map<String, Object> user) {
		Iterator<Map<String, Object>> it = items(state).iterator();
		List<Map<String, Object>> moved = new ArrayList<Map<String, Object>>();
		while (it.hasNext()) {
			Map<String, Object> item = it.next();
			if (item.get("user_id") == null && uuid.equals(item.get("uuid"))) {
				it.remove();
				moved.add(item);
			}
		}
		for (Map<String, Object> item : moved) {
			Map<String, Object> same = sameItem(state, user, null, item.get("store_id"), item.get("promotion_id"),
					item.get("promotion_product_id"));
			if (same != null) {
				Map<String, Object> promotion = state.promotion(Json.l(item.get("promotion_id")));
				long max = MarketApi.maxNum(promotion, MarketApi.promotionProduct(promotion, item.get("promotion_product_id")));
				same.put("num", Math.min(max, Json.l(same.get("num")) + Json.l(item.get("num"))));
			} else {
				item.put("user_id", user.get("id"));
				item.put("uuid", null);
				items(state).add(item);
			}
		}
	}

	private static Map<String, Object> sameItem(State state, Map<String, Object> user, String uuid, Object storeId,
			Object promotionId, Object promotionProductId) {
		for (Map<String, Object> item : items(state)) {
			if (owns(item, user, uuid) && State.same(item.get("store_id"), storeId)
					&& State.same(item.get("promotion_id"), promotionId)
					&& State.same(item.get("promotion_product_id"), promotionProductId)) {
				return item;
			}
		}
		return null;
	}

	/** One row as ShoppingCarDHO reads it: promotion_type 0 is a single product, 1 a package. */
	private static Map<String, Object> carItem(State state, Map<String, Object> item) {
		Map<String, Object> promotion = state.promotion(Json.l(item.get("promotion_id")));
		Map<String, Object> brand = state.brand(Json.l(promotion.get("brand_id")));
		boolean pack = MarketApi.isPackage(promotion);
		Map<String, Object> chosen = pack ? null : MarketApi.promotionProduct(promotion, item.get("promotion_product_id"));
		List<Object> products = new ArrayList<Object>();
		for (Map<String, Object> pp : pack ? Json.maps(promotion.get("products")) : single(chosen)) {
			Map<String, Object> product = state.product(Json.l(pp.get("product_id")));
			Object timeName = pp.get("time_name");
			if (timeName == null && promotion.get("eticket_days") != null) {
				timeName = String.format(VALIDITY, Json.l(promotion.get("eticket_days")));
			}
			Object attr = pp.get("attr") != null ? pp.get("attr") : product.get("attr");
			products.add(Json.obj(
					"product_id", Json.s(product.get("id")),
					"promotion_product_id", Json.s(pp.get("promotion_product_id")),
					"product_name", product.get("name"),
					"product_type", product.get("type"),
					"product_buy_num", item.get("num"),
					"product_price", pp.get("price"),
					"min_num", MarketApi.minNum(promotion, pp),
					"max_num", MarketApi.maxNum(promotion, pp),
					"time_name", timeName == null ? "" : timeName,
					"product_attr", attr));
		}
		return Json.obj(
				"shoppingcar_id", item.get("id"),
				"uuid", item.get("uuid"),
				"promotion_type", pack ? 1 : 0,
				"promotion_id", promotion.get("id"),
				"promotion_name", promotion.get("name"),
				"promotion_buy_num", item.get("num"),
				"promotion_price", MarketApi.unitPrice(promotion, chosen),
				"brand_user_id", brand.get("brand_user_id"),
				"shop_id", item.get("store_id"),
				"min_num", MarketApi.minNum(promotion, null),
				"max_num", MarketApi.maxNum(promotion, null),
				"product", products);
	}

	private static List<Map<String, Object>> single(Map<String, Object> pp) {
		List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
		one.add(pp);
		return one;
	}

	/**
	 * Puts num of a promotion (a package) or of one of its products into the car of the user or the
	 * guest uuid at a store that sells it. The same thing added again adds up, within its limits.
	 */
	private Reply add(Req req) throws Refused {
		Map<String, Object> user = req.user();
		String uuid = user == null ? req.text("uuid") : null;
		if (user == null && uuid == null) {
			throw new Refused(Reply.CODE_LOGIN_REQUIRED, "请先登录");
		}
		long storeId = req.requireLong("storeid");
		long promotionId = req.requireLong("promotionid");
		Integer num = req.intParam("num");
		Map<String, Object> store = req.state.store(storeId);
		Map<String, Object> promotion = req.state.promotion(promotionId);
		if (store == null || promotion == null || !State.contains(promotion, "store_ids", storeId)) {
			throw new Refused(Reply.CODE_NOT_FOUND, "该门店没有这个活动");
		}
		Map<String, Object> pp = null;
		if (!MarketApi.isPackage(promotion)) {
			pp = MarketApi.promotionProduct(promotion, req.text("promotionproductid"));
			Long productId = req.longParam("productid");
			if (pp == null || (productId != null && !State.same(pp.get("product_id"), productId))) {
				throw new Refused(Reply.CODE_NOT_FOUND, "阿欧，数据不完整，请重新进入门店");
			}
		}
		if (num == null || num < 1) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请选择购买数量");
		}
		Object ppId = pp == null ? null : pp.get("promotion_product_id");
		Map<String, Object> same = sameItem(req.state, user, uuid, storeId, promotionId, ppId);
		long total = num + (same == null ? 0 : Json.l(same.get("num")));
		MarketApi.checkQuantity(promotion, pp, total);
		if (same != null) {
			same.put("num", total);
		} else {
			items(req.state).add(Json.obj(
					"id", req.state.nextId(),
					"user_id", user == null ? null : user.get("id"),
					"uuid", uuid,
					"store_id", storeId,
					"promotion_id", promotionId,
					"promotion_product_id", ppId,
					"num", total));
		}
		return Reply.ok();
	}

	/** Removes the listed items (shopcarid[]) of the caller's car at the store; all or none. */
	private Reply remove(Req req) throws Refused {
		Map<String, Object> user = req.user();
		String uuid = user == null ? req.text("uuid") : null;
		if (user == null && uuid == null) {
			throw new Refused(Reply.CODE_LOGIN_REQUIRED, "请先登录");
		}
		Long storeId = req.longParam("storeid");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (String id : req.params("shopcarid[]")) {
			Map<String, Object> item = State.first(items(req.state), "id", id);
			if (item == null || !owns(item, user, uuid) || (storeId != null && !State.same(item.get("store_id"), storeId))) {
				throw new Refused(Reply.CODE_NOT_FOUND, "购物车中没有这件商品");
			}
			found.add(item);
		}
		if (found.isEmpty()) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请选择要删除的商品");
		}
		items(req.state).removeAll(found);
		return Reply.ok();
	}

	/** obj.count: the rows of the store's car of the user and of the guest uuid sent along. */
	private Reply count(Req req) throws Refused {
		Map<String, Object> user = req.user();
		String uuid = req.text("uuid");
		long storeId = req.requireLong("storeid");
		int count = 0;
		if (user != null || uuid != null) {
			for (Map<String, Object> item : items(req.state)) {
				if (owns(item, user, uuid) && State.same(item.get("store_id"), storeId)) {
					count++;
				}
			}
		}
		return Reply.ok(Json.obj("count", count));
	}
}
