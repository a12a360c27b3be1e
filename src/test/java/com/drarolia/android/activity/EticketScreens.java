package com.drarolia.android.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.EticketGroupByBrandAdapter;
import com.drarolia.android.adapter.EticketListAdapter;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.testing.Backend;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** My e-tickets as the MyStarry grid opens them, read the way the user reads them. */
final class EticketScreens {
	final ActivityController<MyEticketActivity> controller;
	final MyEticketActivity screen;
	/** The screen's "please wait" dialog: up while a refresh runs. */
	private final Dialog progress;

	/** Opens the screen and waits for both lists and the filter counts. */
	EticketScreens() {
		controller = Robolectric.buildActivity(MyEticketActivity.class).setup();
		screen = controller.get();
		progress = ShadowDialog.getLatestDialog();
		awaitRefresh();
		Backend.await(() -> text(R.id.my_eticket_list_filter_all_num).length() > 0);
	}

	void awaitRefresh() {
		Backend.await(() -> !progress.isShowing());
	}

	/** Clicks a view of the screen and waits for the refresh it starts. */
	void click(int id) {
		screen.findViewById(id).performClick();
		awaitRefresh();
	}

	/** Back on the screen after another one asked it to refresh. */
	void comeBack() {
		controller.pause().resume();
		awaitRefresh();
	}

	String text(int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	ListView dateList() {
		return screen.findViewById(R.id.my_eticket_list_orderbydate_groupview).findViewById(R.id.eticket_list_group_listview);
	}

	EticketListAdapter dates() {
		return (EticketListAdapter) dateList().getAdapter();
	}

	EticketGroupByBrandAdapter brands() {
		return (EticketGroupByBrandAdapter) ((ListView) screen.findViewById(R.id.my_eticket_list_groupbybrand_listview)).getAdapter();
	}

	/** Position of the date list's e-ticket of that name and order (null: no order). */
	int row(String name, String orderId) {
		for (int i = 0; i < dates().getCount(); i++) {
			Eticket eticket = (Eticket) dates().getItem(i);
			if (name.equals(eticket.getEticketName()) && (orderId == null ? eticket.getOrderId() == null : orderId.equals(eticket.getOrderId()))) {
				return i;
			}
		}
		throw new AssertionError("not listed: " + name + " of order " + orderId);
	}

	View rowView(String name, String orderId) {
		return dates().getView(row(name, orderId), null, dateList());
	}

	/** Taps the row; returns the intent of the screen it starts. */
	Intent tap(String name, String orderId) {
		int at = row(name, orderId);
		dateList().performItemClick(null, at, at);
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The adapter behind a list view that may carry header rows. */
	static Adapter unwrap(ListView list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Presses a dialog button (its click arrives through the main looper). */
	static void press(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Waits for an alert with that message and returns it. */
	static android.app.AlertDialog awaitAlert(String message) {
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
