/*
 * Shows the shopping cart of the one store passed in the intent, lets the user tick entries, shows
 * the ticked total, and turns the ticked entries into an order. onResume reloads the cart through
 * ShoppingCarService and takes the rows from ShoppingCar's static list. changeView then shows the
 * edit button, computes totals and only then attaches the buy and exchange listeners, so until a
 * load succeeds this class gives those buttons no click handler. Both buttons require login and go
 * through ensureOrder, which packs each ticked entry as "id_quantity" and asks MarketService for
 * the order product list; on success it opens OrderProductListActivity. The adapter's list and its
 * checkedMap, keyed by row position, are the state read by totals and ordering.
 */
package com.drarolia.android.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.adapter.ShoppingCarListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.OrderProductListEntity;
import com.drarolia.android.entity.ShoppingCar;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.vo.GetOrderProductListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCarActivity extends ListActivity {

	private ListView listView;
	private Button buyButton;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private TextView totalRMBView;
	private TextView totalXDBView;
	private ProgressDialog progress;
	/**
	 * Store taken from the "store_main" extra; its ids go into every request and analytics path,
	 * and it is passed on to the order screen.
	 */
	public StoreMain storeMain;
	public List<ShoppingCar> carList;

	private ShoppingCarListAdapter listAdapter;
	private Button exchangeButton;
	private ProgressBar rightLoadBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_car);

		storeMain = (StoreMain) this.getIntent().getSerializableExtra("store_main");

		setUpView();

		setTopView();

		setUpListener();
		
		
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storeHome/shoppingCarView/brandId/"
				+ storeMain.getBrandId() + "/storeId/" + storeMain.getStoreId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart is loaded on every resume, not only on creation, so it is fetched again
		// whenever this screen returns to the front.
		getCarData();
	}

	private void setUpView() {
		listView = getListView();
		totalRMBView = (TextView) findViewById(R.id.shopping_car_totalprice_rmb);
		totalXDBView = (TextView) findViewById(R.id.shopping_car_totalprice_xdb);
		buyButton = (Button) findViewById(R.id.shopping_car_buybutton);
		exchangeButton = (Button) findViewById(R.id.shopping_car_exchangebutton);

		View topView = findViewById(R.id.shopping_car_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
		rightLoadBar = (ProgressBar) topView.findViewById(R.id.top_progressBar_right);

		listAdapter = new ShoppingCarListAdapter(this, null, this, this.getApplication());
		listView.setAdapter(listAdapter);

		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage(getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

	}

	private void getCarData() {
		String uuid = NativeDataService.getInstance().loadNativeShoppingCarUUID(this);
		// Loading happens only with a store and either a logged-in user or a locally stored cart
		// UUID; otherwise the list stays empty and the buy buttons get no listener.
		if (storeMain != null && (Waiter.isLoginIn(getApplicationContext()) || (uuid != null))) {
			rightLoadBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, Integer>() {
				protected Integer doInBackground(Void... params) {
					return ShoppingCarService.getInstance().getShoppingCarListByStore(storeMain.getStoreId(), storeMain.getBrandUserId(), ShoppingCarActivity.this,
							ShoppingCarActivity.this.getApplication());
				}

				protected void onPostExecute(Integer result) {
					rightLoadBar.setVisibility(View.GONE);
					if (result != null && result.intValue() == 0) {
						carList = ShoppingCar.getShoppingCarList();
						// A null list leaves the previous rows and totals untouched.
						if (carList != null) {
							listAdapter.list = carList;
							listAdapter.notifyDataSetChanged();
							changeView();
						}
					} else {
						Waiter.alertErrorMessage(ShoppingCarService.errorMessage, ShoppingCarActivity.this);
					}
				}
			}.execute();
		}

	}

	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.btn_orange_ss_selector);
		rightButton.setText(R.string.edit);
		// The edit button stays hidden until changeView runs after the first successful load.
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("小店购物车");
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles the adapter's edit mode; the button text names the action the next tap
				// will take.
				if (listAdapter.isEdite) {
					listAdapter.isEdite = false;
					listAdapter.notifyDataSetChanged();
					rightButton.setText(R.string.edit);
				} else {
					listAdapter.isEdite = true;
					listAdapter.notifyDataSetChanged();
					rightButton.setText(R.string.done);
				}
			}
		});
	}

	private void changeView() {
		rightButton.setVisibility(View.VISIBLE);
		computeTotalPrice();
		buyButton.setOnClickListener(buyButtonListener);
		exchangeButton.setOnClickListener(exchangeButtonListener);
	}

	View.OnClickListener buyButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (Waiter.isLoginIn(getApplicationContext())) {
				alipay();
				Waiter.getGoogleAnalyticsTracker().trackPageView(
						"/android/shoppingCarView_buyEvent/brandId/" + storeMain.getBrandId() + "/storeId/"
								+ storeMain.getStoreId());
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShoppingCarActivity.this);
				Waiter.alertToLogin(ShoppingCarActivity.this, alertDialog, ShoppingCarActivity.this.getApplication());
			}
		}
	};

	View.OnClickListener exchangeButtonListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (Waiter.isLoginIn(getApplicationContext())) {
				exchange();
				Waiter.getGoogleAnalyticsTracker().trackPageView(
						"/android/shoppingCarView_exchangeEvent/brandId/" + storeMain.getBrandId() + "/storeId/"
								+ storeMain.getStoreId());
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ShoppingCarActivity.this);
				Waiter.alertToLogin(ShoppingCarActivity.this, alertDialog, ShoppingCarActivity.this.getApplication());
			}
		}
	};

	/**
	 * Public so the adapter side can trigger a recount. Each ticked row adds one amount: for
	 * promotionType 0 it is AppTools.getTotalPrice of the first product's quantity and price, and
	 * for any other type, including null, it is the promotion quantity and price. A row of type 0
	 * with no products adds nothing.
	 */
	public void computeTotalPrice() {
		List<ShoppingCar> carList = listAdapter.list;
		HashMap<Integer, Boolean> checkedMap = listAdapter.checkedMap;
		float totalPriceRMB = 0;
		for (int i = 0; carList != null && i < carList.size(); i++) {
			ShoppingCar car = carList.get(i);
			// checkedMap is keyed by row position; a missing key counts as not ticked.
			Boolean checked = checkedMap.get(i);
			if (checked != null && checked) {
				if (car.getPromotionType() != null && car.getPromotionType().intValue() == 0) {
					if (car.getProductList() != null && car.getProductList().size() > 0) {
						ShoppingCar.Product product = car.getProductList().get(0);
						float itemPrice = AppTools.getTotalPrice(product.getProductBuyNum(),
								product.getProductPrice());
						totalPriceRMB = totalPriceRMB + itemPrice;
					}
				} else {
					float itemPrice = AppTools.getTotalPrice(car.getPromotionBuyNum(), car.getPromotionPrice());
					totalPriceRMB = totalPriceRMB + itemPrice;
				}
			}
		}
		totalPriceRMB = AppTools.formatMoneyFloat(totalPriceRMB);
		totalRMBView.setText(totalPriceRMB + getString(R.string.yuan));
		// XDB is 100 times the rounded RMB total, so 28.5 yuan becomes 2850 before formatting;
		// intValue then drops any fraction for display.
		Float totalXDB = 100.0F * totalPriceRMB;
		totalXDB = AppTools.formatMoneyFloat(totalXDB);
		totalXDBView.setText(totalXDB.intValue() + getString(R.string.xdb));
	}

	private void exchange() {
		// Account info is fetched on a separate thread, and ensureOrder starts at once without
		// waiting for it.
		new Thread() {
			public void run() {
				AccountService.getInstance().getAccountInfo(ShoppingCarActivity.this, ShoppingCarActivity.this.getApplication());
			}
		}.start();
		ensureOrder("exchange");
	}

	private void alipay() {
		ensureOrder("alipay");
	}

	/**
	 * buyType ("exchange" or "alipay") is only forwarded to the order screen as
	 * "order_ensure_buytype".
	 */
	private void ensureOrder(final String buyType) {
		final HashMap<Integer, Boolean> checkedMap = listAdapter.checkedMap;
		final List<ShoppingCar> carList = this.carList;
		final ArrayList<String> scIds = new ArrayList<String>();
		if (carList != null) {
			for (int i = 0; i < carList.size(); i++) {
				if (checkedMap.get(i) != null && checkedMap.get(i)) {
					ShoppingCar car = carList.get(i);
					Long shoppingCarId = car.getShoppingCarId();
					// Falls back to quantity 1 when a type-0 entry has no usable first product.
					int buyNum = 1;
					if (car.getPromotionType() != null && car.getPromotionType().intValue() == 0) {
						if (car.getProductList() != null && car.getProductList().size() > 0
								&& car.getProductList().get(0)!=null) {
							buyNum = car.getProductList().get(0).getProductBuyNum();
						}
					} else {
						buyNum = car.getPromotionBuyNum();
					}
					// Each entry is sent as "shoppingCarId_buyNum"; cart id 1024 with quantity 3
					// gives "1024_3".
					scIds.add(shoppingCarId + "_" + buyNum);
				}
			}
			// With nothing ticked the user gets a message and no request is made.
			if (scIds.size() == 0) {
				Waiter.alertErrorMessage("您没有选择任何商品", this);
				return;
			}
			// The dialog is shown only while the activity is not finishing, since a dialog cannot
			// be shown on a window that is going away.
			if (progress != null && this != null && !isFinishing()) {
				progress.show();
			}
			new AsyncTask<Void, Void, Integer>() {
				protected Integer doInBackground(Void... params) {
					GetOrderProductListVO vo = new GetOrderProductListVO();
					if (scIds != null && scIds.size() > 0) {
						vo.setBrandUserId(storeMain.getBrandUserId());
						vo.setStoreId(storeMain.getStoreId());
						vo.setShoppingcarIds(scIds);
					}
					return MarketService.getInstance().getProductListToBuy(vo, 2,
							ShoppingCarActivity.this.getApplicationContext(), ShoppingCarActivity.this.getApplication());
				}

				protected void onPostExecute(Integer result) {
					if (progress != null && ShoppingCarActivity.this != null && !isFinishing()) {
						progress.dismiss();
					}
					// Success needs both a result of 0 and a non-null OrderProductListEntity
					// instance; either failure shows MarketService's error text.
					if (result != null && result.intValue() == 0) {
						OrderProductListEntity resultObj = OrderProductListEntity.getInstance();
						if (resultObj != null) {
							Intent intent = new Intent(ShoppingCarActivity.this, OrderProductListActivity.class);
							intent.putExtra("order_ensure_buytype", buyType);
							intent.putExtra("come_from", "shoppingcar");
							intent.putExtra("store_main", ShoppingCarActivity.this.storeMain);
							startActivity(intent);
							// The cart finishes after starting the order screen, so Back from
							// there does not return to it.
							ShoppingCarActivity.this.finish();
						} else {
							Waiter.alertErrorMessage(MarketService.errorMessage, ShoppingCarActivity.this);
						}
					} else {
						Waiter.alertErrorMessage(MarketService.errorMessage, ShoppingCarActivity.this);
					}
				}
			}.execute();
		} else {
			// A null carList means no cart load has succeeded yet.
			Waiter.alertErrorMessage("此购物车中没有任何商品", this);
		}
	}

}
