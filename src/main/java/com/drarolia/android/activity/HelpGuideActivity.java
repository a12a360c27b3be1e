package com.drarolia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarolia.android.R;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.widget.ScrollLayout;

/**
 * The help guide: pages in a ScrollLayout with one dot per page, the dot of the page shown is
 * dark. The enter button closes it. Opened from the "更多" tab and, on the first run, by
 * IndexActivity above the tabs.
 */
public class HelpGuideActivity extends Activity {

	private ScrollLayout scrollLayout;

	private ImageView[] pointViews;

	private View enterAppView;

	private ScrollLayout.OnScrollToScreenListener scrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		setUpView();
		setUpListener();
		// The guide opens on the first page.
		showPoint(0);
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/helpGuideView");
	}

	private void setUpView() {
		scrollLayout = (ScrollLayout) findViewById(R.id.guide_scroll_layout);
		enterAppView = findViewById(R.id.guide_enter_app);
		pointViews = new ImageView[] {
				(ImageView) findViewById(R.id.guide_point_one),
				(ImageView) findViewById(R.id.guide_point_two),
				(ImageView) findViewById(R.id.guide_point_three),
				(ImageView) findViewById(R.id.guide_point_four) };
	}

	private void setUpListener() {
		scrollListener = new ScrollLayout.OnScrollToScreenListener() {

			@Override
			public void doAction(int whichScreen) {
				showPoint(whichScreen);
			}

		};
		scrollLayout.setOnScrollToScreen(scrollListener);

		enterAppView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	/**
	 * Darkens the dot of the given page and lightens the others. A page without a dot leaves the
	 * dots unchanged.
	 */
	private void showPoint(int whichScreen) {
		if (whichScreen < 0 || whichScreen >= pointViews.length) {
			return;
		}
		for (int i = 0; i < pointViews.length; i++) {
			if (pointViews[i] != null) {
				if (i == whichScreen) {
					pointViews[i].setImageResource(R.drawable.point_dark_grey);
				} else {
					pointViews[i].setImageResource(R.drawable.point_light_grey);
				}
			}
		}
	}
}
