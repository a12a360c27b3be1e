/*
 * Shows the user's stored-value cards in two views, one list by date and one grouped by brand, and
 * two tabs switch between them by changing only which view is visible. Both lists are fetched from
 * the server by two AsyncTasks. refreshStoreCard starts them on create, when the top-right button
 * is pressed, and on resume when isRefresh is set. Each task reads its result from a static holder
 * on the entity class, clears that holder, and hands the list to its adapter. Two completion flags
 * let the shared progress dialog open only when both fetches are pending and close only after both
 * have finished.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreCardGroupByBrandAdapter;
import com.drarolia.android.adapter.StoreCardListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.MyStoreCardGroupByBrand;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.EticketService;

import java.util.ArrayList;

/**
 * 说明：我的储值卡列表界面
 */
public class MyStoreCardActivity extends Activity {

	/** 显示：显示日期排序 */
	public static final int SHOW_ORDER_BY_DATE = 1;
	/** 显示：按品牌分组 */
	public static final int SHOW_GROUP_BY_BRAND = 2;
	/** 储值卡页面是否需要刷新 */
	public static boolean isRefresh = false;
	
	private TextView orderByDateTab;
	private TextView groupByBrandTab;
	
	private View orderByDateGroupView;
	private TextView orderByDateTitleView;
	private TextView orderByDateCountView;
	private ListView orderByDateListView;
	private ListView groupByBrandListView;
	
	/**
	 * Starts on the date view. The tab listeners change it, and showViewData reads it to pick
	 * which list is visible.
	 */
	private int showType = SHOW_ORDER_BY_DATE;
	
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private ProgressBar rightLoadBar;
	
	/**
	 * Each flag is true when its fetch is not running. refreshStoreCard clears both, and each
	 * task's onPostExecute sets its own flag back, so the dialog methods can tell when both
	 * fetches are done.
	 */
	private boolean isFreshOverForOrderByDateList = true;
	private boolean isFreshOverForGroupByBrandList = true;
	
	private ProgressDialog progressDialog;
	
	private AsyncImageLoader imageLoader;
	private StoreCardListAdapter storeCardListAdapter;
	private StoreCardGroupByBrandAdapter storeCardGroupByBrandAdapter;
	/**
	 * The activity's own references to the last fetched lists. A successful task points both this
	 * field and the adapter's list at the same object.
	 */
	private ArrayList<StoreCard> storeCardListOrderByDate;
	private ArrayList<MyStoreCardGroupByBrand> storeCardListGroupByBrand;
	
