/*
 * Plain stand-in for the backend's promotion service: the calls of the app's
 * service/PromotionService (a store's campaigns by label and campaign type, the count of each
 * campaign type, and the use locations and details of one campaign product), plus the detail page
 * those details link to. Replies follow the shapes dho/PromotionDHO reads.
 *
 * A seed promotion has a campaign type "type" (1 dump, 2 flash, 3 special, 4 announcement: the
 * store home's filter) and a "sale_type", sent as promotion_type, that decides how the product
 * dialog draws it (100 normal, 101-103 several products, package sale when band_type is 1,
 * 110 store card sale, 120 ticket sale, 199 not for sale).
 */
package com.drarolia.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PromotionApi implements Api {

	/** Campaigns a page of the store's list holds. */
	static final int PAGE_SIZE = 10;
	/** The sale type of one product sold on its own (the default). */
	static final int SALE_NORMAL = 100;
	/** The sale type of a ticket sale, whose products are grouped by session. */
	static final int SALE_TICKET = 120;
	/** The sale type of something shown but not sold. */
	static final int SALE_NOT_FOR_SALE = 199;

	private static final String[] WEEK_DAYS = {"一", "二", "三", "四", "五", "六", "日"};

	@Override
	public void register(StubServer server) {
		server.route("/mapipromotion_v2/get_brand_promotion_list_by_store", this::listByStore);
		server.route("/mapipromotion_v2/get_casetype_count_by_store", this::caseTypeCount);
		server.route("/mapipromotion_v2/get_promotion_product_detail", this::productDetail);
		server.route("/promotion/describe", this::describePage);
	}

	/**
	 * obj{count, list[PROMO]}: the store's campaigns that have not ended, of the brand when brandid
	 * is sent, with a product under tagid when sent, of campaign type "type" unless 0; count is
	 * the number of all such campaigns, list the page pageindex of them.
	 */
	private Reply listByStore(Req req) throws Refused {
		State state = req.state;
		long storeId = req.requireLong("storeid");
		store(state, storeId);
		Long brandId = req.longParam("brandid");
		Long tagId = req.longParam("tagid");
		Integer type = req.intParam("type");
		Integer page = req.intParam("pageindex");
		int pageIndex = page == null || page < 1 ? 1 : page;

		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> promotion : storePromotions(state, storeId)) {
			if (brandId != null && !State.same(promotion.get("brand_id"), brandId)) {
				continue;
			}
			if (type != null && type != 0 && !State.same(promotion.get("type"), type)) {
				continue;
			}
			if (tagId != null && !hasTag(state, promotion, tagId)) {
				continue;
			}
			found.add(promotion);
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = (pageIndex - 1) * PAGE_SIZE; i < found.size() && i < pageIndex * PAGE_SIZE; i++) {
			list.add(promotionItem(state, found.get(i)));
		}
		return Reply.ok(Json.obj("count", found.size(), "list", list));
	}

	/** obj{total, empty (dump), second (flash), special, announce} over the store's campaigns. */
	private Reply caseTypeCount(Req req) throws Refused {
		long storeId = req.requireLong("storeid");
		store(req.state, storeId);
		int[] counts = new int[5];
		List<Map<String, Object>> promotions = storePromotions(req.state, storeId);
		for (Map<String, Object> promotion : promotions) {
			Long type = Json.l(promotion.get("type"));
			if (type != null && type >= 1 && type <= 4) {
				counts[type.intValue()]++;
			}
		}
		return Reply.ok(Json.obj("total", promotions.size(), "empty", counts[1], "second", counts[2],
				"special", counts[3], "announce", counts[4]));
	}

	/**
	 * obj{location_list[{shop_id, shop_name, address, phone}], product_detail{brief, describe,
	 * prompt}}: the stores the campaign is valid in, and its details with the URL of its page.
	 */
	private Reply productDetail(Req req) throws Refused {
		State state = req.state;
		long promotionId = req.requireLong("promotionid");
		long promotionProductId = req.requireLong("promotionproductid");
		Map<String, Object> promotion = state.promotion(promotionId);
		if (promotion == null || MarketApi.promotionProduct(promotion, promotionProductId) == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "活动商品不存在");
		}
		List<Object> locations = new ArrayList<Object>();
		for (Object id : Json.list(promotion.get("store_ids"))) {
			Map<String, Object> store = state.store(Json.l(id));
			if (store != null) {
				locations.add(Json.obj("shop_id", String.valueOf(store.get("id")), "shop_name", store.get("name"),
						"address", store.get("address"), "phone", store.get("phone")));
			}
		}
		Map<String, Object> detail = Json.map(promotion.get("detail"));
		Map<String, Object> productDetail = Json.obj(
				"brief", detail == null ? null : detail.get("brief"),
				"describe", state.url("/promotion/describe?promotionid=" + promotionId + "&promotionproductid=" + promotionProductId),
				"prompt", detail == null ? null : detail.get("prompt"));
		return Reply.ok(Json.obj("location_list", locations, "product_detail", productDetail));
	}

	/** The campaign product's page: its name, the campaign's description and details. */
	private Reply describePage(Req req) throws Refused {
		State state = req.state;
		Map<String, Object> promotion = state.promotion(req.requireLong("promotionid"));
		Map<String, Object> promotionProduct = promotion == null ? null : MarketApi.promotionProduct(promotion, req.requireLong("promotionproductid"));
		if (promotionProduct == null) {
			return Reply.status(404, "no such campaign product");
		}
		Map<String, Object> product = state.product(Json.l(promotionProduct.get("product_id")));
		Map<String, Object> detail = Json.map(promotion.get("detail"));
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		html.append("<h3>").append(escape(product == null ? promotion.get("name") : product.get("name"))).append("</h3>");
		html.append("<p>").append(escape(promotion.get("describe"))).append("</p>");
		if (detail != null) {
			html.append("<p>").append(escape(detail.get("brief"))).append("</p><p>").append(escape(detail.get("prompt"))).append("</p>");
		}
		return Reply.html(html.append("</body></html>").toString());
	}

	// ---------------------------------------------------------------- shared with StoreHomeApi

	/** The store, or refused when there is none. */
	static Map<String, Object> store(State state, long storeId) throws Refused {
		Map<String, Object> store = state.store(storeId);
		if (store == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "门店不存在");
		}
		return store;
	}

	/** The campaigns valid in a store that have not ended yet (announcements may not have begun). */
	static List<Map<String, Object>> storePromotions(State state, long storeId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		long now = State.now();
		for (Map<String, Object> promotion : state.promotions()) {
			Long end = state.time(promotion, "end_days");
			if (State.contains(promotion, "store_ids", storeId) && (end == null || end > now)) {
				found.add(promotion);
			}
		}
		return found;
	}

	/** True when one of the campaign's products carries the brand label tagId. */
	private static boolean hasTag(State state, Map<String, Object> promotion, long tagId) {
		for (Map<String, Object> entry : Json.maps(promotion.get("products"))) {
			Map<String, Object> product = state.product(Json.l(entry.get("product_id")));
			if (product != null && State.same(product.get("tag_id"), tagId)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- items

	private static Map<String, Object> promotionItem(State state, Map<String, Object> promotion) {
		List<Map<String, Object>> entries = Json.maps(promotion.get("products"));
		Map<String, Object> main = null;
		for (Map<String, Object> entry : entries) {
			if (State.same(entry.get("is_main"), 1)) {
				main = entry;
				break;
			}
		}
		if (main == null && !entries.isEmpty()) {
			main = entries.get(0);
		}
		Map<String, Object> mainProduct = main == null ? null : state.product(Json.l(main.get("product_id")));
		Integer sale = Json.i(promotion.get("sale_type"));
		int saleType = sale == null ? SALE_NORMAL : sale;
		boolean packageSale = State.same(promotion.get("band_type"), 1);

		// What the campaign costs against what it is worth: a package at its own price against
		// the worth of all its products, else the main product.
		Double price = packageSale ? Json.d(promotion.get("sell_price")) : main == null ? null : Json.d(main.get("price"));
		double worth = 0;
		double lowest = Double.MAX_VALUE;
		for (Map<String, Object> entry : entries) {
			Map<String, Object> product = state.product(Json.l(entry.get("product_id")));
			if (product != null && (packageSale || entry == main)) {
				worth += Json.d(product.get("market_price"));
			}
			lowest = Math.min(lowest, Json.d(entry.get("price")));
		}
		String priceFrom = null;
		String discount = null;
		String cheap = null;
		if (saleType != SALE_NOT_FOR_SALE && price != null) {
			priceFrom = "￥" + money(packageSale ? price : lowest) + (!packageSale && lowest < price ? "起" : "");
			if (worth > 0) {
				discount = BigDecimal.valueOf(price * 10 / worth).setScale(1, RoundingMode.HALF_UP).toPlainString() + "折";
				cheap = "立减" + money(worth - price) + "元";
			}
		}
		Long total = Json.l(promotion.get("total_num"));
		Long sold = Json.l(promotion.get("sell_num"));

		Map<String, Object> item = Json.obj(
				"promotion_id", String.valueOf(promotion.get("id")),
				"promotion_name", promotion.get("name"),
				"promotion_show_price_from", priceFrom,
				"promotion_discount", discount,
				"promotion_show_price_cheap", cheap,
				"promotion_type", saleType,
				"promotion_type_des", promotion.get("type_des"),
				"promotion_sell_num", sold == null ? 0 : sold,
				"promotion_sold_percent", total == null || total == 0 || sold == null ? 0 : sold * 100 / total,
				"promotion_sold_describe", "已售" + (sold == null ? 0 : sold) + "份",
				"promotion_image_big", mainProduct == null ? null : state.img(mainProduct.get("image")),
				"promotion_image_small", mainProduct == null ? null : state.imgBase(mainProduct.get("image")) + "_90.jpg",
				"promotion_band_type", packageSale ? 1 : 0,
				"promotion_describe", promotion.get("describe"),
				"promotion_start", date(state.time(promotion, "start_days")),
				"promotion_end", date(state.time(promotion, "end_days")),
				"promotion_validity", validity(state, promotion, null),
				"promotion_min_buy", promotion.get("min_buy"),
				"promotion_max_buy", promotion.get("max_buy"),
				"promotion_total_num", total,
				"promotion_sell_price", promotion.get("sell_price"));
		Long beginHour = Json.l(promotion.get("timer_begin_hour"));
		Long endHour = Json.l(promotion.get("timer_end_hour"));
		if (beginHour != null && endHour != null) {
			item.put("promotion_timer_begin", beginHour * 3600000L);
			item.put("promotion_timer_end", endHour * 3600000L);
			item.put("promotion_timer_describe", String.format("%02d:00-%02d:00", beginHour, endHour));
		}
		Integer week = Json.i(promotion.get("timer_week"));
		if (week != null) {
			item.put("promotion_timer_week", week);
			item.put("promotion_timer_week_describe", weekDescribe(week));
		}

		List<Object> products = new ArrayList<Object>();
		Map<String, List<Object>> sessions = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> entry : entries) {
			Map<String, Object> product = state.product(Json.l(entry.get("product_id")));
			if (product == null) {
				continue;
			}
			products.add(productItem(state, promotion, entry, product));
			if (saleType == SALE_TICKET) {
				String session = date(state.time(entry, "show_days")) + " " + entry.get("time_name");
				sessions.computeIfAbsent(session, k -> new ArrayList<Object>()).add(Json.obj(
						"product_id", product.get("id"),
						"promotion_product_id", String.valueOf(entry.get("promotion_product_id")),
						"product_price", entry.get("price"),
						"product_attr", entry.get("attr")));
			}
		}
		item.put("product_list", products);
		if (saleType == SALE_TICKET) {
			List<Object> soldAttrs = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> session : sessions.entrySet()) {
				soldAttrs.add(Json.obj("timename", session.getKey(), "list", session.getValue()));
			}
			item.put("product_sold_attr", soldAttrs);
		}
		return item;
	}

	private static Map<String, Object> productItem(State state, Map<String, Object> promotion, Map<String, Object> entry,
			Map<String, Object> product) {
		Long start = state.time(promotion, "start_days");
		Map<String, Object> item = Json.obj(
				"product_id", product.get("id"),
				"promotion_product_id", String.valueOf(entry.get("promotion_product_id")),
				"product_name", product.get("name"),
				"product_image_small", state.imgBase(product.get("image")) + "_90.jpg",
				"product_image_big", state.img(product.get("image")),
				"product_attr", entry.get("attr") != null ? entry.get("attr") : product.get("attr"),
				"product_attrdesc", product.get("attrdesc"),
				"eticket_begin", start,
				"eticket_end", eticketEnd(state, promotion),
				"product_min_buy", entry.get("min_buy"),
				"product_max_buy", entry.get("max_buy"),
				"product_price", entry.get("price"),
				"product_market_price", product.get("market_price"),
				"product_is_main", entry.get("is_main"),
				"product_validity", validity(state, promotion, product),
				"product_sell_num", entry.get("sell_num"),
				"product_total_num", entry.get("total_num"));
		if (State.same(product.get("is_card"), 1)) {
			item.put("is_card", 1);
			item.put("card_type", product.get("card_type"));
			item.put("card_type_describe", product.get("card_type_describe"));
			item.put("init_money", product.get("init_money"));
			item.put("init_count", product.get("init_count"));
			item.put("date_type", product.get("date_type"));
		}
		return item;
	}

	/** When what the campaign sells can last be used: eticket_days after its end, else its end. */
	private static Long eticketEnd(State state, Map<String, Object> promotion) {
		Long end = state.time(promotion, "end_days");
		Double days = Json.d(promotion.get("eticket_days"));
		return end == null || days == null ? end : end + (long) (days * State.DAY);
	}

	/** "N天内有效" for a card (from its purchase), else the dates from the start to the last use. */
	private static String validity(State state, Map<String, Object> promotion, Map<String, Object> product) {
		if (product != null && product.get("validate_days") != null) {
			return "购买之日起" + product.get("validate_days") + "天内有效";
		}
		Long end = eticketEnd(state, promotion);
		return end == null ? null : date(state.time(promotion, "start_days")) + "至" + date(end);
	}

	/** "每天" for all seven days of the bit mask (bit 0 = Monday), else "每周一、三". */
	private static String weekDescribe(int week) {
		if ((week & 127) == 127) {
			return "每天";
		}
		StringBuilder text = new StringBuilder("每周");
		for (int day = 0; day < 7; day++) {
			if ((week & (1 << day)) != 0) {
				text.append(text.length() > 2 ? "、" : "").append(WEEK_DAYS[day]);
			}
		}
		return text.toString();
	}

	private static String date(Long time) {
		return time == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** 18.0 as "18", 2.5 as "2.5". */
	private static String money(double value) {
		BigDecimal amount = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return amount.scale() < 0 ? amount.setScale(0).toPlainString() : amount.toPlainString();
	}

	private static String escape(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
