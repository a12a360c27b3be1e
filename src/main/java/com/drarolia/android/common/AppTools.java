package com.drarolia.android.common;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: screen units, money (yuan and starry points, 1 yuan = 100
 * starry points), timestamps in milliseconds, coupon deadlines, input checks and the request
 * signature.
 */
public class AppTools {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	// Mainland mobile numbers: 11 digits starting with 1.
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/**
	 * dp to pixels for the context's screen density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Pixels to dp for the context's screen density, rounded to the nearest dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Rounds half up to 2 decimals (fen); for example 12.345 gives 12.35. null gives null.
	 */
	public static Float formatMoneyFloat(Float money) {
		if (money == null) {
			return null;
		}
		// Float.toString gives the shortest decimal text of the float, so 12.1f is 12.1 and not
		// 12.0999999.
		return new BigDecimal(money.toString()).setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * Yuan to starry points, 100 per yuan, rounded half up to a whole point; for example 12.5
	 * gives 1250. null gives 0.
	 */
	public static int rmbToStarryPoint(Float rmb) {
		if (rmb == null) {
			return 0;
		}
		return new BigDecimal(rmb.toString()).movePointRight(2).setScale(0, RoundingMode.HALF_UP)
				.intValue();
	}

	/**
	 * num x unitPrice, rounded half up to 2 decimals; for example 3 x 12.1 gives 36.3. A null
	 * count or price gives 0.
	 */
	public static Float getTotalPrice(Integer num, Float unitPrice) {
		if (num == null || unitPrice == null) {
			return Float.valueOf(0f);
		}
		return new BigDecimal(unitPrice.toString()).multiply(BigDecimal.valueOf(num.longValue()))
				.setScale(2, RoundingMode.HALF_UP).floatValue();
	}

	/**
	 * Milliseconds to "yyyy-MM-dd" in the device time zone. null gives "".
	 */
	public static String timestamp2StringForDate(Long time) {
		return formatTimestamp(time, "yyyy-MM-dd");
	}

	/**
	 * Milliseconds to "yyyy-MM-dd HH:mm" in the device time zone. null gives "".
	 */
	public static String timestamp2StringForTime(Long time) {
		return formatTimestamp(time, "yyyy-MM-dd HH:mm");
	}

	private static String formatTimestamp(Long time, String pattern) {
		if (time == null) {
			return "";
		}
		// A new formatter per call: SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time.longValue()));
	}

	/**
	 * Always two decimals, rounded half up; for example 1.5 gives "1.50" and 2.345 gives "2.35".
	 * null gives "".
	 */
	public static String doubleToString2Decimal(Double d) {
		if (d == null) {
			return "";
		}
		return new BigDecimal(d.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The first IPv4 address of an interface that is not loopback, or null when there is none or
	 * the interfaces cannot be read.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True while the deadline is not passed and at most `days` whole days remain, the same window
	 * in which getDeadlineTime gives a value of 0 or more.
	 */
	public static boolean isNearingDeadline(int days, long deadline, long now) {
		Integer remain = getDeadlineTime(days, deadline, now);
		return remain != null && remain.intValue() >= 0;
	}

	/**
	 * Whole days left until the deadline (milliseconds): -1 when it has passed, 0 when less than
	 * 24 hours remain, otherwise the number of whole days left (rounded down). null when more than
	 * `days` whole days remain, so the caller shows nothing. For example with days 7, 3.5 days
	 * left gives 3 and 10 days left gives null.
	 */
	public static Integer getDeadlineTime(int days, long deadline, long now) {
		long remain = deadline - now;
		if (remain < 0) {
			return Integer.valueOf(-1);
		}
		long wholeDays = remain / DAY_MILLIS;
		if (wholeDays > days) {
			return null;
		}
		return Integer.valueOf((int) wholeDays);
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isPhone(String phone) {
		return phone != null && PHONE_PATTERN.matcher(phone).matches();
	}

	/**
	 * signkey = lower-case hex MD5 of the UTF-8 text userId + hashId + timestamp (null parts count as "").
	 */
	public static String getSignKey(String userId, String hashId, String timestamp) {
		StringBuilder source = new StringBuilder();
		source.append(userId != null ? userId : "");
		source.append(hashId != null ? hashId : "");
		source.append(timestamp != null ? timestamp : "");
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(source.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (int i = 0; i < digest.length; i++) {
				int b = digest[i] & 0xff;
				if (b < 0x10) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must provide UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
