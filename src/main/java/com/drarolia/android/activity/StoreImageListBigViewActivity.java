/*
 * Shows a set of images from the launching Intent as horizontal pages, with one indicator dot per
 * page below them. onCreate reads the extras, binds the views, fills the top bar, adds one page
 * and one dot for each URL, then wires the back button. The ScrollLayout callback recolours the
 * dots when a screen is reached, and setDefaultScreen is called last to open on the start index.
 * setViewData and setTopView depend on the fields that setUpView binds, so setUpView must run
 * first.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.widget.MulitPointTouchListener;
import com.drarolia.android.widget.ScrollLayout;

import java.util.ArrayList;

public class StoreImageListBigViewActivity extends Activity{

	private ArrayList<String> imageList;
	private int startIndex;
	private String brandName;
	
	private ScrollLayout imageScrollView;
	private LinearLayout pointLayout;
	private AsyncImageLoader imageLoader;
	
	private Button leftButton;

	private Button rightButton;
	
	private TextView topText;
	
	private ScrollLayout.OnScrollToScreenListener scrollListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_image_list_big_view);
		
		Intent intent = getIntent();
		// The list may be null if the extra is absent; setViewData then adds no pages and no dots.
		this.imageList = intent.getStringArrayListExtra("store_image_list");
		// Defaults to page 0 when the caller passes no index.
		this.startIndex = intent.getIntExtra("store_image_list_index", 0);
		this.brandName = intent.getStringExtra("brand_name");

		setUpView();
		
		setTopView();
		
		setViewData();
		
		setUpListener();
		
		// highlight the indicator point of the screen scrolled to
		this.scrollListener = new ScrollLayout.OnScrollToScreenListener(){

			@Override
			public void doAction(int whichScreen) {
				// Recolours only when the screen index has a matching dot; with 3 dots, screen 3
				// leaves every dot as it was.
				if (pointLayout.getChildCount() > whichScreen){
					int len = pointLayout.getChildCount();
					for (int i = 0; i < len; i++){
						ImageView imageView = (ImageView)pointLayout.getChildAt(i);
						if (imageView != null){
							if (i == whichScreen){
								imageView.setImageResource(R.drawable.point_dark_grey);
							}else{
								imageView.setImageResource(R.drawable.point_light_grey);
							}
						}
					}
				}
			}
			
		};
		imageScrollView.setOnScrollToScreen(scrollListener);
		imageScrollView.setDefaultScreen(startIndex);
	}

	private void setUpView(){
		imageScrollView = (ScrollLayout)findViewById(R.id.store_image_list_big_view_scroll_layout);
		pointLayout = (LinearLayout)findViewById(R.id.store_image_list_big_view_point_layout);
		imageLoader = new AsyncImageLoader();
		View topLayout = findViewById(R.id.store_image_list_big_view_top_panel);
		leftButton = (Button)topLayout.findViewById(R.id.top_button_left);
		rightButton = (Button)topLayout.findViewById(R.id.top_button_right);
		topText = (TextView)topLayout.findViewById(R.id.top_title);
	}
	
	private void setViewData(){
		if (this.imageList != null){
			// Side length in pixels of each square page, converted from 300 dip, so pages are the
			// same physical size on every density.
			int ivHeight = AppTools.dip2px(this.getApplicationContext(), 300.0F);
			for (int i = 0; i < this.imageList.size(); i++){
				String url = this.imageList.get(i);
				// A null entry becomes empty so the suffix can still be appended, giving just
				// "_300.jpg".
				if (url == null)
					url = "";
				
				// Requests the 300-size variant by suffix, e.g. "img/a" becomes "img/a_300.jpg".
				url += "_300.jpg";
				ImageView iv = new ImageView(this.getApplicationContext());
				ViewGroup.LayoutParams imagelp = new ViewGroup.LayoutParams(ivHeight, ivHeight);
				iv.setLayoutParams(imagelp);
				// A non-null return is shown at once below; otherwise the callback later sets the
				// drawable on the view it is given, skipping a null drawable or view.
				Drawable cachedImage = imageLoader.loadDrawableForRoundAndBorder(url, iv, 10,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									ImageView imageView, String imageUrl) {
								if (imageDrawable != null && imageView != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage != null) {
					iv.setImageDrawable(cachedImage);
				}
				// Each page gets its own touch listener bound to that page's ImageView.
				iv.setOnTouchListener(new MulitPointTouchListener(iv));
				
				ImageView pointIV = new ImageView(this.getApplicationContext());
				LinearLayout.LayoutParams pointlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				pointlp.setMargins(5, 0, 0, 0);
				pointIV.setLayoutParams(pointlp);
				// The first highlight is set here because the scroll listener is registered only
				// after setViewData returns.
				if (i == startIndex){
					pointIV.setImageResource(R.drawable.point_dark_grey);
				}else{
					pointIV.setImageResource(R.drawable.point_light_grey);
				}

				// The dot and the page are added in the same pass, so dot i belongs to page i;
				// doAction relies on this.
				this.pointLayout.addView(pointIV);
				this.imageScrollView.addView(iv);
			}
		}
	}
	
	private void setTopView() {
		leftButton.setBackgroundResource(R.drawable.btn_back_selector);
		leftButton.setText(R.string.back);
		leftButton.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the right button's space in the top bar.
		rightButton.setVisibility(View.INVISIBLE);
		topText.setText(this.brandName);
	}

	private void setUpListener() {
		leftButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
}
