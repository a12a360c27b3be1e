/*
 * Runs the e-ticket screens end to end under Robolectric, calling a stub backend. The flows
 * covered are listing with filters and brand grouping, using a ticket by its 2D code and sharing
 * it, merging and restoring, giving a ticket to a friend, and the gift-record list. Every test
 * first runs setUp, then drives MyEticketActivity through EticketScreens and follows each started
 * intent with open. Background work is waited for with Backend.await rather than fixed sleeps.
 * Results are checked twice: once on the views, and once in the stub server's stored state, read
 * through server.state().
 */
package com.drarolia.android.activity;

import static com.drarolia.android.activity.EticketScreens.awaitAlert;
import static com.drarolia.android.activity.EticketScreens.press;
import static com.drarolia.android.activity.EticketScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.PresentRecordAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** My e-tickets, use (and share the use), merge and undo, give, gift records. */
@RunWith(RobolectricTestRunner.class)
public class EticketJobsTest {
	/**
	 * Handle on the stub backend; tests read server.state() to see what the app's calls changed,
	 * such as ticket owners, shares and gift records.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// isRefresh is static and so outlives a single test; it is cleared here because the use
		// and give tests assert that their flow sets it.
		MyEticketActivity.isRefresh = false;
		Backend.logIn("tester", "secret1");
	}

	/**
	 * Builds the bracketed count the filter panel shows, e.g. count(5) is left_bracket + "5" +
	 * right_bracket.
	 */
	private String count(int n) {
		return app.getString(R.string.left_bracket) + n + app.getString(R.string.right_bracket);
	}

