/*
 * Tests binding and unbinding SNS accounts from SyncThirdActivity against the Backend server.
 * setUp logs in as tester, waits for AccountManagerActivity to load, clicks its third-party row
 * and builds SyncThirdActivity from the intent that row started. The controller is kept so that a
 * test can pause and resume the screen, which makes it read the bindings again. A bind page is a
 * BindSNSWebViewActivity built from the intent a bind button starts. SignInPage then gives it a
 * page and calls its checkHtmlJs bridge, as the page's script would. Results are checked in user
 * 1's stored sns_bound and on the sync screen's buttons.
 */
package com.drarolia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.drarolia.android.R;
import com.drarolia.android.activity.AccountManagerActivity;
import com.drarolia.android.activity.AwardedShareActivity;
import com.drarolia.android.activity.BindSNSWebViewActivity;
import com.drarolia.android.activity.SyncThirdActivity;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Bind and unbind an SNS account, from SyncThirdActivity (AccountManager's third-party row). */
@RunWith(RobolectricTestRunner.class)
public class SnsBindTest {
	private StubServer server;
	private Application app;
	/**
	 * User 1's stored record, which is the user logged in as tester; the sns_bound checks read it.
	 */
	private Map<String, Object> tester;
	/**
	 * A controller rather than the activity, so tests can call pause().resume() to make the screen
	 * reload its bindings.
	 */
	private ActivityController<SyncThirdActivity> sync;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		AccountService.getInstance().exitUser(app);
		Backend.logIn("tester", "secret1");
		tester = server.state().user(1L);
		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		// Waits until the manager has loaded before its row is clicked.
		Backend.awaitLoaded(manager);
		manager.findViewById(R.id.account_manager_syncthird_linear).performClick();
		sync = Robolectric.buildActivity(SyncThirdActivity.class, shadowOf(manager).getNextStartedActivity()).setup();
	}

	/** The signed-in user lives in statics that outlast the test; later tests start logged out. */
	@After
	public void tearDown() {
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
	}

	private Button button(int id) {
		return (Button) sync.get().findViewById(id);
	}

	/** What the bind page's script hands the bridge for the page's text: 1 OK, -1 Error_8, -2 other Error_. */
	private static int flag(String text) {
		if (text.equals("OK")) {
			return 1;
		}
		if (text.equals("Error_8")) {
			return -1;
		}
		return text.startsWith("Error_") && text.length() > 6 ? -2 : 0;
	}

	private BindSNSWebViewActivity openBindPage(int bindButton) {
		button(bindButton).performClick();
		// The intent the bind button started; building from it gives the bind page the extras the
		// button chose.
		Intent next = shadowOf(sync.get()).getNextStartedActivity();
		return Robolectric.buildActivity(BindSNSWebViewActivity.class, next).setup().get();
	}

	@Test
	public void bindingThroughTheSignInPageShowsTheAccountBound() throws Exception {
		// Tester starts with Sina bound and NetEase unbound, so only the NetEase button opens a
		// sign-in flow.
		assertEquals("已绑定", button(R.id.sync_third_sina_bind_bt).getText().toString());
		assertEquals("绑定", button(R.id.sync_third_neteasy_bind_bt).getText().toString());
		BindSNSWebViewActivity bind = openBindPage(R.id.sync_third_neteasy_bind_bt);

		SignInPage page = SignInPage.open((WebView) bind.findViewById(R.id.webview_layout_webview), server);
		// The URL is the failure message, so a plain-http start page shows which address it was.
		assertTrue(page.url, page.url.startsWith("https://"));
		// The page is reported loaded before its script calls the bridge, the same order a real
		// WebView follows.
		page.finished();
		// startDo gets the same three markers that flag() matches the page text against.
		page.callBridge("checkHtmlJs", "startDo", "OK", "Error_8", "Error_");
		page.callBridge("checkHtmlJs", "getHtml", flag(page.text()));
		assertEquals("绑定成功!", ShadowToast.getTextOfLatestToast());
		Backend.await(bind::isFinishing);

		// Binding NetEase is recorded as SNS 2 in tester's sns_bound.
		assertTrue(State.contains(tester, "sns_bound", 2));
		sync.pause().resume();
		assertEquals("已绑定", button(R.id.sync_third_neteasy_bind_bt).getText().toString());
		assertEquals(View.VISIBLE, sync.get().findViewById(R.id.sync_third_neteasy_delete_ib).getVisibility());
	}

	@Test
	public void theBackKeyGoesBackAPageOfTheBindPage() {
		BindSNSWebViewActivity bind = openBindPage(R.id.sync_third_neteasy_bind_bt);
		// Robolectric keeps no WebView history, so the test loads a second URL and pushes both
		// entries itself.
		WebView webView = bind.findViewById(R.id.webview_layout_webview);
		// Robolectric's WebView keeps no history itself: the start page, then the next page the user opened.
		String first = shadowOf(webView).getLastLoadedUrl();
		String second = first + "#confirm";
		webView.loadUrl(second);
		shadowOf(webView).pushEntryToHistory(first);
		shadowOf(webView).pushEntryToHistory(second);
		// onKeyDown must return true, which means the key was consumed, and it must take the
		// WebView back to the first page.
		assertTrue(bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(first, webView.getOriginalUrl());
		// Runs anything the back key posted, then checks that the page did not close.
		ShadowLooper.idleMainLooper();
		assertFalse(bind.isFinishing());
	}

	/** A page that answers Error_8 (bound to another user) or another Error_ alerts; its button refreshes and closes. */
	@Test
	public void bindPageErrorsAlertAndGoBack() throws Exception {
		// pages and messages are paired by index: Error_8 gives the already-bound message, Error_3
		// the general failure.
		String[] pages = {"Error_8", "Error_3"};
		int[] messages = {R.string.sns_account_have_be_bind, R.string.sns_bind_fail};
		for (int i = 0; i < pages.length; i++) {
			BindSNSWebViewActivity bind = openBindPage(R.id.sync_third_tencent_bind_bt);
			// of() rather than open(), because these error pages are not served by the server.
			SignInPage page = SignInPage.of((WebView) bind.findViewById(R.id.webview_layout_webview),
					"<html><body>" + pages[i] + "</body></html>");
			page.callBridge("checkHtmlJs", "getHtml", flag(page.text()));
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(bind.getString(messages[i]), shadowOf(alert).getMessage().toString());
			// The alert's positive button refreshes and closes the bind page; idling the looper
			// lets the posted work run.
			alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Backend.await(bind::isFinishing);
		}
		// Neither error may leave Tencent, SNS 3, bound.
		assertFalse(State.contains(tester, "sns_bound", 3));
	}

	@Test
	public void unbindAfterConfirmShowsTheAccountUnbound() {
		sync.get().findViewById(R.id.sync_third_sina_delete_ib).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains(sync.get().getString(R.string.sina_weibo)));
		// On this confirm dialog the negative button carries out the unbind.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> "移除绑定新浪微博成功".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(State.contains(tester, "sns_bound", 1));
		assertEquals("绑定", button(R.id.sync_third_sina_bind_bt).getText().toString());
		// The delete icon is hidden with INVISIBLE, not GONE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, sync.get().findViewById(R.id.sync_third_sina_delete_ib).getVisibility());
	}

	/** Unbound meanwhile (say from another phone): the server refuses and the screen says it failed. */
	@Test
	public void unbindTheServerRefusesSaysItFailed() {
		// Removes Sina's binding behind the screen's back; the screen still shows it bound, so its
		// own unbind request is refused.
		assertEquals(0, AccountService.getInstance().removeSNSBind(1, app, app));
		sync.get().findViewById(R.id.sync_third_sina_delete_ib).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Backend.await(() -> "移除绑定新浪微博失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The award screen after a survey: a bound SNS icon toggles sharing, an unbound one opens the binding screen. */
	@Test
	public void awardScreenSendsUnboundSnsToBinding() {
		Survey survey = new Survey();
		// Award is an inner class of Survey, so it needs a Survey instance to be created.
		Survey.Award award = survey.new Award();
		award.setStarryPoint(20);
		survey.setAward(award);
		AwardedShareActivity share = Robolectric
				.buildActivity(AwardedShareActivity.class, new Intent(app, AwardedShareActivity.class).putExtra("survey", survey))
				.setup().get();
		// The content shows the award's points directly followed by the xdb string, for example
		// "20" plus that text.
		assertEquals("20" + share.getString(R.string.xdb),
				((android.widget.TextView) share.findViewById(R.id.awarded_share_content_tv)).getText().toString());

		View sina = share.findViewById(R.id.third_share_for_sina);
		// Sina is bound for tester, so the click only leaves tag 0 under sine_share and starts no
		// screen.
		sina.performClick();
		assertEquals(0, sina.getTag(R.id.sine_share));
		assertNull(shadowOf(share).getNextStartedActivity());
		// NetEase is unbound, so its icon opens SyncThirdActivity.
		share.findViewById(R.id.third_share_for_neteasy).performClick();
		assertEquals(SyncThirdActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}
}
