package com.drarolia.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image download and conversion. Downloads use HttpURLConnection on the calling thread, so call
 * them off the UI thread (AsyncImageLoader uses the shared pool).
 */
public class ImageUtil {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * Downloads and decodes an image. null when the server does not answer 200 or the data is not
	 * an image.
	 */
	public Drawable getDrawableFromUrl(String url) throws IOException {
		InputStream in = getStream(url);
		if (in == null) {
			return null;
		}
		try {
			return Drawable.createFromStream(in, url);
		} finally {
			in.close();
		}
	}

	/**
	 * Downloads an image and cuts its corners to arcs of radius roundPix pixels (the corners become
	 * transparent). null when the download fails or the data is not an image.
	 */
	public Drawable geRoundDrawableFromUrl(String url, int roundPix) throws IOException {
		InputStream in = getStream(url);
		if (in == null) {
			return null;
		}
		Bitmap source;
		try {
			source = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (source == null) {
			return null;
		}
		Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rounded);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		// Paint the rounded shape, then draw the image only where the shape is (SRC_IN).
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), roundPix, roundPix, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		source.recycle();
		return new BitmapDrawable(rounded);
	}

	/**
	 * PNG bytes of the bitmap at full quality. The bitmap is recycled afterwards when needRecycle
	 * is true.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/**
	 * Opens a GET to url and returns the response body, or null when the status is not 200. The
	 * caller reads and closes the stream.
	 */
	public InputStream getStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		return conn.getInputStream();
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public byte[] readInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Base64-decodes text written by alipay.Base64.encode and streams the bytes. null when the text
	 * is null or not Base64.
	 */
	public InputStream string2InputStream(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new ByteArrayInputStream(Base64Util.decode(str));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
}
