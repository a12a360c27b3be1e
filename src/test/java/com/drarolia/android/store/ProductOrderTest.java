/*
 * Robolectric tests that order the latte campaign product from its dialog at the coffee shop and
 * then check the stub server's state. Each test opens the dialog with a quantity of two. It then
 * either adds to the car or goes through the order screen, which confirmOrder reaches from the
 * intent the store home started and then confirms. The server field, set before each test, lets
 * latteOrders and the car check read the orders and car entries the app created.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.OrderProductListActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.activity.StorePocketActivity;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.Json;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Put a product into the car, buy it now with Alipay, exchange it for starry
 * points (the e-ticket then shows in the store's pocket).
 */
@RunWith(RobolectricTestRunner.class)
public class ProductOrderTest {
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();
	/**
	 * The stub server from the latest Backend.start(); assigned in setUp and read by latteOrders
	 * and the car test.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** The latte campaign's dialog at the coffee shop, with the quantity raised to two. */
	private static Dialog latteForTwo(StoreHomeActivity home) {
		Dialog dialog = StoreScreens.openProduct(home, "拿铁抛售");
		// One tap raises the default quantity of 1 to 2; the dialog's details are not awaited
		// first.
		dialog.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img).performClick();
		return dialog;
	}

	/** Taps a dialog button that orders, then confirms on the order screen it opens. */
	private static OrderProductListActivity confirmOrder(StoreHomeActivity home, Dialog dialog, int button, String buyType) {
		dialog.findViewById(button).performClick();
		// Peeking leaves the intent in place, so the wait does not use it up and the next line can
		// take it.
		Backend.await(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(OrderProductListActivity.class.getName(), intent.getComponent().getClassName());
		// The extra names how the order is paid, and is checked before the order screen is built:
		// alipay for buying now, exchange for starry points.
		assertEquals(buyType, intent.getStringExtra("order_ensure_buytype"));
		OrderProductListActivity order = Robolectric.buildActivity(OrderProductListActivity.class, intent).setup().get();
		order.findViewById(R.id.order_product_list_ensurebutton).performClick();
		// The order screen finishes itself once the order has been placed, so returning after this
		// wait means the backend has the order.
		Backend.await(order::isFinishing);
		return order;
	}

	/** The orders of the test user that hold the latte campaign product. */
	private List<Map<String, Object>> latteOrders() {
		List<Map<String, Object>> found = new java.util.ArrayList<Map<String, Object>>();
		// Only orders of user 1L count. Of those, an order counts if one of its items is for
		// product 601 and one of its items has a quantity of 2; the two checks may match different
		// items.
		for (Map<String, Object> order : State.where(server.state().orders(), "user_id", 1L)) {
			if (State.first(Json.maps(order.get("items")), "promotion_product_id", 601L) != null
					&& State.first(Json.maps(order.get("items")), "num", 2L) != null) {
				found.add(order);
			}
		}
		return found;
	}

	@Test
	public void addingToTheCarMovesTheBadge() {
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		TextView badge = home.findViewById(R.id.store_home_shoppingcar_count);
		// An empty car hides the badge, so the test first waits for that starting state.
		Backend.await(() -> badge.getVisibility() == View.INVISIBLE);
		Dialog dialog = latteForTwo(home);
		dialog.findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton).performClick();
		Backend.await(() -> home.getString(R.string.add_to_shoppingcar_success).equals(ShadowToast.getTextOfLatestToast()));

		dialog.findViewById(R.id.sale_promotion_dialog_front_close_img).performClick();
		// The badge is checked only after the dialog is closed. It then shows 1, the number of car
		// entries, not the quantity of 2.
		Backend.await(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The newest car entry is the last in the stub's list, and it holds the product and the
		// chosen quantity.
		Map<String, Object> item = server.state().list("shoppingcar").get(server.state().list("shoppingcar").size() - 1);
		assertEquals(601L, (long) Json.l(item.get("promotion_product_id")));
		assertEquals(2L, (long) Json.l(item.get("num")));
	}

	@Test
	public void buyingNowLeavesAnUnpaidAlipayOrder() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		// Buying needs a logged-in user, which Backend.logIn provides.
		confirmOrder(home, latteForTwo(home), R.id.salepromotion_product_item_buy_button_group_buybutton, "alipay");

		List<Map<String, Object>> orders = latteOrders();
		assertEquals(1, orders.size());
		// Status 0 marks the order as not yet paid, and its sum is 2 × 18.0 = 36.0.
		assertEquals(0L, (long) Json.l(orders.get(0).get("status")));
		assertEquals(36.0, Json.d(orders.get(0).get("sum")), 0.001);
	}

	@Test
	public void exchangingSpendsStarryPointsAndTheTicketAppears() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		int tickets = R.id.store_pocket_eticket_listview_group;
		StorePocketActivity before = StorePocketTest.openPocket(home);
		// The ticket count is taken only once the pocket has loaded its list, so held counts the
		// tickets already there and not an empty list.
		Backend.await(() -> !StorePocketTest.rows(before, tickets).isEmpty());
		int held = StorePocketTest.rows(before, tickets).size();
		confirmOrder(home, latteForTwo(home), R.id.salepromotion_product_item_buy_button_group_exchangebutton, "exchange");

		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Two lattes at 18 yuan cost 3600 starry points; the app reads the balance again.
		Backend.awaitBalance(6400);
		List<Map<String, Object>> orders = latteOrders();
		assertEquals(1, orders.size());
		// Unlike buying, an exchange leaves the order at status 1.
		assertEquals(1L, (long) Json.l(orders.get(0).get("status")));

		StorePocketActivity pocket = StorePocketTest.openPocket(home);
		// A new pocket screen lists the tickets again, and the test waits until it has more rows
		// than before.
		Backend.await(() -> StorePocketTest.rows(pocket, tickets).size() > held);
		assertTrue(StorePocketTest.rows(pocket, tickets).contains("拿铁"));
	}
}
