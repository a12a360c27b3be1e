/*
 * Tests the coupon flows against the Backend server: obtaining a coupon from a store home's coupon
 * tab, listing the user's coupons, opening a detail, and using a coupon. A coupon is used through
 * a unique code, through a two-dimension code image, or at once when it has no code. Screens are
 * chained by taking each activity's next started intent and building the next activity from it.
 * Loads and server replies arrive asynchronously, so Backend.await polls for an adapter count, a
 * toast text or isFinishing. setUp resets the static MyCouponActivity.isRefresh and the static
 * user, because both outlast a test.
 */
package com.drarolia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Obtain a coupon at a store, my coupons, use one and share the use. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Tests assert that isRefresh becomes true after a use, so it must start false each time.
		MyCouponActivity.isRefresh = false;
		User.setUser(null); // logged out, as after exitUser: no user left over from another test
	}

	/** Store 11 as the store map hands it to the store home (no content counts: the product tab opens). */
	private static Intent storeHome() {
		// The store carries ids and names only and no content counts; the store home then opens on
		// its product tab.
		StoreMain store = new StoreMain();
		store.setStoreId(11L);
		store.setBrandId(1L);
		store.setBrandUserId(101L);
		store.setBrandName("星河咖啡");
		store.setStoreName("星河咖啡 人民广场店");
		store.setIsOpen(1);
		store.setIsLiked(0);
		return new Intent(RuntimeEnvironment.getApplication(), StoreHomeActivity.class).putExtra("store_main", store);
	}

	private static AdapterView<?> openCouponTab(StoreHomeActivity home) {
		home.findViewById(R.id.store_home_coupon_tab_button).performClick();
		AdapterView<?> gallery = home.findViewById(R.id.store_home_coupon_gallery);
		// The coupon list loads asynchronously; an empty adapter means it has not arrived yet.
		Backend.await(() -> gallery.getAdapter().getCount() > 0);
		return gallery;
	}

	/**
	 * Looks coupons up by name, so the tests do not depend on list order. A missing coupon fails
	 * with its name instead of an index of -1.
	 */
	private static int position(AdapterView<?> list, String couponName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (couponName.equals(((Coupon) list.getAdapter().getItem(i)).getCouponName())) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + couponName);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** My coupons as MyStarry opens them; taps the named coupon and returns the detail's intent. */
	private static Intent tapMyCoupon(ActivityController<MyCouponActivity> mine, String couponName) {
		// Waits for the grid to load, clicks the coupon with the same value as position and id,
		// and returns the consumed next intent.
		GridView grid = mine.get().findViewById(R.id.my_coupon_grid);
		Backend.await(() -> grid.getAdapter().getCount() > 0);
		int at = position(grid, couponName);
		grid.performItemClick(null, at, at);
		return shadowOf(mine.get()).getNextStartedActivity();
	}

	private static Intent tapMyCoupon(String couponName) {
		return tapMyCoupon(Robolectric.buildActivity(MyCouponActivity.class).setup(), couponName);
	}

	/** Opens a coupon's detail and taps its use button. */
	private static MyCouponDetailActivity tapUse(Intent detail) {
		// What the use button leads to depends on the coupon: a confirm dialog, a toast, or the
		// screen finishing.
		MyCouponDetailActivity screen = Robolectric.buildActivity(MyCouponDetailActivity.class, detail).setup().get();
		screen.findViewById(R.id.my_coupon_detail_use_button).performClick();
		return screen;
	}

	@Test
	public void obtainACouponFromTheStoresCouponTab() {
		StoreHomeActivity home = Robolectric.buildActivity(StoreHomeActivity.class, storeHome()).setup().get();
		AdapterView<?> gallery = openCouponTab(home);
		int latte = position(gallery, "拿铁立减5元");
		gallery.performItemClick(null, latte, latte);
		Dialog front = ShadowDialog.getLatestDialog();
		assertEquals("拿铁立减5元", text(front, R.id.coupon_dialog_front_couponname));
		// Each store that accepts the coupon appears as "name: address", joined by semicolons;
		// here there are two stores.
		assertEquals("使用地点：星河咖啡 人民广场店: 南京西路100号;星河咖啡 外滩店: 中山东一路20号",
				text(front, R.id.coupon_dialog_front_useaddress));
		assertEquals("可用次数：1", text(front, R.id.coupon_dialog_front_canusetime));

		// The detail icon flips to the back with the coupon's page; "to buy" flips back.
		front.findViewById(R.id.coupon_dialog_front_detail_img).performClick();
		Dialog back = ShadowDialog.getLatestDialog();
		// Flipping hides the front dialog, and the back becomes the latest dialog.
		assertFalse(front.isShowing());
		WebView page = back.findViewById(R.id.coupon_dialog_back_webview);
		// The back's WebView loads the server URL followed by /coupon_detail/ and the coupon id,
		// 701.
		assertEquals(server.url() + "/coupon_detail/701", shadowOf(page).getLastLoadedUrl());
		back.findViewById(R.id.coupon_dialog_back_tobuy_img).performClick();
		// The to-buy icon shows the same front dialog object again.
		assertTrue(front.isShowing());

		// Logged out, obtaining asks to log in first.
		View obtain = front.findViewById(R.id.coupon_dialog_front_obtain_button);
		assertEquals(View.VISIBLE, obtain.getVisibility());
		obtain.performClick();
		// setUp cleared the user, so the obtain button asks for a login instead of calling the
		// server.
		assertEquals(app.getString(R.string.no_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		Backend.logIn("friend", "secret2");
		// The same button, clicked after logging in, now reaches the server.
		obtain.performClick();
		Backend.await(() -> "成功领取优惠券".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(front.isShowing());
		// A row built with a null convertView reflects the adapter's updated picked-up state.
		View row = gallery.getAdapter().getView(latte, null, gallery);
		assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_gallery_item_is_pickup).getVisibility());

		// A coupon whose stock is all handed out is refused with the server's word.
		int sweets = position(gallery, "甜点8折");
		gallery.performItemClick(null, sweets, sweets);
		Dialog soldOut = ShadowDialog.getLatestDialog();
		soldOut.findViewById(R.id.coupon_dialog_front_obtain_button).performClick();
		Backend.await(() -> "优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
		// A refused obtain leaves its dialog open.
		assertTrue(soldOut.isShowing());

		// The store home opened again reads the coupon back as picked up: no obtain button.
		StoreHomeActivity again = Robolectric.buildActivity(StoreHomeActivity.class, storeHome()).setup().get();
		AdapterView<?> reloaded = openCouponTab(again);
		int at = position(reloaded, "拿铁立减5元");
		// A fresh store home reads isPickUp 1 from the server, so the state outlives the first
		// screen.
		assertEquals(Integer.valueOf(1), ((Coupon) reloaded.getAdapter().getItem(at)).getIsPickUp());
		reloaded.performItemClick(null, at, at);
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.coupon_dialog_front_obtain_button).getVisibility());
	}

	@Test
	public void myCouponsAndACouponsDetail() {
		Backend.logIn("tester", "secret1");
		ActivityController<MyCouponActivity> mine = Robolectric.buildActivity(MyCouponActivity.class).setup();
		GridView grid = mine.get().findViewById(R.id.my_coupon_grid);
		Backend.await(() -> grid.getAdapter().getCount() > 0);
		// Tester holds four coupons in the server's data.
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(position(grid, "爆米花兑换券"), null, grid);
		assertEquals("光影影城", text(cell, R.id.grid_layout_item_sandwich_toptips_name));
		assertEquals("爆米花兑换券", text(cell, R.id.grid_layout_item_sandwich_bottomtips_name));

		Intent open = tapMyCoupon(mine, "爆米花兑换券");
		assertEquals(MyCouponDetailActivity.class.getName(), open.getComponent().getClassName());
		MyCouponDetailActivity detail = Robolectric.buildActivity(MyCouponDetailActivity.class, open).setup().get();
		assertEquals("爆米花兑换券", text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_couponname));
		assertEquals("使用地点：光影影城 徐家汇店: 虹桥路1号5楼", text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_use_address));
		assertEquals("可用次数：2", text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_can_usetime));
		// The stored use count is 1 before any use in this test.
		assertEquals("已使用：1次", text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_usednum));
		Map<String, Object> popcorn = server.state().coupon(704L);
		// The validity shows the start_days and deadline_days times in the app's date format,
		// joined by a tilde.
		assertEquals(AppTools.timestamp2StringForDate(server.state().time(popcorn, "start_days")) + "~"
				+ AppTools.timestamp2StringForDate(server.state().time(popcorn, "deadline_days")),
				text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_deadline));
		assertEquals("温馨提示：\n凭券兑换中份爆米花", text(detail.getWindow().getDecorView(), R.id.my_coupon_detail_warmtips));
	}

	@Test
	public void aUniqueCodeIsShownAndConfirmedThenItsSecondUseIsRefused() {
		Backend.logIn("tester", "secret1");
		ActivityController<MyCouponActivity> mine = Robolectric.buildActivity(MyCouponActivity.class).setup();
		Intent open = tapMyCoupon(mine, "拿铁立减5元");
		MyCouponDetailActivity detail = tapUse(open);
		// The use button first asks for confirmation; on this dialog the negative button goes
		// ahead.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.coupon_use_tips), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The detail finishes only after the server answers, and it starts the use screen as it
		// does.
		Backend.await(() -> detail.isFinishing());

		Intent shown = shadowOf(detail).getNextStartedActivity();
		MyCouponUseActivity use = Robolectric.buildActivity(MyCouponUseActivity.class, shown).setup().get();
		assertEquals("A701000801", text(use.getWindow().getDecorView(), R.id.coupon_use_coupon_code_tv));
		View confirm = use.findViewById(R.id.coupon_use_unique_top).findViewById(R.id.top_button_right);
		assertEquals("已确认", ((TextView) confirm).getText().toString());
		confirm.performClick();
		AlertDialog affirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.coupon_use_affirm), shadowOf(affirm).getMessage());
		// The affirm dialog's positive button leaves the use screen open; only the negative one
		// finishes it.
		affirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 我忘了
		ShadowLooper.idleMainLooper();
		assertFalse(use.isFinishing());
		confirm.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 已确认
		ShadowLooper.idleMainLooper();
		assertTrue(use.isFinishing());
		// The store's till takes the use shown, and then the code has none left.
		assertTrue(Backend.till("A701000801", null).startsWith("{\"codeid\":0"));
		// The first till call takes the use and answers with codeid 0; the second call on the same
		// code answers with codeid 70.
		assertTrue(Backend.till("A701000801", null).startsWith("{\"codeid\":70,"));

		// Back on my coupons the list reloads without the used-up coupon.
		mine.pause().resume();
		GridView grid = mine.get().findViewById(R.id.my_coupon_grid);
		// The used-up coupon drops out, so the grid goes from four coupons to three.
		Backend.await(() -> grid.getAdapter().getCount() == 3);

		// The detail opened from the list as it was before: a second use is refused.
		MyCouponDetailActivity again = tapUse(open);
		// The old intent still offers the use button, so the refusal comes from the server and the
		// detail stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> "本张优惠券不可用!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aTwoDimensionCodeIsShownAtFullBrightnessWhileOnScreen() {
		Backend.logIn("tester", "secret1");
		// Loads the user's SNS list first, because the use screen's share icons depend on which
		// SNS are bound.
		assertEquals(0, AccountService.getInstance().getSNSList(app, app));
		MyCouponDetailActivity detail = tapUse(tapMyCoupon("甜点8折"));
		Backend.await(() -> detail.isFinishing());

		Intent shown = shadowOf(detail).getNextStartedActivity();
		// The code image URL is the server URL, then /img/qr_, the code, and .png.
		assertEquals(server.url() + "/img/qr_B702000804.png", ((Coupon) shown.getSerializableExtra("my_coupon")).getCodeImage());
		ActivityController<MyCouponUseActivity> controller = Robolectric.buildActivity(MyCouponUseActivity.class, shown).setup();
		MyCouponUseActivity use = controller.get();
		assertEquals(app.getString(R.string.qr_code_is_opening), ShadowToast.getTextOfLatestToast());
		// The code image comes in place of the "no photo" placeholder.
		ImageView code = use.findViewById(R.id.coupon_use_two_dimension_code_codeimage_iv);
		// Comparing ConstantState tells the loaded image apart from the placeholder, even though
		// the two are different Drawable objects.
		Drawable.ConstantState noPhoto = use.getDrawable(R.drawable.photo_no_b).getConstantState();
		Backend.await(() -> code.getDrawable().getConstantState() != noPhoto);
		assertEquals("星河咖啡", text(use.getWindow().getDecorView(), R.id.coupon_use_two_dimension_code_brandname_tv));
		assertEquals("甜点8折", text(use.getWindow().getDecorView(), R.id.coupon_use_two_dimension_code_couponname_tv));
		// While the code is shown, the window is at full brightness (1.0) and a wake lock is held.
		assertEquals(1.0f, use.getWindow().getAttributes().screenBrightness, 0f);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// An unbound SNS's share icon opens its bind page, over https.
		assertTrue(Backend.bindPageOf(use).startsWith("https://"));

		View back = use.findViewById(R.id.coupon_use_two_p_code_top).findViewById(R.id.top_button_left);
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertTrue(use.isFinishing());
		// Leaving through the back button sets isRefresh, so my coupons reload.
		assertTrue(MyCouponActivity.isRefresh);
		// Pausing the screen releases the wake lock.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aCouponWithoutCodeIsUsedAtOnceAndSharedToTheBoundSns() {
		Backend.logIn("tester", "secret1");
		assertEquals(0, AccountService.getInstance().getSNSList(app, app));
		ActivityController<MyCouponActivity> mine = Robolectric.buildActivity(MyCouponActivity.class).setup();
		// A coupon without a code is used at once, with no confirmation dialog and no use screen.
		MyCouponDetailActivity detail = tapUse(tapMyCoupon(mine, "爆米花兑换券"));
		Backend.await(() -> "优惠券使用成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertTrue(MyCouponActivity.isRefresh);
		// Told to every bound SNS (tester has bound SNS 1).
		Backend.await(() -> !server.state().list("shares").isEmpty());
		Map<String, Object> share = server.state().list("shares").get(0);
		assertEquals("coupon_use", share.get("kind"));
		// The share records the code id as the string "803" and the bound SNS ids as a list, here
		// [1].
		assertEquals("803", share.get("code_id"));
		assertEquals(Arrays.asList(1L), share.get("third_ids"));

		// Back on my coupons, they are read again and now count two uses of it.
		mine.pause().resume();
		// pause().resume() makes the list load again; awaitLoaded waits for it before the tap.
		Backend.awaitLoaded(mine.get());
		Intent reopened = tapMyCoupon(mine, "爆米花兑换券");
		MyCouponDetailActivity after = Robolectric.buildActivity(MyCouponDetailActivity.class, reopened).setup().get();
		// The use count rose from 1 to 2 on the server.
		assertEquals("已使用：2次", text(after.getWindow().getDecorView(), R.id.my_coupon_detail_usednum));
	}
}
