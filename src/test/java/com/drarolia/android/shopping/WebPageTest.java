package com.drarolia.android.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.drarolia.android.R;
import com.drarolia.android.activity.WebViewActivity;
import com.drarolia.android.listener.OpenWebViewListener;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The web page screen, as a chop card's award or product row opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	@Test
	public void aProductRowOpensTheProductsPage() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new OpenWebViewListener(from, OpenWebViewListener.URL_TYPE_GOODS, "301").onClick(null);
		Intent next = shadowOf(from).getNextStartedActivity();
		String url = next.getStringExtra("webview_url");
		assertEquals(server.url() + "/goods_detail/301", url);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview_layout_webview)).getLastLoadedUrl());
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>拿铁</h3>"));
		}

		// Without a page to show, the screen says so and closes.
		Application app = RuntimeEnvironment.getApplication();
		WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class))
				.setup().get();
		assertTrue(none.isFinishing());
		assertEquals(app.getString(R.string.intent_error), ShadowToast.getTextOfLatestToast());
	}
}
