/*
 * Hosts the app's three-tab main screen, where each tab runs its own activity, and handles leaving
 * the app. onCreate starts a tracker session and adds the tabs in a fixed order, so their indices
 * are 0, 1 and 2. It then selects the tab named by the launching intent's "current_tab" extra. A
 * released back key goes to isExit, which either asks for confirmation with an opt-out checkbox or
 * exits at once. exit flushes the tracker, stops its session, finishes the activity and kills the
 * process.
 */
package com.drarolia.android.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.service.NativeDataService;

public class TabHostActivity extends TabActivity {

	private TabHost tabHost;

	/**
	 * Static, so other classes can read the last selected tab index; it is written only in
	 * setCurrentTab.
	 */
	public static int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 开启 Google Analytics
		Waiter.getGoogleAnalyticsTracker().startNewSession("UA-00000000-0", 20,
				this);
		
		setContentView(R.layout.tabhost);

		tabHost = getTabHost();

		setTabOne();
		setTabTwo();
		setTabThree();

		setCurrentTab();

	}

	private void setTabOne() {

		// Each tab gets its own inflated indicator view, and the tag passed to newTabSpec is also
		// the visible label.
		View indicator = View.inflate(this, R.layout.tab, null);
		((ImageView) indicator.findViewById(R.id.tab_image))
				.setImageResource(R.drawable.tab_mystarry_selector);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("我的星点");
		((TextView) indicator.findViewById(R.id.tab_text)).setText(tabSpec.getTag());
		Intent intent = new Intent(TabHostActivity.this,
				MyStarryActivity.class);
		// NO_HISTORY keeps this tab's activity out of the history stack once it is left; all three
		// tabs use it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		tabSpec.setIndicator(indicator).setContent(intent);

		tabHost.addTab(tabSpec);
	}

	private void setTabTwo() {

		// The middle tab uses a layout with only an image, so its tag is never set as text.
		View indicator = View.inflate(this, R.layout.tab_middle, null);
		((ImageView) indicator.findViewById(R.id.tab_middle_image))
				.setImageResource(R.drawable.tab_find_selector);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("发现周边");
		Intent intent = new Intent(TabHostActivity.this,
				FindListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		tabSpec.setIndicator(indicator).setContent(intent);

		tabHost.addTab(tabSpec);
	}

	private void setTabThree() {
		View indicator = View.inflate(this, R.layout.tab, null);
		((ImageView) indicator.findViewById(R.id.tab_image))
				.setImageResource(R.drawable.tab_more_selector);

		TabHost.TabSpec tabSpec = tabHost.newTabSpec("更多");
		((TextView) indicator.findViewById(R.id.tab_text)).setText(tabSpec.getTag());
		Intent intent = new Intent(TabHostActivity.this, MoreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		tabSpec.setIndicator(indicator).setContent(intent);

		tabHost.addTab(tabSpec);
	}

	private void setCurrentTab() {
		// Indices follow the order of the addTab calls in onCreate, so the default of 1 selects
		// the middle tab.
		tabIndex = getIntent().getIntExtra("current_tab", 1);
		tabHost.setCurrentTab(tabIndex);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isConsumed = false;
		// Only the release of the back key is intercepted; its key-down still goes through
		// super.dispatchKeyEvent in the outer else branch.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				isExit();
				// After the back key is handled, false is returned, so the event is reported as
				// not consumed.
				isConsumed = false;
			} else {
				isConsumed = super.dispatchKeyEvent(event);
			}
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;
	}

	private void isExit() {
		// The stored setting decides the path: true shows the confirmation dialog and false exits
		// straight away.
		boolean tipsFlag = NativeDataService.getInstance().loadExitTipsConfig(
				this);
		if (tipsFlag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_app);
			builder.setMessage(R.string.is_exit);

			final CheckBox noAgainView = new CheckBox(this);
			noAgainView.setText(R.string.no_again_tips);
			builder.setView(noAgainView);

			builder.setNegativeButton(R.string.ensure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The checkbox state is saved before exiting, and loadExitTipsConfig
							// reads that setting on later back presses.
							boolean noAgainFlag = noAgainView.isChecked();
							NativeDataService.getInstance()
									.saveExitTipsConfig(TabHostActivity.this,
											noAgainFlag);
							exit();
						}
					});

			// With no listener, this button only closes the dialog and the app keeps running.
			builder.setPositiveButton(R.string.leave_over, null);
			builder.show();
		} else {
			exit();
		}
	}

	private void exit() {
		// 结束程序
		Waiter.getGoogleAnalyticsTracker().dispatch();
		Waiter.getGoogleAnalyticsTracker().stopSession();
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止 Google Analytics 并上传数据
		Waiter.getGoogleAnalyticsTracker().dispatch();
		Waiter.getGoogleAnalyticsTracker().stopSession();
	}
}
