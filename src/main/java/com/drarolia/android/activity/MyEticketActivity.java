/*
 * Shows the signed-in user's e-tickets in two switchable views: a flat list ordered by date and a
 * list grouped by brand, each narrowed by one of five filters. On creation it fills both adapters
 * from locally cached JSON, then starts a network refresh. The refresh runs two background tasks,
 * one per view, and a third task fetches the per-filter counts for the filter panel. The service
 * layer hands parsed results back through static lists on Eticket and MyEticketGroupByBrand, which
 * each task reads on the UI thread and then nulls. A blocking progress dialog opens when a refresh
 * starts and closes only after both list tasks have reported back, tracked by two completion
 * flags.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.EticketGroupByBrandAdapter;
import com.drarolia.android.adapter.EticketListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.MyEticketGroupByBrand;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.vo.EticketGroupVO;

import java.util.List;

public class MyEticketActivity extends Activity {
	/**
	 * Static flag checked in onResume; when it is true, the next resume of this activity clears it
	 * and runs one full refresh.
	 */
	public static boolean isRefresh = false;
	
	/**
	 * Values of showType; showViewData switches on them to decide which of the two lists is
	 * visible.
	 */
	public static final int SHOW_ETICKET_ORDER_BY_DATE = 1;
	public static final int SHOW_ETICKET_GROUP_BY_BRAND = 2;
	
	/**
	 * Values of filterType, in the same order as the filter items registered in setUpListener and
	 * as the strings chosen by switchFilterType, e.g. FILTER_EXPIRE (2) maps to "expire".
	 */
	public static final int FILTER_ALL = 			   0;
	public static final int FILTER_WILL_EXPIRE = 	   1;
	public static final int FILTER_EXPIRE = 		   2;
	public static final int FILTER_MY_AWARD = 		   3;
	public static final int FILTER_MY_RECEIVE = 	   4;

	// header 对应的内容
	private RelativeLayout parentLayout;
	private TextView orderByDateTab;
	private TextView groupByBrandTab;
	
	// 列表对应的内容 orderByDate
	private View orderByDateGroupView;
	private TextView orderByDateTitleView;
	private TextView orderByDateCountView;
	private ListView orderByDateListView;
	
	// 列表对应的内容 groupByBrand 
	private ListView groupByBrandListView;
	
	// 标题对应的内容
	private TextView topText;
	private Button leftButton;
	private Button rightButton;
	private ProgressBar rightLoadBar;
	private RelativeLayout topSelectLayaout;
	
	// 筛选项
	private LinearLayout filterLayout;
	private LinearLayout filterAllItem;
	private LinearLayout filterWillExpireItem;
	private LinearLayout filterExpireItem;
	private LinearLayout filterMyAwardItem;
	private LinearLayout filterMyReceiveItem;
	private TextView allNum;
	private TextView willExpireNum;
	private TextView expireNum;
	private TextView myAwardNum;
	private TextView myReceiveNum;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Starts as SHOW_ETICKET_ORDER_BY_DATE and is changed only by the two tab listeners.
	 * filterType below starts at FILTER_ALL and is changed only by FilterItemListener; it is read
	 * on the UI thread and also inside the background tasks through switchFilterType.
	 */
	private int showType = 1;
	// 筛选类型
	private int filterType = 0;
	
	/**
	 * Current contents of each view; refreshEticket and FilterItemListener reset them to
	 * Waiter.getEmptyList() before the tasks replace them with the fetched lists.
	 */
	private List<Eticket> eticketListOrderByDate;
	private List<MyEticketGroupByBrand> eticketListGroupByBrand;
	private EticketListAdapter eticketListAdapter;
	private EticketGroupByBrandAdapter eticketGroupByBrandAdapter;
	
	private AsyncImageLoader imageLoader;
	
	/**
	 * Last per-filter count result; stored only when getEticketGroupVO gets a non-null result,
	 * otherwise left as before.
	 */
	private EticketGroupVO eticketGroupVO;

	// 判断显示进度条之前，刷新数据是否结束
	private boolean isFreshOverForOrderByDateList = true;
	/**
	 * Both start true, so before any refresh closeProgressDialog is free to dismiss.
	 * refreshEticket sets both false, and each list task sets its own flag back to true in
	 * onPostExecute.
	 */
	private boolean isFreshOverForGroupByBrandList = true;
	
	/**
	 * Order matters here. setUpView must bind the views and create the adapters before setTopView
	 * and setUpListener touch them. The cached lists are loaded before showViewData, so the first
	 * frame shows local data while refreshEticket fetches fresh lists and getEticketGroupVO
	 * fetches the filter counts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_eticket_list);
		
		setUpView();
		
		setTopView();
		
		setUpListener();
		
		loadNativeEticketListOrderByDate();
		loadNativeEticketListGroupByBrand();
		
		showViewData();
		
		refreshEticket();
		getEticketGroupVO();
		// Logs a page view tagged with the current user id through the shared Google Analytics
		// tracker.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView/userId/"+User.getInstance().getId());

	}

	/**
	 * Reruns the refresh only when the static isRefresh flag was raised, resetting it first so one
	 * request causes one refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (isRefresh) {
			isRefresh = false;
			
			refreshEticket();
		}
	}
	
	/**
	 * Dismisses a still-open progress dialog before the window goes away, since a refresh task may
	 * still be running when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Binds every view field and creates one AsyncImageLoader shared by both adapters; both
	 * adapters start with a null list that the loaders and tasks fill later. Only the date list
	 * gets an item click listener. The progress dialog cannot be cancelled by back or by touching
	 * outside it, so it stays up until closeProgressDialog dismisses it.
	 */
	private void setUpView() {
		parentLayout = (RelativeLayout) findViewById(R.id.my_eticket_list_parent_layout);
		
		orderByDateTab = (TextView)findViewById(R.id.my_eticket_list_orderbydate_tab);
		groupByBrandTab = (TextView)findViewById(R.id.my_eticket_list_groupbybrand_tab);
		
		orderByDateGroupView = findViewById(R.id.my_eticket_list_orderbydate_groupview);
		orderByDateTitleView = (TextView)orderByDateGroupView.findViewById(R.id.eticket_list_group_title);
		orderByDateCountView = (TextView)orderByDateGroupView.findViewById(R.id.eticket_list_group_count);
		orderByDateListView = (ListView)orderByDateGroupView.findViewById(R.id.eticket_list_group_listview);
		
		groupByBrandListView = (ListView)findViewById(R.id.my_eticket_list_groupbybrand_listview);
		
		View topView = findViewById(R.id.my_eticket_list_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_panel_select_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_panel_select_button_right);
		topText = (TextView)topView.findViewById(R.id.top_panel_select_title);
		rightLoadBar = (ProgressBar)topView.findViewById(R.id.top_panel_select_progressBar_right);
		topSelectLayaout = (RelativeLayout)topView.findViewById(R.id.top_panel_select_selectlayout);
		
		imageLoader = new AsyncImageLoader();
		
		eticketListAdapter = new EticketListAdapter(this, null, imageLoader, orderByDateListView);
		orderByDateListView.setAdapter(eticketListAdapter);
		orderByDateListView.setOnItemClickListener(eticketItemClickListener);
		
		eticketGroupByBrandAdapter = new EticketGroupByBrandAdapter(this, null, imageLoader, groupByBrandListView);
		groupByBrandListView.setAdapter(eticketGroupByBrandAdapter);
		
		filterLayout = (LinearLayout)findViewById(R.id.my_eticket_list_filter_layout);
		filterAllItem = (LinearLayout)findViewById(R.id.my_eticket_list_filter_all_layout);
		filterWillExpireItem = (LinearLayout)findViewById(R.id.my_eticket_list_filter_willexpire_layout);
		filterExpireItem = (LinearLayout)findViewById(R.id.my_eticket_list_filter_expire_layout);
		filterMyAwardItem = (LinearLayout)findViewById(R.id.my_eticket_list_filter_my_award_layout);
		filterMyReceiveItem = (LinearLayout)findViewById(R.id.my_eticket_list_filter_my_receive_layout);
		allNum = (TextView)findViewById(R.id.my_eticket_list_filter_all_num);
		willExpireNum = (TextView)findViewById(R.id.my_eticket_list_filter_willexpire_num);
		expireNum = (TextView)findViewById(R.id.my_eticket_list_filter_expire_num);
		myAwardNum = (TextView)findViewById(R.id.my_eticket_list_filter_my_award_num);
		myReceiveNum = (TextView)findViewById(R.id.my_eticket_list_filter_my_receive_num);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getString(R.string.loading_data));	
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * 设置标题栏
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		// rightButton
		int dp_32 = AppTools.dip2px(this, 32.0F);
		// Sizes the refresh button at 32 by 31 dp with a 10 dp right margin, converted to pixels
		// for this screen's density. It is then pinned to the right edge and centred vertically in
		// the top panel.
		int dp_31 = AppTools.dip2px(this, 31.0F);
		int dp_10 = AppTools.dip2px(this, 10.0F);
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(
				dp_32, dp_31);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.setMargins(0, 0, dp_10, 0);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(paramsRight);
		rightButton
				.setBackgroundResource(R.drawable.btn_re);

		topText.setText(R.string.my_eticket);
	}
	
	/**
	 * Shows the date group view or the brand list according to showType and hides the other. In
	 * the date case the title is cleared unless the list is non-null and empty. It ends by
	 * recolouring the filter items and the top title for the current filterType.
	 */
	private void showViewData() {
		
		switch (showType) {
		case SHOW_ETICKET_ORDER_BY_DATE :
				orderByDateGroupView.setVisibility(View.VISIBLE);
				groupByBrandListView.setVisibility(View.GONE);
				if(eticketListOrderByDate == null || !eticketListOrderByDate.isEmpty()) {
					orderByDateTitleView.setText(null);
				}
			break;
		case SHOW_ETICKET_GROUP_BY_BRAND :
				orderByDateGroupView.setVisibility(View.GONE);
				groupByBrandListView.setVisibility(View.VISIBLE);
			break;
		}
		
		setFilterItemBgColor();
	}
	
	/**
	 * Each tab listener acts only when its tab is not already selected, so repeated taps neither
	 * redraw nor log another page view. The five filter items get FilterItemListener with indexes
	 * 0 to 4, matching the FILTER_ constants. The shared touch listener on the root layout and
	 * both lists hides the filter panel on any press.
	 */
	private void setUpListener() {
		
		orderByDateTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (showType != SHOW_ETICKET_ORDER_BY_DATE) {
					showType = SHOW_ETICKET_ORDER_BY_DATE;
					
					orderByDateTab.setBackgroundResource(R.drawable.dianzipiao_tab_true);
					groupByBrandTab.setBackgroundResource(R.drawable.dianzipiao_tab_false);
					
					showViewData();
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_dateOrderEvent/userId/"+User.getInstance().getId());
				}
			}
		});
		
		groupByBrandTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (showType != SHOW_ETICKET_GROUP_BY_BRAND) {
					showType = SHOW_ETICKET_GROUP_BY_BRAND;
					
					orderByDateTab.setBackgroundResource(R.drawable.dianzipiao_tab_false);
					groupByBrandTab.setBackgroundResource(R.drawable.dianzipiao_tab_true);

					showViewData();
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_brandOrderEvent/userId/"+User.getInstance().getId());
				}
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshEticket();
			}
		});
		
		topSelectLayaout.setOnClickListener(new TopSelectListener());
		
		filterAllItem.setOnClickListener(new FilterItemListener(0));
		filterWillExpireItem.setOnClickListener(new FilterItemListener(1));
		filterExpireItem.setOnClickListener(new FilterItemListener(2));
		filterMyAwardItem.setOnClickListener(new FilterItemListener(3));
		filterMyReceiveItem.setOnClickListener(new FilterItemListener(4));
		
		parentLayout.setOnTouchListener(closeFilterLayoutTouchListener);
		orderByDateListView.setOnTouchListener(closeFilterLayoutTouchListener);
		groupByBrandListView.setOnTouchListener(closeFilterLayoutTouchListener);
	}
	
	/**
	 * Hides the refresh button behind a spinner, then fetches the date-ordered list for the
	 * current filter off the UI thread. A result of 0 means success; any other value, or null,
	 * shows EticketService.errorMessage instead. On success the count label takes
	 * Eticket.getEticketDetailCount(). An empty or null list leaves the adapter empty and shows
	 * the no-ticket title.
	 */
	private void getMyEticketOrderByDate() {
		// 刷新
		rightButton.setVisibility(View.INVISIBLE);
		rightLoadBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				return EticketService.getInstance().getMyEticketOrderByDate(MyEticketActivity.this, switchFilterType(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				
				// Marks this half done before calling closeProgressDialog, which dismisses only
				// once the brand task has also set its flag; if this task finishes first, the
				// dialog stays open.
				isFreshOverForOrderByDateList = true;
				closeProgressDialog();
				rightLoadBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				
				if (result !=  null && result == 0) {
					orderByDateCountView.setText("总数："+Eticket.getEticketDetailCount());
					eticketListOrderByDate = Eticket.getEticketList();
					
					// 取出后将list置为null
					Eticket.setEticketList(null);
					
					if (eticketListOrderByDate != null && eticketListOrderByDate.size() > 0) {
						orderByDateTitleView.setText(null);
						// The adapter gets filterType as read now, at completion, not the value
						// switchFilterType read when the request ran.
						eticketListAdapter.list = eticketListOrderByDate;
						eticketListAdapter.filterType = filterType;
						eticketListAdapter.notifyDataSetChanged();
					}else {
						eticketListAdapter.list = eticketListOrderByDate;
						eticketListAdapter.notifyDataSetChanged();
						orderByDateTitleView.setText(R.string.this_type_have_not_eticket);
					}
				}else {
					Waiter.alertErrorMessage(EticketService.errorMessage, MyEticketActivity.this);
				}
			}
		}.execute();
	}
	
	/**
	 * Same flow as getMyEticketOrderByDate, but for the brand-grouped list. There is no count
	 * label, and an empty result is reported with a short toast rather than a title.
	 */
	private void getMyEticketGroupByBrand() {
		// 刷新
		rightButton.setVisibility(View.INVISIBLE);
		rightLoadBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				return EticketService.getInstance().getMyEticketGroupByBrand(MyEticketActivity.this, switchFilterType(), getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				
				// Sets only the brand flag; whichever of the two tasks finishes second is the one
				// whose closeProgressDialog call dismisses the dialog.
				isFreshOverForGroupByBrandList = true;
				closeProgressDialog();
				rightLoadBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				
				if (result !=  null && result == 0) {
					eticketListGroupByBrand = MyEticketGroupByBrand.getMyEticketList();
					
					// 取出后将list置为null
					MyEticketGroupByBrand.setMyEticketList(null);
					
					if (eticketListGroupByBrand != null && eticketListGroupByBrand.size() > 0) {
						eticketGroupByBrandAdapter.list = eticketListGroupByBrand;
						eticketGroupByBrandAdapter.filterType = filterType;
						eticketGroupByBrandAdapter.notifyDataSetChanged();
					}else {
						eticketGroupByBrandAdapter.list = eticketListGroupByBrand;
						eticketGroupByBrandAdapter.notifyDataSetChanged();
						Toast.makeText(MyEticketActivity.this, R.string.this_type_have_not_eticket, Toast.LENGTH_SHORT).show();
					}
				}else {
					Waiter.alertErrorMessage(EticketService.errorMessage, MyEticketActivity.this);
				}
			}
		}.execute();
	}
	
	/**
	 * Maps filterType to the filter string sent to the service. Any value outside the five
	 * constants keeps the default, which is the same string as FILTER_ALL. It is called from
	 * doInBackground, so it reads the field on the worker thread.
	 */
	private String switchFilterType() {
		String filterStr = "nouse";

		switch (filterType) {
		case FILTER_ALL :
			filterStr = "nouse";
			break;
		case FILTER_WILL_EXPIRE :
			filterStr = "willexpire";
			break;
		case FILTER_EXPIRE :
			filterStr = "expire";
			break;
		case FILTER_MY_AWARD :
			filterStr = "award";
			break;
		case FILTER_MY_RECEIVE :
			filterStr = "receive";
			break;
		}
		
		return filterStr;
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadNativeEticketListOrderByDate() {
		// Fills the date list from the JSON kept locally by NativeDataService, using the same
		// service parser that fills the static Eticket list. Nothing changes when no cache exists,
		// parsing returns non-zero, or the list is empty. Unlike the network path, the count label
		// here is the list size.
		NativeDataService nativeService = NativeDataService.getInstance();

		// 加载local的数据
		String eticketJson = nativeService.loadNativeEticketListOrderByDate(this);
		if (eticketJson != null) {

			int result = EticketService.getInstance()
					.parseMyEticketOrderByDate(eticketJson);

			if (result == 0) {
				eticketListOrderByDate = Eticket.getEticketList();
				// 取出后将list置为null
				Eticket.setEticketList(null);
				
				if (eticketListOrderByDate != null && eticketListOrderByDate.size() > 0) {
					orderByDateCountView.setText("总数："+eticketListOrderByDate.size());
					eticketListAdapter.list = eticketListOrderByDate;
					eticketListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 加载本地数据
	 */
	private void loadNativeEticketListGroupByBrand() {
		// Brand counterpart of loadNativeEticketListOrderByDate; a missing cache, a failed parse
		// or an empty list leaves the adapter's list as it was and shows no message.
		NativeDataService nativeService = NativeDataService.getInstance();

		// 加载local的数据
		String eticketJson = nativeService.loadNativeEticketListGroupByBrand(this);
		if (eticketJson != null) {

			int result = EticketService.getInstance()
					.parseMyEticketGroupByBrand(eticketJson);

			if (result == 0) {
				eticketListGroupByBrand = MyEticketGroupByBrand.getMyEticketList();
				// 取出后将list置为null
				MyEticketGroupByBrand.setMyEticketList(null);
				
				if (eticketListGroupByBrand != null && eticketListGroupByBrand.size() > 0) {
					eticketGroupByBrandAdapter.list = eticketListGroupByBrand;
					eticketGroupByBrandAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * 刷新
	 */
	private void refreshEticket() {
		// Both flags must be false before openProgressDialog, which shows the dialog only while
		// neither list has finished. The two fetches then run concurrently, and each sets its own
		// flag back to true.
		isFreshOverForOrderByDateList = false;
		isFreshOverForGroupByBrandList = false;
		
		openProgressDialog();
		
		Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT).show();
		
		// Resets the fields only; the adapters keep showing their previous lists until each task
		// replaces them.
		eticketListOrderByDate = Waiter.getEmptyList();
		eticketListGroupByBrand = Waiter.getEmptyList();
		
		getMyEticketOrderByDate();
		getMyEticketGroupByBrand();
	}
	
	/**
	 * Shows the dialog only if it is not already showing, the activity is not finishing, and both
	 * list refreshes are still pending.
	 */
	private void openProgressDialog() {
		if (progressDialog != null && !progressDialog.isShowing()
				&& this != null && !isFinishing()
				&& !isFreshOverForOrderByDateList && !isFreshOverForGroupByBrandList) {
			progressDialog.show();
		}
	}
	
	/**
	 * Dismisses only when both completion flags are true, so after refreshEticket the first task
	 * to finish leaves the dialog open and the second closes it. While the activity is finishing
	 * this does nothing, and onDestroy handles the dismissal.
	 */
	private void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()
				&& this != null && !isFinishing()
				&& isFreshOverForOrderByDateList && isFreshOverForGroupByBrandList) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 设置着色
	 */
	private void setFilterItemBgColor() {
		// Resets all five items to the black_3 colour, then highlights the selected one with
		// black_66 and sets the top title to that filter's name. An unknown filterType leaves
		// every item unhighlighted and the title unchanged.
		filterAllItem.setBackgroundColor(getResources().getColor(R.color.black_3));
		filterWillExpireItem.setBackgroundColor(getResources().getColor(R.color.black_3));
		filterExpireItem.setBackgroundColor(getResources().getColor(R.color.black_3));
		filterMyAwardItem.setBackgroundColor(getResources().getColor(R.color.black_3));
		filterMyReceiveItem.setBackgroundColor(getResources().getColor(R.color.black_3));
		
		switch (filterType) {
		case FILTER_ALL :
			filterAllItem.setBackgroundColor(getResources().getColor(R.color.black_66));
			topText.setText(R.string.my_eticket);
			break;
		case FILTER_WILL_EXPIRE :
			filterWillExpireItem.setBackgroundColor(getResources().getColor(R.color.black_66));
			topText.setText(R.string.will_expire);
			break;
		case FILTER_EXPIRE :
			filterExpireItem.setBackgroundColor(getResources().getColor(R.color.black_66));
			topText.setText(R.string.expire);
			break;
		case FILTER_MY_AWARD :
			filterMyAwardItem.setBackgroundColor(getResources().getColor(R.color.black_66));
			topText.setText(R.string.my_award);
			break;
		case FILTER_MY_RECEIVE :
			filterMyReceiveItem.setBackgroundColor(getResources().getColor(R.color.black_66));
			topText.setText(R.string.my_receive);
			break;
		}
	}
	
	/**
	 * 显示Filter layout
	 */
	private void showFilterLayout() {
		// Opens the filter panel and swaps the top selector background to suojin;
		// hiddenFilterLayout restores xila, so the background tracks whether the panel is open.
		filterLayout.setVisibility(View.VISIBLE);
		topSelectLayaout.setBackgroundResource(R.drawable.suojin);
	}
	
	/**
	 * 隐藏filter layout
	 */
	private void hiddenFilterLayout() {
		filterLayout.setVisibility(View.GONE);
		topSelectLayaout.setBackgroundResource(R.drawable.xila);
	}
	
	/**
	 * Fetches the number of tickets in each filter category off the UI thread. A null result
	 * changes nothing, and each negative count leaves its label as it was. A count of 5, for
	 * example, is shown as the left_bracket string, then 5, then the right_bracket string.
	 */
	private void getEticketGroupVO() {
		new AsyncTask<Void, Void, EticketGroupVO>() {
			@Override
			protected EticketGroupVO doInBackground(Void... arg0) {
				return EticketService.getInstance().getEticketGroupCount(getApplicationContext(), getApplication());
			}

			@Override
			protected void onPostExecute(EticketGroupVO result) {
				if (result != null) {
					eticketGroupVO = result;
					
					int noUseCount = eticketGroupVO.getNoUseCount();
					int willExpireCount = eticketGroupVO.getWillExpireCount();
					int expireCount = eticketGroupVO.getExpireCount();
					int myAwardCount = eticketGroupVO.getAward();
					int myReceiveCount = eticketGroupVO.getReceive();
					if (noUseCount >= 0) {
						allNum.setText(getString(R.string.left_bracket)+noUseCount+getString(R.string.right_bracket));
					}
					
					if (willExpireCount >= 0) {
						willExpireNum.setText(getString(R.string.left_bracket)+willExpireCount+getString(R.string.right_bracket));
					}
					
					if (expireCount >= 0) {
						expireNum.setText(getString(R.string.left_bracket)+expireCount+getString(R.string.right_bracket));
					}
					
					if (myAwardCount >= 0) {
						myAwardNum.setText(getString(R.string.left_bracket)+myAwardCount+getString(R.string.right_bracket));
					}
					
					if (myReceiveCount >= 0) {
						myReceiveNum.setText(getString(R.string.left_bracket)+myReceiveCount+getString(R.string.right_bracket));
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Subtracts the list's header view count from the click position before indexing the adapter's
	 * list. The detail screen opens only when that index is below the list size and the item is
	 * non-null; the Eticket goes to MyEticketDetailActivity as the extra named eticket.
	 */
	AdapterView.OnItemClickListener eticketItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View itemView, int position,
				long arg3) {
			
			int headerCount = orderByDateListView.getHeaderViewsCount();
			if (eticketListAdapter.list != null && eticketListAdapter.list.size() > (position-headerCount)) {
				Eticket eticket = eticketListAdapter.list.get(position - headerCount);
				
				if (eticket != null) {
					Intent intent = new Intent(MyEticketActivity.this, MyEticketDetailActivity.class);
					intent.putExtra("eticket", eticket);
					startActivity(intent);
					
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_itemClickEvent/dateOrderList/userId/"+User.getInstance().getId());
					
				}
			}
		}
		
	};
	
	/**
	 * Hides the filter panel on ACTION_DOWN and returns false so the touch is not consumed,
	 * letting the lists still scroll and take clicks.
	 */
	View.OnTouchListener closeFilterLayoutTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN : 
				// 点击非选项区域，收起选项栏
				hiddenFilterLayout();				
				break;
			}
			return false;
		}
	};
	
	/**
	 * Toggles the filter panel from the top selector: a visible panel is hidden, and any other
	 * visibility, GONE or INVISIBLE, shows it.
	 */
	class TopSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int visible = filterLayout.getVisibility();
			
			switch (visible) {
			case View.VISIBLE :
				hiddenFilterLayout();
				break;
				default :
					showFilterLayout();
			}
		}
		
	}
	
	/**
	 * Each instance holds the filter index it was registered with, shadowing the activity's field
	 * of the same name. A click stores that index on the activity, recolours the items and closes
	 * the panel. It then empties both adapters at once, so tickets from the previous filter
	 * disappear, and refreshes both lists behind the progress dialog.
	 */
	class FilterItemListener implements View.OnClickListener {

		int filterType;

		public FilterItemListener(int filterType) {
			this.filterType = filterType;
		}
		
		@Override
		public void onClick(View arg0) {
			
			MyEticketActivity.this.filterType = filterType;
			setFilterItemBgColor();
			hiddenFilterLayout();
			
			eticketListOrderByDate = Waiter.getEmptyList();
			eticketListGroupByBrand = Waiter.getEmptyList();
			
			eticketListAdapter.list = eticketListOrderByDate;
			eticketListAdapter.notifyDataSetChanged();
			
			
			eticketGroupByBrandAdapter.list = eticketListGroupByBrand;
			eticketGroupByBrandAdapter.notifyDataSetChanged();
			
			refreshEticket();
		}
	}
}
