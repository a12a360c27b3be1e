/*
 * Plain stand-in support: a minimal JSON reader and writer for the stand-in backend (it replaces
 * nothing of the app; the app keeps parsing with org.json). Objects become LinkedHashMap, arrays
 * ArrayList, numbers Long or Double, plus String, Boolean and null. The writer escapes every
 * non-ASCII character, so each reply is plain ASCII whatever charset the reader decodes it with.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each Json instance is a single-use cursor: parse creates one, readValue picks a reader from the
 * next character, and every reader moves pos past what it has consumed; writing needs no instance
 * and recurses over maps, iterables and scalars.
 */
public final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** Parses one JSON value; anything but whitespace after it is an error. */
	public static Object parse(String text) {
		Json reader = new Json(text);
		reader.skipSpace();
		Object value = reader.readValue();
		reader.skipSpace();
		if (reader.pos != text.length()) {
			throw reader.error("trailing text");
		}
		return value;
	}

	public static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	/** Builds an ordered object from key, value pairs: obj("codeid", 0, "message", ""). */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Object value) {
		return (Map<String, Object>) value;
	}

	@SuppressWarnings("unchecked")
	public static List<Object> list(Object value) {
		return (List<Object>) value;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> maps(Object value) {
		if (value == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return (List<Map<String, Object>>) value;
	}

	/** Number (or numeric text) as long; null stays null. */
	public static Long l(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		return (long) Double.parseDouble(text);
	}

	/** Number (or numeric text) as long; a missing one counts as 0. */
	public static long num(Object value) {
		Long l = l(value);
		return l == null ? 0 : l;
	}

	public static Integer i(Object value) {
		Long l = l(value);
		return l == null ? null : l.intValue();
	}

	public static Double d(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		String text = value.toString().trim();
		return text.isEmpty() ? null : Double.parseDouble(text);
	}

	public static String s(Object value) {
		return value == null ? null : value.toString();
	}

	// ---------------------------------------------------------------- reading

	private Object readValue() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		char c = text.charAt(pos);
		switch (c) {
		case '{':
			return readObject();
		case '[':
			return readArray();
		case '"':
			return readString();
		case 't':
			expect("true");
			return Boolean.TRUE;
		case 'f':
			expect("false");
			return Boolean.FALSE;
		case 'n':
			expect("null");
			return null;
		default:
			if (c == '-' || (c >= '0' && c <= '9')) {
				return readNumber();
			}
			throw error("unexpected character '" + c + "'");
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		pos++;
		skipSpace();
		if (peek() == '}') {
			pos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("expected a key");
			}
			String key = readString();
			skipSpace();
			if (peek() != ':') {
				throw error("expected ':'");
			}
			pos++;
			skipSpace();
			map.put(key, readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("expected ',' or '}'");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		pos++;
		skipSpace();
		if (peek() == ']') {
			pos++;
			return list;
		}
		while (true) {
			skipSpace();
			list.add(readValue());
			skipSpace();
			char c = peek();
			pos++;
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("expected ',' or ']'");
			}
		}
	}

	private String readString() {
		StringBuilder out = new StringBuilder();
		pos++;
		while (true) {
			if (pos >= text.length()) {
				throw error("unterminated string");
			}
			char c = text.charAt(pos++);
			if (c == '"') {
				return out.toString();
			}
			if (c != '\\') {
				out.append(c);
				continue;
			}
			char e = text.charAt(pos++);
			switch (e) {
			case 'b':
				out.append('\b');
				break;
			case 'f':
				out.append('\f');
				break;
			case 'n':
				out.append('\n');
				break;
			case 'r':
				out.append('\r');
				break;
			case 't':
				out.append('\t');
				break;
			case 'u':
				out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			default:
				// Escapes not listed give the escaped character itself, so \" \\ and \/ decode as
				// in JSON, but so does any other, such as \q giving q, which standard JSON
				// rejects.
				out.append(e);
			}
		}
	}

	private Object readNumber() {
		int start = pos;
		boolean decimal = false;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '.' || c == 'e' || c == 'E') {
				decimal = true;
			} else if (!(c == '-' || c == '+' || (c >= '0' && c <= '9'))) {
				break;
			}
			pos++;
		}
		String number = text.substring(start, pos);
		if (!decimal) {
			try {
				return Long.parseLong(number);
			} catch (NumberFormatException e) {
				// too long for a long: falls through to double
			}
		}
		return Double.parseDouble(number);
	}

	private void expect(String word) {
		if (!text.startsWith(word, pos)) {
			throw error("expected " + word);
		}
		pos += word.length();
	}

	private char peek() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		return text.charAt(pos);
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + pos);
	}

	// ---------------------------------------------------------------- writing

	private static void write(Object value, StringBuilder out) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof Map) {
			out.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					out.append(',');
				}
				first = false;
				writeString(String.valueOf(entry.getKey()), out);
				out.append(':');
				write(entry.getValue(), out);
			}
			out.append('}');
		} else if (value instanceof Iterable) {
			out.append('[');
			boolean first = true;
			for (Object item : (Iterable<?>) value) {
				if (!first) {
					out.append(',');
				}
				first = false;
				write(item, out);
			}
			out.append(']');
		} else if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) {
				out.append("null");
			} else if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				out.append((long) d).append(".0");
			} else {
				out.append(Double.toString(d));
			}
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value.toString());
		} else {
			writeString(value.toString(), out);
		}
	}

	private static void writeString(String text, StringBuilder out) {
		out.append('"');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		out.append('"');
	}
}
