/*
 * Follows one navigation chain under Robolectric: from the tester's chop card list to its award
 * wallet, then through the award row to the web page screen. Each next screen is built from the
 * intent the previous one started. The test then checks the page's title and the URL its WebView
 * loaded from the server.
 */
package com.drarolia.android.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.MyChopCardActivity;
import com.drarolia.android.activity.MyChopCardAwardExplainActivity;
import com.drarolia.android.activity.WebViewActivity;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web page screen, as a chop card's award row opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Test
	public void anAwardRowOpensTheProductsPage() throws Exception {
		StubServer server = Backend.start();
		Backend.logIn("tester", "secret1");
		MyChopCardActivity mine = Robolectric.buildActivity(MyChopCardActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_chopcard_list_listview);
		// Waits until the list holds a data row beyond its header and footer views; the click then
		// targets position getHeaderViewsCount, the first data row.
		Backend.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		MyChopCardAwardExplainActivity wallet = Robolectric.buildActivity(MyChopCardAwardExplainActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();

		// The award row is the parent of its name view, and that row is what gets clicked.
		View award = (View) wallet.findViewById(R.id.chopcard_wallet_award_item_awardname).getParent();
		award.performClick();
		Intent next = shadowOf(wallet).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		assertEquals("详细信息", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
		// The page URL is built from the server's base URL and the product id 301.
		assertEquals(server.url() + "/goods_detail/301",
				shadowOf((WebView) page.findViewById(R.id.webview_layout_webview)).getLastLoadedUrl());
	}
}
