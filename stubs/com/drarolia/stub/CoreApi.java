/*
 * Plain stand-in for two outside services the app reaches besides its backend: the image host
 * (every image URL in the stand-in's replies points at <server>/img/..., including the "_NN.jpg"
 * size variants the app appends; all answer with stubs/placeholder.png, or with the bytes of an
 * uploaded image) and Baidu's coordinate conversion web service that
 * HttpHelper.changeCoordForBaidu calls (StoreBaiduMapActivity reads {"error":0,"x":b64,"y":b64}).
 */
package com.drarolia.stub;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Pattern;

public class CoreApi implements Api {

	/** The conversion shifts by a small fixed offset (about the GCJ-02 to BD-09 shift). */
	static final double OFFSET_X = 0.0060;
	static final double OFFSET_Y = 0.0065;

	/** A trailing extension (".png", ".jpg") and a trailing size ("_90") of an image path. */
	private static final Pattern EXTENSION = Pattern.compile("\\.[A-Za-z]+$");
	private static final Pattern SIZE = Pattern.compile("_\\d+$");

	private byte[] placeholder;

	@Override
	public void register(StubServer server) {
		try {
			placeholder = Files.readAllBytes(server.dataDir().resolve("placeholder.png"));
		} catch (IOException e) {
			throw new IllegalStateException("stubs/placeholder.png missing next to the seed", e);
		}
		server.routePrefix("/img/", this::image);
		server.route("/ag/coord/convert", this::convert);
	}

	/** /img/<name>, /img/<name>.png, /img/<name>_90.jpg ... : the upload named so, else the placeholder. */
	private Reply image(Req req) {
		String name = EXTENSION.matcher(req.path.substring("/img/".length())).replaceFirst("");
		byte[] upload = req.state.uploads.get(name);
		if (upload == null) {
			upload = req.state.uploads.get(SIZE.matcher(name).replaceFirst(""));
		}
		if (upload != null) {
			return Reply.bytes("application/octet-stream", upload);
		}
		return Reply.bytes("image/png", placeholder);
	}

	/** x and y as sent (the app sends latitude as x, longitude as y), shifted, Base64 text. */
	private Reply convert(Req req) {
		Double x;
		Double y;
		try {
			x = req.doubleParam("x");
			y = req.doubleParam("y");
		} catch (Refused e) {
			x = null;
			y = null;
		}
		if (x == null || y == null) {
			return Reply.json(Json.obj("error", 1));
		}
		return Reply.json(Json.obj("error", 0, "x", base64(x + OFFSET_X), "y", base64(y + OFFSET_Y)));
	}

	private static String base64(double value) {
		String text = BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).toPlainString();
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.US_ASCII));
	}
}
