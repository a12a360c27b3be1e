/*
 * Shows the stores passed in the launching intent as markers on a Baidu map, along with the user's
 * own position. onCreate prepares the shared map manager, builds the views and the location
 * overlay, then creates the store overlay and centres on the user. Each store's coordinates go to
 * a background task that converts them through HttpHelper, and the result is posted back to a
 * Handler. That Handler adds the marker on the UI thread and re-registers the overlay. Tapping a
 * marker shows a popup whose click opens StoreHomeActivity for that store.
 */
package com.drarolia.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Base64Util;
import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.map.BMapApiApp;
import com.drarolia.android.map.UserLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class StoreBaiduMapActivity extends MapActivity {
	/**
	 * Cast unchecked from the "store_main_list" extra; when the extra is missing this is null and
	 * no markers are created.
	 */
	private ArrayList<StoreMain> storeList;
	BMapApiApp mapApp;
	private MapView mapView;
	private MapController mapController;
	private MyLocationOverlay myLocationOverlay;
	private LocationListener mLocationListener = null;
	private GeoPoint toGeoPoint;
	/**
	 * Starts true so that the first location fix re-centres the map; the listener clears it after
	 * that.
	 */
	boolean isToMyLocation = true;
	
	private LayoutInflater inflater;
	/**
	 * The map holds one popup view, which is hidden until a marker is tapped and then moved to
	 * that marker's point.
	 */
	View popView;
	TextView popTextView;
	
	private ExecutorService executor;
	private AsyncImageLoader imageLoader;
	private Button leftButton;
	private Button rightButton;
	private Drawable localDraw;
	
	/**
	 * Pairs a store with its overlay item, so that a tapped item index leads back to the store it
	 * came from.
	 */
	class GeoObject {
		StoreMain obj;
		OverlayItem overlayItem;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidu_map);
		Intent intent = getIntent();
		storeList = (ArrayList<StoreMain>)intent.getSerializableExtra("store_main_list");
		mapApp = (BMapApiApp)this.getApplication();
		// The manager lives on the application object and is built only when absent, which is the
		// case on first launch or after onDestroy has cleared it.
		if (mapApp.mBMapMan == null) {
			mapApp.mBMapMan = new BMapManager(getApplication());
			mapApp.mBMapMan.init("YOUR_BAIDU_MAP_KEY",new BMapApiApp.MyGeneralListener());
		}
		// The map activity must be initialised before setUpView builds the map controller and
		// location overlay, because setOverlay and toMyLocation use both; setUpListener needs the
		// buttons found there.
		super.initMapActivity(mapApp.mBMapMan);
		
		setUpView();
		setOverlay();
		
		setUpListener();
	}
	
	@Override
	protected void onResume() {
		mapApp = (BMapApiApp)this.getApplication();
		if (mapApp.mBMapMan != null) {
			// Location updates and the manager run only while the activity is in the foreground;
			// onPause undoes both steps in the same order.
			mapApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
			mapApp.mBMapMan.start();
		}
		super.onResume();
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
		// Destroying and nulling the shared manager makes the next onCreate build a fresh one.
		if (mapApp.mBMapMan != null) {
			mapApp.mBMapMan.destroy();
			mapApp.mBMapMan = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	private void setUpView() {
		mapView = (MapView)findViewById(R.id.baidu_map_mapview);
		mapView.setBuiltInZoomControls(true);
		
		inflater = LayoutInflater.from(this);
		popView = inflater.inflate(R.layout.popview, null);
		// The popup is added with no geo point and hidden at once; onTap later gives it a point.
		mapView.addView(popView, 
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
		popTextView = (TextView)popView.findViewById(R.id.popview_text);
		
		mapController = mapView.getController();
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocationOverlay);
		// Every fix is stored in the UserLocation singleton, and toMyLocation falls back to that
		// when the overlay has no fix yet.
		mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					UserLocation userLocationInfo = UserLocation.getInstance();
					userLocationInfo.setLatitude(location.getLatitude());
					userLocationInfo.setLongitude(location.getLongitude());
					if (isToMyLocation) {
						isToMyLocation = false; //需要在这里加一个变量控制，否则地图随着位置的刷新而重置
	    				toMyLocation();
					}
				}
			}
		};
		
		View topView = findViewById(R.id.baidu_map_top);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		setTopView();
		
		imageLoader = new AsyncImageLoader();
		executor = ThreadPoolHelper.getInstance().getPool();
	}
	
	private void setOverlay() {
		localDraw = getResources().getDrawable(R.drawable.lo1_1);//准备好图标
		// The instance is not kept in a field; the Handler adds it to the map's overlays when the
		// first converted store arrives, so an empty or null list leaves no store overlay on the
		// map.
		new OverItemT(localDraw,this, storeList);// 第一个参数是覆盖物图片,第二个参数是上下文,第三个参数是门店列表

	    toMyLocation();
	}
	
	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setTopView() {
		int width = AppTools.dip2px(this, 32);
		int height = AppTools.dip2px(this, 31);
		int rightMargin = AppTools.dip2px(this, 10);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.setMargins(rightMargin, 0, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		leftButton.setLayoutParams(params);
		leftButton.setBackgroundResource(R.drawable.btn_list_selector);
		leftButton.setVisibility(View.VISIBLE);
		
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Collects the store markers. The list grows on the UI thread as conversions finish, so marker
	 * order follows arrival order, not the order of storeList.
	 */
	class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<GeoObject> geoList = new ArrayList<GeoObject>();
		Context mContext;

		public OverItemT(Drawable marker, Context context, ArrayList<StoreMain> list) {
			super(marker);
			this.mContext = context;
			
			addStoreItem(list);
		}
		private void addStoreItem(ArrayList<StoreMain> list) {
			for (int i = 0; list != null && i < list.size(); i++) {
				final StoreMain storeMain = list.get(i);
				// One task per store goes to the shared thread pool, and each task posts exactly
				// one message, whether or not the conversion succeeded.
				executor.submit(new Thread() {
					public void run() {
						Message msg = storeItemHandler.obtainMessage();
						Bundle data = Waiter.getEmptyBundle();
						Double lati = storeMain.getLatitude();
						Double longi = storeMain.getLongitude();
						// A store without coordinates, or a failed request, still sends an empty
						// message, which only refreshes the overlay.
						if (lati != null && longi != null) {
							try {
								String returnJson = HttpHelper.changeCoordForBaidu(lati, longi);
								data.putString("baidu_coord", returnJson);
								data.putSerializable("baidu_storemain", storeMain);
								msg.setData(data);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						storeItemHandler.sendMessage(msg);
					}
				});
			}
		} 
		/**
		 * Created while the overlay is built in onCreate, so it is bound to the main thread's
		 * looper and every change to geoList happens there.
		 */
		Handler storeItemHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				if (data != null) {
					String baiduJson = data.getString("baidu_coord");
					StoreMain store = (StoreMain)data.getSerializable("baidu_storemain");
					if (baiduJson != null && !"".equals(baiduJson.trim()) && store != null) {
						try {
							JSONObject jo = new JSONObject(baiduJson);
							if (!jo.isNull("error")) {
								if (jo.getInt("error") == 0) {
									if (!jo.isNull("x") && !jo.isNull("y")) {
										// The x and y fields are Base64 text of decimal degrees; x
										// becomes the first GeoPoint value. For example, 39.9
										// becomes 39.9 × 1E6 = 39900000, truncated toward zero by
										// intValue.
										String x = new String(Base64Util.decode(jo.getString("x")));
										String y = new String(Base64Util.decode(jo.getString("y")));
										int lati = Double.valueOf(new Double(x)*1E6).intValue();
										int longi = Double.valueOf(new Double(y)*1E6).intValue();
										GeoPoint geoPoint = new GeoPoint(lati, longi);
										GeoObject geoObject = new GeoObject();
										OverlayItem overlayItem = new OverlayItem(geoPoint, store.getBrandName(), store.getStoreName());
										geoObject.overlayItem = overlayItem;
										geoObject.obj = store;
										geoList.add(geoObject);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Removing before adding keeps the overlay in the map's list only once, and
				// populate makes ItemizedOverlay read size and createItem again so that new
				// markers appear.
				mapView.getOverlays().remove(OverItemT.this);
				mapView.getOverlays().add(OverItemT.this);
				OverItemT.this.populate();
			}
		};

		@Override
		protected OverlayItem createItem(int i) {
			return geoList.get(i).overlayItem;
		}

		@Override
		public int size() {
			return geoList.size();
		}

		@Override
		protected boolean onTap(int i) {
			// Anchors the popup at the tapped point and shows "title[snippet]", which is the brand
			// and store name. Clicking the popup opens StoreHomeActivity with the captured store.
			if (geoList != null && geoList.size() > i) {
				GeoObject geoObj = geoList.get(i);
				final StoreMain store = geoObj.obj;
				OverlayItem overlayItem = geoObj.overlayItem;
				
				GeoPoint geoPoint =  overlayItem.getPoint();
				mapView.updateViewLayout(popView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER));
				popView.setVisibility(View.VISIBLE);
				popTextView.setText(new StringBuilder(String.valueOf(overlayItem.getTitle())).append("[").append(overlayItem.getSnippet()).append("]").toString()); 
				popView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(mContext, StoreHomeActivity.class);
						intent.putExtra("store_main", store);
						mContext.startActivity(intent);
					}
				});
			}
			return true;
		}
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) {
			// Any tap on the map hides the popup before the base class handles the tap.
			popView.setVisibility(View.GONE);
			return super.onTap(p, mapView);
		}
		@Override
		public void draw(android.graphics.Canvas canvas,MapView mapView,boolean shadow) {
	        Projection projection = mapView.getProjection();  
	        // Goes through the items from the last index down to zero.
	        for (int index = size() - 1; index >= 0; index--) { //遍历所有overlay,draw每一项  
	        	OverlayItem overLayItem = getItem(index); //得到给定索引的item  
	        	if (overLayItem != null) {
	        		String itemString = new StringBuilder(String.valueOf(overLayItem.getTitle())).append("[").append(overLayItem.getSnippet()).append("]").toString();
	        		GeoPoint mGeoPoint = overLayItem.getPoint();//取得item的地理坐标
	        		projection.toPixels(mGeoPoint, null);//将地理坐标转化为屏幕坐标  
	        		// 将图标以锚点所在位置为准，底部居中画入Canvas中
	        		super.draw(canvas, mapView, shadow);
	        		// Sets the shared marker's bounds so that the bottom centre of the image sits
	        		// on the point.
	        		boundCenterBottom(localDraw); // 调整图片位置
				}  
	        }  
		}
	}

	/**
	 * Prefers the overlay's live fix and otherwise uses the last stored UserLocation, converted to
	 * microdegrees, for example 31.2 becomes 31200000. Centring and zoom level 15 happen only when
	 * both the controller and a point exist.
	 */
	private void toMyLocation() {
		toGeoPoint = myLocationOverlay.getMyLocation();
		if (toGeoPoint == null) {
			UserLocation userLocationInfo = UserLocation.getInstance();
			if (userLocationInfo != null) {
				toGeoPoint = new GeoPoint((int)(userLocationInfo.getLatitude()*1E6), (int)(userLocationInfo.getLongitude()*1E6));
			}
		}
		if (mapController != null && toGeoPoint != null) {
			mapController.setCenter(toGeoPoint);
			mapController.setZoom(15);
		}
	}
}
