package com.drarolia.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.HelpGuideActivity;
import com.drarolia.android.testing.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README "Start"), not a test of a job: starts the stand-in backend, opens the
 * manifest's launcher and the screens it opens in turn, then draws the tab screen into
 * target/start/screen.png and prints its texts. Robolectric's TabHost keeps the tabs' intents
 * instead of embedding their screens, so the current tab's screen is opened from its intent and
 * drawn above the tab bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in backend: " + Backend.start().url());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		// The launcher and what it opens: the tab screen, and on the first run the help guide
		// above it, which the user closes with its button.
		Activity index = open(launch);
		List<Intent> started = new ArrayList<Intent>();
		for (Intent next; (next = shadowOf(index).getNextStartedActivity()) != null;) {
			started.add(0, next);
		}
		TabActivity tabs = null;
		for (Intent intent : started) {
			Activity opened = open(intent);
			if (opened instanceof TabActivity) {
				tabs = (TabActivity) opened;
			} else if (opened instanceof HelpGuideActivity) {
				opened.findViewById(R.id.guide_enter_app).performClick();
				System.out.println("first-run help guide shown and closed: " + opened.isFinishing());
			}
		}
		if (tabs == null) {
			throw new AssertionError("the launcher opened no tab screen");
		}
		TabHost host = tabs.getTabHost();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		Activity content = open(spec(specs.get(host.getCurrentTab())).getContentAsIntent());
		settle(content);

		// The tab bar: each tab's indicator in a row under the content.
		LinearLayout bar = new LinearLayout(tabs);
		StringBuilder tabNames = new StringBuilder();
		for (int i = 0; i < specs.size(); i++) {
			ShadowTabHost.ShadowTabSpec spec = spec(specs.get(i));
			View indicator = spec.getIndicatorAsView();
			// Robolectric's TabHost keeps the indicators in a tab widget that is never shown.
			((ViewGroup) indicator.getParent()).removeView(indicator);
			indicator.setSelected(i == host.getCurrentTab());
			bar.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			tabNames.append(i == host.getCurrentTab() ? "[" + specs.get(i).getTag() + "]" : specs.get(i).getTag()).append("  ");
		}

		View window = content.getWindow().getDecorView();
		int width = window.getWidth();
		bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, width, bar.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, window.getHeight() + bar.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		window.draw(canvas);
		canvas.translate(0, window.getHeight());
		bar.draw(canvas);
		File file = new File("target/start/screen.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("screen: " + content.getClass().getSimpleName() + " in " + tabs.getClass().getSimpleName()
				+ ", picture: " + file.getAbsolutePath());
		printTexts(window);
		System.out.println("tabs: " + tabNames.toString().trim());
	}

	/** Builds the activity an intent names, as far as resumed and shown. */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Lets the screen's background loads finish: until its lists stop growing for a while. */
	private static void settle(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		int rows = -1;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2500) {
			ShadowLooper.idleMainLooper();
			int now = rows(activity.getWindow().getDecorView());
			if (now != rows) {
				rows = now;
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	private static int rows(View view) {
		int count = view instanceof ListView && ((ListView) view).getAdapter() != null
				? ((ListView) view).getAdapter().getCount() : 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += rows(((ViewGroup) view).getChildAt(i));
			}
		}
		return count;
	}

	/** The texts at least half in sight (the list's pull-to-refresh header peeks out a few pixels). */
	private static void printTexts(View view) {
		Rect seen = new Rect();
		if (!view.isShown() || !view.getGlobalVisibleRect(seen)) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && seen.height() * 2 >= view.getHeight()) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static ShadowTabHost.ShadowTabSpec spec(TabHost.TabSpec spec) {
		return Shadow.extract(spec);
	}
}
