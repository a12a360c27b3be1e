/*
 * Asks the server for an Android version check. checkAndroidVersion fills a parameter map with
 * version details and sends it as a GET request. It hands the trimmed reply to SystemDHO for
 * parsing. Callers reach one shared instance through getInstance.
 */
package com.drarolia.android.service;

import android.app.Application;

import com.drarolia.android.common.HttpHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.dho.SystemDHO;
import com.drarolia.android.entity.VersionCheck;

import java.util.Map;

/**
 * 系统交互服务
 */

public class SystemService {
	private static SystemService systemService;
	public static String errorMessage = null;

	private SystemService() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SystemService getInstance() {
		if (systemService == null) {
			systemService = new SystemService();
		}
		return systemService;
	}

	/**
	 * 检查Android版本
	 */
	public VersionCheck checkAndroidVersion(String version,int code,Application application){
		VersionCheck versionCheck = null;
		HttpHelper httpHelper = HttpHelper.getInstance();
		Map<String, Object> args = Waiter.getEmptyIdentityHashMap();
		args = Waiter.setVersionInfo(args, application);
		args.put("userVersionNum",version);
		args.put("userVersionCode", new Integer(code).toString());
		String json = null;
		try {
			json = httpHelper.sendGet("/mapiaccount/check_android_version", args, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failed request leaves json null, and null or empty replies skip parsing, so the method
		// returns null; a parse exception also returns null.
		if (null != json && !"".equals(json)) {
			try {
				versionCheck = SystemDHO.parseCheckAndroidVersion(json.trim());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionCheck;
	}
}
