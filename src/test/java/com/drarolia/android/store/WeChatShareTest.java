/*
 * Robolectric tests share a campaign's product picture from the coffee shop's home to WeChat
 * Moments. The share helper opens the "拿铁抛售" campaign in the home gallery, waits until its details
 * are shown and taps the WeChat icon in the product dialog. The test reads every request the app
 * sends from WXAPIFactory.SENT_REQUESTS, which setUp empties. One test checks the fields of the
 * timeline request. The other sets the drarolia.wechat.api property and expects a toast asking the
 * user to update and no request; tearDown clears that property.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.drarolia.android.R;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.testing.Backend;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share a product picture to WeChat Moments. */
@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The list of sent requests is static, so it is cleared here and each test counts only the
		// requests it made.
		WXAPIFactory.SENT_REQUESTS.clear();
	}

	@After
	public void tearDown() {
		System.clearProperty("drarolia.wechat.api");
	}

	private static void share(StoreHomeActivity home) {
		Dialog dialog = StoreScreens.openProduct(home, "拿铁抛售");
		// The share tap happens only once the detail row is visible, which means the dialog's
		// request for the campaign's details has been answered.
		StoreScreens.awaitDetails(dialog);
		dialog.findViewById(R.id.salepromotion_product_item_share_weixin).performClick();
	}

	@Test
	public void productPictureGoesToTheTimeline() {
		share(StoreScreens.openHome(StoreScreens.coffeeShop()));
		// The request is sent asynchronously, so the test waits for at least one before checking
		// that there is exactly one.
		Backend.await(() -> !WXAPIFactory.SENT_REQUESTS.isEmpty());

		assertEquals(1, WXAPIFactory.SENT_REQUESTS.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT_REQUESTS.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("拿铁", req.message.title);
		// The image URL uses the same community URL property that StoreScreens uses for its seed
		// images.
		assertEquals(System.getProperty("drarolia.community.url") + "/img/prod301.png", ((WXImageObject) req.message.mediaObject).imageUrl);
		// The message must carry a thumbnail as well as the image URL.
		assertTrue(req.message.thumbData.length > 0);
		assertTrue(req.transaction.startsWith("img"));
	}

	@Test
	public void anOldWeChatIsAskedToUpdate() {
		// Set before the home opens, so the share step reads this value.
		System.setProperty("drarolia.wechat.api", "0x21020000");
		share(StoreScreens.openHome(StoreScreens.coffeeShop()));

		assertEquals("微信版本过低，快更新微信吧", ShadowToast.getTextOfLatestToast());
		// Zero requests shows that the app stopped at the version check and sent nothing.
		assertEquals(0, WXAPIFactory.SENT_REQUESTS.size());
	}
}
