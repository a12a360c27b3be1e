/*
 * Binds FailPayOrder rows for the activity's list and turns a button press into a background
 * payOrder call. The call's result comes back to PayHandler on the UI thread. For an Alipay order,
 * a success from the server only starts the Alipay client, whose reply returns to the same handler
 * as AlixId.RQF_PAY; an exchange is settled at once. Both paths share one ProgressDialog, which is
 * shown before the request and dismissed when the MSG_PAY_ORDER result arrives, and both ask the
 * activity to refresh the list on success.
 */
package com.drarolia.android.adapter;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.FailPayOrderActivity;
import com.drarolia.android.alipay.AlixId;
import com.drarolia.android.alipay.MobileSecurePayer;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.FailPayOrder;
import com.drarolia.android.entity.PayInfo;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.vo.PayOrderVO;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Rows of the unpaid orders: brand, time, order number, amount in yuan and starry points, and one
 * line per product of each promotion. The pay button pays the order through Alipay (buyType 2),
 * the exchange button with starry points (buyType 3), both through MarketService.payOrder. A
 * settled order leaves the list: the activity loads it again.
 */
public class FailPayOrderListAdapter extends BaseAdapter {

	/** payOrder buy types. */
	private static final int BUY_TYPE_ALIPAY = 2;
	private static final int BUY_TYPE_EXCHANGE = 3;
	/** payway of an Alipay payment: Alipay's mobile secure payment, the only pay way of the app. */
	private static final String PAY_WAY_ALIPAY = "1";

	/** msg.what of the payOrder result (in arg1, buy type in arg2); AlixId uses 1 and 2. */
	private static final int MSG_PAY_ORDER = 100;

	/**
	 * May be null: getCount then gives 0, and getItem and getView skip positions past its end.
	 */
	public ArrayList<FailPayOrder> list;
	private Context context;
	/**
	 * Supplies geoRemark for the request, isFinishing to skip UI work on a closing screen, and
	 * refreshFailPayOrderList after a payment.
	 */
	private FailPayOrderActivity activity;
	/**
	 * Passed through to the MarketService and AccountService calls.
	 */
	private Application application;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private ExecutorService exeService;
	/**
	 * One dialog serves all rows; it cannot be cancelled, so the user waits until the
	 * MSG_PAY_ORDER result dismisses it.
	 */
	private ProgressDialog progress;
	private PayHandler payHandler;