	/**
	 * Checks the intent's target class before building, so a wrong navigation fails as a readable
	 * name mismatch; setup() takes the activity through create, start and resume.
	 */
	private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the rows' height
	public void myEticketsByDateAndByBrandWithAFilterAndItsCounts() {
		EticketScreens mine = new EticketScreens();
		// Five tickets under "all", and exactly one under each of the other four filters.
		assertEquals(count(5), mine.text(R.id.my_eticket_list_filter_all_num));
		assertEquals(count(1), mine.text(R.id.my_eticket_list_filter_willexpire_num));
		assertEquals(count(1), mine.text(R.id.my_eticket_list_filter_expire_num));
		assertEquals(count(1), mine.text(R.id.my_eticket_list_filter_my_award_num));
		assertEquals(count(1), mine.text(R.id.my_eticket_list_filter_my_receive_num));

		// Newest first: the gift received two days ago, the order of three lattes, the award, the film ticket.
		assertEquals("总数：5", mine.text(R.id.eticket_list_group_count));
		// Four date rows against a count of five; the expired tiramisu of order 904 only appears
		// once the expired filter is chosen.
		assertEquals(4, mine.dates().getCount());
		assertEquals(0, mine.row("2D电影票", "905"));
		assertEquals(1, mine.row("拿铁", "901"));
		// A null order id matches the award, whose e-ticket carries no order.
		assertEquals(2, mine.row("拿铁", null));
		assertEquals(3, mine.row("2D电影票", "903"));
		View lattes = mine.rowView("拿铁", "901");
		// The latte row stands for a whole order of three tickets priced 18.0, and shows the merge
		// icon.
		assertEquals("3" + app.getString(R.string.eticket_unit), text(lattes, R.id.eticket_list_item_pices));
		assertEquals("18.0" + app.getString(R.string.yuan), text(lattes, R.id.eticket_list_item_price));
		assertEquals(View.VISIBLE, lattes.findViewById(R.id.eticket_list_item_merge_icon).getVisibility());
		View gift = mine.rowView("2D电影票", "905");
		// A received gift shows its giver and words in place of the piece count and price.
		assertEquals(app.getString(R.string.present_giver) + "朋友", text(gift, R.id.eticket_list_item_pices));
		assertEquals(app.getString(R.string.present_word) + "生日快乐", text(gift, R.id.eticket_list_item_presentword));
		// Film order 903's deadline label reads "2 days left".
		assertEquals("还剩2天", text(mine.rowView("2D电影票", "903"), R.id.eticket_list_item_deadline_img));

		mine.screen.findViewById(R.id.my_eticket_list_groupbybrand_tab).performClick();
		assertEquals(View.VISIBLE, mine.screen.findViewById(R.id.my_eticket_list_groupbybrand_listview).getVisibility());
		ListView brandList = mine.screen.findViewById(R.id.my_eticket_list_groupbybrand_listview);
		// Two brands; the cinema comes first with a subtotal of 2, and the other brand shows 3.
		assertEquals(2, mine.brands().getCount());
		View cinema = mine.brands().getView(0, null, brandList);
		assertEquals("光影影城", text(cinema, R.id.eticket_list_group_title));
		assertEquals("小计：2", text(cinema, R.id.eticket_list_group_count));
		// A row fits the 80 dp the brand's list gives each (the gift row, with its words, is the tallest).
		View giftRow = ((ListView) cinema.findViewById(R.id.eticket_list_group_listview)).getAdapter().getView(0, null, brandList);
		// Exact screen width and unspecified height let the row take its natural height; NATIVE
		// graphics mode makes the text measure as drawn.
		giftRow.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertTrue(giftRow.getMeasuredHeight() <= AppTools.dip2px(app, 80));
		assertEquals("小计：3", text(mine.brands().getView(1, null, brandList), R.id.eticket_list_group_count));

		// The filter panel: "expired" lists the one expired order, in both views.
		mine.screen.findViewById(R.id.top_panel_select_selectlayout).performClick();
		assertEquals(View.VISIBLE, mine.screen.findViewById(R.id.my_eticket_list_filter_layout).getVisibility());
		// click waits for the refresh the filter starts; afterwards the panel is gone and the
		// title names the filter.
		mine.click(R.id.my_eticket_list_filter_expire_layout);
		assertEquals(View.GONE, mine.screen.findViewById(R.id.my_eticket_list_filter_layout).getVisibility());
		assertEquals(app.getString(R.string.expire), mine.text(R.id.top_panel_select_title));
		assertEquals(1, mine.brands().getCount());
		assertEquals("星河咖啡", text(mine.brands().getView(0, null, brandList), R.id.eticket_list_group_title));
		// Switching back to the date tab shows the filter applies to both views.
		mine.screen.findViewById(R.id.my_eticket_list_orderbydate_tab).performClick();
		assertEquals(1, mine.dates().getCount());
		assertEquals("提拉米苏", ((Eticket) mine.dates().getItem(0)).getEticketName());
		assertEquals("总数：1", mine.text(R.id.eticket_list_group_count));
		assertEquals("已过期", text(mine.rowView("提拉米苏", "904"), R.id.eticket_list_item_deadline_img));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the 2D code's pixels, for the store's scanner
	public void useAnEticketByIts2DCodeThenShareIt() {
		assertEquals(0, AccountService.getInstance().getSNSList(app, app));
		EticketScreens mine = new EticketScreens();
		// tap returns the started intent and open checks that it targets the detail screen.
		MyEticketDetailActivity detail = open(MyEticketDetailActivity.class, mine.tap("拿铁", "901"));
		View page = detail.getWindow().getDecorView();
		assertEquals("拿铁", text(page, R.id.product_bigimage_group_productname));
		assertEquals("SL000901", text(page, R.id.my_eticket_detail_ordersn));
		assertEquals("3" + app.getString(R.string.eticket_unit), text(page, R.id.my_eticket_detail_pices));
		// The restore button stays hidden because this e-ticket has not been merged.
		assertEquals(View.GONE, page.findViewById(R.id.my_eticket_detail_restore_button).getVisibility());

		// Using a ticket closes the detail screen and starts the use screen.
		detail.findViewById(R.id.my_eticket_detail_usebutton).performClick();
		assertTrue(detail.isFinishing());
		Intent useIntent = shadowOf(detail).getNextStartedActivity();
		ActivityController<MyEticketUseActivity> use = Robolectric.buildActivity(MyEticketUseActivity.class, useIntent).setup();
		ViewGroup pages = use.get().findViewById(R.id.eticket_use_two_d_code_scroll_layout);
		// One swipeable page per ticket in the order: the first is usable, while the third carries
		// the can't-use mark.
		assertEquals(3, pages.getChildCount());
		assertEquals("836201", text(pages.getChildAt(0), R.id.eticket_use_two_d_code_authcode_show_tv));
		assertEquals("共3张(滑动查看)", text(pages.getChildAt(0), R.id.eticket_use_two_d_code_pagecount));
		assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.eticket_use_two_d_code_can_not_use_img_iv).getVisibility());
		assertEquals(View.VISIBLE, pages.getChildAt(2).findViewById(R.id.eticket_use_two_d_code_can_not_use_img_iv).getVisibility());

