/*
 * Drives the order confirmation screen through checkout under Robolectric, with Backend starting a
 * StubServer and setUp logging the seed's tester in before each test. Screens are reached in one
 * of two ways. checkOut follows the car, capturing the intent the car started and building the
 * next activity from it. buyLattes primes the order through MarketService, as the product dialog
 * does, and then opens the screen directly. Results are read back from the server's state: the
 * user's starry points, the order list, and each order's status, sum and invoice.
 */
package com.drarolia.android.shopping;

import static com.drarolia.android.shopping.ShoppingCarTest.awaitRows;
import static com.drarolia.android.shopping.ShoppingCarTest.click;
import static com.drarolia.android.shopping.ShoppingCarTest.openCar;
import static com.drarolia.android.shopping.ShoppingCarTest.row;
import static com.drarolia.android.shopping.ShoppingCarTest.text;
import static com.drarolia.android.shopping.ShoppingCarTest.xdb;
import static com.drarolia.android.shopping.ShoppingCarTest.yuan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.OrderProductListActivity;
import com.drarolia.android.activity.ShoppingCarActivity;
import com.drarolia.android.entity.FailPayOrder;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.vo.GetOrderProductListVO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.wheel.widget.WheelView;
import com.drarolia.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Checking out the car with an invoice, and the order step of buying a product now or for starry points, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	/**
	 * Kept from setUp so tests can read and change the server's state directly.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Every test starts as user 1, the seed's tester; anOrderTheServerCannotFillIsStopped
		// later switches to the friend, user 2.
		Backend.logIn("tester", "secret1");
	}

	/**
	 * User 1 is the account setUp logs in.
	 */
	private Map<String, Object> tester() {
		return server.state().user(1L);
	}

	private List<Map<String, Object>> orders() {
		return server.state().orders();
	}

	/**
	 * The newest order is the last in the list; with no orders, get(-1) throws
	 * IndexOutOfBoundsException, so call it only after an order was placed.
	 */
	private Map<String, Object> lastOrder() {
		return orders().get(orders().size() - 1);
	}

	/** Taps a car button and opens the order confirmation the car hands on to. */
	private static OrderProductListActivity checkOut(ShoppingCarActivity car, int button, String buyType) {
		// The car finishes itself once it has handed on to the confirmation screen, so waiting for
		// isFinishing makes sure the next intent has been started before it is read.
		car.findViewById(button).performClick();
		Backend.await(car::isFinishing);
		Intent next = shadowOf(car).getNextStartedActivity();
		assertEquals(OrderProductListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(buyType, next.getStringExtra("order_ensure_buytype"));
		assertEquals("shoppingcar", next.getStringExtra("come_from"));
		// Robolectric records started intents without launching them, so the confirmation screen
		// is built from the captured intent to follow the car's navigation.
		return Robolectric.buildActivity(OrderProductListActivity.class, next).setup().get();
	}

	/** Buy now or exchange of one latte (promotion 501, product 601) as the product dialog starts it. */
	private OrderProductListActivity buyLattes(String buyType, int num) {
		GetOrderProductListVO vo = new GetOrderProductListVO();
		vo.setPromotionId("501");
		vo.setPromotionProductId("601");
		vo.setProductId(301L);
		vo.setNum(num);
		// The test requires 0 from this service call, and the call runs before the screen is
		// built, in the same order of steps the product dialog uses.
		assertEquals(0, MarketService.getInstance().getProductListToBuy(vo, 0, app, app));
		Intent intent = new Intent(app, OrderProductListActivity.class);
		intent.putExtra("order_ensure_buytype", buyType);
		intent.putExtra("come_from", "market");
		// store_main carries the seed's coffee store 11, the same store the car helpers use.
		intent.putExtra("store_main", ShoppingCarTest.coffeeStore());
		intent.putExtra("show_type", 0);
		return Robolectric.buildActivity(OrderProductListActivity.class, intent).setup().get();
	}

	private static String screenText(OrderProductListActivity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void checkOutTheCarByExchange() {
		// The seed's tester holds 10000 starry points.
		ShoppingCarActivity car = openCar();
		// Row 0 is the latte and row 1 the package; unticking the package leaves only the latte
		// for the exchange.
		ListView list = awaitRows(car, 2);
		click(row(list, 1), R.id.shoppingcar_list_item_checkbox);
		OrderProductListActivity confirm = checkOut(car, R.id.shopping_car_exchangebutton, "exchange");

		ListView rows = confirm.getListView();
		assertEquals(1, rows.getAdapter().getCount());
		View latte = rows.getAdapter().getView(0, null, rows);
		assertEquals("拿铁", text(latte, R.id.order_product_list_item_productname));
		assertEquals("2", text(latte, R.id.order_product_list_item_buynum_text));
		// Two lattes at 18.0 yuan or 1800 points each give the totals below: 36.0 yuan and 3600
		// points.
		assertEquals("18.0元/1800星点币", text(latte, R.id.order_product_list_item_unitprice_text));
		assertEquals(yuan("36.0"), screenText(confirm, R.id.order_product_list_totalprice_rmb));
		assertEquals(xdb("3600"), screenText(confirm, R.id.order_product_list_totalprice_xdb));
		// The invoice area is hidden for an exchange and shown for an Alipay checkout, as the next
		// test checks.
		assertEquals(View.GONE, confirm.findViewById(R.id.order_product_list_getinvoice_layout).getVisibility());

		// Counted before confirming, so the assertion below proves exactly one new order.
		int before = orders().size();
		confirm.findViewById(R.id.order_product_list_ensurebutton).performClick();
		Backend.await(confirm::isFinishing);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// 10000 - 3600 = 6400 points left, with the order in status 1 and its sum of 36.0 kept in
		// yuan.
		assertEquals(6400L, tester().get("starry_point"));
		assertEquals(before + 1, orders().size());
		assertEquals(1L, lastOrder().get("status"));
		assertEquals(36.0, lastOrder().get("sum"));
		Backend.awaitBalance(6400);
		// The latte left the car; the package stayed.
		assertEquals(1, server.state().list("shoppingcar").size());
		assertEquals(1702L, server.state().list("shoppingcar").get(0).get("id"));
	}

	@Test
	public void checkOutTheCarWithAlipayLeavesTheOrderUnpaid() {
		ShoppingCarActivity car = openCar();
		awaitRows(car, 2);
		// Both rows stay ticked, so the confirmation lists both: the latte's 36.0 plus the
		// package's 45.0 makes 81.0.
		OrderProductListActivity confirm = checkOut(car, R.id.shopping_car_buybutton, "alipay");
		assertEquals(2, confirm.getListView().getAdapter().getCount());
		assertEquals(yuan("81.0"), screenText(confirm, R.id.order_product_list_totalprice_rmb));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_product_list_getinvoice_layout).getVisibility());

		confirm.findViewById(R.id.order_product_list_ensurebutton).performClick();
		Backend.await(confirm::isFinishing);
		assertEquals("订单尚未支付，可在“未支付订单”中继续支付", ShadowToast.getTextOfLatestToast());
		Map<String, Object> order = lastOrder();
		// Status 0 marks the order unpaid, and the balance stays at 10000 because nothing was
		// paid.
		assertEquals(0L, order.get("status"));
		assertEquals(81.0, order.get("sum"));
		assertEquals(10000L, tester().get("starry_point"));
		// The order is among the unpaid ones, newest first.
		PagingVO page = new PagingVO();
		page.pageIndex = 1;
		// Page 1 is requested with count 0, and the service fills FailPayOrder's static list and
		// count, which are read below.
		page.count = 0;
		assertEquals(0, MarketService.getInstance().getFailPayOrderList(page, app, app));
		assertEquals(String.valueOf(order.get("id")), FailPayOrder.getFailPayOrderList().get(0).getOrderId());
		// Two unpaid orders: the new one, listed first, plus the seed's unpaid order 902.
		assertEquals(Integer.valueOf(2), FailPayOrder.getFailPayOrderCount());
	}

	@Test
	public void askForAnInvoiceSentByExpress() {
		// An Alipay order is used because the invoice area is hidden for an exchange.
		OrderProductListActivity confirm = buyLattes("alipay", 1);
		assertEquals("不需要发票", screenText(confirm, R.id.order_product_list_invoicetype));
		confirm.findViewById(R.id.order_product_list_set_invoice_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View ok = dialog.findViewById(R.id.invoice_set_dialog_ensure_button);

		// The dialog checks its fields in order (title, address, zip code) and toasts the first
		// empty one; each click below follows filling one more field.
		ok.performClick();
		assertEquals("发票抬头不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_lookedup)).setText("星河科技");
		ok.performClick();
		assertEquals("递送地址不能为空", ShadowToast.getTextOfLatestToast());

		// Province Shanghai (8) on the wheel, then the address and the zip code.
		dialog.findViewById(R.id.invoice_set_dialog_address_clickview).performClick();
		((WheelView) dialog.findViewById(R.id.invoice_set_dialog_wheel_province)).setCurrentItem(9);
		// Confirming the wheel writes the chosen province into the address view, here just 上海.
		dialog.findViewById(R.id.invoice_set_dialog_choice_city_ok_btn).performClick();
		assertEquals("上海", ((TextView) dialog.findViewById(R.id.invoice_set_dialog_address_clickview)).getText().toString());
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_detailaddress)).setText("南京西路100号");
		ok.performClick();
		assertEquals("邮政编码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_zipcode)).setText("200001");
		ok.performClick();
		// With every field filled the dialog closes, and the screen shows the express invoice with
		// its title.
		assertFalse(dialog.isShowing());
		assertEquals("快递发票：星河科技", screenText(confirm, R.id.order_product_list_invoicetype));

		confirm.findViewById(R.id.order_product_list_ensurebutton).performClick();
		Backend.await(confirm::isFinishing);
		@SuppressWarnings("unchecked")
		Map<String, Object> invoice = (Map<String, Object>) lastOrder().get("invoice");
		assertEquals("星河科技", invoice.get("title"));
		// The range joins province, city and area ids with underscores; wheel item 9 becomes
		// province 8, and -1 marks city and area as unset.
		assertEquals("8_-1_-1", invoice.get("range"));
		assertEquals("南京西路100号", invoice.get("address"));
		assertEquals("200001", invoice.get("postcode"));
	}

	@Test
	public void theInvoiceAreaIsDroppedForACityWithoutAreas() {
		OrderProductListActivity confirm = buyLattes("alipay", 1);
		confirm.findViewById(R.id.order_product_list_set_invoice_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_lookedup)).setText("星河科技");

		// 江苏, 南京 and its fourth district, then 无锡, which has no districts.
		dialog.findViewById(R.id.invoice_set_dialog_address_clickview).performClick();
		((WheelView) dialog.findViewById(R.id.invoice_set_dialog_wheel_province)).setCurrentItem(10);
		// The area wheel is set while 南京 is the city, then the city moves to 无锡, so the earlier
		// area pick must not carry over.
		WheelView city = dialog.findViewById(R.id.invoice_set_dialog_wheel_city);
		city.setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.invoice_set_dialog_wheel_area)).setCurrentItem(3);
		city.setCurrentItem(3);
		dialog.findViewById(R.id.invoice_set_dialog_choice_city_ok_btn).performClick();
		// Only province and city are shown, tab-separated, as 无锡 has no area.
		assertEquals("江苏\t无锡", ((TextView) dialog.findViewById(R.id.invoice_set_dialog_address_clickview)).getText().toString());
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_detailaddress)).setText("人民中路1号");
		((EditText) dialog.findViewById(R.id.invoice_set_dialog_zipcode)).setText("214000");
		dialog.findViewById(R.id.invoice_set_dialog_ensure_button).performClick();

		confirm.findViewById(R.id.order_product_list_ensurebutton).performClick();
		Backend.await(confirm::isFinishing);
		@SuppressWarnings("unchecked")
		Map<String, Object> invoice = (Map<String, Object>) lastOrder().get("invoice");
		// Wheel item 10 becomes province 9 and city item 3 becomes city 2, the same offset of one
		// as in the Shanghai case; the area is -1 despite the earlier pick.
		assertEquals("9_2_-1", invoice.get("range"));
	}

	@Test
	public void anOrderTheServerCannotFillIsStopped() {
		// Counted once, to show that neither refused attempt below adds an order.
		int before = orders().size();
		// Six lattes are more than one may buy: the row says why, and nothing is ordered.
		OrderProductListActivity tooMany = buyLattes("alipay", 6);
		ListView rows = tooMany.getListView();
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_product_list_item_remark).getVisibility());
		assertEquals("购买数量须在1到5之间", text(row, R.id.order_product_list_item_remark));
		// The toast is read without waiting, so the refusal comes from the row's remark on the
		// client before any order is sent.
		tooMany.findViewById(R.id.order_product_list_ensurebutton).performClick();
		assertEquals("订单中有不能购买的商品", ShadowToast.getTextOfLatestToast());

		// One latte is 1800 starry points; the seed's friend holds 80, so the exchange is refused.
		Backend.logIn("friend", "secret2");
		OrderProductListActivity shortOfPoints = buyLattes("exchange", 1);
		shortOfPoints.findViewById(R.id.order_product_list_ensurebutton).performClick();
		String refusal = "星点币余额不足，需要1800星点币，现有80星点币";
		// This refusal comes back from the server, so the test waits for the toast instead of
		// reading it at once.
		Backend.await(() -> refusal.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shortOfPoints.isFinishing());
		assertEquals(80L, server.state().user(2L).get("starry_point"));
		assertEquals(before, orders().size());
	}
}
