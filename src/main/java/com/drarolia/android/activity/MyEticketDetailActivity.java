/*
 * Shows one e-ticket passed in through the intent extra "eticket", and lets the user use it, give
 * it away or restore a merged ticket. onCreate fills the views in a fixed order: setUpView finds
 * every view and builds the progress dialog, setViewData fills them from the ticket, then the
 * title bar and click listeners are set. The first entry of the ticket's detail list decides the
 * gift or award badge, which rows are shown, and the eticketId used by the restore request.
 * Restore runs the service call in an AsyncTask, then shows a success dialog or an error message.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.service.EticketService;

import java.util.List;

public class MyEticketDetailActivity extends Activity {
	
	/**
	 * Value of getIsMerge() that marks a merged ticket; only merged tickets show the restore
	 * button.
	 */
	private static final int IS_MERGED = 1;
	
	//上方titleview
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	
	private Button restoreButton;//还原
	
	/**
	 * Read from the "eticket" extra; the use and present buttons pass it on under the same key.
	 */
	private Eticket eticket;
	
	
	//商品
	//商品图片
	private ImageView eticketImageView;
	//商品礼物标签
	private ImageView giftImageView;
	//商品名称
	private TextView eticketNameView;
	
	//商品的下方   在售价和赠送字之间
	//商品的价格
	private TextView priceView;
	private TextView orderSNLabelView;//订单号
	private TextView orderSNView;//订单号
	private LinearLayout orderSNLayout;//订单号layout
	private LinearLayout marketPriceLayout;//市场价格layout
	private LinearLayout presentGiverLayout;
	private LinearLayout presentWordLayout;
	private TextView presentGiverView;
	private TextView presentWordView;
	
	//市场价格
	private TextView marketPriceView;
	//电子券数量
	private TextView picesView;
	//电子券生成时间
	private TextView createTimeView;
	//有效时间
	private TextView canUserTimeView;
	
	//是否赠品
	private LinearLayout isGiftLayout;
	//使用按钮
	private Button useButton;
	//赠送按钮
	private Button presentButton;
	
	//异步图片加载器
	private AsyncImageLoader imageLoader;
	
	private ProgressDialog progressDialog;
	
	//电子券唯一标记
	private String eticketId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_eticket_detail);
		
		// Stays null if the extra is missing; setViewData then leaves every view unfilled.
		eticket = (Eticket)this.getIntent().getSerializableExtra("eticket");
		
		// setUpView must run before setViewData, which writes into the views it finds and uses
		// imageLoader and the progress dialog.
		this.setUpView();
		this.setViewData();
		this.setTopView();
		this.setUpListener();
		
	}
	
	/**
	 * 设置页面
	 */
	private void setUpView()
	{
		View imageGroup = this.findViewById(R.id.my_eticket_detail_bigimage_group);
		eticketImageView = (ImageView)imageGroup.findViewById(R.id.product_bigimage_group_productimg);
		giftImageView = (ImageView)imageGroup.findViewById(R.id.product_bigimage_group_right_top_imageview);
		eticketNameView = (TextView)imageGroup.findViewById(R.id.product_bigimage_group_productname);
		priceView = (TextView)this.findViewById(R.id.my_eticket_detail_price);
		orderSNLabelView = (TextView)this.findViewById(R.id.my_eticket_detail_ordersn_label);//订单号
		orderSNView = (TextView)this.findViewById(R.id.my_eticket_detail_ordersn);
		marketPriceView = (TextView)this.findViewById(R.id.my_eticket_detail_marketprice);
		picesView = (TextView)this.findViewById(R.id.my_eticket_detail_pices);
		createTimeView = (TextView)this.findViewById(R.id.my_eticket_detail_createtime);
		canUserTimeView = (TextView)this.findViewById(R.id.my_eticket_detail_canusetime);
		isGiftLayout = (LinearLayout)this.findViewById(R.id.my_eticket_detail_isgift);
		useButton = (Button)this.findViewById(R.id.my_eticket_detail_usebutton);
		presentButton = (Button)this.findViewById(R.id.my_eticket_detail_presentbutton);
		
		//set title
		View topView = this.findViewById(R.id.my_eticket_detail_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		restoreButton = (Button)this.findViewById(R.id.my_eticket_detail_restore_button);
		
		//异步图片加载工具
		imageLoader = new AsyncImageLoader();
		
		// Must run before setViewData, because the restore click handler shown for merged tickets
		// uses progressDialog.
		this.setprogressDialog();
		
		orderSNLayout = (LinearLayout)this.findViewById(R.id.my_eticket_detail_ordersn_layout);
		marketPriceLayout = (LinearLayout)this.findViewById(R.id.my_eticket_detail_marketprice_layout);
		presentGiverLayout = (LinearLayout)this.findViewById(R.id.my_eticket_detail_present_giver_layout);
		presentWordLayout = (LinearLayout)this.findViewById(R.id.my_eticket_detail_present_word_layout);
		presentGiverView = (TextView)this.findViewById(R.id.my_eticket_detail_present_giver);
		presentWordView = (TextView)this.findViewById(R.id.my_eticket_detail_present_word);
	}
	
	/**
	 * 设置顶部view
	 */
	private void setTopView()
	{
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 设置数据
	 */
	private void setViewData(){
		// Every view write below depends on the ticket being present.
		if(eticket != null)
		{
			//图片
			String url = eticket.getGoodsImg();
			if(url != null && !"".equals(url.trim()))
			{
				// The image address gets a fixed "_200.jpg" suffix, and is loaded only when the
				// stored value is non-blank.
				url = url + "_200.jpg";
				Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(url, eticketImageView, 10, new AsyncImageLoader.ImageCallback(){

					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if(imageDrawable != null)
						{
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				// A non-null return value is shown at once; the callback above sets whatever
				// drawable it is handed once loading finishes.
				if(cachedDraw  != null)
				{
					eticketImageView.setImageDrawable(cachedDraw);
				}
			}
			//名称
			eticketNameView.setText(eticket.getEticketName());
			//价格
			Float price = eticket.getPrice();
			Integer starryPoint = eticket.getStarryPoint();
			// Cash price comes first, then points, then blank text; e.g. price 12.5 gives "12.5"
			// plus the yuan string, while price 0 with starryPoint 300 gives "300" plus the xdb
			// string.
			if(price != null && price > 0)
			{
				priceView.setText(price + getString(R.string.yuan));
			}
			else if(starryPoint != null && starryPoint > 0){
				priceView.setText(starryPoint + getString(R.string.xdb));
			}
			else {
				priceView.setText(null);
			}
			
			// The order number row is hidden when the number is null or only spaces.
			if(eticket.getOrderSN() == null || "".equals(eticket.getOrderSN().trim())){
				orderSNLayout.setVisibility(View.GONE);
			}else {
				orderSNLayout.setVisibility(View.VISIBLE);
				orderSNView.setText(eticket.getOrderSN());
			}
			marketPriceView.setText(eticket.getMarketPrice() + getString(R.string.yuan));
			
			//电子券详情
			List<Eticket.EticketDetail> detailList = eticket.getDetailList();
			// With no details, the count, buy time, gift badge and eticketId all stay unset.
			if(detailList != null && detailList.size() > 0)
			{
				//电子券数量
				this.dealPicesView(detailList.size());
				
				// Only the first detail is read for the buy time, flags and id.
				if(detailList.get(0) != null)
				{
					Eticket.EticketDetail detail = detailList.get(0);
					this.createTimeView.setText(AppTools.timestamp2StringForTime(detail.getBuyTime()));
					Integer isGift = detail.getIsGift();
					Integer isAward = detail.getIsAward();
					// Kept for doReduct; it is only set when a first detail exists.
					eticketId = String.valueOf(detail.getEticketId());
					// Gifts cannot be given on, so the present button is hidden. Awards only get
					// the award badge. Other gifts swap the order and market price rows for the
					// giver and message rows.
					if(isGift != null && isGift == 1)
					{
						this.presentButton.setVisibility(View.GONE);
						if(isAward != null && isAward == 1)
						{
							this.giftImageView.setImageResource(R.drawable.icon_jiangli);
							this.giftImageView.setVisibility(View.VISIBLE);
						}
						else {
							this.giftImageView.setImageResource(R.drawable.icon_liwu);
							this.giftImageView.setVisibility(View.VISIBLE);
							this.orderSNLayout.setVisibility(View.GONE);
							this.marketPriceLayout.setVisibility(View.GONE);
							this.presentGiverLayout.setVisibility(View.VISIBLE);
							this.presentWordLayout.setVisibility(View.VISIBLE);
							this.presentGiverView.setText(detail.getPresentGiver());
							this.presentWordView.setText(detail.getPresentWord());
							this.createTimeView.setText(AppTools.timestamp2StringForTime(detail.getBuyTime()));
						}
					}
					else {
						// A detail with isGift null or not 1 shows no corner badge.
						this.giftImageView.setVisibility(View.GONE);
					}
				}
				
				
			}
			//有效时间
			this.canUserTimeView.setText(eticket.getDateDesc());
		}
	}
	
	
	/**
	 * 设置监听
	 */
	private void setUpListener(){
		leftButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				MyEticketDetailActivity.this.finish();
			}
			
		});
		
		
		// The ticket is handed to the next screen, and this screen closes so it is not left under
		// it.
		useButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(MyEticketDetailActivity.this, MyEticketUseActivity.class);
				intent.putExtra("eticket", eticket);
				MyEticketDetailActivity.this.startActivity(intent);
				MyEticketDetailActivity.this.finish();
			}});
		
		presentButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent intent = new Intent(MyEticketDetailActivity.this, PresentEticketActivity.class);
				intent.putExtra("eticket", eticket);
				MyEticketDetailActivity.this.startActivity(intent);
				MyEticketDetailActivity.this.finish();
			}});
	}
	
	/**
	 * Returns 1 when there is no id, so the service is skipped and the caller treats it as a
	 * failure; 0 from cancelMergeEticket means success. It is called from doInBackground, off the
	 * main thread.
	 */
	private int doReduct(){
		  int flag = 1;
		  if(eticketId != null && !"".equals(eticketId)){
		   EticketService service = EticketService.getInstance();
		   flag = service.cancelMergeEticket(eticketId, this, getApplication());
		  }
		  return flag;
		 }
	
	/**
	 * ProgressDialog.show creates the dialog and shows it. Its content is replaced with a bare
	 * ProgressBar, and it is dismissed right away so the restore click can show it again later.
	 */
	private void setprogressDialog(){
		progressDialog = ProgressDialog.show(this, "", "", true);  
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		  RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	    RelativeLayout layout = new RelativeLayout(this);  
		layout.setLayoutParams(params);  
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
		  RelativeLayout.LayoutParams.WRAP_CONTENT,  
		  RelativeLayout.LayoutParams.WRAP_CONTENT);
		ProgressBar pb = new ProgressBar(this);  
		pb.setLayoutParams(params2);
		layout.addView(pb);
		
		progressDialog.setContentView(layout);
		progressDialog.setCancelable(true);
		progressDialog.dismiss();
		}
	
	/**
	 * Merged tickets show the merge count instead of the detail count; e.g. mergeNum 3 gives "(3"
	 * + unit + ") " + describe, and a restore button wired to getReductClick. Otherwise 2 details
	 * give "2" + unit.
	 */
	private void dealPicesView(int num){
		String str;
		if(eticket.getIsMerge() == IS_MERGED){
			str = "(" + eticket.getMergeNum() + getString(R.string.eticket_unit) + 
			") " + getString(R.string.eticket_merge_describe);
			restoreButton.setVisibility(View.VISIBLE);
			restoreButton.setOnClickListener(getReductClick());
		}else{
			str = num + getString(R.string.eticket_unit);
		}
		picesView.setText(str);
	}
	
	private View.OnClickListener getReductClick(){
		return new View.OnClickListener(){
			  public void onClick(View v){
			   // The dialog is shown only if it is hidden and the activity is still alive, because
			   // showing it on a finishing activity can fail.
			   if(progressDialog != null && !progressDialog.isShowing()){
				if(MyEticketDetailActivity.this != null && !MyEticketDetailActivity.this.isFinishing()){
				 progressDialog.show();
				}
			   }
			   AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>(){
			    protected Integer doInBackground(Void... params) {
			     int flag = doReduct();
			     return flag;
			    }
			    protected void onPostExecute(Integer flag){
			     if(progressDialog != null && progressDialog.isShowing()){
			      if(MyEticketDetailActivity.this != null && !MyEticketDetailActivity.this.isFinishing()){
			       progressDialog.dismiss();
			      }
			     }
			     // On success the tip dialog cannot be cancelled, so the user must press the
			     // button. That sets the refresh flags on both list screens and closes this one.
			     if(flag != null && flag == 0){
			      AlertDialog.Builder alert = new AlertDialog.Builder(MyEticketDetailActivity.this);
			      alert.setTitle(R.string.warm_tips_lable);
			      alert.setMessage(getString(R.string.reduction_success));
			      alert.setCancelable(false);
			   
			      alert.setNegativeButton(R.string.I_see, new DialogInterface.OnClickListener() {
			      
			       public void onClick(DialogInterface dialog, int whichButton) {
			        MyEticketActivity.isRefresh = true;
			        StorePocketActivity.isRefresh = true;
			        MyEticketDetailActivity.this.finish();
			       }
			      });
			      // If the activity is already finishing, no dialog is shown, but the flags are
			      // still set so the lists reload.
			      if(!MyEticketDetailActivity.this.isFinishing()){
			       alert.show();
			      }else{
			       MyEticketActivity.isRefresh = true;
			       StorePocketActivity.isRefresh = true;
			      }
			      
			     }else{
			      // Any other result shows the service's static errorMessage.
			      Waiter.alertErrorMessage(EticketService.errorMessage, MyEticketDetailActivity.this);
			     }
			    }
			   };
			   task.execute();
			  }
			 };
	}
}
