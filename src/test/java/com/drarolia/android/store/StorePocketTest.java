/*
 * Robolectric tests drive the store pocket, which opens from a seed store's home, and check its
 * ticket, coupon and card tabs against the stub backend. Each test starts the backend and clears
 * the pocket's static refresh flag first. The tests that log in then open the coffee shop's home
 * through StoreScreens, tap its pocket button and build the pocket from the intent that tap
 * started. Tab rows are read by name through each list's adapter. Server answers arrive
 * asynchronously, so each list read first waits with Backend.await, or with awaitLoaded when the
 * expected list is empty.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.activity.StorePocketActivity;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What I hold at one store, in the pocket's three tabs. */
@RunWith(RobolectricTestRunner.class)
public class StorePocketTest {
	/**
	 * Sets a system property before each test and clears it after, so the home gallery's selection
	 * reaches its listener once, on layout.
	 */
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();

	@Before
	public void setUp() throws Exception {
		// Runs before any screen is built, because openHome asks StoreService for the store's
		// counts before it builds the home.
		Backend.start();
		// Set by the use screens of earlier tests, it would make the pocket fetch twice.
		StorePocketActivity.isRefresh = false;
	}

	/** The rows of one tab's list, by the name each row shows. */
	static List<String> rows(StorePocketActivity pocket, int group) {
		// The three tabs reuse one layout, so each holds a list with the same id; looking in the
		// tab's group first picks that tab's own list.
		ListView list = pocket.findViewById(group).findViewById(R.id.eticket_list_group_listview);
		List<String> names = new ArrayList<String>();
		// The count is read from the adapter at call time, so the result reflects whatever rows
		// have loaded so far.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// The row's type picks the name getter. A row that is neither an Eticket nor a Coupon
			// is cast to StoreCard, and any other type throws ClassCastException.
			names.add(row instanceof Eticket ? ((Eticket) row).getEticketName()
					: row instanceof Coupon ? ((Coupon) row).getCouponName() : ((StoreCard) row).getCardName());
		}
		return names;
	}

	/** The pocket as the store home's pocket button opens it. */
	static StorePocketActivity openPocket(StoreHomeActivity home) {
		home.findViewById(R.id.store_home_storepack_button).performClick();
		// Returns the intent that the click recorded, or null if the click started nothing.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(StorePocketActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the pocket's first tab
		// begins loading here.
		return Robolectric.buildActivity(StorePocketActivity.class, intent).setup().get();
	}

	@Test
	public void pocketListsMyTicketsCouponsAndCardsAtTheStore() {
		// Logging in must come first; a guest's tap on the pocket button shows a dialog instead,
		// as aGuestIsAskedToLogInFirst checks.
		Backend.logIn("tester", "secret1");
		StorePocketActivity pocket = openPocket(StoreScreens.openHome(StoreScreens.coffeeShop()));
		int tickets = R.id.store_pocket_eticket_listview_group;
		Backend.await(() -> !rows(pocket, tickets).isEmpty());
		// allMatch is true on an empty stream, so this check means something only because of the
		// wait for rows just above.
		assertTrue(rows(pocket, tickets).stream().allMatch("拿铁"::equals));
		// The label is built from the row count; for example, three rows give "总数：3".
		assertEquals("总数：" + rows(pocket, tickets).size(), count(pocket, tickets));

		pocket.findViewById(R.id.store_pocket_coupon_tab).performClick();
		int coupons = R.id.store_pocket_coupon_listview_group;
		// Tapping the coupon tab hides the ticket group.
		assertEquals(View.GONE, pocket.findViewById(tickets).getVisibility());
		Backend.await(() -> !rows(pocket, coupons).isEmpty());
		assertTrue(rows(pocket, coupons).contains("拿铁立减5元"));
		assertFalse(rows(pocket, coupons).contains("观影满100减20"));

		pocket.findViewById(R.id.store_pocket_storecard_tab).performClick();
		int cards = R.id.store_pocket_storecard_listview_group;
		// The card tab loads on its own, so it needs its own wait.
		Backend.await(() -> !rows(pocket, cards).isEmpty());
		// The coffee card that expired 35 days ago is no longer listed.
		assertEquals(Arrays.asList("咖啡储值卡"), rows(pocket, cards));
		assertEquals("总数：1", count(pocket, cards));
	}

	@Test
	public void theRefreshAfterTheLastTicketIsUsedShowsNone() {
		Backend.logIn("tester", "secret1");
		StorePocketActivity pocket = openPocket(StoreScreens.openHome(StoreScreens.coffeeShop()));
		int tickets = R.id.store_pocket_eticket_listview_group;
		// The ticket rows must be loaded before their codes can be collected below.
		Backend.await(() -> !rows(pocket, tickets).isEmpty());
		ListView list = pocket.findViewById(tickets).findViewById(R.id.eticket_list_group_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			for (Eticket.EticketDetail detail : ((Eticket) list.getAdapter().getItem(i)).getDetailList()) {
				// Every detail code of every listed ticket goes through Backend.till, so after
				// this loop the account has no unused ticket at this store.
				Backend.till(detail.getCodeId(), null);
			}
		}

		// The top-right button makes the pocket fetch its lists again.
		pocket.findViewById(R.id.top_button_right).performClick();
		// Waiting for the list to become non-empty would never end here, because the expected
		// result is an empty list, so this waits for the load itself to finish.
		Backend.awaitLoaded(pocket);
		// List.equals compares elements only, so an empty Arrays.asList() equals an empty
		// ArrayList.
		assertEquals(Arrays.asList(), rows(pocket, tickets));
		assertEquals("总数：0", count(pocket, tickets));
	}

	private static String count(StorePocketActivity pocket, int group) {
		return ((TextView) pocket.findViewById(group).findViewById(R.id.eticket_list_group_count)).getText().toString();
	}

	@Test
	public void aGuestIsAskedToLogInFirst() {
		// No logIn call: the home is opened as a guest.
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		home.findViewById(R.id.store_home_storepack_button).performClick();
		// A null intent shows that the tap started no activity.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(home.getString(R.string.no_login),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aRefusedCouponTabShowsTheServersReason() throws Exception {
		// The returned StubServer gives access to the server's state, which the next steps change.
		StubServer server = Backend.start();
		Backend.logIn("tester", "secret1");
		StorePocketActivity pocket = openPocket(StoreScreens.openHome(StoreScreens.coffeeShop()));
		// Waiting until the ticket tab has loaded makes sure its request completed before the
		// user's key changes.
		Backend.await(() -> !rows(pocket, R.id.store_pocket_eticket_listview_group).isEmpty());
		// The account's key changes on the server (a new login elsewhere), so the next call is refused.
		server.state().user(1L).put("user_code", "0000000000000000");

		// The coupon tab sends a new request, and the server refuses it because the account's key
		// has changed.
		pocket.findViewById(R.id.store_pocket_coupon_tab).performClick();
		// The toast appears only after the refused answer arrives, so the test waits until a toast
		// exists.
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("身份验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
