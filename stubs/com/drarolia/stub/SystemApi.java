/*
 * Plain stand-in for the backend's system service: the call of the app's service/SystemService
 * (the Android version check). The reply follows dho/SystemDHO.parseCheckAndroidVersion: codeid 0
 * = the app is the newest, codeid 1 = a newer version exists, described in obj.
 */
package com.drarolia.stub;

import java.util.Map;

public class SystemApi implements Api {

	static final int CODE_NEWER = 1;

	@Override
	public void register(StubServer server) {
		server.route("/mapiaccount/check_android_version", this::checkVersion);
	}

	/** Compares userVersionCode (or the code of version "code#name") with the seed's version. */
	private Reply checkVersion(Req req) throws Refused {
		Integer code = req.intParam("userVersionCode");
		if (code == null) {
			String version = req.text("version");
			if (version != null && version.contains("#")) {
				try {
					code = Integer.valueOf(version.substring(0, version.indexOf('#')).trim());
				} catch (NumberFormatException e) {
					code = null;
				}
			}
		}
		if (code == null) {
			throw new Refused(Reply.CODE_BAD_PARAM, "缺少参数: userVersionCode");
		}
		Map<String, Object> current = req.state.object("version");
		long currentCode = Json.l(current.get("code"));
		if (code >= currentCode) {
			return Reply.json(Reply.envelope(0, "已是最新版本", null));
		}
		return Reply.json(Reply.envelope(CODE_NEWER, "发现新版本", Json.obj(
				"current_version_num", Json.s(current.get("name")),
				"current_version_code", String.valueOf(currentCode),
				"update_desc", current.get("update_desc"),
				"link", req.state.url(Json.s(current.get("link"))))));
	}
}
