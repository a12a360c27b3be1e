/*
 * Robolectric tests of the campaign product dialog opened from a store home, run against the
 * backend started before each test. Each test opens a store home through StoreScreens and then a
 * product dialog by its campaign name. Where a check reads details that arrive later, the test
 * first calls StoreScreens.awaitDetails. The dialog's pages are the children of its front scroll
 * layout, one per product. Clicks that leave the dialog are read back as intents started by the
 * store home, because the home activity is what starts them.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.ShoppingCarActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.activity.TicketBusinessAttrChoiceActivity;
import com.drarolia.android.activity.WebViewActivity;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A campaign product in detail, and how the dialog draws each kind of sale. */
@RunWith(RobolectricTestRunner.class)
public class ProductDialogTest {
	/**
	 * Applied to every test in the class; the rule comes from StoreScreens, and the store tests
	 * share it.
	 */
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Package-private so other tests in the package can read a text too. It fails with a
	 * ClassCastException if the id is not a TextView, and with a NullPointerException if the page
	 * has no such view.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the same view the given number of times, one click after another. A count of zero or
	 * less clicks nothing.
	 */
	static void tap(View page, int id, int times) {
		for (int i = 0; i < times; i++) {
			page.findViewById(id).performClick();
		}
	}

	@Test
	public void productShowsItsUseLocationsAndKeepsTheQuantityInBounds() {
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		Dialog dialog = StoreScreens.openProduct(home, "拿铁抛售");
		// The first page of the scroll layout, the same view page(dialog, 0) returns. It is
		// fetched once and reused below.
		View page = ((ViewGroup) dialog.findViewById(R.id.sale_promotion_dialog_front_scroll_layout)).getChildAt(0);
		// The dialog keeps the full width it asks for.
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
		// The use locations and the detail row come with the details, so the texts below are read
		// only after they have arrived.
		StoreScreens.awaitDetails(dialog);
		TextView places = page.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
		assertEquals("星河咖啡 人民广场店:南京西路100号[电话:021-63500011]\n星河咖啡 外滩店:中山东一路20号[电话:021-63500012]\n",
				places.getText().toString());
		assertEquals("拿铁", text(page, R.id.salepromotion_product_item_productname));
		assertEquals("￥ \t18.0", text(page, R.id.salepromotion_product_item_unitprice));

		int number = R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text;
		assertEquals("1", text(page, number));
		// The quantity starts at 1, and seven taps stop at 5: 1, 2, 3, 4, 5, then the two extra
		// taps leave it at 5, so 5 is this product's upper bound.
		tap(page, R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img, 7);
		assertEquals("5", text(page, number));
		// The total is the quantity times the unit price: 5 × 18.0 = 90.0.
		assertEquals("90.0" + home.getString(R.string.yuan), text(page, R.id.salepromotion_product_item_choicenum_totalprice_group_price_text));
		// The points total is 100 per yuan of the price total: 90.0 yuan gives 9000.
		assertEquals("9000" + home.getString(R.string.xdb), text(page, R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text));
		// Seven taps down from 5 stop at 1, so the quantity never goes below 1.
		tap(page, R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img, 7);
		assertEquals("1", text(page, number));

		View more = page.findViewById(R.id.salepromotion_product_item_productdetail_layout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The dialog's click starts its activity through the store home, so the intent is read
		// from the home's shadow.
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// Throws a NullPointerException if the system property drarolia.community.url is not set,
		// since startsWith is then given null.
		assertTrue(web.getStringExtra("webview_url").startsWith(System.getProperty("drarolia.community.url")));
	}

	/**
	 * Index 0 is the first page; a package or multi-product sale has one page per product.
	 */
	private static View page(Dialog dialog, int index) {
		return ((ViewGroup) dialog.findViewById(R.id.sale_promotion_dialog_front_scroll_layout)).getChildAt(index);
	}

	@Test
	public void eachKindOfSaleDrawsItsOwnPages() {
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		int plus = R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img;
		int number = R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text;
		int unitPrice = R.id.salepromotion_product_item_unitprice;

		// A package sale: a page per product, all priced and bounded by the package.
		Dialog pack = StoreScreens.openProduct(home, "咖啡蛋糕套餐");
		StoreScreens.awaitDetails(pack);
		// The package has two products, so the scroll layout holds two pages.
		assertEquals(2, ((ViewGroup) pack.findViewById(R.id.sale_promotion_dialog_front_scroll_layout)).getChildCount());
		// The second product's name carries its count within the package, and its market price
		// shows as a dash.
		assertEquals("芝士蛋糕\t(1份)", text(page(pack, 1), R.id.salepromotion_product_item_productname));
		assertEquals("￥ \t45.0", text(page(pack, 1), unitPrice));
		assertEquals("-", text(page(pack, 1), R.id.salepromotion_product_item_marketprice));
		// Five taps from 1 stop at 3, so the package bounds its first product at 3.
		tap(page(pack, 0), plus, 5);
		assertEquals("3", text(page(pack, 0), number));

		// Several products sold one by one: each page its own price and bounds.
		Dialog several = StoreScreens.openProduct(home, "甜点任选");
		StoreScreens.awaitDetails(several);
		assertEquals("芝士蛋糕", text(page(several, 1), R.id.salepromotion_product_item_productname));
		assertEquals("￥ \t22.0", text(page(several, 1), unitPrice));
		// Here the bound belongs to the second page's own product: five taps from 1 again stop at
		// 3.
		tap(page(several, 1), plus, 5);
		assertEquals("3", text(page(several, 1), number));

		// A store card sale shows the card's kind, value and life.
		Dialog cardSale = StoreScreens.openProduct(home, "储值卡九折");
		StoreScreens.awaitDetails(cardSale);
		View card = page(cardSale, 0);
		assertEquals(View.VISIBLE, card.findViewById(R.id.salepromotion_product_item_storecard_info_layout).getVisibility());
		assertEquals(home.getString(R.string.init_money) + "200.0" + home.getString(R.string.yuan),
				text(card, R.id.storecard_info_layout_initmoney));
		assertEquals(home.getString(R.string.useful_life) + "购买之日起365天内有效", text(card, R.id.storecard_info_layout_deadline));

		// Not for sale: no price, nothing to buy.
		View shown = page(StoreScreens.openProduct(home, "外滩店新品上市"), 0);
		// The unit price field holds a notice in place of a price. The buy button is gone, and the
		// button group is only invisible, so it still takes its space.
		assertEquals("请到门店购买", text(shown, unitPrice));
		assertEquals(View.GONE, shown.findViewById(R.id.salepromotion_product_item_buybutton_top).getVisibility());
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.salepromotion_product_item_buttongroup_layout).getVisibility());
	}

	@Test
	public void aTicketSessionAndSeatChosenInThePickerPriceTheTicket() throws Exception {
		// The stub's start time is the base the session dates are built from, one and two
		// State.DAY steps later.
		long start = Backend.start().state().startTime;
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.cinema());
		Dialog dialog = StoreScreens.openProduct(home, "电影票特惠");
		int kind = R.id.salepromotion_product_item_product_kind_click_show_text;
		// The first session is the default: one day after the start, formatted yyyy-MM-dd, at
		// 14:30.
		assertEquals(day.format(new java.util.Date(start + State.DAY)) + " 14:30场", text(page(dialog, 0), kind));
		assertEquals("￥ \t35.0", text(page(dialog, 0), R.id.salepromotion_product_item_unitprice));

		page(dialog, 0).findViewById(R.id.salepromotion_product_item_product_kind_layout).performClick();
		Intent choose = shadowOf(home).getNextStartedActivity();
		assertEquals(TicketBusinessAttrChoiceActivity.class.getName(), choose.getComponent().getClassName());
		TicketBusinessAttrChoiceActivity picker = Robolectric.buildActivity(TicketBusinessAttrChoiceActivity.class, choose).setup().get();
		ListView sessions = picker.findViewById(R.id.ticket_business_attr_choice_showing_number_listview);
		ListView seats = picker.findViewById(R.id.ticket_business_attr_choice_ticket_type_listview);
		assertEquals(2, sessions.getAdapter().getCount());
		// Picks the second session, at position 1; the idle that follows runs the queued
		// main-thread work before the seat list is counted.
		sessions.performItemClick(sessions.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, seats.getAdapter().getCount());
		seats.performItemClick(seats.getChildAt(1), 1, 1);
		// Confirming in the picker is all it takes to update the dialog's page: the next checks
		// read the new session and price straight away.
		picker.findViewById(R.id.ticket_business_attr_choice_ok_clickview).performClick();

		// The second session is two days after the start, at 19:30, and its VIP seat costs 55.0.
		assertEquals(day.format(new java.util.Date(start + 2 * State.DAY)) + " 19:30场", text(page(dialog, 0), kind));
		assertEquals("￥ \t55.0", text(page(dialog, 0), R.id.salepromotion_product_item_unitprice));

		// The quantity follows the VIP seat (at most 2, 55 yuan), and so does the car.
		tap(page(dialog, 0), R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img, 3);
		// Three taps from 1 stop at 2, the VIP seat's bound, and the total is 2 × 55.0 = 110.0.
		assertEquals("2", text(page(dialog, 0), R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text));
		assertEquals("110.0" + home.getString(R.string.yuan),
				text(page(dialog, 0), R.id.salepromotion_product_item_choicenum_totalprice_group_price_text));
		page(dialog, 0).findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton).performClick();
		// Adding to the car is confirmed only by its toast, so the car screen is not built until
		// that toast appears.
		Backend.await(() -> home.getString(R.string.add_to_shoppingcar_success).equals(ShadowToast.getTextOfLatestToast()));
		ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class,
				new Intent(home, ShoppingCarActivity.class).putExtra("store_main", StoreScreens.cinema())).setup().get();
		// The car screen loads its list after setup, so the test waits for the one row before
		// building that row's view.
		Backend.await(() -> car.getListView().getAdapter().getCount() == 1);
		// Builds the row straight from the adapter, with no convert view, to read its texts
		// without laying out the list.
		View row = car.getListView().getAdapter().getView(0, null, car.getListView());
		assertTrue(text(row, R.id.shoppingcar_list_item_kindname).endsWith("19:30场"));
		assertEquals("55.0" + home.getString(R.string.yuan), text(row, R.id.shoppingcar_list_item_unitprice_text));
		assertEquals("2", text(row, R.id.shoppingcar_list_item_buynum_text));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void everyViewOfAPageCanBeScrolledIntoSightOnAPhone() {
		Dialog dialog = StoreScreens.openProduct(StoreScreens.openHome(StoreScreens.cinema()), "电影票特惠");
		// The page grows when the details come back: the use locations and the detail row.
		StoreScreens.awaitDetails(dialog);
		for (int id : new int[] {R.id.salepromotion_product_item_productdetail_layout,
				R.id.salepromotion_product_item_product_kind_layout,
				R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img,
				R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text,
				R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img,
				R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text,
				R.id.salepromotion_product_item_buy_button_group_buybutton,
				R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton}) {
			View view = page(dialog, 0).findViewById(id);
			// Asks the enclosing scroll views to bring the whole view into sight immediately; the
			// idle then runs any scrolling queued on the main looper.
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			Rect seen = new Rect();
			assertTrue(view.getGlobalVisibleRect(seen));
			assertTrue(view.getHeight() > 0);
			// A view counts as reached only when its full height is visible: the visible rect is
			// exactly as tall as the view, and that height is above zero.
			assertEquals(view.getHeight(), seen.height());
		}
	}

	@Test
	public void aGuestWhoBuysIsAskedToLogInFirst() {
		// No Backend.logIn here, so the dialog is used as a guest.
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		Dialog dialog = StoreScreens.openProduct(home, "拿铁抛售");
		StoreScreens.awaitDetails(dialog);
		// Buying as a guest shows an alert dialog whose message is the no_login string.
		dialog.findViewById(R.id.salepromotion_product_item_buy_button_group_buybutton).performClick();
		assertEquals(home.getString(R.string.no_login),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Exchanging as a guest must not leave the store home either; after the idle, no activity
		// has been started.
		dialog.findViewById(R.id.salepromotion_product_item_buy_button_group_exchangebutton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aCampaignWithdrawnMeanwhileSaysWhyItsDetailsAreMissing() throws Exception {
		StubServer server = Backend.start();
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());
		// The campaign is removed from the stub state after the home has loaded, so the home still
		// lists it while the backend no longer knows it.
		server.state().promotions().remove(server.state().promotion(501L));
		Dialog dialog = StoreScreens.openProduct(home, "拿铁抛售");
		// Waits until any toast has been shown, then checks that it is the backend's message.
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("活动商品不存在", ShadowToast.getTextOfLatestToast());
		// Without details the use locations are never filled in, so the address text stays empty.
		assertEquals("", text(page(dialog, 0), R.id.sale_promotion_dialog_back_promotion_address_text));
	}
}
