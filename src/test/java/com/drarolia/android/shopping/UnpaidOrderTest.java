/*
 * Tests the unpaid order list, FailPayOrderActivity, against the seed, where the tester (user 1,
 * 10000 points) holds one unpaid order, 902. openUnpaidOrders builds the screen, waits for its
 * first page and returns the adapter behind the list's header and footer wrapper. The screen field
 * keeps the activity so a test can wait for it to reload. Paying is driven from a row's buttons
 * and checked in the server's state: balance, order status, buy type and the e-tickets issued.
 */
package com.drarolia.android.shopping;

import static com.drarolia.android.shopping.ShoppingCarTest.click;
import static com.drarolia.android.shopping.ShoppingCarTest.text;
import static com.drarolia.android.shopping.ShoppingCarTest.xdb;
import static com.drarolia.android.shopping.ShoppingCarTest.yuan;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.drarolia.android.R;
import com.drarolia.android.activity.FailPayOrderActivity;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.widget.RefreshListView;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My unpaid orders, paid from the list. */
@RunWith(RobolectricTestRunner.class)
public class UnpaidOrderTest {
	private StubServer server;
	/**
	 * Set by openUnpaidOrders and used again after a payment, when the list reloads.
	 */
	private FailPayOrderActivity screen;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.logIn("tester", "secret1");
	}

	/** The unpaid orders as the MyStarry grid opens them, once the first page has loaded. */
	private Adapter openUnpaidOrders() {
		screen = Robolectric.buildActivity(FailPayOrderActivity.class).setup().get();
		RefreshListView list = screen.findViewById(R.id.fail_pay_order_listview);
		Backend.awaitLoaded(screen);
		// RefreshListView wraps its adapter in a HeaderViewListAdapter; the wrapped one counts
		// only orders, and the tests keep reading it after a reload.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private Map<String, Object> order902() {
		return server.state().order(902L);
	}

	@Test
	public void payAnUnpaidOrderByExchange() {
		// The seed's tester holds 10000 starry points.
		Adapter orders = openUnpaidOrders();
		assertEquals(1, orders.getCount());
		View row = orders.getView(0, null, null);
		assertEquals("光影影城", text(row, R.id.fail_pay_order_list_item_brandname));
		assertEquals("SL000902", text(row, R.id.fail_pay_order_list_item_ordersn));
		assertEquals(yuan("70.0"), text(row, R.id.fail_pay_order_list_item_rmb_view));
		assertEquals(xdb("7000"), text(row, R.id.fail_pay_order_list_item_starrypoint_view));
		View product = ((ViewGroup) row.findViewById(R.id.fail_pay_order_list_item_promotion_layout)).getChildAt(0);
		assertEquals("2D电影票", text(product, R.id.fail_pay_order_product_name));
		assertEquals("数量：2", text(product, R.id.fail_pay_order_product_numdesc));

		// The order costs 7000 points for its 70.0 yuan, so 10000 - 7000 leaves 3000.
		click(row, R.id.fail_pay_order_list_item_exchange_button);
		// The list and the balance are read again: the order is gone, 7000 points spent.
		Backend.await(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		Backend.awaitLoaded(screen);
		Backend.awaitBalance(3000);
		assertEquals(0, orders.getCount());
		assertEquals(3000L, server.state().user(1L).get("starry_point"));
		assertEquals(1L, order902().get("status"));
		// Buy type 3 is what the exchange path records, and the two e-tickets match the quantity
		// of two movie tickets.
		assertEquals(3L, order902().get("buy_type"));
		assertEquals(2, State.where(State.where(server.state().etickets(), "user_id", 1L), "order_id", 902L).size());
	}

	@Test
	public void anOrderStaysUnpaidWhenPointsAreShortOrAlipayIsNotPaid() {
		// The tester has spent all but 500 starry points.
		server.state().user(1L).put("starry_point", 500L);
		Adapter orders = openUnpaidOrders();
		View row = orders.getView(0, null, null);
		click(row, R.id.fail_pay_order_list_item_exchange_button);
		// 500 is below the 7000 needed, so the exchange is refused with both figures in the toast.
		Backend.await(() -> "星点币余额不足，需要7000星点币，现有500星点币".equals(ShadowToast.getTextOfLatestToast()));

		// Alipay is not completed here, so the order is reported unpaid and stays listed with
		// status 0 and the balance unchanged.
		click(row, R.id.fail_pay_order_list_item_pay_button);
		Backend.await(() -> "订单尚未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0L, order902().get("status"));
		assertEquals(500L, server.state().user(1L).get("starry_point"));
		assertEquals(1, orders.getCount());
	}
}
