/*
 * Plain stand-in for the backend calls a store's home screen makes besides its lists (the app's
 * service/StoreService, read by dho/StoreDHO): the counts of the store's campaigns, coupons and
 * chop cards, and the brand's product labels. (Its car badge count is ShoppingCarApi's.)
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoreHomeApi implements Api {

	@Override
	public void register(StubServer server) {
		server.route("/mapistore_v2/get_count_by_store", this::countByStore);
		server.route("/mapistore_v2/get_brand_custom_product_tag", this::productTags);
	}

	/**
	 * obj{promotion_count, coupon_count, chopcard_count}: what the store's lists show, i.e. its
	 * campaigns that have not ended, its coupons that have not expired and its chop cards that
	 * have begun and not expired.
	 */
	private Reply countByStore(Req req) throws Refused {
		State state = req.state;
		long storeId = req.requireLong("storeid");
		PromotionApi.store(state, storeId);
		return Reply.ok(Json.obj(
				"promotion_count", PromotionApi.storePromotions(state, storeId).size(),
				"coupon_count", current(state, state.coupons(), storeId, false).size(),
				"chopcard_count", current(state, state.chopcards(), storeId, true).size()));
	}

	/** obj.list[{tag_id, tag_name}]: the labels the brand sorts its products under. */
	private Reply productTags(Req req) throws Refused {
		Map<String, Object> brand = req.state.brand(req.requireLong("brandid"));
		if (brand == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "品牌不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> tag : Json.maps(brand.get("tags"))) {
			list.add(Json.obj("tag_id", tag.get("tag_id"), "tag_name", tag.get("tag_name")));
		}
		return Reply.ok(Json.obj("list", list));
	}

	/** Items of a list valid in the store whose deadline is still ahead (and, if begun, that have begun). */
	static List<Map<String, Object>> current(State state, List<Map<String, Object>> items, long storeId, boolean begun) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		long now = State.now();
		for (Map<String, Object> item : items) {
			Long start = state.time(item, "start_days");
			Long deadline = state.time(item, "deadline_days");
			if (State.contains(item, "store_ids", storeId) && (!begun || start == null || start <= now)
					&& (deadline == null || deadline > now)) {
				found.add(item);
			}
		}
		return found;
	}
}
