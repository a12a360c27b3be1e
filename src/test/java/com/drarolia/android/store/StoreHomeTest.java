/*
 * Robolectric tests of a store home: its label and campaign galleries, its campaign filters with
 * their counts, the campaign grid and the coupon and chop card tabs. Most checks follow one path,
 * where a selection or click on the home changes what a gallery lists. The test waits for the
 * gallery's new count, then compares the names that the names helper reads out of the adapter. The
 * second test builds the home itself, with content counts fetched from StoreService after it has
 * ended the campaigns of one store in the stub state.
 */
package com.drarolia.android.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.PromotionGridActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreLabel;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.testing.Backend;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Open a store and browse its labels, campaigns and campaign filters. */
@RunWith(RobolectricTestRunner.class)
public class StoreHomeTest {
	@Rule
	public final TestRule gallery = StoreScreens.realGallerySelection();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Reads each adapter item as a label name if it is a StoreLabel, or else as a campaign name;
	 * any item of another type fails with a ClassCastException.
	 */
	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			names.add(item instanceof StoreLabel ? ((StoreLabel) item).getTagName() : ((SalePromotion) item).getPromotionName());
		}
		return names;
	}

	private static String text(StoreHomeActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void storeHomeShowsLabelsCampaignsAndFilterCountsAndTheGrid() {
		StoreHomeActivity home = StoreScreens.openHome(StoreScreens.coffeeShop());

		// Six campaigns, and the four filter counts add up to them: 2 + 1 + 2 + 1 = 6.
		assertEquals("6", text(home, R.id.store_home_product_tab_counttext));
		assertEquals(List.of("全部", "咖啡", "甜点"),
				names(((Gallery) home.findViewById(R.id.store_home_category_gallery)).getAdapter()));
		Gallery promotions = home.findViewById(R.id.store_home_products_gallery);
		assertEquals(List.of("拿铁抛售", "下午茶闪购", "咖啡蛋糕套餐", "外滩店新品上市", "储值卡九折", "甜点任选"),
				names(promotions.getAdapter()));
		assertEquals("6", text(home, R.id.store_home_sellcampaign_filter_count));
		assertEquals("2", text(home, R.id.store_home_sellcampaign_select_dump_count));
		assertEquals("1", text(home, R.id.store_home_sellcampaign_select_flash_count));
		assertEquals("2", text(home, R.id.store_home_sellcampaign_select_special_count));
		assertEquals("1", text(home, R.id.store_home_sellcampaign_select_herald_count));

		// Choosing the label "甜点" shows the campaigns with a product under it.
		((Gallery) home.findViewById(R.id.store_home_category_gallery)).setSelection(2);
		// Filtering runs after the selection, so the test waits for the new count before reading
		// the names.
		Backend.await(() -> promotions.getCount() == 3);
		assertEquals(List.of("下午茶闪购", "咖啡蛋糕套餐", "甜点任选"), names(promotions.getAdapter()));

		// A campaign filter goes back to the label "全部" and lists that campaign type only.
		home.findViewById(R.id.store_home_sellcampaign_select_dump_layout).performClick();
		Backend.await(() -> promotions.getCount() == 2);
		assertEquals(List.of("拿铁抛售", "甜点任选"), names(promotions.getAdapter()));

		home.findViewById(R.id.store_home_gridview_button).performClick();
		Intent toGrid = shadowOf(home).getNextStartedActivity();
		assertEquals(PromotionGridActivity.class.getName(), toGrid.getComponent().getClassName());
		PromotionGridActivity grid = Robolectric.buildActivity(PromotionGridActivity.class, toGrid).setup().get();
		GridView cells = grid.findViewById(R.id.list_grid_item_gridview);
		// The grid starts with all six campaigns, the same as the home's total.
		Backend.await(() -> cells.getAdapter().getCount() == 6);
		assertEquals("2", ((TextView) grid.findViewById(R.id.grid_promotion_sellcampaign_select_dump_count)).getText().toString());
		// The grid's dump filter lists the dump campaigns of every label.
		grid.findViewById(R.id.grid_promotion_sellcampaign_select_dump_layout).performClick();
		// In the grid the dump filter gives the same two campaigns as on the home.
		Backend.await(() -> cells.getAdapter().getCount() == 2);
		assertEquals(List.of("拿铁抛售", "甜点任选"), names(cells.getAdapter()));

		// The coupon and chop card tabs count what they list.
		home.findViewById(R.id.store_home_coupon_tab_button).performClick();
		Gallery coupons = home.findViewById(R.id.store_home_coupon_gallery);
		Backend.await(() -> coupons.getCount() > 0);
		// Each tab's count text equals its gallery's item count once the gallery has loaded.
		assertEquals(String.valueOf(coupons.getCount()), text(home, R.id.store_home_coupon_tab_counttext));
		home.findViewById(R.id.store_home_chopcard_tab_button).performClick();
		Gallery chopCards = home.findViewById(R.id.store_home_chopcard_gallery);
		Backend.await(() -> chopCards.getCount() > 0);
		assertEquals(String.valueOf(chopCards.getCount()), text(home, R.id.store_home_chopcard_tab_counttext));
	}

	@Test
	public void aStoreWhoseCampaignsAllEndedOpensOnItsCoupons() throws Exception {
		StubServer server = Backend.start();
		// Every promotion that lists store 13 among its store ids gets an end_days of -1.0; the
		// test name says the campaigns have then ended.
		for (Map<String, Object> promotion : server.state().promotions()) {
			if (State.contains(promotion, "store_ids", 13L)) {
				promotion.put("end_days", -1.0);
			}
		}
		// The counts are fetched after the change, so the backend already reports zero campaigns.
		StoreAllContentCount counts = StoreService.getInstance().getStoreAllContentCount(102L, 13L, RuntimeEnvironment.getApplication());
		assertEquals(Integer.valueOf(0), counts.getSalePromotionCount());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreHomeActivity.class);
		intent.putExtra("store_main", StoreScreens.cinema());
		intent.putExtra("store_all_content_count", counts);
		// The home is built from the fetched counts, not through StoreScreens.openHome, so it
		// opens with a campaign count of zero.
		StoreHomeActivity home = Robolectric.buildActivity(StoreHomeActivity.class, intent).setup().get();

		Gallery coupons = home.findViewById(R.id.store_home_coupon_gallery);
		assertEquals(View.VISIBLE, coupons.getVisibility());
		// With no campaigns, the coupon gallery is shown and the campaign gallery is gone.
		assertEquals(View.GONE, home.findViewById(R.id.store_home_products_gallery).getVisibility());
		assertEquals("0", text(home, R.id.store_home_product_tab_counttext));
		Backend.await(() -> coupons.getCount() > 0);
	}
}
