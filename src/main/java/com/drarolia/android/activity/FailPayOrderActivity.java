/*
 * Shows a paged list of FailPayOrder entries with pull-to-refresh and load-more, and keeps the
 * application-wide BMapManager feeding location fixes while the screen is in the foreground. Each
 * load runs MarketService.getFailPayOrderList on an AsyncTask with the current page and count. On
 * a zero result, onPostExecute reads the total and the new batch from static FailPayOrder fields,
 * appends the batch to orderList and clears it. Refreshes restart at page one, load-more advances
 * the page, and a failed or empty page steps it back. Location callbacks write coordinates to
 * UserLocation and set geoRemark.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKGeneralListener;
import com.drarolia.android.R;
import com.drarolia.android.adapter.FailPayOrderListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.FailPayOrder;
import com.drarolia.android.entity.User;
import com.drarolia.android.map.BMapApiApp;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.ArrayList;

public class FailPayOrderActivity extends Activity {
    private RefreshListView listView;

    private Button leftButton;
    private Button rightButton;
    private ProgressBar rightProgressBar;
    private TextView topText;

    private FailPayOrderListAdapter adapter;
    
    /**
     * Replaced by a new list on every refresh, so it is null until refreshFailPayOrderList first
     * runs in onCreate.
     */
    private ArrayList<FailPayOrder> orderList;
    /**
     * page is the 1-based page last requested and count is the total from the last successful
     * load. Both are sent in PagingVO and reset to 1 and 0 on refresh.
     */
    private int page = 1;
    private int count = 0;
    
    /**
     * Each location callback sets a fixed remark here, so the last callback to fire decides its
     * value.
     */
    public String geoRemark;
    private BMapApiApp mapApp;
    private LocationListener mLocationListener = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fail_pay_order_list);
        
        // Runs first so that mapApp is assigned before onResume, onPause and onDestroy read it.
        initLocation();
        
        // Must come before the refresh, because refreshFailPayOrderList writes to the adapter
        // created here.
        setUpView();
        refreshFailPayOrderList();
        setUpListener();
        
        Waiter.getGoogleAnalyticsTracker().trackPageView("/android/failPayOrder/userId" + User.getInstance().getId());
    }

    private void setUpView(){
        listView = (RefreshListView)findViewById(R.id.fail_pay_order_listview);
        View topView = findViewById(R.id.fail_pay_order_list_top);
        leftButton = (Button)topView.findViewById(R.id.top_button_left);
        rightButton = (Button)topView.findViewById(R.id.top_button_right);
        topText = (TextView)topView.findViewById(R.id.top_title);
        rightProgressBar = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
        
        // orderList is still null at this point; the adapter gets a real list when
        // refreshFailPayOrderList assigns adapter.list.
        adapter = new FailPayOrderListAdapter(this, orderList, this, getApplication());
        listView.setAdapter(adapter);
        
        leftButton.setBackgroundResource(R.drawable.btn_back_selector);
        leftButton.setText(R.string.back);

        // The right button becomes a 32 by 31 dp icon, 10 dp from the right edge and centred
        // vertically. dip2px converts each dp value to pixels for this screen.
        int w = AppTools.dip2px(this, 32);//图标宽度
        int h = AppTools.dip2px(this, 31);//图标高度
        int pr = AppTools.dip2px(this, 10);//间距
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w,h);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, pr, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButton.setLayoutParams(params);
        rightButton.setBackgroundResource(R.drawable.btn_re);
        rightButton.setVisibility(View.VISIBLE);
        topText.setText("未支付订单");
    }
    
    private void setUpListener(){
        listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refreshFailPayOrderList();
            }
        });
        
        listView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {
            
            @Override
            public void getMoreList() {
                getMoreFailPayOrderList();
            }
        });
        
        leftButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        rightButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				refreshFailPayOrderList();
			}
		});
    }
    /**
     * Empties the visible list at once, zeroes the shared count in FailPayOrder and loads page one
     * with count 0. Pull-down, the right button and onCreate all start here.
     */
    public void refreshFailPayOrderList(){
        page = 1;
        count = 0;
        orderList = new ArrayList<FailPayOrder>();
        adapter.list = orderList;
        adapter.notifyDataSetChanged();
        FailPayOrder.setFailPayOrderCount(0);
        getFailPayOrderList();
    }
    
    /**
     * Moves to the next page before loading. If that page fails or comes back empty, rollbackPage
     * steps it back, so the next attempt asks for the same page again.
     */
    private void getMoreFailPayOrderList(){
        page++;
        getFailPayOrderList();
    }
    private void getFailPayOrderList(){
        startLoading();
        
        // doInBackground reads page and count when it runs, not when the task is created.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                PagingVO pagingVO = new PagingVO();
                pagingVO.pageIndex = page;
                pagingVO.count = count;
                
                return MarketService.getInstance().getFailPayOrderList(pagingVO, FailPayOrderActivity.this, getApplication());
            }
            
            @Override
            protected void onPostExecute(Integer result) {
                // Both completion calls are made because the task does not know whether a
                // pull-down or a load-more started it.
                listView.onRefreshComplete();
                listView.onGetMoreComplete();
                completeLoading();
                // Only a result of 0 counts as success; null or any other value goes to the error
                // branch.
                if(result != null && result.intValue() == 0){
                    count = FailPayOrder.getFailPayOrderCount();
                    ArrayList<FailPayOrder> addList = FailPayOrder.getFailPayOrderList();
                    // Clearing the static batch stops a later load from appending the same rows
                    // again.
                    FailPayOrder.setFailPayOrderList(null);
                    if(addList != null && addList.size() > 0){
                        orderList.addAll(addList);
                        adapter.list = orderList;
                        adapter.notifyDataSetChanged();
                        // Load-more stays enabled while fewer rows are shown than the total. For
                        // example, with count 25 it stays on at 10 and 20 rows and turns off at
                        // 25.
                        if(adapter.list != null && adapter.list.size() < count){
                            if(!listView.isGetMoreable){
                                listView.isGetMoreable = true;
                            }
                        }else{
                            if(listView.isGetMoreable){
                                listView.isGetMoreable = false;
                            }
                        }
                    }else{
                        rollbackPage();
                    }
                }else{
                    // Messages are checked in order: a message left in MarketService.errorMessage,
                    // then a network-availability check, then a generic error.
                    rollbackPage();
                    if(MarketService.errorMessage != null){
                        Toast.makeText(FailPayOrderActivity.this, MarketService.errorMessage, Toast.LENGTH_LONG).show();
                    }else if(!Waiter.netWorkAvailable(FailPayOrderActivity.this)){
                        Toast.makeText(FailPayOrderActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(FailPayOrderActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            
        }.execute();
    }
    
    /**
     * Only pages past the first are stepped back; a failed first page leaves page at 1. Example:
     * page 2 returns nothing while 10 of 25 rows are shown, so page drops to 1 and the empty-more
     * toast appears. With 25 of 25 rows, or a null list, the no-more toast appears instead. With
     * more rows than count, no toast is shown.
     */
    private void rollbackPage(){
        if(page > 1){
            page--;
            if(adapter.list != null && adapter.list.size() != count){
                if(adapter.list.size() < count){
                    Toast.makeText(FailPayOrderActivity.this, R.string.empty_more_data, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(FailPayOrderActivity.this, R.string.no_more, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The header button is hidden during a load, so it cannot start another load until
     * completeLoading shows it again.
     */
    private void startLoading(){
    	rightButton.setVisibility(View.INVISIBLE);
    	rightProgressBar.setVisibility(View.VISIBLE);
    }
    
    private void completeLoading(){
		rightButton.setVisibility(View.VISIBLE);
    	rightProgressBar.setVisibility(View.GONE);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        mapApp = (BMapApiApp) this.getApplication();
        // Updates are registered here and removed in onPause, so fixes arrive only while the
        // screen is in the foreground. A null manager skips both steps.
        if ( mapApp.mBMapMan != null ){
              mapApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
              mapApp.mBMapMan.start();
        }
        
	}
    
    @Override
    protected void onPause() {
        if ( mapApp.mBMapMan != null ){
              mapApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
              mapApp.mBMapMan.stop();
        }
        super.onPause();
	}
    
    @Override
    protected void onDestroy() {
        // Destroying and nulling the shared manager makes the next initLocation create and
        // initialise a new one.
        if ( mapApp.mBMapMan != null ){
            mapApp.mBMapMan.destroy();
            mapApp.mBMapMan = null;
        }
        super.onDestroy();
    }
    
    private void initLocation(){
        //定位
        mapApp = (BMapApiApp)this.getApplication();
        // The manager is kept on the application object, so it is created and initialised with the
        // app key only when none exists yet.
        if ( mapApp.mBMapMan == null ){
            mapApp.mBMapMan = new BMapManager( this.getApplication());
            mapApp.mBMapMan.getLocationManager().setLocationCoordinateType(0);
            mapApp.mBMapMan.init(mapApp.strKey, mkGeneralListener);
        }
        
        // A new listener is built on each call, but it only receives fixes once onResume registers
        // it.
        mLocationListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				 // A null fix is ignored, so the earlier coordinates and remark stay in place.
				 if(location!=null){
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
          // Every network-state callback, whatever its code, sets the failure remark.
          geoRemark = "定位失败";
        }
        
        @Override
        public void onGetPermissionState(int iError) {
            // Code 200 sets the failure remark first. The availability check below then runs and,
            // when it fails, overwrites that remark with its own.
            if (iError == 200 ) {  
              geoRemark = "定位失败";
            }  
            // 判断是否禁止定位  
            if(!Waiter.geoAvailable(FailPayOrderActivity.this)){
              geoRemark = "禁止定位";
            }
        }
    };

    
}
