/*
 * Shows stores near the user in two paged tabs, all stores and campaign stores, which differ in
 * the request only by haveCampaign 0 or 1. onCreate builds the views, shows any cached list, and
 * creates a location listener; the first location fix triggers the first server load of the
 * all-stores tab. Each tab keeps its own page number, server total and accumulated list: refresh
 * resets the page to 1, get-more increments it, and an empty or failed page rolls it back.
 * Requests run in NearStorePageTask, which serializes use of static result fields on StoreMain
 * that both tabs share. showType says which tab the top buttons act on.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreListAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.VersionCheck;
import com.drarolia.android.map.BMapApiApp;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.NativeDataService;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.service.SystemService;
import com.drarolia.android.vo.StoreListVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的门店列表
 */
public class FindListActivity extends Activity {

	/**
	 * List view for tab 0; it is hidden while showType is 1, and campaignListView is hidden while
	 * showType is 0.
	 */
	private RefreshListView allListView;

	private StoreListAdapter allListAdapter;

	/**
	 * Pages accumulate here; each non-empty successful page is appended and the list is then
	 * handed to the adapter, and a refresh replaces it with a new empty list.
	 */
	private List<StoreMain> allStoreList;

	private RefreshListView campaignListView;

	private StoreListAdapter campaignListAdapter;

	private List<StoreMain> campaignStoreList;

	private LayoutInflater inflater;

	private AsyncImageLoader imageLoader;

	private TextView progressDescView;

	private Button leftButton;
	private Button rightButton;
	private ProgressBar progressRight;

	private TextView choiceLeftView;
	private TextView choiceRightView;

	/**
	 * Page numbers start at 1 and are raised by get-more and lowered by rollback, which only acts
	 * when the page is above 1. Each count holds the server total from the tab's last successful
	 * request; it is sent as vo.count next time and compared with the list size to decide whether
	 * more pages exist.
	 */
	private int allStorePage = 1;
	private int allStoreListCount = 0;

	private int campaignStorePage = 1;
	private int campaignStoreListCount = 0;

	/**
	 * One builder is shared by both adapters.
	 */
	private AlertDialog.Builder alertDialog;

	/**
	 * Written by the background version check, read when the user chooses to download, and set to
	 * null when the update is ignored.
	 */
	private VersionCheck version;

	private BMapApiApp mapApp;

	/**
	 * Created in initLocation during onCreate, so it already exists when onResume registers it;
	 * onPause unregisters it.
	 */
	private LocationListener mLocationListener = null;
	// 是否定位成功标志
	private boolean getGeoFlag = false;
	/**
	 * 0 means the all-stores tab is shown, 1 the campaign tab; the tab clicks, the map button and
	 * the refresh button all branch on it.
	 */
	public int showType = 0;

	// 提示是否使用GEO的时候，是否使用GEO。默认true
	private boolean useGEO = true;

	/**
	 * setUpView must run first, since every later step reads the views, adapters and lists it
	 * assigns. useGEO is always true at this point, so the GPS prompt depends only on whether
	 * location is available.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.find_list);

		// 提示用户打开GPS
		if (!Waiter.geoAvailable(this) && useGEO) {
			alertOpenGEO();
		}

		// XXX 检查版本
		checkVersion();

		setUpView(); // 初始化view

		setViewData(); // 设置页面的数据

		setNativeListView();// 首先展示缓存列表

		initLocation(); // 初始化地理位置，进而读取服务器数据

		setUpListener(); // 页面按钮监听

		// XXX 数据追踪
		trackerAllList();
	}


	/**
	 * Each time the activity comes to the front, the application's map manager is fetched again,
	 * the listener is registered and the manager is started; onPause undoes both in reverse order.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 恢复地图控制器
		mapApp = (BMapApiApp) getApplication();
		// The manager can be null here because onDestroy clears the shared field on the
		// application.
		if (mapApp.mBMapMan !=null) {
			mapApp.mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
			mapApp.mBMapMan.start();
		}

	}

	@Override
	protected void onPause() {

		// 暂停地图控制器
		if (mapApp.mBMapMan != null) {
			mapApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
			mapApp.mBMapMan.stop();
		}

		super.onPause();
	}


	/**
	 * Destroying the shared manager and nulling the application field makes the next initLocation
	 * create a new one rather than reuse a destroyed one.
	 */
	@Override
	protected void onDestroy() {

		if (mapApp.mBMapMan != null) {
			mapApp.mBMapMan.destroy();
			mapApp.mBMapMan = null;
		}

		super.onDestroy();
	}


