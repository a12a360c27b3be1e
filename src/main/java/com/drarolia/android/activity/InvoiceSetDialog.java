/*
 * Builds a modal invoice-settings dialog for an order screen and writes the result back into the
 * calling activity's public invoiceVO. On construction it loads the existing invoice, or a default
 * set to delivery (1), into the title, region, address and zip fields, and lets the user switch
 * between delivery (1) and self pickup (0). A cascading province, city and area wheel picker reads
 * the AppConstant.Profile maps and writes tentative ids into the temp fields; only the picker's OK
 * button copies them into the committed province, city and area. Ensure validates the input,
 * builds a new InvoiceVO, hands it to the activity and asks it to refresh and recompute the total,
 * while cancel clears the activity's invoice instead.
 */
package com.drarolia.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.WheelTextAdapter;
import com.drarolia.android.common.AppConstant;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.vo.InvoiceVO;
import com.drarolia.android.wheel.widget.OnWheelChangedListener;
import com.drarolia.android.wheel.widget.OnWheelScrollListener;
import com.drarolia.android.wheel.widget.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Views and listeners are wired once in the constructor, so show() only displays the same Dialog
 * again with whatever state the last use left.
 */
public class InvoiceSetDialog {

	private Context context;
	/**
	 * Source and destination of the invoice: its invoiceVO is read on construction, replaced by
	 * ensure and set to null by cancel, and after either its setInvoiceData and computeTotalPrice
	 * are called.
	 */
	private OrderProductListActivity activity;
	private ExecutorService executor;
	// 弹出框
	private Dialog myDialog;
	// 关闭按钮
	private ImageView closeView;
	// 点击文本位置重定位
	private RelativeLayout parentView;
	// scrollView
	private ScrollView scrollView;

	// 配送方式布局
	private LinearLayout receiveWayLayout;

	/**
	 * Visible only while delivery is selected (isDeliver null or 1) and hidden for self pickup.
	 */
	private TextView costExplainView;
	// 送货方式-快递配送
	private TextView expressView;
	// 送货方式-自取
	private TextView selfPickUpView;
	// 发票抬头输入框
	private EditText invoiceTitleView;
	// 发票送货地址布局
	private LinearLayout addressLayout;
	// 发票送货点击区域
	private TextView addressClickView;
	// 送货地址输入框
	private EditText detailAddressView;
	// 邮政编码布局
	private LinearLayout zipCodeLayout;
	// 邮政编码输入框
	private EditText zipCodeView;
	// 温馨提示
	private TextView warmTipsView;
	// 取消按钮
	private Button cancleButton;
	// 确定按钮
	private Button ensureButton;
	// 省市区选择布局
	private LinearLayout choiceCityLayout;

	/**
	 * Commits the wheel selection through choiceCityOverButtonListener.
	 */
	private Button choiceCityOverButton;
	// 省级轮子
	private WheelView provinceWheelView;
	// 市级轮子
	private WheelView cityWheelView;
	// 区域轮子
	private WheelView areaWheelView;
	// 用户选择的是否是快递配送（1.是 0.否）
	private Integer isDeliver;
	// 发票抬头
	private String invoiceTitle;
	// 送货地址
	private String address;
	// 邮政编码
	private String zipCode;
	// 省Id
	private List<Integer> provinceIdList;
	// 城市Id对象
	private Map<Integer, List<Integer>> cityIdListMap;

	/**
	 * Province wheel adapter; show type 0 is used for provinces, 1 for cities and 2 for areas in
	 * this class.
	 */
	private WheelTextAdapter wheelProvinceAdapter;

	/**
	 * Tentative ids set as the wheels move, with "-1" meaning nothing chosen; they reach province,
	 * city and area only when the picker's OK button is pressed, so closing the picker any other
	 * way leaves the committed region as it was.
	 */
	private String tempProvinceId = "-1";
	private String tempCityId = "-1";
	private String tempAreaId = "-1";

	/**
	 * Committed region ids as strings, "-1" when unset; they are parsed from the VO range
	 * "province_city_area" and written back in the same form on ensure.
	 */
	private String province = "-1";
	private String city = "-1";
	private String area = "-1";

