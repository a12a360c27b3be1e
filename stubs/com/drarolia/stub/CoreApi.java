/*
 * Plain stand-in for two outside services the app reaches besides its backend: the image host
 * (every image URL in the stand-in's replies points at <server>/img/..., including the "_NN.jpg"
 * size variants the app appends; a 2D code image, named "qr_<code>", answers with a QR code of
 * the code the store scans, an uploaded image with its bytes, and every other picture with
 * stubs/placeholder.png) and Baidu's coordinate conversion web service that
 * HttpHelper.changeCoordForBaidu calls (StoreBaiduMapActivity reads {"error":0,"x":b64,"y":b64}).
 */
package com.drarolia.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class CoreApi implements Api {

	/** The conversion shifts by a small fixed offset (about the GCJ-02 to BD-09 shift). */
	static final double OFFSET_X = 0.0060;
	static final double OFFSET_Y = 0.0065;

	/** A trailing extension (".png", ".jpg") and a trailing size ("_90") of an image path. */
	private static final Pattern EXTENSION = Pattern.compile("\\.[A-Za-z]+$");
	private static final Pattern SIZE = Pattern.compile("_\\d+$");
	/** Side of a 2D code image in pixels. */
	private static final int QR_SIZE = 240;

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

	/**
	 * /img/<name>, /img/<name>.png, /img/<name>_90.jpg ... : the upload named so, a QR code for
	 * /img/qr_<code>.png, else the placeholder.
	 */
	private Reply image(Req req) throws IOException, WriterException {
		String name = EXTENSION.matcher(req.path.substring("/img/".length())).replaceFirst("");
		byte[] upload = req.state.uploads.get(name);
		if (upload == null) {
			upload = req.state.uploads.get(SIZE.matcher(name).replaceFirst(""));
		}
		if (upload != null) {
			return Reply.bytes("application/octet-stream", upload);
		}
		if (name.startsWith("qr_")) {
			return Reply.bytes("image/png", qrCode(name.substring("qr_".length())));
		}
		return Reply.bytes("image/png", placeholder);
	}

	/** A black on white PNG of the QR code that carries code. */
	private static byte[] qrCode(String code) throws IOException, WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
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
