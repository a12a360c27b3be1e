/*
 * Drives the profile screens under Robolectric against the server that Backend.start() launches,
 * and checks both the visible text and the user record that server stores. Each test moves from
 * screen to screen through next(), which takes the intent the current activity started and builds
 * that activity from it. Picking an item in an edit-screen picker goes through pick(), which
 * clicks a row and then the latest alert dialog. setUp and tearDown both call exitUser, so each
 * test starts logged out and leaves no user behind.
 */
package com.drarolia.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.AccountManagerActivity;
import com.drarolia.android.activity.UserProfileActivity;
import com.drarolia.android.activity.UserProfileEditActivity;
import com.drarolia.android.entity.UserProfile;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.vo.LoginVO;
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
import org.robolectric.shadows.ShadowToast;

/** View and edit the profile, from AccountManagerActivity's user-info row. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/**
	 * Replaced in every setUp; its state() is read after a save to see which codes reached the
	 * server.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// Clears any user a test in another class left in the statics before this test logs in.
		AccountService.getInstance().exitUser(app);
	}

	/** The signed-in user lives in statics that outlast the test; later tests start logged out. */
	@After
	public void tearDown() {
		AccountService.getInstance().exitUser(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fails with a NullPointerException if the id is not in the activity's current layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity hands back the next queued intent, so two calls move past two
	 * different starts. If nothing was started, the intent is null and getComponent throws.
	 * setup() runs the full create-start-resume cycle before the screen is returned.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks a row of the edit screen and picks the picker's item at position. */
	private static void pick(Activity edit, int row, int position) {
		// The row click must open the picker, so the latest alert dialog is that picker; position
		// is the zero-based item index.
		edit.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	@Test
	public void profileShowsTheStoredCodesAndSavesPickedValues() {
		Backend.logIn("tester", "secret1");
		AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		manager.findViewById(R.id.account_manager_userinfo_liner).performClick();
		UserProfileActivity view = next(manager, UserProfileActivity.class);
		assertEquals("1990-5-20", text(view, R.id.user_information_birthday_tv));
		assertEquals("上海", text(view, R.id.user_information_province_tv));
		assertEquals("徐汇区", text(view, R.id.user_information_city_tv));
		assertEquals("有宠物", text(view, R.id.user_information_have_pet_tv));

		// The right-hand top button finishes the view screen as it opens the edit screen, so the
		// two are not stacked.
		view.findViewById(R.id.top_button_right).performClick();
		assertTrue(view.isFinishing());
		UserProfileEditActivity edit = next(view, UserProfileEditActivity.class);
		// Changing the province also replaces the city text, although the city row is never
		// touched.
		pick(edit, R.id.user_information_edit_province_layout, 10);
		assertEquals("浙江", text(edit, R.id.user_information_province_et));
		assertEquals("杭州", text(edit, R.id.user_information_city_et));
		pick(edit, R.id.user_information_edit_city_layout, 1);
		pick(edit, R.id.user_information_edit_havepet_layout, 0);
		edit.findViewById(R.id.top_button_right).performClick();
		// The save answers asynchronously; the edit screen finishes only after it does.
		Backend.await(edit::isFinishing);

		Map<String, Object> profile = (Map<String, Object>) server.state().user(1L).get("profile");
		// The stored values equal the picked positions: province 10, city 1, have_pet 0.
		assertTrue(State.same(10, profile.get("province")));
		assertTrue(State.same(1, profile.get("city")));
		assertTrue(State.same(0, profile.get("have_pet")));
		// The birth year was not edited, so it keeps the 1990 shown on the view screen.
		assertTrue(State.same(1990, profile.get("birth_year")));
		// After saving, the edit screen opens the view screen again, which now reads the new
		// values.
		UserProfileActivity shown = next(edit, UserProfileActivity.class);
		assertEquals("浙江", text(shown, R.id.user_information_province_tv));
		assertEquals("宁波", text(shown, R.id.user_information_city_tv));
		assertEquals("无宠物", text(shown, R.id.user_information_have_pet_tv));
	}

	/** A new user has no province yet: the city picker asks for one first; cancel saves nothing. */
	@Test
	public void cityNeedsAProvinceFirstAndCancelSavesNothing() {
		LoginVO vo = new LoginVO();
		vo.userName = "fresh@example.com";
		vo.key = "secret9";
		// A return of 0 from register is the success this test needs before it can log in.
		assertEquals(0, AccountService.getInstance().register(vo, app));
		Backend.logIn("fresh@example.com", "secret9");
		UserProfileEditActivity edit = Robolectric.buildActivity(UserProfileEditActivity.class).setup().get();
		// The birthday field shows 1980-1-1 even though the new user's profile is still empty.
		assertEquals("1980-1-1", text(edit, R.id.user_information_birthday_et));

		// With no province picked yet, the city row shows a toast instead of a picker.
		edit.findViewById(R.id.user_information_edit_city_layout).performClick();
		assertEquals(edit.getString(R.string.choose_province_first), ShadowToast.getTextOfLatestToast());

		pick(edit, R.id.user_information_edit_gender_layout, 1);
		assertEquals("女", text(edit, R.id.user_information_gender_et));
		// The left-hand top button drops the picked gender: the user singleton and the server
		// profile stay empty.
		edit.findViewById(R.id.top_button_left).performClick();
		assertTrue(edit.isFinishing());
		next(edit, UserProfileActivity.class);
		assertEquals(null, UserProfile.getInstance().getGender());
		assertTrue(((Map<?, ?>) server.state().userByLogin("fresh@example.com").get("profile")).isEmpty());
	}
}
