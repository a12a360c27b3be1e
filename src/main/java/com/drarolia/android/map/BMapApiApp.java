package com.drarolia.android.map;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * The app's Application. It holds the shared map manager: created and initialised with the map
 * key here, destroyed and set back to null by screens when they close, and created again by the
 * next screen that finds it null.
 */
public class BMapApiApp extends Application {

	private static final String TAG = "BMapApiApp";

	public BMapManager mBMapMan = null;
	// The map key; strKey is the same key under the name other screens read.
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public String strKey = mStrKey;

	@Override
	public void onCreate() {
		super.onCreate();
		mBMapMan = new BMapManager(this);
		mBMapMan.init(this.mStrKey, new MyGeneralListener());
	}

	/**
	 * Logs network and key problems of the map manager. A permission state of 200 means the key
	 * was not accepted.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.w(TAG, "map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 200) {
				Log.w(TAG, "map key not accepted");
			}
		}
	}
}
