/*
 * Plain stand-in for the survey calls of the app's service/SurveyService: the community server's
 * survey list of a store, paid-survey check and reward (dho/SurveyDHO parseSurveyList,
 * parseCheckSurveyResponse, parseDefaultJson), and the survey server's /v1/ pages, questions and
 * responses in the nested "...Response" shapes SurveyDHO reads (arrays stay arrays, even of one).
 *
 * Seed: "surveys" (pages, questions of types 1 radio, 2 checkbox, 6 row x column rating, 7 text;
 * "completed" counts the responses made before those kept in "survey_responses"; an optional
 * "limit_distance_km") and "survey_responses" ({survey_id, page_id, collector_id, answers as sent,
 * completed, user_id once the reward is claimed}). A response is anonymous until reply_coupon ties
 * it to the user and pays the survey's reward, once per user and survey.
 */
package com.drarolia.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveyApi implements Api {

	/** The user has already answered the survey and been paid for it. */
	static final int CODE_ALREADY_DONE = 50;
	/** The response named does not exist, is not complete or is paid already. */
	static final int CODE_BAD_RESPONSE = 51;
	/** Half the earth's circumference in km: no distance on earth is greater (= no limit). */
	static final double NO_LIMIT_KM = 20037.5;

	@Override
	public void register(StubServer server) {
		server.route("/mapisurvey_v2/get_survey_list_by_store", this::list);
		server.route("/mapiaccount/checkuserpaidsurvey", this::checkPaid);
		server.route("/mapiaccount/reply_coupon", this::reward);
		server.route("/v1/page/get_by_survey", this::pages);
		server.route("/v1/question/get_by_page_all", this::questions);
		server.route("/v1/response/create", this::respond);
	}

	// ---------------------------------------------------------------- community server

	/**
	 * obj{distance, limit_distance, list}: the store's surveys; distance is from the user's
	 * position (when sent) to the store in km; the app applies one limit to the whole list, so
	 * limit_distance is the strictest limit of the listed surveys. done: -1 for a guest, 1 once the
	 * user has been paid for the survey, else 0.
	 */
	private Reply list(Req req) throws Refused {
		Map<String, Object> user = req.user();
		long storeId = req.requireLong("storeid");
		State state = req.state;
		Map<String, Object> store = state.store(storeId);
		if (store == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "门店不存在");
		}
		Double userLat = req.doubleParam("userlatitude");
		Double userLng = req.doubleParam("userlongitude");
		Double storeLat = Json.d(store.get("latitude"));
		Double storeLng = Json.d(store.get("longitude"));
		if (storeLat == null || storeLng == null) {
			storeLat = req.doubleParam("storelatitude");
			storeLng = req.doubleParam("storelongitude");
		}
		double limit = NO_LIMIT_KM;
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> survey : state.surveys()) {
			if (!State.contains(survey, "store_ids", storeId)) {
				continue;
			}
			Double surveyLimit = Json.d(survey.get("limit_distance_km"));
			if (surveyLimit != null) {
				limit = Math.min(limit, surveyLimit);
			}
			Map<String, Object> coupon = state.coupon(Json.l(survey.get("award_coupon_id")));
			Long created = state.time(survey, "create_days");
			list.add(Json.obj(
					"id", String.valueOf(survey.get("id")),
					"u_secret_id", survey.get("u_secret_id"),
					"collector_id", String.valueOf(survey.get("collector_id")),
					"title", survey.get("title"),
					"create_time", created == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(new Date(created)),
					"max_resp_count_num", survey.get("max_resp"),
					"response_completed_count", completedCount(state, survey),
					"done", user == null ? -1 : paidResponse(state, survey.get("id"), user.get("id")) != null ? 1 : 0,
					"award_starry_point", survey.get("award_starry_point"),
					"award_point", survey.get("award_point"),
					"award_coupon", coupon == null ? null : Json.obj(
							"coupon_image", state.imgBase(coupon.get("image")),
							"coupon_name", coupon.get("name"),
							"coupon_price", coupon.get("description"))));
		}
		Double distance = null;
		if (userLat != null && userLng != null && storeLat != null && storeLng != null) {
			distance = Math.round(km(userLat, userLng, storeLat, storeLng) * 1000) / 1000.0;
		}
		return Reply.ok(Json.obj("distance", distance, "limit_distance", limit, "list", list));
	}

	/** codeid 0 while the user may still answer the survey; refused once the user has been paid. */
	private Reply checkPaid(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		Map<String, Object> survey = survey(req.state, req.requireLong("surveyid"));
		refuseIfPaid(req.state, survey, user);
		return Reply.ok();
	}

	/**
	 * Ties a complete, unpaid response of the survey to the user and pays the survey's reward:
	 * starry points, points and, while the coupon has codes left and the user's per-user limit
	 * allows, one code of the award coupon.
	 */
	private Reply reward(Req req) throws Refused {
		Map<String, Object> user = req.requireUser();
		State state = req.state;
		Map<String, Object> survey = survey(state, req.requireLong("surveyid"));
		refuseIfPaid(state, survey, user);
		Map<String, Object> response = State.byId(state.list("survey_responses"), req.requireLong("surveyResponseID"));
		if (response == null || !State.same(response.get("survey_id"), survey.get("id"))
				|| !Boolean.TRUE.equals(response.get("completed")) || response.get("user_id") != null) {
			throw new Refused(CODE_BAD_RESPONSE, "没有找到这份调查回复");
		}
		response.put("user_id", user.get("id"));
		add(user, "starry_point", survey.get("award_starry_point"));
		add(user, "point", survey.get("award_point"));
		Map<String, Object> coupon = state.coupon(Json.l(survey.get("award_coupon_id")));
		if (coupon != null && CouponApi.remain(coupon) > 0 && !CouponApi.limitReached(state, user, coupon)) {
			CouponApi.handOut(state, user, coupon, 'S');
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- survey server (/v1/)

	/** {"PageGetBySurveyResponse":{status, surveyPages:{surveyPage:[...]}}}; status false for a wrong survey or secret. */
	private Reply pages(Req req) {
		Map<String, Object> survey = surveyBySecret(req);
		if (survey == null) {
			return Reply.json(Json.obj("PageGetBySurveyResponse", Json.obj("status", false)));
		}
		List<Map<String, Object>> pages = Json.maps(survey.get("pages"));
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < pages.size(); i++) {
			Map<String, Object> page = pages.get(i);
			int questionCount = Json.maps(page.get("questions")).size();
			items.add(Json.obj(
					"id", String.valueOf(page.get("id")),
					"surveyID", String.valueOf(survey.get("id")),
					"pageTitle", page.get("title"),
					"pageDesc", page.get("desc"),
					"prevID", i > 0 ? String.valueOf(pages.get(i - 1).get("id")) : null,
					"nextID", i + 1 < pages.size() ? String.valueOf(pages.get(i + 1).get("id")) : null,
					"haveQuestionCount", questionCount,
					"questionCountNoImgText", questionCount,
					"createTime", req.state.time(survey, "create_days")));
		}
		return Reply.json(Json.obj("PageGetBySurveyResponse", Json.obj(
				"status", true, "surveyPages", Json.obj("surveyPage", items))));
	}

	/** {"QuestionGetByPageAllResponse":{status, questionObjs:{questionObj:[{question, answerRows, answerCols}]}}}. */
	private Reply questions(Req req) {
		Map<String, Object> survey = surveyBySecret(req);
		Map<String, Object> page = survey == null ? null : State.first(Json.maps(survey.get("pages")), "id", req.text("pageID"));
		if (page == null) {
			return Reply.json(Json.obj("QuestionGetByPageAllResponse", Json.obj("status", false)));
		}
		List<Object> items = new ArrayList<Object>();
		for (Map<String, Object> question : Json.maps(page.get("questions"))) {
			Map<String, Object> item = Json.obj("question", Json.obj(
					"id", String.valueOf(question.get("id")),
					"surveyID", String.valueOf(survey.get("id")),
					"pageID", String.valueOf(page.get("id")),
					"title", question.get("title"),
					"questionType", question.get("type"),
					"requireAnswer", question.get("required"),
					"createTime", req.state.time(survey, "create_days")));
			if (question.get("rows") != null) {
				List<Object> rows = new ArrayList<Object>();
				for (Map<String, Object> row : Json.maps(question.get("rows"))) {
					rows.add(Json.obj("id", String.valueOf(row.get("id")), "answerName", row.get("name")));
				}
				item.put("answerRows", Json.obj("answerRow", rows));
			}
			if (question.get("cols") != null) {
				List<Object> cols = new ArrayList<Object>();
				for (Map<String, Object> col : Json.maps(question.get("cols"))) {
					cols.add(Json.obj("id", String.valueOf(col.get("id")), "colName", col.get("name")));
				}
				item.put("answerCols", Json.obj("answerCol", cols));
			}
			items.add(item);
		}
		return Reply.json(Json.obj("QuestionGetByPageAllResponse", Json.obj(
				"status", true, "questionObjs", Json.obj("questionObj", items))));
	}

	/**
	 * Stores one page of answers ({"ResponseCreateResponse":{status, surveyResponseID}}). Keys:
	 * answerID_<q> = row id (type 1 once, type 2 once per checked row), answerID_<q>_<row> =
	 * "<row>_<col>" (type 6), rowValue_<q> = text (type 7). An unknown key or value, a required
	 * question left open, a wrong collector or a full survey gives status false.
	 */
	private Reply respond(Req req) {
		Map<String, Object> survey = surveyBySecret(req);
		Map<String, Object> page = survey == null ? null : State.first(Json.maps(survey.get("pages")), "id", req.text("pageID"));
		String problem = null;
		if (page == null || !State.same(survey.get("collector_id"), req.text("collectorID"))) {
			problem = "survey, page or collector unknown";
		} else if (Json.num(survey.get("max_resp")) > 0 && completedCount(req.state, survey) >= Json.num(survey.get("max_resp"))) {
			problem = "survey is full";
		} else {
			problem = checkAnswers(req, page);
		}
		if (problem != null) {
			return Reply.json(Json.obj("ResponseCreateResponse", Json.obj("status", false, "message", problem)));
		}
		Map<String, Object> answers = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, List<String>> param : req.params.entrySet()) {
			if (param.getKey().startsWith("answerID_") || param.getKey().startsWith("rowValue_")) {
				answers.put(param.getKey(), new ArrayList<Object>(param.getValue()));
			}
		}
		long id = req.state.nextId();
		req.state.list("survey_responses").add(Json.obj(
				"id", id,
				"survey_id", survey.get("id"),
				"page_id", page.get("id"),
				"collector_id", survey.get("collector_id"),
				"answers", answers,
				"completed", "1".equals(req.text("isCompleted")),
				"ip", req.param("userIpAddress"),
				"user_id", null,
				"days", days(req.state)));
		return Reply.json(Json.obj("ResponseCreateResponse", Json.obj("status", true, "surveyResponseID", String.valueOf(id))));
	}

	/** Why the answers of a request do not fit the page's questions, or null when they do. */
	private static String checkAnswers(Req req, Map<String, Object> page) {
		List<Map<String, Object>> questions = Json.maps(page.get("questions"));
		for (String key : req.params.keySet()) {
			if (!key.startsWith("answerID_") && !key.startsWith("rowValue_")) {
				continue;
			}
			String[] parts = key.split("_");
			Map<String, Object> question = parts.length < 2 ? null : State.first(questions, "id", parts[1]);
			long type = question == null ? 0 : Json.num(question.get("type"));
			List<String> values = req.params(key);
			boolean fits;
			if (parts[0].equals("rowValue")) {
				fits = type == 7 && parts.length == 2 && values.size() == 1;
			} else if (parts.length == 2) {
				fits = (type == 1 && values.size() == 1 || type == 2) && allRows(question, values);
			} else {
				fits = type == 6 && parts.length == 3 && values.size() == 1 && hasId(question, "rows", parts[2])
						&& values.get(0).startsWith(parts[2] + "_")
						&& hasId(question, "cols", values.get(0).substring(parts[2].length() + 1));
			}
			if (!fits) {
				return "answer " + key + " does not fit its question";
			}
		}
		for (Map<String, Object> question : questions) {
			if (Json.num(question.get("required")) == 1 && !answered(req, question)) {
				return "required question " + question.get("id") + " not answered";
			}
		}
		return null;
	}

	private static boolean answered(Req req, Map<String, Object> question) {
		Object id = question.get("id");
		long type = Json.num(question.get("type"));
		if (type == 6) {
			for (Map<String, Object> row : Json.maps(question.get("rows"))) {
				if (!req.has("answerID_" + id + "_" + row.get("id"))) {
					return false;
				}
			}
			return true;
		}
		if (type == 7) {
			return req.text("rowValue_" + id) != null;
		}
		return req.has("answerID_" + id);
	}

	private static boolean allRows(Map<String, Object> question, List<String> values) {
		for (String value : values) {
			if (!hasId(question, "rows", value)) {
				return false;
			}
		}
		return !values.isEmpty();
	}

	private static boolean hasId(Map<String, Object> question, String listKey, String id) {
		return State.first(Json.maps(question.get(listKey)), "id", id) != null;
	}

	// ---------------------------------------------------------------- helpers

	/** The survey named by surveyID whose secret is uSecretID, or null. */
	private static Map<String, Object> surveyBySecret(Req req) {
		Map<String, Object> survey = State.first(req.state.surveys(), "id", req.text("surveyID"));
		if (survey == null || !State.same(survey.get("u_secret_id"), req.text("uSecretID"))) {
			return null;
		}
		return survey;
	}

	private static Map<String, Object> survey(State state, long id) throws Refused {
		Map<String, Object> survey = state.survey(id);
		if (survey == null) {
			throw new Refused(Reply.CODE_NOT_FOUND, "调查不存在");
		}
		return survey;
	}

	private static void refuseIfPaid(State state, Map<String, Object> survey, Map<String, Object> user) throws Refused {
		if (paidResponse(state, survey.get("id"), user.get("id")) != null) {
			throw new Refused(CODE_ALREADY_DONE, "您已经参加过这个调查了");
		}
	}

	/** The user's paid response to the survey, or null. */
	private static Map<String, Object> paidResponse(State state, Object surveyId, Object userId) {
		for (Map<String, Object> response : State.where(state.list("survey_responses"), "survey_id", surveyId)) {
			if (State.same(response.get("user_id"), userId)) {
				return response;
			}
		}
		return null;
	}

	private static long completedCount(State state, Map<String, Object> survey) {
		long count = Json.num(survey.get("completed"));
		for (Map<String, Object> response : State.where(state.list("survey_responses"), "survey_id", survey.get("id"))) {
			if (Boolean.TRUE.equals(response.get("completed"))) {
				count++;
			}
		}
		return count;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static void add(Map<String, Object> user, String key, Object amount) {
		user.put(key, Json.num(user.get(key)) + (amount == null ? 0 : Json.l(amount)));
	}

	/** Now as days from the server start (the seed's "_days" unit). */
	private static double days(State state) {
		return (double) (State.now() - state.startTime) / State.DAY;
	}
}
