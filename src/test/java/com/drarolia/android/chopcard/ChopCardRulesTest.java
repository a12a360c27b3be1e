/*
 * Drives the chop card screens under Robolectric against the server that Backend.start returns,
 * checking refusals and error paths. Each test logs in through Backend, opens a screen, taps views
 * found by resource id, and waits with Backend.await for the alert, toast or list that the reply
 * produces. Helpers such as openStore, chopCardTab, item, takeOut and alerted come from
 * ChopCardJobsTest. Two tests edit the server's records before or between taps, so the order of
 * steps within them matters.
 */
package com.drarolia.android.chopcard;

import static com.drarolia.android.chopcard.ChopCardJobsTest.alert;
import static com.drarolia.android.chopcard.ChopCardJobsTest.alerted;
import static com.drarolia.android.chopcard.ChopCardJobsTest.chopCardTab;
import static com.drarolia.android.chopcard.ChopCardJobsTest.item;
import static com.drarolia.android.chopcard.ChopCardJobsTest.openStore;
import static com.drarolia.android.chopcard.ChopCardJobsTest.rows;
import static com.drarolia.android.chopcard.ChopCardJobsTest.slot;
import static com.drarolia.android.chopcard.ChopCardJobsTest.takeOut;
import static com.drarolia.android.chopcard.ChopCardJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.ChopCardTwoDCodeActivity;
import com.drarolia.android.activity.CollectChopCardDetailActivity;
import com.drarolia.android.activity.MyChopCardActivity;
import com.drarolia.android.activity.MyChopCardAwardExplainActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.widget.MyGallery;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths the chop card jobs rest on, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ChopCardRulesTest {
	/**
	 * Kept from setUp so a test can change a server-side record, such as a card's allot_num, in
	 * the middle of a flow.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Runs before each test, and the returned server is what State edits below act on.
		server = Backend.start();
	}

	@Test
	public void takingACardIsRefusedForTooFewPointsAndWhenNoneAreLeft() {
		Backend.logIn("tester", "secret1");
		StoreHomeActivity home = openStore(11, 1, 101, "星河咖啡");
		MyGallery gallery = chopCardTab(home, 2);
		View obtain = item(gallery, 1).findViewById(R.id.chopcard_forStore_gallery_item_no_obtain_obtainbutton);
		// First tap: the expected refusal is the points message, so this user's store points are
		// what block the card here.
		obtain.performClick();
		Backend.await(() -> alerted("您的商家积分不足，无法领取此集章卡"));

		// Everyone else took the rest meanwhile: the server's reason is shown.
		State.first(server.state().chopcards(), "id", 1202L).put("allot_num", 100L);
		// Same button tapped again after allot_num is changed on the server: the awaited text
		// switches to the all-taken reason, so the alert follows the latest reply.
		obtain.performClick();
		Backend.await(() -> alerted("集章卡已经领完了"));
	}

	@Test
	public void anExpiredCardShowsGreyAndTakesNoStamp() {
		Backend.logIn("tester", "secret1");
		MyChopCardActivity mine = Robolectric.buildActivity(MyChopCardActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_chopcard_list_listview);
		// The list loads asynchronously, so the row count is awaited; the asserts below show row 0
		// is the running card and row 1 the expired one.
		Backend.await(() -> rows(list).getCount() == 2);
		TextView running = (TextView) rows(list).getView(0, null, list).findViewById(R.id.chop_card_list_item_deadline_show);
		View expiredRow = rows(list).getView(1, null, list);
		TextView expired = (TextView) expiredRow.findViewById(R.id.chop_card_list_item_deadline_show);
		// Expiry is checked only through the deadline colour: juhuang for the running card,
		// grey_7d for the expired one.
		assertEquals(mine.getResources().getColor(R.color.juhuang), running.getCurrentTextColor());
		assertEquals(mine.getResources().getColor(R.color.grey_7d), expired.getCurrentTextColor());

		// The position is offset by getHeaderViewsCount so the click lands on adapter row 1 even
		// when the list has header views.
		list.performItemClick(expiredRow, 1 + list.getHeaderViewsCount(), 1);
		Intent started = shadowOf(mine).getNextStartedActivity();
		MyChopCardAwardExplainActivity wallet = Robolectric.buildActivity(MyChopCardAwardExplainActivity.class, started).setup().get();
		// takeOut pulls the stamp grid out of the card header within the wallet's window; slot 3
		// is then tapped on the expired card.
		GridView slots = takeOut(wallet.findViewById(R.id.card_head_item_bg), wallet.getWindow().getDecorView());
		slot(slots, 3).performClick();
		assertEquals(wallet.getString(R.string.this_product_cannot_stamp), ShadowToast.getTextOfLatestToast());
		// No started activity shows the expired card stops at the toast and never reaches the
		// stamp screen.
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void aMemberCardNotYetActivatedShowsTheCodeThatActivatesIt() {
		// Set before login so every screen reads this member card as not activated from its first
		// fetch.
		State.first(server.state().list("user_chopcards"), "id", 1263L).put("activated", 0L);
		Backend.logIn("friend", "secret2");
		StoreHomeActivity home = openStore(13, 2, 102, "光影影城");
		MyGallery gallery = chopCardTab(home, 2);
		item(gallery, 0).findViewById(R.id.chopcard_forStore_gallery_item_obtain_todetail).performClick();
		// The card detail opens as a dialog, not an activity, hence getLatestDialog.
		Dialog wallet = ShadowDialog.getLatestDialog();
		GridView products = takeOut(wallet.findViewById(R.id.card_head_item_bg), wallet.getWindow().getDecorView());
		products.getAdapter().getView(0, null, products)
				.findViewById(R.id.chop_card_check_product_item_productimage_imageview).performClick();

		// The product tap starts the code screen for a result from the store home activity, so the
		// intent is read from home's shadow.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		ChopCardTwoDCodeActivity code = Robolectric.buildActivity(ChopCardTwoDCodeActivity.class, started.intent).setup().get();
		assertEquals("会员观影卡", text(code, R.id.chop_card_two_d_code_productname_tv));
		// For a card not yet activated the description is the show_two_d_code_activate text.
		assertEquals(code.getString(R.string.show_two_d_code_activate),
				text(code, R.id.chop_card_two_d_code_desc));
	}

	@Test
	public void eticketsThatStampedOnceAreRefusedTicketByTicket() {
		Backend.logIn("tester", "secret1");
		Backend.till("E1001", null);
		Backend.till("E1002", null);
		Application app = RuntimeEnvironment.getApplication();
		// Both tickets match a single card; the activity below gets the same ids as a primitive
		// long[] extra, while this call takes Long[].
		ArrayList<ChopCard> cards = ChopCardService.getInstance().getChopCardByEticketUse(new Long[] {1001L, 1002L}, app, app);
		assertEquals(1, cards.size());
		Intent intent = new Intent(app, CollectChopCardDetailActivity.class);
		intent.putExtra("eticketIds", new long[] {1001L, 1002L});
		intent.putExtra("chop_card", cards.get(0));
		Robolectric.buildActivity(CollectChopCardDetailActivity.class, intent).setup();
		Backend.await(() -> alerted("集章成功，如果集章全部完成，请向商家出示此页面并领取奖励"));
		// After the stamp, the same tickets match no card, so the service returns an empty list.
		assertTrue(ChopCardService.getInstance().getChopCardByEticketUse(new Long[] {1001L, 1002L}, app, app).isEmpty());

		CollectChopCardDetailActivity again = Robolectric.buildActivity(CollectChopCardDetailActivity.class, intent).setup().get();
		// One alert lists each ticket by its position with the server's reason, then the hint
		// line.
		String refused = "第1张:这张电子票已经集过章了\n第2张:这张电子票已经集过章了\n提示：如果集章失败，你可以进入你的集章卡页面继续集章。";
		Backend.await(() -> alerted(refused));
		alert(refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the alert finishes the activity; isFinishing is awaited because the finish
		// may come after the click returns.
		Backend.await(again::isFinishing);
	}
}
