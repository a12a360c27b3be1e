/*
 * Robolectric tests that drive the account screens against a StubServer started by Backend and
 * check both the views and what the server stored. setUp clears any leftover user, logs in as the
 * fixture user, keeps that user's server record in tester and builds an AccountManagerActivity,
 * waiting until it has loaded. Tests reach the detail and top-up screens through open, which
 * clicks a manager button, checks the started intent's target and builds that activity from the
 * intent. Backend.await waits on conditions that depend on background requests before the
 * assertions read views, toasts, dialogs and server state.
 */
package com.drarolia.android.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.AccountDetailActivity;
import com.drarolia.android.activity.AccountManagerActivity;
import com.drarolia.android.activity.BuyStarryPointActivity;
import com.drarolia.android.alipay.AlixId;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Log out, account summary, edit account, avatar and top-up, from AccountManagerActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StubServer server;
	/**
	 * Server record of user 1; tests read it after requests to see what was stored, and one test
	 * writes the balance into it.
	 */
	private Map<String, Object> tester;
	private AccountManagerActivity manager;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Logs out first so the login starts from no user even if an earlier test left one behind.
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
		Backend.logIn("tester", "secret1");
		tester = server.state().user(1L);
		manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		// Waiting here keeps tests from racing the manager's first load.
		Backend.awaitLoaded(manager);
	}

	/** The signed-in user lives in statics that outlast the test; later tests start logged out. */
	@After
	public void tearDown() {
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Building from the started intent hands the new screen whatever extras the manager put in it.
	 */
	private <T extends Activity> T open(int button, Class<T> screen) {
		manager.findViewById(button).performClick();
		Intent next = shadowOf(manager).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * A ProgressDialog is also an AlertDialog, so it is filtered out; null means no result dialog
	 * yet, which the await in the edit test relies on.
	 */
	private static AlertDialog latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	@Test
	public void logOutForgetsTheUserAndCloses() {
		manager.findViewById(R.id.account_manager_exit_bt).performClick();
		// Waits because the logout finishes the screen only after its own work completes.
		Backend.await(manager::isFinishing);

		assertFalse(Waiter.isLoginIn(manager));
		assertNull(User.getInstance().getId());
	}

	/** The summary is read from the server on resume, not only from what login cached. */
	@Test
	public void summaryShowsTheServersAccount() {
		// With the cached account cleared, the values shown can only come from the new screen's
		// server read.
		Account.setAccount(null);
		AccountManagerActivity fresh = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		// Waits for the balance to show the server's 10000 before checking the other fields.
		Backend.await(() -> "10000".equals(text(fresh, R.id.account_manager_xdb_show)));

		assertEquals("张测试", text(fresh, R.id.account_nickname_tv));
		assertEquals("tester@example.com", text(fresh, R.id.account_email_tv));
	}

	@Test
	public void editAccountSavesAndShowsTheNewValues() {
		AccountDetailActivity detail = open(R.id.account_manager_accountinfo_relative, AccountDetailActivity.class);
		assertEquals("张测试", text(detail, R.id.account_detail_realname_et));

		((EditText) detail.findViewById(R.id.account_detail_realname_et)).setText("王改名");
		((EditText) detail.findViewById(R.id.account_detail_email_et)).setText("renamed@example.com");
		((EditText) detail.findViewById(R.id.account_detail_phone_number_et)).setText("13900000009");
		detail.findViewById(R.id.account_detail_save_bt).performClick();
		Backend.await(() -> latestAlert() != null);

		assertEquals("修改成功", shadowOf(latestAlert()).getMessage().toString());
		// The server record now holds each edited value under its own field name.
		assertEquals("renamed@example.com", tester.get("email"));
		assertEquals("王改名", tester.get("real_name"));
		assertEquals("13900000009", tester.get("mobile"));
		// The form is refilled with the saved values.
		assertEquals("renamed@example.com", text(detail, R.id.account_detail_email_et));
	}

	@Test
	public void editAccountChecksTheEmailAndResetsFieldsAfterARefusal() {
		AccountDetailActivity detail = open(R.id.account_manager_accountinfo_relative, AccountDetailActivity.class);
		EditText email = (EditText) detail.findViewById(R.id.account_detail_email_et);

		// A blank email is refused before any request, so the toast is checked without waiting;
		// the next case lacks an @.
		email.setText(" ");
		detail.findViewById(R.id.account_detail_save_bt).performClick();
		assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
		email.setText("tester.example.com");
		detail.findViewById(R.id.account_detail_save_bt).performClick();
		assertEquals("邮箱格式不对哦", ShadowToast.getTextOfLatestToast());

		// This address belongs to another fixture user, so the server refuses it; the field
		// reverts and the server keeps the old email.
		email.setText("friend@example.com");
		detail.findViewById(R.id.account_detail_save_bt).performClick();
		Backend.await(() -> "该邮箱已被其他用户使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("tester@example.com", email.getText().toString());
		assertEquals("tester@example.com", tester.get("email"));
	}

	/** The picked image is uploaded as multipart and becomes the avatar. */
	@Test
	public void changeAvatarUploadsThePickedImage() {
		AccountDetailActivity detail = open(R.id.account_manager_accountinfo_relative, AccountDetailActivity.class);
		detail.findViewById(R.id.account_detail_edit_headicon_layout).performClick();
		// The click starts a picker for a result; the test checks it asks for any image.
		ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// These bytes are registered behind the uri, so the screen reads them through the content
		// resolver when it uploads.
		byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(detail.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
		// Delivers the uri as the picker's result.
		shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Backend.await(() -> "更新头像成功".equals(ShadowToast.getTextOfLatestToast()));

		// The new avatar key must differ from the fixture's and map to exactly the bytes uploaded.
		String face = (String) tester.get("face");
		assertNotEquals("face1", face);
		assertArrayEquals(image, server.state().uploads.get(face));
	}

	/** The stand-in Alipay answers unpaid: the pay order stays open and no point is credited. */
	@Test
	public void topUpOpensAPayOrderThatStaysUnpaid() {
		BuyStarryPointActivity buy = open(R.id.account_manager_xdb_topup, BuyStarryPointActivity.class);
		// The top-up screen starts with the server balance of 10000.
		assertEquals("10000", text(buy, R.id.buy_starrypoint_account_show_tv));

		((EditText) buy.findViewById(R.id.buy_starrypoint_money_edit_et)).setText("10");
		buy.findViewById(R.id.buy_starrypoint_bt).performClick();
		Backend.await(() -> "充值未完成，没有付款，星点币不会到账".equals(ShadowToast.getTextOfLatestToast()));

		// One pay order is recorded with money 10 and paid 0, while the balance stays 10000 on the
		// server and the screen.
		List<Map<String, Object>> pays = server.state().list("starry_point_pays");
		assertEquals(1, pays.size());
		assertTrue(State.same(10, pays.get(0).get("money")));
		assertTrue(State.same(0, pays.get(0).get("paid")));
		assertTrue(State.same(10000, tester.get("starry_point")));
		assertEquals("10000", text(buy, R.id.buy_starrypoint_account_show_tv));
	}

	@Test
	public void topUpRefusesAnAmountBelowOneYuanWithoutAnOrder() {
		BuyStarryPointActivity buy = open(R.id.account_manager_xdb_topup, BuyStarryPointActivity.class);
		((EditText) buy.findViewById(R.id.buy_starrypoint_money_edit_et)).setText("0");
		buy.findViewById(R.id.buy_starrypoint_bt).performClick();

		// An amount of 0 is refused on the screen, before any pay order is created.
		assertEquals("请输入正确的充值金额（大于0的整数）", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().list("starry_point_pays").isEmpty());
	}

	/**
	 * A paid answer clears the amount and reads the balance again. The stand-in Alipay answers
	 * unpaid, so the test hands the screen's own result handler Alipay's paid answer; Alipay's notice
	 * to the backend is not rebuilt, so the server balance is set here to what it would credit for
	 * 2 yuan (200 points).
	 */
	@Test
	public void paidAnswerReadsTheBalanceAgain() {
		BuyStarryPointActivity buy = open(R.id.account_manager_xdb_topup, BuyStarryPointActivity.class);
		// The balance is raised before the message so the screen's reread finds 10200.
		tester.put("starry_point", 10200L);
		EditText money = (EditText) buy.findViewById(R.id.buy_starrypoint_money_edit_et);
		money.setText("2");
		// Reads the screen's private handler field by name and sends it a pay-result message, as
		// the payment step would.
		Handler result = ReflectionHelpers.getField(buy, "buyHandler");
		result.obtainMessage(AlixId.RQF_PAY, "resultStatus={9000};memo={paid};result={}").sendToTarget();
		Backend.await(() -> "10200".equals(text(buy, R.id.buy_starrypoint_account_show_tv)));

		assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
		// A paid answer also empties the amount field.
		assertEquals("", money.getText().toString());
	}
}
