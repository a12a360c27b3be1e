/*
 * Shows three tabbed lists (e-tickets, coupons and store cards) for the store in the StoreMainVO
 * extra. showType names the open tab; showHiddenListView makes the tab backgrounds and group
 * visibility match it, and refreshListView reloads only that tab. Each load runs an AsyncTask that
 * calls a service for a status code; on 0, onPostExecute reads the list from a static getter on
 * the entity class, sets that static to null and gives the list to the adapter. startLoading and
 * completeLoading swap the refresh button for a progress bar. Other code can set the static
 * isRefresh so the open tab reloads on the next resume.
 */
package com.drarolia.android.activity;

import android.app.Activity;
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

import com.drarolia.android.R;
import com.drarolia.android.adapter.EticketListAdapter;
import com.drarolia.android.adapter.MyCouponListForStorePocketAdapter;
import com.drarolia.android.adapter.StoreCardListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.service.CouponService;
import com.drarolia.android.service.EticketService;
import com.drarolia.android.vo.StoreMainVO;

import java.util.List;

public class StorePocketActivity extends Activity{
	
	/**
	 * These tab ids are the values of showType and the cases of both switches.
	 */
	public static final int SHOW_ETICKET_LIST = 0;
	public static final int SHOW_COUPON_LIST = 1;
	public static final int SHOW_STORECARD_LIST = 2;
	
	/**
	 * The e-ticket tab is open first, so the first load fetches e-tickets.
	 */
	private int showType = SHOW_ETICKET_LIST;
	
	private View eticketGroupView;
	private View couponGroupView;
	private View storeCardGroupView;
	private ListView eticketListView;
	private ListView couponListView;
	private ListView storeCardListView;
	
	private TextView eticketTabView;
	private TextView couponTabView;
	private TextView storeCardTabView;
	
	private TextView eticketGroupTitle;
	private TextView eticketGroupCount;
	private TextView couponGroupTitle;
	private TextView couponGroupCount;
	private TextView storeCardGroupTitle;
	private TextView storeCardGroupCount;
	
	private StoreMainVO storeMainVO;
	private TextView brandNameView;
	private TextView storeNameView;
	
	private AsyncImageLoader imageLoader;

	private EticketListAdapter eticketListAdapter;
	private List<Eticket> eticketList;
	
	private MyCouponListForStorePocketAdapter couponListAdapter;
	private List<Coupon> couponList;
	
	private StoreCardListAdapter storeCardListAdapter;
	
	private Button leftButton;

	private Button rightButton;
	
	private TextView topText;

	private ProgressBar rightProgressBar;
	
