/*
 * Plain stand-in for the backend's account service: the calls of the app's
 * service/AccountService (log in, third-party log in and its web page, sign up, account base
 * info, profile, profile image upload, account and profile update, user log, buying starry
 * points, SNS setting list, SNS bind pages and removal, followed nicknames). Replies follow the
 * shapes dho/AccountDHO reads.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AccountApi implements Api {

	static final int CODE_BAD_LOGIN = 20;
	static final int CODE_TAKEN = 21;
	static final int CODE_BAD_SIGNUP = 22;
	static final int CODE_BAD_THIRD = 23;
	static final int CODE_NOT_BOUND = 24;

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	private static final Pattern MOBILE = Pattern.compile("[0-9+\\- ]{5,20}");

	/** The SNS bind pages, by the path name each SNS id uses. */
	private static final String BIND_PAGE = "/mapisnsbind/synchronizeset";

	/** Profile parameter of update_profile -> key of the stored profile. */
	private static final String[][] PROFILE_PARAMS = {
			{"brithYear", "birth_year"}, {"birthMonth", "birth_month"}, {"birthDay", "birth_day"},
			{"income", "income"}, {"education", "education"}, {"province", "province"}, {"city", "city"},
			{"profession", "profession"}, {"position", "position"}, {"married", "married"},
			{"haveChildren", "have_children"}, {"haveHouse", "have_house"}, {"havePet", "have_pet"},
			{"haveCar", "have_car"},
	};

	private static final String[] PROFILE_KEYS = {
			"birth_day", "birth_month", "birth_year", "income", "education", "country", "province", "city",
			"profession", "position", "married", "have_children", "have_house", "have_pet", "have_car",
	};

	@Override
	public void register(StubServer server) {
		server.route("/mapiaccount_v2/get_log_info", this::login);
		server.route("/mapiaccount_v2/thirdlogin", this::thirdLoginPage);
		server.route("/mapiaccount_v2/verify_third", this::verifyThird);
		server.route("/mapiaccount_v2/signup", this::signup);
		server.route("/mapiaccount_v2/get_account_base_info", this::accountInfo);
		server.route("/mapiaccount_v2/get_profile", this::profile);
		server.route("/mapiaccount/update_profile_image300", this::updateFace);
		server.route("/mapiaccount/update_account", this::updateAccount);
		server.route("/mapiaccount/add_user_log", this::addUserLog);
		server.route("/mapiexchange/paystarrypoint", this::buyStarryPoint);
		server.route("/mapiaccount/update_profile", this::updateProfile);
		server.route("/mapiaccount/get_sns_settinglist", this::snsList);
		server.route("/mapiaccount/remove_sns_setting", this::removeSns);
		server.route("/mapiaccount_v2/get_follow_nickname", this::followNicknames);
		for (Map<String, Object> sns : server.state().list("sns")) {
			Object snsId = sns.get("id");
			server.route(BIND_PAGE + sns.get("code"), req -> bindSns(req, snsId));
		}
	}

	// ---------------------------------------------------------------- log in, sign up

	/** username is the login name or the e-mail; the password must match. */
	private Reply login(Req req) throws Refused {
		String name = req.text("username");
		String password = req.text("password");
		if (name == null || password == null) {
			throw new Refused(CODE_BAD_LOGIN, "用户名或密码不能为空");
		}
		Map<String, Object> user = req.state.userByLogin(name);
		if (user == null || !password.equals(user.get("password"))) {
			throw new Refused(CODE_BAD_LOGIN, "用户名或密码错误");
		}
		return Reply.ok(loginObj(user, req));
	}

	/** The parseLogin shape; user_name is the login name the app re-sends for a silent log in. */
	private static Map<String, Object> loginObj(Map<String, Object> user, Req req) {
		return Json.obj(
				"user_id", user.get("id"),
				"user_code", user.get("user_code"),
				"user_name", user.get("name"),
				"email", user.get("email"),
				"real_name", user.get("real_name"),
				"client_ip", req.remoteAddress,
				"email_valid", user.get("email_valid"));
	}

	/** email and password (6 to 20 characters); the e-mail becomes the login name too. */
	private Reply signup(Req req) throws Refused {
		String email = req.text("email");
		String password = req.text("password");
		if (email == null || password == null) {
			throw new Refused(CODE_BAD_SIGNUP, "邮箱和密码不能为空");
		}
		if (!EMAIL.matcher(email).matches()) {
			throw new Refused(CODE_BAD_SIGNUP, "请检查电子邮箱格式");
		}
		if (password.length() < 6 || password.length() > 20) {
			throw new Refused(CODE_BAD_SIGNUP, "密码长度必须在6-20位");
		}
		if (req.state.userByLogin(email) != null) {
			throw new Refused(CODE_TAKEN, "该邮箱已被注册");
		}
		Map<String, Object> user = newUser(req.state, email, email, password);
		return Reply.ok(loginObj(user, req));
	}

	private static Map<String, Object> newUser(State state, String name, String email, String password) {
		long id = state.nextId();
		String nickname = email != null ? email.substring(0, email.indexOf('@')) : name;
		if (state.userByNickname(nickname) != null) {
			nickname = nickname + id;
		}
		Map<String, Object> user = Json.obj(
				"id", id,
				"name", name,
				"password", password,
				"user_code", state.randomHex(16),
				"email", email,
				"email_valid", 0,
				"nickname", nickname,
				"real_name", "",
				"mobile", "",
				"gender", null,
				"starry_point", 0L,
				"point", 0L,
				"face", "face_default",
				"profile", new LinkedHashMap<String, Object>(),
				"sns_bound", new ArrayList<Object>(),
				"follows", new ArrayList<Object>(),
				"favorite_stores", new ArrayList<Object>(),
				"brand_members", new ArrayList<Object>());
		state.users().add(user);
		return user;
	}

	/**
	 * The page the third-party log in opens (thirdtype 1 Sina, 100 QQ). The third party's own
	 * sign-in is not rebuilt: the page at once carries a one-time token in element "signstr", which
	 * the app then sends to verify_third.
	 */
	private Reply thirdLoginPage(Req req) throws Refused {
		Integer thirdType = req.intParam("thirdtype");
		if (thirdType == null) {
			return Reply.html("<html><body><div>Error_10</div></body></html>");
		}
		String token = req.state.randomHex(32);
		req.state.list("third_tokens").add(Json.obj("token", token, "third_type", thirdType));
		return Reply.html("<html><body><div id=\"signstr\">" + token + "</div></body></html>");
	}

	/** Logs in the user of that third-party account; a first log in creates the user. */
	private Reply verifyThird(Req req) throws Refused {
		String token = req.text("signstr");
		List<Map<String, Object>> tokens = req.state.list("third_tokens");
		Map<String, Object> entry = State.first(tokens, "token", token);
		if (token == null || entry == null) {
			throw new Refused(CODE_BAD_THIRD, "第三方登录验证失败，请重试");
		}
		tokens.remove(entry);
		Object thirdType = entry.get("third_type");
		Map<String, Object> user = State.first(req.state.users(), "third_type", thirdType);
		if (user == null) {
			String name = "third" + thirdType + "_" + req.state.randomHex(6);
			user = newUser(req.state, name, null, req.state.randomHex(12));
			user.put("third_type", thirdType);
		}
		return Reply.ok(loginObj(user, req));
	}

	// ---------------------------------------------------------------- account and profile

	private Reply accountInfo(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		return Reply.ok(Json.obj(
				"face_big", state.img(user.get("face")),
				"face_small", state.imgBase(user.get("face")) + "_60.png",
				"real_name", user.get("real_name"),
				"starry_point", user.get("starry_point"),
				"point", user.get("point"),
				"email", user.get("email"),
				"gender", user.get("gender"),
				"mobile", user.get("mobile")));
	}

	private Reply profile(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<String, Object> profile = Json.map(user.get("profile"));
		Map<String, Object> obj = Json.obj("gender", user.get("gender"));
		for (String key : PROFILE_KEYS) {
			obj.put(key, profile == null ? null : profile.get(key));
		}
		return Reply.ok(obj);
	}

	/** The file part "facePic" becomes the new avatar; the reply stays short ASCII. */
	private Reply updateFace(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		byte[] image = req.files.get("facePic");
		if (image == null && !req.files.isEmpty()) {
			image = req.files.values().iterator().next();
		}
		if (image == null || image.length == 0) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请选择头像图片");
		}
		String name = "face" + user.get("id") + "_" + req.state.nextId();
		req.state.uploads.put(name, image);
		user.put("face", name);
		return Reply.ok(Json.obj("userface", Json.obj(
				"facepic", req.state.img(name),
				"smallface", req.state.imgBase(name) + "_60.png")));
	}

	/** realName, email, mobile; the e-mail must stay valid and not be another user's. */
	private Reply updateAccount(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		String email = req.text("email");
		String mobile = req.text("mobile");
		if (req.has("email")) {
			if (email == null || !EMAIL.matcher(email).matches()) {
				throw new Refused(Reply.CODE_BAD_PARAM, "请检查电子邮箱格式");
			}
			Map<String, Object> other = req.state.userByLogin(email);
			if (other != null && other != user) {
				throw new Refused(CODE_TAKEN, "该邮箱已被其他用户使用");
			}
		}
		if (mobile != null && !MOBILE.matcher(mobile).matches()) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请检查手机号码格式");
		}
		if (req.has("realName")) {
			user.put("real_name", req.text("realName") == null ? "" : req.text("realName"));
		}
		if (req.has("email")) {
			user.put("email", email);
		}
		if (req.has("mobile")) {
			user.put("mobile", mobile == null ? "" : mobile);
		}
		return Reply.ok();
	}

	/** Each sent field is stored (an empty value clears it); numbers only. */
	private Reply updateProfile(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Integer month = req.intParam("birthMonth");
		Integer day = req.intParam("birthDay");
		if ((month != null && (month < 1 || month > 12)) || (day != null && (day < 1 || day > 31))) {
			throw new Refused(Reply.CODE_BAD_PARAM, "生日格式不正确");
		}
		Map<String, Object> changes = new LinkedHashMap<String, Object>();
		for (String[] pair : PROFILE_PARAMS) {
			if (req.has(pair[0])) {
				changes.put(pair[1], req.longParam(pair[0]));
			}
		}
		Map<String, Object> profile = Json.map(user.get("profile"));
		if (profile == null) {
			profile = new LinkedHashMap<String, Object>();
			user.put("profile", profile);
		}
		profile.putAll(changes);
		if (req.has("gender")) {
			user.put("gender", req.longParam("gender"));
		}
		return Reply.ok();
	}

	/** Kept for later reading; a guest may log too. */
	private Reply addUserLog(Req req) throws Refused {
		Map<String, Object> user = req.user();
		Map<String, Object> log = Json.obj(
				"id", req.state.nextId(),
				"user_id", user == null ? null : user.get("id"),
				"time", State.now());
		for (String key : new String[] {"branduserid", "type", "id", "sid", "appid", "longitude", "latitude", "ip"}) {
			log.put(key.equals("id") ? "target_id" : key, req.param(key));
		}
		req.state.list("user_logs").add(log);
		return Reply.ok();
	}

	/**
	 * Opens an unpaid pay order for sum yuan (points = yuan x 100 once paid). No payment ever
	 * arrives here, so the balance does not change.
	 */
	private Reply buyStarryPoint(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Long sum = req.longParam("sum");
		if (sum == null || sum <= 0) {
			throw new Refused(Reply.CODE_BAD_PARAM, "请输入购买金额");
		}
		long id = req.state.nextId();
		String payId = "SP" + id;
		req.state.list("starry_point_pays").add(Json.obj(
				"id", id, "payid", payId, "user_id", user.get("id"), "money", sum.doubleValue(),
				"starry_point", sum * 100, "paid", 0, "time", State.now()));
		return Reply.ok(Json.obj("payid", payId, "payMoney", sum.doubleValue()));
	}

	// ---------------------------------------------------------------- SNS

	private Reply snsList(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> sns : req.state.list("sns")) {
			list.add(Json.obj(
					"id", sns.get("id"),
					"code", sns.get("code"),
					"name", sns.get("name"),
					"image", req.state.img("sns_" + sns.get("code")),
					"bind", State.contains(user, "sns_bound", sns.get("id")) ? 1 : 0));
		}
		return Reply.ok(Json.obj("sns", list));
	}

	/**
	 * The bind page (opened in a WebView with uniqueid, identifystamp, signkey). The third party's
	 * authorisation is not rebuilt: the account is bound at once. The app reads the page text:
	 * "OK" bound, "Error_<code>" failed.
	 */
	private Reply bindSns(Req req, Object snsId) {
		Map<String, Object> user;
		try {
			user = req.requireUser();
		} catch (Refused refused) {
			return Reply.html("<html><body>Error_" + refused.codeid + "</body></html>");
		}
		if (!State.contains(user, "sns_bound", snsId)) {
			bound(user).add(snsId);
		}
		return Reply.html("<html><body>OK</body></html>");
	}

	private Reply removeSns(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		long id = req.requireLong("id");
		if (State.byId(req.state.list("sns"), id) == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "不支持的分享平台");
		}
		if (!State.contains(user, "sns_bound", id)) {
			throw new Refused(CODE_NOT_BOUND, "尚未绑定该账号");
		}
		bound(user).removeIf(each -> State.same(each, id));
		return Reply.ok();
	}

	private static List<Object> bound(Map<String, Object> user) {
		if (!(user.get("sns_bound") instanceof List)) {
			user.put("sns_bound", new ArrayList<Object>());
		}
		return Json.list(user.get("sns_bound"));
	}

	// ---------------------------------------------------------------- follows

	private Reply followNicknames(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		List<Object> list = new ArrayList<Object>();
		Object follows = user.get("follows");
		if (follows instanceof List) {
			for (Object id : Json.list(follows)) {
				Map<String, Object> other = req.state.user(Json.l(id));
				if (other != null) {
					list.add(Json.obj("nickname", other.get("nickname"), "gender", other.get("gender")));
				}
			}
		}
		return Reply.ok(Json.obj("list", list));
	}
}
