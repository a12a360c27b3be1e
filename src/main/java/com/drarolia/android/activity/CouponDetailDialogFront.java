/*
 * Builds and drives a centred, full-width dialog that shows the front side of one coupon: its
 * image, name, place of use, use count, validity and tips. The constructor builds and fills the
 * dialog only when a coupon is given, and show() then displays it. A detail icon swaps this dialog
 * for a CouponDetailDialogBack built for the same coupon. When the coupon has not been picked up,
 * an obtain button either asks the user to log in or calls CouponService.obtainCoupon off the main
 * thread. On success it marks the coupon as picked up and writes it back into the
 * StoreHomeActivity adapter list at the given position.
 */
package com.drarolia.android.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.service.CouponService;

import java.util.List;

public class CouponDetailDialogFront {

	private Coupon coupon;
	private ImageView couponImageView;
	private TextView couponNameView;
	private TextView useAddressView;
	private TextView canUseTimeView;
	private TextView deadlineView;
	private TextView warmTipsView;
	private ProgressDialog progress;
	private Dialog myDialog;
	private Context context;
	private AsyncImageLoader imageLoader;
	private ImageView toDetailView;
	private ImageView closeView;
	private CouponDetailDialogBack dialogBack;
	private Button obtainButton;
	private AlertDialog.Builder alertDialog;
	/**
	 * Owning screen: its store data feeds the tracking path, and its coupon adapter list is
	 * updated after a successful pickup.
	 */
	private StoreHomeActivity storeHomeActivity;
	/**
	 * Index of this coupon in the adapter's coupon list; the success path replaces the entry at
	 * this index.
	 */
	private int position;
	private Application application;
	
	public CouponDetailDialogFront(Context context,Coupon coupon,AsyncImageLoader imageLoader,StoreHomeActivity storeHomeActivity,int position,Application application) {
		super();
		this.context = context;
		this.application = application;
		this.coupon = coupon;
		this.imageLoader = imageLoader;
		this.storeHomeActivity = storeHomeActivity;
		this.position = position;
		// With a null coupon nothing is built, so myDialog stays null and show() does nothing
		// after the toast, which says the page data is wrong and to try again later.
		if(coupon !=null){
			// initDialog must run first, because setViewData looks up its views inside myDialog's
			// content view.
			initDialog();
			setViewData();
		}else{
			Toast.makeText(context, "当前页面数据有误，请稍后再试哦", Toast.LENGTH_SHORT).show();
		}
	}

