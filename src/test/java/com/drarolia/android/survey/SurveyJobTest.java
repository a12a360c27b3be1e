/*
 * Robolectric tests run store 11's surveys end to end: the list, the explanation, the question
 * page, the reward and the share, plus the distance limit, required answers, repeat answers and
 * the answer keys that are sent. setUp clears the static location and distance, as a fresh process
 * would have them, and places the device near the store through system properties; at() moves it,
 * and @After clears those properties. Helpers chain the screens by building each activity from the
 * intent the previous one started. They address answers by child index on the question page: child
 * 0 of a question is its title, rating rows start at child 2, and submit is the page's
 * second-to-last child. Results are read from the stub's survey_responses, shares and user
 * records.
 */
package com.drarolia.android.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.AwardedShareActivity;
import com.drarolia.android.activity.SurveyDetailActivity;
import com.drarolia.android.activity.SurveyExplainActivity;
import com.drarolia.android.activity.SurveyListByStoreActivity;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.map.UserLocation;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.SurveyService;
import com.drarolia.android.testing.Backend;
import com.drarolia.android.vo.SurveyVO;
import com.drarolia.stub.State;
import com.drarolia.stub.StubServer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A store's surveys: take one, collect the reward and share the survey. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {
	/** Near store 11 (well inside survey 1502's 2 km), and about 5 km away at store 13. */
	private static final String[] NEAR = {"31.2304", "121.4737"};
	/**
	 * Used to check survey 1502's 2 km limit from about 5 km away.
	 */
	private static final String[] FAR = {"31.1950", "121.4370"};

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		app = RuntimeEnvironment.getApplication();
		// A fresh process: no position known yet, no distance measured.
		UserLocation.getInstance().setLatitude(null);
		// With both coordinates null, surveyList can wait until this test's first fix arrives.
		UserLocation.getInstance().setLongitude(null);
		// Cleared so that the wait in surveyList passes only after a distance is measured in this
		// test.
		Survey.setDistance(null);
		// Every test starts near store 11 unless it moves the device with at(FAR).
		at(NEAR);
	}

	@After
	public void backToTheDefaultPlace() {
		System.clearProperty("drarolia.location.lat");
		System.clearProperty("drarolia.location.lng");
	}

	private static void at(String[] place) {
		// The device's position is taken from these two properties.
		System.setProperty("drarolia.location.lat", place[0]);
		System.setProperty("drarolia.location.lng", place[1]);
	}

	/** Store 11 as the store home hands it on. */
	private Intent surveysOfStore11() {
		StoreMain store = new StoreMain();
		store.setStoreId(11L);
		store.setBrandId(1L);
		store.setLatitude(31.2329);
		store.setLongitude(121.4752);
		// Both logos use the stub's image for store11.
		store.setBigLogo(server.state().img("store11"));
		store.setSmallLogo(server.state().img("store11"));
		return new Intent(app, SurveyListByStoreActivity.class).putExtra("store_main", store);
	}

	/**
	 * Opens the store's survey list; its first request may leave before the first fix, so the user
	 * comes back from the GPS prompt (pause, resume) and the list is asked for again with it.
	 */
	private ListView surveyList(ActivityController<SurveyListByStoreActivity> controller) {
		controller.setup();
		// Waits for the first position fix, so the request after resume has a position to send.
		Backend.await(() -> UserLocation.getInstance().getLatitude() != null);
		// Pausing and resuming sends the list request again, this time with the fix.
		controller.pause().resume();
		ListView list = controller.get().findViewById(R.id.survey_list_by_store_surveylistview);
		// Header and footer views are subtracted, so this waits for exactly two surveys and a
		// measured distance.
		Backend.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2
				&& Survey.getDistance() != null);
		return list;
	}

	/** Taps survey `row` of store 11's list and returns what the tap starts (null when nothing). */
	private Intent tapSurvey(int row) {
		ActivityController<SurveyListByStoreActivity> controller = Robolectric.buildActivity(SurveyListByStoreActivity.class, surveysOfStore11());
		ListView list = surveyList(controller);
		// The row is moved past the list's header views; with one header, survey 0 is at position
		// 1.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Returns null when the tap starts nothing, as happens when the distance alert is shown
		// instead.
		return shadowOf(controller.get()).getNextStartedActivity();
	}

	/** List, explain, join: the question page of survey `row`. */
	private SurveyDetailActivity questionsOf(int row) {
		SurveyExplainActivity explain = Robolectric.buildActivity(SurveyExplainActivity.class, tapSurvey(row)).setup().get();
		explain.findViewById(R.id.survey_explain_take_part_in_now_bt).performClick();
		// The explain screen finishes once joining succeeds, and only then is its next intent
		// read.
		Backend.await(explain::isFinishing);
		return Robolectric.buildActivity(SurveyDetailActivity.class, shadowOf(explain).getNextStartedActivity()).setup().get();
	}

	private static ViewGroup questions(SurveyDetailActivity detail) {
		return detail.findViewById(R.id.survey_detail_viewdata_layout);
	}

	/** Child `index` of question `question` (0 is its title) clicked. */
	private static void click(SurveyDetailActivity detail, int question, int index) {
		((ViewGroup) questions(detail).getChildAt(question)).getChildAt(index).performClick();
	}

	/** Rates row `row` (0-based) of the rating question `question` with column `col`. */
	private static void rate(SurveyDetailActivity detail, int question, int row, int col) {
		// Rating rows start at child 2 of the question, so row 0 is child 2 and row 1 is child 3;
		// each row's column buttons sit in the row's child 1.
		ViewGroup rowLayout = (ViewGroup) ((ViewGroup) questions(detail).getChildAt(question)).getChildAt(2 + row);
		((ViewGroup) rowLayout.getChildAt(1)).getChildAt(col).performClick();
	}

	private static void submit(SurveyDetailActivity detail) {
		ViewGroup page = questions(detail);
		// The page holds one child per question plus two more, and submit is the second-to-last;
		// with 4 questions there are 6 children and submit is index 4.
		page.getChildAt(page.getChildCount() - 2).performClick();
	}

	private List<Map<String, Object>> responses() {
		return server.state().list("survey_responses");
	}

	private Map<String, Object> tester() {
		return server.state().user(1L);
	}

	@Test
	public void takeASurveyAndCollectItsReward() {
		Backend.logIn("tester", "secret1");
		// Loads the account's SNS list, which the share at the end sends to; the call is expected
		// to return 0.
		assertEquals(0, AccountService.getInstance().getSNSList(app, app));
		Intent explainIntent = tapSurvey(0);
		SurveyExplainActivity explain = Robolectric.buildActivity(SurveyExplainActivity.class, explainIntent).setup().get();
		assertEquals("咖啡口味调查", ((TextView) explain.findViewById(R.id.survey_explain_title_tv)).getText().toString());
		// The participant count as the explain screen shows it.
		assertEquals("12", ((TextView) explain.findViewById(R.id.survey_explain_current_people_count_tv)).getText().toString());
		assertEquals("拿铁立减5元", ((TextView) explain.findViewById(R.id.survey_explain_coupontitle_tv)).getText().toString());
		explain.findViewById(R.id.survey_explain_take_part_in_now_bt).performClick();
		Backend.await(explain::isFinishing);
		SurveyDetailActivity detail = Robolectric.buildActivity(SurveyDetailActivity.class, shadowOf(explain).getNextStartedActivity()).setup().get();

		// Four questions plus the two extra children of the page.
		assertEquals(4 + 2, questions(detail).getChildCount());
		// Index 1 is the first option of question 0, since index 0 is its title.
		click(detail, 0, 1);
		click(detail, 1, 2);
		// Question 2 is the rating question: its row 0 gets column 2 and its row 1 gets column 1.
		rate(detail, 2, 0, 2);
		rate(detail, 2, 1, 1);
		((EditText) ((ViewGroup) questions(detail).getChildAt(3)).getChildAt(1)).setText("多些座位");
		submit(detail);
		Backend.await(detail::isFinishing);

		// Submitting finishes the question page and starts the award screen.
		AwardedShareActivity award = Robolectric.buildActivity(AwardedShareActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(app.getString(R.string.get_cp_award), ((TextView) award.findViewById(R.id.awarded_share_awarded_type_tv)).getText().toString());
		assertEquals("拿铁立减5元", ((TextView) award.findViewById(R.id.awarded_share_content_tv)).getText().toString());
		// The reward is checked both in the server's user record and, by the next line, in the
		// balance the app reads.
		assertEquals(10020L, tester().get("starry_point"));
		assertEquals(125L, tester().get("point"));
		Backend.awaitBalance(10020);
		// Its coupon is one per user and the tester holds one already: no second comes.
		assertEquals(1, State.where(State.where(server.state().couponCodes(), "coupon_id", 701), "user_id", 1).size());

		// The share button posts a share of the survey to the bound SNS.
		award.findViewById(R.id.awarded_share_button_bt).performClick();
		List<Map<String, Object>> shares = server.state().list("shares");
		Backend.await(() -> shares.size() == 1);
		// The server records the survey id as a string.
		assertEquals("1501", shares.get(0).get("survey_id"));
		assertEquals(Arrays.asList(1L), shares.get(0).get("third_ids"));
	}

	@Test
	public void aRequiredQuestionLeftOpenIsToldAndNothingIsSent() {
		Backend.logIn("tester", "secret1");
		// Question 1 is left unanswered while questions 0 and 2 get answers.
		SurveyDetailActivity detail = questionsOf(0);
		click(detail, 0, 1);
		rate(detail, 2, 0, 2);
		submit(detail);
		assertEquals(app.getString(R.string.require_answer_not_answer), ShadowToast.getTextOfLatestToast());
		// Still one response, so the rejected submit sent nothing.
		assertEquals(1, responses().size());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void aSurveyBeyondItsDistanceLimitCannotBeOpened() {
		Backend.logIn("tester", "secret1");
		// Moves the device before the list opens, so the measured distance exceeds the limit.
		at(FAR);
		// The tap starts no activity and an alert is shown instead.
		assertNull(tapSurvey(0));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert message includes the survey's limit of 2.0 km.
		assertEquals("您与该调查的距离超过了有效距离2.0公里, 暂时还不能参加哦!", shadowOf(alert).getMessage().toString());
	}

	@Test
	public void anAnsweredSurveyIsMarkedDoneAndASecondRewardIsRefused() {
		// The friend has already answered survey 1, so joining is refused with an alert and no
		// screen opens.
		Backend.logIn("friend", "secret2");
		SurveyExplainActivity explain = Robolectric.buildActivity(SurveyExplainActivity.class, tapSurvey(1)).setup().get();
		explain.findViewById(R.id.survey_explain_take_part_in_now_bt).performClick();
		assertEquals(app.getString(R.string.can_not_repeat_respones), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(explain).getNextStartedActivity());

		// Two quick taps on submit: both pass the paid check, only one reward is paid.
		Backend.logIn("tester", "secret1");
		// Switches back to the tester and opens survey 0's questions.
		SurveyDetailActivity detail = questionsOf(0);
		click(detail, 0, 1);
		rate(detail, 2, 0, 0);
		rate(detail, 2, 1, 0);
		// The current alert is captured so the wait below can tell when a new alert appears.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		submit(detail);
		// The second tap comes before the first submit's answer has arrived.
		submit(detail);
		Backend.await(() -> detail.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() != before);
		Backend.awaitBalance(10020);
		assertEquals(10020L, tester().get("starry_point"));
		// Only one response for user 1 was stored, despite the two taps.
		assertEquals(1, State.where(responses(), "user_id", 1).size());

		// checkPaidSurveyResponse reads the survey id from this static instance.
		SurveyVO.getInstance().setSurveyID("1501");
		// A repeat is reported as -4, with the server's message in the static errorMessage.
		assertEquals(-4, SurveyService.getInstance().checkPaidSurveyResponse(app, app));
		assertEquals("您已经参加过这个调查了", SurveyService.errorMessage);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void eachQuestionTypeSendsItsOwnAnswerKeys() {
		Backend.logIn("tester", "secret1");
		SurveyDetailActivity detail = questionsOf(0);
		// Question 0 is single-choice; option 2 is the one sent.
		click(detail, 0, 2);
		click(detail, 1, 1);
		click(detail, 1, 2);
		click(detail, 1, 3);
		// A second tap on option 2 clears it again, so only options 1 and 3 are sent, 1544 and
		// 1546.
		click(detail, 1, 2);
		rate(detail, 2, 0, 0);
		// Tapping column 2 after column 0 on the same row replaces the first choice, so the row
		// sends only 1553.
		rate(detail, 2, 0, 2);
		rate(detail, 2, 1, 1);
		((EditText) ((ViewGroup) questions(detail).getChildAt(3)).getChildAt(1)).setText("多些座位");
		submit(detail);
		Backend.await(detail::isFinishing);
		// The reward is in the balance the app reads again.
		Backend.awaitBalance(10020);

		// The stored answers for survey 1501, keyed as the app sent them.
		Map<String, Object> answers = (Map<String, Object>) State.first(responses(), "survey_id", 1501).get("answers");
		// Each question type uses its own key: answerID_ plus the question id for choice
		// questions, answerID_ plus the question id and row id for each rating row, and rowValue_
		// plus the question id for text.
		assertEquals(new HashSet<>(Arrays.asList("answerID_1531", "answerID_1532", "answerID_1533_1547", "answerID_1533_1548", "rowValue_1534")),
				answers.keySet());
		assertEquals(Arrays.asList("1542"), answers.get("answerID_1531"));
		assertEquals(new HashSet<>(Arrays.asList("1544", "1546")), new HashSet<>((List<?>) answers.get("answerID_1532")));
		// The size check ensures the multi-choice answer holds no duplicate.
		assertEquals(2, ((List<?>) answers.get("answerID_1532")).size());
		assertEquals(Arrays.asList("1547_1553"), answers.get("answerID_1533_1547"));
		assertEquals(Arrays.asList("1548_1552"), answers.get("answerID_1533_1548"));
		// The text answer is sent as a one-element list.
		assertEquals(Arrays.asList("多些座位"), answers.get("rowValue_1534"));
	}
}
