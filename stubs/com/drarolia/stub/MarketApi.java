/*
 * Plain stand-in for the backend's market service: the calls of the app's service/MarketService
 * (price what is about to be ordered, create an order, the unpaid orders, pay an order, pay for
 * starry points). Replies follow the shapes dho/MarketDHO reads.
 *
 * get_product_list_to_buy prices one product, one package or the chosen car items and returns,
 * besides what the order screen shows, the top-level "order" array: one entry a line,
 * {promotionid, promotionproductid, num, shopcarid}. The app sends that array back unchanged as
 * create_order's "buyinfo", and the order is priced again from it. Starry points are 100 a yuan.
 * An exchange (payment / buytype 3) takes them from the user's balance at once and refuses when
 * they are short; an Alipay order (2) gets a pay info and stays unpaid (status 0): Alipay is not
 * rebuilt, and no payment ever reaches this server. Orders keep the seed's form
 * {id, sn, user_id, brand_id, store_id, status, buy_type, create_days, sum, items[]}. An order
 * that becomes paid issues what it bought, in the seed's forms: a store card (StoreCardApi) per
 * unit of a card product, valid validate_days from the purchase, else an e-ticket (EticketApi)
 * per unit of each product, valid the promotion's eticket_days from the purchase; either lasts
 * until the promotion's end when those days are not given.
 * It also serves a product's web page, which the app shows in WebViewActivity.
 */
