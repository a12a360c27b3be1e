package com.drarolia.android.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.bgservice.NotificationService;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShowSetService;

/**
 * The launcher, also opened by the expiry notifications of NotificationService. It starts the
 * expiry check (op 100), keeps the product categories for the search screen, opens the tabs, and
 * on the first run puts the help guide on top of them, so closing the guide shows the tabs. It
 * then closes itself.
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

		saveCategories();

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
	 * ToolsActivity fills its category wheels from the stored category JSON; it is fetched here
	 * in the background and stored when it parses, so a failed fetch keeps the copy stored before.
	 */
	private void saveCategories() {
		final Application application = getApplication();
		ThreadPoolHelper.getInstance().getPool().submit(new Runnable() {
			public void run() {
				ShowSetService service = ShowSetService.getInstance();
				String json = service.getCommonProductCategoryJson(application);
				if (service.parseCommonProductCategory(json) != null) {
					NativeDataService.getInstance().saveNativeCategory(application, json);
				}
			}
		});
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
