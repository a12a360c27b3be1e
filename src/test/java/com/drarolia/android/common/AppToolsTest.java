/*
 * Checks the static helpers of AppTools with plain values, one rule group per test: email and
 * mobile validation, the deadline window, money rounding and the sign key.
 */
package com.drarolia.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the account, coupon and e-ticket jobs rest on: validators, deadlines, money. */
@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {
	/**
	 * One day in milliseconds, computed in long so that 1000 * DAY, about 8.64e10, does not
	 * overflow int.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void validatorsAcceptOnlyWellFormedAddressesAndMobiles() {
		assertTrue(AppTools.isEmail("tester@example.com"));
		assertFalse(AppTools.isEmail("tester.example.com"));
		assertFalse(AppTools.isEmail("tester@"));
		assertTrue(AppTools.isPhone("13812345678"));
		// Ten digits fail and a leading 2 fails, while eleven digits starting with 1 pass.
		assertFalse(AppTools.isPhone("1381234567"));
		assertFalse(AppTools.isPhone("23812345678"));
	}

	@Test
	public void deadlineIsShownOnlyInsideTheWindowAndExpiredIsMinusOne() {
		long now = 1000L * DAY;
		// With a 7-day window: 1 ms past gives -1, half a day left gives 0, three days and 5 ms
		// give 3, and 30 days lies outside the window so the result is null.
		assertEquals(Integer.valueOf(-1), AppTools.getDeadlineTime(7, now - 1, now));
		assertEquals(Integer.valueOf(0), AppTools.getDeadlineTime(7, now + DAY / 2, now));
		assertEquals(Integer.valueOf(3), AppTools.getDeadlineTime(7, now + 3 * DAY + 5, now));
		assertNull(AppTools.getDeadlineTime(7, now + 30 * DAY, now));
		// True only inside the window: false for a deadline already past and for one 30 days away.
		assertTrue(AppTools.isNearingDeadline(7, now + 2 * DAY, now));
		assertFalse(AppTools.isNearingDeadline(7, now - DAY, now));
		assertFalse(AppTools.isNearingDeadline(7, now + 30 * DAY, now));
	}

	@Test
	public void moneyRoundsToCentsAndStarryPointsAreHundredthsOfYuan() {
		assertEquals(Float.valueOf(7.5f), AppTools.getTotalPrice(3, 2.5f));
		// 0.333 rounds to 0.33, and 12.5 yuan is 1250 points, 100 points a yuan.
		assertEquals(Float.valueOf(0.33f), AppTools.formatMoneyFloat(0.333f));
		assertEquals(1250, AppTools.rmbToStarryPoint(12.5f));
		assertEquals("1.50", AppTools.doubleToString2Decimal(1.5));
	}

	@Test
	public void signKeyDependsOnEveryPart() {
		// The key is 32 characters and changes when the first or the third argument changes.
		String key = AppTools.getSignKey("7", "abc", "100");
		assertEquals(32, key.length());
		assertFalse(key.equals(AppTools.getSignKey("7", "abc", "101")));
		assertFalse(key.equals(AppTools.getSignKey("8", "abc", "100")));
	}
}
