/*
 * Builds the confirmation from the shared OrderProductListEntity singleton rather than from the
 * intent: setViewData decides isCanBuy and the invoice panel, then computeTotalPrice fills both
 * totals. The ensure button runs the checks, builds a CreateOrderVO on the UI thread and calls
 * createOrder on the pool. OrderHandler gets the result and, for Alipay, starts MobileSecurePayer
 * with itself as the target, so the pay result comes back to the same handler. A map manager kept
 * in the BMapApiApp application object feeds a listener that writes UserLocation and geoRemark,
 * which the order carries; onResume, onPause and onDestroy start, stop and release it.
 */
package com.drarolia.android.activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.drarolia.android.R;
import com.drarolia.android.adapter.OrderProductListAdapter;
import com.drarolia.android.alipay.AlixId;
import com.drarolia.android.alipay.MobileSecurePayer;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Account;
import com.drarolia.android.entity.OrderProductListEntity;
import com.drarolia.android.entity.PayInfo;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.map.BMapApiApp;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.vo.CreateOrderVO;
import com.drarolia.android.vo.InvoiceVO;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 订单确认
 * Shows the products MarketService.getProductListToBuy left in OrderProductListEntity, with the
 * total, and places the order through MarketService.createOrder: by starry point exchange
 * ("exchange", payment 3) or through Alipay ("alipay", payment 2). An Alipay order that is not paid
 * stays in the unpaid orders. Only Alipay orders may carry an invoice (InvoiceSetDialog), and only
 * when the brand supplies invoices.
 */
public class OrderProductListActivity extends ListActivity {

	/**
	 * Any other buyType, null included, is treated as an Alipay purchase, since every branch asks
	 * only isExchange.
	 */
	private static final String BUY_TYPE_EXCHANGE = "exchange";

	/** createOrder payment codes. */
	private static final int PAYMENT_ALIPAY = 2;
	private static final int PAYMENT_EXCHANGE = 3;
	/** payway of an Alipay order: Alipay's mobile secure payment, the only pay way of the app. */
	private static final int PAY_WAY_ALIPAY = 1;

	/** msg.what of the createOrder result (in arg1); AlixId uses 1 and 2. */
	private static final int MSG_CREATE_ORDER = 100;

	/**
	 * The invoice the user asked for; null for none. InvoiceSetDialog writes it.
	 */
	public InvoiceVO invoiceVO;
	/**
	 * False once a product of the order cannot be bought; OrderProductListAdapter clears it too.
	 */
	public boolean isCanBuy = true;

	private String buyType;
	/**
	 * comeFrom and showType are used only in the tracked page path; showType defaults to 0.
	 */
	private String comeFrom;
	/**
	 * Supplies the brand user id and the Alipay subject when the order entity lacks them, and the
	 * store id, which stays null without it.
	 */
	private StoreMain storeMain;
	private int showType;

	private ListView listView;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private TextView totalRMBView;
	private TextView totalXDBView;
	private View getInvoiceLayout;
	private TextView invoiceTypeView;
	private Button setInvoiceButton;
	private Button ensureButton;
	private ProgressDialog progress;

	private OrderProductListEntity orderEntity;
	private OrderProductListAdapter adapter;
	private AsyncImageLoader imageLoader;
	private ExecutorService exeService;
	private OrderHandler orderHandler;

