package com.drarolia.android.store;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;

import com.drarolia.android.R;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.testing.Backend;

import java.util.ArrayList;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Opens a seed store's home as a store row does: with the store and its counts fetched first. */
final class StoreScreens {
	private StoreScreens() {
	}

	/**
	 * Lets a gallery's selection reach its listener on layout, once, as on a device; Robolectric's
	 * own Gallery.setSelection would also call the listener at once, and the store home would load
	 * a label twice.
	 */
	static TestRule realGallerySelection() {
		return new ExternalResource() {
			@Override
			protected void before() {
				System.setProperty("robolectric.useRealSpinnerSelection", "true");
			}

			@Override
			protected void after() {
				System.clearProperty("robolectric.useRealSpinnerSelection");
			}
		};
	}

	/** Seed store 11 of brand 1 (brand user 101), as a store list row carries it. */
	static StoreMain coffeeShop() {
		String img = System.getProperty("drarolia.community.url") + "/img/";
		StoreMain store = new StoreMain();
		store.setStoreId(11L);
		store.setBrandId(1L);
		store.setBrandUserId(101L);
		store.setBrandName("星河咖啡");
		store.setStoreName("星河咖啡 人民广场店");
		store.setStoreAddress("南京西路100号");
		store.setBusinessHours("08:00-22:00");
		store.setIsOpen(1);
		store.setIsLiked(0);
		store.setDistance(0.5f);
		store.setPhone("021-63500011");
		store.setLatitude(31.2329);
		store.setLongitude(121.4752);
		store.setSmallLogo(img + "store11.png");
		ArrayList<String> images = new ArrayList<String>();
		images.add(img + "store11a");
		images.add(img + "store11b");
		store.setImageList(images);
		return store;
	}

	/** Seed store 13 of brand 2 (brand user 102). */
	static StoreMain cinema() {
		StoreMain store = coffeeShop();
		store.setStoreId(13L);
		store.setBrandId(2L);
		store.setBrandUserId(102L);
		store.setBrandName("光影影城");
		store.setStoreName("光影影城 徐家汇店");
		return store;
	}

	/** Taps the campaign named so in the store home's gallery; returns the product dialog it opens. */
	static Dialog openProduct(StoreHomeActivity home, String name) {
		Gallery promotions = home.findViewById(R.id.store_home_products_gallery);
		for (int i = 0; i < promotions.getCount(); i++) {
			if (name.equals(((SalePromotion) promotions.getAdapter().getItem(i)).getPromotionName())) {
				promotions.performItemClick(promotions.getAdapter().getView(i, null, promotions), i, i);
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no campaign " + name);
	}

	/** Waits for the campaign's details that the dialog asks for: they show the page's detail row. */
	static void awaitDetails(Dialog dialog) {
		View details = dialog.findViewById(R.id.salepromotion_product_item_productdetail_layout);
		Backend.await(() -> details.getVisibility() == View.VISIBLE);
	}

	/** The store home as StoreListAdapter opens it, once its promotions are on screen. */
	static StoreHomeActivity openHome(StoreMain store) {
		StoreAllContentCount counts = StoreService.getInstance().getStoreAllContentCount(
				store.getBrandUserId(), store.getStoreId(), RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreHomeActivity.class);
		intent.putExtra("store_main", store);
		intent.putExtra("store_all_content_count", counts);
		StoreHomeActivity home = Robolectric.buildActivity(StoreHomeActivity.class, intent).setup().get();
		Gallery promotions = home.findViewById(R.id.store_home_products_gallery);
		Backend.await(() -> promotions.getCount() > 0);
		return home;
	}
}
