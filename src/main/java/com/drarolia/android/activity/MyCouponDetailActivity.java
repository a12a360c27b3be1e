/*
 * Shows one of the user's coupons, received as the "my_coupon" Serializable extra, and lets the
 * user spend it. Pressing use either asks for confirmation first or goes straight to
 * useCouponAndGetCodeInfo, depending on the coupon's code type. That method calls CouponService on
 * a background thread and stores the answer in the useCouponVO field for onPostExecute to read. If
 * the answer has no code, the coupon counts as used: the use is shared to the user's bound
 * third-party accounts on a separate thread, and the list screen is told to refresh. If the answer
 * has a code, the updated coupon is passed to MyCouponUseActivity.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.ThirdSNS;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.CouponService;
import com.drarolia.android.service.ShareService;
import com.drarolia.android.vo.ShareCouponVO;
import com.drarolia.android.vo.UseCouponVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MyCouponDetailActivity
 * @Description: 我的优惠券详情
 * 
 */	
public class MyCouponDetailActivity extends Activity {
	private Coupon coupon;
	private AsyncImageLoader imageLoader;
	
	private ImageView couponImageView;
	private TextView couponNameView;
	private TextView useAddressView;
	private TextView canUseTimeView;
	private TextView usedNumView;
	private TextView deadlineView;
	private TextView warmTipsView;
	private Button useButton;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private ProgressDialog progress;
	/**
	 * Written by the background thread in useCouponAndGetCodeInfo and read on the UI thread in
	 * onPostExecute.
	 */
	private UseCouponVO useCouponVO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_detail);
		coupon=(Coupon)getIntent().getSerializableExtra("my_coupon");
		// setUpView has to run first, because the other three setup methods use the views it looks
		// up.
		setUpView();
		setViewData();
		setUpListener();
		setTopView();
		
		if(coupon!=null){
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myCouponDetailView/couponId/"+coupon.getCouponId()+"/userId/"+User.getInstance().getId());
		}
	}
	
	/**
	 * @Title: setUpView
	 * @Description: 初始化视图
	 * @return void 返回类型
	 */
	private void setUpView(){
		couponImageView=(ImageView)findViewById(R.id.my_coupon_detail_couponimage);
		couponNameView=(TextView)findViewById(R.id.my_coupon_detail_couponname);
		useAddressView=(TextView)findViewById(R.id.my_coupon_detail_use_address);
		canUseTimeView=(TextView)findViewById(R.id.my_coupon_detail_can_usetime);
		usedNumView=(TextView)findViewById(R.id.my_coupon_detail_usednum);
		deadlineView=(TextView)findViewById(R.id.my_coupon_detail_deadline);
		warmTipsView=(TextView)findViewById(R.id.my_coupon_detail_warmtips);
		useButton=(Button)findViewById(R.id.my_coupon_detail_use_button);
		
		imageLoader=new AsyncImageLoader ();
		
		View topView=findViewById(R.id.my_coupon_detail_top_panel);
		leftButton=(Button)topView.findViewById(R.id.top_button_left);
        rightButton=(Button)topView.findViewById(R.id.top_button_right);
        topText=(TextView)topView.findViewById(R.id.top_title);
        
		progress=new ProgressDialog(this);
        progress.setTitle(R.string.loading);
        progress.setMessage(getString(R.string.please_wait));
        // The dialog cannot be dismissed by back or an outside touch, so it stays up until the use
        // request ends.
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        
	}
	
	/**
	 * @Title: setViewData
	 * @Description: 初始化数据
	 * @return void 返回类型
	 */
	private void setViewData(){
		if(coupon!=null){
			if(coupon.getBigImage()!=null&&!"".equals(coupon.getBigImage().trim())){
				// If the image is already cached, the loader returns it here; otherwise it is set
				// later through the callback. The 10 is passed to the loader as it stands.
				Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(coupon.getBigImage(), couponImageView,10, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null&&imageView!=null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				if(cachedDraw!=null){
					couponImageView.setImageDrawable(cachedDraw);
				}
			}
			
			couponNameView.setText(coupon.getCouponName());
			useAddressView.setText("使用地点："+coupon.getUseAddress());
			// A null, zero or negative count is shown as unlimited uses.
			if(coupon.getCanUseNum()!=null&&coupon.getCanUseNum().intValue()>0){
				canUseTimeView.setText("可用次数："+coupon.getCanUseNum().toString());
			}else{
				canUseTimeView.setText("可用次数：不限次数");
			}
			// The used-count line is left unchanged when the count is null or negative.
			if(coupon.getUsedNum()!=null&&coupon.getUsedNum().intValue()>=0){
				usedNumView.setText("已使用："+coupon.getUsedNum().toString()+"次");
			}
			// A date range is shown only when both timestamps are set and non-zero; otherwise the
			// coupon is shown as valid forever.
			if(coupon.getDeadline()!=null&&coupon.getDeadline().longValue()!=0L&&coupon.getStartTime()!=null&&coupon.getStartTime().longValue()!=0L){
				deadlineView.setText(AppTools.timestamp2StringForDate(coupon.getStartTime())+"~"+AppTools.timestamp2StringForDate(coupon.getDeadline()));
			}else{
				deadlineView.setText("永久有效");
			}
			warmTipsView.setText("温馨提示：\n"+coupon.getWarmTips());
		}
		
	}
	
	/**
	 * @Title: setUpListener
	 * @Description: 初始化事件监听
	 * @return void 返回类型
	 */
	private void setUpListener(){
		useButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(coupon!=null){
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myCouponDetailView_useCouponEvent/couponId/"+coupon.getCouponId()+"/userId/"+User.getInstance().getId());
					// Code types 0 and 2 show a confirmation dialog before the coupon is used; any
					// other type, or a null type, is used straight away.
					if(coupon.getCodeType()!=null&&(coupon.getCodeType().intValue()==0||coupon.getCodeType().intValue()==2)){
						AlertDialog.Builder alert = new AlertDialog.Builder(MyCouponDetailActivity.this);
		    			alert.setTitle(R.string.warm_tips_lable);
		    			alert.setMessage(R.string.coupon_use_tips);
		    			// The negative slot holds the confirm label and starts the use, while the
		    			// positive slot holds cancel and only closes the dialog.
		    			alert.setNegativeButton(R.string.ensure,new DialogInterface.OnClickListener()  {

		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					useCouponAndGetCodeInfo();
		    				}
		    			});
		    			alert.setPositiveButton(R.string.cancel, null);
		    			alert.show();
					}else{
						useCouponAndGetCodeInfo();
					}
					
				}
			}
		});
	}
	
	 /**
     * @Title: setTopView
     * @Description: 初始化头部视图
     * @return void 返回类型
     */
    private void setTopView(){
      leftButton.setBackgroundResource(R.drawable.btn_back_selector);
      leftButton.setText(R.string.back);

      leftButton.setVisibility(View.VISIBLE);
      rightButton.setVisibility(View.INVISIBLE);
      topText.setText("我的优惠券详情");
      leftButton.setOnClickListener(new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			finish();
  		}
  		});
    }
    
    /**
     * @Title: useCouponAndGetCodeInfo
     * @Description: 使用优惠券
     * @return void 返回类型
     */
    private void useCouponAndGetCodeInfo(){
    	if(progress!=null){
			progress.show();
		}
    	new AsyncTask<Void,Void,Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				int result=-1;
				// Uses coupon.getCodeId() without a null check on coupon; the button listener only
				// gets here when coupon is non-null.
				useCouponVO=CouponService.getInstance().useCoupon(coupon.getCodeId(),MyCouponDetailActivity.this,getApplication());
				if(useCouponVO!=null){
					// Any non-null answer counts as a successful call (0). Whether the coupon
					// itself was accepted is decided later from its status.
					result=0;
				}
				return result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// The dismiss is skipped once the activity is finishing.
				if(progress!=null&&MyCouponDetailActivity.this!=null&&!MyCouponDetailActivity.this.isFinishing()){
					progress.dismiss();
				}
				if(result!=null&&result.intValue()==0&&useCouponVO!=null){
					// A status of 0 means the coupon was accepted. Any other status shows a dialog
					// saying the coupon cannot be used, and the screen stays open.
					if(useCouponVO.getStatus()!=null&&useCouponVO.getStatus().intValue()==0){
						if(useCouponVO.getCode()==null||"".equals(useCouponVO.getCode().trim())){
							shareCoupon(coupon);
							Toast.makeText(MyCouponDetailActivity.this, "优惠券使用成功", Toast.LENGTH_SHORT).show();
							MyCouponActivity.isRefresh=true;
						}else{
							// Fields from the service's answer overwrite the coupon, so
							// MyCouponUseActivity gets the new code, image, counts and validity
							// dates.
							coupon.setCodeId(useCouponVO.getCodeId());
							coupon.setCodeImage(useCouponVO.getCodeImage());
							coupon.setCouponCD(useCouponVO.getCouponCD());
							coupon.setCode(useCouponVO.getCode());
							coupon.setCanUseNum(useCouponVO.getCanUseNum());
							coupon.setStartTime(useCouponVO.getStartTime());
							coupon.setDeadline(useCouponVO.getDeadline());
							coupon.setUsedNum(useCouponVO.getUsedNum());
							coupon.setCodeType(useCouponVO.getCodeType());
							coupon.setStatus(useCouponVO.getStatus());
							Intent intent =new Intent(MyCouponDetailActivity.this,MyCouponUseActivity.class);
							intent.putExtra("my_coupon", coupon);
							startActivity(intent);
						}
						
						// Both success branches close this screen: one returns to the list, the
						// other hands over to the use screen.
						finish();
					}else{
						AlertDialog.Builder alert = new AlertDialog.Builder(MyCouponDetailActivity.this);
						alert.setCancelable(false);
	 	    			alert.setTitle(R.string.warm_tips_lable);
	 	    			alert.setMessage("本张优惠券不可用!");
	 	    			alert.setNegativeButton(R.string.I_see,null);
	 	    			alert.show();
					}
				}else{
					if(CouponService.errorMessage!=null){
						Toast.makeText(MyCouponDetailActivity.this, CouponService.errorMessage, Toast.LENGTH_SHORT).show();
					}else if(!Waiter.netWorkAvailable(MyCouponDetailActivity.this)){
						Toast.makeText(MyCouponDetailActivity.this,R.string.not_network , Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyCouponDetailActivity.this,R.string.error , Toast.LENGTH_SHORT).show();
					}
				}
			}
    		
    	}.execute();
    	
    }
    
    /**
     * Runs on a plain thread so the share request does not block the UI thread; the thread keeps
     * running after the finish() call that follows it.
     */
    private void shareCoupon(final Coupon coupon){
    	new Thread(){
    		@Override
    		public void run(){
    			ShareCouponVO vo=new ShareCouponVO();
    			vo.codeId=coupon.getCodeId();
    			List<ThirdSNS> snsList=ThirdSNS.getSnsList();
    			ArrayList<Integer> snsIds=new ArrayList<Integer>();
    			// The null check is part of the loop condition, so a null SNS list just leaves
    			// snsIds empty.
    			for(int i=0;snsList!=null&&i<snsList.size();i++){
    				ThirdSNS thirdSNS=snsList.get(i);
    				// Only accounts whose bind value is exactly 1 are included.
    				if(thirdSNS.getBind()!=null&&thirdSNS.getBind().intValue()==1){
    					Integer snsId=thirdSNS.getId();
    					snsIds.add(snsId);
    				}
    			}
    			vo.thirdIds=snsIds;
    			// ShareService is called only when at least one bound account was found.
    			if(vo.thirdIds!=null&&vo.thirdIds.size()>0){
    				ShareService.getInstance().shareCoupon(vo, MyCouponDetailActivity.this, getApplication());
    			}
    		}
    	}.start();
    }
    
}
