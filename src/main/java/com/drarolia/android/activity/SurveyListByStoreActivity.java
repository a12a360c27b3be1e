/*
 * Lists the surveys of the store passed in as "store_main" in a pull-to-refresh list, and opens
 * SurveyExplainActivity for a tapped survey only when the distance held by Survey is within its
 * limit. onCreate binds the views and prepares the map manager and a location listener that writes
 * each fix into UserLocation. onResume starts location updates and reloads the list, onPause stops
 * them, and onDestroy destroys the manager kept on the application. Each load runs an AsyncTask
 * that sends the store and user coordinates to SurveyService and, on result 0, puts
 * Survey.getSurveyList() into the adapter.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.drarolia.android.R;
import com.drarolia.android.adapter.SurveyListByStoreAdapter;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.map.BMapApiApp;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.SurveyService;
import com.drarolia.android.vo.SurveyListByStoreVO;
import com.drarolia.android.widget.RefreshListView;

import java.util.List;

/**
 * 在门店主页中进入调查功能
 * 
 */
public class SurveyListByStoreActivity extends Activity {
	
	//顶部bar
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private ProgressBar rightLoadBar;
	//调查返回
	private List<Survey> surveyList;
	//调查展示列表
	private RefreshListView listView;
	private SurveyListByStoreAdapter surveyAdapter;
	//门店信息
	private StoreMain storeMain;
	private LocationListener mLocationListener = null;
    private BMapApiApp mapApp;
    //定位
    private boolean useGEO = true;
	
	/*
	 * 跳转到调查说明页面
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// List positions count the RefreshListView header views, so the index into surveyList
			// is position minus headerCount; for example, with one header a tap at position 3
			// picks item 2. The bounds check ignores taps on headers and positions past the list.
			int headerCount = listView.getHeaderViewsCount();
			List<Survey> surveyList = surveyAdapter.surveyList;
			if(surveyList != null && surveyList.size() > 0 && position >= headerCount && surveyList.size() > position - headerCount) {
				// Distance and limit come from static Survey getters, so one pair of values
				// decides the check for every item in the list.
				Survey survey = surveyList.get(position - headerCount);
				//判断有效距离
				if(survey != null && Survey.getDistance() != null && Survey.getLimitDistance() != null
						&& Survey.getDistance() <= Survey.getLimitDistance()) {
					//设置品牌logo
					survey.setBrandImage(storeMain.getSmallLogo());
					// The keys "store_main" and "survey" must match the ones SurveyExplainActivity
					// reads from its intent.
					Intent intent = new Intent(SurveyListByStoreActivity.this, SurveyExplainActivity.class);
					intent.putExtra("store_main", storeMain);
					intent.putExtra("survey", survey);
					startActivity(intent);
				} else {
					AlertDialog.Builder alert =  new AlertDialog.Builder(SurveyListByStoreActivity.this);
					alert.setTitle(R.string.warm_tips_lable);
					// The message shows the limit in kilometres.
					alert.setMessage("您与该调查的距离超过了有效距离"+Survey.getLimitDistance().toString()+"公里, 暂时还不能参加哦!");
					alert.setPositiveButton(R.string.I_see, null);
					alert.show();
				}//end of if
			}//end of if
		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_list_by_store);
		Intent intent = getIntent();
		storeMain = (StoreMain)intent.getSerializableExtra("store_main");
		setUpView();
		initLocation();
		setViewData();
		setUpListener();
		// 规定页面名称
		if(storeMain != null) {
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storeHome/surveyView/brandId/"
					+storeMain.getBrandId() + "/storeId/"+storeMain.getStoreId());
		}
	}
	
	@Override
    protected void onResume() {
    	// Pressing "忽略" leaves useGEO true, so the prompt comes back on each resume while location
    	// stays off.
    	if (!Waiter.geoAvailable(this) && useGEO) {
    		alertOpenGEO();
    	}
    	mapApp = (BMapApiApp)getApplication();
        if(mapApp.mBMapMan != null ) {
        	// Updates registered here are removed in onPause, so location is tracked only while
        	// the screen is in front.
        	mapApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        	mapApp.mBMapMan.start();
        }
        // The list is reloaded on every resume, including the first one after onCreate and each
        // return from the explain screen.
        getSurveyListByStore();
        super.onResume();
    }

	@Override
    protected void onPause() {
    	// mapApp is set in initLocation and again in onResume, so it is not null here.
    	if(mapApp.mBMapMan != null) {
    		mapApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
    		mapApp.mBMapMan.stop();
    	}
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Destroying the manager and clearing the application field makes the next initLocation
    	// create and init a new one.
    	if(mapApp.mBMapMan != null){
    		mapApp.mBMapMan.destroy();
    		mapApp.mBMapMan=null;
    	}
        super.onDestroy();
    }
	
	/**
	 * 加载控件
	 */
	private void setUpView() {
		listView = (RefreshListView) findViewById(R.id.survey_list_by_store_surveylistview);
		surveyAdapter = new SurveyListByStoreAdapter(this, null);
		listView.setAdapter(surveyAdapter);
		View topView = findViewById(R.id.survey_list_by_store_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		rightLoadBar = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
	}
	
	/**
	 * 设置页面的UI
	 */
	private void setViewData() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText("门店调查");
	}
	