	/**
	 * Null until the location or map listeners set it, and sent as it stands with the order.
	 */
	public String geoRemark;
	private BMapApiApp mapApp;
	/**
	 * The same instance is registered in onResume and removed in onPause, so it must not be
	 * replaced in between.
	 */
	private LocationListener mLocationListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_product_list);

		buyType = getIntent().getStringExtra("order_ensure_buytype");
		comeFrom = getIntent().getStringExtra("come_from");
		storeMain = (StoreMain) getIntent().getSerializableExtra("store_main");
		showType = getIntent().getIntExtra("show_type", 0);

		// Runs before the views are set up, so the map manager exists and the listener is built by
		// the time onResume registers it.
		initLocation();

		setUpView();
		setViewData();
		setUpListener();

		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/orderProductListView/comeFrom/" + comeFrom
				+ "/buyType/" + buyType + "/showType/" + showType);
	}

	private boolean isExchange() {
		return BUY_TYPE_EXCHANGE.equals(buyType);
	}

	private void setUpView() {
		listView = getListView();
		View topView = findViewById(R.id.order_product_list_top);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);

		totalRMBView = (TextView) findViewById(R.id.order_product_list_totalprice_rmb);
		totalXDBView = (TextView) findViewById(R.id.order_product_list_totalprice_xdb);
		getInvoiceLayout = findViewById(R.id.order_product_list_getinvoice_layout);
		invoiceTypeView = (TextView) findViewById(R.id.order_product_list_invoicetype);
		setInvoiceButton = (Button) findViewById(R.id.order_product_list_set_invoice_button);
		ensureButton = (Button) findViewById(R.id.order_product_list_ensurebutton);

		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("订单确认");
		ensureButton.setText(isExchange() ? "确认兑换" : "确认支付");

		progress = new ProgressDialog(this);
		progress.setTitle(R.string.loading);
		progress.setMessage(getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		imageLoader = new AsyncImageLoader();
		exeService = ThreadPoolHelper.getInstance().getPool();
		orderHandler = new OrderHandler();
	}

	private void setViewData() {
		orderEntity = OrderProductListEntity.getInstance();
		List<OrderProductListEntity.PromotionProduct> list = orderEntity.getShoppingcarList();

		// buy 0, for the whole order or for one of its products, means it cannot be bought. The
		// adapter clears isCanBuy as well when it shows such a row.
		isCanBuy = orderEntity.getBuy() == null || orderEntity.getBuy().intValue() != 0;
		// A null list skips the loop. One row with buy 0 is enough to block the order, and no row
		// sets the flag back to true; a null buy on the entity or on a row does not block it.
		for (int i = 0; list != null && i < list.size(); i++) {
			OrderProductListEntity.PromotionProduct item = list.get(i);
			if (item != null && item.getBuy() != null && item.getBuy().intValue() == 0) {
				isCanBuy = false;
			}
		}

		adapter = new OrderProductListAdapter(this, list, imageLoader, listView, this);
		setListAdapter(adapter);

		// Invoices go only with Alipay orders (createOrder sends them for payment 2 alone), and
		// only when the brand supplies them.
		if (!isExchange() && orderEntity.getSupplyDeliver() != null && orderEntity.getSupplyDeliver().intValue() == 1) {
			getInvoiceLayout.setVisibility(View.VISIBLE);
		} else {
			getInvoiceLayout.setVisibility(View.GONE);
			// The hidden panel also drops any invoice chosen before, so setInvoiceData shows none
			// and getCreateOrderVO sends none.
			invoiceVO = null;
		}
		// Called after the visibility decision so the labels match a cleared invoiceVO.
		setInvoiceData();
		computeTotalPrice();
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setInvoiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new InvoiceSetDialog(OrderProductListActivity.this, OrderProductListActivity.this).show();
			}
		});

		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ensureOrder();
			}
		});
	}

	/**
	 * An invoice counts only with a title: InvoiceSetDialog leaves an untitled InvoiceVO behind
	 * when it is closed without confirming.
	 */
	private boolean hasInvoice() {
		return invoiceVO != null && invoiceVO.getInvoiceTitle() != null
				&& !"".equals(invoiceVO.getInvoiceTitle().trim());
	}

	private boolean isDeliverInvoice() {
		// Only isDeliverInvoice equal to 1 means delivery; null or any other value is shown as a
		// picked-up invoice.
		return hasInvoice() && invoiceVO.getIsDeliverInvoice() != null
				&& invoiceVO.getIsDeliverInvoice().intValue() == 1;
	}

	/**
	 * Shows the invoice chosen, or none.
	 */
	public void setInvoiceData() {
		if (hasInvoice()) {
			if (isDeliverInvoice()) {
				invoiceTypeView.setText("快递发票：" + invoiceVO.getInvoiceTitle());
			} else {
				invoiceTypeView.setText("自取发票：" + invoiceVO.getInvoiceTitle());
			}
			setInvoiceButton.setText("修改发票");
		} else {
			invoiceTypeView.setText("不需要发票");
			setInvoiceButton.setText("需要发票");
		}
	}

	/**
	 * Sums the rows as the adapter prices them: a single product (isPackSale 0) is its first
	 * product's quantity times its price, a package is its quantity times the package price. The
	 * total is shown in yuan and in starry points (100 a yuan).
	 */
	public void computeTotalPrice() {
		List<OrderProductListEntity.PromotionProduct> list = orderEntity != null ? orderEntity.getShoppingcarList() : null;
		float totalPriceRMB = 0f;
		for (int i = 0; list != null && i < list.size(); i++) {
			OrderProductListEntity.PromotionProduct item = list.get(i);
			if (item == null) {
				continue;
			}
			// A null isPackSale counts as a package, so that row is priced by its own quantity and
			// price. For example, a single row whose first product is 2 at 5.5 plus a package row
			// of 1 at 20 gives 31 yuan.
			if (item.getIsPackSale() != null && item.getIsPackSale().intValue() == 0) {
				List<OrderProductListEntity.Product> productList = item.getProductList();
				// A single-product row without a first product adds nothing to the total.
				if (productList != null && productList.size() > 0 && productList.get(0) != null) {
					OrderProductListEntity.Product product = productList.get(0);
					totalPriceRMB = totalPriceRMB + AppTools.getTotalPrice(product.getQuantity(), product.getSellPrice());
				}
			} else {
				totalPriceRMB = totalPriceRMB + AppTools.getTotalPrice(item.getQuantity(), item.getSellPrice());
			}
		}
		// The starry point figure is derived from this rounded total, so the two labels agree.
		Float total = AppTools.formatMoneyFloat(totalPriceRMB);
		totalRMBView.setText(total + getString(R.string.yuan));
		totalXDBView.setText(AppTools.rmbToStarryPoint(total) + getString(R.string.xdb));
	}

	private void ensureOrder() {
		// Checked on the UI thread before anything is sent: a blocked product first, then, for
		// exchange only, a brand with support 0; a null support value lets the exchange go on.
		if (!isCanBuy) {
			Waiter.alertErrorMessage(isExchange() ? "订单中有不能兑换的商品" : "订单中有不能购买的商品", this);
			return;
		}
		if (isExchange() && orderEntity.getSupportStarryPoint() != null
				&& orderEntity.getSupportStarryPoint().intValue() == 0) {
			Waiter.alertErrorMessage("该商家不支持星点币兑换", this);
			return;
		}
		// Built here rather than in the worker because it reads the invoice panel's visibility,
		// and it is captured final for the worker.
		final CreateOrderVO vo = getCreateOrderVO();
		if (progress != null && !isFinishing()) {
			progress.show();
		}
		exeService.submit(new Thread() {
			public void run() {
				int result = MarketService.getInstance().createOrder(vo, OrderProductListActivity.this, getApplication());
				// createOrder's int result travels in arg1; the handler treats only 0 as success.
				Message msg = orderHandler.obtainMessage(MSG_CREATE_ORDER, result, 0);
				orderHandler.sendMessage(msg);
			}
		});
	}

	private CreateOrderVO getCreateOrderVO() {
		CreateOrderVO vo = new CreateOrderVO();
		// The order array is sent in its string form.
		vo.setBuyinfo(orderEntity.getOrderArray().toString());
		Long brandUserId = orderEntity.getBrandUserId();
		// The entity's brand user id wins, the store's is the fallback, and with both missing it
		// stays null.
		if (brandUserId == null && storeMain != null) {
			brandUserId = storeMain.getBrandUserId();
		}
		vo.setBrandUserId(brandUserId);
		vo.setStoreId(storeMain != null ? storeMain.getStoreId() : null);
		Account account = Account.getInstance();
		vo.setConsigneeName(account.getRealName());
		vo.setTel(account.getMobile());
		vo.setEmail(account.getEmail());
		UserLocation location = UserLocation.getInstance();
		vo.setLatitude(location.getLatitude());
		vo.setLongitude(location.getLongitude());
		vo.setPositionRemark(geoRemark);
		if (isExchange()) {
			vo.setPayment(PAYMENT_EXCHANGE);
		} else {
			vo.setPayment(PAYMENT_ALIPAY);
			vo.setPayway(PAY_WAY_ALIPAY);
			// Invoice fields go only when the panel is shown and a titled invoice exists; the
			// range, address and zip code go only for a delivered invoice.
			if (getInvoiceLayout.getVisibility() == View.VISIBLE && hasInvoice()) {
				vo.setIsDeliverInvoice(invoiceVO.getIsDeliverInvoice());
				vo.setInvoiceTitle(invoiceVO.getInvoiceTitle().trim());
				if (isDeliverInvoice()) {
					vo.setRange(invoiceVO.getRange());
					vo.setAddress(invoiceVO.getAddress());
					vo.setZipCode(invoiceVO.getZipCode());
				}
			}
		}
		return vo;
	}

	/**
	 * Alipay order info for the order's pay info: the pay info id is the trade number and the
	 * amount the fee.
	 */
	private String getOrderInfo(PayInfo payInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(payInfo.getPayInfoId()).append("\"");
		String subject = orderEntity.getBrandName();
		if (subject == null && storeMain != null) {
			subject = storeMain.getBrandName();
		}
		// The subject falls back from the entity's brand name to the store's and then to "订单"; the
		// body is the order SN, or empty.
		sb.append("&subject=\"").append(subject != null ? subject : "订单").append("\"");
		sb.append("&body=\"").append(payInfo.getOrderSN() != null ? payInfo.getOrderSN() : "").append("\"");
		sb.append("&total_fee=\"").append(payInfo.getPayMoney()).append("\"");
		return sb.toString();
	}

	class OrderHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CREATE_ORDER:
				// Dismissed only while the screen is not finishing, the same guard used before it
				// was shown.
				if (progress != null && !isFinishing()) {
					progress.dismiss();
				}
				// On exchange success, the account is reloaded on a plain thread started before
				// finish, so the reload goes on after the screen has closed.
				if (msg.arg1 == 0) {
					if (isExchange()) {
						Toast.makeText(OrderProductListActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
						// The starry points were spent: read the balance again.
						new Thread() {
							public void run() {
								AccountService.getInstance().getAccountInfo(OrderProductListActivity.this, getApplication());
							}
						}.start();
						finish();
					} else {
						// The pay order comes from the shared PayInfo singleton. If pay returns
						// false the screen still closes, because the order already exists and can
						// be paid later.
						boolean started = new MobileSecurePayer().pay(getOrderInfo(PayInfo.getInstance()), orderHandler,
								AlixId.RQF_PAY, OrderProductListActivity.this);
						if (!started) {
							Toast.makeText(OrderProductListActivity.this, "无法启动支付宝支付，订单可在“未支付订单”中继续支付",
									Toast.LENGTH_LONG).show();
							finish();
						}
					}
				} else {
					// A failed createOrder keeps the screen open with MarketService's message, so
					// the user can press the button again.
					Waiter.alertErrorMessage(MarketService.errorMessage, OrderProductListActivity.this);
				}
				break;
			case AlixId.RQF_PAY:
				// The order exists either way, so the screen closes: an unpaid order is paid later
				// from the unpaid orders.
				String result = (String) msg.obj;
				// Only a result string containing resultStatus 9000 counts as paid; null or any
				// other status shows the unpaid notice.
				if (result != null && result.contains("resultStatus={9000}")) {
					Toast.makeText(OrderProductListActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderProductListActivity.this, "订单尚未支付，可在“未支付订单”中继续支付",
							Toast.LENGTH_LONG).show();
				}
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager lives in the application object and onDestroy sets it to null, so every use
		// here checks it first.
		mapApp = (BMapApiApp) this.getApplication();
		if (mapApp.mBMapMan != null) {
			// Registering and starting here, and reversing both in onPause, keeps location updates
			// running only while this screen is in front.
			mapApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			mapApp.mBMapMan.start();
		}
	}

	@Override
	protected void onPause() {
		if (mapApp.mBMapMan != null) {
			mapApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mapApp.mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After this, the next screen that needs the shared manager finds null and must create it
		// again, as initLocation does.
		if (mapApp.mBMapMan != null) {
			mapApp.mBMapMan.destroy();
			mapApp.mBMapMan = null;
		}
		super.onDestroy();
	}

	private void initLocation() {
		//定位
		mapApp = (BMapApiApp) this.getApplication();
		// An existing manager is reused as it is; a new one gets coordinate type 0 and is
		// initialized with the application's key and mkGeneralListener.
		if (mapApp.mBMapMan == null) {
			mapApp.mBMapMan = new BMapManager(this.getApplication());
			mapApp.mBMapMan.getLocationManager().setLocationCoordinateType(0);
			mapApp.mBMapMan.init(mapApp.strKey, mkGeneralListener);
		}

		mLocationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				// A fix overwrites the shared UserLocation, whose coordinates getCreateOrderVO
				// sends with the order, and sets geoRemark to success.
				if (location != null) {
					UserLocation ul = UserLocation.getInstance();
					ul.setLatitude(location.getLatitude());
					ul.setLongitude(location.getLongitude());
					geoRemark = "定位成功";
				}
			}
		};
	}

	MKGeneralListener mkGeneralListener = new MKGeneralListener() {

		@Override
		public void onGetNetworkState(int arg0) {
			// Any network state callback marks the location as failed, whatever its argument.
			geoRemark = "定位失败";
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Error 200 marks a failure, but the geoAvailable check runs second, so a disabled
			// location overrides it with 禁止定位.
			if (iError == 200) {
				geoRemark = "定位失败";
			}
			// 判断是否禁止定位
			if (!Waiter.geoAvailable(OrderProductListActivity.this)) {
				geoRemark = "禁止定位";
			}
		}
	};
}
