/*
 * Checks the rules my e-tickets follow: an offline screen falls back to the cached lists and 2D
 * codes, and received gifts and awards show where they came from and cannot be given. Giving to a
 * mobile moves only unused tickets, and merging past the unused count is refused with the server's
 * message. setUp matches the jobs tests: start the stub backend, clear MyEticketActivity's static
 * refresh flag, then log in. Each test opens the list through EticketScreens, then follows started
 * intents into the detail, give or merge screens.
 */
package com.drarolia.android.activity;

import static com.drarolia.android.activity.EticketScreens.awaitAlert;
import static com.drarolia.android.activity.EticketScreens.press;
import static com.drarolia.android.activity.EticketScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarolia.android.R;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules my e-tickets rest on: the offline cache, where a ticket came from, what can be given or merged. */
@RunWith(RobolectricTestRunner.class)
public class EticketRulesTest {
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Static flag, cleared so no earlier test's refresh request leaks into this one.
		MyEticketActivity.isRefresh = false;
		Backend.logIn("tester", "secret1");
	}

	@Test
	public void theCachedListsAndQrCodesStayOnScreenWhenTheRefreshFails() {
		new EticketScreens();
		SharedPreferences qrCodes = app.getSharedPreferences("native_eticket_qrcode", Context.MODE_PRIVATE);
		// A first online visit fills the 2D code cache; the test waits until it holds six entries.
		Backend.await(() -> qrCodes.getAll().size() == 6);

		// The server now refuses this user's calls: the screen opens on what it stored.
		server.state().user(1L).put("user_code", "0000000000000000");
		EticketScreens offline = new EticketScreens();
		// The refused refresh shows the failed-login toast, yet the lists are still built from the
		// stored copy.
		Backend.await(() -> "身份验证失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, offline.dates().getCount());
		assertEquals("总数：4", offline.text(R.id.eticket_list_group_count));
		assertEquals(2, offline.brands().getCount());
		Eticket lattes = (Eticket) offline.dates().getItem(offline.row("拿铁", "901"));
		// Each latte ticket's 2D code image is found in the cache by its URL.
		for (Eticket.EticketDetail detail : lattes.getDetailList()) {
			assertNotNull(NativeDataService.getInstance().loadNativeQRCodeImageByURL(app, detail.getQRCode()));
		}
	}

	@Test
	public void receivedGiftsAndAwardsShowWhereTheyCameFromAndCannotBeGivenOn() {
		EticketScreens mine = new EticketScreens();
		MyEticketDetailActivity gift = Robolectric.buildActivity(MyEticketDetailActivity.class, mine.tap("2D电影票", "905")).setup().get();
		View page = gift.getWindow().getDecorView();
		// A received gift hides the give button, the order number and the market price, and shows
		// the giver and words instead.
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_presentbutton).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_ordersn_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_marketprice_layout).getVisibility());
		assertEquals("朋友", text(page, R.id.my_eticket_detail_present_giver));
		assertEquals("生日快乐", text(page, R.id.my_eticket_detail_present_word));
		ImageView giftMark = page.findViewById(R.id.product_bigimage_group_right_top_imageview);
		// The gift mark is icon_liwu; for the award below it is icon_jiangli.
		assertEquals(R.drawable.icon_liwu, shadowOf(giftMark.getDrawable()).getCreatedFromResId());

		MyEticketDetailActivity award = Robolectric.buildActivity(MyEticketDetailActivity.class, mine.tap("拿铁", null)).setup().get();
		page = award.getWindow().getDecorView();
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_presentbutton).getVisibility());
		// An award has no order and no giver, so the give button and the giver row are both
		// hidden.
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_present_giver_layout).getVisibility());
		ImageView awardMark = page.findViewById(R.id.product_bigimage_group_right_top_imageview);
		assertEquals(R.drawable.icon_jiangli, shadowOf(awardMark.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void givingByMobileCountsOnlyTheUnusedTickets() {
		EticketScreens mine = new EticketScreens();
		MyEticketDetailActivity detail = Robolectric.buildActivity(MyEticketDetailActivity.class, mine.tap("拿铁", "901")).setup().get();
		detail.findViewById(R.id.my_eticket_detail_presentbutton).performClick();
		PresentEticketActivity give = Robolectric.buildActivity(PresentEticketActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		View page = give.getWindow().getDecorView();
		// The give count starts at 1, and two presses on plus stop at 2, the unused tickets of the
		// three.
		assertEquals("1", text(page, R.id.present_eticket_choice_giftcount));
		give.findViewById(R.id.present_eticket_plus_view).performClick();
		give.findViewById(R.id.present_eticket_plus_view).performClick();
		assertEquals("2", text(page, R.id.present_eticket_choice_giftcount));
		// Price follows the count: 2 × 18.0 = 36.0.
		assertEquals("36.0" + app.getString(R.string.yuan), text(page, R.id.present_eticket_giftprice));

		give.findViewById(R.id.present_eticket_other_friend_view).performClick();
		// No address book is ever stored, so the contact picker has nobody to offer.
		give.findViewById(R.id.present_eticket_addressbook_button).performClick();
		// With no contacts stored, the picker reports failure in a toast.
		Backend.await(() -> "获取联系人失败，或您的联系人为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) give.findViewById(R.id.present_eticket_to_address_edit)).setText("13800000002");
		((EditText) give.findViewById(R.id.present_eticket_sign)).setText("张测试");
		give.findViewById(R.id.present_eticket_presentbutton).performClick();
		assertEquals("您将赠送 \"2\" 张 《拿铁》 电子票给 13800000002 ,确定赠送吗？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The neutral button confirms the gift.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		press(awaitAlert(app.getString(R.string.present_success)), DialogInterface.BUTTON_NEGATIVE);

		// The mobile is the friend's: both unused lattes are hers, the used one stays mine.
		assertEquals(2L, server.state().eticket(1001L).get("user_id"));
		assertEquals(2L, server.state().eticket(1002L).get("user_id"));
		assertEquals(1L, server.state().eticket(1003L).get("user_id"));
		List<Map<String, Object>> gifts = server.state().list("gifts");
		// The gift record keeps the mobile number as its recipient.
		assertEquals("13800000002", gifts.get(gifts.size() - 1).get("recipient"));
	}

	@Test
	public void mergingMoreThanTheUnusedTicketsIsRefusedWithTheServersWord() {
		EticketScreens mine = new EticketScreens();
		mine.rowView("拿铁", "901").findViewById(R.id.eticket_list_item_merge_icon)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		EticketMergeActivity merge = Robolectric.buildActivity(EticketMergeActivity.class, shadowOf(mine.screen).getNextStartedActivity()).setup().get();
		// One press on plus moves the default 2 to 3; the screen allows up to the total, but only
		// two tickets are unused.
		merge.findViewById(R.id.eticket_merge_plus_image_view).performClick();
		merge.findViewById(R.id.eticket_merge_merge_button).performClick();
		// The toast carries the server's refusal, "fewer than 3 mergeable tickets".
		Backend.await(() -> "可合并的电子票不足3张".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open, and ticket 1001 gets no united_into value.
		assertFalse(merge.isFinishing());
		assertNull(server.state().eticket(1001L).get("united_into"));
	}
}
