/*
 * Displays a product's QR-code image, name and description, read from the serializable intent
 * extra "chop_card_product_vo". onCreate looks up the views, wires the done button and fills the
 * data. onResume raises window brightness to full and takes a full wake lock, and onPause releases
 * the lock and restores the saved brightness. The image comes from AsyncImageLoader keyed by the
 * task code: a cached drawable is set at once, otherwise the callback sets it when loaded.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.vo.ChopCardProductVO;

/**
 * 装入卡包中的专门用来显示集章卡的二维码详情
 * 
 */
public class ChopCardTwoDCodeActivity extends Activity {

	private ChopCardProductVO chopCardProductVO;

	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;

	private TextView descView;
	private TextView nameView;
	private ImageView TDCImageView;

	private ProgressDialog progress;
	private AsyncImageLoader imageLoader;

	private WindowManager.LayoutParams windowLayoutParams;
	/**
	 * Brightness to restore in onPause; it holds the window's previous value once onResume has
	 * run.
	 */
	private float screenBrightness = 0.5f;
	
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chop_card_two_d_code);

		chopCardProductVO = (ChopCardProductVO) getIntent().getSerializableExtra("chop_card_product_vo");
		
		setUpView();
		setUpListener();
		setViewData();
	}

	protected void onResume() {
		super.onResume();
		windowLayoutParams = getWindow().getAttributes();
		// Saves the current brightness before overriding it so onPause can put it back.
		screenBrightness = windowLayoutParams.screenBrightness;
		windowLayoutParams.screenBrightness = 1.0f;
		getWindow().setAttributes(windowLayoutParams);
		
		
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A new lock is created and acquired on every resume, so each one must be released by the
		// matching onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
		wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
		if (windowLayoutParams != null) {
			windowLayoutParams.screenBrightness = screenBrightness;
			getWindow().setAttributes(windowLayoutParams);
		}
	}

	private void setUpView() {

		TDCImageView = (ImageView) findViewById(R.id.chop_card_two_d_code_image_iv);
		descView = (TextView) findViewById(R.id.chop_card_two_d_code_desc);
		nameView = (TextView) findViewById(R.id.chop_card_two_d_code_productname_tv);
		View topView = findViewById(R.id.chop_card_two_d_code_top_panel);

		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topTitle = (TextView) topView.findViewById(R.id.top_title);
		setTopView();

		// Back and outside touches cannot dismiss this progress dialog.
		progress = new ProgressDialog(this);
		progress.setTitle(R.string.please_wait);
		progress.setMessage("正在跳转");
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		imageLoader = new AsyncImageLoader();
	}

	private void setUpListener() {
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setTopView() {

		// With no product, the title is set to null and shows nothing.
		topTitle.setText(chopCardProductVO != null ? chopCardProductVO.getShowName() : null);

		leftButton.setVisibility(View.INVISIBLE);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("完成");
		rightButton.setBackgroundResource(R.drawable.btn_green_s);

	}

	// 设置值
	private void setViewData() {
		if (chopCardProductVO != null) {

			Toast.makeText(this, R.string.qr_code_is_opening,Toast.LENGTH_LONG).show();
			// Returns a cached drawable immediately or null, in which case the callback fills the
			// ImageView passed in when loading finishes.
			Drawable cachedDraw = imageLoader.loadDrawable(chopCardProductVO.getTaskCode(), TDCImageView, false, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if (imageDrawable != null) {
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if (cachedDraw != null) {
				TDCImageView.setImageDrawable(cachedDraw);
			}
			// The field is cleared after the request is issued, so setViewData cannot run a second
			// time without a new loader.
			imageLoader = null;

			nameView.setText(chopCardProductVO.getShowName());
			descView.setText(chopCardProductVO.getShowDesc());

		}
	}

}