	/**
	 * Public and static so other screens can request a reload; onResume reads it and clears it.
	 */
	public static boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pocket);
		// With no VO nothing is loaded or tracked, and every get*List method returns early.
		this.storeMainVO = (StoreMainVO)getIntent().getSerializableExtra("store_main_vo");
		
		setUpView();
		
		setViewData();
		
		setUpListener();
		
		if (this.storeMainVO != null){
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storePocket/brandId/"+
														this.storeMainVO.getBrandId()+"/storeId/"+
														this.storeMainVO.getStoreId());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh){
			// Cleared before the reload so one request triggers only one refresh.
			isRefresh = false;
			refreshListView();
		}
	};
	
	private void setUpView(){
		eticketGroupView = findViewById(R.id.store_pocket_eticket_listview_group);
		couponGroupView = findViewById(R.id.store_pocket_coupon_listview_group);
		this.storeCardGroupView = findViewById(R.id.store_pocket_storecard_listview_group);
		// All three groups use the same child ids, so each lookup is scoped to its group view; a
		// lookup on the activity could not tell them apart.
		eticketListView = (ListView)eticketGroupView.findViewById(R.id.eticket_list_group_listview);
		couponListView = (ListView)couponGroupView.findViewById(R.id.eticket_list_group_listview);
		this.storeCardListView = (ListView)this.storeCardGroupView.findViewById(R.id.eticket_list_group_listview);
		eticketGroupTitle = (TextView)eticketGroupView.findViewById(R.id.eticket_list_group_title);
		eticketGroupCount = (TextView)eticketGroupView.findViewById(R.id.eticket_list_group_count);
		couponGroupTitle = (TextView)couponGroupView.findViewById(R.id.eticket_list_group_title);
		couponGroupCount = (TextView)couponGroupView.findViewById(R.id.eticket_list_group_count);
		this.storeCardGroupTitle = (TextView)this.storeCardGroupView.findViewById(R.id.eticket_list_group_title);
		this.storeCardGroupCount = (TextView)this.storeCardGroupView.findViewById(R.id.eticket_list_group_count);
		this.brandNameView = (TextView)findViewById(R.id.store_pocket_brandname);
		this.storeNameView = (TextView)findViewById(R.id.store_pocket_storename);
		this.eticketTabView = (TextView)findViewById(R.id.store_pocket_eticket_tab);
		this.couponTabView = (TextView)findViewById(R.id.store_pocket_coupon_tab);
		this.storeCardTabView = (TextView)findViewById(R.id.store_pocket_storecard_tab);
		View topLayout = findViewById(R.id.store_pocket_top_panel);
		this.leftButton = (Button)topLayout.findViewById(R.id.top_button_left);
		this.rightButton = (Button)topLayout.findViewById(R.id.top_button_right);
		this.topText = (TextView)topLayout.findViewById(R.id.top_title);
		this.rightProgressBar = (ProgressBar)topLayout.findViewById(R.id.top_progressBar_right);
		imageLoader = new AsyncImageLoader();
		
		// The e-ticket and coupon adapters start with empty lists; the store-card adapter starts
		// with null, which the tab click also treats as "not loaded".
		this.eticketList = Waiter.getEmptyList();
		this.couponList = Waiter.getEmptyList();
		this.eticketListAdapter = new EticketListAdapter(this, this.eticketList, this.imageLoader, this.eticketListView);
		this.eticketListView.setAdapter(this.eticketListAdapter);
		this.eticketListView.setOnItemClickListener(this.eticketItemClickListener);
		
		this.couponListAdapter = new MyCouponListForStorePocketAdapter(this, this.couponList, this.imageLoader, this.couponListView);
		this.couponListView.setAdapter(this.couponListAdapter);
		this.couponListView.setOnItemClickListener(this.couponItemClickListener);
		
		this.storeCardListAdapter = new StoreCardListAdapter(this, null, imageLoader, this.storeCardListView);
		this.storeCardListView.setAdapter(this.storeCardListAdapter);
		this.storeCardListView.setOnItemClickListener(this.storeCardItemClickListener);
	}
	
	private void setViewData(){
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		int buttonWidth = AppTools.dip2px(this, 32.0F);
		int buttonHeight = AppTools.dip2px(this, 31.0F);
		int margin = AppTools.dip2px(this, 10.0F);
		// Right button is a fixed 32x31 dip, aligned to the parent's right edge with a 10 dip
		// margin and centred vertically.
		RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLP.setMargins(0, 0, margin, 0);
		rightLP.addRule(RelativeLayout.CENTER_VERTICAL);
		rightButton.setLayoutParams(rightLP);
		rightButton.setBackgroundResource(R.drawable.btn_re);
		topText.setText("小店口袋");
		
		this.eticketGroupTitle.setText("本店可用的电子票");
		this.couponGroupTitle.setText("本店可用的优惠券");
		this.storeCardGroupTitle.setText("本店可用的消费卡");
		
		if (this.storeMainVO != null){
			this.brandNameView.setText("["+this.storeMainVO.getBrandName()+"]");
			this.storeNameView.setText(this.storeMainVO.getStoreName());
			// The visible group is set before loading so the tab being fetched is the one on
			// screen.
			showHiddenListView();
			refreshListView();
		}
	}

	private void setUpListener() {
		eticketTabView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicking the tab already open does nothing; switching loads only when that
				// adapter has no rows, so later switches reuse rows and the refresh button forces
				// a reload.
				if (showType != SHOW_ETICKET_LIST){
					showType = SHOW_ETICKET_LIST;
					showHiddenListView();
					if (eticketListAdapter.list == null || eticketListAdapter.list.size() == 0){
						refreshEticketList();
					}
				}
			}
			
		});
		
		couponTabView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (showType != SHOW_COUPON_LIST){
					showType = SHOW_COUPON_LIST;
					showHiddenListView();
					if (couponListAdapter.list == null || couponListAdapter.list.size() == 0){
						refreshCouponList();
					}
				}
			}
			
		});
		
		this.storeCardTabView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (showType != SHOW_STORECARD_LIST){
					showType = SHOW_STORECARD_LIST;
					showHiddenListView();
					if (storeCardListAdapter.list == null || storeCardListAdapter.list.size() == 0){
						refreshStoreCardList();
					}
				}
			}
			
		});
		
		rightButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Reloads only the open tab; the others keep their rows.
				refreshListView();
			}
			
		});
		
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});	
	}
	
	private void refreshListView() {
		switch(showType){
		case SHOW_ETICKET_LIST: refreshEticketList(); break;
		case SHOW_COUPON_LIST: refreshCouponList(); break;
		case SHOW_STORECARD_LIST: refreshStoreCardList(); break;
		}
	}

	private void refreshEticketList() {
		// Only the field is reset; the adapter keeps its list, so the old rows stay visible until
		// the load succeeds.
		this.eticketList = Waiter.getEmptyList();
		getEticketList();
	}

	private void refreshCouponList() {
		this.couponList = Waiter.getEmptyList();
		getCouponList();
	}
	
	private void refreshStoreCardList(){
		// No reset here because store cards have no list field; the adapter is updated straight
		// from the static holder.
		getStoreCardList();
	}
	
	private void getEticketList(){
		if (storeMainVO == null) return;
		// Hides the refresh button until onPostExecute calls completeLoading, on success or
		// failure.
		startLoading();
		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread and returns only a status; every view update waits for
				// onPostExecute on the main thread.
				return EticketService.getInstance().getStorePocketEticketList(storeMainVO.getBrandUserId(), storeMainVO.getStoreId(), getApplicationContext(), getApplication());
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				// 0 means success; a null or any other code shows the service's error message
				// instead.
				if (result != null && result.intValue() == 0){
					eticketList = Eticket.getEticketList();
					// The static is cleared right after reading, so a later read sees only a newer
					// result.
					Eticket.setEticketList(null);
					// An empty result clears the adapter rows and sets the count label to zero. Null
					// means an overlapping request already took this result, so the rows stay.
					if(eticketList != null){
						eticketGroupCount.setText("总数："+eticketList.size());
						eticketListAdapter.list = eticketList;
						eticketListAdapter.notifyDataSetChanged();
					}
				}else{
					Waiter.alertErrorMessage(EticketService.errorMessage, StorePocketActivity.this);
				}
			}}.execute();
		
	}

	private void getCouponList() {
		if (storeMainVO == null) return;
		startLoading();
		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				return CouponService.getInstance().getStorePocketCouponList(storeMainVO.getBrandUserId(), storeMainVO.getStoreId(), StorePocketActivity.this, getApplication());
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				if (result != null && result.intValue() == 0){
					// Same hand-off as for e-tickets: read the static list, clear it, then update
					// the count and rows if it was not null.
					couponList = Coupon.getMyCouponList();
					Coupon.setMyCouponList(null);
					if(couponList != null){
						couponGroupCount.setText("总数："+couponList.size());
						couponListAdapter.list = couponList;
						couponListAdapter.notifyDataSetChanged();
					}
				}else{
					Waiter.alertErrorMessage(CouponService.errorMessage, StorePocketActivity.this);
				}
			}}.execute();
	}

	private void getStoreCardList(){
		if (storeMainVO == null) return;
		startLoading();
		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... arg0) {
				return EticketService.getInstance().getStoreCardOrderByDate(StorePocketActivity.this, StorePocketActivity.this.getApplication(), storeMainVO.getBrandUserId(), storeMainVO.getStoreId());
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				if (result != null && result.intValue() == 0){
					// Unlike the other two loads, the static list is read here and cleared after
					// use, whether or not it was null.
					if (StoreCard.getStoreCardList() != null){
						storeCardGroupCount.setText("总数："+StoreCard.getStoreCardList().size());
						storeCardListAdapter.list = StoreCard.getStoreCardList();
						storeCardListAdapter.notifyDataSetChanged();
					}
					StoreCard.setStoreCardList(null);
				}else{
					// Store-card loads run through EticketService, so its error message is the one
					// shown.
					Waiter.alertErrorMessage(EticketService.errorMessage, StorePocketActivity.this);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Keeps exactly one group visible and one tab marked, matching showType; callers change
	 * showType first, then call this.
	 */
	private void showHiddenListView() {
		switch(this.showType){
		case SHOW_ETICKET_LIST:
			eticketTabView.setBackgroundResource(R.drawable.dianzipiao_tab_true);
			couponTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			this.storeCardTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			eticketGroupView.setVisibility(View.VISIBLE);
			couponGroupView.setVisibility(View.GONE);
			this.storeCardGroupView.setVisibility(View.GONE);
			break;
		case SHOW_COUPON_LIST:
			eticketTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			couponTabView.setBackgroundResource(R.drawable.dianzipiao_tab_true);
			this.storeCardTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			eticketGroupView.setVisibility(View.GONE);
			couponGroupView.setVisibility(View.VISIBLE);
			this.storeCardGroupView.setVisibility(View.GONE);
			break;
		case SHOW_STORECARD_LIST:
			eticketTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			couponTabView.setBackgroundResource(R.drawable.dianzipiao_tab_false);
			this.storeCardTabView.setBackgroundResource(R.drawable.dianzipiao_tab_true);
			eticketGroupView.setVisibility(View.GONE);
			couponGroupView.setVisibility(View.GONE);
			this.storeCardGroupView.setVisibility(View.VISIBLE);
			break;	
		}
	}
	
	AdapterView.OnItemClickListener eticketItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// ListView positions count header rows, so they are subtracted; with 1 header,
			// position 3 maps to list index 2, which needs a size above 2.
			int headerCount = eticketListView.getHeaderViewsCount();
			if (eticketListAdapter.list != null && eticketListAdapter.list.size() > position - headerCount){
				Eticket eticket = eticketListAdapter.list.get(position-headerCount);
				if (eticket != null){
					Intent intent = new Intent(StorePocketActivity.this, MyEticketDetailActivity.class);
					intent.putExtra("eticket", eticket);
					startActivity(intent);
					// The tracked page path carries the brand id, store id and e-ticket name.
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storePocket_eticketItemClickEvent/brandId/"+
																				storeMainVO.getBrandId()+"/storeId/"+
																				storeMainVO.getStoreId()+"/eticketName/"+
																				eticket.getEticketName());
				}
			}
		}
		
	};
	
	AdapterView.OnItemClickListener couponItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			int headerCount = couponListView.getHeaderViewsCount();
			// Same header offset and bounds check as the e-ticket list, applied to the coupon
			// rows.
			if (couponListAdapter.list != null && couponListAdapter.list.size() > position - headerCount){
				Coupon coupon = couponListAdapter.list.get(position-headerCount);
				if (coupon != null){
					Intent intent = new Intent(StorePocketActivity.this, MyCouponDetailActivity.class);
					intent.putExtra("my_coupon", coupon);
					startActivity(intent);
					// The tracked page path carries the brand id, store id and coupon id.
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storePocket_couponItemClickEvent/brandId/"+
																				storeMainVO.getBrandId()+"/storeId/"+
																				storeMainVO.getStoreId()+"/couponId/"+
																				coupon.getCouponId());
				}
			}
		}
		
	};
	
	AdapterView.OnItemClickListener storeCardItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			int headerCount = storeCardListView.getHeaderViewsCount();
			if (storeCardListAdapter.list != null && storeCardListAdapter.list.size() > position - headerCount){
				StoreCard storeCard = storeCardListAdapter.list.get(position-headerCount);
				if (storeCard != null){
					Intent intent = new Intent(StorePocketActivity.this, MyStoreCardDetailActivity.class);
					intent.putExtra("store_card", storeCard);
					startActivity(intent);
					// Unlike the other two lists, this path is fixed and carries no ids.
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storePocket_"+"_storeCardItemClickEvent");
				}
			}
		}
		
	};
	
	/**
	 * Both views share the spot on the right of the top bar; only one is visible at a time.
	 */
	private void startLoading(){
		this.rightButton.setVisibility(View.INVISIBLE);
		this.rightProgressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called at the start of every onPostExecute, so the spinner stops even when the load fails.
	 */
	private void completeLoading(){
		this.rightButton.setVisibility(View.VISIBLE);
		this.rightProgressBar.setVisibility(View.GONE);
	}
}