		// The store scans the first ticket's 2D code at its till; the user ticks "share" and taps done.
		ImageView code = pages.getChildAt(0).findViewById(R.id.eticket_use_two_d_code_codeimage_iv);
		// Waits until the code image is no longer the photo_no_b placeholder, that is, until the
		// real 2D code has loaded.
		Backend.await(() -> shadowOf(code.getDrawable()).getCreatedFromResId() != R.drawable.photo_no_b);
		// Backend.read decodes the drawn code, which must match the first ticket, and till hands
		// that code to the backend as the store's scan.
		assertEquals("E1001", Backend.read(code));
		Backend.till(Backend.read(code), null);
		// An unbound SNS's share icon opens its bind page, over https.
		assertTrue(Backend.bindPageOf(use.get()).startsWith("https://"));
		// Ticks the share toggle, then taps the top-right button to finish.
		use.get().findViewById(R.id.third_share_component_shareflag_togglebutton).performClick();
		use.get().findViewById(R.id.top_button_right).performClick();
		Backend.await(() -> !server.state().list("shares").isEmpty());
		Map<String, Object> share = server.state().list("shares").get(0);
		assertEquals("eticket_use", share.get("kind"));
		// Compared as sets because the order of ids is not fixed; all three tickets of the order
		// are shared.
		assertEquals(new HashSet<Object>(Arrays.asList(1001L, 1002L, 1003L)), new HashSet<Object>((List<?>) share.get("eticket_ids")));
		assertEquals(Arrays.asList(1L), share.get("third_ids"));
		// The used latte can stamp the coffee chop card; not now.
		press(awaitAlert(app.getString(R.string.chopcard_notifi_message)), DialogInterface.BUTTON_POSITIVE);
		assertTrue(use.get().isFinishing());