	private void initDialog(){
		myDialog = new Dialog(context, R.style.dialog);
		// The back side is built with a reference to this front, and the detail icon switches to
		// it.
		dialogBack = new CouponDetailDialogBack(context, this, coupon,imageLoader);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity =Gravity.CENTER;
		window.setAttributes(layoutParams);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		myDialog.setContentView(R.layout.coupon_dialog_front);
		myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		toDetailView = (ImageView) myDialog
				.findViewById(R.id.coupon_dialog_front_detail_img);
		closeView = (ImageView) myDialog
				.findViewById(R.id.coupon_dialog_front_close_img);
		obtainButton = (Button) myDialog
				.findViewById(R.id.coupon_dialog_front_obtain_button);
		alertDialog = new AlertDialog.Builder(context);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(myDialog != null && dialogBack != null){
					myDialog.dismiss();
				}
			}
		});
		toDetailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses the front before showing the back, so only one of the two dialogs is
				// on screen.
				if(myDialog != null && dialogBack != null){
					myDialog.dismiss();
					dialogBack.show();
				}
			}
		});
		// An isPickUp of 0 means not yet picked up, so the button is offered; null or any other
		// value hides it while keeping its space, as INVISIBLE does.
		if(coupon.getIsPickUp() != null && coupon.getIsPickUp() == 0){
			obtainButton.setVisibility(View.VISIBLE);
			//领取优惠券
			obtainButton.setOnClickListener(obtainButtonListener);
		}else{
			obtainButton.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void setViewData(){
		couponImageView = (ImageView) myDialog
				.findViewById(R.id.coupon_dialog_front_couponimg);
		couponNameView = (TextView) myDialog
				.findViewById(R.id.coupon_dialog_front_couponname);
		useAddressView = (TextView) myDialog
				.findViewById(R.id.coupon_dialog_front_useaddress);
		canUseTimeView = (TextView) myDialog
				.findViewById(R.id.coupon_dialog_front_canusetime);
		deadlineView = (TextView) myDialog
				.findViewById(R.id.coupon_dialog_front_deadline);
		warmTipsView = (TextView) myDialog
				.findViewById(R.id.coupon_dialog_front_warmtips_show);
		
		// Built now but shown only while an obtain request runs; the back key can cancel it, but
		// touching outside cannot.
		progress = new ProgressDialog(context);
		progress.setTitle(R.string.loading);
		progress.setMessage(context.getString(R.string.please_wait));
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
			
		// A null, empty or whitespace-only image URL skips loading and leaves the layout's own
		// image in place.
		if(coupon.getBigImage() != null && !"".equals(coupon.getBigImage().trim())){
			// The loader can return a drawable at once, which is set just below, and can also
			// deliver one later through the callback, which ignores a null result; 10 is passed as
			// the rounding argument.
			Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(coupon.getBigImage(),couponImageView,10,new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView,
						String imageUrl) {
					if(imageDrawable != null){
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if(cachedDraw != null){
				couponImageView.setImageDrawable(cachedDraw);
			}
		}
		couponNameView.setText(coupon.getCouponName());
		useAddressView.setText("使用地点："+coupon.getUseAddress());
		// A null or 0 use count is shown as unlimited; for example, 3 is shown as "available
		// times: 3".
		if(coupon.getCanUseNum() != null && coupon.getCanUseNum() != 0){
			canUseTimeView.setText("可用次数："+coupon.getCanUseNum().toString());
		}else{
			canUseTimeView.setText("可用次数：不限制");
		}
		// Start and end must both be non-null and non-zero to show a start~end date range; if
		// either is missing, the coupon is shown as valid forever.
		if(coupon.getDeadline() != null && coupon.getDeadline() != 0L && coupon.getStartTime() != null && coupon.getStartTime() !=0L){
			deadlineView.setText("有效期："+AppTools.timestamp2StringForDate(coupon.getStartTime())+"~"+AppTools.timestamp2StringForDate(coupon.getDeadline()));
		}else{
			deadlineView.setText("有效期：永久有效");
		}
		warmTipsView.setText(coupon.getIntroduce());
	}
	
	public void show() {
		if(myDialog != null){
			myDialog.show();
		}
	}
	
	View.OnClickListener obtainButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A logged-out user gets a login prompt instead of a request.
			boolean isLogin = Waiter.isLoginIn(context);
			if(!isLogin){
				Waiter.alertToLogin(context,alertDialog,application);
			}else{
				if(progress != null){
					progress.show();
				}
				// Records an analytics page view whose path carries the brand, store and coupon
				// ids, before the request is sent.
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/couponDetailView_obtainEvent/brandId/"+storeHomeActivity.storeMain.getBrandId()+"/storeId/"+storeHomeActivity.storeMain.getStoreId()+"/couponId/"+coupon.getCouponId());
				new AsyncTask<Void, Void, Integer>(){

					@Override
					protected Integer doInBackground(Void... params) {
						CouponService couponService = CouponService.getInstance();
						
						// Runs off the main thread; a returned code of 0 means success.
						return couponService.obtainCoupon(coupon.getCouponId(), context,application);
					}

					@Override
					protected void onPostExecute(Integer result) {
						if(progress != null && CouponDetailDialogFront.this != null&& context != null){
							progress.dismiss();
						}
						// On success the coupon is flagged as picked up (1) and put back at its
						// position in the adapter list. That list is then shared by the activity
						// and the adapter, and the adapter redraws before the dialog closes.
						if (result != null && result == 0) {
							Toast.makeText(context, "成功领取优惠券", Toast.LENGTH_SHORT).show();
							coupon.setIsPickUp(1);
							List<Coupon> couponList = storeHomeActivity.couponAdapter.couponList;
							couponList.set(position,coupon);
							storeHomeActivity.couponList = couponList;
							storeHomeActivity.couponAdapter.couponList = couponList;
							storeHomeActivity.couponAdapter.notifyDataSetChanged();
							myDialog.dismiss();
						} else {
							// Failure messages are chosen in order: the service's static error
							// message if one is set, else a no-network message, else a generic
							// error.
							if(CouponService.errorMessage != null){
								Toast.makeText(context, CouponService.errorMessage, Toast.LENGTH_SHORT).show();
							}else if(!Waiter.netWorkAvailable(context)){
								Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
							}
							
						}
					}}.execute();
			}
		}
	};
}
