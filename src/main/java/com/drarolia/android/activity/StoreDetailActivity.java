/*
 * Shows one store, taken from the "store_main" extra, with its logo, text fields, distance and a
 * row of thumbnails. onCreate finds the views, fills them and then attaches the listeners. Tapping
 * the map area opens a geo URI, tapping the phone row opens the dialer, and tapping a thumbnail
 * opens the full image list at that image.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.StoreMain;

import java.util.ArrayList;

public class StoreDetailActivity extends Activity{
	private StoreMain storeMain;
	
	private ImageView brandImageView;
	private TextView storeNameView;
	private TextView storeAddressView;
	private TextView businessHoursView;
	private TextView storePhoneView;
	private LinearLayout imageListLayout;
	private TextView introduceView;
	private TextView distanceDescView;
	private Button openMapButton;
	private TextView trafficGuideView;
	private RelativeLayout openMapLayout;
	private RelativeLayout callPhoneLayout;
	
	private Button leftButton;
	private Button rightButton;
	private TextView topText;
	
	private AsyncImageLoader imageLoader;
	
	/**
	 * View lookup must come before setViewData and setUpListener, which both use the fields it
	 * sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);

		storeMain = (StoreMain)getIntent().getSerializableExtra("store_main");
		
		setUpView();
		setViewData();
		
		setUpListener();
	}
	
	private void setUpView() {
		brandImageView = (ImageView)findViewById(R.id.store_detail_brandimage);
		storeNameView = (TextView)findViewById(R.id.store_detail_storename);
		storeAddressView = (TextView)findViewById(R.id.store_detail_storeaddress);
		businessHoursView = (TextView)findViewById(R.id.store_detail_business_hours);
		storePhoneView = (TextView)findViewById(R.id.store_detail_phone);
		
		imageListLayout = (LinearLayout)findViewById(R.id.store_detail_storeimage_layout);
		
		introduceView = (TextView)findViewById(R.id.store_detail_introduce);
		distanceDescView = (TextView)findViewById(R.id.store_detail_distance_desc);
		
		openMapButton = (Button)findViewById(R.id.store_detail_openmap_button);
		trafficGuideView = (TextView)findViewById(R.id.store_detail_traffic_guide);
		openMapLayout = (RelativeLayout)findViewById(R.id.store_detail_openmap_layout);
		callPhoneLayout = (RelativeLayout)findViewById(R.id.store_detail_callphone_layout);
		
		View topView = findViewById(R.id.store_detail_top_panel);
		leftButton = (Button)topView.findViewById(R.id.top_button_left);
		rightButton = (Button)topView.findViewById(R.id.top_button_right);
		topText = (TextView)topView.findViewById(R.id.top_title);
		
		imageLoader = new AsyncImageLoader();
		
		setTopView();
	}
	
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		
		rightButton.setVisibility(View.INVISIBLE);
	}
	
	private void setViewData() {
		// With no store extra, every view keeps its layout default.
		if (storeMain != null) {
			topText.setText(storeMain.getBrandName());
			
			// A local loader serves the logo, while the field's loader serves the thumbnails; a
			// returned cached drawable is applied at once, and otherwise the callback sets it
			// later.
			AsyncImageLoader imageLoader = new AsyncImageLoader();
			Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(storeMain.getSmallLogo(), brandImageView,5,
					new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedDraw != null) {
				brandImageView.setImageDrawable(cachedDraw);
			}
			
			storeNameView.setText(storeMain.getStoreName());
			storeAddressView.setText(storeMain.getStoreAddress());
			businessHoursView.setText(storeMain.getBusinessHours());
			
			// A null phone leaves only the label text.
			storePhoneView.setText(new StringBuilder(String.valueOf(getString(R.string.connect_phone))).append(storeMain.getPhone() != null ? storeMain.getPhone() : "").toString());
			introduceView.setText(storeMain.getIntroduce());
			
			// The distance is in kilometres. Below 0.1 it shows the "less than 100 m" text, below
			// 1.0 it shows metres truncated (0.456 → 456), from 1.0 upward it shows two decimals
			// from AppTools, and a negative value clears the text.
			float distance = storeMain.getDistance();
			if (distance >= 0) {
				if (distance < 1.0) {
					if (distance < 0.1) {
						distanceDescView.setText(R.string.less_100_metre);
					} else {
						Float dd = distance*1000;
						distanceDescView.setText(new StringBuilder(String.valueOf(getString(R.string.distance))).append(dd.intValue()).append(getString(R.string.metre)).toString());
					}
				} else {
					String dis = AppTools.doubleToString2Decimal(new Double(distance));
					distanceDescView.setText(new StringBuilder(String.valueOf(getString(R.string.distance))).append(dis).append(getString(R.string.kilometre)).toString());
				}
			} else {
				distanceDescView.setText(null);
			}
	
			trafficGuideView.setText(new StringBuilder(String.valueOf(getString(R.string.traffic_line))).append(storeMain.getTrafficGuide() != null ? storeMain.getTrafficGuide() : "").toString());
			
			ArrayList<String> imageList = storeMain.getImageList();
			
			int dpSize = AppTools.dip2px(getApplicationContext(), 90);
			for (int i = 0; imageList != null && i < imageList.size(); i++) {
				String imageUrl = imageList.get(i);
				if (imageUrl == null) {
					imageUrl = "";
				}
				// Adds the thumbnail suffix, for example "img/a" becomes "img/a_90.jpg"; a null
				// entry becomes just "_90.jpg".
				imageUrl = new StringBuilder(String.valueOf(imageUrl)).append("_90.jpg").toString();

				ImageView storeImageView = new ImageView(getApplicationContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpSize, dpSize);
				// The size uses dp converted to pixels, but these margins are raw pixels.
				params.setMargins(10, 0, 10, 0);
				params.gravity = Gravity.CENTER_VERTICAL;
				storeImageView.setLayoutParams(params);
				storeImageView.setPadding(1, 1, 1, 1);
				storeImageView.setBackgroundResource(R.drawable.circular_bead);
				// A placeholder is shown until the asynchronous load replaces it.
				storeImageView.setImageResource(R.drawable.photo_no_s);
				
				Drawable cachedDrawStoreImage = imageLoader.loadDrawableForRoundAndBorder(imageUrl, storeImageView,10,
						new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
						if (imageDrawable != null && imageView != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
				if (cachedDrawStoreImage != null) {
					storeImageView.setImageDrawable(cachedDrawStoreImage);
				}
				// The listener holds the loop index, so the gallery opens at this image.
				storeImageView.setOnClickListener(new StoreImageListener(i));
				imageListLayout.addView(storeImageView);
			}
		}
	}
	
	private void setUpListener() {
		// The button and the surrounding layout each get their own listener instance with the same
		// behaviour.
		openMapButton.setOnClickListener(new OpenMapListener());
		openMapLayout.setOnClickListener(new OpenMapListener());
		
		callPhoneLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (storeMain != null && storeMain.getPhone() != null) {
					Uri uri = Uri.parse("tel:" + storeMain.getPhone());
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "门店电话无效", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	class OpenMapListener implements View.OnClickListener {
		public void onClick(View v) {
			if (storeMain != null) {
				Double latitude = storeMain.getLatitude();
				Double longitude = storeMain.getLongitude();
				if (latitude != null && longitude != null) {
					// With lat 31.2, lng 121.5 and name A, this gives
					// "geo:31.2,121.5?q=31.2,121.5(A)". When no store is loaded, the click does
					// nothing.
					Uri mapUri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + storeMain.getStoreName() + ")");
					Intent intent = new Intent(Intent.ACTION_VIEW, mapUri);
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "门店坐标数据出了点问题", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	class StoreImageListener implements View.OnClickListener {
		int currentIndex = 0;
		public StoreImageListener(int index) {
			this.currentIndex = index;
		}
		public void onClick(View v) {
			if (storeMain != null) {
				ArrayList<String> imageList = storeMain.getImageList();
				if (imageList != null) {
					Intent intent = new Intent(StoreDetailActivity.this, StoreImageListBigViewActivity.class);
					// Sends the base image URLs without the "_90.jpg" suffix, together with the
					// tapped index.
					intent.putStringArrayListExtra("store_image_list", imageList);
					intent.putExtra("store_image_list_index", currentIndex);
					intent.putExtra("brand_name", storeMain.getBrandName());
					startActivity(intent);
				}
			}
		}
	}
}
