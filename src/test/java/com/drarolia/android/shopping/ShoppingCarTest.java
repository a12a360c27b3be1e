package com.drarolia.android.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.ShoppingCarActivity;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.vo.AddShoppingCarVO;
import com.drarolia.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Managing the shopping car, and the rules the car's checkout rests on. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCarTest {
	/** An amount as the screens show it, in yuan and in starry points. */
	static String yuan(String amount) {
		return amount + RuntimeEnvironment.getApplication().getString(R.string.yuan);
	}

	static String xdb(String points) {
		return points + RuntimeEnvironment.getApplication().getString(R.string.xdb);
	}
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** The seed's coffee store 11 (brand 1, brand user 101), as the store home hands it on. */
	static StoreMain coffeeStore() {
		return coffeeStore(11L);
	}

	static StoreMain coffeeStore(long storeId) {
		StoreMain store = new StoreMain();
		store.setStoreId(storeId);
		store.setBrandId(1L);
		store.setBrandUserId(101L);
		store.setBrandName("星河咖啡");
		return store;
	}

	/** The car of store 11 as the store home's car button opens it. */
	static ShoppingCarActivity openCar() {
		return openCar(11L);
	}

	static ShoppingCarActivity openCar(long storeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingCarActivity.class);
		intent.putExtra("store_main", coffeeStore(storeId));
		return Robolectric.buildActivity(ShoppingCarActivity.class, intent).setup().get();
	}

	/** Waits until the car shows rows rows (the edit button appears once a car has loaded). */
	static ListView awaitRows(ShoppingCarActivity car, int rows) {
		ListView list = car.getListView();
		Backend.await(() -> list.getAdapter().getCount() == rows
				&& car.findViewById(R.id.top_button_right).getVisibility() == View.VISIBLE);
		return list;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
	}

	private List<Map<String, Object>> carOfUser1() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>(server.state().list("shoppingcar"));
		items.removeIf(item -> !Long.valueOf(1).equals(item.get("user_id")));
		return items;
	}

	@Test
	public void manageTheCarOfAStore() {
		Backend.logIn("tester", "secret1");
		// A tiramisu of the dessert campaign joins the latte and the package, as the product dialog adds it.
		AddShoppingCarVO vo = new AddShoppingCarVO();
		vo.setBrandUserId(101L);
		vo.setStoreId(11L);
		vo.setPromotionId("508");
		vo.setPromotionPriductId("610");
		vo.setProductId(303L);
		vo.setNum(1);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0, ShoppingCarService.getInstance().addToShoppingCar(vo, app, app));
		ShoppingCarActivity car = openCar();
		ListView list = awaitRows(car, 3);
		assertEquals("拿铁", text(row(list, 0), R.id.shoppingcar_list_item_productname));
		assertEquals("2", text(row(list, 0), R.id.shoppingcar_list_item_buynum_text));
		assertEquals(yuan("36.0"), text(row(list, 0), R.id.shoppingcar_list_item_totalprice_rmb));
		assertEquals("咖啡蛋糕套餐", text(row(list, 1), R.id.shoppingcar_list_item_productname));
		assertEquals("拿铁\t\t饮品\t有效期30天\n芝士蛋糕\t\t甜点\t有效期30天",
				text(row(list, 1), R.id.shoppingcar_list_item_productdetail));
		assertEquals(yuan("105.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
		assertEquals(xdb("10500"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_xdb));

		// Untick the package, one more latte.
		click(row(list, 1), R.id.shoppingcar_list_item_checkbox);
		assertEquals(yuan("60.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
		View latte = row(list, 0);
		click(latte, R.id.shoppingcar_list_item_plus_view);
		assertEquals("3", text(latte, R.id.shoppingcar_list_item_buynum_text));
		assertEquals(yuan("54.0"), text(latte, R.id.shoppingcar_list_item_totalprice_rmb));
		assertEquals(yuan("78.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
		assertEquals(xdb("7800"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_xdb));

		// Edit shows the delete buttons; deleting the package leaves the latte and the tiramisu, each still ticked.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.shoppingcar_list_item_deletebutton).getVisibility());
		car.findViewById(R.id.top_button_right).performClick();
		View pack = row(list, 1);
		assertEquals(View.VISIBLE, pack.findViewById(R.id.shoppingcar_list_item_deletebutton).getVisibility());
		click(pack, R.id.shoppingcar_list_item_deletebutton);
		Backend.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, carOfUser1().size());
		assertEquals(1701L, carOfUser1().get(0).get("id"));
		assertEquals("提拉米苏", text(row(list, 1), R.id.shoppingcar_list_item_productname));
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.shoppingcar_list_item_checkbox)).isChecked());
		assertEquals(yuan("78.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
	}

	@Test
	public void aPackageAt9Point9CostsItsFullPoints() {
		Backend.logIn("tester", "secret1");
		server.state().promotion(503L).put("sell_price", 9.9);
		ListView list = awaitRows(openCar(), 2);
		assertEquals(xdb("990"), text(row(list, 1), R.id.shoppingcar_list_item_totalprice_xdb));
	}

	@Test
	public void nothingTickedOrAnEmptyCarSendsNoOrder() {
		Backend.logIn("tester", "secret1");
		ShoppingCarActivity car = openCar();
		ListView list = awaitRows(car, 2);
		click(row(list, 0), R.id.shoppingcar_list_item_checkbox);
		click(row(list, 1), R.id.shoppingcar_list_item_checkbox);
		assertEquals(yuan("0.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
		car.findViewById(R.id.shopping_car_exchangebutton).performClick();
		assertEquals("您没有选择任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(car).getNextStartedActivity());

		// The car of the brand's other store holds nothing: it loads empty and has nothing to order either.
		ShoppingCarActivity empty = openCar(12L);
		awaitRows(empty, 0);
		assertEquals(xdb("0"), text(empty.getWindow().getDecorView(), R.id.shopping_car_totalprice_xdb));
		empty.findViewById(R.id.shopping_car_buybutton).performClick();
		assertEquals("您没有选择任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void quantityStaysWithinTheItemsBounds() {
		Backend.logIn("tester", "secret1");
		ShoppingCarActivity car = openCar();
		ListView list = awaitRows(car, 2);
		// The latte (promotion product 601) is bought 1 to 5 at a time, the package 1 to 3.
		View latte = row(list, 0);
		for (int i = 0; i < 3; i++) {
			click(latte, R.id.shoppingcar_list_item_minus_view);
		}
		assertEquals("1", text(latte, R.id.shoppingcar_list_item_buynum_text));
		assertEquals(yuan("18.0"), text(latte, R.id.shoppingcar_list_item_totalprice_rmb));
		for (int i = 0; i < 6; i++) {
			click(latte, R.id.shoppingcar_list_item_plus_view);
		}
		assertEquals("5", text(latte, R.id.shoppingcar_list_item_buynum_text));
		View pack = row(list, 1);
		for (int i = 0; i < 4; i++) {
			click(pack, R.id.shoppingcar_list_item_plus_view);
		}
		assertEquals("3", text(pack, R.id.shoppingcar_list_item_buynum_text));
		assertEquals(yuan("225.0"), text(car.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
	}

	@Test
	public void aGuestCarLoadsByItsUuidAndJoinsTheUsersCarAtLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// Nobody has logged in on this device (as after a log out, no user is held in memory).
		User.setUser(null);
		// A guest who never added anything: the car asks the server nothing, and its buttons do nothing.
		ShoppingCarActivity none = openCar();
		ShadowToast.reset();
		none.findViewById(R.id.shopping_car_buybutton).performClick();
		assertEquals(View.INVISIBLE, none.findViewById(R.id.top_button_right).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());

		// The guest puts one latte into the car, as the product dialog does.
		AddShoppingCarVO vo = new AddShoppingCarVO();
		vo.setBrandUserId(101L);
		vo.setStoreId(11L);
		vo.setPromotionId("501");
		vo.setPromotionPriductId("601");
		vo.setProductId(301L);
		vo.setNum(1);
		assertEquals(0, ShoppingCarService.getInstance().addToShoppingCar(vo, app, app));
		String uuid = NativeDataService.getInstance().loadNativeShoppingCarUUID(app);
		assertNotNull(uuid);

		ShoppingCarActivity guest = openCar();
		ListView list = awaitRows(guest, 1);
		assertEquals("1", text(row(list, 0), R.id.shoppingcar_list_item_buynum_text));
		guest.findViewById(R.id.shopping_car_buybutton).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(prompt);
		assertEquals(app.getString(R.string.no_login), shadowOf(prompt).getMessage().toString());

		// Logged in, the car shows the user's items with the guest's latte added to the user's two.
		Backend.logIn("tester", "secret1");
		ShoppingCarActivity user = openCar();
		list = awaitRows(user, 2);
		assertEquals("3", text(row(list, 0), R.id.shoppingcar_list_item_buynum_text));
		assertEquals(yuan("99.0"), text(user.getWindow().getDecorView(), R.id.shopping_car_totalprice_rmb));
		assertNull(NativeDataService.getInstance().loadNativeShoppingCarUUID(app));
		assertTrue(server.state().list("shoppingcar").stream().noneMatch(item -> uuid.equals(item.get("uuid"))));
	}
}
