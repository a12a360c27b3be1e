package com.drarolia.android.testing;

import android.app.Application;

import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.LoginVO;
import com.drarolia.stub.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in backend for a test, points the app at it, and waits for the app's background work. */
public final class Backend {
	private static StubServer server;

	private Backend() {
	}

	/**
	 * One server for the class loader (HttpHelper reads its hosts once), set back to its seed for each
	 * test, so that one test's changes do not leak into the next.
	 */
	public static StubServer start() throws Exception {
		// A new test is a new process for the app: no user held from the test before.
		User.setUser(null);
		Account.setAccount(null);
		UserProfile.setProfile(null);
		if (server == null) {
			server = StubServer.start(0);
			server.pointApp();
		} else {
			server.reset();
		}
		return server;
	}

	/** Logs the seed's test user in as LoginActivity does (the stored user is what Waiter.isLoginIn reads). */
	public static void logIn(String name, String password) {
		Application app = RuntimeEnvironment.getApplication();
		LoginVO vo = new LoginVO();
		vo.userName = name;
		vo.key = password;
		AccountService service = AccountService.getInstance();
		String json = service.getLoginJson(vo, app);
		if (service.parseLoginJson(json, app, app) != 0) {
			throw new AssertionError("login refused: " + AccountService.errorMessage);
		}
		NativeDataService.getInstance().saveNativeUser(app, json, password);
	}

	/** Runs the main looper until the condition holds (the app posts its results there from its pool threads). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
