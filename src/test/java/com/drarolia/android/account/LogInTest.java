/*
 * Robolectric tests of LoginActivity against a StubServer from Backend: password log in, sign up,
 * local field checks, refused requests and third-party log in through ThirdLoginWebViewActivity.
 * setUp logs out, clears the cached third-party list and AccountService.errorMessage so nothing
 * from an earlier test shows, and builds a fresh LoginActivity. Tests fill the two fields with
 * type, click a button, wait with Backend.await for background results, then check toasts,
 * dialogs, whether the screen finished, the stored user and the server's records. The third-party
 * tests drive the screen's WebView through SignInPage, calling the page's bridge methods by name.
 */
package com.drarolia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.drarolia.android.R;
import com.drarolia.android.activity.LoginActivity;
import com.drarolia.android.activity.ThirdLoginWebViewActivity;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Log in, sign up and third-party log in, from LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
		// Cleared so the count checked after login comes from this login alone.
		ThirdSNS.setSnsList(null);
		AccountService.errorMessage = null;
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The signed-in user lives in statics that outlast the test; later tests start logged out. */
	@After
	public void tearDown() {
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
	}

	/**
	 * The first field takes a user name or an email; the second the key.
	 */
	private void type(String name, String key) {
		((EditText) login.findViewById(R.id.login_loginemail_et)).setText(name);
		((EditText) login.findViewById(R.id.login_loginkey_et)).setText(key);
	}

	@Test
	public void logInLoadsTheAccountStoresTheUserAndCloses() {
		type("tester", "secret1");
		login.findViewById(R.id.login_login_bt).performClick();
		Backend.await(login::isFinishing);

		assertTrue(Waiter.isLoginIn(login));
		assertEquals("张测试", Account.getInstance().getRealName());
		// The third-party list is loaded with the login: seven entries from this server, and the
		// key is saved locally.
		assertEquals(7, ThirdSNS.getSnsList().size());
		assertEquals("secret1", NativeDataService.getInstance().loadNativeUser(login).getLoginKey());
	}

	@Test
	public void signUpCreatesTheUserAndLogsIn() {
		type("new.user@example.com", "secret9");
		login.findViewById(R.id.login_register_bt).performClick();
		Backend.await(login::isFinishing);

		// The server now has a user for that email, and the app's user id is that user's.
		Map<String, Object> user = server.state().userByLogin("new.user@example.com");
		assertNotNull(user);
		assertEquals(user.get("id"), User.getInstance().getId());
		assertEquals("new.user@example.com", Account.getInstance().getEmail());
		assertTrue(Waiter.isLoginIn(login));
	}

	@Test
	public void signUpChecksFieldsBeforeAsking() {
		// Empty fields show an explanation dialog rather than a toast.
		type("", "");
		login.findViewById(R.id.login_register_bt).performClick();
		assertEquals(login.getString(R.string.register_explain),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Each check runs before any request, so the toasts are read without waiting.
		type("no-at-sign.example.com", "secret9");
		login.findViewById(R.id.login_register_bt).performClick();
		assertEquals("请检查电子邮箱格式", ShadowToast.getTextOfLatestToast());

		type("short@example.com", "12345");
		login.findViewById(R.id.login_register_bt).performClick();
		assertEquals("密码长度必须在6-20位", ShadowToast.getTextOfLatestToast());

		// Still only the fixture's two users, so none of the three attempts reached sign-up.
		assertEquals(2, server.state().users().size());
		assertFalse(login.isFinishing());
	}

	@Test
	public void refusedLogInAndSignUpShowWhyAndStay() {
		// A blank key is refused locally; the next two cases are refused by the server, so they
		// wait.
		type("tester", " ");
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

		type("tester", "wrong1");
		login.findViewById(R.id.login_login_bt).performClick();
		Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type("tester@example.com", "secret9");
		login.findViewById(R.id.login_register_bt).performClick();
		Backend.await(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(login.isFinishing());
		assertFalse(Waiter.isLoginIn(login));
	}

	/** The Sina button opens the sign-in page; the token the page holds in "signstr" logs in through verify_third. */
	@Test
	public void thirdPartyLogInVerifiesTheSignInPageToken() throws Exception {
		// The click finishes LoginActivity at once and starts the web screen, which is built from
		// that intent.
		login.findViewById(R.id.login_sina_login_bt).performClick();
		assertTrue(login.isFinishing());
		ThirdLoginWebViewActivity web = Robolectric
				.buildActivity(ThirdLoginWebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		SignInPage page = SignInPage.open((WebView) web.findViewById(R.id.webview_layout_webview), server);
		// Reports the page as loaded before the bridge calls.
		page.finished();
		// The screen asks for the element named signstr and receives its content, which it then
		// verifies with the server.
		page.callBridge("thirdLoginJs", "startDo", "signstr");
		page.callBridge("thirdLoginJs", "getHtml", page.element("signstr"));
		Backend.await(web::isFinishing);

		// The account the verification logged into is the first user with third_type 1.
		Map<String, Object> user = State.first(server.state().users(), "third_type", 1);
		assertEquals(user.get("id"), User.getInstance().getId());
		assertTrue(Waiter.isLoginIn(web));
		assertEquals(page.element("signstr"), NativeDataService.getInstance().loadThirdLoginSignStr(web));
	}

	@Test
	public void thirdPartyTokenTheServerNeverIssuedIsRefusedAndCloseReturnsToLogIn() throws Exception {
		login.findViewById(R.id.login_qq_login_bt).performClick();
		ThirdLoginWebViewActivity web = Robolectric
				.buildActivity(ThirdLoginWebViewActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		SignInPage page = SignInPage.open((WebView) web.findViewById(R.id.webview_layout_webview), server);

		// A token the server never issued.
		page.callBridge("thirdLoginJs", "getHtml", "not-a-token");
		// Waits until the latest dialog is no longer the progress dialog, which leaves the error
		// alert.
		Backend.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("第三方登录验证失败，请重试", shadowOf(alert).getMessage().toString());

		// idleMainLooper runs the posted work, so the screen started by the negative button is
		// visible.
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(web).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(web.isFinishing());
		assertFalse(Waiter.isLoginIn(web));
	}
}