package com.drarolia.stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MarketApi implements Api {

	/** The balance is short of the starry points an exchange needs. */
	static final int CODE_SHORT = 30;
	/** A line of the order cannot be bought (ended, sold out, quantity out of bounds). */
	static final int CODE_CANNOT_BUY = 31;
	/** The order is not the caller's, or not unpaid any more. */
	static final int CODE_BAD_ORDER = 32;

	static final int PAY_ALIPAY = 2;
	static final int PAY_EXCHANGE = 3;
	static final long STATUS_UNPAID = 0;
	static final long STATUS_PAID = 1;
	/** sale_type of a promotion that is shown but not sold. */
	static final int SALE_TYPE_NOT_FOR_SALE = 199;
	static final int PAGE_SIZE = 10;
	/** A product's web page, /goods_detail/<product id> (listener/OpenWebViewListener opens it). */
	static final String GOODS_PAGE = "/goods_detail/";

	@Override
	public void register(StubServer server) {
		server.route("/mapimarket_v2/get_product_list_to_buy", this::productListToBuy);
		server.route("/mapimarket_v2/create_order", this::createOrder);
		server.route("/mapimarket_v2/get_order_no_pay_list", this::unpaidOrders);
		server.route("/mapimarket_v2/pay_order", this::payOrder);
		server.route("/mapimarket_v2/pay_starrypoint", this::payStarryPoint);
		server.routePrefix(GOODS_PAGE, this::goodsPage);
	}

	// ---------------------------------------------------------------- promotions and prices

	static boolean isPackage(Map<String, Object> promotion) {
		return State.same(promotion.get("band_type"), 1);
	}

	/** The promotion product of the promotion with that id, or null. */
	static Map<String, Object> promotionProduct(Map<String, Object> promotion, Object promotionProductId) {
		if (promotionProductId == null) {
			return null;
		}
		return State.first(Json.maps(promotion.get("products")), "promotion_product_id", promotionProductId);
	}

	/** A package's price, or the price of one promotion product. */
	static double unitPrice(Map<String, Object> promotion, Map<String, Object> pp) {
		Double price = pp == null ? Json.d(promotion.get("sell_price")) : Json.d(pp.get("price"));
		return price == null ? 0 : price;
	}

	/** The least quantity of a promotion product (its own, else the promotion's), default 1. */
	static long minNum(Map<String, Object> promotion, Map<String, Object> pp) {
		Long min = pp == null ? null : Json.l(pp.get("min_buy"));
		if (min == null) {
			min = Json.l(promotion.get("min_buy"));
		}
		return min == null ? 1 : min;
	}

	/** The greatest quantity of a promotion product (its own, else the promotion's), default 99. */
	static long maxNum(Map<String, Object> promotion, Map<String, Object> pp) {
		Long max = pp == null ? null : Json.l(pp.get("max_buy"));
		if (max == null) {
			max = Json.l(promotion.get("max_buy"));
		}
		return max == null ? 99 : max;
	}

	static void checkQuantity(Map<String, Object> promotion, Map<String, Object> pp, long num) throws Refused {
		String why = quantityProblem(promotion, pp, num);
		if (why != null) {
			throw new Refused(CODE_CANNOT_BUY, why);
		}
	}

	private static String quantityProblem(Map<String, Object> promotion, Map<String, Object> pp, long num) {
		long min = minNum(promotion, pp);
		long max = maxNum(promotion, pp);
		if (num < min || num > max) {
			return "购买数量须在" + min + "到" + max + "之间";
		}
		return null;
	}

	static BigDecimal money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
	}

	static long starryPoints(BigDecimal yuan) {
		return yuan.movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue();
	}

	/** One line of an order: a package (pp null) or one promotion product, num times. */
	private static final class Line {
		Map<String, Object> promotion;
		Map<String, Object> pp;
		long num;
		Map<String, Object> carItem;
		/** Why it cannot be bought, or null. */
		String problem;

		BigDecimal sum() {
			return money(unitPrice(promotion, pp)).multiply(BigDecimal.valueOf(num));
		}
	}

	/**
	 * A line for promotion/pp/num; refused when the promotion or its product does not exist (a
	 * package takes no product, any other promotion needs one). Whether it can be bought now is in
	 * line.problem.
	 */
	private static Line line(State state, Object promotionId, Object ppId, Long num) throws Refused {
		Line line = new Line();
		line.promotion = state.promotion(Json.l(promotionId));
		if (line.promotion == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "活动不存在");
		}
		if (!isPackage(line.promotion)) {
			line.pp = promotionProduct(line.promotion, ppId);
			if (line.pp == null) {
				throw new Refused(Reply.CODE_NOT_FOUND, "商品不存在");
			}
		}
		if (num == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请选择购买数量");
		}
		line.num = num;
		line.problem = problem(state, line);
		return line;
	}

	private static String problem(State state, Line line) {
		Map<String, Object> promotion = line.promotion;
		if (State.same(promotion.get("sale_type"), SALE_TYPE_NOT_FOR_SALE)) {
			return "该活动不销售";
		}
		long now = State.now();
		Long start = state.time(promotion, "start_days");
		Long end = state.time(promotion, "end_days");
		if (start != null && now < start) {
			return "活动尚未开始";
		}
		if (end != null && now > end) {
			return "活动已结束";
		}
		String quantity = quantityProblem(promotion, line.pp, line.num);
		if (quantity != null) {
			return quantity;
		}
		Map<String, Object> stock = line.pp != null && line.pp.get("total_num") != null ? line.pp : promotion;
		Long total = Json.l(stock.get("total_num"));
		Long sold = Json.l(stock.get("sell_num"));
		if (total != null && total - (sold == null ? 0 : sold) < line.num) {
			return "库存不足";
		}
		return null;
	}

	/** The lines a request asks for: car items (shopcarid_num[]), one product, or one package. */
	private static List<Line> askedLines(Req req, Map<String, Object> user) throws Refused {
		List<Line> lines = new ArrayList<Line>();
		List<String> carIds = req.params("shopcarid_num[]");
		if (!carIds.isEmpty()) {
			Long storeId = req.longParam("storeid");
			for (String idNum : carIds) {
				int cut = idNum.lastIndexOf('_');
				Map<String, Object> item = cut < 0 ? null
						: State.first(ShoppingCarApi.items(req.state), "id", idNum.substring(0, cut));
				if (item == null || !ShoppingCarApi.owns(item, user, null)
						|| (storeId != null && !State.same(item.get("store_id"), storeId))) {
					throw new Refused(Reply.CODE_NOT_FOUND, "购物车中没有这件商品");
				}
				Long num;
				try {
					num = Long.valueOf(idNum.substring(cut + 1));
				} catch (NumberFormatException e) {
					throw new Refused(Reply.CODE_BAD_PARAM, "参数错误: shopcarid_num");
				}
				Line line = line(req.state, item.get("promotion_id"), item.get("promotion_product_id"), num);
				line.carItem = item;
				lines.add(line);
			}
		} else {
			lines.add(line(req.state, req.requireLong("promotionid"), req.text("promotionproductid"), req.longParam("num")));
		}
		return lines;
	}

	/** The lines of a "buyinfo" the app sends back (the "order" array of productListToBuy). */
	private static List<Line> boughtLines(Req req, Map<String, Object> user) throws Refused {
		List<Line> lines = new ArrayList<Line>();
		String buyinfo = req.text("buyinfo");
		List<Map<String, Object>> entries;
		try {
			entries = buyinfo == null ? null : Json.maps(Json.parse(buyinfo));
		} catch (RuntimeException e) {
			entries = null;
		}
		if (entries == null || entries.isEmpty()) {
			throw new Refused(Reply.CODE_BAD_PARAM, "订单信息不完整");
		}
		for (Map<String, Object> entry : entries) {
			Line line = line(req.state, entry.get("promotionid"), entry.get("promotionproductid"), Json.l(entry.get("num")));
			Object carId = entry.get("shopcarid");
			if (carId != null) {
				line.carItem = State.first(ShoppingCarApi.items(req.state), "id", carId);
				if (line.carItem == null || !ShoppingCarApi.owns(line.carItem, user, null)) {
					throw new Refused(Reply.CODE_NOT_FOUND, "购物车中没有这件商品");
				}
			}
			lines.add(line);
		}
		return lines;
	}

	/** The one brand of all lines; an order of several brands is refused. */
	private static Map<String, Object> brandOf(State state, List<Line> lines) throws Refused {
		Object brandId = lines.get(0).promotion.get("brand_id");
		for (Line line : lines) {
			if (!State.same(line.promotion.get("brand_id"), brandId)) {
				throw new Refused(Reply.CODE_BAD_PARAM, "一个订单只能包含一个商家的商品");
			}
		}
		return state.brand(Json.l(brandId));
	}

	/** A brand flag that holds unless the brand's entry sets it to 0. */
	private static int flag(Map<String, Object> brand, String key) {
		return State.same(brand.get(key), 0) ? 0 : 1;
	}

	// ---------------------------------------------------------------- get_product_list_to_buy

	private Reply productListToBuy(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		List<Line> lines = askedLines(req, user);
		Map<String, Object> brand = brandOf(req.state, lines);
		List<Object> shopcart = new ArrayList<Object>();
		List<Object> order = new ArrayList<Object>();
		boolean all = true;
		for (Line line : lines) {
			shopcart.add(shopcartEntry(req.state, line));
			order.add(Json.obj(
					"promotionid", line.promotion.get("id"),
					"promotionproductid", line.pp == null ? null : line.pp.get("promotion_product_id"),
					"num", line.num,
					"shopcarid", line.carItem == null ? null : line.carItem.get("id")));
			all &= line.problem == null;
		}
		Map<String, Object> data = Json.obj(
				"isshopcart", lines.get(0).carItem != null ? 1 : 0,
				"brandUserID", brand.get("brand_user_id"),
				"supplyDeliver", flag(brand, "supply_invoice"),
				"supportStarryPoint", flag(brand, "support_starry_point"),
				"shopcart", shopcart,
				"brand", Json.obj("logourl", req.state.imgBase(brand.get("logo")), "brandName", brand.get("name")));
		Map<String, Object> top = Reply.envelope(0, "", null);
		top.put("data", data);
		top.put("buy", all ? 1 : 0);
		top.put("order", order);
		return Reply.json(top);
	}

	private static Map<String, Object> shopcartEntry(State state, Line line) {
		Map<String, Object> promotion = line.promotion;
		List<Map<String, Object>> pps = line.pp == null ? Json.maps(promotion.get("products")) : singleList(line.pp);
		List<Object> products = new ArrayList<Object>();
		BigDecimal marketPrice = BigDecimal.ZERO;
		String logo = null;
		for (Map<String, Object> pp : pps) {
			Map<String, Object> product = state.product(Json.l(pp.get("product_id")));
			double price = unitPrice(promotion, pp);
			Double market = Json.d(product.get("market_price"));
			marketPrice = marketPrice.add(money(market == null ? price : market));
			if (logo == null || State.same(pp.get("is_main"), 1)) {
				logo = state.imgBase(product.get("image"));
			}
			products.add(Json.obj(
					"promotionproductid", Json.s(pp.get("promotion_product_id")),
					"id", product.get("id"),
					"attr", pp.get("attr") != null ? pp.get("attr") : product.get("attr"),
					"attrdesc", product.get("attrdesc"),
					"name", product.get("name"),
					"marketPrice", market,
					"minNum", line.pp == null ? 1 : minNum(promotion, pp),
					"maxNum", maxNum(promotion, pp),
					"sellPrice", price,
					"starryPoint", starryPoints(money(price)),
					"unit", product.get("unit"),
					"bigImg", state.imgBase(product.get("image")),
					"isViewPrice", 1,
					"quantity", line.num));
		}
		double sellPrice = unitPrice(promotion, line.pp);
		return Json.obj(
				"name", promotion.get("name"),
				"caseType", Json.s(promotion.get("type")),
				"logoFile", logo,
				"isMemberJoin", 0,
				"isPackSale", isPackage(promotion) ? 1 : 0,
				"startTime", state.time(promotion, "start_days"),
				"deadline", state.time(promotion, "end_days"),
				"sellPrice", sellPrice,
				"marketPrice", marketPrice.doubleValue(),
				"minNum", minNum(promotion, line.pp),
				"maxNum", maxNum(promotion, line.pp),
				"message", line.problem,
				"buy", line.problem == null ? 1 : 0,
				"promotionID", promotion.get("id"),
				"quantity", line.num,
				"product", products);
	}

	private static List<Map<String, Object>> singleList(Map<String, Object> pp) {
		List<Map<String, Object>> one = new ArrayList<Map<String, Object>>();
		one.add(pp);
		return one;
	}

	// ---------------------------------------------------------------- create_order and pay_order

	private Reply createOrder(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Integer payment = req.intParam("payment");
		if (payment == null || (payment != PAY_ALIPAY && payment != PAY_EXCHANGE)) {
			throw new Refused(Reply.CODE_BAD_PARAM, "不支持的支付方式");
		}
		List<Line> lines = boughtLines(req, user);
		Map<String, Object> brand = brandOf(req.state, lines);
		Long brandUserId = req.longParam("branduserid");
		if (brandUserId != null && !State.same(brand.get("brand_user_id"), brandUserId)) {
			throw new Refused(Reply.CODE_BAD_PARAM, "商家信息不符");
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (Line line : lines) {
			if (line.problem != null) {
				throw new Refused(CODE_CANNOT_BUY, line.promotion.get("name") + ": " + line.problem);
			}
			sum = sum.add(line.sum());
		}
		Map<String, Object> invoice = payment == PAY_ALIPAY ? invoice(req) : null;
		if (payment == PAY_EXCHANGE) {
			spend(user, brand, sum);
		}

		long id = req.state.nextId();
		List<Object> items = new ArrayList<Object>();
		for (Line line : lines) {
			items.add(Json.obj(
					"promotion_id", line.promotion.get("id"),
					"promotion_product_id", line.pp == null ? null : line.pp.get("promotion_product_id"),
					"num", line.num,
					"price", unitPrice(line.promotion, line.pp)));
			sell(line);
			if (line.carItem != null) {
				ShoppingCarApi.items(req.state).remove(line.carItem);
			}
		}
		Map<String, Object> order = Json.obj(
				"id", id,
				"sn", String.format("SL%06d", id),
				"user_id", user.get("id"),
				"brand_id", brand.get("id"),
				"store_id", req.longParam("storeid"),
				"status", payment == PAY_EXCHANGE ? STATUS_PAID : STATUS_UNPAID,
				"buy_type", payment.longValue(),
				"create_days", (double) (State.now() - req.state.startTime) / State.DAY,
				"sum", sum.doubleValue(),
				"items", items,
				"payway", req.text("payway"),
				"consignee", req.text("consigneename"),
				"tel", req.text("tel"),
				"email", req.text("email"),
				"invoice", invoice);
		req.state.orders().add(order);
		if (payment == PAY_EXCHANGE) {
			issue(req.state, order);
		}
		return payment == PAY_EXCHANGE ? Reply.ok() : payInfo(req.state, order);
	}

	/** The invoice an Alipay order asks for (isdeliverinvoice sent), or null; a title is needed, and an address to send it to. */
	private static Map<String, Object> invoice(Req req) throws Refused {
		Integer deliver = req.intParam("isdeliverinvoice");
		if (deliver == null) {
			return null;
		}
		String title = req.text("invoicetitle");
		if (title == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "发票抬头不能为空");
		}
		Map<String, Object> invoice = Json.obj("deliver", deliver, "title", title);
		if (deliver == 1) {
			String range = req.text("range");
			String address = req.text("address");
			String postcode = req.text("postcode");
			if (range == null || range.startsWith("-1") || address == null) {
				throw new Refused(Reply.CODE_BAD_PARAM, "递送地址不能为空");
			}
			if (postcode == null) {
				throw new Refused(Reply.CODE_BAD_PARAM, "邮政编码不能为空");
			}
			invoice.put("range", range);
			invoice.put("address", address);
			invoice.put("postcode", postcode);
		}
		return invoice;
	}

	/** Takes sum yuan in starry points from the user's balance; refused when they are short. */
	private static void spend(Map<String, Object> user, Map<String, Object> brand, BigDecimal sum) throws Refused {
		if (flag(brand, "support_starry_point") == 0) {
			throw new Refused(CODE_CANNOT_BUY, "该商家不支持星点币兑换");
		}
		long points = starryPoints(sum);
		Long balance = Json.l(user.get("starry_point"));
		long have = balance == null ? 0 : balance;
		if (have < points) {
			throw new Refused(CODE_SHORT, "星点币余额不足，需要" + points + "星点币，现有" + have + "星点币");
		}
		user.put("starry_point", have - points);
	}

	/** The sold quantity of the promotion (and of its product) grows by the line. */
	private static void sell(Line line) {
		for (Map<String, Object> stock : line.pp == null ? singleList(line.promotion) : List.of(line.promotion, line.pp)) {
			Long sold = Json.l(stock.get("sell_num"));
			if (sold != null) {
				stock.put("sell_num", sold + line.num);
			}
		}
	}

	/** Gives the buyer of a paid order one store card or e-ticket per unit of each product it holds. */
	private static void issue(State state, Map<String, Object> order) {
		Double bought = Json.d(order.get("create_days"));
		for (Map<String, Object> item : Json.maps(order.get("items"))) {
			Map<String, Object> promotion = state.promotion(Json.l(item.get("promotion_id")));
			Map<String, Object> chosen = promotionProduct(promotion, item.get("promotion_product_id"));
			for (Map<String, Object> pp : chosen == null ? Json.maps(promotion.get("products")) : singleList(chosen)) {
				Map<String, Object> product = state.product(Json.l(pp.get("product_id")));
				boolean card = State.same(product.get("is_card"), 1);
				Double valid = Json.d(card ? product.get("validate_days") : promotion.get("eticket_days"));
				Object deadline = valid == null ? promotion.get("end_days") : bought + valid;
				for (long unit = 0; unit < Json.l(item.get("num")); unit++) {
					long id = state.nextId();
					Map<String, Object> issued = Json.obj(
							"id", id, "user_id", order.get("user_id"), "order_id", order.get("id"),
							"promotion_id", promotion.get("id"), "promotion_product_id", pp.get("promotion_product_id"),
							"buy_days", bought, "start_days", bought, "deadline_days", deadline);
					if (card) {
						issued.put("product_id", product.get("id"));
						issued.put("card_no", "6200" + id + "00001");
						issued.put("history", new ArrayList<Object>());
						state.storecards().add(issued);
					} else {
						issued.put("status", 0L);
						issued.put("code", "E" + id);
						issued.put("verify_code", String.valueOf(100000 + id % 900000));
						state.etickets().add(issued);
					}
				}
			}
		}
	}

	/** A new pay info for an unpaid order: obj{payment, payinfoid, paymoney, orderinfo{id, sn}}. */
	private static Reply payInfo(State state, Map<String, Object> order) {
		long id = state.nextId();
		String payInfoId = "PI" + id;
		state.list("pay_infos").add(Json.obj(
				"id", id, "payinfoid", payInfoId, "order_id", order.get("id"), "money", order.get("sum"), "paid", 0));
		return Reply.ok(Json.obj(
				"payment", PAY_ALIPAY,
				"payinfoid", payInfoId,
				"paymoney", order.get("sum"),
				"orderinfo", Json.obj("id", Json.s(order.get("id")), "sn", order.get("sn"))));
	}

	/** Pays an unpaid order of the caller: by exchange at once (buytype 3), or a new Alipay pay info (2). */
	private Reply payOrder(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<String, Object> order = req.state.order(req.longParam("orderid"));
		if (order == null || !State.same(order.get("user_id"), user.get("id"))) {
			throw new Refused(CODE_BAD_ORDER, "订单不存在");
		}
		if (!State.same(order.get("status"), STATUS_UNPAID)) {
			throw new Refused(CODE_BAD_ORDER, "订单已支付");
		}
		Integer buyType = req.intParam("buytype");
		if (buyType == null || (buyType != PAY_ALIPAY && buyType != PAY_EXCHANGE)) {
			throw new Refused(Reply.CODE_BAD_PARAM, "不支持的支付方式");
		}
		if (buyType == PAY_ALIPAY) {
			return payInfo(req.state, order);
		}
		spend(user, req.state.brand(Json.l(order.get("brand_id"))), money(Json.d(order.get("sum"))));
		order.put("status", STATUS_PAID);
		order.put("buy_type", (long) PAY_EXCHANGE);
		issue(req.state, order);
		return Reply.ok();
	}

	/** Opens an unpaid pay order for money yuan of starry points; nothing is credited until paid, which never happens here. */
	private Reply payStarryPoint(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Double money = req.doubleParam("money");
		if (money == null || money <= 0) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请输入购买金额");
		}
		long id = req.state.nextId();
		req.state.list("starry_point_pays").add(Json.obj(
				"id", id, "payid", "SP" + id, "user_id", user.get("id"), "money", money,
				"starry_point", starryPoints(money(money)), "paid", 0, "time", State.now()));
		return Reply.ok();
	}

	// ---------------------------------------------------------------- get_order_no_pay_list

	/** obj{count, list}: the caller's unpaid orders, newest first, PAGE_SIZE a page (pageindex from 1). */
	private Reply unpaidOrders(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Integer page = req.intParam("pageindex");
		int index = page == null || page < 1 ? 1 : page;
		List<Map<String, Object>> unpaid = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : State.where(req.state.orders(), "user_id", user.get("id"))) {
			if (State.same(order.get("status"), STATUS_UNPAID)) {
				unpaid.add(order);
			}
		}
		unpaid.sort(Comparator.comparing((Map<String, Object> order) -> Json.d(order.get("create_days"))).reversed());
		List<Object> list = new ArrayList<Object>();
		for (int i = (index - 1) * PAGE_SIZE; i < unpaid.size() && i < index * PAGE_SIZE; i++) {
			list.add(unpaidOrder(req.state, unpaid.get(i)));
		}
		return Reply.ok(Json.obj("count", unpaid.size(), "list", list));
	}

	private static Map<String, Object> unpaidOrder(State state, Map<String, Object> order) {
		Map<String, Object> brand = state.brand(Json.l(order.get("brand_id")));
		Map<Object, Map<String, Object>> promotions = new LinkedHashMap<Object, Map<String, Object>>();
		for (Map<String, Object> item : Json.maps(order.get("items"))) {
			Map<String, Object> promotion = state.promotion(Json.l(item.get("promotion_id")));
			Map<String, Object> entry = promotions.get(promotion.get("id"));
			if (entry == null) {
				entry = Json.obj(
						"promotion_id", promotion.get("id"),
						"promotion_name", promotion.get("name"),
						"case_type", promotion.get("type"),
						"case_type_describe", promotion.get("type_des"),
						"product_list", new ArrayList<Object>());
				promotions.put(promotion.get("id"), entry);
			}
			Map<String, Object> chosen = promotionProduct(promotion, item.get("promotion_product_id"));
			for (Map<String, Object> pp : chosen == null ? Json.maps(promotion.get("products")) : singleList(chosen)) {
				Map<String, Object> product = state.product(Json.l(pp.get("product_id")));
				Json.list(entry.get("product_list")).add(Json.obj(
						"product_id", product.get("id"),
						"promotion_product_id", Json.s(pp.get("promotion_product_id")),
						"product_name", product.get("name"),
						"product_num", item.get("num"),
						"product_price", pp.get("price"),
						"product_img", state.imgBase(product.get("image"))));
			}
		}
		return Json.obj(
				"order_id", Json.s(order.get("id")),
				"order_sn", order.get("sn"),
				"brand_name", brand.get("name"),
				"create_time", state.time(order, "create_days"),
				"order_status", order.get("status"),
				"order_status_describe", "未支付",
				"order_sum", order.get("sum"),
				"buy_type", order.get("buy_type"),
				"buy_type_describe", State.same(order.get("buy_type"), PAY_EXCHANGE) ? "星点币兑换" : "支付宝",
				"promotion_list", new ArrayList<Object>(promotions.values()));
	}

	// ---------------------------------------------------------------- the product page

	/** /goods_detail/<id>: the product's name, kind, price and market price. */
	private Reply goodsPage(Req req) {
		Map<String, Object> product;
		try {
			product = req.state.product(Long.valueOf(req.path.substring(GOODS_PAGE.length())));
		} catch (NumberFormatException e) {
			product = null;
		}
		if (product == null) {
			return Reply.status(404, "no such product");
		}
		return Reply.html("<html><head><meta charset=\"UTF-8\"></head><body><h3>" + escape(product.get("name"))
				+ "</h3><p>" + escape(product.get("type")) + "</p><p>" + escape(product.get("price")) + "元/"
				+ escape(product.get("unit")) + "（市场价" + escape(product.get("market_price")) + "元）</p></body></html>");
	}

	private static String escape(Object text) {
		return text == null ? "" : text.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
