/*
 * Plain stand-in for the backend's store lists: the find, search and favourite calls of the app's
 * service/StoreService (stores near a point, or in the set city, with or without campaigns; the
 * search by keyword, city range and product category; liking and unliking a store; the user's
 * favourite stores). Replies follow dho/StoreDHO. The app sends the total of its previous reply
 * as "count", so the page size is the server's own.
 */
package com.drarolia.stub;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class StoreApi implements Api {

	/** Stores per page of every list. */
	static final int PAGE_SIZE = 5;

	@Override
	public void register(StubServer server) {
		server.route("/mapistore_v2/get_store_near_list", this::nearList);
		server.route("/mapistore_v2/get_store_list", this::search);
		server.route("/mapistore_v2/get_store_favorite_list", this::favorites);
		server.route("/mapistore_v2/set_store_private_on_by_id", this::like);
		server.route("/mapistore_v2/set_store_private_off_by_id", this::unlike);
	}

	/**
	 * With both coordinates: every store, nearest first, with its distance in km. Without: the
	 * stores of "city" ("provinceId_cityId", city -1 = the whole province), no distance.
	 * haspromotion 1 keeps the stores that have campaigns.
	 */
	private Reply nearList(Req req) throws Refused {
		State state = req.state;
		Map<String, Object> user = req.user();
		Double latitude = req.doubleParam("latitude");
		Double longitude = req.doubleParam("longitude");
		boolean located = latitude != null && longitude != null;
		String[] city = located ? null : ids(req.text("city"), 2);
		boolean campaignsOnly = Integer.valueOf(1).equals(req.intParam("haspromotion"));

		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> store : state.stores()) {
			if (campaignsOnly && !hasCampaign(state, store)) {
				continue;
			}
			if (city != null && !(in(store, "province_id", city[0]) && in(store, "city_id", city[1]))) {
				continue;
			}
			found.add(store);
		}
		if (located) {
			// Stores without coordinates come last.
			found.sort(Comparator.comparingDouble(store -> {
				double km = distance(store, latitude, longitude);
				return km < 0 ? Double.MAX_VALUE : km;
			}));
		}
		return page(req, state, user, found, latitude, longitude, false);
	}

	/**
	 * querystr in the store's or brand's name or the address; range "province_city_area" (-1 =
	 * any); producttype a category (any of its sub types) or a sub type the store sells.
	 */
	private Reply search(Req req) throws Refused {
		State state = req.state;
		Map<String, Object> user = req.user();
		String query = req.text("querystr");
		String[] range = ids(req.text("range"), 3);
		String type = req.text("producttype");

		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> store : state.stores()) {
			if (query != null && !matches(state, store, query)) {
				continue;
			}
			if (range != null && !(in(store, "province_id", range[0]) && in(store, "city_id", range[1])
					&& in(store, "area_id", range[2]))) {
				continue;
			}
			if (type != null && !sells(state, store, type)) {
				continue;
			}
			found.add(store);
		}
		return page(req, state, user, found, null, null, true);
	}

	/** The user's favourite stores in the order they were liked. */
	private Reply favorites(Req req) throws Refused {
		State state = req.state;
		Map<String, Object> user = req.requireUser();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Object id : favoriteIds(user)) {
			Map<String, Object> store = state.store(Json.l(id));
			if (store != null) {
				found.add(store);
			}
		}
		return page(req, state, user, found, null, null, false);
	}

	/** Adds the store ("id") to the user's favourites; liking a liked store changes nothing. */
	private Reply like(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<String, Object> store = PromotionApi.store(req.state, req.requireLong("id"));
		if (!State.contains(user, "favorite_stores", store.get("id"))) {
			favoriteIds(user).add(store.get("id"));
		}
		return Reply.ok();
	}

	/** Removes the store ("id") from the user's favourites. */
	private Reply unlike(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Object id = req.requireLong("id");
		favoriteIds(user).removeIf(each -> State.same(each, id));
		return Reply.ok();
	}

	// ---------------------------------------------------------------- helpers

	/** obj{count, list} of page "pageindex" (from 1). */
	private static Reply page(Req req, State state, Map<String, Object> user, List<Map<String, Object>> stores,
			Double latitude, Double longitude, boolean search) throws Refused {
		Integer pageIndex = req.intParam("pageindex");
		int from = (pageIndex == null || pageIndex < 1 ? 0 : pageIndex - 1) * PAGE_SIZE;
		List<Object> list = new ArrayList<Object>();
		for (int i = from; i < stores.size() && i < from + PAGE_SIZE; i++) {
			list.add(item(state, user, stores.get(i), latitude, longitude, search));
		}
		return Reply.ok(Json.obj("count", stores.size(), "list", list));
	}

	/** A store as the lists show it; distance -1 when the request has no point. */
	private static Map<String, Object> item(State state, Map<String, Object> user, Map<String, Object> store,
			Double latitude, Double longitude, boolean search) {
		Map<String, Object> brand = state.brand(Json.l(store.get("brand_id")));
		Map<String, Object> city = state.city(store.get("province_id"), store.get("city_id"));
		String areaName = state.areaName(store.get("province_id"), store.get("city_id"), store.get("area_id"));
		List<Object> images = new ArrayList<Object>();
		for (Object image : Json.list(store.get("images"))) {
			images.add(state.imgBase(image));
		}
		double distance = latitude == null || longitude == null ? -1 : distance(store, latitude, longitude);
		Map<String, Object> item = Json.obj(
				"shop_id", store.get("id"),
				"shop_name", store.get("name"),
				"brand_user_id", brand == null ? null : brand.get("brand_user_id"),
				"brand_id", store.get("brand_id"),
				"brand_name", brand == null ? null : brand.get("name"),
				"brand_type", brand == null ? null : brand.get("type"),
				"city_id", store.get("city_id"),
				"area_id", store.get("area_id"),
				"city_name", city == null ? null : city.get("city_name"),
				"area_name", areaName,
				"address", store.get("address"),
				"opening_hours", store.get("opening_hours"),
				"is_opening", isOpen(Json.s(store.get("opening_hours"))) ? 1 : 0,
				"favorites", likedBy(state, store),
				"distance", Math.round(distance * 1000) / 1000.0,
				"image_big", state.img(store.get("logo")),
				"image_small", state.img(store.get("logo")),
				"has_promotion", hasCampaign(state, store) ? 1 : 0,
				"is_favorite", user != null && State.contains(user, "favorite_stores", store.get("id")) ? 1 : 0,
				"longitude", store.get("longitude"),
				"latitude", store.get("latitude"),
				"phone", store.get("phone"),
				"introduce", store.get("introduce"),
				"traffic_guide", store.get("traffic_guide"),
				"image_list", images);
		if (search) {
			item.put("full_address", (city == null ? "" : Json.s(city.get("province_name")) + Json.s(city.get("city_name")))
					+ (areaName == null ? "" : areaName) + store.get("address"));
		}
		return item;
	}

	/** Great-circle distance in km between the store and a point; -1 when the store has no coordinates. */
	static double distance(Map<String, Object> store, double latitude, double longitude) {
		Double storeLatitude = Json.d(store.get("latitude"));
		Double storeLongitude = Json.d(store.get("longitude"));
		if (storeLatitude == null || storeLongitude == null) {
			return -1;
		}
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(storeLatitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(storeLongitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** "HH:mm-HH:mm" holds the server's time of day ("24:00" = midnight; no hours = open). */
	static boolean isOpen(String hours) {
		if (hours == null || !hours.contains("-")) {
			return true;
		}
		String[] parts = hours.split("-");
		int now = LocalTime.now().toSecondOfDay() / 60;
		return now >= minutes(parts[0]) && now < minutes(parts[1]);
	}

	private static int minutes(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
	}

	/** How many users have the store among their favourites. */
	private static int likedBy(State state, Map<String, Object> store) {
		int count = 0;
		for (Map<String, Object> user : state.users()) {
			if (State.contains(user, "favorite_stores", store.get("id"))) {
				count++;
			}
		}
		return count;
	}

	/** The store has a campaign that has not ended (what its home screen lists). */
	private static boolean hasCampaign(State state, Map<String, Object> store) {
		return !PromotionApi.storePromotions(state, Json.l(store.get("id"))).isEmpty();
	}

	private static boolean matches(State state, Map<String, Object> store, String query) {
		Map<String, Object> brand = state.brand(Json.l(store.get("brand_id")));
		String text = store.get("name") + " " + store.get("address") + " " + (brand == null ? "" : brand.get("name"));
		return text.toLowerCase().contains(query.toLowerCase());
	}

	/** The store sells the sub type, or one of the category's sub types. */
	private static boolean sells(State state, Map<String, Object> store, String type) {
		if (State.contains(store, "sub_types", type)) {
			return true;
		}
		Map<String, Object> category = State.first(state.list("categories"), "type", type);
		if (category != null) {
			for (Map<String, Object> sub : Json.maps(category.get("sub_list"))) {
				if (State.contains(store, "sub_types", sub.get("sub_type"))) {
					return true;
				}
			}
		}
		return false;
	}

	/** The value of key is id, or id is -1 (any). */
	private static boolean in(Map<String, Object> store, String key, String id) {
		return "-1".equals(id) || State.same(store.get(key), id);
	}

	/** "a_b(_c)" split into count ids, or null when text is absent or has another shape. */
	private static String[] ids(String text, int count) {
		if (text == null) {
			return null;
		}
		String[] parts = text.split("_");
		return parts.length == count ? parts : null;
	}

	/** The user's live list of favourite store ids. */
	private static List<Object> favoriteIds(Map<String, Object> user) {
		if (!(user.get("favorite_stores") instanceof List)) {
			user.put("favorite_stores", new ArrayList<Object>());
		}
		return Json.list(user.get("favorite_stores"));
	}
}
