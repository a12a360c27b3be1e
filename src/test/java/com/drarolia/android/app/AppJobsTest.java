/*
 * Robolectric tests that drive the more screen, About, the help guide, the tab host's back-button
 * exit prompt and the launcher's expiry reminder against the server that Backend.start brings up
 * before each test. Each test builds activities through Robolectric, clicks views or dispatches
 * key and touch events, then reads toasts, dialogs, started intents and notifications from
 * Robolectric's shadows. Backend.await polls for work done off the main thread. The version test
 * changes the server's version record mid-test to switch from the latest-version toast to the
 * update dialog. The reminder test changes the default time zone, and tearDown restores it.
 */
package com.drarolia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.AboutActivity;
import com.drarolia.android.activity.HelpGuideActivity;
import com.drarolia.android.activity.IndexActivity;
import com.drarolia.android.activity.MoreActivity;
import com.drarolia.android.activity.TabHostActivity;
import com.drarolia.android.bgservice.NotificationService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The version check, About and the help guide, leaving the app, the expiry reminder. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * The default zone as it was when the instance was made; the reminder test replaces it, so
	 * tearDown puts it back for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	/**
	 * Handle on the server, used to change its state and to build the expected download URL.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@After
	public void tearDown() {
		// Runs after every test; restoring an unchanged zone does no harm.
		TimeZone.setDefault(zone);
	}

	@Test
	public void versionCheckSaysNewestThenOffersTheNewerOne() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_version_layout).performClick();
		// The first click finds no newer release, so only a toast appears and no dialog is built.
		Backend.await(() -> more.getString(R.string.is_new_version).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The backend gets a newer release.
		server.state().object("version").put("code", 2L);
		// With the server's version code raised to 2, the same click now finds a newer release and
		// opens the update dialog.
		more.findViewById(R.id.more_version_layout).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.have_new_version), shadowOf(dialog).getTitle().toString());
		// The message is the server's release note followed by the download prompt.
		assertEquals("修复了一些问题" + more.getString(R.string.is_download_new_version), shadowOf(dialog).getMessage().toString());
		// The negative button is the download choice here; idling the main looper lets the work
		// posted by the click start the browser intent before it is read.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download link is built from the server's base URL.
		assertEquals(server.url() + "/download/starry_life.apk", download.getDataString());
	}

	@Test
	public void aboutDialsTheHotlineAndTheGuidePagesThrough() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_about_us).performClick();
		// open builds whichever activity the started intent names, so the test follows the app's
		// own navigation.
		Activity about = open(shadowOf(more).getNextStartedActivity());
		about.findViewById(R.id.about_telephone_layout).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + about.getString(R.string.about_telphone), dial.getDataString());

		more.findViewById(R.id.rl_help).performClick();
		Activity guide = open(shadowOf(more).getNextStartedActivity());
		assertEquals(R.drawable.point_dark_grey, dot(guide, R.id.guide_point_one));
		View pages = guide.findViewById(R.id.guide_scroll_layout);
		// A drag from near the right edge to x 10 moves the pager one page, so the first dot turns
		// light and the second dark.
		swipe(pages, pages.getWidth() - 10, 10);
		assertEquals(R.drawable.point_light_grey, dot(guide, R.id.guide_point_one));
		assertEquals(R.drawable.point_dark_grey, dot(guide, R.id.guide_point_two));
		guide.findViewById(R.id.guide_enter_app).performClick();
		assertTrue(guide.isFinishing());
	}

	/** The word on the indicator of the tab with this tag. */
	private static String tabWord(TabActivity tabs, String tag) {
		// Shadow.extract reaches the shadow of the tab spec to get the indicator view the app set
		// for that tab.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag(tag));
		return ((TextView) spec.getIndicatorAsView().findViewById(R.id.tab_text)).getText().toString();
	}

	@Test
	public void backOnTheTabsAsksBeforeLeavingUnlessToldNotTo() {
		TabActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		assertEquals("我的星点", tabWord(tabs, "我的星点"));
		assertEquals("更多", tabWord(tabs, "更多"));
		// Only an ACTION_UP back key is dispatched, and it is enough to raise the exit question.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.is_exit), shadowOf(ask).getMessage().toString());
		// The dialog's custom view is the single don't-ask-again checkbox.
		CheckBox noAgain = (CheckBox) shadowOf(ask).getView();
		assertEquals(tabs.getString(R.string.no_again_tips), noAgain.getText().toString());
		noAgain.setChecked(true);
		// Ticking the box and pressing the negative button leaves the app and keeps the choice,
		// which the second tab host below reads.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tabs.isFinishing());

		// Clears the remembered dialog, so the null check below sees only dialogs from the new
		// activity.
		ShadowAlertDialog.reset();
		TabActivity again = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With the choice kept, back finishes at once and raises no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(again.isFinishing());
	}

	@Test
	public void theLauncherStartsTheReminderOfANearDeadlineTicket() {
		Backend.logIn("tester", "secret1");
		// After 10 o'clock the first check runs at once (before, it waits until 10).
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));

		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// The launcher must have started the reminder service, which is then created and started
		// by hand with that same intent.
		Intent started = shadowOf(index).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until at least one notification is posted; only the first is checked.
		Backend.await(() -> shadowOf(manager).size() > 0);
		Notification ticket = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("您有电子票将要过期，点击查看", ticket.tickerText.toString());
		assertEquals("电子票过期提醒", ticket.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent opens = shadowOf(ticket.contentIntent).getSavedIntent();
		// Tapping the notification reopens the launcher.
		assertEquals(IndexActivity.class.getName(), opens.getComponent().getClassName());
	}

	// ----------------------------------------------------------------

	private static Activity open(Intent intent) {
		try {
			// Loads the named class and builds it as an activity with the same intent; a missing
			// class fails the test as an AssertionError.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The drawable resource a page dot shows. */
	private static int dot(Activity guide, int id) {
		// Compares dots by the resource the drawable was created from, read through its shadow.
		return shadowOf(((ImageView) guide.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A finger drag from x to x across the view, lifted slowly. */
	private static void swipe(View view, float fromX, float toX) {
		// One time base for the gesture: down at t, move at t + 300 and up at t + 600
		// milliseconds.
		long t = SystemClock.uptimeMillis();
		// The drag runs along the vertical middle of the view.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, toX, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
