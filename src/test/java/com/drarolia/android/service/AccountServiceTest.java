package com.drarolia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.VersionCheck;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.vo.AccountVO;
import com.drarolia.android.vo.LoginVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account and system calls through the app's own services against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	private static LoginVO login(String name, String key) {
		LoginVO vo = new LoginVO();
		vo.userName = name;
		vo.key = key;
		return vo;
	}

	@Test
	public void signUpThenLogInLoadsTheNewAccount() {
		AccountService service = AccountService.getInstance();
		assertEquals(0, service.register(login("new@example.com", "secret9"), app));
		assertEquals(0, service.doLogin(login("new@example.com", "secret9"), app, app));
		assertEquals("new@example.com", Account.getInstance().getEmail());
		assertNotNull(User.getInstance().getHashId());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServerMessage() {
		AccountService.errorMessage = null;
		int code = AccountService.getInstance().doLogin(login("tester", "nope"), app, app);
		assertTrue(code > 0);
		assertNotNull(AccountService.errorMessage);
	}

	@Test
	public void updatedAccountReadsBackChanged() {
		AccountService service = AccountService.getInstance();
		assertEquals(0, service.doLogin(login("tester", "secret1"), app, app));
		AccountVO vo = new AccountVO();
		vo.email = "changed@example.com";
		vo.realName = "Changed";
		vo.mobile = "13900000000";
		assertEquals(0, service.updateAccountInfo(vo, app, app));
		Account.setAccount(null);
		assertEquals(0, service.getAccountInfo(app, app));
		assertEquals("changed@example.com", Account.getInstance().getEmail());
		assertEquals("13900000000", Account.getInstance().getMobile());
	}

	@Test
	public void versionCheckTellsNewerFromNewest() {
		VersionCheck newest = SystemService.getInstance().checkAndroidVersion("1.0", 1, app);
		assertTrue(newest.isNewest());
		VersionCheck older = SystemService.getInstance().checkAndroidVersion("0.9", 0, app);
		assertFalse(older.isNewest());
		assertNotNull(older.getLink());
	}
}
