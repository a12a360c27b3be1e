/*
 * Shows a coupon's detail web page in a full-width dialog that acts as the back side of a front
 * coupon dialog. The constructor builds the dialog, loads the coupon's detail URL and wires two
 * buttons only when a coupon is given; otherwise it shows a toast and leaves the dialog null,
 * which makes show do nothing. The buy button dismisses this dialog and shows the front one, while
 * the close button only dismisses.
 */
package com.drarolia.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Coupon;

/**
 * 优惠券详细Dialog(背面)
 */
public class CouponDetailDialogBack {
	private Dialog myDialog;
	private Context context;
	private Coupon coupon;
	private WebView webView;
	private ImageView toBuyView;
	private ImageView closeView;
	
	private CouponDetailDialogFront dialogFront;
	private AsyncImageLoader imageLoader;
	
	
	public CouponDetailDialogBack(Context context,CouponDetailDialogFront dialogFront,Coupon coupon,AsyncImageLoader imageLoader){
		this.context=context;
		this.dialogFront=dialogFront;
		this.coupon=coupon;
		this.imageLoader=imageLoader;
		
		// The order matters: setViewData and setUpListener use the views found in initDialog.
		if(coupon!=null){
			initDialog();
			setViewData();
			setUpListener();
		}else{
			Toast.makeText(context, "当前页面数据有误，请稍后再试哦", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 初始化Dialog
	 */
	private void initDialog(){
		//新建一个自定义Dialog,并设置主题样式
		myDialog = new Dialog(context,R.style.dialog);
		//获取Dialog所在的窗体
		Window window = myDialog.getWindow();
		
		//设置Dialog的在屏幕中的显示位置
		WindowManager.LayoutParams lay = window.getAttributes();
		lay.gravity=Gravity.CENTER;
		window.setAttributes(lay);
		// Full-screen flag, fill-parent width and wrap-content height make the dialog span the
		// screen width, centred by the gravity set above.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		
		//将自定义布局加载到Dialog上
		myDialog.setContentView(R.layout.coupon_dialog_back);
        myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		
		//初始化view值
		webView=(WebView)myDialog.findViewById(R.id.coupon_dialog_back_webview);
		toBuyView=(ImageView)myDialog.findViewById(R.id.coupon_dialog_back_tobuy_img);
		closeView=(ImageView)myDialog.findViewById(R.id.coupon_dialog_back_close_img);
	}
	
	/**
	 * 设置数据
	 */
	private void setViewData(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// A scale of 100 shows the page at 100 percent.
		webView.setInitialScale(100);//设置是以百分比显示
		
		//支持缩放 
		webSettings.setSupportZoom(true);  
		webSettings.setBuiltInZoomControls(true);
		//优先使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		
		// With LOAD_CACHE_ELSE_NETWORK a cached copy is used even when stale, and the network only
		// when none exists; the URL is trimmed of surrounding whitespace first.
		webView.loadUrl(coupon.getCouponDetail().trim());
	}
	
	/**
	 * 事件监听
	 */
	private void setUpListener(){
		//去购买
		toBuyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//关闭当前窗口
				myDialog.dismiss();
				//打开正面窗口
				dialogFront.show();
			}
		});
		//关闭
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // 关闭当前优惠券详细信息窗口
				myDialog.dismiss();
			}
		});
	}
	
	
	/**
	 * 打开Dialog
	 */
	public void show(){
		// Null when the constructor got no coupon, so nothing is shown and no page view is
		// tracked.
		if(myDialog==null){
			return;
		}
		myDialog.show();
		
		//分析，优惠券详细,更多详情跟踪
		Waiter.getGoogleAnalyticsTracker().trackPageView("/android/couponDetailView_moreDetailEvent/couponId/"+coupon.getCouponId());
	}
}
