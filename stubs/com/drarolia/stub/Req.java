/*
 * Plain stand-in support for the stand-in backend (replaces no app class): one parsed request.
 * Parameters come from the query string, an urlencoded body or multipart text parts, kept as a
 * multimap in arrival order: repeated keys are real (PHP style "eticketid[]" keeps its brackets,
 * and plain repeats like "answerID_<q>"). A value the app sent as null arrives as "".
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

	public final String path;
	public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	/** Multipart file parts by part name (e.g. "facePic"). */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final State state;
	/** The caller's IP address. */
	public final String remoteAddress;

	Req(String path, State state, String remoteAddress) {
		this.path = path;
		this.state = state;
		this.remoteAddress = remoteAddress;
	}

	void add(String key, String value) {
		List<String> values = params.get(key);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(key, values);
		}
		values.add(value);
	}

	public boolean has(String key) {
		return params.containsKey(key);
	}

	/** First value as sent, or null when the key is absent. */
	public String param(String key) {
		List<String> values = params.get(key);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** Every value of a repeated key (empty list when absent). */
	public List<String> params(String key) {
		List<String> values = params.get(key);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** First value trimmed; null when absent or blank. */
	public String text(String key) {
		String value = param(key);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		return value.trim();
	}

	/** Whole number, or null when absent or blank; refused when not a number. */
	public Long longParam(String key) throws Refused {
		String value = text(key);
		if (value == null || "null".equals(value)) {
			return null;
		}
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			throw new Refused(Reply.CODE_BAD_PARAM, "参数错误: " + key);
		}
	}

	public Integer intParam(String key) throws Refused {
		Long value = longParam(key);
		return value == null ? null : Integer.valueOf(value.intValue());
	}

	public Double doubleParam(String key) throws Refused {
		String value = text(key);
		if (value == null || "null".equals(value)) {
			return null;
		}
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			throw new Refused(Reply.CODE_BAD_PARAM, "参数错误: " + key);
		}
	}

	public long requireLong(String key) throws Refused {
		Long value = longParam(key);
		if (value == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "缺少参数: " + key);
		}
		return value;
	}

	/**
	 * The calling user, or null for a guest (no uniqueid). A uniqueid naming no user, or a signkey
	 * that is not the signature over the same values, is refused.
	 */
	public Map<String, Object> user() throws Refused {
		return state.authenticate(param("uniqueid"), param("identifystamp"), param("signkey"));
	}

	/** Like user(), but a guest is refused too. */
	public Map<String, Object> requireUser() throws Refused {
		Map<String, Object> user = user();
		if (user == null) {
			throw new Refused(Reply.CODE_LOGIN_REQUIRED, "请先登录");
		}
		return user;
	}
}