	private void setUpView() {
		this.allListView = (RefreshListView) findViewById(R.id.find_list_listview_all);
		this.campaignListView = (RefreshListView) findViewById(R.id.find_list_listview_campaign);

		this.alertDialog = new AlertDialog.Builder(this);
		this.alertDialog.setCancelable(true);
		this.alertDialog.setTitle(R.string.warm_tips_lable);

		this.imageLoader = new AsyncImageLoader();
		// Both adapters start with a null list and share one image loader and dialog builder;
		// apart from the list view they differ only in the 0 or 1 argument, which matches the
		// tab's showType.
		this.allListAdapter = new StoreListAdapter(this, null, imageLoader, allListView, alertDialog, false, 0, this, this.getApplication());
		this.campaignListAdapter = new StoreListAdapter(this, null, imageLoader, campaignListView, alertDialog, false, 1, this, this.getApplication());


		this.allListView.setAdapter(allListAdapter);
		this.campaignListView.setAdapter(campaignListAdapter);

		this.progressDescView = (TextView) findViewById(R.id.find_list_progress_desc);

		View topView = findViewById(R.id.find_list_top_panel);
		this.leftButton = (Button) topView.findViewById(R.id.top_panel_two_tab_button_left);
		this.rightButton = (Button) topView.findViewById(R.id.top_panel_two_tab_button_right);
		this.progressRight = (ProgressBar) topView.findViewById(R.id.top_panel_two_tab_progressBar_right);
		this.choiceLeftView = (TextView) topView.findViewById(R.id.top_panel_two_tab_choice_one_tv);
		this.choiceRightView = (TextView) topView.findViewById(R.id.top_panel_two_tab_choice_two_tv);

		// Both lists start empty, so a page result can be appended even before any refresh has
		// run.
		this.allStoreList = Waiter.getEmptyList();
		this.campaignStoreList =  Waiter.getEmptyList();

		this.inflater = LayoutInflater.from(this);


	}

