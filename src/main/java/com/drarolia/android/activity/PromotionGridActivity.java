/*
 * Shows one store's sales promotions as a paged image grid with a category filter, plus buttons
 * for the cart, surveys, liking the store and the store pocket screen. onCreate takes the store
 * and optional category counts from an intent extra. setUpView then binds the views, initViewData
 * starts the first page load and wires the grid, and setTopView adds a reload button.
 * getPromotionByLabel runs the service query on the shared pool and posts the result to a
 * main-thread Handler, which appends it to salePromotionList, the same list the GridAdapter
 * renders. The fields page, count and currentPromotionType carry paging and filter state between
 * requests, and refreshPromotionByLabel resets them before a new query.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.result.PromotionMainListResult;
import com.drarolia.android.service.PromotionService;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.CampaignCountVO;
import com.drarolia.android.vo.LikeStoreVO;
import com.drarolia.android.vo.ManyPicVO;
import com.drarolia.android.vo.PromotionListVO;
import com.drarolia.android.vo.StoreMainVO;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * When the intent carries no store, storeMain stays null, and onCreate, onResume and initViewData
 * skip their store-specific steps, so the grid stays empty.
 */
public class PromotionGridActivity extends Activity {
	private ImageView storeLogoView;
	private TextView topText;
	private TextView storeNameView;
	private Button leftButton;
	private Button rightButton;
	private ProgressBar progressRight;
	private TextView lableNameView;
	private GridView gridView;
	private ProgressBar moreProgress;
	private Button nextButton;
	private LinearLayout getMoreLayout;
	private GridAdapter gridAdapter;    //适配器
	private AsyncImageLoader imageLoader;
	private ExecutorService executor;//ExecutorService线程池，管理线程单元
	private StoreMain storeMain;
	private List<SalePromotion> salePromotionList;
	private Button cancelGridButton;//返回按钮
	private Button surveyButton;//问卷按钮
	private Button shoppingCarButton;//购物车
	private Button storePocketButton;//口袋逛逛
	private Button likedButton;//喜欢按钮
	private TextView shoppingCarCountView;
	private AlertDialog.Builder alertDialog;
	private int screenWidth;//当前屏幕宽度
	private int page = 1;//分页的时候的当前页
	/**
	 * Total number of promotions the server reported for the current filter. It is reset to 0 on
	 * refresh, sent back with each page request, and compared with the loaded list size to decide
	 * whether the load-more bar stays visible.
	 */
	private int count = 0;
	
	private ImageView sellCampaignFilterClickView;
	private LinearLayout sellCampaignSelectLayout;
	private RelativeLayout sellCampaignSelectAllLayout;
	private RelativeLayout sellCampaignSelectDumpLayout;
	private TextView sellCampaignSelectDumpCountView;
	private RelativeLayout sellCampaignSelectFlashLayout;
	private TextView sellCampaignSelectFlashCountView;
	private RelativeLayout sellCampaignSelectSpecialLayout;
	private TextView sellCampaignSelectSpecialCountView;
	private RelativeLayout sellCampaignSelectHeraldLayout;
	private TextView sellCampaignSelectHeraldCountView;
	
