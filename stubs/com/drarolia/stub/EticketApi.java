/*
 * Plain stand-in for the backend's e-ticket service: the e-ticket calls of the app's
 * service/EticketService (my e-tickets by date, by brand and in one store's pocket, the filter
 * counts, merging and undoing a merge, giving e-tickets and the giver's gift records). Replies
 * follow the shapes dho/EticketDHO reads. The store cards of the same service are StoreCardApi's.
 *
 * A ticket of the seed's "etickets" belongs to user_id (null while a gift waits for a receiver
 * without an account); status 1 = used. Tickets of one order, product, deadline and origin (bought,
 * received gift, award) show as one e-ticket item whose detail_list holds them all, used ones too.
 * A merge makes a new ticket (is_unite 1, unite_ids) and hides its parts (united_into); undoing it
 * removes the merged ticket and shows the parts again. A gift of the seed's "gifts" is written by
 * give_eticket: status 1 = received (the receiver is a user, the tickets are theirs), 0 = waiting
 * (sent to a mobile or e-mail no user has). The store's scanner is not part of the app: its till
 * (TillApi) marks a ticket used through scan(), by the code the ticket's 2D code carries.
 */
package com.drarolia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class EticketApi implements Api {

	static final int CODE_CANNOT_MERGE = 60;
	static final int CODE_CANNOT_UNDO = 61;
	static final int CODE_CANNOT_GIVE = 62;
	static final int CODE_NO_RECEIVER = 63;
	static final int CODE_RECORD_WAITING = 64;

	/** A ticket "will expire" when its deadline is at most this many days ahead. */
	static final int WILL_EXPIRE_DAYS = 7;

	static final String GIFT_WAITING = "0";
	static final String GIFT_RECEIVED = "1";

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");

	@Override
	public void register(StubServer server) {
		server.route("/mapieticket_v2/get_eticket_have_list", this::haveList);
		server.route("/mapieticket_v2/get_eticket_have_list_by_brand", this::haveListByBrand);
		server.route("/mapieticket_v2/get_eticket_group_count", this::groupCount);
		server.route("/mapieticket_v2/merge_eticket", this::merge);
		server.route("/mapieticket_v2/cancel_merge_eticket", this::cancelMerge);
		server.route("/mapieticket_v2/give_eticket", this::give);
		server.route("/mapieticket_v2/get_eticket_give_list", this::giveList);
		server.route("/mapieticket_v2/delete_eticket_give_record", this::deleteGiveRecord);
	}

	// ---------------------------------------------------------------- the store's till

	/**
	 * The store scans a ticket's 2D code (which carries the ticket's code, code_id): an unused,
	 * unexpired ticket someone holds becomes used. Null when no ticket has that code.
	 */
	static Reply scan(State state, String code) throws Refused {
		Map<String, Object> ticket = State.first(state.etickets(), "code", code);
		if (ticket == null) {
			return null;
		}
		long now = State.now();
		if (used(ticket)) {
			throw new Refused(TillApi.CODE_REFUSED, "该电子票已使用");
		}
		if (expired(state, ticket, now)) {
			throw new Refused(TillApi.CODE_REFUSED, "该电子票已过期");
		}
		if (ticket.get("user_id") == null || ticket.get("united_into") != null) {
			throw new Refused(TillApi.CODE_REFUSED, "该电子票不能使用");
		}
		ticket.put("status", 1L);
		ticket.put("use_days", days(state, now));
		return Reply.json(Reply.envelope(0, "电子票使用成功", null));
	}

	// ---------------------------------------------------------------- lists

	/**
	 * status: nouse (unused, not expired), willexpire, expire, award, receive. With branduserid or
	 * storeid instead (a store's pocket): the unused, unexpired tickets usable at that brand/store.
	 */
	private Reply haveList(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Long brandUserId = req.longParam("branduserid");
		Long storeId = req.longParam("storeid");
		String status = brandUserId != null || storeId != null ? "nouse" : filter(req);
		List<Object> list = new ArrayList<Object>();
		int count = 0;
		for (List<Map<String, Object>> group : groups(state, user, status)) {
			Map<String, Object> promotion = state.promotion(Json.l(group.get(0).get("promotion_id")));
			Map<String, Object> brand = promotion == null ? null : state.brand(Json.l(promotion.get("brand_id")));
			if (brandUserId != null && (brand == null || !State.same(brand.get("brand_user_id"), brandUserId))) {
				continue;
			}
			if (storeId != null && (promotion == null || !State.contains(promotion, "store_ids", storeId))) {
				continue;
			}
			list.add(item(state, group, true));
			count += unused(group);
		}
		return Reply.ok(Json.obj("count", count, "list", list));
	}

	/** The same items as haveList, under their brands. */
	private Reply haveListByBrand(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<Object, Map<String, Object>> brands = new LinkedHashMap<Object, Map<String, Object>>();
		for (List<Map<String, Object>> group : groups(state, user, filter(req))) {
			Map<String, Object> promotion = state.promotion(Json.l(group.get(0).get("promotion_id")));
			Map<String, Object> brand = promotion == null ? null : state.brand(Json.l(promotion.get("brand_id")));
			Object key = brand == null ? null : brand.get("id");
			Map<String, Object> entry = brands.get(key);
			if (entry == null) {
				entry = Json.obj(
						"brand_user_id", brand == null ? null : brand.get("brand_user_id"),
						"brand_name", brand == null ? null : brand.get("name"),
						"count", 0,
						"eticket_list", new ArrayList<Object>());
				brands.put(key, entry);
			}
			entry.put("count", Json.i(entry.get("count")) + unused(group));
			Json.list(entry.get("eticket_list")).add(item(state, group, false));
		}
		return Reply.ok(Json.obj("list", new ArrayList<Object>(brands.values())));
	}

	/** The counts sit at the top level of the reply, beside codeid. */
	private Reply groupCount(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		long now = State.now();
		int total = 0, expire = 0, willExpire = 0, receive = 0, award = 0, noUse = 0, used = 0, gift = 0;
		for (Map<String, Object> ticket : held(state, user)) {
			boolean isExpired = expired(state, ticket, now);
			if (!isExpired) {
				total++;
			}
			if (used(ticket)) {
				used++;
			} else if (isExpired) {
				expire++;
			} else {
				noUse++;
				willExpire += willExpire(state, ticket, now) ? 1 : 0;
				award += award(ticket) ? 1 : 0;
				receive += received(ticket) ? 1 : 0;
			}
		}
		for (Map<String, Object> record : State.where(state.list("gifts"), "giver_id", user.get("id"))) {
			gift += Json.list(record.get("eticket_ids")).size();
		}
		Map<String, Object> top = Reply.envelope(0, "", null);
		top.put("total_count", total);
		top.put("expire_count", expire);
		top.put("will_expire_count", willExpire);
		top.put("receive", receive);
		top.put("award", award);
		top.put("no_use_count", noUse);
		top.put("used_count", used);
		top.put("gift_count", gift);
		return Reply.json(top);
	}

	private static String filter(Req req) throws Refused {
		String status = req.text("status");
		if (status == null) {
			return "nouse";
		}
		switch (status) {
		case "nouse":
		case "willexpire":
		case "expire":
		case "award":
		case "receive":
			return status;
		default:
			throw new Refused(Reply.CODE_BAD_PARAM, "参数错误: status");
		}
	}

	/** The tickets the user holds (merged parts excepted). */
	private static List<Map<String, Object>> held(State state, Map<String, Object> user) {
		List<Map<String, Object>> held = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ticket : State.where(state.etickets(), "user_id", user.get("id"))) {
			if (ticket.get("united_into") == null) {
				held.add(ticket);
			}
		}
		return held;
	}

	/**
	 * The user's tickets as e-ticket items, newest first: a group is listed when one of its
	 * unused tickets passes the filter (a group shares deadline and origin).
	 */
	private static List<List<Map<String, Object>>> groups(State state, Map<String, Object> user, String filter) {
		long now = State.now();
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> ticket : held(state, user)) {
			String key = Json.l(ticket.get("is_unite")) != null && Json.l(ticket.get("is_unite")) == 1
					? "unite/" + ticket.get("id")
					: ticket.get("order_id") + "/" + ticket.get("promotion_product_id") + "/" + ticket.get("deadline_days")
							+ "/" + ticket.get("gift_id") + "/" + award(ticket);
			groups.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>()).add(ticket);
		}
		List<List<Map<String, Object>>> listed = new ArrayList<List<Map<String, Object>>>();
		for (List<Map<String, Object>> group : groups.values()) {
			for (Map<String, Object> ticket : group) {
				if (!used(ticket) && passes(state, ticket, filter, now)) {
					listed.add(group);
					break;
				}
			}
		}
		listed.sort(Comparator.comparing((List<Map<String, Object>> group) -> gotTime(state, group.get(0))).reversed());
		return listed;
	}

	private static boolean passes(State state, Map<String, Object> ticket, String filter, long now) {
		boolean isExpired = expired(state, ticket, now);
		switch (filter) {
		case "expire":
			return isExpired;
		case "willexpire":
			return !isExpired && willExpire(state, ticket, now);
		case "award":
			return !isExpired && award(ticket);
		case "receive":
			return !isExpired && received(ticket);
		default:
			return !isExpired;
		}
	}

	/** One e-ticket item (the by-brand list leaves out code_id). */
	static Map<String, Object> item(State state, List<Map<String, Object>> group, boolean withCodeId) {
		Map<String, Object> first = group.get(0);
		Map<String, Object> promotionProduct = ShowSetApi.promotionProduct(state, first.get("promotion_id"), first.get("promotion_product_id"));
		Map<String, Object> product = promotionProduct == null ? null : state.product(Json.l(promotionProduct.get("product_id")));
		boolean gift = received(first);
		Map<String, Object> order = gift ? null : state.order(Json.l(first.get("order_id")));
		Map<String, Object> giftRecord = gift ? gift(state, first) : null;
		Double price = promotionProduct == null ? null : Json.d(promotionProduct.get("price"));
		Long start = state.time(first, "start_days");
		Long deadline = state.time(first, "deadline_days");
		long now = State.now();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		String remainDay = "";
		if (expired(state, first, now)) {
			remainDay = "已过期";
		} else if (willExpire(state, first, now)) {
			remainDay = "还剩" + ((deadline - now) / State.DAY + 1) + "天";
		}
		List<Object> details = new ArrayList<Object>();
		for (Map<String, Object> ticket : group) {
			boolean isUsed = used(ticket);
			int productNum = unitNum(ticket);
			Long useTime = state.time(ticket, "use_days");
			Map<String, Object> detail = Json.obj(
					"eticket_id", ticket.get("id"),
					"task_code", state.img("qr_" + ticket.get("code")));
			if (withCodeId) {
				detail.put("code_id", ticket.get("code"));
			}
			detail.put("verify_code", ticket.get("verify_code"));
			detail.put("status", isUsed ? 1 : 0);
			detail.put("is_gift", gift || award(ticket) ? 1 : 0);
			detail.put("is_award", award(ticket) ? 1 : 0);
			detail.put("word", giftRecord == null ? null : giftRecord.get("word"));
			detail.put("present_time", giftRecord == null ? null : giftTime(state, giftRecord));
			detail.put("present_giver", giftRecord == null ? null : giftRecord.get("name"));
			detail.put("product_num", productNum);
			detail.put("can_use_num", isUsed ? 0 : productNum);
			detail.put("use_num", isUsed ? productNum : 0);
			detail.put("buy_time", gotTime(state, ticket));
			detail.put("use_time", useTime == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(useTime)));
			details.add(detail);
		}
		boolean unite = Json.l(first.get("is_unite")) != null && Json.l(first.get("is_unite")) == 1;
		return Json.obj(
				"eticket_name", product == null ? null : product.get("name"),
				"eticket_type", product == null ? null : product.get("type"),
				"price", price,
				"starrypoint", price == null ? null : Math.round(price * 100),
				"market_price", product == null ? null : product.get("market_price"),
				"order_sn", order == null ? null : order.get("sn"),
				"promotion_product_id", String.valueOf(first.get("promotion_product_id")),
				"goods_id", product == null ? null : product.get("id"),
				"promotion_id", first.get("promotion_id"),
				"goods_img", product == null ? null : state.imgBase(product.get("image")),
				"start_time", start,
				"deadline", deadline,
				"date_describe", start == null || deadline == null ? null
						: day.format(new Date(start)) + "至" + day.format(new Date(deadline)),
				"remain_day", remainDay,
				"expired", expired(state, first, now) ? 1 : 0,
				"is_unite", unite ? 1 : 0,
				"unite_num", unite ? unitNum(first) : 0,
				"order_id", first.get("order_id") == null ? null : String.valueOf(first.get("order_id")),
				"detail_list", details);
	}

	private static int unused(List<Map<String, Object>> group) {
		int count = 0;
		for (Map<String, Object> ticket : group) {
			count += used(ticket) ? 0 : 1;
		}
		return count;
	}

	// ---------------------------------------------------------------- merge

	/**
	 * Merges unitcount (at least 2) of the user's unused, unexpired tickets of one order and
	 * product into one ticket.
	 */
	private Reply merge(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		String orderId = req.text("orderid");
		Long promotionId = req.longParam("promotionid");
		Long promotionProductId = req.longParam("promotionproductid");
		Integer unitCount = req.intParam("unitcount");
		if (unitCount == null || unitCount < 2) {
			throw new Refused(CODE_CANNOT_MERGE, "至少选择2张电子票合并");
		}
		long now = State.now();
		List<Map<String, Object>> parts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> ticket : held(state, user)) {
			if (parts.size() < unitCount && !used(ticket) && !expired(state, ticket, now)
					&& ticket.get("is_unite") == null && ticket.get("order_id") != null
					&& State.same(ticket.get("order_id"), orderId)
					&& State.same(ticket.get("promotion_id"), promotionId)
					&& State.same(ticket.get("promotion_product_id"), promotionProductId)) {
				parts.add(ticket);
			}
		}
		if (parts.size() < unitCount) {
			throw new Refused(CODE_CANNOT_MERGE, "可合并的电子票不足" + unitCount + "张");
		}
		long id = state.nextId();
		Map<String, Object> merged = new LinkedHashMap<String, Object>(parts.get(0));
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> part : parts) {
			ids.add(part.get("id"));
			part.put("united_into", id);
		}
		merged.put("id", id);
		merged.put("code", "E" + id);
		merged.put("verify_code", String.valueOf(100000 + id % 900000));
		merged.put("is_unite", 1L);
		merged.put("unite_ids", ids);
		state.etickets().add(merged);
		return Reply.ok();
	}

	/** Splits an unused merged ticket of the user back into its parts. */
	private Reply cancelMerge(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> merged = state.eticket(req.requireLong("eticketid"));
		if (merged == null || !State.same(merged.get("user_id"), user.get("id")) || merged.get("is_unite") == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "没有找到该合并的电子票");
		}
		if (used(merged)) {
			throw new Refused(CODE_CANNOT_UNDO, "已使用的电子票不能还原");
		}
		for (Object partId : Json.list(merged.get("unite_ids"))) {
			Map<String, Object> part = state.eticket(Json.l(partId));
			if (part != null) {
				part.remove("united_into");
			}
		}
		state.etickets().remove(merged);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- gifts

	/**
	 * Gives the user's unused, unexpired, bought tickets (eticketid[], empty values skipped) to a
	 * user by nickname (isgivetouser 1, giftuser) or to a mobile or e-mail (emailormobile); name is
	 * the giver's signature, word the message. A receiver who is a user gets the tickets at once.
	 */
	private Reply give(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		boolean toUser = Integer.valueOf(1).equals(req.intParam("isgivetouser"));
		String recipient;
		Map<String, Object> receiver;
		if (toUser) {
			recipient = req.text("giftuser");
			if (recipient == null) {
				throw new Refused(CODE_NO_RECEIVER, "请填写收礼人的昵称");
			}
			receiver = state.userByNickname(recipient);
			if (receiver == null) {
				throw new Refused(CODE_NO_RECEIVER, "没有昵称为" + recipient + "的用户");
			}
		} else {
			recipient = req.text("emailormobile");
			if (recipient == null || !(EMAIL.matcher(recipient).matches() || MOBILE.matcher(recipient).matches())) {
				throw new Refused(CODE_NO_RECEIVER, "收礼人的手机号或邮箱格式错误");
			}
			receiver = userByAddress(state, recipient);
		}
		if (receiver == user) {
			throw new Refused(CODE_NO_RECEIVER, "不能赠送给自己");
		}
		String name = req.text("name");
		if (name == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请填写签名");
		}
		long now = State.now();
		List<Map<String, Object>> tickets = new ArrayList<Map<String, Object>>();
		for (String value : req.params("eticketid[]")) {
			if (value == null || value.trim().isEmpty()) {
				continue;
			}
			Map<String, Object> ticket;
			try {
				ticket = state.eticket(Long.valueOf(value.trim()));
			} catch (NumberFormatException e) {
				ticket = null;
			}
			if (ticket == null || !State.same(ticket.get("user_id"), user.get("id")) || ticket.get("united_into") != null) {
				throw new Refused(Reply.CODE_NOT_FOUND, "没有找到要赠送的电子票");
			}
			if (used(ticket) || expired(state, ticket, now) || received(ticket) || award(ticket)) {
				throw new Refused(CODE_CANNOT_GIVE, "该电子票不能赠送");
			}
			if (!tickets.contains(ticket)) {
				tickets.add(ticket);
			}
		}
		if (tickets.isEmpty()) {
			throw new Refused(CODE_CANNOT_GIVE, "请选择要赠送的电子票");
		}
		long id = state.nextId();
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> ticket : tickets) {
			ids.add(ticket.get("id"));
			ticket.put("user_id", receiver == null ? null : receiver.get("id"));
			ticket.put("is_gift", 1L);
			ticket.put("gift_id", id);
		}
		state.list("gifts").add(Json.obj(
				"id", id,
				"giver_id", user.get("id"),
				"recipient_id", receiver == null ? null : receiver.get("id"),
				"recipient", recipient,
				"eticket_ids", ids,
				"name", name,
				"word", req.text("word"),
				"days", days(state, now),
				"status", receiver == null ? Long.valueOf(GIFT_WAITING) : Long.valueOf(GIFT_RECEIVED)));
		return Reply.ok();
	}

	/** The gifts the user gave and has not deleted, newest first. */
	private Reply giveList(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : State.where(state.list("gifts"), "giver_id", user.get("id"))) {
			if (record.get("giver_deleted") == null) {
				records.add(record);
			}
		}
		records.sort(Comparator.comparing((Map<String, Object> record) -> giftTime(state, record)).reversed());
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> record : records) {
			List<Object> ids = Json.list(record.get("eticket_ids"));
			Map<String, Object> ticket = ids.isEmpty() ? null : state.eticket(Json.l(ids.get(0)));
			Map<String, Object> promotionProduct = ticket == null ? null
					: ShowSetApi.promotionProduct(state, ticket.get("promotion_id"), ticket.get("promotion_product_id"));
			Map<String, Object> product = promotionProduct == null ? null : state.product(Json.l(promotionProduct.get("product_id")));
			Map<String, Object> brand = product == null ? null : state.brand(Json.l(product.get("brand_id")));
			String status = String.valueOf(Json.l(record.get("status")));
			list.add(Json.obj(
					"give_id", record.get("id"),
					"time", giftTime(state, record),
					"recipient", record.get("recipient"),
					"product_name", product == null ? null : product.get("name"),
					"product_type", product == null ? null : product.get("type"),
					"num", ids.size(),
					"gift_status", status,
					"gift_status_desc", GIFT_WAITING.equals(status) ? "等待领取" : "已领取",
					"present_words", record.get("word"),
					"brand_name", brand == null ? null : brand.get("name")));
		}
		return Reply.ok(Json.obj("list", list));
	}

	/** Removes a finished gift record from the giver's list (eticketid = give_id). */
	private Reply deleteGiveRecord(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<String, Object> record = State.byId(req.state.list("gifts"), req.requireLong("eticketid"));
		if (record == null || !State.same(record.get("giver_id"), user.get("id")) || record.get("giver_deleted") != null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "没有找到该赠送记录");
		}
		if (State.same(record.get("status"), GIFT_WAITING)) {
			throw new Refused(CODE_RECORD_WAITING, "礼物尚未被领取，不能删除");
		}
		record.put("giver_deleted", 1L);
		return Reply.ok();
	}

	/** The user whose e-mail (ignoring case) or mobile is address, or null. */
	private static Map<String, Object> userByAddress(State state, String address) {
		for (Map<String, Object> user : state.users()) {
			Object email = user.get("email");
			if ((email != null && address.equalsIgnoreCase(email.toString())) || address.equals(user.get("mobile"))) {
				return user;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- one ticket

	private static boolean used(Map<String, Object> ticket) {
		return State.same(ticket.get("status"), 1);
	}

	private static boolean award(Map<String, Object> ticket) {
		return State.same(ticket.get("is_award"), 1);
	}

	/** A gift someone gave (awards are the brand's, not a gift record's). */
	private static boolean received(Map<String, Object> ticket) {
		return ticket.get("gift_id") != null && !award(ticket);
	}

	private static boolean expired(State state, Map<String, Object> ticket, long now) {
		Long deadline = state.time(ticket, "deadline_days");
		return deadline != null && deadline < now;
	}

	private static boolean willExpire(State state, Map<String, Object> ticket, long now) {
		Long deadline = state.time(ticket, "deadline_days");
		return deadline != null && deadline >= now && deadline <= now + WILL_EXPIRE_DAYS * State.DAY;
	}

	/** Products one ticket stands for: a merged ticket's part count, else 1. */
	private static int unitNum(Map<String, Object> ticket) {
		Object ids = ticket.get("unite_ids");
		return ids instanceof List ? Json.list(ids).size() : 1;
	}

	/** A time as the seed keeps it: days since the server started. */
	private static double days(State state, long time) {
		return (double) (time - state.startTime) / State.DAY;
	}

	/** When the user got the ticket: bought, or received with its gift. */
	private static Long gotTime(State state, Map<String, Object> ticket) {
		Map<String, Object> record = received(ticket) ? gift(state, ticket) : null;
		Long time = record == null ? null : giftTime(state, record);
		if (time == null) {
			time = state.time(ticket, "buy_days");
		}
		return time == null ? Long.valueOf(0) : time;
	}

	private static Map<String, Object> gift(State state, Map<String, Object> ticket) {
		return State.byId(state.list("gifts"), Json.l(ticket.get("gift_id")));
	}

	private static Long giftTime(State state, Map<String, Object> record) {
		Long time = state.time(record, "days");
		return time == null ? Long.valueOf(0) : time;
	}
}
