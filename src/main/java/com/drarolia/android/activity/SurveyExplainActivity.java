/*
 * Shows the details of one survey (name, response counts, star-point reward, coupon) taken from
 * the intent extras "survey" and "store_main", and lets a logged-in user go on to its questions.
 * onCreate reads the extras, binds the views and shared helpers, attaches listeners, then fills
 * the views. The join button calls exeShow, which writes the request fields to the SurveyVO
 * instance and calls SurveyService on a pooled thread. The worker posts its result code to
 * ShowSurveyHandler, which closes the progress dialog and either opens SurveyDetailActivity or
 * shows SurveyService.errorMessage.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.service.SurveyService;
import com.drarolia.android.vo.SurveyVO;

import java.util.concurrent.ExecutorService;

/**
 * 进入调查之前，展示调查的信息
 * 
 */
public class SurveyExplainActivity extends Activity {
	
	//顶部条
	private TextView topTitle;
	private Button leftButton;
	private Button rightButton;
	
	private ImageView brandLogo;//品牌logo
	private TextView sTitle;//调查标题
	private TextView maxPCount;//调查最多参与数
	private TextView curPCount;//当前参与数
	private TextView starryPointNum;//赠送星点币数
	private View lineView;
	private Button joinButton;//加入调查的按钮
	private ImageView couponLogo;//优惠券logo
	private TextView couponTitle;//优惠券名称
	private TextView couponRemark;//优惠券信息
	private ProgressDialog progressDialog;
	private StoreMain storeMain;
	private Survey survey;
	AsyncImageLoader imageLoader;
	private ExecutorService exeService;
	private Handler handler;
	AlertDialog.Builder alertDialog;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_explain);
		Intent intent = getIntent();
		// A missing extra leaves the field null; buildView, the join listener and the tracking
		// call below each check for null before using it.
		survey = (Survey)intent.getSerializableExtra("survey");
		storeMain = (StoreMain)intent.getSerializableExtra("store_main");
		setUpView();
		setUpListener();
		buildView();
     	//发送消息，被googleAnalyticsTracker收集
		if(survey != null && storeMain != null) {
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/surveyExplainView/brandId/"+storeMain.getBrandId()
					+ "/storeId/"+storeMain.getStoreId()+"/surveyId/"+survey.getSurveyId());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面控件
	 */
	private void setUpView() {
		brandLogo=(ImageView) findViewById(R.id.survey_explain_logo_iv);
		sTitle=(TextView) findViewById(R.id.survey_explain_title_tv);
		maxPCount=(TextView) findViewById(R.id.survey_explain_max_people_count_tv);
		curPCount=(TextView) findViewById(R.id.survey_explain_current_people_count_tv);
		starryPointNum=(TextView) findViewById(R.id.survey_explain_starrypoint_count_tv);
		lineView=findViewById(R.id.survey_explain_splitlines2);
		couponLogo=(ImageView) findViewById(R.id.survey_explain_couponlogo_iv);
		couponTitle=(TextView) findViewById(R.id.survey_explain_coupontitle_tv);
		couponRemark=(TextView) findViewById(R.id.survey_explain_coupon_remark_tv);
		joinButton=(Button) findViewById(R.id.survey_explain_take_part_in_now_bt);
		View topView = findViewById(R.id.survey_explain_top_panel);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		// The handler is created here on the UI thread, so messages sent from the pool thread in
		// exeShow are handled where views may be touched; this must run before exeShow, which also
		// needs exeService and progressDialog.
		handler = new ShowSurveyHandler();
		exeService = ThreadPoolHelper.getInstance().getPool();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(R.string.loading);
		progressDialog.setMessage(getString(R.string.please_wait));
		// The dialog cannot be dismissed by the user, so it stays up until ShowSurveyHandler
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		imageLoader = new AsyncImageLoader();
		alertDialog = new AlertDialog.Builder(this);
	}
	
	//设置按钮监听事件
	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//添加监听器，参加调查按钮监听
		joinButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View paramView) {
				if(survey == null) {
					return;
				}
				//判断是否已经登录
				if(Waiter.isLoginIn(getApplicationContext()) && (survey.getIsDone() == null || survey.getIsDone().intValue() != -1)) {
					//如果从来没有查看过
					if(survey.getIsDone() != null && survey.getIsDone().intValue() == 0) {
						exeShow();
					} else if(survey.getIsDone() != null && survey.getIsDone().intValue() == 1) {//如果调查已完成返回
						alertDialog.setTitle(R.string.warm_tips_lable);
						alertDialog.setMessage(getString(R.string.can_not_repeat_respones));
						alertDialog.setPositiveButton(R.string.I_see, null);
						alertDialog.show();
					}
				} else {
					Waiter.alertToLogin(SurveyExplainActivity.this, alertDialog, getApplication());
				}
			}
		});
	}
	
	/*
	 * 进入查看调查每道题的内容
	 */
	private void	 exeShow() {
		progressDialog.show();
		exeService.submit(new Runnable(){
			@Override
			public void run() {
				// The message is obtained before the try so that the catch path can still send it;
				// in that case the bundle has no "survey_result" and the handler's default of 1
				// treats it as an error.
				Message msg = handler.obtainMessage();
				Bundle data = Waiter.getEmptyBundle();
				try {
			    	// The survey's id, format, secret id and collector id go on the SurveyVO
			    	// instance before getSurveyQuestion runs; that call receives only the argument
			    	// 1.
			    	SurveyVO sVO = SurveyVO.getInstance();
		     		sVO.setSurveyID(survey.getSurveyId());
		     		sVO.setFormat("json");
		     		sVO.setuSecretID(survey.getuSecretId());
		     		sVO.setCollectorID(survey.getCollectorId());
					int result = SurveyService.getInstance().getSurveyQuestion(1);
					// ShowSurveyHandler treats 0 as success and any other value as failure.
					data.putInt("survey_result", result);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
	}
	

	private void	 buildView() {
		//上标签，topView
	    leftButton.setVisibility(View.VISIBLE);
	    leftButton.setText(R.string.back);
	    leftButton.setBackgroundResource(R.drawable.btn_back);
	    rightButton.setVisibility(View.INVISIBLE);
		if(survey != null) {
			//上标签并设置标题
			topTitle.setText(survey.getSurveyName());
			//Logo
			brandLogo.setImageResource(R.drawable.photo_no_s);
			// With storeMain null no load starts and the placeholder stays. A non-null return is
			// applied at once below, while the callback changes the image only when it gets a
			// non-null drawable, so a failed load also keeps the placeholder.
			Drawable cachedDraw = storeMain == null ? null : imageLoader.loadDrawableForRoundAndBorder(storeMain.getBigLogo(),
					brandLogo, 10, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if(cachedDraw != null) {
				brandLogo.setImageDrawable(cachedDraw);
			}
			sTitle.setText(survey.getSurveyName());
			//最大人数
			if(survey.getMaxResponseCount() != null) 
				maxPCount.setText(survey.getMaxResponseCount().toString());
			else
				maxPCount.setText(null);
			//已完成的人数
			if(survey.getResponseCompletedCount() != null)
				curPCount.setText(survey.getResponseCompletedCount().toString());
			else
				curPCount.setText(null);
			//奖励信息
			Survey.Award award = survey.getAward();
			if(award != null) {
				Integer sp = award.getStarryPoint();
				Survey.Coupon coupon = award.getCoupon();
				// Only a positive reward is shown; for example, 5 becomes 奖励5星点币, while null, 0 or
				// a negative value clears the text.
				if(sp != null && sp.intValue() > 0) {
					starryPointNum.setText("奖励" + sp.toString() + "星点币");
				} else {
					starryPointNum.setText(null);
				}
				//根据不同的状态初始化界面
				if(coupon != null) {
					String url = coupon.getImage();
					// A null, empty or blank image URL skips loading, so couponLogo keeps its
					// layout default. Otherwise "_50.jpg" is appended to the URL before loading.
					if(url != null && !"".equals(url.trim())) {
						Drawable couponDraw = imageLoader.loadDrawableForRoundAndBorder(url + "_50.jpg",
								couponLogo, 10, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});
						if(couponDraw != null) {
							couponLogo.setImageDrawable(couponDraw);
						}
					}
					imageLoader = null;
					//如果优惠券名称和价格都为null，则隐藏优惠券相关控件
					if(coupon.getCouponName() == null && coupon.getCouponPrice() == null) {
						// The coupon section is hidden only when both name and price are null; if
						// just one is null, the section stays visible and that text view is
						// cleared.
						lineView.setVisibility(View.GONE);
						couponLogo.setVisibility(View.GONE);
						couponTitle.setVisibility(View.GONE);
						couponRemark.setVisibility(View.GONE);
					} else {//优惠券信息展示
						couponTitle.setText(coupon.getCouponName());
						couponRemark.setText(coupon.getCouponPrice());
					}
				} else {
					// An award without a coupon hides the coupon section. When the award itself is
					// null, none of these views are changed.
					lineView.setVisibility(View.GONE);
					couponLogo.setVisibility(View.GONE);
					couponTitle.setVisibility(View.GONE);
					couponRemark.setVisibility(View.GONE);
				}
			}
		}//end of if 检查是否为null
	}
	
	/*
	 * 处理显示调查内容返回
	 */
	class ShowSurveyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed only while the activity is not finishing.
			if (progressDialog != null && SurveyExplainActivity.this != null
					&& !SurveyExplainActivity.this.isFinishing()) {
				progressDialog.dismiss();
			}
			// A bundle without the key reads as 1, which sends the exception path in exeShow to
			// the error branch.
			int result = msg.getData().getInt("survey_result",1);
			if(result == 0) {
				Intent intent = new Intent(SurveyExplainActivity.this,SurveyDetailActivity.class);
				intent.putExtra("survey",survey);
				intent.putExtra("store_main", storeMain);
				// Finishing before starting the detail screen removes this screen from the back
				// stack, so going back from the questions skips it.
				finish();
				startActivity(intent);
			} else {
				Waiter.alertErrorMessage(SurveyService.errorMessage, SurveyExplainActivity.this);
			}
		}
	}
}
