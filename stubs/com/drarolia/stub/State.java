/*
 * Plain stand-in support for the stand-in backend (replaces no app class): everything the server
 * knows, in memory, seeded from stubs/seed.json at start. Each top-level array of the seed is a
 * live list of maps (users, stores, coupons, ...); handlers read and change them, so what one call
 * changes the next call reads. Keys ending in "_days" are days relative to the server start and
 * are turned into epoch milliseconds with time(). Image names become URLs on this server with
 * img() / imgBase().
 */
package com.drarolia.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

	public static final long DAY = 24L * 60 * 60 * 1000;

	/** The whole seed; top-level arrays are the live lists below. */
	public final Map<String, Object> seed;
	/** Epoch ms at load; "_days" keys count from here, so they stay near while tests run. */
	public final long startTime;
	/** Bytes of uploaded images by image name (served under /img/ instead of the placeholder). */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** Base URL of the running server, e.g. http://127.0.0.1:40123 (set by StubServer). */
	public String baseUrl = "";

	private long nextId;
	private final SecureRandom random = new SecureRandom();

	State(Map<String, Object> seed) {
		this.seed = seed;
		this.startTime = now();
		this.nextId = Math.max(10000, maxId(seed) + 1);
	}

	public static State load(Path seedFile) throws IOException {
		String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
		return new State(Json.map(Json.parse(text)));
	}

	// ---------------------------------------------------------------- lists of the seed

	/** The live list under a top-level seed key; created empty when the seed has none. */
	public List<Map<String, Object>> list(String name) {
		Object value = seed.get(name);
		if (value == null) {
			value = new ArrayList<Map<String, Object>>();
			seed.put(name, value);
		}
		return Json.maps(value);
	}

	public List<Map<String, Object>> users() {
		return list("users");
	}

	public List<Map<String, Object>> brands() {
		return list("brands");
	}

	public List<Map<String, Object>> stores() {
		return list("stores");
	}

	public List<Map<String, Object>> products() {
		return list("products");
	}

	public List<Map<String, Object>> promotions() {
		return list("promotions");
	}

	public List<Map<String, Object>> coupons() {
		return list("coupons");
	}

	public List<Map<String, Object>> couponCodes() {
		return list("coupon_codes");
	}

	public List<Map<String, Object>> orders() {
		return list("orders");
	}

	public List<Map<String, Object>> etickets() {
		return list("etickets");
	}

	public List<Map<String, Object>> chopcards() {
		return list("chopcards");
	}

	public List<Map<String, Object>> storecards() {
		return list("storecards");
	}

	public List<Map<String, Object>> surveys() {
		return list("surveys");
	}

	/** A top-level seed object (e.g. "version"). */
	public Map<String, Object> object(String name) {
		return Json.map(seed.get(name));
	}

	// ---------------------------------------------------------------- finding

	/** The item whose "id" equals id, or null. */
	public static Map<String, Object> byId(List<Map<String, Object>> items, Long id) {
		return first(items, "id", id);
	}

	/** The first item whose key equals value (numbers compare by value), or null. */
	public static Map<String, Object> first(List<Map<String, Object>> items, String key, Object value) {
		for (Map<String, Object> item : items) {
			if (same(item.get(key), value)) {
				return item;
			}
		}
		return null;
	}

	/** Every item whose key equals value (numbers compare by value). */
	public static List<Map<String, Object>> where(List<Map<String, Object>> items, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items) {
			if (same(item.get(key), value)) {
				found.add(item);
			}
		}
		return found;
	}

	/** Equality where 3, 3L and "3" are the same id. */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if (a instanceof Number || b instanceof Number) {
			try {
				return Json.d(a).doubleValue() == Json.d(b).doubleValue();
			} catch (NumberFormatException e) {
				return false;
			}
		}
		return a.toString().equals(b.toString());
	}

	/** True when the list under key (e.g. a store's "store_ids") holds value. */
	public static boolean contains(Map<String, Object> item, String key, Object value) {
		Object list = item.get(key);
		if (!(list instanceof List)) {
			return false;
		}
		for (Object each : Json.list(list)) {
			if (same(each, value)) {
				return true;
			}
		}
		return false;
	}

	public Map<String, Object> user(Long id) {
		return byId(users(), id);
	}

	/** The user whose login name or e-mail is name (e-mail ignoring case), or null. */
	public Map<String, Object> userByLogin(String name) {
		if (name == null) {
			return null;
		}
		for (Map<String, Object> user : users()) {
			if (name.equals(user.get("name"))) {
				return user;
			}
			Object email = user.get("email");
			if (email != null && name.equalsIgnoreCase(email.toString())) {
				return user;
			}
		}
		return null;
	}

	public Map<String, Object> userByNickname(String nickname) {
		return first(users(), "nickname", nickname);
	}

	public Map<String, Object> brand(Long id) {
		return byId(brands(), id);
	}

	public Map<String, Object> brandByUserId(Long brandUserId) {
		return first(brands(), "brand_user_id", brandUserId);
	}

	public Map<String, Object> store(Long id) {
		return byId(stores(), id);
	}

	public Map<String, Object> product(Long id) {
		return byId(products(), id);
	}

	public Map<String, Object> promotion(Long id) {
		return byId(promotions(), id);
	}

	public Map<String, Object> coupon(Long id) {
		return byId(coupons(), id);
	}

	public Map<String, Object> order(Long id) {
		return byId(orders(), id);
	}

	public Map<String, Object> eticket(Long id) {
		return byId(etickets(), id);
	}

	public Map<String, Object> chopcard(Long id) {
		return byId(chopcards(), id);
	}

	public Map<String, Object> storecard(Long id) {
		return byId(storecards(), id);
	}

	public Map<String, Object> survey(Long id) {
		return byId(surveys(), id);
	}

	/** The city entry of the seed for a province and city id, or null. */
	public Map<String, Object> city(Object provinceId, Object cityId) {
		for (Map<String, Object> city : list("cities")) {
			if (same(city.get("province_id"), provinceId) && same(city.get("city_id"), cityId)) {
				return city;
			}
		}
		return null;
	}

	/** Name of an area inside a city of the seed, or null. */
	public String areaName(Object provinceId, Object cityId, Object areaId) {
		Map<String, Object> city = city(provinceId, cityId);
		if (city == null) {
			return null;
		}
		Map<String, Object> area = first(Json.maps(city.get("areas")), "area_id", areaId);
		return area == null ? null : Json.s(area.get("area_name"));
	}

	// ---------------------------------------------------------------- users and signatures

	/**
	 * The user a request is made for, or null for a guest (uniqueid absent or blank; the app then
	 * sends the default signkey). Otherwise uniqueid must name a user and signkey must equal
	 * signKey(uniqueid, user_code, identifystamp).
	 */
	public Map<String, Object> authenticate(String uniqueId, String identifyStamp, String signKey) throws Refused {
		if (uniqueId == null || uniqueId.trim().isEmpty()) {
			return null;
		}
		Map<String, Object> user;
		try {
			user = user(Long.valueOf(uniqueId.trim()));
		} catch (NumberFormatException e) {
			user = null;
		}
		if (user == null) {
			throw new Refused(Reply.CODE_UNKNOWN_USER, "用户不存在，请重新登录");
		}
		String expected = signKey(uniqueId, Json.s(user.get("user_code")), identifyStamp == null ? "" : identifyStamp);
		if (signKey == null || !expected.equalsIgnoreCase(signKey.trim())) {
			throw new Refused(Reply.CODE_BAD_SIGN, "身份验证失败，请重新登录");
		}
		return user;
	}

	/** The request signature: lower-case hex MD5 of userId + hashId + timestamp. */
	public static String signKey(String userId, String hashId, String timestamp) {
		return md5(userId + hashId + timestamp);
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh random hex string of the given length (user codes, tokens). */
	public String randomHex(int length) {
		StringBuilder hex = new StringBuilder();
		while (hex.length() < length) {
			hex.append(Integer.toHexString(random.nextInt(16)));
		}
		return hex.toString();
	}

	// ---------------------------------------------------------------- ids, time, images

	/** A new id, above every id of the seed and every id handed out before. */
	public long nextId() {
		return nextId++;
	}

	/** Epoch ms now (wall clock; not the test clock of an Android sandbox). */
	public static long now() {
		return Instant.now().toEpochMilli();
	}

	/** The epoch ms of a "_days" key of item (startTime + days), or null when absent. */
	public Long time(Map<String, Object> item, String daysKey) {
		Double days = Json.d(item.get(daysKey));
		if (days == null) {
			return null;
		}
		return startTime + (long) (days * DAY);
	}

	/** URL of an image used as is: <server>/img/<name>.png */
	public String img(Object name) {
		return name == null ? null : baseUrl + "/img/" + name + ".png";
	}

	/** URL of an image base the app appends a size to ("_90.jpg"): <server>/img/<name> */
	public String imgBase(Object name) {
		return name == null ? null : baseUrl + "/img/" + name;
	}

	/** Absolute URL on this server for a path like "/download/app.apk". */
	public String url(String path) {
		return baseUrl + path;
	}

	private static long maxId(Object value) {
		long max = 0;
		if (value instanceof Map) {
			for (Map.Entry<String, Object> entry : Json.map(value).entrySet()) {
				if ((entry.getKey().equals("id") || entry.getKey().endsWith("_id")) && entry.getValue() instanceof Long) {
					max = Math.max(max, (Long) entry.getValue());
				}
				max = Math.max(max, maxId(entry.getValue()));
			}
		} else if (value instanceof List) {
			for (Object item : Json.list(value)) {
				max = Math.max(max, maxId(item));
			}
		}
		return max;
	}
}
