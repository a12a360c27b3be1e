/*
 * Plain stand-in for the backend's share service: the fire-and-forget calls of the app's
 * service/ShareService (used e-tickets or store cards, used coupons, finished surveys, told to the
 * user's SNS accounts). Nothing is posted anywhere; each call that arrives is kept in the state
 * list "shares" ({id, user_id, kind, item ids, third_ids, days}) so that tests can see it.
 */
package com.drarolia.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShareApi implements Api {

	@Override
	public void register(StubServer server) {
		server.route("/mapishare_v2/share_eticket_use", req -> share(req, "eticket_use", "eticket_ids", req.params("eticketid[]")));
		server.route("/mapishare_v2/share_coupon_use", req -> share(req, "coupon_use", "code_id", req.text("codeid")));
		server.route("/mapishare_v2/share_survey_complete", req -> share(req, "survey_complete", "survey_id", req.text("surveyid")));
	}

	/**
	 * Keeps one share of the calling user. Only the SNS accounts the user has bound (users[].sns_bound)
	 * are kept; a call naming nothing to share or no bound account is refused.
	 */
	private Reply share(Req req, String kind, String itemKey, Object items) throws Refused {
		Map<String, Object> user = req.requireUser();
		List<Object> thirdIds = new ArrayList<Object>();
		for (String thirdId : req.params("thirdid[]")) {
			Long id = number(thirdId);
			if (id != null && State.contains(user, "sns_bound", id) && !thirdIds.contains(id)) {
				thirdIds.add(id);
			}
		}
		Object what = items;
		if (items instanceof List) {
			List<Object> ids = new ArrayList<Object>();
			for (Object item : (List<?>) items) {
				Long id = number(String.valueOf(item));
				if (id != null) {
					ids.add(id);
				}
			}
			what = ids.isEmpty() ? null : ids;
		}
		if (what == null || thirdIds.isEmpty()) {
			throw new Refused(Reply.CODE_BAD_PARAM, "没有可分享的内容");
		}
		req.state.list("shares").add(Json.obj(
				"id", req.state.nextId(),
				"user_id", user.get("id"),
				"kind", kind,
				itemKey, what,
				"third_ids", thirdIds,
				"days", (double) (State.now() - req.state.startTime) / State.DAY));
		return Reply.ok();
	}

	private static Long number(String text) {
		try {
			return text == null ? null : Long.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
