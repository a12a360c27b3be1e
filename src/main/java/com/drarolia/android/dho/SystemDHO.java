/*
 * Parses a version-check reply into a VersionCheck. A codeid of 0 marks it newest and returns at
 * once, and 1 marks it not newest before the "obj" details are read. Any other codeid stores the
 * message and returns null.
 */
package com.drarolia.android.dho;

import com.drarolia.android.entity.VersionCheck;
import com.drarolia.android.service.SystemService;

import org.json.JSONObject;

public class SystemDHO {
	public static VersionCheck parseCheckAndroidVersion(String json) throws Exception {
		VersionCheck check = new VersionCheck();
		try {
			if (json.startsWith("{")) {
				JSONObject jo = new JSONObject(json);
				if (!jo.isNull("codeid")) {
					Integer codeid = jo.getInt("codeid");
					if(codeid != null && codeid.intValue() != 0 && codeid.intValue() != 1) {
						if (!jo.isNull("message"))
							SystemService.errorMessage = jo.getString("message");
						return null;
					} else if (codeid != null && codeid.intValue() == 1) {
						check.setNewest(false);
					} 
					if (codeid != null && codeid.intValue() == 0) {
						check.setNewest(true);
						return check;
					}
				}
				// With no codeid, the details are still filled in, but the newest flag is left at
				// the VersionCheck default.
				if (!jo.isNull("obj")) {
					JSONObject obj = jo.getJSONObject("obj");
					if(!obj.isNull("current_version_num")) {
						check.setCurrentVersionNum(obj.getString("current_version_num"));
					}
					if(!obj.isNull("current_version_code")) {
						check.setCurrentVersionCode(obj.getString("current_version_code"));
					}
					if(!obj.isNull("update_desc")) {
						check.setUpdateDesc(obj.getString("update_desc"));
					}
					if(!obj.isNull("link")) {
						check.setLink(obj.getString("link"));
					}
				} 
			}
			return check;
		} catch (Exception e) {
			throw e;
		}
	} 
}
