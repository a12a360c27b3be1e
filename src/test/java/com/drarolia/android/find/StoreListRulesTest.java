/*
 * Checks the rules behind the store lists with the helpers from FindStoresTest: how the heart
 * behaves for a guest and for a store already liked, how distances are written, that the first
 * page is cached, and what the search refuses. One test fixes the location through the
 * drarolia.location.lat and lng system properties, which tearDown clears afterwards.
 */
package com.drarolia.android.find;

import static com.drarolia.android.find.FindStoresTest.NEAREST;
import static com.drarolia.android.find.FindStoresTest.allNear;
import static com.drarolia.android.find.FindStoresTest.findTab;
import static com.drarolia.android.find.FindStoresTest.fromMyStarry;
import static com.drarolia.android.find.FindStoresTest.names;
import static com.drarolia.android.find.FindStoresTest.row;
import static com.drarolia.android.find.FindStoresTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarolia.android.R;
import com.drarolia.android.activity.FindListActivity;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules under the store lists: the heart, the distance text, the cached first page, the search checks. */
@RunWith(RobolectricTestRunner.class)
public class StoreListRulesTest {

	/**
	 * Kept so a test can read a user's record on the server after the UI has acted.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so clearing them keeps the fixed location out
		// of later tests.
		System.clearProperty("drarolia.location.lat");
		System.clearProperty("drarolia.location.lng");
	}

	@Test
	public void theHeartAsksAGuestToLogInAndCannotUnlikeOutsideTheFavourites() throws Exception {
		FindListActivity find = findTab();
		ListView all = find.findViewById(R.id.find_list_listview_all);
		allNear(all);
		row(all, "星河咖啡 外滩店").findViewById(R.id.find_list_item_right_layout).performClick();
		// A guest's heart tap raises the no_login alert, whose negative button is the way to log
		// in.
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(find.getString(R.string.no_login), shadowOf(login).getMessage().toString());
		assertEquals("去登录", login.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		Backend.logIn("tester", "secret1");
		// Reset so the later null check sees only dialogs from the logged-in run.
		ShadowAlertDialog.reset();
		FindListActivity again = findTab();
		ListView list = again.findViewById(R.id.find_list_listview_all);
		allNear(list);
		// The seed user likes the square's store; here its heart does nothing.
		row(list, "星河咖啡 人民广场店").findViewById(R.id.find_list_item_right_layout).performClick();
		// Idling runs any work the tap posted before checking that no dialog appeared.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Map<String, Object> tester = server.state().user(1L);
		// The server still lists store 11 as the only favourite, so the tap neither removed nor
		// added one.
		assertEquals(List.of(11L), tester.get("favorite_stores"));
	}

	@Test
	public void distancesShowAsMetresOrKilometresAndHideWhenUnknown() throws Exception {
		// The location is set by system properties close enough to the square's store that its row
		// shows the less_100_metre text.
		System.setProperty("drarolia.location.lat", "31.2329");
		System.setProperty("drarolia.location.lng", "121.4755");
		ListView all = findTab().findViewById(R.id.find_list_listview_all);
		// Five rows are enough for the two stores checked below.
		Backend.await(() -> names(all).size() >= 5);
		View square = row(all, "星河咖啡 人民广场店");
		assertEquals(all.getContext().getString(R.string.less_100_metre), text(square, R.id.find_list_item_distance));
		assertEquals("625米", text(row(all, "光影影城 南京东路店"), R.id.find_list_item_distance));

		// Favourites are listed without a position, so no distance is shown.
		Backend.logIn("tester", "secret1");
		ListView favourites = fromMyStarry(4).findViewById(R.id.my_favourite_store_listview);
		Backend.await(() -> names(favourites).size() == 1);
		// INVISIBLE rather than GONE hides the distance while keeping the row's layout.
		assertEquals(View.INVISIBLE, row(favourites, "星河咖啡 人民广场店").findViewById(R.id.find_list_item_distance).getVisibility());
	}

	@Test
	public void theCachedFirstPageShowsBeforeAnyFix() {
		// Loading once first gives the app the first page it later shows from its cache.
		allNear(findTab().findViewById(R.id.find_list_listview_all));

		LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		UserLocation.getInstance().setLatitude(null);
		UserLocation.getInstance().setLongitude(null);
		ListView all = findTab().findViewById(R.id.find_list_listview_all);
		// With no fix and no providers, the new find tab shows the first five names with no wait,
		// so they come from the cache.
		assertEquals(NEAREST.subList(0, 5), names(all));
	}

	@Test
	public void searchNeedsTextOrACityAndSaysWhenNothingMatches() {
		Activity tools = fromMyStarry(6);
		// With no text and no city chosen, the query is refused by an alert shown at once, without
		// waiting.
		tools.findViewById(R.id.tools_search_query_button).performClick();
		assertEquals("请输入查询条件,或选择查询城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		((EditText) tools.findViewById(R.id.tools_search_edittext)).setText("火锅");
		tools.findViewById(R.id.tools_search_query_button).performClick();
		// The "please wait" dialog shows first; the answer's alert follows it.
		String empty = tools.getString(R.string.search_result_empty);
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& empty.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// An empty result opens no results screen.
		assertNull(shadowOf(tools).getNextStartedActivity());
	}
}
