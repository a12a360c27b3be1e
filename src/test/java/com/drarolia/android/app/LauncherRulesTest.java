/*
 * Robolectric tests of what the launcher and the find tab do at start, with Backend.start bringing
 * up the server before each test. The first test builds the launcher twice. On the first run it
 * starts the help guide and then the tab host; on the second run it starts only the tab host, so
 * the first run must leave a record that the second reads. The second test raises the server's
 * version code and builds the find tab. It then waits for the update dialog and checks that the
 * positive button only shows a toast and starts nothing.
 */
package com.drarolia.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.drarolia.android.R;
import com.drarolia.android.activity.FindListActivity;
import com.drarolia.android.activity.HelpGuideActivity;
import com.drarolia.android.activity.IndexActivity;
import com.drarolia.android.activity.TabHostActivity;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules of the start: the guide on the first run only, the version check of the find tab. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {

	/**
	 * Kept so a test can change the server's version record.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@Test
	public void theGuideOpensAboveTheTabsOnTheFirstRunOnly() {
		Activity first = Robolectric.buildActivity(IndexActivity.class).setup().get();
		// Started intents are read in the order they were started: guide first, then tabs.
		assertEquals(HelpGuideActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals(TabHostActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		Activity second = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertEquals(TabHostActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		// Nothing else was started on the second run, so the guide is not shown again.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void theFindTabOffersANewerVersionThatCanBeIgnored() throws Exception {
		// Version code 2 is newer than the app's, so the find tab offers an update when it loads.
		server.state().object("version").put("code", 2L);
		Activity find = Robolectric.buildActivity(FindListActivity.class,
				new Intent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)).setup().get();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(find.getString(R.string.have_new_version), shadowOf(dialog).getTitle().toString());
		// The positive button is the ignore choice here: it shows a toast and opens no download.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(find.getString(R.string.new_version_have_surprise), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());
	}
}