	private void setViewData() {
		this.choiceLeftView.setText(R.string.left_tab);
		this.choiceRightView.setText(R.string.right_tab);

		// Sizes are converted from dp to pixels, so the two buttons keep the same physical size on
		// any screen density.
		int buttonWidth = AppTools.dip2px(this, 32);
		int buttonHeight = AppTools.dip2px(this, 31);
		int padding = AppTools.dip2px(this, 10);


		// The map button is pinned to the parent's left edge and the refresh button to its right
		// edge, each 10 dp in from that edge and centred vertically.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth,buttonHeight);
		params.setMargins(padding, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		this.leftButton.setLayoutParams(params);
		this.leftButton.setBackgroundResource(R.drawable.btn_map_selector);
		this.leftButton.setVisibility(View.VISIBLE);


		RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRight.setMargins(0, 0, padding, 0);
		paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
		this.rightButton.setLayoutParams(paramsRight);
		this.rightButton.setBackgroundResource(R.drawable.btn_re);
		this.rightButton.setVisibility(View.VISIBLE);
	}

	private void setUpListener() {

		// For each list, pull-down reloads page 1 and the get-more callback loads the next page.
		this.allListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			public void onRefresh() {
				refreshAllStoreList();
			}

		}) ;
		this.allListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {

			@Override
			public void getMoreList() {
				getMoreForAllStore();
			}

		});


		this.campaignListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			public void onRefresh() {
				refreshCampaignStoreList();
			}

		}) ;
		this.campaignListView.setOnGetMoreListener(new RefreshListView.OnGetMoreListener() {

			@Override
			public void getMoreList() {
				getMoreForCampaignStore();
			}

		});


		this.choiceLeftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click only acts when it changes tab. A tab whose adapter list is null or empty
				// starts loading when shown; otherwise its current rows are kept.
				if(showType!=0){
					campaignListView.setVisibility(View.GONE);
					allListView.setVisibility(View.VISIBLE);
					choiceLeftView.setBackgroundResource(R.drawable.table_top_l_y);
					choiceRightView.setBackgroundResource(R.drawable.table_top_r);
					showType=0;
					if(allListAdapter.list==null || allListAdapter.list.size()==0){
						progressDescView.setVisibility(View.VISIBLE);
						progressDescView.setText(R.string.loading);
						refreshAllStoreList();
					}
				}
			}
		});

		this.choiceRightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(showType!=1){
					allListView.setVisibility(View.GONE);
					campaignListView.setVisibility(View.VISIBLE);
					choiceLeftView.setBackgroundResource(R.drawable.table_top_l);
					choiceRightView.setBackgroundResource(R.drawable.table_top_r_y);
					showType=1;
					if(campaignListAdapter.list==null || campaignListAdapter.list.size()==0){
						progressDescView.setVisibility(View.VISIBLE);
						progressDescView.setText(R.string.loading);
						// The campaign tab's page view is tracked only here, so it is recorded
						// when that tab is first shown with an empty list.
						refreshCampaignStoreList();

						//XXX 数据追踪
						trackerCampaignList();
					}
				}
			}
		});

		this.leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// The visible tab's rows are passed to the map as a new ArrayList under
				// "store_main_list"; when that adapter list is null, the map opens without the
				// extra.
				Intent intent = new Intent(FindListActivity.this, StoreBaiduMapActivity.class);
				Bundle bundle = new Bundle();

				switch(showType){
					case 0:
						if(allListAdapter.list!=null)
							intent.putExtra("store_main_list",new ArrayList<StoreMain>(allListAdapter.list));
						break;
					case 1:
						if(campaignListAdapter.list!=null)
							intent.putExtra("store_main_list",new ArrayList<StoreMain>(campaignListAdapter.list));
						break;
				}

				FindListActivity.this.startActivity(intent);
			}

		});

		this.rightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Reloads whichever tab is visible.
				refreshCurrentList();
			}
		});

	}

	/**
	 * 从本地初始化门店列表
	 */
	private void setNativeListView() {
		// The adapter takes the list now held in StoreMain's static field only when the cache load
		// returns 0; that field is then nulled so a later reader does not pick up the same list.
		int nativeStoreListCount = NativeDataService.getInstance().loadNativeStoreList(this);
		if(nativeStoreListCount==0){
			// 不管多少都展示出来
			allListAdapter.list = StoreMain.getNearStoreList();
			allListAdapter.notifyDataSetChanged();

			StoreMain.setNearStoreList(null); // 此处重置以免影响其他View
		}

	}

	/**
	 *刷新当前列表
	 */
	private void refreshCurrentList() {
		// A showType other than 0 or 1 does nothing.
		switch(showType){
			case 0:
				refreshAllStoreList();
				break;
			case 1:
				refreshCampaignStoreList();
				break;

		}
	}


	/**
	 * Hides the refresh button and shows the spinner in its place; each load calls this before
	 * starting and completeLoading in onPostExecute.
	 */
	private void startLoading(){
		this.rightButton.setVisibility(View.INVISIBLE);
		this.progressRight.setVisibility(View.VISIBLE);
	}

	private void completeLoading(){
		this.rightButton.setVisibility(View.VISIBLE);
		this.progressRight.setVisibility(View.GONE);
	}


	/**
	 * 初始化定位服务 获取经纬度数据
	 */
	private void initLocation() {

		this.progressDescView.setVisibility(View.VISIBLE);
		this.progressDescView.setText("正在定位...");

		/////////////////////////////////////
		// 定位 ,获取当前位置。
		// 先判断mapApp中BMapManager 是否被初始化，避免重复初始化。

		mapApp = (BMapApiApp) this.getApplication();

		// The manager lives on the application object and is created only when none exists, so
		// returning to this screen reuses it.
		if (mapApp.mBMapMan == null) {
			mapApp.mBMapMan = new BMapManager(this.getApplication());

			mapApp.mBMapMan.getLocationManager().setLocationCoordinateType(0);

			mapApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new BMapApiApp.MyGeneralListener());
		}

		// Every fix overwrites the coordinates in the UserLocation singleton, which each request
		// reads. Only the first fix starts a refresh; later fixes just change the position used by
		// the next refresh or get-more.
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// 更新数据
				if (location != null) {
					//接收位置信息
					UserLocation ul = UserLocation.getInstance();
					ul.setLatitude(location.getLatitude());
					ul.setLongitude(location.getLongitude());

					if (!getGeoFlag) {

						getGeoFlag = true;

						progressDescView.setVisibility(View.VISIBLE);
						progressDescView.setText("定位成功! 加载数据...");

						refreshAllStoreList();
					}
				}
			}
		};
	}


	/**
	 * One page of stores near me, for either tab. The service returns 0 on success and leaves its
	 * results in static fields on StoreMain (the page list and the total count). Those fields are
	 * shared by both tabs, so the call, the reads and the clearing happen together under one lock.
	 */
	private abstract class NearStorePageTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Set on the background thread in request and read in onPostExecute on the UI thread;
		 * AsyncTask makes doInBackground's writes visible to onPostExecute.
		 */
		protected List<StoreMain> pageList;
		protected int pageCount;

		/**
		 * For pages after the first, the shared count is left as it is, so pageCount reads
		 * whatever value the service leaves there. Clearing the list inside the lock keeps the
		 * next task of either tab from seeing this page.
		 */
		protected Integer request(StoreListVO vo) {
			synchronized (StoreMain.class) {
				if (vo.page == 1) StoreMain.setNearStoreListCount(0);
				Integer result = StoreService.getInstance().getNearStoreList(vo,FindListActivity.this,getApplication());
				pageCount = StoreMain.getNearStoreListCount();
				pageList = StoreMain.getNearStoreList();
				StoreMain.setNearStoreList(null);// 此处重置以免影响其他View
				return result;
			}
		}
	}

	/**
	 * 获取全部门店数据（异步方法）
	 */
	private void getAllStoreList() {
		// The spinner appears before the task starts and is removed in onPostExecute.
		startLoading();
		new NearStorePageTask() {

			protected Integer doInBackground(Void... params) {
				// The request uses the saved city, the latest stored coordinates, this tab's page
				// number and the total from the previous successful page.
				StoreListVO vo = new StoreListVO();
				vo.city = NativeDataService.getInstance().loadNativeCitySet(FindListActivity.this);
				UserLocation ul = UserLocation.getInstance();
				vo.longitude = ul.getLongitude();
				vo.latitude = ul.getLatitude();
				vo.haveCampaign = (byte)0;
				vo.page = allStorePage;
				vo.count = allStoreListCount;

				return request(vo);
			}

			protected void onPostExecute(Integer result) {

				// One task serves both pull-down and get-more, so both indicators are ended
				// whichever one started the load.
				closeAlertView();
				allListView.onRefreshComplete();
				allListView.onGetMoreComplete();
				completeLoading();

				// A result of 0 is success; the total is updated even if the page turns out to be
				// empty.
				if(result!=null && result==0){
					allStoreListCount =  pageCount;
					// 缓存结果
					List<StoreMain> addList = pageList;

					if(addList!=null && addList.size()>0){

						allStoreList.addAll(addList);
						allListAdapter.list = allStoreList;
						allListAdapter.notifyDataSetChanged(); // 刷新数据

						// 设置是否可以加载更多
						if(allListAdapter.list!=null && allListAdapter.list.size()<allStoreListCount){
							if(!allListView.isGetMoreable)
								allListView.isGetMoreable = true;
						}else{
							if(allListView.isGetMoreable)
								allListView.isGetMoreable = false;
						}
					}else{
						// 下拉回退项
						rollbackPageForAll();
					}

				}else{

					// 下拉回退
					rollbackPageForAll();

					// Error messages are chosen in order: the service's own message, then no
					// network, then a generic error.
					if(StoreService.errorMessage!=null){
						Toast.makeText(FindListActivity.this, StoreService.errorMessage, Toast.LENGTH_LONG).show();
					}else{
						if(!Waiter.netWorkAvailable(FindListActivity.this)){
							Toast.makeText(FindListActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(FindListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}.execute();

	}


	/**
	 * 获取休闲门店数据（异步方法）
	 */
	private void getCampaignStoreList() {
		startLoading();
		// Same flow as getAllStoreList for the campaign tab, using its own page, total, list and
		// views, with haveCampaign 1.
		new NearStorePageTask() {

			protected Integer doInBackground(Void... params) {
				StoreListVO vo = new StoreListVO();
				vo.city = NativeDataService.getInstance().loadNativeCitySet(FindListActivity.this);
				UserLocation ul = UserLocation.getInstance();
				vo.longitude = ul.getLongitude();
				vo.latitude = ul.getLatitude();
				vo.haveCampaign = (byte)1;
				vo.page = campaignStorePage;
				vo.count = campaignStoreListCount;

				return request(vo);
			}

			protected void onPostExecute(Integer result) {

				closeAlertView();
				campaignListView.onRefreshComplete();
				campaignListView.onGetMoreComplete();
				completeLoading();

				if(result!=null && result==0){
					campaignStoreListCount =  pageCount;
					// 缓存结果
					List<StoreMain> addList = pageList;

					if(addList!=null && addList.size()>0){

						campaignStoreList.addAll(addList);
						campaignListAdapter.list = campaignStoreList;
						campaignListAdapter.notifyDataSetChanged(); // 刷新数据

						// 设置是否可以加载更多
						if(campaignListAdapter.list!=null && campaignListAdapter.list.size()<campaignStoreListCount){
							if(!campaignListView.isGetMoreable)
								campaignListView.isGetMoreable = true;
						}else{
							if(campaignListView.isGetMoreable)
								campaignListView.isGetMoreable = false;
						}
					}else{
						// 下拉回退项
						rollbackPageForCampaign();
					}
				}else{
					// 下拉回退
					rollbackPageForCampaign();

					if(StoreService.errorMessage!=null){
						Toast.makeText(FindListActivity.this, StoreService.errorMessage, Toast.LENGTH_LONG).show();
					}else{
						if(!Waiter.netWorkAvailable(FindListActivity.this)){
							Toast.makeText(FindListActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(FindListActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}.execute();

	}

	/**
	 * 刷新全部门店列表
	 */
	private void refreshAllStoreList(){

		// The adapter keeps its old list until a non-empty page arrives, so the current rows stay
		// on screen during the reload. Get-more is switched off until that page sets it again.
		allStorePage = 1;
		allListView.isGetMoreable = false;
		allStoreList = Waiter.getEmptyList();
		// The request resets the shared total before page 1 so a stale count from the other tab is
		// not carried over.
		getAllStoreList();
	}

	/**
	 * 刷新休闲门店列表
	 */
	private void refreshCampaignStoreList(){

		campaignStorePage = 1;
		campaignListView.isGetMoreable = false;
		campaignStoreList = Waiter.getEmptyList();

		getCampaignStoreList();
	}



	/**
	 * 所有GPS门店：从服务器加载更多
	 */
	private void getMoreForAllStore(){
		// The page is raised before the request so that the request asks for the next page; if
		// that page fails or comes back empty, rollback lowers it again. For example, a failed
		// page 2 returns to 1, and the next get-more asks for page 2 again.
		allStorePage++;
		getAllStoreList();
	}

	/**
	 * 休闲GPS门店：从服务器加载更多
	 */
	private void getMoreForCampaignStore(){
		campaignStorePage++;
		getCampaignStoreList();
	}


	/**
	 * 提示用户打开GPS
	 */
	private void alertOpenGEO(){

		// The dialog cannot be dismissed, so the user must choose. The negative button opens the
		// system location settings; the positive button sets useGEO to false and opens the city
		// picker with request code 900, which onActivityResult handles.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.warm_tips_lable);

		alert.setMessage("定位功能忘记打开了吗？是否现在打开？打开定位将获得更加贴心的服务");
		alert.setCancelable(false);

		alert.setNegativeButton("打开GPS", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				useGEO = true;

				Intent myIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
				startActivity(myIntent);
			}
		});
		alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				useGEO = false;
				Intent intent = new Intent(FindListActivity.this,HotCityActivity.class);
				startActivityForResult(intent, 900);// 开始动作
			}
		});

		alert.show();

	}

	/**
	 * 从热门城市地图导航
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only request 900 with RESULT_OK is handled. The saved city id is what loadNativeCitySet
		// returns for later requests. getAllStoreList is called directly, so it uses the current
		// allStorePage and appends to allStoreList without the reset that refreshAllStoreList
		// does.
		if(requestCode == 900){

			switch(resultCode){

				case Activity.RESULT_OK:

					// 保存用户选择的城市并重新加载门店数据
					String cityId = data.getExtras().getString("cityId");
					NativeDataService.getInstance().saveNativeCitySet(this, cityId);

					getAllStoreList();

					break;
			}

		}

	}

	/**
	 * 关闭弹出框
	 */
	private void closeAlertView(){

		// The handler is created on the UI thread, so it runs there; the worker thread sleeps 1000
		// ms and then sends message 0, which hides and clears the progress text. The message is
		// still sent if the sleep is interrupted.
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==0){
					progressDescView.setVisibility(View.GONE);
					progressDescView.setText(null);
				}
				super.handleMessage(msg);
			}
		};

		Thread thread = new Thread(){
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);

			}
		};

		thread.start();
	}

	/**
	 * 所有GPS门店列表：下拉刷新回退
	 */
	private void rollbackPageForAll(){
		// Only a get-more page is rolled back, so a failed first page leaves the page at 1 with no
		// toast. If the list is smaller than the total, the toast is empty_more_data; if it equals
		// the total or the list is null, it is no_more; if it is larger, no toast is shown. For
		// example, with 20 rows and a total of 20, the toast is no_more.
		if(allStorePage>1){
			allStorePage--;
			if(allListAdapter.list!=null && allListAdapter.list.size()!=allStoreListCount){
				if(allListAdapter.list.size()<allStoreListCount)
					Toast.makeText(this, R.string.empty_more_data, Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 休闲GPS门店列表：下拉刷新回退
	 */
	private void rollbackPageForCampaign(){
		// Same rules as rollbackPageForAll, applied to the campaign tab's page, list and total.
		if(campaignStorePage>1){
			campaignStorePage--;
			if(campaignListAdapter.list!=null && campaignListAdapter.list.size()!=campaignStoreListCount){
				if(campaignListAdapter.list.size()<campaignStoreListCount)
					Toast.makeText(this, R.string.empty_more_data, Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检查更新版本
	 */
	private void checkVersion() {

		// The check runs off the UI thread; if package info cannot be read, no check is made and
		// version stays null, so no dialog appears.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				String versionName = null;
				int versionCode = 0;

				PackageInfo packageInfo = null;
				try {
					packageInfo = Waiter.getAppPackageInfo(FindListActivity.this
							.getApplication());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (packageInfo != null) {
					versionName = packageInfo.versionName;
					versionCode = packageInfo.versionCode;
					version = SystemService.getInstance().checkAndroidVersion(versionName,versionCode,getApplication());
				}

				return null;
			}

			protected void onPostExecute(Void result) {

				if (null != version) {

					// A dialog appears only when the server reports a newer version; download
					// opens the link, and ignore shows a toast and clears version.
					boolean isNewest = version.isNewest();
					// 检测结果
					if (!isNewest) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(FindListActivity.this);
						dialog.setTitle(R.string.have_new_version);
						dialog.setMessage(version.getUpdateDesc()
								+ getString(R.string.is_download_new_version));
						dialog.setNegativeButton(R.string.download,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// 下载更新
										downloadUpdateForExplorer();
									}
								});
						dialog.setPositiveButton(R.string.ignore,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// 忽略本次更新。设置 null
										Toast.makeText(
												FindListActivity.this,
												R.string.new_version_have_surprise,
												Toast.LENGTH_SHORT).show();
										version = null;
									}
								});
						dialog.show();
					}

				}
			}
		}.execute();
	}

	/**
	 * 使用浏览器下载apk更新
	 */
	private void downloadUpdateForExplorer(){
		Toast.makeText(FindListActivity.this, R.string.click_tips_to_install,Toast.LENGTH_LONG).show();

		// ACTION_VIEW on the update link hands it to whatever app handles that URI, typically a
		// browser.
		Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(version.getLink()));
		startActivity(viewIntent);
	}



	/**
	 * Google Analytics统计：附近的门店列表（总）
	 */
	private void trackerAllList(){
		// Runs once per onCreate and records a page view for the all-stores list.
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/nearStoreList/allList");
	}

	/**
	 * Google Analytics统计：附近的门店列表（休闲）
	 */
	private void trackerCampaignList(){
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/nearStoreList/salesCampaignList");
	}

}
