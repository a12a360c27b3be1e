/*
 * Robolectric tests that drive RefreshListView and WheelView with plain touch events, clicks and
 * calls, on a bare Activity. Each test sets a layout into the activity built for that test
 * instance. The list's refresh and load-more listeners only bump the refreshes and loads counters,
 * and the assertions read those counts. The wheel test checks both the item index the wheel
 * reports and the text its WheelTextAdapter puts in each row.
 */
package com.drarolia.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.WheelTextAdapter;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.wheel.widget.WheelView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list and picker hand-offs that every list screen and the city/category pickers rest on. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own activity and
	 * both counters start at zero.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private int refreshes;
	private int loads;

	private RefreshListView list() {
		activity.setContentView(R.layout.present_record);
		RefreshListView list = (RefreshListView) activity.findViewById(R.id.present_record_listview);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
		list.setonRefreshListener(() -> refreshes++);
		list.setOnGetMoreListener(() -> loads++);
		// Lays the list out at 480 by 800 before any touch arrives, so the pull gestures act on a
		// view that has a size.
		list.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * Builds a one-pointer event at x = 10 with no meta state; its down time and event time are
	 * the same.
	 */
	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	@Test
	public void pullingFarEnoughRefreshesOnceAndAShortPullDoesNot() {
		RefreshListView list = list();
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 10));
		assertEquals(0, refreshes);
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		// A 600 px drag is taken as far enough to refresh; the 10 px drag above is not.
		list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 600));
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, 600));
		assertEquals(1, refreshes);
	}

	@Test
	public void loadMoreAsksOnceUntilCompleteAndOnlyWhileMoreExists() {
		RefreshListView list = list();
		// The last adapter position is used as the footer row, and clicks on it are what ask for
		// more.
		LinearLayout footer = (LinearLayout) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		assertEquals(0, loads);
		list.isGetMoreable = true;
		footer.performClick();
		// The second click comes before onGetMoreComplete, so loads stays at 1.
		footer.performClick();
		assertEquals(1, loads);
		list.onGetMoreComplete();
		footer.performClick();
		assertEquals(2, loads);
	}

	@Test
	public void wheelReportsTheChosenItemAndShowsItsText() {
		activity.setContentView(R.layout.tools);
		WheelView wheel = (WheelView) activity.findViewById(R.id.tools_wheel_province);
		WheelTextAdapter adapter = new WheelTextAdapter(activity);
		adapter.setShowType(WheelTextAdapter.SHOW_PROVINCE);
		adapter.setShowIdList(Arrays.asList(0, 8, -1));
		wheel.setViewAdapter(adapter);
		int[] change = new int[2];
		wheel.addChangingListener((w, oldValue, newValue) -> {
			change[0] = oldValue;
			change[1] = newValue;
		});
		wheel.setCurrentItem(1);
		assertEquals(1, wheel.getCurrentItem());
		assertEquals(1, change[1]);
		// Index 9 is past the three ids, and the wheel ends up on the last index, 2.
		wheel.setCurrentItem(9);
		assertEquals(2, wheel.getCurrentItem());

		TextView row = (TextView) adapter.getItem(1, null, new LinearLayout(activity)).findViewById(R.id.choice_city_name_text);
		assertEquals(AppConstant.Profile.provinces.get(8), row.getText().toString());
		// Id -1 in the show list gets the fixed text rather than a province name.
		row = (TextView) adapter.getItem(2, null, new LinearLayout(activity)).findViewById(R.id.choice_city_name_text);
		assertEquals("不限制", row.getText().toString());
	}
}
