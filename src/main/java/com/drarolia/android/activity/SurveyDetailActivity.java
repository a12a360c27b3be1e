/*
 * Shows one survey's questions as views built at run time, checks that required questions are
 * answered, and submits the answers. onCreate reads the survey and store from the intent, and
 * setUpView builds the fixed views. setViewData then turns the shared question list into radio,
 * checkbox, rating-grid and text widgets, whose listeners write answers into responseMap keyed by
 * question id. The reply button runs requireCheck, then exeResponse asks the service on an
 * AsyncTask whether a response may be made, and responseSubmit posts the answers from a pool
 * thread. That thread reports a result code through ResponseSurveyHandler, which opens the award
 * screen on success or shows the service's error message.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.entity.SurveyAnswerCol;
import com.drarolia.android.entity.SurveyAnswerRow;
import com.drarolia.android.entity.SurveyPage;
import com.drarolia.android.entity.SurveyQuestion;
import com.drarolia.android.entity.SurveyQuestionInfo;
import com.drarolia.android.service.SurveyService;
import com.drarolia.android.vo.CheckBoxQuestionVO;
import com.drarolia.android.vo.RadioQuestionVO;
import com.drarolia.android.vo.RatingQuestionVO;
import com.drarolia.android.vo.SurveyQuestionTypeVO;
import com.drarolia.android.vo.SurveyVO;
import com.drarolia.android.vo.TextValueQuestionVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class SurveyDetailActivity extends Activity {
	/**
	 * Pixel sizes used for margins, padding and button size; setUpView replaces these starting
	 * values with dip2px conversions before any view uses them.
	 */
	private int dp10 = 10;
	private int dp20;
	private int dp30 = 30;
	private int dp36 = 40;
	private int dp219 = 219;

	/**
	 * Colour states loaded in setUpView; colorState_black3 is the text colour for answer labels
	 * and rating column headers.
	 */
	private ColorStateList colorState_black;
	private ColorStateList colorState_black3;
	private int colorOrange;

	private LinearLayout viewDataLayout;
	private Button respButton;
	private Button removeButton;
	
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	
	//与handler相关
	private Handler handler;
	
	//线程池
	private ExecutorService exeService;
	
	/**
	 * Non-cancelable dialog shown while a response is checked and submitted; both exeResponse's
	 * failure path and ResponseSurveyHandler dismiss it.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Both come from the launching intent and may be null; analytics calls run only when both are
	 * present, and setTopData falls back to a null title.
	 */
	private Survey survey;
	private StoreMain storeMain;
	private List<SurveyQuestion> questionList;
	
	/**
	 * Question id to answer holder, rebuilt by each setViewData call. What params holds depends on
	 * the type: a row id String for type 1, a List of row ids for type 2, a row-to-column Map for
	 * type 6, and nothing for type 7, whose text stays in its EditText.
	 */
	private Map<String, SurveyQuestionTypeVO> responseMap;
	
	//map<问题id, editText的id>
	private Map<String, Integer> textIds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_detail);
		
		Intent intent = getIntent();
		survey = (Survey)intent.getSerializableExtra("survey");
		storeMain = (StoreMain)intent.getSerializableExtra("store_main");
		
		// Order matters here: setUpView creates the buttons, handler, dialog and pixel sizes that
		// the listener setup, top bar and question views all use.
		setUpView();
		setUpListener();
		
		setTopData();
		
		// Also reached from the clear button, since rebuilding every view is how answers are
		// reset.
		setViewData();
		
		//GoogleAnalytics pageView事件记录
		if(survey != null && storeMain != null) {
			Waiter.getGoogleAnalyticsTracker().trackPageView(
								"/android/surveyDetailView/brandId/" + storeMain.getBrandId() 
								+ "/storeId/" + storeMain.getStoreId() 
								+ "/surveyId/" + survey.getSurveyId());
		}
	}
	
	@Override
	protected void onDestroy() {
		// Fields are nulled so that late callbacks can see the screen is gone; exeResponse tests
		// exeService and the pool thread tests handler before using them.
		super.onDestroy();
		survey = null;
		questionList = null;
		viewDataLayout = null;
		respButton = null;
		removeButton = null;
		
		leftButton = null;
		rightButton = null;
		topTitle = null;
		
		handler = null;
		
		exeService = null;
		progressDialog = null;
		colorState_black3 = null;
		
		responseMap = null;
		textIds = null;
	}
	
	private void setTopData() {
		// The left button becomes a back button that finishes the activity, and the right one is
		// hidden without giving up its space.
		topTitle.setText(survey != null ? survey.getSurveyName() : null);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void setUpView() {
		// Converts density-independent sizes to pixels for this screen; for example, on a 2x
		// density screen dp219 becomes 438.
		dp10 = AppTools.dip2px(this, 10);
		dp20 = AppTools.dip2px(this, 20);
		dp30 = AppTools.dip2px(this, 30);
		dp36 = AppTools.dip2px(this, 36);
		dp219 = AppTools.dip2px(this, 219);
		// colorState is kept local because only the two action buttons use it.
		Resources resources = getBaseContext().getResources();
		ColorStateList colorState = resources.getColorStateList(R.color.button_text_selector_two);
		colorState_black = resources.getColorStateList(R.color.black);
		colorState_black3 = resources.getColorStateList(R.color.black_3);
		colorOrange = resources.getColor(R.color.juhuang);
		viewDataLayout = (LinearLayout) findViewById(R.id.survey_detail_viewdata_layout);
		
		View topView = findViewById(R.id.survey_detail_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		
		// The reply and clear buttons are created here but not attached; setViewData appends them
		// after the questions each time it rebuilds the list.
		respButton = new Button(this);
		// One LayoutParams object, 219 by 36 dp with a 10 dp bottom margin and centred, is shared
		// by both action buttons.
		LayoutParams rbp = new LayoutParams(dp219, dp36);
		rbp.setMargins(0, 0, 0, dp10);
		rbp.gravity = Gravity.CENTER;
		respButton.setLayoutParams(rbp);
		respButton.setGravity(Gravity.CENTER);
		respButton.setText("回复此调查");
		respButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		respButton.setTextColor(colorState);
		respButton.setBackgroundResource(R.drawable.btn_green_b);

		
		removeButton = new Button(this);
		removeButton.setLayoutParams(rbp);
		removeButton.setGravity(Gravity.CENTER);
		removeButton.setText("清空所填数据");
		removeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		removeButton.setTextColor(colorState);
		removeButton.setBackgroundResource(R.drawable.btn_red_b);
		
		// Shared pool that responseSubmit runs its network work on.
		exeService = ThreadPoolHelper.getInstance().getPool();
		// Created on the UI thread during onCreate, so its messages are handled on the main
		// looper, where touching views and starting activities is allowed.
		handler = new ResponseSurveyHandler();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	
	private void setUpListener() {
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SurveyDetailActivity.this.finish();
			}
			
		});
		
		// Submission starts only after every required question passes requireCheck; otherwise
		// requireCheck shows a toast and nothing is sent.
		respButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				//判断是否全部填完
				if(requireCheck()) {
					progressDialog.show();
					
					exeResponse();
				}
			}
		});
		
		removeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Discards every answer by building fresh maps and fresh views.
				setViewData();
			}
		});
	}

	private void exeResponse() {
		// Records a separate page-view path for the reply action, only when both survey and store
		// are known.
		if(survey != null && storeMain != null) {
			Waiter.getGoogleAnalyticsTracker().trackPageView(
								"/android/surveyDetailView_responseEvent/brandId/" + storeMain.getBrandId() 
								+ "/storeId/" + storeMain.getStoreId() 
								+ "/surveyId/" + survey.getSurveyId());
		}
		// The eligibility check runs off the UI thread; its callback returns to the UI thread to
		// either submit or report the error.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				return SurveyService.getInstance().checkPaidSurveyResponse(getApplicationContext(), getApplication());
			}
			@Override
			protected void onPostExecute(Integer result) {
				// Only a result of exactly 0 allows submission; null or any other code dismisses
				// the dialog and shows the service's static error message.
				if(result != null && result == 0) {
					// exeService is null once onDestroy has run, so no submission starts for a
					// destroyed screen.
					if(exeService != null) {
						responseSubmit();
					}
				} else {
					// The dialog is dismissed only while the activity is not finishing, because
					// dismissing a dialog whose window is gone can throw.
					if(progressDialog != null && 
							SurveyDetailActivity.this != null && 
							!SurveyDetailActivity.this.isFinishing()) {
						progressDialog.dismiss();
					}
					Waiter.alertErrorMessage(SurveyService.errorMessage, SurveyDetailActivity.this);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Walks every answer holder and stops at the first required question left unanswered; a single
	 * generic toast is shown, so HashMap iteration order does not affect the outcome.
	 */
	private boolean requireCheck() {
		boolean checkR = true;
		Iterator<Entry<String, SurveyQuestionTypeVO>> inter = responseMap.entrySet().iterator();
		while(inter.hasNext()) {
			Entry<String, SurveyQuestionTypeVO> entry = inter.next();
			String qId = entry.getKey();
			SurveyQuestionTypeVO sVO = entry.getValue();
			int require = sVO.getRequireType();
			int qType = sVO.getQuestionType();
			sVO.getQuestionName();
			// Only a require value of 1 marks a question as mandatory, matching the "(必答题)" label
			// added in setViewData.
			if(require != 1) {
				continue;
			}
			
			// Radio questions fail when no row id was stored or it is only whitespace.
			if(qType == 1) {
				String rowId = (String)sVO.getParams();
				if(rowId == null || "".equals(rowId.trim())) {
					checkR = false;
					break;
				}
			}
			
			if(qType == 2) {
				List<String> rowIds = (List<String>)sVO.getParams();
				if(rowIds == null || rowIds.size() <= 0) {
					checkR = false;
					break;
				}
			}
			
			// Rating questions need a chosen column for every row; for example, with 3 rows and 2
			// rows answered the map size is 2, which is less than 3, so the check fails.
			if(qType == 6) {
				Map<String, String> rcMap = (Map<String, String>)sVO.getParams();
				int rowCount = sVO.getQuestionRowCount();
				if(rcMap == null || rcMap.size() < rowCount) {
					checkR = false;
					break;
				}
			}
			
			// Text answers are not kept in the holder, so the EditText is found again through the
			// id recorded in textIds and its trimmed text must be non-empty.
			if(qType == 7) {
				int viewId = textIds.get(qId);
				EditText editText = (EditText)findViewById(viewId);
				String textValue = editText.getText().toString();
				if(textValue == null || "".equals(textValue.trim())) {
					checkR = false;
					break;
				}
			}
		}
		if(!checkR) {
			Toast.makeText(this, R.string.require_answer_not_answer, Toast.LENGTH_SHORT).show();
		}
		return checkR;
	}
	
	
	private void setViewData() {
		// Fresh maps drop all earlier answers; the old listeners' views are removed just below, so
		// they no longer feed the new maps.
		responseMap = new HashMap<String, SurveyQuestionTypeVO>();
		textIds = new HashMap<String, Integer>();
		// Questions come from the shared static list on SurveyQuestion, not from the intent. When
		// that list is null or empty, the old views stay, nothing new is added, and both maps are
		// left empty.
		questionList = SurveyQuestion.getSurveyQuestionList();
		if(questionList != null && questionList.size() > 0) {
			/**
			 * ViewDataStep:
			 * step1: questionInfo, radio, checkbox, rating question
			 * step2: answerRow
			 * step3: answerCol
			 * 
			 * layout_style:
			 * step1: layoutParam(权重, 宽高), orientation(方向), tag(标签)
			 * step2: text, textSize, textColor, gravity
			 */
			viewDataLayout.removeAllViews();
			// Types 1, 2, 6 and 7 are the only ones shown. Any other type gets no view and no
			// responseMap entry, so it is neither checked nor submitted, yet it still uses up a
			// number, because titles use the list index plus one.
			for(int i = 0; i < questionList.size(); i++) {
				final SurveyQuestion question = questionList.get(i);
				final SurveyQuestionInfo qInfo = question.getQuestionInfo();
				final List<SurveyAnswerRow> rowList = question.getAnswerRows();
				final List<SurveyAnswerCol> colList = question.getAnswerCols();
				//step1: questionInfo
				//单选题
				if(qInfo.getQuestionType() == 1) {
					// Single-choice question: the group's tag is the question id and each button's
					// tag is its row id, so the listener can map a check back to the holder.
					SurveyQuestionTypeVO sVO = new RadioQuestionVO();
					sVO.setQuestionId(qInfo.getId());
					sVO.setQuestionType(qInfo.getQuestionType());
					sVO.setRequireType(qInfo.getRequireAnswer());
					sVO.setQuestionName(qInfo.getTitle());
					responseMap.put(qInfo.getId(), sVO);
					
					final RadioGroup radioGroup = new RadioGroup(this);
					RadioGroup.LayoutParams lyp = new 
							RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					lyp.setMargins(0, 0, 0, dp10);
					radioGroup.setPadding(dp20, dp20, dp20, dp20);
					radioGroup.setLayoutParams(lyp);
					radioGroup.setOrientation(RadioGroup.VERTICAL);
					radioGroup.setBackgroundResource(R.drawable.circular_bead);
					radioGroup.setTag(qInfo.getId());
					
					//问题
					TextView titleView = new TextView(this);
					RadioGroup.LayoutParams titleLP = new 
							RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					titleLP.setMargins(dp10, 0, 0, 0);
					titleView.setLayoutParams(titleLP);
					String requireType = "";
					if(qInfo.getRequireAnswer() == 1) {
						requireType = "(必答题)";
					}
					// For example, the third question, titled "Service" and required, shows
					// "3.Service(必答题)".
					titleView.setText((i + 1) + "." + qInfo.getTitle() + requireType);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					titleView.setTextColor(colorOrange);
					radioGroup.addView(titleView);
					
					//答案
					for(int x = 0; rowList != null && x < rowList.size(); x++) {
						// Each row becomes one RadioButton in the group, so the group allows only
						// one of them to be checked at a time.
						SurveyAnswerRow row = rowList.get(x);
						RadioButton radioButton = new RadioButton(this);
						RadioGroup.LayoutParams rlyp = new 
								RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						rlyp.setMargins(dp10, 0, 0, 0);
						radioButton.setLayoutParams(rlyp);
						radioButton.setButtonDrawable(R.drawable.radio_button_selector);
						radioButton.setText(row.getAnswerName());
						radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						radioButton.setTextColor(colorState_black3);
						radioButton.setTag(row.getId());
						radioGroup.addView(radioButton);
					}
					
					radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							RadioButton rButton = (RadioButton)group.findViewById(checkedId);
							// The stored params become the checked row's id, replacing any earlier
							// choice for this question.
							String rowId = (String)rButton.getTag();
							String qId = (String)group.getTag();
							SurveyQuestionTypeVO sVO = responseMap.get(qId);
							sVO.setParams(rowId);
							responseMap.put(qId, sVO);
						}
					});
					viewDataLayout.addView(radioGroup);
				}
				
				//多选题
				if(qInfo.getQuestionType() == 2) {
					// Multiple-choice question: each checkbox's tag joins the question id and row
					// id with "##", and the listener splits that tag to find both.
					SurveyQuestionTypeVO sVO = new CheckBoxQuestionVO();
					sVO.setQuestionId(qInfo.getId());
					sVO.setQuestionType(qInfo.getQuestionType());
					sVO.setRequireType(qInfo.getRequireAnswer());
					sVO.setQuestionName(qInfo.getTitle());
					responseMap.put(qInfo.getId(), sVO);
					
					final LinearLayout type2linear = new LinearLayout(this);
					LinearLayout.LayoutParams lyp = new 
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					lyp.setMargins(0, 0, 0, dp10);
					type2linear.setPadding(dp20, dp20, dp20, dp20);
					type2linear.setLayoutParams(lyp);
					type2linear.setOrientation(LinearLayout.VERTICAL);
					type2linear.setBackgroundResource(R.drawable.circular_bead);
					
					TextView titleView = new TextView(this);
					LinearLayout.LayoutParams titleLP = new
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					titleLP.setMargins(dp10, 0, 0, 0);
					titleView.setLayoutParams(titleLP);
					String requireType = "";
					if(qInfo.getRequireAnswer() == 1) {
						requireType = "(必答题)";
					}
					titleView.setText((i + 1) + "." + qInfo.getTitle() + requireType);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					titleView.setTextColor(colorOrange);
					type2linear.addView(titleView);
					for(int y = 0; rowList != null && y < rowList.size(); y++) {
						SurveyAnswerRow row = rowList.get(y);
						CheckBox checkBox = new CheckBox(this);
						LinearLayout.LayoutParams boxLP = new 
								LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						boxLP.setMargins(dp10, 0, 0, 0);
						checkBox.setLayoutParams(boxLP);
						checkBox.setButtonDrawable(R.drawable.checkbox_button_selector);
						checkBox.setText(row.getAnswerName());
						checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						checkBox.setTextColor(colorState_black3);
						checkBox.setTag(qInfo.getId() + "##" + row.getId());
						checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								String tag = (String)buttonView.getTag();
								if(tag != null) {
									String[] qrId = tag.split("##"); 
									// A tag that does not split into exactly two parts is ignored,
									// so an id containing "##" would not be recorded.
									if(qrId.length == 2) {
										String qId = qrId[0];
										String rId = qrId[1];
										
										SurveyQuestionTypeVO sVO = responseMap.get(qId);
										List<String> rowIds = (List<String>)sVO.getParams();
										// The row id list is created on the first change. Checking
										// adds the row and unchecking removes it, so checking A,
										// then B, then unchecking A leaves [B].
										if(rowIds == null) {
											rowIds = Waiter.getEmptyList();
										}
										if(isChecked) {
											rowIds.add(rId);
										} else {
											rowIds.remove(rId);
										}
										sVO.setParams(rowIds);
										responseMap.put(qId, sVO);
									}
								}
							}
						});
						type2linear.addView(checkBox);
					}
					viewDataLayout.addView(type2linear);
				}
				
				//评分题
				if(qInfo.getQuestionType() == 6) {
					// Rating grid: one header line of column names, then one line per row with a
					// RadioGroup holding one button per column; the row count is stored so
					// requireCheck can demand an answer for every row.
					SurveyQuestionTypeVO sVO = new RatingQuestionVO();
					sVO.setQuestionId(qInfo.getId());
					sVO.setQuestionType(qInfo.getQuestionType());
					sVO.setRequireType(qInfo.getRequireAnswer());
					sVO.setQuestionName(qInfo.getTitle());
					sVO.setQuestionRowCount(rowList.size());
					responseMap.put(qInfo.getId(), sVO);
					// colNum sets the weight sums of every line in this grid.
					int colNum = colList.size();
					
					//问题type6linear
					LinearLayout type6Linear = new LinearLayout(this);
					LinearLayout.LayoutParams lyp = new 
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					lyp.setMargins(0, 0, 0, dp10);
					type6Linear.setPadding(dp20, dp20, dp20, dp20);
					type6Linear.setLayoutParams(lyp);
					type6Linear.setOrientation(LinearLayout.VERTICAL);
					type6Linear.setBackgroundResource(R.drawable.circular_bead);
					
					TextView titleView = new TextView(this);
					LinearLayout.LayoutParams titleLP = new 
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					titleLP.setMargins(dp10, 0, 0, 0);
					titleView.setLayoutParams(titleLP);
					String requireType = "";
					if(qInfo.getRequireAnswer() == 1) {
						requireType = "(必答题)";
					}
					titleView.setText((i + 1) + "." + qInfo.getTitle() + requireType);
					titleView.setTextColor(colorOrange);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					type6Linear.addView(titleView);
					
					//colLayout
					LinearLayout colLayout = new LinearLayout(this);
					LinearLayout.LayoutParams colLayoutParam = new 
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					colLayout.setLayoutParams(colLayoutParam);
					colLayout.setOrientation(LinearLayout.HORIZONTAL);
					// The header line has weight sum colNum+1: one blank cell above the row
					// labels, then one cell per column, all weight 1.
					colLayout.setWeightSum(colNum + 1.0f);
					TextView emptyText = new TextView(this);
					LinearLayout.LayoutParams emptyTextParam = new
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					emptyTextParam.weight = 1.0f;
					emptyText.setLayoutParams(emptyTextParam);
					colLayout.addView(emptyText);
					for(int n = 0; colList != null && n < colList.size(); n++) {
						SurveyAnswerCol col = colList.get(n);
						TextView colView = new TextView(this);
						LinearLayout.LayoutParams colParam = new
								LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						colParam.weight = 1.0f;
						colView.setLayoutParams(colParam);
						colView.setText(col.getColName());
						colView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						colView.setGravity(Gravity.CENTER);
						colView.setTextColor(colorState_black3);
						colLayout.addView(colView);
					}
					type6Linear.addView(colLayout);
					
					// Every child is FILL_PARENT, so LinearLayout shares out negative leftover
					// space, and a larger weight gives a narrower view. With 4 columns, the label
					// (weight 4) ends up 1/5 of the width and the group (weight 1) 4/5, lining up
					// with the blank cell and the four headers.
					for(int m = 0; rowList != null && m < rowList.size(); m++) {
						final SurveyAnswerRow row = rowList.get(m);
						LinearLayout rowLayout = new LinearLayout(this);
						LinearLayout.LayoutParams rowLayoutParam = new 
								LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						rowLayout.setLayoutParams(rowLayoutParam);
						rowLayout.setWeightSum(colNum + 1.0f);
						rowLayout.setOrientation(LinearLayout.HORIZONTAL);
						
						TextView rowText = new TextView(this);
						LinearLayout.LayoutParams rowTextParam = new 
								LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						rowTextParam.weight = (float)colNum;
						rowTextParam.gravity = Gravity.CENTER;
						rowText.setLayoutParams(rowTextParam);
						rowText.setText(row.getAnswerName());
						rowText.setTextColor(colorState_black3);
						rowText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						
						final RadioGroup rGroup = new RadioGroup(this);
						RadioGroup.LayoutParams rParam = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						rParam.weight = 1.0f;
						rGroup.setLayoutParams(rParam);
						rGroup.setOrientation(RadioGroup.HORIZONTAL);
						// Inside the group, each of the colNum buttons has weight 1 against a sum
						// of colNum, so every button takes an equal share that sits under its
						// column header.
						rGroup.setWeightSum(colNum);
						for(int colIndex = 0; colIndex < colNum; colIndex++) {
							RadioButton rButton = new RadioButton(this);
							RadioGroup.LayoutParams rbParam = new RadioGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							rbParam.weight = 1.0f;
							rButton.setLayoutParams(rbParam);
							// Each button has no text, only its column id as a tag, which the
							// listener stores as the answer for this row.
							rButton.setTag(colList.get(colIndex).getId());
							rButton.setButtonDrawable(R.drawable.radio_button_selector);
							rGroup.addView(rButton);
						}
						// The tag puts the row id first and the question id second, the opposite
						// order to the checkbox tags.
						rGroup.setTag(row.getId() + "##" + question.getQuestionInfo().getId());
						rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								String rqId = (String)group.getTag();
								RadioButton rButton = (RadioButton)group.findViewById(checkedId);
								String colId = (String)rButton.getTag();

								// The row-to-column map is created on first use, and choosing
								// another column in the same row replaces that row's entry.
								String[] rqIds = rqId.split("##"); 
								if(rqIds.length == 2) {
									String rowId = rqIds[0];
									String qId = rqIds[1];
									SurveyQuestionTypeVO sVO = responseMap.get(qId);
									
									Map<String, String> rcMap = (Map<String, String>)sVO.getParams();
									if(rcMap == null) {
										rcMap = Waiter.getEmptyMap4NewObj();
									}
									rcMap.put(rowId, colId);
									sVO.setParams(rcMap);
									responseMap.put(qId, sVO);
								}
							}
						});
						rowLayout.addView(rowText);
						rowLayout.addView(rGroup);
						type6Linear.addView(rowLayout);
					}
					viewDataLayout.addView(type6Linear);
				}
				
				//文本型问题
				if(qInfo.getQuestionType() == 7) {
					// Text question: only the holder and the EditText id are kept; the typed text
					// is read from the view when checking and submitting.
					SurveyQuestionTypeVO sVO = new TextValueQuestionVO();
					sVO.setQuestionId(qInfo.getId());
					sVO.setQuestionType(qInfo.getQuestionType());
					sVO.setRequireType(qInfo.getRequireAnswer());
					sVO.setQuestionName(qInfo.getTitle());
					responseMap.put(qInfo.getId(), sVO);
					
					final LinearLayout type7Linear = new LinearLayout(this);
					LinearLayout.LayoutParams llp = 
							new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					llp.setMargins(0, 0, 0, dp10);
					type7Linear.setPadding(dp20, dp20, dp20, dp20);
					type7Linear.setLayoutParams(llp);
					type7Linear.setOrientation(LinearLayout.VERTICAL);
					type7Linear.setBackgroundResource(R.drawable.circular_bead);
					
					TextView titleView = new TextView(this);
					LinearLayout.LayoutParams ap = new
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					ap.setMargins(dp10, 0, 0, 0);
					titleView.setLayoutParams(ap);
					String requireType = "";
					if(qInfo.getRequireAnswer() == 1) {
						requireType = "(必答题)";
					}
					titleView.setText((i + 1) + "." + qInfo.getTitle() + requireType);
					titleView.setTextColor(colorOrange);
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					
					final EditText answer = new EditText(this);
					LinearLayout.LayoutParams answerP = new
							LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					answerP.setMargins(dp10, 0, dp10, 0);
					answer.setLayoutParams(answerP);
					// The id is generated, so it does not clash with the ids RadioGroup gives its
					// buttons. requireCheck and responseSubmit use it to find this field again.
					answer.setId(View.generateViewId());
					textIds.put(qInfo.getId(), answer.getId());
					type7Linear.addView(titleView);
					type7Linear.addView(answer);
					viewDataLayout.addView(type7Linear);
				}
			}
			// The action buttons are added after all questions, so they always come last in the
			// list.
			viewDataLayout.addView(respButton);
			viewDataLayout.addView(removeButton);
		}
		
	}
	
	/**
	 * 提交数据
	 */
	private void responseSubmit() {
		// Builds the request and calls the service on a pool thread, then sends the result code to
		// handler in the "result" bundle entry.
		exeService.submit(new Thread() {

			@Override
			public void run() {
				try {
					// Holds the request fields plus one entry per answer; the keys for each type
					// are built below.
					Map<String, Object> params = Waiter.getEmptyIdentityHashMap();
					// Survey, collector and page ids, format and user secret all come from the
					// shared SurveyVO instance, not from the survey passed in the intent.
					SurveyVO gsVO = SurveyVO.getInstance();
					String surveyID = gsVO.getSurveyID();
					String collectorID = gsVO.getCollectorID();
					String pageID = gsVO.getPageID();
					String format = gsVO.getFormat();
					String uSid = gsVO.getuSecretID();
					String appKey = "IPHONE_APP";
					String ip = AppTools.getLocalIpAddress();
					// When no local IP address is found, "-1" is sent in its place.
					if(ip == null) {
						ip = "-1";
					}
					params.put("surveyID", surveyID);
					params.put("collectorID", collectorID);
					params.put("pageID", pageID);
					params.put("format", format);
					params.put("appKey", appKey);
					params.put("uSecretID", uSid);
					params.put("userIpAddress", ip);
					//surveyPageList == 1
					if(SurveyPage.getSurveyPageList() != null && 
							SurveyPage.getSurveyPageList().size() == 1) {
						// The response is marked completed only when the survey has exactly one
						// page.
						params.put("isCompleted", "1");
					}
					
					Iterator<Entry<String, SurveyQuestionTypeVO>> inter = responseMap.entrySet().iterator();
					while(inter.hasNext()) {
						Entry<String, SurveyQuestionTypeVO> entry = inter.next();
						String qId = entry.getKey();
						SurveyQuestionTypeVO sVO = entry.getValue();
						// A null holder is skipped, and so is any question type other than 1, 2, 6
						// and 7, because the switch has no default.
						if(sVO == null) {
							continue;
						}
						int qType = sVO.getQuestionType();
						switch(qType) {
						case 1:
							params.put("answerID_" + qId, sVO.getParams());
							break;
						// Each checked row is put under the same "answerID_" plus question id
						// name.
						case 2:
							List<String> rowIds = (List<String>)sVO.getParams();
							for(int i = 0; rowIds != null && i < rowIds.size(); i++) {
								String rowId = rowIds.get(i);
								params.put("answerID_" + qId, rowId);
							}
							break;
						// Each answered row becomes its own entry; for example, question q1, row
						// r2 and column c3 give key "answerID_q1_r2" with value "r2_c3".
						case 6:
							Map<String, String> rowColMap = (Map<String, String>)sVO.getParams();
							if(rowColMap != null) {
								Set<Entry<String, String>> entrys = rowColMap.entrySet();
								Iterator<Entry<String, String>> iter = entrys.iterator();
								while(iter.hasNext()) {
									Entry<String, String> rcEntry = iter.next();
									String rowId = rcEntry.getKey();
									String colId = rcEntry.getValue();
									params.put("answerID_" + qId + "_" + rowId, rowId + "_" + colId);
								}
							}
							break;
							
						case 7:
							// Reads the text straight from the EditText through the id recorded in
							// textIds.
							Integer textId = textIds.get(qId);
							EditText edit = (EditText)findViewById(textId);
							params.put("rowValue_" + qId, edit.getText().toString());
							break;
						}
					}
					
					SurveyService ss = SurveyService.getInstance();
					// The service returns a response id; null or blank means the answers were not
					// accepted, and the code sent is -1.
					String responseId = ss.responseSurvey(params);
					Message msg = handler.obtainMessage();
					Bundle data = Waiter.getEmptyBundle();
					//提交问卷失败
					if(responseId == null || "".equals(responseId.trim())) {
						data.putInt("result", -1);
						msg.setData(data);
						handler.sendMessage(msg);
					}
					
					//提交成功, 获取优惠券
					else {
						// With a response id, the coupon step runs next: 0 means success, and any
						// other value is sent as -2.
						int result = ss.replySurveyAndGetCoupon(surveyID, responseId, SurveyDetailActivity.this, getApplication());
						if(result == 0) {
							data.putInt("result", 0);
							msg.setData(data);
							handler.sendMessage(msg);
							return;
						}
						
						//获取优惠券失败
						data.putInt("result", -2);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch(Exception e) {
					e.printStackTrace();
					// Any exception sends an empty message. Its bundle has no "result" entry, so
					// the handler reads its -3 default and shows the error message. The local copy
					// keeps the null check and the send on the same reference.
					Handler h = handler;
					if(h != null) {
						h.sendEmptyMessage(0);
					}
				}
			}
			
		});
		
	}
	
	@SuppressWarnings("unused")
	private void asyncSendStatus() {
	}
	
	/**
	 * Runs on the main thread and turns the pool thread's result code into either the award screen
	 * or an error alert.
	 */
	class ResponseSurveyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed only while the activity is still active, as in exeResponse's
			// failure path.
			if(progressDialog != null && 
					SurveyDetailActivity.this != null && 
					!SurveyDetailActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}
			
			// Only the bundle's "result" value decides what happens; the message's what field is
			// not read.
			int result = msg.getData().getInt("result", -3);
			switch(result) {
			case 0:
				// On success the survey is passed on to AwardedShareActivity and this screen
				// finishes, so going back does not return to the submitted form.
				Intent intent = new Intent(SurveyDetailActivity.this, AwardedShareActivity.class);
				intent.putExtra("survey", survey);
				startActivity(intent);
				finish();
				break;
			default:
				// Codes -1, -2 and -3 all show the static error message last set by SurveyService.
				Waiter.alertErrorMessage(SurveyService.errorMessage, SurveyDetailActivity.this);
				break;
			}
		}
		
	}
	
}
