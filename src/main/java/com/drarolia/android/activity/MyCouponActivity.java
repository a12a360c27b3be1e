/*
 * Shows the signed-in user's coupons in a grid and lets them open one in MyCouponDetailActivity.
 * Loading runs through getMyCouponList: a background task asks CouponService to fetch the coupons,
 * then the UI thread reads the result from Coupon's static list and passes it to the adapter. The
 * refresh button and progress bar trade visibility while a load is running. The public static
 * isRefresh flag links this screen to the detail screen: when the flag is set, the next onResume
 * reloads the list.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.MyCouponGridAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.User;
import com.drarolia.android.service.CouponService;

import java.util.List;

/**
 * @ClassName: MyCouponActivity
 * @Description: 我的优惠券列表
 * 
 */	
public class MyCouponActivity extends Activity {
	private GridView gridView;
	private MyCouponGridAdapter gridAdapter;
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	private ProgressBar rightLoadBar;
	private List<Coupon>myCouponList;
	private AsyncImageLoader imageLoader;
	/**
	 * Screen width in dip, not pixels; selfAdaptionGridItem divides it to get the column count.
	 */
	private int screenWidth;
	/**
	 * Set to true by MyCouponDetailActivity after a coupon is used, so the list reloads when the
	 * user comes back here.
	 */
	public static boolean isRefresh=false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; 
		// Stored in dip so the fixed 95-dip column width in selfAdaptionGridItem gives the same
		// column count at any screen density.
		screenWidth=AppTools.px2dip(this, width);
		gridView=(GridView)findViewById(R.id.my_coupon_grid);
		View topView=findViewById(R.id.my_coupon_top_panel);
		leftButton=(Button)topView.findViewById(R.id.top_button_left);
        rightButton=(Button)topView.findViewById(R.id.top_button_right);
        topText=(TextView)topView.findViewById(R.id.top_title);
        rightLoadBar=(ProgressBar) topView.findViewById(R.id.top_progressBar_right);
        
        imageLoader=new AsyncImageLoader();
        // The adapter starts with a null list; the grid stays empty until the first load sets
        // couponList.
        gridAdapter=new MyCouponGridAdapter(this, null,imageLoader,gridView);
        gridView.setAdapter(gridAdapter);
        
		setTopView();
		setViewData();
		setUpListener();
		
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myCouponView/userId/"+User.getInstance().getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRefresh){
			// Cleared before loading so each request from the detail screen causes only one
			// reload.
			isRefresh=false;
			getMyCouponList();
		}
	}

	/**
	 * @Title: setViewData
	 * @Description: 初始化数据
	 * @return void 返回类型
	 */
	private void setViewData(){
		getMyCouponList();
	}
	
	/**
	 * @Title: setUpListener
	 * @Description:初始化事件监听
	 * @return void 返回类型
	 */
	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A second load cannot start by tapping here while one is running, because
				// startLoading hides this button until endLoading shows it again.
				getMyCouponList();
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Both the size check and the range check are needed because couponList can still
				// be null, or can be replaced by a reload, when a tap arrives.
				if(gridAdapter.couponList!=null&&gridAdapter.couponList.size()>0){
					if(position>=0&&gridAdapter.couponList.size()>position){
						Coupon coupon=gridAdapter.couponList.get(position);
						if(coupon!=null){
							Intent intent =new Intent(MyCouponActivity.this,MyCouponDetailActivity.class);
							// The detail screen reads the coupon back under the same "my_coupon"
							// key.
							intent.putExtra("my_coupon", coupon);
							startActivity(intent);
						}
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
        int width=AppTools.dip2px(this, 32);
        int height=AppTools.dip2px(this, 31);
        int rightMargin=AppTools.dip2px(this, 10);
        // Replaces the button's layout params completely, so any rules set in the layout file are
        // dropped; the rules below align it to the right and centre it vertically, 10 dip from the
        // edge.
        RelativeLayout.LayoutParams paramsRight=new RelativeLayout.LayoutParams(width, height);
        paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsRight.setMargins(0, 0, rightMargin, 0);
        paramsRight.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButton.setLayoutParams(paramsRight);
        rightButton.setBackgroundResource(R.drawable.btn_re);
        topText.setText("我的优惠券");
    }
    
    /**
     * @Title: getMyCouponList
     * @Description: 获取我的优惠券列表
     * @return void 返回类型
     */
    private void getMyCouponList(){
    	startLoading();
    	new AsyncTask<Void,Void,Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				
				// Returns a status code, where 0 means success; the coupons themselves go into
				// Coupon's static list, not into the return value.
				return CouponService.getInstance().getMyCoupon(MyCouponActivity.this, getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				endLoading();
				if(result!=null&&result.intValue()==0){
					// Read here, on the UI thread, after the service has stored the new list.
					myCouponList=Coupon.getMyCouponList();
					gridAdapter.couponList=myCouponList;
					
					selfAdaptionGridItem(gridAdapter, gridView, MyCouponActivity.this);
					
				}else{
					// The failure message is chosen in order: the service's own error text, then a
					// no-network message, then a generic error.
					if(CouponService.errorMessage!=null){
						Toast.makeText(MyCouponActivity.this, CouponService.errorMessage, Toast.LENGTH_SHORT).show();
					}else if(!Waiter.netWorkAvailable(MyCouponActivity.this)){
						Toast.makeText(MyCouponActivity.this,R.string.not_network , Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyCouponActivity.this,R.string.error , Toast.LENGTH_SHORT).show();
					}
				}
			}
    		
    	}.execute();

    }
    
    /**
     * @Title: startLoading
     * @Description: 开始加载，隐藏button显示progressbar
     * @return void 返回类型
     */
    private void startLoading(){
  		rightLoadBar.setVisibility(View.VISIBLE);
  		rightButton.setVisibility(View.INVISIBLE);
    }
    
    /**
     * @Title: endLoading
     * @Description: 加载结束，隐藏progressbar显示button
     * @return void 返回类型
     */
    private void endLoading(){
  		// The bar is set to GONE, while startLoading hides the button with INVISIBLE, so the
  		// button keeps its place in the top bar.
  		rightLoadBar.setVisibility(View.GONE);
  		rightButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * @Title: selfAdaptionGridItem
     * @Description: 根据屏幕宽度设置GridView的列数
     * @param gridAdapter
     * @param gridView
     * @return void 返回类型
     */
    private void selfAdaptionGridItem( final MyCouponGridAdapter gridAdapter,final GridView gridView,final Context context) {
    	
    		// For example, a 360-dip screen gives 340 / 95 = 3 columns (integer division); any
    		// width under 115 dip gives 0, which is raised to 1.
    		int contenxtWidth = screenWidth - 20; // 减掉屏幕的padding
    		int numColumns = contenxtWidth / 95;
    		if (numColumns == 0) {
    			numColumns = 1;
    		}
    		gridView.setNumColumns(numColumns);
    		// Also redraws the grid with the list just given to the adapter.
    		gridAdapter.notifyDataSetChanged();
    	
    }
}
