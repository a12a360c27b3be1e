/*
 * Runs the store finding screens end to end under Robolectric: the find tab's two lists, the hot
 * city picker when no location is known, the Baidu map with its markers, the keyword and
 * wheel-driven search, and liking and unliking a store. Screens are reached as a user would reach
 * them, by opening each started intent with open. Rows are read through the adapter's StoreMain
 * items, so order and content can be compared with NEAREST. Loading is asynchronous, so each check
 * of loaded data first waits with Backend.await. The static helpers here are shared with
 * StoreListRulesTest.
 */
package com.drarolia.android.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.drarolia.android.R;
import com.drarolia.android.activity.FindListActivity;
import com.drarolia.android.activity.HotCityActivity;
import com.drarolia.android.activity.IndexActivity;
import com.drarolia.android.activity.MyStarryActivity;
import com.drarolia.android.activity.StoreBaiduMapActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.wheel.widget.WheelView;
import com.drarolia.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The stores near me, the city, the map, the search and the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FindStoresTest {

	/** The seed's stores, nearest first from the default location (Shanghai, People's Square). */
	static final List<String> NEAREST = List.of("星河咖啡 人民广场店", "光影影城 南京东路店", "星河咖啡 外滩店",
			"星河咖啡 徐家汇店", "光影影城 徐家汇店", "星河咖啡 西湖店", "光影影城 王府井店");

	@Before
	public void setUp() throws Exception {
		// Runs before each test; the returned server is not kept because these tests never edit
		// server state directly.
		Backend.start();
	}

	@Test
	public void storesNearMeOnBothTabsAndMore() {
		FindListActivity find = findTab();
		ListView all = find.findViewById(R.id.find_list_listview_all);
		// allNear loads both pages, so rows exist below for any store in NEAREST.
		allNear(all);
		// Under a kilometre the distance is whole metres, above it kilometres with two decimals:
		// 312米 against 1.88公里.
		assertEquals("312米", text(row(all, "星河咖啡 人民广场店"), R.id.find_list_item_distance));
		assertEquals("1.88公里", text(row(all, "星河咖啡 外滩店"), R.id.find_list_item_distance));

		// The second tab lists only three of the seven stores, still nearest first, and the all
		// list is hidden with GONE rather than removed.
		find.findViewById(R.id.top_panel_two_tab_choice_two_tv).performClick();
		ListView campaigns = find.findViewById(R.id.find_list_listview_campaign);
		Backend.await(() -> names(campaigns).size() == 3);
		assertEquals(List.of("星河咖啡 人民广场店", "星河咖啡 外滩店", "光影影城 徐家汇店"), names(campaigns));
		assertEquals(View.GONE, all.getVisibility());
		assertEquals(View.VISIBLE, campaigns.getVisibility());
	}

	@Test
	public void withLocationOffTheHotCityChosenListsItsStores() {
		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off and no stored fix, the find tab raises a dialog whose positive
		// button leads to the hot city screen.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// No fix yet in this run of the app.
		UserLocation.getInstance().setLatitude(null);
		UserLocation.getInstance().setLongitude(null);
		FindListActivity find = findTab();

		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the main-thread work queued by the click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult asked = shadowOf(find).getNextStartedActivityForResult();
		assertEquals(900, asked.requestCode);
		HotCityActivity hot = Robolectric.buildActivity(HotCityActivity.class, asked.intent).setup().get();
		ListView cities = hot.findViewById(android.R.id.list);
		assertEquals("上海", text(hot.getWindow().getDecorView(), R.id.hot_city_current_city_tv));
		clickRow(cities, "杭州");
		assertEquals(Activity.RESULT_OK, shadowOf(hot).getResultCode());
		// The chosen city comes back as the cityId extra, the same string later found saved by
		// loadNativeCitySet.
		assertEquals("10_0", shadowOf(hot).getResultIntent().getStringExtra("cityId"));

		// receiveResult hands the hot city's result back to the find tab as onActivityResult
		// would, with the original request intent.
		shadowOf(find).receiveResult(asked.intent, shadowOf(hot).getResultCode(), shadowOf(hot).getResultIntent());
		ListView all = find.findViewById(R.id.find_list_listview_all);
		Backend.await(() -> names(all).size() > 0);
		// The list now holds only the store in the chosen city, and the choice is saved for later
		// runs.
		assertEquals(List.of("星河咖啡 西湖店"), names(all));
		assertEquals("10_0", NativeDataService.getInstance().loadNativeCitySet(find));
	}

	@Test
	public void theMapShowsTheStoresAndOpensATappedOne() {
		FindListActivity find = findTab();
		allNear(find.findViewById(R.id.find_list_listview_all));
		find.findViewById(R.id.top_panel_two_tab_button_left).performClick();
		Intent mapIntent = shadowOf(find).getNextStartedActivity();
		// The map intent carries every loaded store, so allNear must run first for the count to
		// reach the full seven.
		assertEquals(NEAREST.size(), ((List<?>) mapIntent.getSerializableExtra("store_main_list")).size());
		Activity map = Robolectric.buildActivity(StoreBaiduMapActivity.class, mapIntent).setup().get();
		MapView mapView = map.findViewById(R.id.baidu_map_mapview);
		// Markers appear after an asynchronous load, so both the overlay's presence and its size
		// are awaited.
		Backend.await(() -> markers(mapView) != null && markers(mapView).size() == NEAREST.size());

		ItemizedOverlay<?> markers = markers(mapView);
		OverlayItem bund = null;
		// A marker's snippet holds the store name, which picks out the 外滩店 item.
		for (int i = 0; i < markers.size(); i++) {
			if ("星河咖啡 外滩店".equals(markers.getItem(i).getSnippet())) {
				bund = markers.getItem(i);
			}
		}
		// The conversion moves each point as the stand-in's converter does.
		assertEquals(31246000, bund.getPoint().getLatitudeE6());
		// Pan the map to the store and tap its pin, then its pop-up.
		mapView.getController().setCenter(bund.getPoint());
		// After centring, the store's point sits at the view's middle; the tap goes five pixels
		// above it.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 5);
		View pop = mapView.findViewById(R.id.popview_text);
		assertTrue(pop.isShown());
		// The pop-up shows the brand, then the store name in brackets.
		assertEquals("星河咖啡[星河咖啡 外滩店]", ((TextView) pop).getText().toString());
		((View) pop.getParent()).performClick();
		// Tapping the pop-up's parent opens the store home with store_main holding store id 12.
		Intent home = shadowOf(map).getNextStartedActivity();
		assertEquals(StoreHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Long.valueOf(12), ((StoreMain) home.getSerializableExtra("store_main")).getStoreId());
	}

	@Test
	public void searchByKeywordAndByCityWithCategory() {
		// The launcher keeps the product categories the search screen offers.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// IndexActivity stores the categories locally and asynchronously; the category wheels used
		// below read them, so they are awaited.
		Backend.await(() -> NativeDataService.getInstance().loadNativeCategory(RuntimeEnvironment.getApplication()) != null);
		// (The screens the launcher opened are not needed here.)
		while (shadowOf(index).getNextStartedActivity() != null) {
		}
		// Cell 6 of the MyStarry grid starts the search tools screen.
		Activity tools = fromMyStarry(6);

		((EditText) tools.findViewById(R.id.tools_search_edittext)).setText("外滩");
		tools.findViewById(R.id.tools_search_query_button).performClick();
		// A keyword alone matches one store; results open in a new activity whose list results
		// reads.
		assertEquals(List.of("星河咖啡 外滩店"), names(results(tools)));

		// A district and a street tried, then the district wheel back on "any": the search covers all Shanghai.
		((EditText) tools.findViewById(R.id.tools_search_edittext)).setText("咖啡");
		tools.findViewById(R.id.tools_set_city_layout).performClick();
		// The picker opens below the rows, which stay in sight.
		shadowOf(Looper.getMainLooper()).idle();
		// The picker's top is at or below the category row's bottom, compared in window
		// coordinates.
		assertTrue(top(tools.findViewById(R.id.tools_choice_city_layout))
				>= top(tools.findViewById(R.id.tools_set_category_layout)) + tools.findViewById(R.id.tools_set_category_layout).getHeight());
		((WheelView) tools.findViewById(R.id.tools_wheel_province)).setCurrentItem(1);
		((WheelView) tools.findViewById(R.id.tools_wheel_city)).setCurrentItem(1);
		((WheelView) tools.findViewById(R.id.tools_wheel_area)).setCurrentItem(1);
		((WheelView) tools.findViewById(R.id.tools_wheel_area)).setCurrentItem(0);
		((WheelView) tools.findViewById(R.id.tools_wheel_city)).setCurrentItem(0);
		// With the city and area wheels back on index 0, confirming leaves only the province, 上海,
		// shown and searched.
		tools.findViewById(R.id.tools_choice_city_ok_btn).performClick();
		assertEquals("上海", text(tools.getWindow().getDecorView(), R.id.tools_city_show));
		tools.findViewById(R.id.tools_search_query_button).performClick();
		// All three Shanghai coffee stores match, and 西湖店 is left out by the city.
		assertEquals(List.of("星河咖啡 人民广场店", "星河咖啡 外滩店", "星河咖啡 徐家汇店"), names(results(tools)));

		((EditText) tools.findViewById(R.id.tools_search_edittext)).setText("");
		tools.findViewById(R.id.tools_set_category_layout).performClick();
		((WheelView) tools.findViewById(R.id.tools_wheel_first_category)).setCurrentItem(2);
		((WheelView) tools.findViewById(R.id.tools_wheel_second_category)).setCurrentItem(1);
		tools.findViewById(R.id.tools_choice_category_ok_btn).performClick();
		// The category row joins the first and second level with a tab character.
		assertEquals("休闲娱乐\t电影", text(tools.getWindow().getDecorView(), R.id.tools_category_show));
		tools.findViewById(R.id.tools_search_query_button).performClick();
		// The cinema in Beijing sells films too, but is not in Shanghai.
		assertEquals(List.of("光影影城 徐家汇店", "光影影城 南京东路店"), names(results(tools)));

		// The wheels turned to 甜点, then the picker closed by a tap on the page: the search keeps 电影, as the row says.
		tools.findViewById(R.id.tools_set_category_layout).performClick();
		((WheelView) tools.findViewById(R.id.tools_wheel_first_category)).setCurrentItem(1);
		((WheelView) tools.findViewById(R.id.tools_wheel_second_category)).setCurrentItem(2);
		// A tap on the page closes the picker without applying the wheels, so the row and the
		// search keep the last confirmed category.
		tools.findViewById(R.id.tools_scrollview_layout).performClick();
		assertEquals(View.GONE, tools.findViewById(R.id.tools_choice_category_layout).getVisibility());
		assertEquals("休闲娱乐\t电影", text(tools.getWindow().getDecorView(), R.id.tools_category_show));
		tools.findViewById(R.id.tools_search_query_button).performClick();
		assertEquals(List.of("光影影城 徐家汇店", "光影影城 南京东路店"), names(results(tools)));

		// Only the first wheel turned back to 休闲娱乐 (the second on 不限制): the row and the search say 休闲娱乐.
		tools.findViewById(R.id.tools_set_category_layout).performClick();
		((WheelView) tools.findViewById(R.id.tools_wheel_first_category)).setCurrentItem(2);
		// Turning the first wheel resets the second to 0, so confirming selects the first level
		// alone.
		assertEquals(0, ((WheelView) tools.findViewById(R.id.tools_wheel_second_category)).getCurrentItem());
		tools.findViewById(R.id.tools_choice_category_ok_btn).performClick();
		assertEquals("休闲娱乐", text(tools.getWindow().getDecorView(), R.id.tools_category_show));
		tools.findViewById(R.id.tools_search_query_button).performClick();
		// The first-level category gives the same two cinemas as the film category did.
		assertEquals(List.of("光影影城 徐家汇店", "光影影城 南京东路店"), names(results(tools)));
	}

	@Test
	public void aNewDistrictAfterAnAreaIsSearchedWithNoArea() {
		Activity tools = fromMyStarry(6);
		((EditText) tools.findViewById(R.id.tools_search_edittext)).setText("咖啡");
		tools.findViewById(R.id.tools_set_city_layout).performClick();
		// 上海, 徐汇区, 湖南路街道, then 黄浦区.
		((WheelView) tools.findViewById(R.id.tools_wheel_province)).setCurrentItem(1);
		((WheelView) tools.findViewById(R.id.tools_wheel_city)).setCurrentItem(2);
		((WheelView) tools.findViewById(R.id.tools_wheel_area)).setCurrentItem(2);
		((WheelView) tools.findViewById(R.id.tools_wheel_city)).setCurrentItem(1);
		// Changing the district after a street was chosen drops the street: the row shows only
		// city and district, and the search returns the two 黄浦区 coffee stores.
		tools.findViewById(R.id.tools_choice_city_ok_btn).performClick();
		assertEquals("上海\t黄浦区", text(tools.getWindow().getDecorView(), R.id.tools_city_show));
		tools.findViewById(R.id.tools_search_query_button).performClick();
		assertEquals(List.of("星河咖啡 人民广场店", "星河咖啡 外滩店"), names(results(tools)));
	}

	@Test
	public void likedStoreIsInTheFavouritesUntilUnliked() {
		Backend.logIn("tester", "secret1");
		FindListActivity find = findTab();
		ListView all = find.findViewById(R.id.find_list_listview_all);
		allNear(all);
		// The like count starts at 0, and the heart tap raises it to 1 once the reply arrives,
		// along with the collect_success toast.
		assertEquals("0", text(row(all, "星河咖啡 外滩店"), R.id.find_list_item_total_like));
		row(all, "星河咖啡 外滩店").findViewById(R.id.find_list_item_right_layout).performClick();
		Backend.await(() -> "1".equals(text(row(all, "星河咖啡 外滩店"), R.id.find_list_item_total_like)));
		assertEquals(find.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());

		Activity favourites = fromMyStarry(4);
		ListView list = favourites.findViewById(R.id.my_favourite_store_listview);
		// The favourites hold the user's existing favourite plus the store just liked.
		Backend.await(() -> names(list).size() == 2);
		assertEquals(List.of("星河咖啡 人民广场店", "星河咖啡 外滩店"), names(list));

		row(list, "星河咖啡 外滩店").findViewById(R.id.find_list_item_right_layout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消收藏吗？", shadowOf(confirm).getMessage().toString());
		// In this dialog the negative button is the one that removes the favourite.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Backend.await(() -> names(list).size() == 1);
		// Reopening the favourites screen shows the removal reached the server, not only the
		// displayed list.
		ListView again = fromMyStarry(4).findViewById(R.id.my_favourite_store_listview);
		Backend.await(() -> names(again).size() > 0);
		assertEquals(List.of("星河咖啡 人民广场店"), names(again));
	}

	// ---------------------------------------------------------------- the screens as the user reaches them

	/** The find tab as TabHostActivity opens it (its default tab, no extras). */
	static FindListActivity findTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindListActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		// setup takes the activity through create, start, resume and visible, so its views can be
		// found at once.
		return Robolectric.buildActivity(FindListActivity.class, intent).setup().get();
	}

	/** Waits for the first page, taps the "more" row under it for the next one, and checks all. */
	static void allNear(ListView all) {
		// Either condition ends the wait: a list that offers more after the first page, or one
		// already holding every store.
		Backend.await(() -> ((RefreshListView) all).isGetMoreable || names(all).size() == NEAREST.size());
		if (names(all).size() < NEAREST.size()) {
			// The last adapter row is the footer that loads the next page; it is built with
			// getView and clicked directly.
			all.getAdapter().getView(all.getAdapter().getCount() - 1, null, all).performClick();
		}
		Backend.await(() -> names(all).size() == NEAREST.size());
		assertEquals(NEAREST, names(all));
	}

	/** Taps a cell of the MyStarry grid and opens the screen it starts. */
	static Activity fromMyStarry(int position) {
		MyStarryActivity starry = Robolectric.buildActivity(MyStarryActivity.class).setup().get();
		GridView grid = starry.findViewById(R.id.my_starry_grid);
		// getChildAt indexes laid-out children, so the position names a cell only while the whole
		// grid is on screen.
		grid.getChildAt(position).performClick();
		return open(shadowOf(starry).getNextStartedActivity());
	}

	/** The result screen a search opens (or the failure if it opens none). */
	private static ListView results(Activity tools) {
		// Waits for either a started activity or a toast, using peek so the intent is still there
		// for the next line.
		Backend.await(() -> shadowOf(tools).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		Intent intent = shadowOf(tools).getNextStartedActivity();
		assertNotNull("no result screen, toast: " + ShadowToast.getTextOfLatestToast(), intent);
		return open(intent).findViewById(R.id.search_store_result_listview);
	}

	static Activity open(Intent intent) {
		try {
			// The class is resolved from the intent's component name, so any screen can be built
			// from the intent it was started with.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	// ---------------------------------------------------------------- reading the screens

	/** Store names (the rows' second line) in the list's order. */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A null adapter yields no names; items that are not StoreMain, such as header and footer
		// rows, are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof StoreMain) {
				names.add(((StoreMain) item).getStoreName());
			}
		}
		return names;
	}

	/** The row the list shows for a store, found by the store name. */
	static View row(ListView list, String storeName) {
		int position = names(list).indexOf(storeName);
		if (position < 0) {
			throw new AssertionError("no row shows " + storeName);
		}
		// names counts only store items, so the header count is added back to reach the adapter
		// position; the cast expects the list's adapter to be a HeaderViewListAdapter.
		return list.getAdapter().getView(position + ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount(), null, list);
	}

	static String text(View parent, int id) {
		View view = parent.findViewById(id);
		// Null when the id is missing or the view is not a TextView.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	private static void clickRow(ListView list, String label) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the content text view are passed over.
			if (row.findViewById(R.id.cityarea_list_item_content_tv) != null
					&& label.equals(text(row, R.id.cityarea_list_item_content_tv))) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static ItemizedOverlay<?> markers(MapView mapView) {
		// The overlay list is copied so the loop reads a snapshot, and the first ItemizedOverlay
		// found is taken as the marker layer.
		for (Overlay overlay : new ArrayList<Overlay>(mapView.getOverlays())) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}

	private static void tap(ViewGroup view, float x, float y) {
		// Down and up share one point and are 50 ms apart, which makes a tap rather than a drag.
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Index 1 of the location array is the y coordinate in the window.
		return at[1];
	}
}
