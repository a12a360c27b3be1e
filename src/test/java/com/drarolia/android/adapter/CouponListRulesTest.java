/*
 * Robolectric tests that build rows of the two coupon adapters directly through getView and read
 * the deadline badge and the use counts each row shows. Each test builds coupons with deadlines
 * relative to the current clock, using the coupon helper. It passes them to an adapter with a
 * fresh AsyncImageLoader and the parent view, then reads TextViews by id through text. The store
 * pocket test covers a deadline three days off, one under a day off, a past one, a far one and a
 * recycled row. The grid test checks that only the coupon due in two days shows its badge.
 */
package com.drarolia.android.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.Coupon;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The days-left and uses text of the coupon lists (my coupons' grid, the store pocket's list). */
@RunWith(RobolectricTestRunner.class)
public class CouponListRulesTest {
	/**
	 * One day in milliseconds. Deadlines are built as now plus or minus multiples of it, so 3 *
	 * DAY + DAY / 2 lands three and a half days ahead, and the row is expected to show the
	 * whole-day count of three.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * One set-up activity per test instance gives the adapters their context and string resources.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * A fixed name with the given deadline and counts; nulls are passed straight through so the
	 * adapters' empty cases can be reached.
	 */
	private static Coupon coupon(Long deadline, Integer canUseNum, Integer usedNum) {
		Coupon coupon = new Coupon();
		coupon.setCouponName("c");
		coupon.setDeadline(deadline);
		coupon.setCanUseNum(canUseNum);
		coupon.setUsedNum(usedNum);
		return coupon;
	}

	/**
	 * Fails with ClassCastException if the id is not a TextView, and with NullPointerException if
	 * the row lacks the id.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void storePocketRowsTellDaysLeftWithinAWeekAndTheUses() {
		// Read once so all four deadlines share one base; the half-day margins keep the expected
		// day counts stable if time passes before getView runs.
		long now = System.currentTimeMillis();
		ListView list = new ListView(activity);
		MyCouponListForStorePocketAdapter adapter = new MyCouponListForStorePocketAdapter(activity, Arrays.asList(
				coupon(now + 3 * DAY + DAY / 2, 2, 1),
				coupon(now + DAY / 2, 0, 0),
				coupon(now - DAY, null, null),
				coupon(now + 30 * DAY, 1, 0)), new AsyncImageLoader(), list);

		View threeDays = adapter.getView(0, null, list);
		assertEquals("3天后过期", text(threeDays, R.id.eticket_list_item_deadline_img));
		assertEquals("已用1次", text(threeDays, R.id.eticket_list_item_pices));
		assertEquals("可用2次", text(threeDays, R.id.eticket_list_item_createtime));

		// With no uses allowed and none used (0, 0), the used count is hidden rather than shown as
		// zero, and the allowed count falls back to the no-limit string.
		View today = adapter.getView(1, null, list);
		assertEquals("24小时内过期", text(today, R.id.eticket_list_item_deadline_img));
		assertEquals(View.INVISIBLE, today.findViewById(R.id.eticket_list_item_pices).getVisibility());
		assertEquals("可用次数" + activity.getString(R.string.no_limit), text(today, R.id.eticket_list_item_createtime));

		// A deadline one day past gives the expired text; its null counts are not checked.
		assertEquals("已过期", text(adapter.getView(2, null, list), R.id.eticket_list_item_deadline_img));
		// A recycled row with a far deadline hides the text.
		View far = adapter.getView(3, threeDays, list);
		// Row 0's view had a visible badge, so getView itself must turn it off when it is reused
		// for the far deadline.
		assertEquals(View.GONE, far.findViewById(R.id.eticket_list_item_deadline_img).getVisibility());
	}

	@Test
	public void myCouponGridMarksOnlyCouponsDueWithinAWeek() {
		// Only the deadline two days ahead is marked; the past one, the one 30 days ahead and the
		// null one all leave the badge GONE.
		long now = System.currentTimeMillis();
		GridView grid = new GridView(activity);
		MyCouponGridAdapter adapter = new MyCouponGridAdapter(activity, Arrays.asList(
				coupon(now + 2 * DAY, 1, 0),
				coupon(now - DAY, 1, 0),
				coupon(now + 30 * DAY, 1, 0),
				coupon(null, 1, 0)), new AsyncImageLoader(), grid);
		int[] expected = {View.VISIBLE, View.GONE, View.GONE, View.GONE};
		for (int i = 0; i < expected.length; i++) {
			View cell = adapter.getView(i, null, grid);
			// The message carries the coupon index so a failing case can be told apart.
			assertEquals("coupon " + i, expected[i], cell.findViewById(R.id.grid_layout_item_sandwich_deadline_img).getVisibility());
		}
	}
}
