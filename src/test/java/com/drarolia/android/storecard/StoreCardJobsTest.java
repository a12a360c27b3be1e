/*
 * Robolectric tests walk through my store cards: the lists by date and by brand, a card's detail,
 * the use screen with its 2D code and share, and the usage history with its paging. setUp starts
 * the stub, keeps its StubServer so the tests can read the recorded shares, logs in as the tester
 * and clears the list's static refresh flag. Screens are chained as the app chains them: a helper
 * taps a row or button, takes the intent that was started and builds the next activity from it.
 * Asynchronous loads are awaited on adapter counts, image drawables or footer text.
 */
package com.drarolia.android.storecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.MyStoreCardActivity;
import com.drarolia.android.activity.MyStoreCardDetailActivity;
import com.drarolia.android.activity.MyStoreCardUseActivity;
import com.drarolia.android.activity.MyStoreCardUseRecordActivity;
import com.drarolia.android.adapter.StoreCardListAdapter;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.MyStoreCardGroupByBrand;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.StoreCardUseRecord;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My store cards, use one by its 2D code (and share the use), its usage history. */
@RunWith(RobolectricTestRunner.class)
public class StoreCardJobsTest {
	/**
	 * Gives the tests the stub's state, for reading the shares the app posts.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		Backend.logIn("tester", "secret1");
		// The use screen sets this static flag when it finishes, so it is cleared here and does
		// not carry into the next test.
		MyStoreCardActivity.isRefresh = false;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The store card list (by date) once both of its requests have answered. */
	private static ListView myStoreCards(MyStoreCardActivity list) {
		// The by-date list sits inside a group layout that shares its list id with other screens,
		// so it is looked up within that group.
		ListView byDate = list.findViewById(R.id.my_storecard_list_orderbydate_groupview).findViewById(R.id.eticket_list_group_listview);
		ListView byBrand = list.findViewById(R.id.my_storecard_list_groupbybrand_listview);
		// The two lists come from separate requests, so the helper waits for both to fill before
		// any test reads or taps either one.
		Backend.await(() -> byDate.getAdapter().getCount() > 0 && byBrand.getAdapter().getCount() > 0);
		return byDate;
	}

