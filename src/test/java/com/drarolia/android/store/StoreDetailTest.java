/*
 * Robolectric tests of the store details screen, which is reached by clicking the info area of a
 * store home. openDetails checks that the home started StoreDetailActivity and builds that screen
 * from the same intent. The tests then click the phone, map and photo views, and check either the
 * intent each click starts or the toast shown when the store lacks the data.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.StoreDetailActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.activity.StoreImageListBigViewActivity;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A store's details, calling it, finding it on a map and viewing its photos. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {
	/**
	 * The same StoreScreens rule that the other store tests apply.
	 */
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/** The details screen as the store home's info area opens it. */
	private static StoreDetailActivity openDetails(StoreMain store) {
		StoreHomeActivity home = StoreScreens.openHome(store);
		home.findViewById(R.id.store_home_explain_layout).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(StoreDetailActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StoreDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailsDialTheStoreMapItAndOpenItsPhotos() {
		StoreDetailActivity details = openDetails(StoreScreens.coffeeShop());
		assertEquals("星河咖啡 人民广场店", ((TextView) details.findViewById(R.id.store_detail_storename)).getText().toString());
		// The distance text is the distance string, then the number 500 as it stands, then the
		// metre string.
		assertEquals(details.getString(R.string.distance) + 500 + details.getString(R.string.metre), ((TextView) details.findViewById(R.id.store_detail_distance_desc)).getText().toString());

		details.findViewById(R.id.store_detail_callphone_layout).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent's number is the store's phone, after a tel: scheme.
		assertEquals("tel:021-63500011", dial.getDataString());

		details.findViewById(R.id.store_detail_openmap_button).performClick();
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent is a geo URI: the coordinates as latitude,longitude, repeated in the
		// query with the store name in brackets.
		assertEquals("geo:31.2329,121.4752?q=31.2329,121.4752(星河咖啡 人民广场店)", map.getDataString());

		ViewGroup photos = details.findViewById(R.id.store_detail_storeimage_layout);
		// The photos layout holds one child per photo, and clicking the second passes its index,
		// 1, to the big view.
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		Intent big = shadowOf(details).getNextStartedActivity();
		assertEquals(1, big.getIntExtra("store_image_list_index", -1));
		StoreImageListBigViewActivity bigView = Robolectric.buildActivity(StoreImageListBigViewActivity.class, big).setup().get();
		assertEquals("星河咖啡", ((TextView) bigView.findViewById(R.id.top_title)).getText().toString());
		// The big view shows one point per photo, so two photos give two points.
		assertEquals(2, ((ViewGroup) bigView.findViewById(R.id.store_image_list_big_view_point_layout)).getChildCount());
	}

	@Test
	public void aStoreWithoutPhoneOrCoordinatesSaysSo() {
		StoreMain store = StoreScreens.coffeeShop();
		// The phone and both coordinates are cleared on the store before the home opens, so the
		// details screen never has them.
		store.setPhone(null);
		store.setLatitude(null);
		store.setLongitude(null);
		StoreDetailActivity details = openDetails(store);

		details.findViewById(R.id.store_detail_callphone_layout).performClick();
		assertEquals("门店电话无效", ShadowToast.getTextOfLatestToast());
		// This clicks the map layout, not the map button the first test uses.
		details.findViewById(R.id.store_detail_openmap_layout).performClick();
		assertEquals("门店坐标数据出了点问题", ShadowToast.getTextOfLatestToast());
		// Neither click started an activity; each of them only showed a toast.
		assertEquals(null, shadowOf(details).getNextStartedActivity());
	}
}
