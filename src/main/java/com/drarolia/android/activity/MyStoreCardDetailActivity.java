/*
 * Shows one stored-value card received as a serializable intent extra under "store_card": its
 * image, name, price, type, money or use-count balances, deadline, order number, market price and
 * creation time. onCreate reads the card first, then finds the views, fills them from the card,
 * styles the top bar and wires the buttons. The use button hands the same card to
 * MyStoreCardUseActivity and closes this screen. The record button opens
 * MyStoreCardUseRecordActivity with the card while this screen stays open.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.drarolia.android.entity.StoreCard;

import java.util.ArrayList;

/**
 * 说明：储值卡详情界面类
 */
public class MyStoreCardDetailActivity extends Activity {

	/** 已合并 */
	private static final int IS_MERGED = 1;
	
	private ImageView eticketImageView;
	private ImageView giftImageView;
	private TextView cardNameView;
	private TextView priceView;
	private TextView cardTypeView;
	private LinearLayout moneyCardLayout;
	private LinearLayout timesCardLayout;
	private TextView initMoneyView;
	private TextView remainMoneyView;
	private TextView initTimesView;
	private TextView remainTimesView;
	private TextView deadlineView;
	private TextView orderSNView;
	private TextView marketPriceView;
	private TextView createTimeView;
	private Button useButton;
	private Button showRecordButton;
	
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	
	private AsyncImageLoader imageLoader;
	
	private ProgressDialog progressDialog;
	
	private String eticketId;
	
	private StoreCard storeCard;
	