	public FailPayOrderListAdapter(Context context, ArrayList<FailPayOrder> list, FailPayOrderActivity activity,
			Application application) {
		this.context = context;
		this.list = list;
		this.activity = activity;
		this.application = application;
		inflater = LayoutInflater.from(context);
		imageLoader = new AsyncImageLoader();
		exeService = ThreadPoolHelper.getInstance().getPool();
		// Made here, on the UI thread, so the results are handled on it.
		payHandler = new PayHandler();

		progress = new ProgressDialog(context);
		progress.setTitle(R.string.loading);
		progress.setMessage(context.getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// A null list or a position at or past the end gives null instead of throwing.
		if (list != null && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A missing list, a position out of range or a null order returns convertView untouched,
		// which is null when no view was recycled.
		if (list != null && list.size() > position) {
			final FailPayOrder order = list.get(position);
			if (order != null) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.fail_pay_order_list_item, null);
				}
				TextView brandNameView = (TextView) convertView.findViewById(R.id.fail_pay_order_list_item_brandname);
				TextView createTimeView = (TextView) convertView.findViewById(R.id.fail_pay_order_list_item_createtime);
				View orderSNLayout = convertView.findViewById(R.id.fail_pay_order_list_item_ordersn_layout);
				TextView orderSNView = (TextView) convertView.findViewById(R.id.fail_pay_order_list_item_ordersn);
				TextView rmbView = (TextView) convertView.findViewById(R.id.fail_pay_order_list_item_rmb_view);
				TextView starryPointView = (TextView) convertView.findViewById(R.id.fail_pay_order_list_item_starrypoint_view);
				ViewGroup promotionLayout = (ViewGroup) convertView.findViewById(R.id.fail_pay_order_list_item_promotion_layout);
				Button payButton = (Button) convertView.findViewById(R.id.fail_pay_order_list_item_pay_button);
				Button exchangeButton = (Button) convertView.findViewById(R.id.fail_pay_order_list_item_exchange_button);

				brandNameView.setText(order.getBrandName());
				createTimeView.setText(AppTools.timestamp2StringForTime(order.getCreateTime()));
				// A blank or whitespace-only order number hides the whole number row instead of
				// showing an empty label.
				if (order.getOrderSN() != null && !"".equals(order.getOrderSN().trim())) {
					orderSNLayout.setVisibility(View.VISIBLE);
					orderSNView.setText(order.getOrderSN());
				} else {
					orderSNLayout.setVisibility(View.GONE);
				}
				// Rounded to fen first, so both labels use the same value; for example 12.345
				// shows as 12.35 yuan and 1235 starry points.
				Float amount = AppTools.formatMoneyFloat(order.getOrderAmount());
				if (amount != null) {
					rmbView.setText(amount + context.getString(R.string.yuan));
					starryPointView.setText(AppTools.rmbToStarryPoint(amount) + context.getString(R.string.xdb));
				} else {
					// A null amount clears both labels, which a recycled row would otherwise keep
					// from its previous order.
					rmbView.setText(null);
					starryPointView.setText(null);
				}

				// The product lines are rebuilt for every bind, as a recycled row holds another
				// order's lines.
				promotionLayout.removeAllViews();
				ArrayList<FailPayOrder.OrderPromotion> promotionList = order.getPromotionList();
				// Null promotions, promotions without products and null products are skipped; each
				// product of every promotion becomes its own line, with no promotion header.
				for (int i = 0; promotionList != null && i < promotionList.size(); i++) {
					FailPayOrder.OrderPromotion promotion = promotionList.get(i);
					if (promotion == null || promotion.getProductList() == null) {
						continue;
					}
					for (FailPayOrder.OrderProduct product : promotion.getProductList()) {
						if (product != null) {
							promotionLayout.addView(getProductView(product, parent));
						}
					}
				}

				// The listeners are set again on each bind, so the buttons of a recycled row act
				// on the order it now shows.
				payButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payOrder(order, BUY_TYPE_ALIPAY);
					}
				});
				exchangeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						payOrder(order, BUY_TYPE_EXCHANGE);
					}
				});
			}
		}
		return convertView;
	}

	private View getProductView(FailPayOrder.OrderProduct product, final ViewGroup parent) {
		View productView = inflater.inflate(R.layout.fail_pay_order_product_layout, null);
		ImageView imageView = (ImageView) productView.findViewById(R.id.fail_pay_order_product_image);
		TextView nameView = (TextView) productView.findViewById(R.id.fail_pay_order_product_name);
		TextView priceView = (TextView) productView.findViewById(R.id.fail_pay_order_product_price);
		TextView numDescView = (TextView) productView.findViewById(R.id.fail_pay_order_product_numdesc);

		nameView.setText(product.getProductName());
		if (product.getProductPrice() != null) {
			priceView.setText(product.getProductPrice() + context.getString(R.string.yuan));
		} else {
			priceView.setText(null);
		}
		// A null count is shown as 1.
		numDescView.setText("数量：" + (product.getProductNum() != null ? product.getProductNum() : 1));

		if (product.getProductImg() != null && !"".equals(product.getProductImg().trim())) {
			// The thumbnail is the "_60.jpg" size, as on the order confirmation rows. The tag lets
			// the callback find the view while it still shows this image.
			String url = product.getProductImg() + "_60.jpg";
			imageView.setTag(url);
			Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(url, imageView, 10,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							if (imageDrawable != null && parent != null) {
								ImageView imageViewByTag = imageUrl.equals(imageView.getTag()) ? imageView : null;
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			// A drawable returned at once is applied now; a null return leaves the image to the
			// callback.
			if (cachedDraw != null) {
				imageView.setImageDrawable(cachedDraw);
			}
		}
		return productView;
	}

	private void payOrder(FailPayOrder order, final int buyType) {
		final PayOrderVO vo = new PayOrderVO();
		vo.orderId = order.getOrderId();
		vo.buyType = buyType;
		// payWay is set only for Alipay; an exchange leaves it at the PayOrderVO default.
		if (buyType == BUY_TYPE_ALIPAY) {
			vo.payWay = PAY_WAY_ALIPAY;
		}
		// Every payment request carries the current location from the UserLocation singleton and
		// the activity's geoRemark.
		UserLocation location = UserLocation.getInstance();
		vo.latitude = location.getLatitude();
		vo.longitude = location.getLongitude();
		vo.positionRemark = activity.geoRemark;

		// Skipped when the activity is finishing, because PayHandler then drops the result and
		// would never dismiss the dialog.
		if (progress != null && !activity.isFinishing()) {
			progress.show();
		}
		// The Thread is used only as a Runnable: the pool calls its run method, and start is never
		// called.
		exeService.submit(new Thread() {
			public void run() {
				// Runs off the UI thread; PayHandler treats 0 as success and any other value as a
				// failure, for which it shows MarketService.errorMessage.
				int result = MarketService.getInstance().payOrder(vo, context, application);
				// arg1 carries the result and arg2 the buy type, so the handler knows which
				// follow-up to take.
				Message msg = payHandler.obtainMessage(MSG_PAY_ORDER, result, buyType);
				payHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Alipay order info for the order's pay info: the pay info id is the trade number and the
	 * amount the fee.
	 */
	private String getOrderInfo(PayInfo payInfo) {
		StringBuilder sb = new StringBuilder();
		sb.append("out_trade_no=\"").append(payInfo.getPayInfoId()).append("\"");
		sb.append("&subject=\"").append("订单支付").append("\"");
		sb.append("&body=\"").append(payInfo.getOrderSN() != null ? payInfo.getOrderSN() : "").append("\"");
		// Each value is wrapped in double quotes and the pairs are joined with &; for example a
		// pay info id 88 and a pay money of 12.5 give out_trade_no="88" and total_fee="12.5".
		sb.append("&total_fee=\"").append(payInfo.getPayMoney()).append("\"");
		return sb.toString();
	}

	class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity starts finishing are dropped, the dialog
			// dismiss included.
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_PAY_ORDER:
				if (progress != null) {
					progress.dismiss();
				}
				if (msg.arg1 == 0) {
					// An exchange is complete once the server call succeeds, while an Alipay order
					// has only become payable, so the Alipay client is started next.
					if (msg.arg2 == BUY_TYPE_EXCHANGE) {
						Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
						// The starry points were spent: read the balance again.
						new Thread() {
							public void run() {
								AccountService.getInstance().getAccountInfo(context, application);
							}
						}.start();
						activity.refreshFailPayOrderList();
					} else {
						// The order info is built from the PayInfo singleton, not from the row's
						// order; the Alipay reply comes back to payHandler with what set to
						// AlixId.RQF_PAY.
						boolean started = new MobileSecurePayer().pay(getOrderInfo(PayInfo.getInstance()), payHandler,
								AlixId.RQF_PAY, activity);
						if (!started) {
							Toast.makeText(context, "无法启动支付宝支付", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Waiter.alertErrorMessage(MarketService.errorMessage, context);
				}
				break;
			case AlixId.RQF_PAY:
				String result = (String) msg.obj;
				// Only a resultStatus of 9000 in the reply text counts as paid; any other status
				// or a null reply leaves the list as it is.
				if (result != null && result.contains("resultStatus={9000}")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					activity.refreshFailPayOrderList();
				} else {
					Toast.makeText(context, "订单尚未支付", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}