	/**
	 * Filter type sent as PromotionListVO.type. PromotionTypeClickListener sets it, and it is kept
	 * across paging so later pages use the same filter; it starts at 0, the unfiltered query.
	 */
	private int currentPromotionType = 0;
	/**
	 * Read only in onCreate to pull out storeMain and campaignCountVO, then cleared.
	 */
	private ManyPicVO manyPicVO;
	/**
	 * Per-category counts. If the intent lacks them, setSellCampaignFilterView fetches them and
	 * buildFilterView stores them; they also supply the count sent for type 4 queries.
	 */
	private CampaignCountVO campaignCountVO;
	/**
	 * Detail dialog for the tapped promotion, replaced by a new one on every tap.
	 */
	SalePromotionDialogFront salePromotionDialog;
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_promotion);
		// The extra may be absent, in which case storeMain stays null and the store-dependent
		// setup below is skipped.
		manyPicVO = (ManyPicVO)this.getIntent().getSerializableExtra("label_promotion_manypic");
		if(manyPicVO != null){
			storeMain = manyPicVO.getStoreMain();
			campaignCountVO = manyPicVO.getCampaignCountVO();
			manyPicVO = null;
		}
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		// Width is kept in dp so selfAdaptionGridItem can divide it by a column width that is also
		// in dp.
		screenWidth = AppTools.px2dip(this, width);
		// setUpView must run first, because the later calls use the views, adapter and image
		// loader it creates, and initViewData already starts the first query.
		this.setUpView();
		this.initViewData();
		this.setUpListener();
		this.setTopView();
		if(this.storeMain != null){
			// The page view path carries the brand and store ids, so it is sent only when a store
			// is present.
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storeHome/multiImageView/brandId/"+this.storeMain.getBrandId()+"/storeId/"+this.storeMain.getStoreId());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(this.storeMain != null){
			// Re-queried on every resume so the badge reflects changes made in other screens, such
			// as the cart opened from this one.
			getShoppingCarCount();
		}
	}
	
	private void setUpView() {
		storeLogoView = (ImageView) findViewById(R.id.grid_promotion_store_logo);
		storeNameView = (TextView) findViewById(R.id.grid_promotion_store_name);
		View topView = this.findViewById(R.id.grid_promotion_top_panel);
		leftButton = (Button) topView.findViewById(R.id.top_button_left);
		rightButton = (Button) topView.findViewById(R.id.top_button_right);
		topText = (TextView) topView.findViewById(R.id.top_title);
		progressRight = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
		
		lableNameView = (TextView) findViewById(R.id.list_grid_item_labelname);
		gridView = (GridView) findViewById(R.id.list_grid_item_gridview);
		getMoreLayout = (LinearLayout) findViewById(R.id.grid_promotion_getmore_layout);
		nextButton = (Button) findViewById(R.id.list_grid_item_next_page_button);
		moreProgress = (ProgressBar) findViewById(R.id.list_grid_item_progressBar);
		imageLoader =  new AsyncImageLoader();
		// Promotion queries are submitted to this shared pool, while the cart count and like
		// requests start threads of their own.
		executor = ThreadPoolHelper.getInstance().getPool();
		cancelGridButton =(Button)findViewById(R.id.grid_promotion_cancel_gridview_button);
		storePocketButton = (Button)findViewById(R.id.grid_promotion_storepack_button);
		shoppingCarButton =(Button)findViewById(R.id.grid_promotion_shoppingcar_button);
		surveyButton=(Button)findViewById(R.id.grid_promotion_survey_button);
		likedButton=(Button)findViewById(R.id.grid_promotion_liked_button);
		shoppingCarCountView =(TextView)findViewById(R.id.grid_promotion_shoppingcar_count);
		alertDialog = new AlertDialog.Builder(this);
		// The adapter starts with a null list, so getCount returns 0 until the first page arrives.
		gridAdapter = new GridAdapter(this, null, gridView);
		gridView.setAdapter(gridAdapter);
		// The list that the Handler appends pages into; refreshPromotionByLabel swaps in a new
		// one.
		salePromotionList = Waiter.getEmptyList();
		
		progressDialog = new ProgressDialog(this);
		// Back cancels the dialog, but touches outside it do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setTitle(R.string.loading);
		//促销活动分类筛选框----开
		sellCampaignFilterClickView = (ImageView)findViewById(R.id.grid_promotion_sellcampaign_filter_click_view);
		sellCampaignSelectLayout = (LinearLayout)findViewById(R.id.grid_promotion_sellcampaign_select_layout);
		sellCampaignSelectAllLayout = (RelativeLayout)findViewById(R.id.grid_promotion_sellcampaign_select_all_layout);
		sellCampaignSelectDumpLayout = (RelativeLayout)findViewById(R.id.grid_promotion_sellcampaign_select_dump_layout);
		sellCampaignSelectDumpCountView = (TextView)findViewById(R.id.grid_promotion_sellcampaign_select_dump_count);
		sellCampaignSelectFlashLayout = (RelativeLayout)findViewById(R.id.grid_promotion_sellcampaign_select_flash_layout);
		sellCampaignSelectFlashCountView = (TextView)findViewById(R.id.grid_promotion_sellcampaign_select_flash_count);
		sellCampaignSelectSpecialLayout = (RelativeLayout)findViewById(R.id.grid_promotion_sellcampaign_select_special_layout);
		sellCampaignSelectSpecialCountView = (TextView)findViewById(R.id.grid_promotion_sellcampaign_select_special_count);
		sellCampaignSelectHeraldLayout = (RelativeLayout)findViewById(R.id.grid_promotion_sellcampaign_select_herald_layout);
		sellCampaignSelectHeraldCountView = (TextView)findViewById(R.id.grid_promotion_sellcampaign_select_herald_count);
	}

	private void initViewData() {
		if(storeMain != null){
			topText.setText(storeMain.getBrandName());
			storeNameView.setText(storeMain.getStoreName());
			// A cached drawable is returned at once when available and set just below; otherwise
			// the callback sets the logo once loading finishes.
			Drawable cacheDrawable = imageLoader.loadDrawableForRoundAndBorder(storeMain.getSmallLogo(),storeLogoView,10,
					new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
							if(imageDrawable != null && imageView != null){
								imageView.setImageDrawable(imageDrawable);
							}
							
						}
					});
			if(cacheDrawable != null){
				storeLogoView.setImageDrawable(cacheDrawable);
			}
			// A null like flag is shown the same as not liked.
			if(storeMain.getIsLiked() != null && storeMain.getIsLiked().intValue() == 1){
				likedButton.setBackgroundResource(R.drawable.tabbar_like_y);
			}else{
				likedButton.setBackgroundResource(R.drawable.tabbar_like_n);
			}
			// Heading for the unfiltered view; picking a filter later does not change this label.
			lableNameView.setText("全部销售活动");
			// Starts the first page query for the default filter.
			this.refreshPromotionByLabel();
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getMorePromotionByLabel();
				}
			});
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View arg1,int position, long arg3) {
					List<SalePromotion> salePromotionList = gridAdapter.promotionList;
					// Ignores taps whose position lies outside the current list, for example right
					// after a refresh has emptied it.
					if(position >= 0 && salePromotionList!=null && salePromotionList.size()>position){
						SalePromotion salePromotion=salePromotionList.get(position) ;
						if( salePromotion!= null){
							// The dialog gets the shared image loader and the store, so it can
							// reuse cached images and the store data.
							salePromotionDialog= new SalePromotionDialogFront(PromotionGridActivity.this, null, PromotionGridActivity.this,salePromotion,imageLoader,storeMain,PromotionGridActivity.this.getApplication());
							salePromotionDialog.show();
							Waiter.getGoogleAnalyticsTracker().trackPageView("/android/storeHome_multiImageView_openSalesDetailEvent/brandId/"+storeMain.getBrandId() +"/storeId/"+storeMain.getStoreId()+"/promotionId/"+salePromotion.getPromotionId());
						}
					}
					
				}
			});
			// Filter setup runs only with a store, since it may need the store id to fetch the
			// counts.
			this.setSellCampaignFilterView();
		}
	}
	
	private void setUpListener() {
		cancelGridButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				PromotionGridActivity.this.finish();
			}
		});
		shoppingCarButton.setOnClickListener(shoppingCarButtonListener);
		surveyButton.setOnClickListener(surveyButtonListener);
		likedButton.setOnClickListener(likeStoreButtonListener);
		storePocketButton.setOnClickListener(storePocketButtonListener);

	}

	/**
	 * Hides the left button and turns the right one into a manual reload button, sized and
	 * anchored in code.
	 */
	private void setTopView(){
		this.leftButton.setVisibility(View.INVISIBLE);
		// Sizes are converted from dp to px so the button keeps its physical size: 32 by 31 dp
		// with a 10 dp right margin.
		int rightButtonWidth = AppTools.dip2px(this, 32);
		int rightButtonHeight = AppTools.dip2px(this, 31);
		int rightButtonRightRight = AppTools.dip2px(this, 10);
		RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(rightButtonWidth, rightButtonHeight);
		rightLayoutParams.setMargins(0, 0, rightButtonRightRight, 0);
		rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		this.rightButton.setLayoutParams(rightLayoutParams);
		this.rightButton.setBackgroundResource(R.drawable.btn_re);
		
		this.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads from page 1 with the current filter.
				refreshPromotionByLabel();
			}
		});
		
	}
	
	/**
	 * Restarts paging by clearing the grid and resetting page to 1 and count to 0. Replacing
	 * salePromotionList also makes any reply still in flight fail the identity check in the
	 * Handler of getPromotionByLabel, so that reply is dropped.
	 */
	private void refreshPromotionByLabel(){
		this.startLoad();
		this.salePromotionList = Waiter.getEmptyList();
		this.gridAdapter.promotionList = this.salePromotionList;
		this.gridAdapter.notifyDataSetChanged();
		this.page = 1;
		this.count = 0;
		this.getPromotionByLabel();
	}
	
	/**
	 * Advances page before querying. If that page comes back empty or fails, rolllbackPage steps
	 * it back so the next tap asks for the same page again.
	 */
	private void getMorePromotionByLabel(){
		this.startLoad();
		this.page ++;
		this.getPromotionByLabel();
	}
	/**
	 * Hides the next and reload buttons while a request is pending, so neither can start a second
	 * query; filter taps are not blocked by this.
	 */
	private void startLoad(){
		this.nextButton.setVisibility(View.GONE);
		this.rightButton.setVisibility(View.INVISIBLE);
		this.moreProgress.setVisibility(View.VISIBLE);
		this.progressRight.setVisibility(View.VISIBLE);
	}
	private void loadComplete(){
		this.nextButton.setVisibility(View.VISIBLE);
		this.rightButton.setVisibility(View.VISIBLE);
		this.moreProgress.setVisibility(View.GONE);
		this.progressRight.setVisibility(View.GONE);
	}
	
	private void getPromotionByLabel(){
		// Captures the current list so the Handler can tell whether a refresh replaced it in the
		// meantime.
		final List<SalePromotion> requestList = salePromotionList;
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Stale reply: a refresh replaced the list after this request was sent, so the
				// result is ignored and the loading state is left for the newer request.
				if(requestList != salePromotionList){
					return;
				}
				loadComplete();
				Bundle bundle = msg.getData();
				// This key must match the one the worker uses when it fills the bundle.
				PromotionMainListResult result = (PromotionMainListResult)bundle.getSerializable("PromotionMainListResult");
				if(result != null){
					// Server total for this filter, for example 25; it is used just below and sent
					// with the next page request.
					count = result.getPromotionCount();
					List<SalePromotion> addList = result.getPromotionList();
					if(addList != null && addList.size() > 0){
						salePromotionList.addAll(addList);
						gridAdapter.promotionList = salePromotionList;
						// Sets the column count and notifies the adapter, which is how the
						// appended items appear.
						selfAdaptionGridItem();
						// Hides the load-more bar once everything is loaded. With count 25, pages
						// of 10, 10 and 5 bring the size to 25 and the bar goes away, while at 20
						// it stays visible.
						if(gridAdapter.promotionList!=null && gridAdapter.promotionList.size() != 0 && gridAdapter.promotionList.size( )>= count){
							getMoreLayout.setVisibility(View.GONE);
						}else{
							getMoreLayout.setVisibility(View.VISIBLE);
						}
					}else{
						// Empty page: undo the page increment.
						rolllbackPage();
					}
				}else{
					rolllbackPage();
				}

			}
		};
		Thread thread = new Thread(){
			
			// Runs on a pool thread, and reads page, count and currentPromotionType when it runs,
			// not when it was submitted.
			public void run(){
				PromotionListVO promotionListVO = new PromotionListVO();
				promotionListVO.brandUserId = storeMain.getBrandUserId();
				promotionListVO.brandId = storeMain.getBrandId();
				promotionListVO.storeId = storeMain.getStoreId();
				promotionListVO.tagId = null;
				promotionListVO.pageIndex = page; // 页码
				promotionListVO.count = count;
				promotionListVO.type = currentPromotionType;//促销活动类型(0全部 1抛售 2闪购 3特惠 4公告)
				// For the type 4 filter, the count sent is that category's count from
				// campaignCountVO instead of the running total.
				if(currentPromotionType==4 && PromotionGridActivity.this.campaignCountVO!=null){
					promotionListVO.count = PromotionGridActivity.this.campaignCountVO.getAnnounce();
				}
				
				PromotionMainListResult result = PromotionService.getInstance().getPromotionByLabel(promotionListVO,PromotionGridActivity.this.getApplication());
				// The result travels back in the message bundle, so the Handler processes it on
				// the main thread where views may be touched.
				Message msg = handler.obtainMessage();
				Bundle bundle = msg.getData();
				bundle.putSerializable("PromotionMainListResult", result);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		// The Thread object serves only as a Runnable here; the pool thread calls its run method.
		this.executor.submit(thread);
	}

	/**
	 * Called when a page query returns no result or no items, and acts only beyond the first page.
	 * It decrements page and recomputes the load-more visibility with the same rule as a success.
	 * It then shows the service error text if one is set, or otherwise a no-network toast only
	 * when offline; on page 1 nothing changes and no toast appears.
	 */
	private void rolllbackPage(){
		if(page > 1){
			page = page -1;
			if(gridAdapter.promotionList!=null && gridAdapter.promotionList.size() != 0 && gridAdapter.promotionList.size( )>= count){
				getMoreLayout.setVisibility(View.GONE);
			}else{
				getMoreLayout.setVisibility(View.VISIBLE);
			}
			if(PromotionService.errorMessage != null){
				Toast.makeText(PromotionGridActivity.this, PromotionService.errorMessage, Toast.LENGTH_SHORT).show();
			}else{
				if(!Waiter.netWorkAvailable(this)){
					Toast.makeText(PromotionGridActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}


	/**
	 * Renders each SalePromotion as a cell with an image, a name and a corner badge. promotionList
	 * is a public field that the activity reassigns directly and then follows with
	 * notifyDataSetChanged.
	 */
	class GridAdapter extends BaseAdapter{
		public List<SalePromotion> promotionList;
		private Context context;    //上下文
		private LayoutInflater inflater;   //加载布局
		private GridView gridView;
		/**
		 * Holder of the cell currently being bound, reassigned on each getView call.
		 */
		private GridItemClass itemClass;
		public GridAdapter(Context context, List<SalePromotion> promotionList, GridView gridView){
			this.promotionList = promotionList;
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.gridView = gridView;
		}
		public int getCount() {
			return promotionList!=null?promotionList.size():0;
		}

		public Object getItem(int position) {
			Object obj = null;
			// Positions outside the list return null instead of throwing.
			if(promotionList != null && promotionList.size() > 0 && promotionList.size() > position){
				obj = promotionList.get(position);
			}
			return obj;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			// When the position is out of range or the item is null, the incoming convertView is
			// returned as is.
			if(promotionList != null && promotionList.size() > 0 && promotionList.size() > position){
				SalePromotion salePromotion = promotionList.get(position) ;
				if(salePromotion !=null ){
					if(convertView == null){
						// New cells inflate the item layout and keep their views in a
						// GridItemClass stored as the tag; recycled cells reuse that holder.
						convertView = inflater.inflate(R.layout.grid_layout_item_pizza, null);
						itemClass = new GridItemClass();
						itemClass.promotionImageView =(ImageView)convertView.findViewById(R.id.grid_layout_item_pizza_big_img);
						itemClass.promotionName =(TextView)convertView.findViewById(R.id.grid_layout_item_pizza_tips_name);
						itemClass.cornerImageView = (ImageView)convertView.findViewById(R.id.grid_layout_item_pizza_corner_img);
						convertView.setTag(itemClass);
					}else{
						itemClass = (GridItemClass)convertView.getTag();
					}
						// The image is reset to the placeholder and its tag cleared first, so a
						// recycled cell does not keep showing the previous item's image.
						itemClass.promotionImageView.setImageResource(R.drawable.photo_no_s);
						itemClass.promotionImageView.setTag(null);
					if (salePromotion.getPromotionSmallImage() != null && !"".equals(salePromotion.getPromotionSmallImage().trim())) {
						// The URL as tag lets the callback find the cell with findViewWithTag; if
						// the cell has since been rebound to another URL, no view matches and the
						// late image is dropped.
						itemClass.promotionImageView.setTag(salePromotion.getPromotionSmallImage());
						Drawable cacheDrawable = imageLoader.loadDrawableForRoundAndBorder(salePromotion.getPromotionSmallImage(),itemClass.promotionImageView,10,
										new AsyncImageLoader.ImageCallback() {
											
											public void imageLoaded(Drawable imageDrawable,ImageView imageView, String imageUrl) {
												ImageView image = (ImageView)gridView.findViewWithTag(imageUrl);
												if(image != null && imageDrawable != null){
													image.setImageDrawable(imageDrawable);
												} 
												
											}
									});
							if(cacheDrawable != null){
								itemClass.promotionImageView.setImageDrawable(cacheDrawable);   
							}
					}
					itemClass.promotionName.setText(salePromotion.getPromotionName());
					// Badge by type code: 101, 102 and 103 each select their own corner drawable,
					// and any other value hides the badge.
					int promotionType =salePromotion.getPromotionType();
					if(promotionType==101){
						itemClass.cornerImageView.setImageResource(R.drawable.mendian_icon_tehui);
						itemClass.cornerImageView.setVisibility(View.VISIBLE);
					}else if(promotionType==102){
						itemClass.cornerImageView.setImageResource(R.drawable.mendian_icon_paoshou);
						itemClass.cornerImageView.setVisibility(View.VISIBLE);
					}else if(promotionType==103){
						itemClass.cornerImageView.setImageResource(R.drawable.mendian_icon_shangou);
						itemClass.cornerImageView.setVisibility(View.VISIBLE);
					}else{
						itemClass.cornerImageView.setVisibility(View.GONE);
					}
				}
			}
			return convertView;
		}
	}
	/**
	 * View holder kept as the tag of each grid cell.
	 */
	class GridItemClass{
		ImageView promotionImageView;
		TextView promotionName;
		ImageView cornerImageView;
		
	}
	
	
	/**
	 * 根据屏幕宽度(dp)计算gridview的列数，至少一列
	 */
	private void selfAdaptionGridItem(){
		// Subtracts 30 dp from the width and divides by 82 dp per column. A 360 dp screen gives
		// 330/82 = 4 columns; below 112 dp the quotient is 0 and one column is used.
		int contentWidth = this.screenWidth-30;

		int numColumns = contentWidth/82;//最大列
		if(numColumns == 0){
			numColumns = 1;
		}
		gridView.setNumColumns(numColumns);
		gridAdapter.notifyDataSetChanged();

	}
	
	
	/**
	 * 跳转到购物车
	 */
	View.OnClickListener shoppingCarButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(PromotionGridActivity.this, ShoppingCarActivity.class);
			intent.putExtra("store_main", storeMain);
			PromotionGridActivity.this.startActivity(intent);
		}
	};
	
	View.OnClickListener storePocketButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Not logged in: show the login prompt instead. The prompt also needs alertDialog, so
			// if it is null the else branch runs.
			if(!Waiter.isLoginIn(PromotionGridActivity.this.getApplicationContext())&&PromotionGridActivity.this.alertDialog!=null){
				Waiter.alertToLogin(PromotionGridActivity.this, PromotionGridActivity.this.alertDialog, PromotionGridActivity.this.getApplication());
			}else{
				Intent intent = new Intent(PromotionGridActivity.this, StorePocketActivity.class);
				// Sends a StoreMainVO holding only the five fields copied here, not the whole
				// StoreMain.
				StoreMainVO storeMainVO = new StoreMainVO();
				storeMainVO.setBrandId(storeMain.getBrandId());
				storeMainVO.setStoreId(storeMain.getStoreId());
				storeMainVO.setBrandName(storeMain.getBrandName());
				storeMainVO.setStoreName(storeMain.getStoreName());
				storeMainVO.setBrandUserId(storeMain.getBrandUserId());
				intent.putExtra("store_main_vo", storeMainVO);
				PromotionGridActivity.this.startActivity(intent);
			}
		}
	};
	
	View.OnClickListener likeStoreButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(!Waiter.isLoginIn(PromotionGridActivity.this.getApplicationContext())&&PromotionGridActivity.this.alertDialog!=null){
				Waiter.alertToLogin(PromotionGridActivity.this, PromotionGridActivity.this.alertDialog, PromotionGridActivity.this.getApplication());
			}else{
				// Message codes: 200 liked, 300 like failed, 400 unliked, 500 unlike failed. A
				// success updates the button and the local isLiked flag, so the next tap toggles
				// the other way.
				Handler handler =new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 200){
							likedButton.setBackgroundResource(R.drawable.tabbar_like_y);
							storeMain.setIsLiked(1);
						}
						if(msg.what == 300){
							// Failure message priority: the service error text first, then the
							// offline notice, then a generic failure toast.
							if(StoreService.errorMessage != null){
                    			Toast.makeText(PromotionGridActivity.this, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
                    		}else{
                    			if(!Waiter.netWorkAvailable(PromotionGridActivity.this)){
                        			Toast.makeText(PromotionGridActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
                        		}else{
                        			Toast.makeText(PromotionGridActivity.this, "喜欢失败", Toast.LENGTH_SHORT).show();
                        		}
                    		}
						}
						if(msg.what == 400){
							likedButton.setBackgroundResource(R.drawable.tabbar_like_n);
							storeMain.setIsLiked(0);
						}
						if(msg.what == 500){
							if(StoreService.errorMessage != null){
                    			Toast.makeText(PromotionGridActivity.this, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
                    		}else{
                    			if(!Waiter.netWorkAvailable(PromotionGridActivity.this)){
                        			Toast.makeText(PromotionGridActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
                        		}else{
                        			Toast.makeText(PromotionGridActivity.this, "取消喜欢失败", Toast.LENGTH_SHORT).show();
                        		}
                    		}
						}
						super.handleMessage(msg);
					}
				};
				Thread thread = new Thread(){
        			public void run(){
        				// Only an explicit 0 sends a like request; null or any other value sends a
        				// cancel.
        				Integer liked = storeMain.getIsLiked();
        				if(liked != null && liked.intValue() == 0){
        					LikeStoreVO likeStoreVO = new LikeStoreVO();
        					likeStoreVO.storeId = storeMain.getStoreId().toString();
        					likeStoreVO.brandId = storeMain.getBrandId().toString();
        					likeStoreVO.shopName = storeMain.getStoreName();
        					int result = StoreService.getInstance().likeStore(likeStoreVO,PromotionGridActivity.this,PromotionGridActivity.this.getApplication());
        					// A service return of 0 means success, and any other value is reported
        					// as failure.
        					if(result == 0){
        						handler.sendEmptyMessage(200);
        					}else{
        						handler.sendEmptyMessage(300);
        					}
        				}else{
        					int result = StoreService.getInstance().cancelLikeStore(storeMain.getStoreId().toString(),PromotionGridActivity.this,PromotionGridActivity.this.getApplication());
        					if(result == 0){
        						handler.sendEmptyMessage(400);
        					}else{
        						handler.sendEmptyMessage(500);
        					}
        				}
        			}
				};
				// Started as a plain thread, not through the shared pool.
				thread.start();
			}
		}
	};

	/**
	 * 简答调查列表
	 */
	View.OnClickListener surveyButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(PromotionGridActivity.this, SurveyListByStoreActivity.class);
			intent.putExtra("store_main", storeMain);
			PromotionGridActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Queries the cart count for this store on a new thread and passes the count back as the
	 * message's what code.
	 */
	public void getShoppingCarCount(){
		Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what carries the count itself, not a status; zero or a negative value hides the
				// badge and resets its text to "0".
				int count = msg.what;
				if(count > 0){
					shoppingCarCountView.setVisibility(View.VISIBLE);
					shoppingCarCountView.setText(new Integer(count).toString());
				}else{
					shoppingCarCountView.setVisibility(View.INVISIBLE);
					shoppingCarCountView.setText("0");
					
				}
				
			}
		};
		Thread thread = new Thread(){
			public void run(){
				int count = ShoppingCarService.getInstance().getShoppingCarCountByStore(storeMain.getStoreId(),PromotionGridActivity.this,PromotionGridActivity.this.getApplication());
				
				handler.sendEmptyMessage(count);
			}
			
		};
		thread.start();
	}
	
	
	/**
	 * 获取商家的当前所有促销活动分类计数 
	 */
	private void setSellCampaignFilterView(){
		if(this.campaignCountVO!=null){
			this.buildFilterView(campaignCountVO);
		}else{
			AsyncTask<Long,Void,CampaignCountVO> asyncTask = new AsyncTask<Long,Void,CampaignCountVO>(){
				@Override
				protected CampaignCountVO doInBackground(Long... params) {
					CampaignCountVO campaignCountVO =PromotionService.getInstance().getSellCampaignCount(params[0],PromotionGridActivity.this.getApplication());
					return campaignCountVO;
				}
				@Override
				protected void onPostExecute(CampaignCountVO campaignCountVO) {
					PromotionGridActivity.this.buildFilterView(campaignCountVO);
				}
			};
			asyncTask.execute(this.storeMain.getStoreId());
		}
	}
	/**
	 * Stores the counts and, when total is positive, shows the filter toggle. The all-types row is
	 * always clickable, and each other category gets a click listener only when its count is
	 * positive, so a zero category shows "0" and does nothing on tap. When total is null or zero,
	 * the filter views keep their layout defaults.
	 */
	private void buildFilterView(CampaignCountVO campaignCountVO){
		if(campaignCountVO!=null){
			this.campaignCountVO=campaignCountVO;
			Integer total = campaignCountVO.getTotal();
			Integer dumpCount = campaignCountVO.getDump();
			Integer flashCount = campaignCountVO.getFlash();
			Integer specialCount =campaignCountVO.getSpecial();
			Integer announceCount = campaignCountVO.getAnnounce();
			if(total!=null && total.intValue()>0){
				
				// The panel starts collapsed; filterLayoutShowFlagListener opens it.
				this.sellCampaignSelectLayout.setVisibility(View.GONE);
				this.sellCampaignFilterClickView.setVisibility(View.VISIBLE);
				this.sellCampaignFilterClickView.setOnClickListener(filterLayoutShowFlagListener);
				
				this.sellCampaignSelectAllLayout.setOnClickListener(new PromotionTypeClickListener(0));
				
				if(dumpCount!=null && dumpCount.intValue()>0){
					this.sellCampaignSelectDumpCountView.setText(dumpCount.toString());
					this.sellCampaignSelectDumpLayout.setOnClickListener(new PromotionTypeClickListener(1));
				}else{
					this.sellCampaignSelectDumpCountView.setText("0");
				}
				
				if(flashCount!=null && flashCount.intValue()>0){
					this.sellCampaignSelectFlashCountView.setText(flashCount.toString());
					this.sellCampaignSelectFlashLayout.setOnClickListener(new PromotionTypeClickListener(2));
				}else{
					this.sellCampaignSelectFlashCountView.setText("0");
				}
				
				if(specialCount!=null && specialCount.intValue()>0){
					this.sellCampaignSelectSpecialCountView.setText(specialCount.toString());
					this.sellCampaignSelectSpecialLayout.setOnClickListener(new PromotionTypeClickListener(3));
				}else{
					this.sellCampaignSelectSpecialCountView.setText("0");
				}
				
				if(announceCount!=null && announceCount.intValue()>0){
					this.sellCampaignSelectHeraldCountView.setText(announceCount.toString());
					this.sellCampaignSelectHeraldLayout.setOnClickListener(new PromotionTypeClickListener(4));
				}else{
					this.sellCampaignSelectHeraldCountView.setText("0");
				}
			}
		}

	}
	/**
	 * Toggles the panel based on its current visibility.
	 */
	View.OnClickListener filterLayoutShowFlagListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(sellCampaignSelectLayout.getVisibility()==View.GONE){
				showHiddenSellCampaignFilter(true);
			}else{
				showHiddenSellCampaignFilter(false);
			}
		}
	};
	/**
	 * Holds one filter type. On click it highlights the matching row, stores the type, reloads
	 * from page 1 and collapses the panel if it is open.
	 */
	protected class PromotionTypeClickListener implements android.view.View.OnClickListener {
		public int promotionType;//促销活动类型(0全部 1抛售 2闪购 3特惠 4公告)
		protected PromotionTypeClickListener(int promotionType){
			this.promotionType = promotionType;
		}
		@Override
		public void onClick(View v) {
			
			PromotionGridActivity.this.setFilterSelectBg(promotionType);
			// Must be set before refreshPromotionByLabel submits the query, since the worker reads
			// this field to build the request.
			PromotionGridActivity.this.currentPromotionType = this.promotionType;
			PromotionGridActivity.this.refreshPromotionByLabel();
			if(PromotionGridActivity.this.sellCampaignSelectLayout.getVisibility()==View.VISIBLE){
				PromotionGridActivity.this.showHiddenSellCampaignFilter(false);
			}

		}
	}
	/**
	 * Plays a slide animation and flips the arrow icon. The visibility set right after starting
	 * the animation is what filterLayoutShowFlagListener reads on the next tap.
	 */
	private void showHiddenSellCampaignFilter(boolean showOrHiddenFlag){
		Animation hiddenAction=null;
		if(showOrHiddenFlag){
			hiddenAction = AnimationUtils.loadAnimation(this, R.anim.top_bottom_show);
			this.sellCampaignSelectLayout.startAnimation(hiddenAction);
			this.sellCampaignFilterClickView.setImageResource(R.drawable.cuxiao_d);
			this.sellCampaignSelectLayout.setVisibility(View.VISIBLE);	
		}else{
			hiddenAction = AnimationUtils.loadAnimation(this, R.anim.bottom_top_hidden);
			this.sellCampaignSelectLayout.startAnimation(hiddenAction);
			this.sellCampaignFilterClickView.setImageResource(R.drawable.cuxiao_t);
			this.sellCampaignSelectLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Paints all four category rows in the base color, then the selected one in the highlight
	 * color. Type 0 highlights none of them, and the all-types row's background is never changed
	 * here.
	 */
	private void setFilterSelectBg(int promotionType){
		this.sellCampaignSelectDumpLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		this.sellCampaignSelectFlashLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		this.sellCampaignSelectSpecialLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		this.sellCampaignSelectHeraldLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		switch (promotionType) {
		case 1:
			this.sellCampaignSelectDumpLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 2:
			this.sellCampaignSelectFlashLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 3:
			this.sellCampaignSelectSpecialLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 4:
			this.sellCampaignSelectHeraldLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		}
	}
}
