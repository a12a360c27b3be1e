/*
 * Shows the award a finished survey earned and lets the user choose which linked social networks
 * to share it to. onCreate reads the survey from the intent extra "survey", binds the views, sets
 * each network icon's flags and then attaches the click listeners. onResume fills in the award and
 * re-reads the flags. Each icon carries two view tags, a bind flag and a share flag, each 0 or 1:
 * the click handlers toggle them and shareSurvey reads them. Sharing runs on a background thread,
 * started by the share button, which also finishes the activity, or by releasing the back key.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.AsyncImageLoader.ImageCallback;
import com.drarolia.android.entity.Survey;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.service.ShareService;
import com.drarolia.android.vo.ShareSurveyVO;

import java.util.ArrayList;
import java.util.List;

public class AwardedShareActivity extends Activity{
	// 获奖内容
	private LinearLayout awardLayout;
		// 获得奖励类型
		private TextView awardTypeView;
		// 奖励图像
		private ImageView awardImageView;
		// 奖励内容
		private TextView awardContentView;
		// 如何使用
		private TextView howUseView;
	// 分享
	private Button shareButton;
		// 第三方分享
		private ImageView sinaIcon, qqIcon, neteasyIcon, sohuIcon, renrenIcon, kaixinIcon;
	// topView
	private Button leftButton, rightButton;
	private TextView topTitle;
	
	// 业务相关参数
	private Survey survey;
	/**
	 * Refilled from ThirdSNS.getSnsList() on every setShareSNSFlag call; shareSurvey builds its
	 * own local list of the same name and does not read this field.
	 */
	private List<ThirdSNS> snsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awarded_share);
		
		// Stays null when the extra is absent; setViewData and shareSurvey then skip their survey
		// work.
		survey = (Survey)getIntent().getSerializableExtra("survey");
		
		this.setUpView();
		
		// Has to run after setUpView, because it writes to the icon fields, and before
		// setUpListener, so the first click already finds the tags set.
		this.setShareSNSFlag();
		
		this.setUpListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs each time the activity comes to the foreground, including on return from the
		// binding screen. Because it calls setShareSNSFlag, any share choices the user toggled are
		// reset to the current binding state.
		setViewData();
	}

	/**
	 * 建立视图
	 */
	private void setUpView() {
		awardLayout = (LinearLayout)findViewById(R.id.awarded_share_award_layout);
			awardTypeView = (TextView)findViewById(R.id.awarded_share_awarded_type_tv);
			awardImageView = (ImageView)findViewById(R.id.awarded_share_image_iv);
			awardContentView = (TextView)findViewById(R.id.awarded_share_content_tv);
			howUseView = (TextView)findViewById(R.id.awarded_share_how_to_use_tv);
		shareButton = (Button)findViewById(R.id.awarded_share_button_bt);
			// The network icons are looked up inside the included share component rather than
			// across the whole layout.
			View shardView = findViewById(R.id.awarded_share_third_share_component);
			sinaIcon = (ImageView)shardView.findViewById(R.id.third_share_for_sina);
			qqIcon = (ImageView)shardView.findViewById(R.id.third_share_for_qq);
			neteasyIcon = (ImageView)shardView.findViewById(R.id.third_share_for_neteasy);
			sohuIcon = (ImageView)shardView.findViewById(R.id.third_share_for_sohu);
			renrenIcon = (ImageView)shardView.findViewById(R.id.third_share_for_renren);
			kaixinIcon = (ImageView)shardView.findViewById(R.id.third_share_for_kaixin);

		// 在此设置topView
		View topView = findViewById(R.id.awarded_share_top);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topTitle = (TextView)topView.findViewById(R.id.top_title);
		setTopView();
	}
	
	private void setTopView(){
		topTitle.setText(R.string.task_over);
		
		// INVISIBLE rather than GONE, so the title bar keeps its layout space.
		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置监听器
	 */
	private void setUpListener() {
		sinaIcon.setOnClickListener(new OnClickListener() {// sina
			
			public void onClick(View arg0) {
				// A missing tag counts as 0, so an icon that setShareSNSFlag never tagged behaves
				// as unbound. The cast assumes that any tag set is an Integer.
				Integer bind = (Integer)((sinaIcon.getTag(R.id.sine_bind)!=null) ? sinaIcon.getTag(R.id.sine_bind): 0);
				Integer share = (Integer)((sinaIcon.getTag(R.id.sine_share)!=null) ? sinaIcon.getTag(R.id.sine_share): 0);
				
				// Bound icons toggle their share flag. Both ifs test the local value read before
				// the change, so only one of them runs: share 1 becomes 0 with the greyed image,
				// and share 0 becomes 1 with the normal image. Flag values other than 0 or 1 do
				// nothing.
				if(bind == 1){
					if(share == 1){
						sinaIcon.setImageResource(R.drawable.sina_false);
						sinaIcon.setTag(R.id.sine_share, 0);
					}
					if(share == 0){
						sinaIcon.setImageResource(R.drawable.sina);
						sinaIcon.setTag(R.id.sine_share, 1);
					}
				}
				// An unbound icon opens the binding screen instead of toggling. When the user
				// returns, onResume rebuilds the tags.
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		// Same toggle-or-bind logic as the first icon, using this icon's own tag ids and images.
		neteasyIcon.setOnClickListener(new OnClickListener() {// neteasy
			
			public void onClick(View arg0) {
				Integer bind = (Integer)((neteasyIcon.getTag(R.id.neteasy_bind) != null) ? neteasyIcon.getTag(R.id.neteasy_bind):0);
				Integer share = (Integer)((neteasyIcon.getTag(R.id.neteasy_share) != null) ? neteasyIcon.getTag(R.id.neteasy_share):0);
				
				if(bind == 1){
					if(share == 1){
						neteasyIcon.setImageResource(R.drawable.neteasy_false);
						neteasyIcon.setTag(R.id.neteasy_share,0);
					}
					if(share == 0){
						neteasyIcon.setImageResource(R.drawable.neteasy);
						neteasyIcon.setTag(R.id.neteasy_share, 1);
					}
				}
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		// Same toggle-or-bind pattern with this icon's own tag pair.
		qqIcon.setOnClickListener(new OnClickListener() {// qq
			
			public void onClick(View arg0) {
				Integer bind = (Integer)((qqIcon.getTag(R.id.qq_bind) != null) ? qqIcon.getTag(R.id.qq_bind):0);
				Integer share = (Integer)((qqIcon.getTag(R.id.qq_share) != null) ? qqIcon.getTag(R.id.qq_share):0);
				
				if(bind == 1){
					if(share == 1){
						qqIcon.setImageResource(R.drawable.qq_false);
						qqIcon.setTag(R.id.qq_share , 0);
					}
					if(share == 0){
						qqIcon.setImageResource(R.drawable.qq);
						qqIcon.setTag(R.id.qq_share, 1);
					}
				}
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		// Same toggle-or-bind pattern with this icon's own tag pair.
		sohuIcon.setOnClickListener(new OnClickListener() {// sohu
			
			public void onClick(View arg0) {
				Integer bind = (Integer)((sohuIcon.getTag(R.id.sohu_bind) != null) ? sohuIcon.getTag(R.id.sohu_bind):0);
				Integer share = (Integer)((sohuIcon.getTag(R.id.sohu_share) != null) ? sohuIcon.getTag(R.id.sohu_share):0);
				
				if(bind == 1){
					if(share == 1){
						sohuIcon.setImageResource(R.drawable.sohu_false);
						sohuIcon.setTag(R.id.sohu_share, 0);
					}
					if(share == 0){
						sohuIcon.setImageResource(R.drawable.sohu);
						sohuIcon.setTag(R.id.sohu_share, 1);
					}
				}
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		// Same toggle-or-bind pattern with this icon's own tag pair.
		renrenIcon.setOnClickListener(new OnClickListener() {// renren
			
			public void onClick(View arg0) {
				Integer bind = (Integer)((renrenIcon.getTag(R.id.renren_bind) != null) ? renrenIcon.getTag(R.id.renren_bind) : 0);
				Integer share = (Integer)((renrenIcon.getTag(R.id.renren_share) != null) ? renrenIcon.getTag(R.id.renren_share): 0);
				
				if(bind == 1){
					if(share == 1){
						renrenIcon.setImageResource(R.drawable.renren_false);
						renrenIcon.setTag(R.id.renren_share, 0);
					}
					if(share == 0){
						renrenIcon.setImageResource(R.drawable.renren);
						renrenIcon.setTag(R.id.renren_share, 1);
					}
				}
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		// Same toggle-or-bind pattern with this icon's own tag pair.
		kaixinIcon.setOnClickListener(new OnClickListener() {//kaixin
			public void onClick(View arg0) {
				Integer bind = (Integer)((kaixinIcon.getTag(R.id.kaixin_bind) != null) ? kaixinIcon.getTag(R.id.kaixin_bind):0);
				Integer share = (Integer)((kaixinIcon.getTag(R.id.kaixin_share) != null) ? kaixinIcon.getTag(R.id.kaixin_share) : 0);
				if(bind == 1){
					if(share == 1){
						kaixinIcon.setImageResource(R.drawable.kaixin_false);
						kaixinIcon.setTag(R.id.kaixin_share,0);
					}
					if(share == 0){
						kaixinIcon.setImageResource(R.drawable.kaixin);
						kaixinIcon.setTag(R.id.kaixin_share, 1);
					}
				}
				if(bind == 0){
					Intent intent = new Intent(AwardedShareActivity.this, SyncThirdActivity.class);
					startActivity(intent);
				}
			} });
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// shareSurvey only starts a thread, so finish() runs at once. The thread reads the
				// icon tags later from the view objects it still holds.
				shareSurvey();
				finish();
			} });
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on the release of the back key. The event is still passed to super, so normal
		// back handling goes ahead after sharing starts.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				shareSurvey();
			}
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 设置视图数据
	 */
	private void setViewData() {
		if(survey!=null){
			if(survey.getAward()!=null){
				// May be null. It is only used when no named coupon exists, and then it is checked
				// for null.
				Integer sp = survey.getAward().getStarryPoint();
				Survey.Coupon coup = survey.getAward().getCoupon();
				
				// A named coupon takes priority over starry points. For example, a coupon with a
				// name plus 50 points shows only the coupon.
				if(coup!=null && coup.getCouponName()!=null){// 获得coupon
					awardTypeView.setText(R.string.get_cp_award);
					
					AsyncImageLoader imageLoader = new AsyncImageLoader();
					// The image URL is the coupon image with "_90.jpg" appended. The return value
					// is used as a cached drawable, and the callback sets the image when loading
					// completes.
					Drawable cachedDraw = imageLoader.loadDrawable(coup.getImage()+"_90.jpg", awardImageView, false, new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
		        	// Shows a cached image at once; otherwise the view waits for the callback.
		        	if(cachedDraw!=null)
		        		awardImageView.setImageDrawable(cachedDraw);
					
					awardContentView.setText(coup.getCouponName());
					howUseView.setText(R.string.how_to_use_cp);
				}else{
					// Null or non-positive points with no coupon leave nothing to show, so the
					// whole award block is hidden.
					if(sp!=null && sp>0){// 获得星点
						awardTypeView.setText(R.string.get_sp_award);
						awardImageView.setImageResource(R.drawable.surveycompleted_xingdian);
						// For example, 50 points shows "50" followed by the R.string.xdb text.
						awardContentView.setText(sp.toString()+this.getString(R.string.xdb));
						howUseView.setText(R.string.how_to_use_sp);
					}else{
						awardLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
		// Reapplies flags from the binding list, overwriting any share toggles made since the last
		// call.
		setShareSNSFlag();
	}
	
	/**
	 * 根据SNS绑定情况，设置share flag
	 */
	private void setShareSNSFlag() {
		// The loop condition tolerates a null list, and null entries or ids are skipped.
		snsList = ThirdSNS.getSnsList();
		
		for(int x=0; (snsList!=null)&&(x<snsList.size()); x++){
			ThirdSNS sns = snsList.get(x);
			if(sns!=null){
				if(sns.getId()!=null){
					Integer bind = sns.getBind();
					
					// Network ids 1, 2, 3, 5, 101 and 102 map to the six icons, and other ids are
					// ignored. A bound network starts with sharing on; an unbound one has both
					// flags set to 0 and the greyed image.
					switch(sns.getId()){
					
					case 1:
						if(bind!=null && bind==1){
							sinaIcon.setImageResource(R.drawable.sina);
							sinaIcon.setTag(R.id.sine_bind, 1);
							sinaIcon.setTag(R.id.sine_share, 1);
						}else{
							sinaIcon.setImageResource(R.drawable.sina_false);
							sinaIcon.setTag(R.id.sine_bind, 0);
							sinaIcon.setTag(R.id.sine_share, 0);
						}
						break;
					case 2:
						if(bind!=null && bind==1){
							neteasyIcon.setImageResource(R.drawable.neteasy);
							neteasyIcon.setTag(R.id.neteasy_bind, 1);
							neteasyIcon.setTag(R.id.neteasy_share, 1);
						}else{
							neteasyIcon.setImageResource(R.drawable.neteasy_false);
							neteasyIcon.setTag(R.id.neteasy_bind, 0);
							neteasyIcon.setTag(R.id.neteasy_share, 0);
						}
						break;
					case 3:
						if(bind!=null && bind==1){
							qqIcon.setImageResource(R.drawable.qq);
							qqIcon.setTag(R.id.qq_bind, 1);
							qqIcon.setTag(R.id.qq_share, 1);
						}else{
							qqIcon.setImageResource(R.drawable.qq_false);
							qqIcon.setTag(R.id.qq_bind, 0);
							qqIcon.setTag(R.id.qq_share, 0);
						}
						break;
					case 5:
						if(bind!=null && bind==1){
							sohuIcon.setImageResource(R.drawable.sohu);
							sohuIcon.setTag(R.id.sohu_bind, 1);
							sohuIcon.setTag(R.id.sohu_share, 1);
						}else{
							sohuIcon.setImageResource(R.drawable.sohu_false);
							sohuIcon.setTag(R.id.sohu_bind, 0);
							sohuIcon.setTag(R.id.sohu_share, 0);
						}
						break;
					case 101:
						if(bind!=null && bind==1){
							renrenIcon.setImageResource(R.drawable.renren);
							renrenIcon.setTag(R.id.renren_bind, 1);
							renrenIcon.setTag(R.id.renren_share, 1);
						}else{
							renrenIcon.setImageResource(R.drawable.renren_false);
							renrenIcon.setTag(R.id.renren_bind, 0);
							renrenIcon.setTag(R.id.renren_share, 0);
						}
						break;
					case 102:
						if(bind!=null && bind==1){
							kaixinIcon.setImageResource(R.drawable.kaixin);
							kaixinIcon.setTag(R.id.kaixin_bind, 1);
							kaixinIcon.setTag(R.id.kaixin_share, 1);
						}else{
							kaixinIcon.setImageResource(R.drawable.kaixin_false);
							kaixinIcon.setTag(R.id.kaixin_bind, 0);
							kaixinIcon.setTag(R.id.kaixin_share, 0);
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 分享
	 */
	private void shareSurvey() {
		// Nothing is shared without a survey. The tag reads and the service call happen off the UI
		// thread.
		if(survey!=null){
			new Thread(){
	    		public void run() {
	    			// Collects the ids whose share flag is 1, using the same id-to-icon mapping as
	    			// setShareSNSFlag. For example, with only the first and last icons on, the
	    			// list is [1, 102].
	    			List<Integer> snsList = new ArrayList<Integer>();
	    			if(sinaIcon.getTag(R.id.sine_share)!=null && (Integer)sinaIcon.getTag(R.id.sine_share)==1)
	    				snsList.add(1);
	    			if(neteasyIcon.getTag(R.id.neteasy_share)!=null && (Integer)neteasyIcon.getTag(R.id.neteasy_share)==1)
	    				snsList.add(2);
	    			if(qqIcon.getTag(R.id.qq_share)!=null && (Integer)qqIcon.getTag(R.id.qq_share)==1)
	    				snsList.add(3);
	    			if(sohuIcon.getTag(R.id.sohu_share)!=null && (Integer)sohuIcon.getTag(R.id.sohu_share)==1)
	    				snsList.add(5);
	    			if(renrenIcon.getTag(R.id.renren_share)!=null && (Integer)renrenIcon.getTag(R.id.renren_share)==1)
	    				snsList.add(101);
	    			if(kaixinIcon.getTag(R.id.kaixin_share)!=null && (Integer)kaixinIcon.getTag(R.id.kaixin_share)==1)
	    				snsList.add(102);
	    			
					ShareSurveyVO vo = new ShareSurveyVO();
					vo.surveyId = survey.getSurveyId();
					vo.thirdIds = snsList;
					
					// No request is made when no network is selected. The list is never null here,
					// so the size check is what decides.
					if(vo.thirdIds!=null && vo.thirdIds.size()>0){
						// Passes the activity and its application context along with the survey id
						// and the selected network ids.
						ShareService.getInstance()
							.shareSurvey(vo, AwardedShareActivity.this, AwardedShareActivity.this.getApplication());
					}
	    		}
	    	}.start();
		}
	}
}
