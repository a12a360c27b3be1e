/*
 * Plain stand-in support for the stand-in backend (replaces no app class): one HTTP reply. The
 * app's parsers read the envelope {"codeid": int, "message": string, "obj": {...}}; codeid is
 * always sent (0 = success) and a failure carries a non-zero codeid with a message the app shows.
 */
package com.drarolia.stub;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class Reply {

	/** A parameter is missing or malformed. */
	public static final int CODE_BAD_PARAM = 10;
	/** The named thing (store, coupon, ...) does not exist. */
	public static final int CODE_NOT_FOUND = 11;
	/** A user call made without a logged-in user (no uniqueid). */
	public static final int CODE_LOGIN_REQUIRED = 40;
	/** uniqueid names no user. */
	public static final int CODE_UNKNOWN_USER = 41;
	/** signkey does not match the signature over uniqueid, user code and identifystamp. */
	public static final int CODE_BAD_SIGN = 42;

	public final int status;
	public final String contentType;
	public final byte[] body;

	private Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** {"codeid":0,"message":""} */
	public static Reply ok() {
		return json(Json.obj("codeid", 0, "message", ""));
	}

	/** {"codeid":0,"message":"","obj":obj} */
	public static Reply ok(Object obj) {
		return json(Json.obj("codeid", 0, "message", "", "obj", obj));
	}

	/** {"codeid":codeid,"message":message} */
	public static Reply fail(int codeid, String message) {
		return json(Json.obj("codeid", codeid, "message", message));
	}

	/** Any JSON value as the whole body (replies that keep data outside obj). */
	public static Reply json(Object top) {
		return new Reply(200, "application/json; charset=UTF-8",
				Json.write(top).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply html(String html) {
		return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The envelope of a JSON reply, for handlers that add top-level keys before sending. */
	public static Map<String, Object> envelope(int codeid, String message, Object obj) {
		Map<String, Object> top = Json.obj("codeid", codeid, "message", message);
		if (obj != null) {
			top.put("obj", obj);
		}
		return top;
	}
}
