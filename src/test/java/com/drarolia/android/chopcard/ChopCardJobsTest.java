/*
 * Robolectric tests of the chop card features, each run from the screen where it starts, with
 * Backend.start bringing up the server before each test. Static helpers do the shared steps. They
 * open a store's home page with the extras the store list would pass, switch to its chop card tab
 * and build gallery items. Others find shown alerts by message, take a card out to reach its stamp
 * grid, count stamped slots and drive the e-ticket use screen through to the stamping offer. Tests
 * log in with a seeded account, act through clicks and wait with Backend.await for loading done
 * off the main thread. Some send codes to Backend.till to stamp cards or use tickets, then check
 * the reloaded screens.
 */
package com.drarolia.android.chopcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.CanCollectChopCardListActivity;
import com.drarolia.android.activity.ChopCardTwoDCodeActivity;
import com.drarolia.android.activity.ChopCardUseAddressActivity;
import com.drarolia.android.activity.CollectChopCardDetailActivity;
import com.drarolia.android.activity.JoinMemberActivity;
import com.drarolia.android.activity.MyChopCardActivity;
import com.drarolia.android.activity.MyChopCardAwardExplainActivity;
import com.drarolia.android.activity.MyEticketUseActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.widget.MyGallery;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chop card jobs, each from the screen the user starts it on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChopCardJobsTest {

	@Before
	public void setUp() throws Exception {
		// The helpers and logins below need the server running, so it starts before every test.
		Backend.start();
	}

	/** Store home of a seed store, opened as the store list opens it. */
	static StoreHomeActivity openStore(long storeId, long brandId, long brandUserId, String brandName) {
		// Builds the StoreMain the store page expects as an extra, marked open, with a logo URL
		// built from the drarolia.community.url system property.
		StoreMain store = new StoreMain();
		store.setStoreId(storeId);
		store.setBrandId(brandId);
		store.setBrandUserId(brandUserId);
		store.setBrandName(brandName);
		store.setIsOpen(1);
		store.setSmallLogo(System.getProperty("drarolia.community.url") + "/img/store" + storeId + "_60.png");
		// The content counts come from a direct service call made before the activity is built,
		// since the page takes them from the intent.
		StoreAllContentCount counts = StoreService.getInstance().getStoreAllContentCount(brandUserId, storeId,
				RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreHomeActivity.class);
		intent.putExtra("store_main", store);
		intent.putExtra("store_all_content_count", counts);
		return Robolectric.buildActivity(StoreHomeActivity.class, intent).setup().get();
	}

	/** Switches to the chop card tab and waits for the store's cards. */
	static MyGallery chopCardTab(StoreHomeActivity home, int cards) {
		// The tab loads its cards off the main thread, so the gallery adapter's count is polled
		// until it equals the expected number.
		home.findViewById(R.id.store_home_chopcard_tab_button).performClick();
		MyGallery gallery = (MyGallery) home.findViewById(R.id.store_home_chopcard_gallery);
		Backend.await(() -> gallery.getAdapter().getCount() == cards);
		return gallery;
	}

	static View item(MyGallery gallery, int position) {
		Adapter adapter = gallery.getAdapter();
		// Builds a new view with no convertView, so each call shows the adapter's current data. A
		// view built earlier keeps its old state, which the join test relies on.
		return adapter.getView(position, null, gallery);
	}

	/** The shown alert (not a progress dialog) with this message, or null. */
	static AlertDialog alert(String message) {
		// Checks every shown dialog. Progress dialogs are skipped because ProgressDialog extends
		// AlertDialog, and a null message becomes the string "null" through String.valueOf, so it
		// never matches a real message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		// Null when nothing matches, which lets alerted serve as a condition for Backend.await.
		return null;
	}

	static boolean alerted(String message) {
		return alert(message) != null;
	}

	/**
	 * Same lookup as the overloads below, for a dialog, an activity or a view root: the TextView
	 * with this id, read as a string.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Touches a card head in a wallet (TakeOutCardListener) and gives the opened card's stamp grid. */
	static GridView takeOut(View cardHead, View root) {
		// A single ACTION_DOWN at (0, 0) is enough for the card head's listener to take the card
		// out; the stamp grid is then found in the given root.
		cardHead.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return (GridView) root.findViewById(R.id.chopcard_card_item_checkproduct_gridview);
	}

	static View slot(GridView grid, int position) {
		// The slot's image button, from a view the grid adapter builds fresh.
		return grid.getAdapter().getView(position, null, grid)
				.findViewById(R.id.chop_card_check_product_item_productimage_imagebutton);
	}

	/** Stamped slots are the ones that no longer open a 2D code. */
	static int stamped(GridView grid) {
		int count = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A slot counts as stamped when its button has no click listener, since unstamped
			// slots open a 2D code on click.
			if (!slot(grid, i).hasOnClickListeners()) {
				count++;
			}
		}
		return count;
	}

	static Adapter rows(ListView list) {
		Adapter adapter = list.getAdapter();
		// A list with headers or footers wraps its adapter in HeaderViewListAdapter; unwrapping
		// gives rows without header positions.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The caller's group of unused e-tickets (as the e-ticket list gives it) that holds ticket id. */
	static Eticket heldTickets(long id) {
		Application app = RuntimeEnvironment.getApplication();
		// Fills Eticket's static list with the unused tickets sorted by date and expects the call
		// to return 0; the search below reads that shared list, so this call must come first.
		assertEquals(0, EticketService.getInstance().getMyEticketOrderByDate(app, "nouse", app));
		for (Eticket eticket : Eticket.getEticketList()) {
			for (Eticket.EticketDetail detail : eticket.getDetailList()) {
				if (detail.getEticketId() == id) {
					return eticket;
				}
			}
		}
		// No group holds the id, so the test fails here.
		throw new AssertionError("no e-ticket " + id);
	}

	/** The store's till scans the codes (what their 2D codes carry) of the tickets ids of the group. */
	static void useAtTheStore(Eticket tickets, Long... ids) {
		for (Eticket.EticketDetail detail : tickets.getDetailList()) {
			// The detail's id is boxed so contains can compare it with equals against the given
			// Longs.
			if (Arrays.asList(ids).contains(detail.getEticketId())) {
				// Sends that ticket's code id to the till with a null second argument, as a scan
				// of the ticket's code would.
				Backend.till(detail.getCodeId(), null);
			}
		}
	}

	/** Shows the tickets' codes, taps "完成" and takes the offer to stamp a chop card; gives the page it opens. */
	static Intent finishUsing(Eticket tickets) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyEticketUseActivity.class);
		intent.putExtra("eticket", tickets);
		MyEticketUseActivity use = Robolectric.buildActivity(MyEticketUseActivity.class, intent).setup().get();
		// The top right button is the finish tap; the stamping offer only arrives as an alert
		// after server work, hence the await.
		use.findViewById(R.id.top_button_right).performClick();
		String offer = use.getString(R.string.chopcard_notifi_message);
		Backend.await(() -> alerted(offer));
		// The negative button accepts the offer here; the use screen then finishes, and the page
		// it started is returned.
		alert(offer).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Backend.await(use::isFinishing);
		return shadowOf(use).getNextStartedActivity();
	}

	@Test
	public void joinACardFromTheStoresChopCardTab() {
		Backend.logIn("friend", "secret2");
		// Store 11 of brand 1 under brand user 101, whose tab holds two cards.
		StoreHomeActivity home = openStore(11, 1, 101, "星河咖啡");
		MyGallery gallery = chopCardTab(home, 2);
		View notJoined = item(gallery, 0);
		assertEquals("咖啡集章卡", text(notJoined, R.id.chopcard_forStore_gallery_item_no_obtain_chopcardname));

		notJoined.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_obtainbutton).performClick();
		Backend.await(() -> alerted("集章卡领取成功!"));
		// After a successful take the tab reloads, so the test waits until position 0 builds with
		// the taken layout, which has the count text.
		Backend.await(() -> item(gallery, 0).findViewById(R.id.chopcard_forStore_gallery_item_obtain_count_num_tv) != null);
		View joined = item(gallery, 0);
		// Taken with no stamp yet: 0 out of 5.
		assertEquals("0", text(joined, R.id.chopcard_forStore_gallery_item_obtain_over_num_tv));
		assertEquals("/5", text(joined, R.id.chopcard_forStore_gallery_item_obtain_count_num_tv));

		// The page still showing the card as not taken: a second try is told the card is held, and the cards are read again.
		notJoined.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_obtainbutton).performClick();
		Backend.await(() -> alerted("您已经领取过该集章卡!"));
		// awaitLoaded waits for the page's reload to finish before the card is read again.
		Backend.awaitLoaded(home);
		assertEquals("/5", text(item(gallery, 0), R.id.chopcard_forStore_gallery_item_obtain_count_num_tv));
	}

	@Test
	public void joinABrandsMembershipForItsMemberCard() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = openStore(13, 2, 102, "光影影城");
		MyGallery gallery = chopCardTab(home, 2);
		View memberCard = item(gallery, 0);
		View obtain = memberCard.findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_obtainbutton);
		obtain.performClick();
		// This card needs membership of the brand; the alert's positive button leads to the join
		// page.
		Backend.await(() -> alerted("需要加入会员"));
		alert("需要加入会员").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-slot array lets the lambda keep the started intent while Backend.await polls,
		// since a lambda can only capture effectively final locals.
		Intent[] started = new Intent[1];
		Backend.await(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(JoinMemberActivity.class.getName(), started[0].getComponent().getClassName());

		JoinMemberActivity join = Robolectric.buildActivity(JoinMemberActivity.class, started[0]).setup().get();
		EditText realName = (EditText) join.findViewById(R.id.join_member_realname_show_et);
		// For this brand the real-name field shows and the address block is hidden.
		assertEquals(View.VISIBLE, ((View) realName.getParent()).getVisibility());
		assertEquals(View.GONE, join.findViewById(R.id.join_member_address_layout).getVisibility());
		realName.setText("");
		join.findViewById(R.id.join_member_bt).performClick();
		// An empty name is refused on the device with a toast, and the page stays open.
		assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
		realName.setText("张测试");
		join.findViewById(R.id.join_member_bt).performClick();
		// The page finishes once the server accepts the join; the toast then names the brand.
		Backend.await(() -> join.isFinishing());
		assertEquals("恭喜你成为光影影城的会员，可以领取会员集章卡", ShadowToast.getTextOfLatestToast());

		// The same button, from the view built before joining, now takes the member card.
		obtain.performClick();
		Backend.await(() -> alerted("集章卡领取成功!"));
		// The store's cards are read again: the member card shows as taken, with no stamp yet.
		Backend.await(() -> item(gallery, 0).findViewById(R.id.chopcard_forStore_gallery_item_obtain_count_num_tv) != null);
		assertEquals("0", text(item(gallery, 0), R.id.chopcard_forStore_gallery_item_obtain_over_num_tv));
	}

	@Test
	public void readACardsRulesBeforeAndAfterTakingIt() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = openStore(11, 1, 101, "星河咖啡");
		MyGallery gallery = chopCardTab(home, 2);

		// Position 1 is a card not yet taken, so its detail button opens the rules dialog.
		item(gallery, 1).findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_todetail).performClick();
		Dialog rules = ShadowDialog.getLatestDialog();
		String text = text(rules, R.id.chopcard_dialog_promotionset);
		assertTrue(text, text.startsWith("集满3章送芝士蛋糕\n"));
		assertTrue(text, text.contains("领取需要200商家积分"));
		assertEquals("芝士蛋糕", text(rules, R.id.chopcard_dialog_award_name));
		assertEquals("完成集章可得1份", text(rules, R.id.chopcard_dialog_award_numdesc));
		// The points text ends with a tab, as the dialog formats it.
		assertEquals("+20\t", text(rules, R.id.chopcard_dialog_award_pointnum));

		// Position 0 is already taken by this user, so its detail opens the wallet dialog instead.
		item(gallery, 0).findViewById(R.id.chopcard_forStore_gallery_item_obtain_todetail).performClick();
		Dialog wallet = ShadowDialog.getLatestDialog();
		text = text(wallet, R.id.wallet_bg_chopcard_rule);
		assertTrue(text, text.contains("不限集章顺序"));
		assertTrue(text, text.endsWith("集满后可以再次领取"));
		assertEquals("拿铁", text(wallet, R.id.chopcard_wallet_award_item_awardname));
		String points = text(wallet, R.id.wallet_bg_chopcard_awardpoint);
		// Only the presence of both point numbers is checked, not how they are laid out.
		assertTrue(points, points.contains("10") && points.contains("50"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the 2D code's pixels, for the store's scanner
	public void aStampSlotShowsTheCardsTwoDCode() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = openStore(11, 1, 101, "星河咖啡");
		MyGallery gallery = chopCardTab(home, 2);
		item(gallery, 0).findViewById(R.id.chopcard_forStore_gallery_item_obtain_todetail).performClick();
		Dialog wallet = ShadowDialog.getLatestDialog();
		// The dialog's decor view is the root that holds the taken-out card's grid.
		GridView slots = takeOut(wallet.findViewById(R.id.card_head_item_bg), wallet.getWindow().getDecorView());
		assertEquals(5, slots.getAdapter().getCount());
		assertEquals(2, stamped(slots));

		// Slot 2 is unstamped, so its click starts the 2D code page for a result, with 111 as the
		// request code.
		slot(slots, 2).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(111, started.requestCode);
		ChopCardTwoDCodeActivity code = Robolectric.buildActivity(ChopCardTwoDCodeActivity.class, started.intent).setup().get();
		assertEquals("咖啡集章卡", text(code, R.id.chop_card_two_d_code_productname_tv));
		assertEquals(code.getString(R.string.show_two_d_code_check), text(code, R.id.chop_card_two_d_code_desc));

		// The store's till scans the code and stamps the card; back on the store page the card is reloaded.
		ImageView image = code.findViewById(R.id.chop_card_two_d_code_image_iv);
		// The code image is drawn off the main thread. Once it is there, Backend.read reads the
		// code from its pixels, which needs native graphics mode, and the till stamps the card
		// with it.
		Backend.await(() -> image.getDrawable() != null);
		Backend.till(Backend.read(image), null);
		code.findViewById(R.id.top_button_right).performClick();
		// The code page's result is handed back by hand as cancelled; the store page then reloads,
		// and the open grid's stamp count rises to 3.
		shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		Backend.await(() -> stamped(slots) == 3);
	}

	@Test
	public void myCardsAndACardsWalletWithItsProgress() {
		Backend.logIn("tester", "secret1");
		MyChopCardActivity mine = Robolectric.buildActivity(MyChopCardActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_chopcard_list_listview);
		// rows skips any header, so counts and positions refer to cards only.
		Backend.await(() -> rows(list).getCount() == 2);
		View row = rows(list).getView(0, null, list);
		assertEquals("咖啡集章卡", text(row, R.id.chop_card_list_item_cardname_tv));
		assertEquals("2", text(row, R.id.chop_card_list_item_wallet_over_num_tv));
		assertEquals("/5", text(row, R.id.chop_card_list_item_wallet_count_num_tv));
		// 2 of 5 stamps shows as 40 on the bar.
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.chop_card_list_item_wallet_get_progress)).getProgress());

		// The position is offset by the header count, so the click lands on the first card rather
		// than a header.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent started = shadowOf(mine).getNextStartedActivity();
		MyChopCardAwardExplainActivity wallet = Robolectric.buildActivity(MyChopCardAwardExplainActivity.class, started).setup().get();
		assertEquals("咖啡集章卡", text(wallet, R.id.top_title));
		assertEquals("拿铁", text(wallet, R.id.chopcard_wallet_award_item_awardname));
		GridView slots = takeOut(wallet.findViewById(R.id.card_head_item_bg), wallet.getWindow().getDecorView());
		assertEquals("买满5杯咖啡送1杯拿铁", text(wallet, R.id.chopcard_card_item_definedrule));
		assertEquals(5, slots.getAdapter().getCount());
		assertEquals(2, stamped(slots));

		// Where the card can be used opens from the taken-out card.
		wallet.findViewById(R.id.chopcard_card_item_usestoreaddress).performClick();
		Intent where = shadowOf(wallet).getNextStartedActivity();
		assertEquals(ChopCardUseAddressActivity.class.getName(), where.getComponent().getClassName());
		// The card id travels as a string extra.
		assertEquals("1201", where.getStringExtra("chop_card_id"));
	}

	@Test
	public void seeWhereACardCanBeUsed() {
		// No login is set up; the page loads from the card id alone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChopCardUseAddressActivity.class);
		intent.putExtra("chop_card_id", "1201");
		ChopCardUseAddressActivity where = Robolectric.buildActivity(ChopCardUseAddressActivity.class, intent).setup().get();
		ListView list = (ListView) where.findViewById(R.id.list_simple_white_background_gray_divider_listview);
		// Card 1201 lists two places, and row 1 is checked.
		Backend.await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(1, null, list);
		TextView phone = (TextView) row.findViewById(R.id.chopcard_use_address_list_item_phone_textview);
		String address = text(row, R.id.chopcard_use_address_list_item_address_textview);
		assertTrue(address, address.startsWith("上海黄浦区") && address.endsWith("中山东一路20号"));
		assertEquals("星河咖啡", text(row, R.id.chopcard_use_address_list_item_brand_name_textview));
		phone.performClick();
		Intent dial = shadowOf(where).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Tapping the phone number dials the number shown on the row.
		assertEquals("tel:021-63500012", dial.getDataString());
		row.findViewById(R.id.chopcard_use_address_list_item_address_img_imageview).performClick();
		// The map icon opens a geo URI that begins with the store's latitude and longitude and
		// carries a query.
		assertTrue(shadowOf(where).getNextStartedActivity().getDataString().startsWith("geo:31.24,121.49?q="));
	}

	@Test
	public void collectStampsWithUsedEticketsOnOneCard() {
		Backend.logIn("tester", "secret1");
		// The group holding ticket 1001 is used at the store for tickets 1001 and 1002 and then
		// finished; with only one card able to take the stamps, the offer leads straight to the
		// collect page.
		Eticket tickets = heldTickets(1001L);
		useAtTheStore(tickets, 1001L, 1002L);
		Intent started = finishUsing(tickets);
		assertEquals(CollectChopCardDetailActivity.class.getName(), started.getComponent().getClassName());

		CollectChopCardDetailActivity collect = Robolectric.buildActivity(CollectChopCardDetailActivity.class, started).setup().get();
		Backend.await(() -> alerted("集章成功，如果集章全部完成，请向商家出示此页面并领取奖励"));
		GridView slots = takeOut(collect.findViewById(R.id.card_head_item_bg), collect.getWindow().getDecorView());
		// After the two used tickets, four slots are stamped.
		assertEquals(4, stamped(slots));
	}

	@Test
	public void collectStampsWithUsedEticketsOnOneOfSeveralCards() {
		Backend.logIn("friend", "secret2");
		Eticket tickets = heldTickets(1008L);
		useAtTheStore(tickets, 1008L);
		Intent started = finishUsing(tickets);
		// With more than one card able to take the stamp, the offer opens the list to choose from
		// instead.
		assertEquals(CanCollectChopCardListActivity.class.getName(), started.getComponent().getClassName());

		CanCollectChopCardListActivity choose = Robolectric.buildActivity(CanCollectChopCardListActivity.class, started).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.can_collect_chopcard_list_listview);
		assertEquals(2, list.getAdapter().getCount());
		ProgressBar memberCard = (ProgressBar) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.can_colletc_chopcard_list_item_wallet_get_progress);
		// The first card's bar sits at a quarter of its max.
		assertEquals(memberCard.getMax() / 4, memberCard.getProgress());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("观影达人卡", text(row, R.id.can_colletc_chopcard_list_item_cardname_tv));
		assertEquals("/3", text(row, R.id.can_colletc_chopcard_list_item_wallet_count_num_tv));
		// Choosing a card finishes the list and starts the collect page for that card.
		row.findViewById(R.id.can_collect_chopcard_list_item_collectbutton).performClick();
		assertTrue(choose.isFinishing());

		Intent next = shadowOf(choose).getNextStartedActivity();
		CollectChopCardDetailActivity collect = Robolectric.buildActivity(CollectChopCardDetailActivity.class, next).setup().get();
		Backend.await(() -> alerted("集章成功，如果集章全部完成，请向商家出示此页面并领取奖励"));
		GridView products = takeOut(collect.findViewById(R.id.card_head_item_bg), collect.getWindow().getDecorView());
		View film = products.getAdapter().getView(0, null, products);
		// The first product slot counts 1 after the one used ticket.
		assertEquals("1", text(film, R.id.chop_card_check_product_item_checknum_tv));
	}
}
