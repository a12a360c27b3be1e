/*
 * Plain stand-in support for the stand-in backend (replaces no app class): reads a
 * multipart/form-data body as HttpHelper.sendPostForMultipart writes it (text parts, then one file
 * part named "facePic"). Text parts become request parameters, file parts go to Req.files.
 */
package com.drarolia.stub;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

final class Multipart {

	private Multipart() {
	}

	static void parse(Req req, String contentType, byte[] body) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring("boundary=".length()).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		// ISO-8859-1 maps each byte to one char, so string positions are byte positions.
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int at = raw.indexOf(delimiter);
		while (at >= 0) {
			int start = at + delimiter.length();
			if (raw.startsWith("--", start)) {
				return;
			}
			if (raw.startsWith("\r\n", start)) {
				start += 2;
			}
			int headerEnd = raw.indexOf("\r\n\r\n", start);
			if (headerEnd < 0) {
				return;
			}
			int next = raw.indexOf("\r\n" + delimiter, headerEnd + 4);
			int contentEnd = next < 0 ? raw.length() : next;
			String headers = raw.substring(start, headerEnd);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, contentEnd);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					req.files.put(name, content);
				} else {
					req.add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next < 0 ? -1 : next + 2;
		}
	}

	/** The value of name="..." in the Content-Disposition header (case of the key ignored). */
	private static String attribute(String headers, String key) {
		for (String line : headers.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String piece : line.split(";")) {
				String p = piece.trim();
				int eq = p.indexOf('=');
				if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
					return p.substring(eq + 1).trim().replace("\"", "");
				}
			}
		}
		return null;
	}
}