	/**
	 * 功能：页面加载时执行的方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_storecard_list); 
		setUpView();
		setTopView();
		setUpListener();
		loadNativeEticketListOrderByDate();
		loadNativeEticketListGroupByBrand();
		showViewData();
		refreshStoreCard();
		// Records a page view whose path carries the current user's id.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView/userId/"+User.getInstance().getId());
	}
	
	/**
	 * 功能：重新进入页面时按需刷新列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset before refreshing so that one request causes one refresh, not a
		// refresh on every later resume.
		if(MyStoreCardActivity.isRefresh) {
			MyStoreCardActivity.isRefresh = false;
			refreshStoreCard();
		}
	}

	/**
	 * Dismisses a progress dialog that is still showing before the window goes away, since Android
	 * reports a leaked window for a dialog left showing when its activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if(this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 功能：初始化页面控件
	 */
	private void setUpView() {
		orderByDateTab = (TextView)findViewById(R.id.my_storecard_list_orderbydate_tab);
		groupByBrandTab = (TextView)findViewById(R.id.my_storecard_list_groupbybrand_tab);
		
		orderByDateGroupView = findViewById(R.id.my_storecard_list_orderbydate_groupview);
		// The title, count and list views sit inside the date group view, so they are looked up on
		// it rather than on the activity layout.
		orderByDateTitleView = (TextView)orderByDateGroupView.findViewById(R.id.eticket_list_group_title);
		orderByDateCountView = (TextView)orderByDateGroupView.findViewById(R.id.eticket_list_group_count);
		orderByDateListView = (ListView)orderByDateGroupView.findViewById(R.id.eticket_list_group_listview);
		
		groupByBrandListView = (ListView)findViewById(R.id.my_storecard_list_groupbybrand_listview);
		
		View topView = findViewById(R.id.my_storecard_list_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		rightLoadBar = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
		
		imageLoader = new AsyncImageLoader();
		// Both adapters start with a null list and share one image loader. Each task later assigns
		// the adapter's list field directly and notifies the adapter.
		storeCardListAdapter = new StoreCardListAdapter(this, null, imageLoader, orderByDateListView);
		orderByDateListView.setAdapter(storeCardListAdapter);
		orderByDateListView.setOnItemClickListener(this.storeCardItemClickListener);
		
		storeCardGroupByBrandAdapter = new StoreCardGroupByBrandAdapter(this, null, imageLoader, groupByBrandListView);
		groupByBrandListView.setAdapter(storeCardGroupByBrandAdapter);
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.please_wait);
		progressDialog.setMessage(getString(R.string.loading_data));
		// The dialog cannot be cancelled by touch or back key, so it stays up until
		// closeProgressDialog sees both fetches finished.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}
	
	/**
	 * 功能：设置标题栏
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		// Sizes in dp are converted to pixels for this screen. This gives the refresh button a 32
		// by 31 dp box with a 10 dp right margin, aligned right and centred vertically in the top
		// bar.
		int width = AppTools.dip2px(this, 32);
		int height = AppTools.dip2px(this, 31);
		int marginRight = AppTools.dip2px(this, 10);
		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(width, height);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.setMargins(0, 0, marginRight, 0);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(paramsRight);
		rightButton.setBackgroundResource(R.drawable.btn_re);
		
		topText.setText(R.string.my_storecard);
	}
	
	/**
	 * 功能：根据页面显示类型切换列表显示
	 */
	private void showViewData() {
		switch(this.showType) {
			case MyStoreCardActivity.SHOW_ORDER_BY_DATE:
				// Only visibility changes here; both lists keep their adapters and data whichever
				// tab is shown.
				orderByDateGroupView.setVisibility(View.VISIBLE);
				groupByBrandListView.setVisibility(View.GONE);
				
				if(storeCardListOrderByDate == null || !storeCardListOrderByDate.isEmpty()) {
					orderByDateTitleView.setText(null);
				}
				
				break;
				
			case MyStoreCardActivity.SHOW_GROUP_BY_BRAND:
				orderByDateGroupView.setVisibility(View.GONE);
				groupByBrandListView.setVisibility(View.VISIBLE);
				
				break;
		}
	}
	
	/**
	 * 功能：初始化页面监听事件
	 */
	private void setUpListener() {
		orderByDateTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click on the tab already selected does nothing, so no repeated page view is
				// tracked.
				if(MyStoreCardActivity.this.showType != MyStoreCardActivity.SHOW_ORDER_BY_DATE) {
					MyStoreCardActivity.this.showType = MyStoreCardActivity.SHOW_ORDER_BY_DATE;
					orderByDateTab.setBackgroundResource(R.drawable.dianzipiao_tab_true);
					groupByBrandTab.setBackgroundResource(R.drawable.dianzipiao_tab_false);
					MyStoreCardActivity.this.showViewData();
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_dateOrderEvent/userId/"+User.getInstance().getId());
				}
			}
		});
		
		groupByBrandTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MyStoreCardActivity.this.showType != MyStoreCardActivity.SHOW_GROUP_BY_BRAND) {
					MyStoreCardActivity.this.showType = MyStoreCardActivity.SHOW_GROUP_BY_BRAND;
					orderByDateTab.setBackgroundResource(R.drawable.dianzipiao_tab_false);
					groupByBrandTab.setBackgroundResource(R.drawable.dianzipiao_tab_true);
					MyStoreCardActivity.this.showViewData();
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_brandOrderEvent/userId/"+User.getInstance().getId());
				}
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyStoreCardActivity.this.finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshStoreCard();
			}
		});
	}
	
	/**
	 * 功能：从服务器上获取按时间排序的储值卡列表
	 */
	private void getMyStoreCardOrderByDate() {
		// The refresh button is swapped for a spinner while loading. Both tasks restore the button
		// in onPostExecute, so it comes back as soon as the first of the two finishes.
		rightButton.setVisibility(View.INVISIBLE);
		rightLoadBar.setVisibility(View.VISIBLE);
		
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the UI thread. The service returns a status code and leaves the card
				// data in static fields of StoreCard.
				return EticketService.getInstance().getStoreCardOrderByDate(MyStoreCardActivity.this, MyStoreCardActivity.this.getApplication(), null, null);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// This fetch must be marked done before closing the dialog, because
				// closeProgressDialog dismisses only once both flags are true; so whichever task
				// finishes second closes it.
				MyStoreCardActivity.this.isFreshOverForOrderByDateList = true;
				MyStoreCardActivity.this.closeProgressDialog();
				
				rightLoadBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				// A status of 0 means success. Any other value, or null, shows the service's last
				// error message and leaves the adapter's list unchanged.
				if(result != null && result.intValue() == 0) {
					orderByDateCountView.setText("总数："+StoreCard.getStoreCardCount());
					
					storeCardListOrderByDate = StoreCard.getStoreCardList();
					// The static holder is cleared after taking the list, so from here on the list
					// is held by this activity and not left in the shared static field.
					StoreCard.setStoreCardList(null);
					storeCardListAdapter.list = storeCardListOrderByDate;
					storeCardListAdapter.notifyDataSetChanged();
					// A null or empty list puts the no-card text into the title view; otherwise
					// the title is cleared.
					if(storeCardListOrderByDate != null && storeCardListOrderByDate.size() > 0) {
						orderByDateTitleView.setText(null);
					} else {
						orderByDateTitleView.setText(R.string.none_storecard);
					}
				} else {
					Waiter.alertErrorMessage(EticketService.errorMessage, MyStoreCardActivity.this);
				}
			}
		};
		task.execute();
	}

	/**
	 * 功能：从服务器上获取按品牌分组的储值卡列表
	 */
	private void getMyStoreCardGroupByBrand() {
		rightButton.setVisibility(View.INVISIBLE);
		rightLoadBar.setVisibility(View.VISIBLE);
		
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				return EticketService.getInstance().getStoreCardGroupByBrand(MyStoreCardActivity.this, MyStoreCardActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				MyStoreCardActivity.this.isFreshOverForGroupByBrandList = true;
				MyStoreCardActivity.this.closeProgressDialog();
				
				rightLoadBar.setVisibility(View.GONE);
				rightButton.setVisibility(View.VISIBLE);
				if(result != null && result.intValue() == 0) {
					// Same hand-off as the date list: the grouped list is taken from the static
					// holder on MyStoreCardGroupByBrand, and the holder is then cleared.
					storeCardListGroupByBrand = MyStoreCardGroupByBrand.getMyStoreCardList();
					MyStoreCardGroupByBrand.setMyStoreCardList(null);
					storeCardGroupByBrandAdapter.list = storeCardListGroupByBrand;
					storeCardGroupByBrandAdapter.notifyDataSetChanged();
					// This view has no title text, so an empty result is reported with a short
					// toast instead.
					if(storeCardListGroupByBrand == null || storeCardListGroupByBrand.size() == 0) {
						Toast.makeText(MyStoreCardActivity.this, R.string.none_storecard, Toast.LENGTH_SHORT).show();
					}
				} else {
					Waiter.alertErrorMessage(EticketService.errorMessage, MyStoreCardActivity.this);
				}
			}
		};
		task.execute();
	}
	
	private void loadNativeEticketListOrderByDate() {
	}
	
	private void loadNativeEticketListGroupByBrand() {
	}
	
	/**
	 * 功能：刷新储值卡列表
	 */
	private void refreshStoreCard() {
		// Both flags must be false before openProgressDialog runs, because it shows the dialog
		// only when both fetches are pending.
		isFreshOverForOrderByDateList = false;
		isFreshOverForGroupByBrandList = false;
		openProgressDialog();
		Toast.makeText(this, R.string.refreshing, Toast.LENGTH_SHORT).show();
		// These fresh lists are not passed to the adapters. The adapters change only when a task
		// succeeds.
		storeCardListOrderByDate = new ArrayList<StoreCard>();
		storeCardListGroupByBrand = new ArrayList<MyStoreCardGroupByBrand>();
		// Each task updates its own flag and calls closeProgressDialog, so the dialog handling
		// does not depend on which task finishes first.
		getMyStoreCardOrderByDate();
		getMyStoreCardGroupByBrand();
	}
	
	/**
	 * 功能：储值卡列表点击响应事件
	 */
	AdapterView.OnItemClickListener storeCardItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count any header views of the list, so these are subtracted to get the
			// data index; with one header, position 3 maps to card index 2.
			int headerCount = MyStoreCardActivity.this.orderByDateListView.getHeaderViewsCount();
			if(MyStoreCardActivity.this.storeCardListAdapter.list != null && MyStoreCardActivity.this.storeCardListAdapter.list.size() > (position - headerCount)) {
				StoreCard storeCard = MyStoreCardActivity.this.storeCardListAdapter.list.get(position - headerCount);
				if(storeCard != null) { //查看储值卡详情
					Intent intent = new Intent(MyStoreCardActivity.this, MyStoreCardDetailActivity.class);
					// The card is passed as a serializable extra under the key that
					// MyStoreCardDetailActivity reads.
					intent.putExtra("store_card", storeCard);
					MyStoreCardActivity.this.startActivity(intent);
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_itemClickEvent/dateOrderList/userId/"+User.getInstance().getId());
				}
			}
		}
	};
	
	/**
	 * 功能：显示进度条
	 */
	private void openProgressDialog() {
		// Shows the dialog only if it is not already up, the activity is not finishing, and both
		// fetches are marked pending.
		if(this.progressDialog != null && !this.progressDialog.isShowing() && this != null && !this.isFinishing() 
				&& !this.isFreshOverForOrderByDateList && !this.isFreshOverForGroupByBrandList) {
			this.progressDialog.show();
		}
	}
	
	/**
	 * 功能：取消进度条
	 */
	private void closeProgressDialog() {
		if(this.progressDialog != null && this.progressDialog.isShowing() && this != null && !this.isFinishing() 
				&& this.isFreshOverForOrderByDateList && this.isFreshOverForGroupByBrandList) {
			this.progressDialog.dismiss();
		}
	}
}