	private void setUpListener() {
		listView.isGetMoreable = false;
		listView.setOnItemClickListener(onItemClickListener);
		//刷新监听，与执行函数
		listView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each pull reloads the whole list; onPostExecute ends the refresh on both success
				// and failure.
				getSurveyListByStore();
			}
		});
		//返回键监听器
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 获取调查
	 */
	private void getSurveyListByStore() {
		// Without a store, no request is made and only a toast is shown.
		if(storeMain != null) {	//如果storeMain不为null
			rightLoadBar.setVisibility(View.VISIBLE);
			AsyncTask<Void, Void, Integer> listTask = new AsyncTask<Void, Void, Integer>(){
				
				@Override
				protected Integer doInBackground(Void... params) {
					// The user coordinates are whatever the location listener last stored in
					// UserLocation, which may not be a fresh fix.
					UserLocation uLocation = UserLocation.getInstance();
			    	SurveyListByStoreVO surveyListVO = new SurveyListByStoreVO();
			    	surveyListVO.setStoreId(storeMain.getStoreId());
			    	surveyListVO.setStoreLatitude(storeMain.getLatitude());
			    	surveyListVO.setStoreLongitude(storeMain.getLongitude());
			    	surveyListVO.setUserLatitude(uLocation.getLatitude());//用户的经纬度
			    	surveyListVO.setUserLongitude(uLocation.getLongitude());
					return SurveyService.getInstance().getSurveyListByStore(surveyListVO, SurveyListByStoreActivity.this,getApplication());
				}
				
				@Override
				protected void onPostExecute(Integer result) {
					// The spinner and refresh state are reset before the result is checked, so
					// both branches leave the list idle.
					rightLoadBar.setVisibility(View.GONE);
					listView.onRefreshComplete();
					if(result != null && result.intValue() == 0) {
						// On success the service has filled the static Survey list; the adapter's
						// field is replaced with it and the adapter is told to redraw.
						surveyList = Survey.getSurveyList();
						surveyAdapter.surveyList = surveyList;
						surveyAdapter.notifyDataSetChanged();
					} else {
						Waiter.alertErrorMessage(SurveyService.errorMessage, SurveyListByStoreActivity.this);
					}
				}
			};
			listTask.execute();
		} else {
			Toast.makeText(this, "数据有误，请返回后重新进入", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 初始化location
	 */
    private void initLocation() {
    	mapApp = (BMapApiApp)getApplication();
		// The manager lives on the application object and is created and initialised only when
		// none exists yet.
		if(mapApp.mBMapMan == null) {
			mapApp.mBMapMan = new BMapManager(getApplication());
	        mapApp.mBMapMan.init(mapApp.mStrKey, new BMapApiApp.MyGeneralListener());
		}
		mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				// A null fix is ignored, so the previous coordinates stay in UserLocation.
				if (location != null){
					UserLocation ul = UserLocation.getInstance();
					ul.setLatitude(location.getLatitude());
					ul.setLongitude(location.getLongitude());
				}//end of if
			}// end of method
		};
    }
    
	private void alertOpenGEO() {
    	AlertDialog.Builder alert =  new AlertDialog.Builder(this);
    	alert.setTitle(R.string.warm_tips_lable);
    	alert.setMessage("定位功能忘记打开了吗？\n是否现在打开？");
    	alert.setCancelable(false);
    	alert.setNegativeButton("打开GPS",new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			useGEO = true;
    			// This opens the system location settings; when the user returns, onResume checks
    			// availability again.
    			Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    			startActivity(myIntent);
    		}
    	});
    	alert.setPositiveButton("忽略", null);
    	alert.show();
    }
	
}