	/**
	 * 功能：页面加载时执行的方法
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_storecard_detail); 
		
		// The card must be read before setViewData runs. A missing extra yields null, and every
		// field then keeps its layout default.
		this.storeCard = (StoreCard)getIntent().getSerializableExtra("store_card");
		setUpView();
		setViewData();
		setTopView();
		setUpListener();
	}

	/**
	 * 功能：初始化页面控件
	 */
	private void setUpView() {
		// The image, gift icon and name belong to the big-image group, so they are looked up
		// inside it.
		View imageGroup = findViewById(R.id.my_storecard_detail_bigimage_group);
		eticketImageView = (ImageView)imageGroup.findViewById(R.id.product_bigimage_group_productimg);
		giftImageView = (ImageView)imageGroup.findViewById(R.id.product_bigimage_group_right_top_imageview);
		cardNameView = (TextView)imageGroup.findViewById(R.id.product_bigimage_group_productname);
		priceView = (TextView)findViewById(R.id.my_storecard_detail_price);
		cardTypeView = (TextView)findViewById(R.id.my_storecard_detail_cardtype);
		moneyCardLayout = (LinearLayout)findViewById(R.id.my_storecard_detail_moneycard_layout);
		timesCardLayout = (LinearLayout)findViewById(R.id.my_storecard_detail_timescard_layout);
		initMoneyView = (TextView)findViewById(R.id.my_storecard_detail_initmoney);
		remainMoneyView = (TextView)findViewById(R.id.my_storecard_detail_remainmoney);
		initTimesView = (TextView)findViewById(R.id.my_storecard_detail_inittimes);
		remainTimesView = (TextView)findViewById(R.id.my_storecard_detail_remaintimes);
		deadlineView = (TextView)findViewById(R.id.my_storecard_detail_deadline);
		orderSNView = (TextView)findViewById(R.id.my_storecard_detail_ordersn);
		marketPriceView = (TextView)findViewById(R.id.my_storecard_detail_marketprice);
		createTimeView = (TextView)findViewById(R.id.my_storecard_detail_createtime);
		useButton = (Button)findViewById(R.id.my_storecard_detail_usebutton);
		showRecordButton = (Button)findViewById(R.id.my_storecard_detail_presentbutton);
		
		View topView = findViewById(R.id.my_storecard_detail_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		
		imageLoader = new AsyncImageLoader();
		// The dialog is built here along with the views; setprogressDialog leaves it hidden.
		setprogressDialog();
	}
	
	/**
	 * 功能：显示数据
	 */
	private void setViewData() {
		if(storeCard == null) {
			return;
		}
		
		// An image is requested only for a non-blank URL. The "_200.jpg" suffix is appended to the
		// stored value to form the address that is fetched.
		String imageUrl = storeCard.getGoodsImg();
		if(imageUrl != null && !"".equals(imageUrl.trim())) {
			imageUrl += "_200.jpg";
			// The loader may return a drawable at once, and that drawable is shown straight away.
			// Otherwise the callback sets the image when loading ends, and a null result leaves
			// the view as it was.
			Drawable drawable = imageLoader.loadDrawableForRoundAndBorder(imageUrl, eticketImageView, 10, new AsyncImageLoader.ImageCallback() {
		    	public void imageLoaded(Drawable imageDrawable, ImageView imageView,
		    			String imageUrl) {
		    		if(imageDrawable != null){
		    			imageView.setImageDrawable(imageDrawable);
		    		}
		    	}
			});
			if(drawable != null) {
				eticketImageView.setImageDrawable(drawable);
			}
		}
		cardNameView.setText(storeCard.getCardName());
		Float price = storeCard.getPrice();
		Integer starryPoint = storeCard.getStarryPoint();
		// Price wins over points. A price above 0 shows in yuan, otherwise points above 0 show
		// with the xdb label, otherwise the text is cleared; for example, a price of 0 with 50
		// points gives "50" plus that label.
		if(price != null && price.floatValue() > 0) {
			priceView.setText(price+this.getString(R.string.yuan));
		} else if(starryPoint != null && starryPoint.intValue() > 0) {
			priceView.setText(starryPoint+this.getString(R.string.xdb));
		} else {
			priceView.setText(null);
		}
		
		cardTypeView.setText(storeCard.getCardTypeDesc());
		ArrayList<StoreCard.StoreCardDetail> cardDetailList = storeCard.getStoreCardDetailList();
		if(cardDetailList != null && cardDetailList.size() > 0) {
			// Only the first detail entry supplies the deadline and the remaining balance. With no
			// entries, the balance layouts keep their layout defaults.
			StoreCard.StoreCardDetail cardDetail = cardDetailList.get(0);
			if(cardDetail != null) {
				deadlineView.setText(cardDetail.getDateTypeDesc());
				// A null card type is treated as 0, which hides both balance layouts. A type of 1
				// shows the money layout and 2 shows the count layout; any other value leaves both
				// layouts untouched.
				int cardType = storeCard.getCardType() != null ? storeCard.getCardType().intValue() : 0;
				switch(cardType) {
					case 0:
						moneyCardLayout.setVisibility(View.GONE);
						timesCardLayout.setVisibility(View.GONE);
						
						break;

					case 1: //金额
						moneyCardLayout.setVisibility(View.VISIBLE);
						timesCardLayout.setVisibility(View.GONE);
						
						initMoneyView.setText(AppTools.formatMoneyFloat(storeCard.getInitMoney())+this.getString(R.string.yuan));
						remainMoneyView.setText(AppTools.formatMoneyFloat(cardDetail.getRemainMoney())+this.getString(R.string.yuan));
						
						break;

					case 2: //次数
						moneyCardLayout.setVisibility(View.GONE);
						timesCardLayout.setVisibility(View.VISIBLE);
						
						// Counts are checked for null because string concatenation would otherwise
						// display the word null.
						if(storeCard.getInitCount() != null) {
							initTimesView.setText(storeCard.getInitCount()+this.getString(R.string.unit_times));
						}
						if(cardDetail.getRemainCount() != null) {
							remainTimesView.setText(cardDetail.getRemainCount()+this.getString(R.string.unit_times));
						}
						
						break;
						
					default:
						break;
				}
			}
		}

		orderSNView.setText(storeCard.getOrderSN());
		// The market price is left unset when it is null, for the same reason.
		if(storeCard.getMarketPrice() != null) {
			marketPriceView.setText(storeCard.getMarketPrice()+this.getString(R.string.yuan));
		}
		createTimeView.setText(storeCard.getCreateTimeDesc());
	}
	
	/**
	 * 功能：设置标题控件
	 */
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		// INVISIBLE keeps the button's space in the bar, so the bar's layout does not shift.
		rightButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 功能：设置页面监听器
	 */
	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyStoreCardDetailActivity.this.finish();
			}
		});
		
		useButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyStoreCardDetailActivity.this, MyStoreCardUseActivity.class);
				intent.putExtra("store_card", storeCard);
				MyStoreCardDetailActivity.this.startActivity(intent);
				// Because this screen finishes here, leaving the use screen goes back past this
				// detail screen.
				MyStoreCardDetailActivity.this.finish();
			}
		});
		
		showRecordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyStoreCardDetailActivity.this, MyStoreCardUseRecordActivity.class);
				intent.putExtra("store_card", storeCard);
				MyStoreCardDetailActivity.this.startActivity(intent);
			}
		});
	}
	
	/**
	 * 功能：设置进度条
	 */
	private void setprogressDialog() {
			//创建ProgressDialog对象
			progressDialog = ProgressDialog.show(this, "", "", true);
			//创建ParentLayout
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The dialog created by show above is already visible. Its content is replaced with a
			// bare spinner inside a full-size RelativeLayout, with no title or message.
			RelativeLayout layout = new RelativeLayout(this);
			layout.setLayoutParams(params);
			//创建ProgressBar
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			ProgressBar pb = new ProgressBar(this);
			pb.setLayoutParams(params2);
			//把ProgressBar添加到ParentLayout中
			layout.addView(pb);
			//调用setContentView把ParentLayout添加到ProgressDialog中
			progressDialog.setContentView(layout);
			progressDialog.setCancelable(true);
			// Dismissing right after setup leaves a configured but hidden dialog, so nothing shows
			// when the screen opens.
			progressDialog.dismiss();
	}
	

}