		// Back on my e-tickets: one unused ticket fewer, and the first latte's page shows it used.
		assertTrue(MyEticketActivity.isRefresh);
		mine.comeBack();
		// Total drops from 5 to 4.
		assertEquals("总数：4", mine.text(R.id.eticket_list_group_count));
		MyEticketDetailActivity again = open(MyEticketDetailActivity.class, mine.tap("拿铁", "901"));
		again.findViewById(R.id.my_eticket_detail_usebutton).performClick();
		MyEticketUseActivity after = open(MyEticketUseActivity.class, shadowOf(again).getNextStartedActivity());
		View first = ((ViewGroup) after.findViewById(R.id.eticket_use_two_d_code_scroll_layout)).getChildAt(0);
		assertEquals("836201", text(first, R.id.eticket_use_two_d_code_authcode_show_tv));
		// Reopened, the first page keeps its auth code but now carries the can't-use mark.
		assertEquals(View.VISIBLE, first.findViewById(R.id.eticket_use_two_d_code_can_not_use_img_iv).getVisibility());
	}

	@Test
	public void mergeTwoEticketsThenUndoIt() {
		EticketScreens mine = new EticketScreens();
		View mergeIcon = mine.rowView("拿铁", "901").findViewById(R.id.eticket_list_item_merge_icon);
		// The merge icon reacts to a touch-down, not a click, so a raw ACTION_DOWN at (0, 0) is
		// dispatched.
		mergeIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		EticketMergeActivity merge = open(EticketMergeActivity.class, shadowOf(mine.screen).getNextStartedActivity());
		// Three tickets in total, with two proposed for merging.
		assertEquals("3", text(merge.getWindow().getDecorView(), R.id.eticket_merge_total_text_view));
		assertEquals("2", text(merge.getWindow().getDecorView(), R.id.eticket_merge_merge_num_text_view));
		merge.findViewById(R.id.eticket_merge_plus_image_view).performClick();
		merge.findViewById(R.id.eticket_merge_plus_image_view).performClick();
		// Two presses on plus move 2 to 3 and stop there, the total; the minus press then brings
		// it back to 2.
		assertEquals("3", text(merge.getWindow().getDecorView(), R.id.eticket_merge_merge_num_text_view));
		merge.findViewById(R.id.eticket_merge_minus_image_view).performClick();
		merge.findViewById(R.id.eticket_merge_merge_button).performClick();
		// The negative button dismisses the success alert, and the merge screen closes.
		press(awaitAlert(app.getString(R.string.eticket_merge_success)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(merge.isFinishing());

		// The two unused lattes are now one e-ticket of two; the used one is no longer listed.
		mine.comeBack();
		assertEquals("总数：4", mine.text(R.id.eticket_list_group_count));
		Eticket merged = (Eticket) mine.dates().getItem(mine.row("拿铁", "901"));
		// isMerge is 1, and the merged e-ticket holds a single detail.
		assertEquals(Integer.valueOf(1), merged.getIsMerge());
		assertEquals(1, merged.getDetailList().size());
		View row = mine.rowView("拿铁", "901");
		// The list row shows "2" plus the unit, a tab, then the merge description; the merge icon
		// is hidden.
		assertEquals("2" + app.getString(R.string.eticket_unit) + "\t" + app.getString(R.string.eticket_merge_describe),
				text(row, R.id.eticket_list_item_pices));
		assertEquals(View.GONE, row.findViewById(R.id.eticket_list_item_merge_icon).getVisibility());

		MyEticketDetailActivity detail = open(MyEticketDetailActivity.class, mine.tap("拿铁", "901"));
		assertEquals("(2" + app.getString(R.string.eticket_unit) + ") " + app.getString(R.string.eticket_merge_describe),
				text(detail.getWindow().getDecorView(), R.id.my_eticket_detail_pices));
		View restore = detail.findViewById(R.id.my_eticket_detail_restore_button);
		assertEquals(View.VISIBLE, restore.getVisibility());
		// Restoring undoes the merge; afterwards the count returns to 5 and the row to 3 units.
		restore.performClick();
		press(awaitAlert(app.getString(R.string.reduction_success)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());

		mine.comeBack();
		assertEquals("总数：5", mine.text(R.id.eticket_list_group_count));
		assertEquals("3" + app.getString(R.string.eticket_unit), text(mine.rowView("拿铁", "901"), R.id.eticket_list_item_pices));
	}

	@Test
	public void giveAnEticketToAFriendByNickname() {
		EticketScreens mine = new EticketScreens();
		// Film order 903 is the one given away.
		MyEticketDetailActivity detail = open(MyEticketDetailActivity.class, mine.tap("2D电影票", "903"));
		detail.findViewById(R.id.my_eticket_detail_presentbutton).performClick();
		assertTrue(detail.isFinishing());
		PresentEticketActivity give = open(PresentEticketActivity.class, shadowOf(detail).getNextStartedActivity());
		View present = give.findViewById(R.id.present_eticket_presentbutton);
		EditText address = give.findViewById(R.id.present_eticket_to_address_edit);
		EditText nickname = give.findViewById(R.id.present_eticket_to_nickname_edit);
		EditText sign = give.findViewById(R.id.present_eticket_sign);

		// The checks before anything is sent.
		present.performClick();
		// With no nickname filled in, the first check fails.
		assertEquals("请填写收礼人的昵称", ShadowToast.getTextOfLatestToast());
		// Switches to the phone-or-email recipient, so the address checks run; "1380000" is too
		// short and is refused as badly formed.
		give.findViewById(R.id.present_eticket_other_friend_view).performClick();
		present.performClick();
		assertEquals("请填写收礼人的手机号或电子邮箱", ShadowToast.getTextOfLatestToast());
		address.setText("1380000");
		present.performClick();
		assertEquals("收礼人的手机号或邮箱格式错误", ShadowToast.getTextOfLatestToast());
		// Switches back to picking a recipient by nickname.
		give.findViewById(R.id.present_eticket_xingdian_friend_view).performClick();

		// The friend comes from the list of nicknames I follow.
		give.findViewById(R.id.present_eticket_follow_nickname_button).performClick();
		// Waits for the follow list dialog, titled "choose recipient".
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "选择收礼人".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		ShadowAlertDialog friends = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("friend", text(friends.getAdapter().getView(0, null, new ListView(give)), R.id.nickname_list_item_nickname_view));
		friends.clickOnItem(0);
		assertEquals("friend", nickname.getText().toString());
		// The signature is cleared so the missing-signature check fires before the send.
		sign.setText("");
		present.performClick();
		assertEquals("您还没有签名哦", ShadowToast.getTextOfLatestToast());
		sign.setText("张测试");
		((EditText) give.findViewById(R.id.present_eticket_advice)).setText("一起看电影");
		present.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message gives the count 1, the product name and the nickname.
		assertEquals("您将赠送 \"1\" 张 《2D电影票》 电子票给 friend ,确定赠送吗？", shadowOf(confirm).getMessage());
		// In this dialog the neutral button is the one that confirms.
		press(confirm, DialogInterface.BUTTON_NEUTRAL);
		press(awaitAlert(app.getString(R.string.present_success)), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(give.isFinishing());

		// The ticket is the friend's now, with a gift record that carries my words.
		assertEquals(2L, server.state().eticket(1004L).get("user_id"));
		List<Map<String, Object>> gifts = server.state().list("gifts");
		Map<String, Object> record = gifts.get(gifts.size() - 1);
		assertEquals("friend", record.get("recipient"));
		// Stored words are the advice, then "--", then the signature.
		assertEquals("一起看电影--张测试", record.get("word"));
		assertTrue(MyEticketActivity.isRefresh);
		mine.comeBack();
		assertEquals("总数：4", mine.text(R.id.eticket_list_group_count));

		// The next gift offers the nickname again when "@" is typed.
		Backend.await(() -> NativeDataService.getInstance().loadInputNickNameHistory(app).contains("friend"));
		MyEticketDetailActivity lattes = open(MyEticketDetailActivity.class, mine.tap("拿铁", "901"));
		lattes.findViewById(R.id.my_eticket_detail_presentbutton).performClick();
		PresentEticketActivity next = open(PresentEticketActivity.class, shadowOf(lattes).getNextStartedActivity());
		EditText nextNickname = next.findViewById(R.id.present_eticket_to_nickname_edit);
		// Typing "@" shows the history as hints; tapping one fills in the nickname and hides the
		// list.
		nextNickname.setText("@");
		ViewGroup hints = next.findViewById(R.id.present_eticket_nickname_hint_layout);
		assertEquals(View.VISIBLE, hints.getVisibility());
		assertEquals("friend", ((TextView) hints.getChildAt(0)).getText().toString());
		hints.getChildAt(0).performClick();
		assertEquals("friend", nextNickname.getText().toString());
		assertEquals(View.GONE, hints.getVisibility());
	}

	@Test
	public void giftRecordsOneOpenedAndOneDeleted() {
		PresentRecordActivity records = Robolectric.buildActivity(PresentRecordActivity.class).setup().get();
		ListView list = records.findViewById(R.id.present_record_listview);
		// unwrap skips any header wrapper to reach the records adapter.
		PresentRecordAdapter adapter = (PresentRecordAdapter) EticketScreens.unwrap(list);
		// Records load in the background, so the test waits for the adapter to fill.
		Backend.await(() -> adapter.getCount() > 0);
		assertEquals(2, adapter.getCount());

		// Newest first: the gift still waiting for its receiver opens its detail.
		View waiting = adapter.getView(0, null, list);
		assertEquals("13900001234", text(waiting, R.id.present_record_list_item_receiver));
		assertEquals("2D电影票(电影票)", text(waiting, R.id.present_record_list_item_productname));
		assertEquals("等待领取", text(waiting, R.id.present_record_list_item_eticket_status));
		// The delete control stays hidden while a gift is still waiting to be received.
		assertEquals(View.GONE, waiting.findViewById(R.id.present_record_list_item_delete_view).getVisibility());
		waiting.findViewById(R.id.present_record_list_item_clicklayout).performClick();
		// Tapping the record opens its detail screen, which shows the receiver, one ticket, the
		// brand and the advice.
		PresentRecordDetailActivity detail = open(PresentRecordDetailActivity.class, shadowOf(records).getNextStartedActivity());
		View page = detail.getWindow().getDecorView();
		assertEquals("13900001234", text(page, R.id.present_record_detail_receiver));
		assertEquals("1张", text(page, R.id.present_record_detail_etickets_num));
		assertEquals("光影影城", text(page, R.id.present_record_detail_brandname));
		assertEquals("请你看电影", text(page, R.id.present_record_detail_advice));

		// The received one can be deleted, and stays deleted.
		View received = adapter.getView(1, null, list);
		assertEquals("已领取", text(received, R.id.present_record_list_item_eticket_status));
		// The received record can be deleted; its delete control is clicked and the "deleted"
		// toast is awaited.
		received.findViewById(R.id.present_record_list_item_delete_view).performClick();
		Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter drops the row in place; a fresh screen below reloads from the server and
		// still lists only the waiting gift.
		assertEquals(1, adapter.getCount());
		PresentRecordActivity again = Robolectric.buildActivity(PresentRecordActivity.class).setup().get();
		PresentRecordAdapter reloaded = (PresentRecordAdapter) EticketScreens.unwrap(again.findViewById(R.id.present_record_listview));
		Backend.await(() -> reloaded.getCount() > 0);
		assertEquals(1, reloaded.getCount());
		assertEquals("13900001234", reloaded.list.get(0).getRecipient());
	}
}
