package com.drarolia.android.testing;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.drarolia.android.R;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.User;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.LoginVO;
import com.drarolia.stub.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the stand-in backend for a test, points the app at it, and waits for the app's background work. */
public final class Backend {
	private static StubServer server;

	private Backend() {
	}

	/**
	 * One server for the class loader (HttpHelper reads its hosts once), set back to its seed for each
	 * test, so that one test's changes do not leak into the next. The host settings are set again for
	 * each test: a test under native graphics runs in a class loader of its own, with its own server.
	 */
	public static StubServer start() throws Exception {
		// A new test is a new process for the app: no user held from the test before.
		User.setUser(null);
		Account.setAccount(null);
		UserProfile.setProfile(null);
		if (server == null) {
			server = StubServer.start(0);
		} else {
			server.reset();
		}
		server.pointApp();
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

	/**
	 * The store's scanner reading the 2D code an ImageView shows (its bitmap holds pixels only under
	 * native graphics): the text of the QR code.
	 */
	public static String read(ImageView code) {
		Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			throw new AssertionError("no QR code on the screen", e);
		}
	}

	/**
	 * The store's till (README): hands a scanned code, and an amount or null, to the stand-in's
	 * /till/scan; returns its answer.
	 */
	public static String till(String code, String amount) {
		String query = "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8) + (amount == null ? "" : "&amount=" + amount);
		try (InputStream in = new URL(server.url() + "/till/scan?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError("the till is not reached", e);
		}
	}

	/** Waits for the starry point balance the app holds (Account) to read this, once it has read it again. */
	public static void awaitBalance(int points) {
		await(() -> Integer.valueOf(points).equals(Account.getInstance().getStarryPoint()));
	}

	/** Waits until the screen's top loading mark is hidden: the list or account it reads has come. */
	public static void awaitLoaded(Activity screen) {
		await(() -> screen.findViewById(R.id.top_progressBar_right).getVisibility() == View.GONE);
	}

	/** Taps a use screen's NetEase share icon (unbound: tester has bound only Sina); the bind page it opens. */
	public static String bindPageOf(Activity useScreen) {
		useScreen.findViewById(R.id.third_share_for_neteasy).performClick();
		return Shadows.shadowOf(useScreen).getNextStartedActivity().getStringExtra("bind_sns_url");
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