	private Toast toast;

	/**
	 * The context is used for resources, toasts and adapters, and the activity for reading and
	 * writing the invoice.
	 */
	public InvoiceSetDialog(Context context, OrderProductListActivity activity) {
		this.context = context;
		this.activity = activity;
		executor = ThreadPoolHelper.getInstance().getPool();
		initDialog();
	}

	/**
	 * Creates a centered, full-width, wrap-content dialog and looks up every view before
	 * setViewData uses them.
	 */
	private void initDialog() {
		myDialog = new Dialog(context, R.style.dialog);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		myDialog.setContentView(R.layout.invoice_set_dialog);
		myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// Every dismissal hides the region picker, so the next show() starts with it closed.
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				choiceCityLayout.setVisibility(View.GONE);
			}
		});

		closeView = (ImageView) myDialog
				.findViewById(R.id.invoice_set_dialog_close_img);
		parentView = (RelativeLayout) myDialog
				.findViewById(R.id.invoice_set_dialog_parent_layout);

		scrollView = (ScrollView) myDialog
				.findViewById(R.id.invoice_set_dialog_scrollview);

		receiveWayLayout = (LinearLayout) myDialog
				.findViewById(R.id.invoice_set_dialog_receiveway_layout);

		expressView = (TextView) myDialog
				.findViewById(R.id.invoice_set_dialog_express_clickview);
		selfPickUpView = (TextView) myDialog
				.findViewById(R.id.invoice_set_dialog_selfpickup_clickview);

		costExplainView = (TextView) myDialog
				.findViewById(R.id.invoice_set_dialog_costexplain);

		invoiceTitleView = (EditText) myDialog
				.findViewById(R.id.invoice_set_dialog_lookedup);

		addressLayout = (LinearLayout) myDialog
				.findViewById(R.id.invoice_set_dialog_address_layout);
		addressClickView = (TextView) myDialog
				.findViewById(R.id.invoice_set_dialog_address_clickview);
		detailAddressView = (EditText) myDialog
				.findViewById(R.id.invoice_set_dialog_detailaddress);

		zipCodeLayout = (LinearLayout) myDialog
				.findViewById(R.id.invoice_set_dialog_zipcode_layout);
		zipCodeView = (EditText) myDialog
				.findViewById(R.id.invoice_set_dialog_zipcode);

		warmTipsView = (TextView) myDialog
				.findViewById(R.id.invoice_set_dialog_warm_tips);
		cancleButton = (Button) myDialog
				.findViewById(R.id.invoice_set_dialog_cancle_button);
		ensureButton = (Button) myDialog
				.findViewById(R.id.invoice_set_dialog_ensure_button);

		choiceCityLayout = (LinearLayout) myDialog
				.findViewById(R.id.invoice_set_dialog_choice_city_layout);

		provinceWheelView = (WheelView) myDialog
				.findViewById(R.id.invoice_set_dialog_wheel_province);
		cityWheelView = (WheelView) myDialog
				.findViewById(R.id.invoice_set_dialog_wheel_city);
		areaWheelView = (WheelView) myDialog
				.findViewById(R.id.invoice_set_dialog_wheel_area);
		choiceCityOverButton = (Button) myDialog
				.findViewById(R.id.invoice_set_dialog_choice_city_ok_btn);

		// Index 0 is a -1 placeholder, so wheel position 0 means no province, and the real ids
		// follow in map iteration order.
		provinceIdList = Waiter.getEmptyList();
		provinceIdList.add(-1);
		cityIdListMap = new LinkedHashMap<Integer, List<Integer>>();

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();
			}
		});
		// Must run after all the findViewById calls above, because it fills and wires those views.
		setViewData();
	}

	/**
	 * Copies the invoice into the fields, then builds the id lists and the province wheel that the
	 * picker depends on.
	 */
	private void setViewData() {
		if (activity != null) {
			// Without an earlier invoice a default is created and stored on the activity right
			// away, with delivery chosen.
			if (activity.invoiceVO == null) {
				// 未设置过发票信息，使用默认值
				activity.invoiceVO = new InvoiceVO();
				activity.invoiceVO.setIsDeliverInvoice(1);
			}
			InvoiceVO invoiceVO = activity.invoiceVO;
			isDeliver = invoiceVO.getIsDeliverInvoice();
			invoiceTitle = invoiceVO.getInvoiceTitle();
			String range = invoiceVO.getRange();
			if (range != null) {
				// Splits the range on underscores, so "3_41_502" gives province 3, city 41 and
				// area 502; missing parts keep "-1" and parts past the third are ignored.
				String[] rangeArray = range.split("_");
				for (int i = 0; rangeArray != null && i < rangeArray.length; i++) {
					switch (i) {
					case 0:
						province = rangeArray[i];
						break;
					case 1:
						city = rangeArray[i];
						break;
					case 2:
						area = rangeArray[i];
						break;
					default:
						break;
					}
				}
			}
			address = invoiceVO.getAddress();
			zipCode = invoiceVO.getZipCode();

			invoiceTitleView.setText(invoiceTitle);
			// Needs the province, city and area parsed above to render the region label.
			setCityShowText();
			detailAddressView.setText(address);
			zipCodeView.setText(zipCode);
			changeView();
			setUpListener();
		}

		Map<Integer, String> provinceMap = AppConstant.Profile.provinces;
		// Appends the province ids after the -1 placeholder already in the list.
		provinceIdList = cityMapToList(provinceMap, provinceIdList);

		// For each province with a city map, stores a city id list that has -1 at index 0 followed
		// by the city ids; provinces without a map, the placeholder included, get no entry, so a
		// lookup for them returns null.
		for (int i = 0; i < provinceIdList.size(); i++) {
			Integer provinceId = provinceIdList.get(i);
			Map<Integer, String> cityMap = AppConstant.Profile.citys
					.get(provinceId);
			if (cityMap != null) {
				List<Integer> cityIdList = new ArrayList<Integer>();
				cityIdList.add(-1);
				cityIdList = cityMapToList(cityMap, cityIdList);
				cityIdListMap.put(provinceId, cityIdList);
			}
		}

		wheelProvinceAdapter = new WheelTextAdapter(context);
		wheelProvinceAdapter.setShowType(0);
		wheelProvinceAdapter.setShowIdList(provinceIdList);
		// Three visible rows are set for the province wheel.
		provinceWheelView.setVisibleItems(3);
		provinceWheelView.setViewAdapter(wheelProvinceAdapter);
		provinceWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changes during a drag are ignored and the scroll-finished handler rebuilds the
				// city wheel once, so the city wheel is not rebuilt for every item the drag
				// passes.
				if (!choiceWheelProvinceScrolling && provinceIdList != null
						&& provinceIdList.size() > newValue) {
					Integer provinceId = provinceIdList.get(newValue);
					if (provinceId != null) {
						updateCityWheel(provinceId);
					}
				}
			}
		});
		provinceWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				choiceWheelProvinceScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				choiceWheelProvinceScrolling = false;
				int index = provinceWheelView.getCurrentItem();
				if (provinceIdList != null && provinceIdList.size() > index) {
					Integer provinceId = provinceIdList.get(index);
					if (provinceId != null) {
						updateCityWheel(provinceId);
					}
				}
			}
		});
		// Starts on the -1 placeholder, meaning no province is chosen.
		provinceWheelView.setCurrentItem(0);
	}

	/**
	 * Displays the dialog built in the constructor.
	 */
	public void show() {
		myDialog.show();
	}

	/**
	 * Only null or 1 (delivery) and 0 (self pickup) change the layout; any other value leaves the
	 * views as they are.
	 */
	private void changeView() {
		if (isDeliver != null && isDeliver != 1) {
			if (isDeliver == 0) {
				costExplainView.setVisibility(View.GONE);
				receiveWayLayout
						.setBackgroundResource(R.drawable.btn_zengsong_r);
				expressView.setTextColor(context.getResources().getColor(
						R.color.white));
				selfPickUpView.setTextColor(context.getResources().getColor(
						R.color.black_3));
				addressLayout.setVisibility(View.GONE);
				zipCodeLayout.setVisibility(View.GONE);
				// Self pickup also closes an open region picker, since no address is needed.
				warmTipsView.setText(R.string.invoice_take_tips);

				choiceCityLayout.setVisibility(View.GONE);
			}
		} else {
			costExplainView.setVisibility(View.VISIBLE);
			receiveWayLayout
					.setBackgroundResource(R.drawable.btn_zengsong_l);
			expressView.setTextColor(context.getResources().getColor(
					R.color.black_3));
			selfPickUpView.setTextColor(context.getResources().getColor(
					R.color.white));
			addressLayout.setVisibility(View.VISIBLE);
			zipCodeLayout.setVisibility(View.VISIBLE);
			warmTipsView.setText(R.string.invoice_warm_tips);
		}
	}

	/**
	 * Wires the mode toggles, the picker's open and close behavior, and the cancel and ensure
	 * buttons.
	 */
	private void setUpListener() {
		expressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the mode already chosen does nothing.
				if (isDeliver == null || isDeliver != 1) {
					isDeliver = 1;
					changeView();
				}
			}
		});

		selfPickUpView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isDeliver == null || isDeliver != 0) {
					isDeliver = 0;
					changeView();
				}
			}
		});

		// The picker hides again when it loses focus (see the focus listener below), so giving it
		// focus here is what lets a later tap elsewhere close it.
		addressClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choiceCityLayout.setVisibility(View.VISIBLE);
				choiceCityLayout.requestFocus();
			}
		});

		// Taps on the background or the scroll area take focus from the picker, which hides it
		// through its focus listener.
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentView.requestFocus();
			}
		});

		scrollView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollView.requestFocus();
			}
		});

		choiceCityLayout
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean hasFocus) {
						if (!hasFocus) {
							choiceCityLayout.setVisibility(View.GONE);
						}
					}
				});
		choiceCityOverButton.setOnClickListener(choiceCityOverButtonListener);

		// Cancel discards the whole invoice, not just the edits, because the activity's invoiceVO
		// is set to null before the activity refreshes its display and total.
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity != null) {
					activity.invoiceVO = null;
					activity.setInvoiceData();
					activity.computeTotalPrice();
				}
				myDialog.dismiss();
			}
		});

		ensureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the check fails, checkInput has already shown a toast and the dialog stays
				// open.
				if (checkInput()) {
					// A fresh VO is built each time, so for self pickup the range, address and zip
					// code stay unset instead of keeping earlier values.
					InvoiceVO invoiceVO = new InvoiceVO();
					invoiceVO.setIsDeliverInvoice(isDeliver);
					invoiceVO.setInvoiceTitle(invoiceTitleView.getText()
							.toString());
					if (isDeliver != null && isDeliver == 1) {
						// 配送方式为快递配送，则要设置收货地址相关信息
						StringBuffer sb = new StringBuffer();
						// Province 3, city 41 and unset area give "3_41_-1", which setViewData
						// parses back into the same three fields.
						sb.append(province).append("_").append(city).append("_")
								.append(area);
						invoiceVO.setRange(sb.toString());
						invoiceVO.setAddress(detailAddressView.getText()
								.toString());
						invoiceVO
								.setZipCode(zipCodeView.getText().toString());
						// The jiangZheHu flag is true only when the committed province id string
						// is "8", "9" or "10".
						if ("8".equals(province) || "9".equals(province)
								|| "10".equals(province)) {
							invoiceVO.setJiangZheHu(true);
						} else {
							invoiceVO.setJiangZheHu(false);
						}
					}
					if (activity != null) {
						activity.invoiceVO = invoiceVO;
						activity.setInvoiceData();
						activity.computeTotalPrice();
					}
					myDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Checks the title first; for delivery it then checks that a province is set and the detail
	 * address is present, then the zip code. It shows a toast for the first empty field and
	 * returns false, and text of only spaces counts as empty. City and area may still be -1.
	 */
	private boolean checkInput() {
		boolean result = false;
		if (invoiceTitleView.getText().toString() == null
				|| "".equals(invoiceTitleView.getText().toString().trim())) {
			Toast.makeText(context, "发票抬头不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (isDeliver != null && isDeliver == 1) {
				if ("-1".equals(province)
						|| detailAddressView.getText().toString() == null
						|| "".equals(detailAddressView.getText().toString()
								.trim())) {
					Toast.makeText(context, "递送地址不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (zipCodeView.getText().toString() == null
							|| "".equals(zipCodeView.getText().toString()
									.trim())) {
						Toast.makeText(context, "邮政编码不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						result = true;
					}
				}
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Appends the map's keys to the given list in the map's iteration order and returns that same
	 * list; a null map leaves the list unchanged. Callers rely on this to keep a -1 placeholder
	 * they added at index 0.
	 */
	private List<Integer> cityMapToList(Map<Integer, String> map,
			List<Integer> list) {
		if (map != null) {
			Map<Integer, String> cityMap = map;
			Iterator<Map.Entry<Integer, String>> iter = cityMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, String> entry = iter.next();
				Integer key = entry.getKey();
				list.add(key);
			}
			return list;
		}
		return list;
	}

	/**
	 * Rebuilds the city wheel for the given province; choosing the -1 placeholder instead resets
	 * all three temp ids and empties both lower wheels.
	 */
	private void updateCityWheel(final Integer provinceId) {
		if (cityIdListMap != null) {
			if (provinceId != null && provinceId != -1) {
				tempProvinceId = provinceId.toString();
				// Null when the province has no city map; the listeners below then do nothing
				// because of their null checks.
				List<Integer> cityIdList = cityIdListMap.get(provinceId);
				final List<Integer> cityIdList_ = cityIdList;
				WheelTextAdapter wheelCityAdapter = new WheelTextAdapter(
						context);
				wheelCityAdapter.setShowType(1);
				wheelCityAdapter.setCurrentProvinceId(provinceId);
				wheelCityAdapter.setShowIdList(cityIdList);

				cityWheelView.setViewAdapter(wheelCityAdapter);
				// The old listeners hold the previous province's list, so they are removed before
				// the new ones are added; otherwise each province change would stack another pair.
				if (cityChangedListener != null) {
					cityWheelView.removeChangingListener(cityChangedListener);
				}
				if (cityScrollListener != null) {
					cityWheelView.removeScrollingListener(cityScrollListener);
				}
				cityWheelView
						.addChangingListener(cityChangedListener = new OnWheelChangedListener() {
							@Override
							public void onChanged(WheelView wheel, int oldValue,
									int newValue) {
								if (!choiceWheelCityScrolling
										&& cityIdList_ != null
										&& cityIdList_.size() > newValue) {
									Integer cityId = cityIdList_.get(newValue);
									updateAreaWheel(provinceId, cityId);
								}
							}
						});

				cityWheelView.addScrollingListener(cityScrollListener = new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {
						choiceWheelCityScrolling = true;
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						choiceWheelCityScrolling = false;
						int index = cityWheelView.getCurrentItem();
						if (cityIdList_ != null && cityIdList_.size() > index) {
							Integer cityId = cityIdList_.get(index);
							updateAreaWheel(provinceId, cityId);
						}
					}
				});
				// Moves the city wheel back to index 0, the -1 placeholder.
				cityWheelView.setCurrentItem(0);
			} else {
				tempProvinceId = "-1";
				tempCityId = "-1";
				tempAreaId = "-1";
				cityWheelView.setViewAdapter(null);
				areaWheelView.setViewAdapter(null);
			}
		} else {
			cityWheelView.setViewAdapter(null);
		}
	}

	/**
	 * Looks up areas by the key "provinceId_cityId", e.g. province 3 and city 41 give "3_41".
	 * Unlike the city list, the area list has no -1 placeholder, so index 0 is a real area, but
	 * tempAreaId stays -1 until the area wheel reports a change or a finished scroll.
	 */
	private void updateAreaWheel(Integer provinceId, Integer cityId) {
		if (provinceId != null && cityId != null) {
			tempProvinceId = provinceId.toString();
			tempCityId = cityId.toString();
			String areaKey = provinceId + "_" + cityId;
			Map<Integer, String> areaMap = AppConstant.Profile.areas
					.get(areaKey);
			final List<Integer> areaIdList = cityMapToList(areaMap,
					new ArrayList<Integer>());
			WheelTextAdapter wheelAreaAdapter = new WheelTextAdapter(context);
			wheelAreaAdapter.setShowType(2);
			wheelAreaAdapter.setCurrentProvinceId(provinceId);
			wheelAreaAdapter.setCurrentCityId(cityId);
			wheelAreaAdapter.setShowIdList(areaIdList);
			areaWheelView.setViewAdapter(wheelAreaAdapter);
			if (areaChangedListener != null) {
				areaWheelView.removeChangingListener(areaChangedListener);
			}
			if (areaScrollListener != null) {
				areaWheelView.removeScrollingListener(areaScrollListener);
			}
			// Reset before setCurrentItem(0) runs while no area listeners are attached, so that
			// call cannot set an area and the area stays unset until the user moves the wheel.
			tempAreaId = "-1";
			areaWheelView.setCurrentItem(0);

			areaWheelView.addChangingListener(areaChangedListener = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!choiceWheelAreaScrolling && areaIdList != null
							&& areaIdList.size() > newValue) {
						Integer areaId = areaIdList.get(newValue);
						if (areaId != null) {
							tempAreaId = areaId.toString();
						} else {
							tempAreaId = "-1";
						}
					}
				}
			});
			areaWheelView.addScrollingListener(areaScrollListener = new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					choiceWheelAreaScrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					choiceWheelAreaScrolling = false;
					int index = areaWheelView.getCurrentItem();
					if (areaIdList != null && areaIdList.size() > index) {
						Integer areaId = areaIdList.get(index);
						if (areaId != null) {
							tempAreaId = areaId.toString();
						} else {
							tempAreaId = "-1";
						}
					}
				}
			});
		}
	}

	/**
	 * True while a wheel is being dragged; the change listeners check these to skip intermediate
	 * positions.
	 */
	private boolean choiceWheelProvinceScrolling = false;
	private boolean choiceWheelCityScrolling = false;
	private boolean choiceWheelAreaScrolling = false;

	/**
	 * Kept so updateCityWheel and updateAreaWheel can remove the previous listeners before
	 * attaching new ones.
	 */
	private OnWheelChangedListener cityChangedListener;
	private OnWheelScrollListener cityScrollListener;
	private OnWheelChangedListener areaChangedListener;
	private OnWheelScrollListener areaScrollListener;

	/**
	 * Copies the tentative ids over the committed ones, refreshes the label and closes the picker;
	 * after setup this is the only place where the committed region changes.
	 */
	View.OnClickListener choiceCityOverButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			province = tempProvinceId;
			city = tempCityId;
			area = tempAreaId;
			setCityShowText();
			choiceCityLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Builds a tab-separated label from the committed ids and stops at the first level that is -1
	 * or has no name, so province A, city B and area -1 give "A\tB". When the province is unset it
	 * shows the prompt string instead.
	 */
	private void setCityShowText() {
		StringBuffer showText = new StringBuffer();
		if (province != null && !"-1".equals(province)) {
			String provinceName = AppConstant.Profile.provinces
					.get(new Integer(province));
			if (provinceName != null) {
				showText.append(provinceName);
				if (city != null && !"-1".equals(city)) {
					Map<Integer, String> cityMap = AppConstant.Profile.citys
							.get(new Integer(province));
					if (cityMap != null) {
						String cityName = cityMap.get(new Integer(city));
						if (cityName != null) {
							showText.append("\t" + cityName);
							if (area != null && !"-1".equals(area)) {
								String areaKey = new StringBuilder().append(
										province).append("_").append(city)
										.toString();
								Map<Integer, String> areaMap = AppConstant.Profile.areas
										.get(areaKey);
								if (areaMap != null) {
									String areaName = areaMap.get(new Integer(
											area));
									if (areaName != null) {
										showText.append("\t" + areaName);
									}
								}
							}
						}
					}
				}
			}
		} else {
			showText.append(context
					.getString(R.string.choice_province_city_area));
		}
		addressClickView.setText(showText);
	}
}