	/** Taps row `row` of my store cards by date and opens the detail screen the tap starts. */
	private MyStoreCardDetailActivity detailOf(int row) {
		// A new list activity is built on each call, so every detail opens from a freshly loaded
		// list.
		MyStoreCardActivity list = Robolectric.buildActivity(MyStoreCardActivity.class).setup().get();
		ListView byDate = myStoreCards(list);
		// The row's position doubles as its id in this click.
		byDate.performItemClick(byDate.getAdapter().getView(row, null, byDate), row, row);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MyStoreCardDetailActivity.class.getName(), detail.getComponent().getClassName());
		return Robolectric.buildActivity(MyStoreCardDetailActivity.class, detail).setup().get();
	}

	private static Intent clicked(Activity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void myStoreCardsListByDateAndByBrandAndOpenADetail() {
		MyStoreCardActivity list = Robolectric.buildActivity(MyStoreCardActivity.class).setup().get();
		ListView byDate = myStoreCards(list);
		// By date the app asks for cards expired at most 7 days ago: the one expired 35 days ago is left out.
		assertEquals(2, byDate.getAdapter().getCount());
		// Row 0 of the by-date list is the newest card.
		View newest = byDate.getAdapter().getView(0, null, byDate);
		assertEquals("咖啡储值卡", text(newest, R.id.eticket_list_item_eticketname));
		assertEquals("金额卡", text(newest, R.id.eticket_list_item_pices));
		// The count label is built from the two listed cards.
		assertEquals("总数：2", text(list.findViewById(R.id.my_storecard_list_orderbydate_groupview), R.id.eticket_list_group_count));

		// The brand tab switches the screen to the by-brand list, which the next line checks is
		// visible.
		list.findViewById(R.id.my_storecard_list_groupbybrand_tab).performClick();
		ListView byBrand = list.findViewById(R.id.my_storecard_list_groupbybrand_listview);
		assertEquals(View.VISIBLE, byBrand.getVisibility());
		assertEquals(2, byBrand.getAdapter().getCount());
		// Group 1 is the cinema, which holds one card, so its subtotal reads 1.
		View cinema = byBrand.getAdapter().getView(1, null, byBrand);
		assertEquals("光影影城", text(cinema, R.id.eticket_list_group_title));
		assertEquals("小计：1", text(cinema, R.id.eticket_list_group_count));

		// Row 1 by date is the cinema's times card, so the detail shows the times-card layout with
		// its remaining uses.
		MyStoreCardDetailActivity detail = detailOf(1);
		assertEquals("观影次卡", text(detail.findViewById(R.id.my_storecard_detail_bigimage_group), R.id.product_bigimage_group_productname));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.my_storecard_detail_timescard_layout).getVisibility());
		// The remaining uses are shown as the number followed by the unit-times string.
		assertEquals("3" + app.getString(R.string.unit_times), text(detail.getWindow().getDecorView(), R.id.my_storecard_detail_remaintimes));
		assertEquals("SL000907", text(detail.getWindow().getDecorView(), R.id.my_storecard_detail_ordersn));
	}

	@Test
	public void useShowsTheCodeAndSharesToTheBoundSnsOnDone() {
		// Loads the account's SNS list before the use screen opens; the call is expected to return
		// 0.
		assertEquals(0, AccountService.getInstance().getSNSList(app, app));
		MyStoreCardDetailActivity detail = detailOf(0);
		// The use button starts the use screen and finishes the detail screen.
		Intent useIntent = clicked(detail, R.id.my_storecard_detail_usebutton);
		assertTrue(detail.isFinishing());

		MyStoreCardUseActivity use = Robolectric.buildActivity(MyStoreCardUseActivity.class, useIntent).setup().get();
		ViewGroup pages = use.findViewById(R.id.eticket_use_two_d_code_scroll_layout);
		// The first child of the pager is the page of the card that was tapped.
		View card = pages.getChildAt(0);
		// The card's page is as wide as the pager, not as its code image.
		assertEquals(pages.getWidth(), card.getWidth());
		assertEquals("6200140100001", text(card, R.id.storecard_use_two_d_code_item_cardno));
		assertEquals(app.getString(R.string.remain_money) + "150.0" + app.getString(R.string.yuan),
				text(card, R.id.storecard_use_two_d_code_item_remainmoney));
		ImageView code = card.findViewById(R.id.storecard_use_two_d_code_item_codeimage_iv);
		// The code image starts as the photo_no_b placeholder and changes once the loader delivers
		// the code picture.
		Backend.await(() -> shadowOf(code.getDrawable()).getCreatedFromResId() != R.drawable.photo_no_b);
		// An unbound SNS's share icon opens its bind page, over https.
		assertTrue(Backend.bindPageOf(use).startsWith("https://"));

		// Turns the share toggle on, so that finishing the use also posts a share.
		use.findViewById(R.id.third_share_component_shareflag_togglebutton).performClick();
		// The done button is the right-hand top button inside the use screen's own top panel.
		use.findViewById(R.id.eticket_use_two_p_code_top_panel).findViewById(R.id.top_button_right).performClick();
		assertTrue(use.isFinishing());
		// Set so that the card list fetches again when it is shown next.
		assertTrue(MyStoreCardActivity.isRefresh);
		List<Map<String, Object>> shares = server.state().list("shares");
		// The share is posted asynchronously, so the test waits until the server has recorded one.
		Backend.await(() -> shares.size() == 1);
		assertEquals("eticket_use", shares.get(0).get("kind"));
		// The share names the used card by its id and the bound SNS by its id.
		assertEquals(Arrays.asList(1401L), shares.get(0).get("eticket_ids"));
		assertEquals(Arrays.asList(1L), shares.get(0).get("third_ids"));
	}

	@Test
	public void usageHistoryListsTheServersUsesNewestFirst() {
		MyStoreCardDetailActivity detail = detailOf(0);
		// The detail screen's present button opens the card's usage history.
		Intent recordIntent = clicked(detail, R.id.my_storecard_detail_presentbutton);
		MyStoreCardUseRecordActivity record = Robolectric.buildActivity(MyStoreCardUseRecordActivity.class, recordIntent).setup().get();
		ListView uses = record.findViewById(R.id.storecard_use_record_recordinglist);
		// The adapter count includes footer views, so two uses plus the footer must be listed.
		Backend.await(() -> uses.getAdapter().getCount() == 2 + uses.getFooterViewsCount());
		// Position 0 holds the newest use.
		View newest = uses.getAdapter().getView(0, null, uses);
		assertEquals("星河咖啡 外滩店", text(newest, R.id.storecard_use_record_list_item_store));
		assertEquals("-20.0" + app.getString(R.string.yuan), text(newest, R.id.storecard_use_record_list_item_money));
		// The card number heads the history screen.
		assertEquals("6200140100001", text(record.getWindow().getDecorView(), R.id.storecard_use_record_cardno));
	}

	/** The "more" footer of the usage history, found through the list's adapter. */
	private static View moreFooter(ListView uses) {
		// Footers come after all data rows, so the last adapter position is the "more" footer.
		return uses.getAdapter().getView(uses.getAdapter().getCount() - 1, null, uses);
	}

	@Test
	public void usageHistoryWithoutACardSaysSoAndClosesWithoutCrashing() {
		// A fresh process: no history has been loaded yet.
		StoreCardUseRecord.setRecordCount(null);
		// With both statics cleared, the history screen finds nothing loaded before it.
		StoreCardUseRecord.setRecordList(null);
		// The intent carries no card, which is what makes the screen show the error and close.
		MyStoreCardUseRecordActivity record = Robolectric.buildActivity(MyStoreCardUseRecordActivity.class,
				new Intent(app, MyStoreCardUseRecordActivity.class)).setup().get();
		// The screen reports the missing card with the intent_error toast.
		assertEquals(app.getString(R.string.intent_error), ShadowToast.getTextOfLatestToast());
		assertTrue(record.isFinishing());
		// The refused query still ends (the footer text is set when it does).
		TextView more = moreFooter(record.findViewById(R.id.storecard_use_record_recordinglist)).findViewById(R.id.footer_more_border_desc);
		// The footer text is set when the refused query ends, so non-empty text shows that the
		// query finished even though the screen is closing.
		Backend.await(() -> more.getText().length() > 0);
	}

	@Test
	public void moreUsesLoadBelowTheFirstPage() {
		// The card pays 1 yuan at the store's till 21 times.
		for (int i = 0; i < 21; i++) {
			// Each call is one till payment of 1 yuan on the card, so the card now has these 21
			// uses plus its two earlier ones.
			Backend.till("6200140100001", "1");
		}
		Intent recordIntent = clicked(detailOf(0), R.id.my_storecard_detail_presentbutton);
		MyStoreCardUseRecordActivity record = Robolectric.buildActivity(MyStoreCardUseRecordActivity.class, recordIntent).setup().get();
		ListView list = record.findViewById(R.id.storecard_use_record_recordinglist);
		// The first page holds 20 uses, and the footer adds one more adapter row.
		Backend.await(() -> list.getAdapter().getCount() == 20 + 1);
		// Tapping the footer asks for the next page.
		moreFooter(list).performClick();
		// All 23 uses are now listed: the 21 new ones plus the two earlier ones, followed by the
		// footer.
		Backend.await(() -> list.getAdapter().getCount() == 23 + 1);
		// The newest use is one of the 1-yuan payments.
		assertEquals("-1.0" + app.getString(R.string.yuan), text(list.getAdapter().getView(0, null, list), R.id.storecard_use_record_list_item_money));
		// Position 21 is the first of the two earlier uses, the same store that the usage-history
		// test shows as the newest of those two.
		assertEquals("星河咖啡 外滩店", text(list.getAdapter().getView(21, null, list), R.id.storecard_use_record_list_item_store));
		// Position 22 is the oldest use, a payment of 30 yuan.
		assertEquals("-30.0" + app.getString(R.string.yuan), text(list.getAdapter().getView(22, null, list), R.id.storecard_use_record_list_item_money));
	}

	/** StoreCardListAdapter shows the server's mark: past the deadline, within the app's 7 days, or none. */
	@Test
	public void cardListMarksExpiredAndExpiringCards() {
		// The by-brand list keeps expired cards: the coffee shop's two, then the cinema's.
		assertEquals(0, EticketService.getInstance().getStoreCardGroupByBrand(app, app));
		// The cards are collected from every brand group in group order, so the adapter positions
		// follow the brands.
		List<StoreCard> cards = new ArrayList<StoreCard>();
		for (MyStoreCardGroupByBrand brand : MyStoreCardGroupByBrand.getMyStoreCardList()) {
			cards.addAll(brand.getStoreCardList());
		}
		// A bare ListView serves as the parent for getView, so no screen is needed.
		ListView parent = new ListView(app);
		// The adapter gets its own copy of the collected list.
		StoreCardListAdapter adapter = new StoreCardListAdapter(app, new ArrayList<StoreCard>(cards), new AsyncImageLoader(), parent);
		String[] marks = new String[3];
		for (int i = 0; i < 3; i++) {
			TextView mark = adapter.getView(i, null, parent).findViewById(R.id.eticket_list_item_deadline_img);
			// A mark that is not visible is recorded as null, so "no mark" can be compared
			// directly.
			marks[i] = mark.getVisibility() == View.VISIBLE ? mark.getText().toString() : null;
		}
		// Position 0 shows no mark, position 1 the expired mark and position 2 the expiring-soon
		// mark.
		assertEquals(Arrays.asList(null, "已过期", "即将过期"), Arrays.asList(marks));
	}
}
