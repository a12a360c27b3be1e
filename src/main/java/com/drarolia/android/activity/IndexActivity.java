package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.bgservice.NotificationService;
import com.drarolia.android.service.NativeDataService;

/**
 * The launcher, also opened by the expiry notifications of NotificationService. It starts the
 * expiry check (op 100), opens the tabs, and on the first run puts the help guide on top of them,
 * so closing the guide shows the tabs. It then closes itself.
 */
public class IndexActivity extends Activity {

	private TextView progressExplainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		progressExplainView = (TextView) findViewById(R.id.index_progress_explain);
		progressExplainView.setText(R.string.loading);

		startNotificationService();

		openApp();
	}

	/**
	 * NotificationService schedules its check only for the int extra "op" equal to 100.
	 */
	private void startNotificationService() {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("op", 100);
		startService(intent);
	}

	/**
	 * Opens the tabs, and the guide above them while the stored flag still says to show it; the
	 * flag is closed at once, so the guide opens by itself only once.
	 */
	private void openApp() {
		NativeDataService nds = NativeDataService.getInstance();
		boolean showGuide = nds.loadShowGuideFlag(this);

		// CLEAR_TOP reuses the task's tab screen when a notification opens this activity while
		// the app is running, instead of stacking a second one.
		Intent tabIntent = new Intent(this, TabHostActivity.class);
		tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(tabIntent);

		if (showGuide) {
			nds.closeShowGuideFlag(this);
			startActivity(new Intent(this, HelpGuideActivity.class));
		}

		finish();
	}
}
