/*
 * Shows one store's home screen: a header with the store's logo, name, address, hours and open
 * state, then three tabs that switch between swipeable galleries of sale promotions, coupons and
 * chop cards. Each gallery is filled page by page through AsyncTasks that call the service
 * singletons and append each returned page on the UI thread; the promotion tab also splits by
 * store label and by a campaign-type filter. The state these pieces share is showType, which picks
 * the visible tab, and four maps keyed by label tag id that hold each label's page number,
 * soft-referenced list, server total and last selected position. onCreate needs the "store_main"
 * intent extra and must run setUpView before setViewData and setUpListener, because setUpView
 * creates the views, maps and adapters that the loaders write into. onResume reloads the visible
 * tab when the static isRefresh flag is set, and it reloads the cart count on every resume.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.adapter.StoreChopCardAdapter;
import com.drarolia.android.adapter.StoreCouponAdapter;
import com.drarolia.android.adapter.StoreProductLabelsAdapter;
import com.drarolia.android.adapter.StorePromotionAdapter;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.StoreAllContentCount;
import com.drarolia.android.entity.StoreLabel;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.result.PromotionMainListResult;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.service.CouponService;
import com.drarolia.android.service.PromotionService;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.service.StoreService;
import com.drarolia.android.vo.CampaignCountVO;
import com.drarolia.android.vo.LikeStoreVO;
import com.drarolia.android.vo.ManyPicVO;
import com.drarolia.android.vo.PagingVO;
import com.drarolia.android.vo.PromotionListVO;
import com.drarolia.android.vo.StoreMainVO;
import com.drarolia.android.widget.MyGallery;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门店活动类
 */
public class StoreHomeActivity extends Activity {

	/**
	 * Clicking this header area opens StoreDetailActivity with the same store_main extra (see
	 * setUpListener).
	 */
	private RelativeLayout storeExplainLayout;//门店信息
	private ImageView storeLogoView;//门店Logo
	private TextView storeNameView;//门店名称
	private TextView storeAddressView;//门店位置
	private TextView storeBusinessHours;//营业时间
	private TextView storeIsOpen;//门店是否营业
	/**
	 * One label shared by all three galleries, written as "第n/total" by whichever gallery is
	 * selected; each tab switch clears it.
	 */
	private TextView pageContent;//当前第几个商品信息
	
	private Button productTabButton;//商品标签
	private Button couponTabButton;//优惠标签
	private Button chopCardTabButton;//砍卡标签
	/**
	 * choiceWhich swaps this arrow between jiantou_m on the product tab and jiantou_n on the other
	 * two.
	 */
	private ImageView labelJianTouView;//类别滚动浏览箭头
	private Gallery labelGallery;//类别滚动浏览
	/**
	 * Its get-more callback is wired in setUpListener to request the next page of the current
	 * label.
	 */
	private MyGallery promotionGallery;//商品滚动浏览
	/**
	 * Opens the grid screen only on the product tab; choiceWhich removes the listener and dims the
	 * button on the other tabs.
	 */
	private Button gridViewButton;//宫格标签
	private Button storePocketButton;//门店口袋标签
	private Button shoppingCarButton;//进入购物车标签
	private Button surveyButton;//点击问卷标签
	private Button likedButton;//喜欢按钮
	/**
	 * Filled by getShoppingCarCount; hidden when the count is zero or below.
	 */
	private TextView shoppingCarCountView;//购物车中商品总数量显示
	
	private MyGallery couponGallery;//优惠滚动浏览
	private MyGallery chopCardGallery;//砍卡滚动浏览
	
	/**
	 * One get-more footer shared by all three galleries: a get-more callback shows it and
	 * hiddenGetMoreLayout hides it when any load finishes.
	 */
	private LinearLayout getMoreLayout;//获得更多视图	
	private ProgressBar getMoreProgress;//获得更多进度条
	private TextView getMoreTips;//获得更多提示
	
	private LinearLayout emptyDataLayout;//数据为空提示
	private TextView emptyDataTipsText;//数据为空提示
	
	/**
	 * One loader shared by the three gallery adapters and by the promotion and coupon detail
	 * dialogs.
	 */
	private AsyncImageLoader imageLoader;
	
	/**
	 * Every map from here on is keyed by StoreLabel tag id, where -1 is the synthetic "全部" label
	 * added in getLabelsList. This one holds the 1-based page last requested; get-more raises it
	 * before the request and the rollback methods lower it when a page comes back empty or fails.
	 */
	private Map<Long,Integer> labelPromotionPageNumMap;//类型活动页数
	/**
	 * The lists sit behind soft references so the collector may drop them under memory pressure;
	 * every reader checks get() for null. The identity of the reference object is also used in
	 * getPromotionListByLabel to discard replies that arrive after the list was replaced.
	 */
	private Map<Long,SoftReference<List<SalePromotion>>> labelPromotionListMap;//不同类别活动List
	/**
	 * Total reported by the server for the label; it is sent back as vo.count on the next page
	 * request.
	 */
	private Map<Long,Integer> labelPromotionListCountMap;//不同类别活动总数
	/**
	 * Written by setPageIndexView on every promotion selection and read back when the user returns
	 * to the label, so the gallery reopens where it was left.
	 */
	private Map<Long,Integer> labelPromotionSelectedIndex;//类型活动滚动当前被点击的item位置
	
	/**
	 * Coupon and chop card paging mirror the per-label maps but with a single counter each: raised
	 * by get-more, lowered by rollback, never below 1.
	 */
	private int couponPageIndex = 1;//显示优惠券当前第几页
	private int chopCardPageIndex = 1;//显示砍卡当前第几页
	private int couponCount;//优惠券总数
	private int chopCardCount;//砍卡总数
	/**
	 * Kept because getChopCardList calls setAdapter again after each page, which rebuilds the
	 * gallery; this index puts the selection back.
	 */
	private int chopcardCurrentSelectedIndex = 0;//砍卡当前被选择的位置
	
	/**
	 * Drives showGallery, choiceWhich and refreshCurrentList; setViewData picks the first tab
	 * whose count is above zero.
	 */
	private int showType = 0;//哪种方式显示的内容  0默认  1优惠  2积卡
	
	/**
	 * Accumulates every loaded chop card page; refreshChopCardList swaps in a new empty list
	 * before reloading page 1.
	 */
	List<ChopCard> chopCardList;
	
	StoreCouponAdapter couponAdapter;
	/**
	 * Accumulates every loaded coupon page and is handed to couponAdapter.couponList after each
	 * successful page.
	 */
	List<Coupon> couponList;
	StoreChopCardAdapter chopCardAdapter;
	
	private Button leftButton;//左侧按钮
	private Button rightButton;//右侧按钮
	private TextView topText;//头部信息
	private ProgressBar rightLoadBar;//右侧加载时显示的进度条
	
	/**
	 * Reused to build the login prompt when an action needs a logged-in user.
	 */
	private AlertDialog.Builder alertDialog;
	/**
	 * Shown when a tab first loads or is refreshed and dismissed by completeLoading once a request
	 * answers.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Read from the "store_main" intent extra; its brand, store and brand-user ids go into every
	 * request this screen makes.
	 */
	protected StoreMain storeMain;//门店信息
	StoreAllContentCount storeAllContentCount;//商品优惠砍卡的数量
	/**
	 * Key into the per-label maps for the label currently chosen in labelGallery; -1 is the "全部"
	 * label.
	 */
	private Long currentStoreLabelId = -1L;//当前选中的标签id
	
	private List<StoreLabel> storeLabelList;
	private StoreProductLabelsAdapter labelAdapter;
	private StorePromotionAdapter promotionAdapter;
	/**
	 * Campaign filter sent as vo.type: 0 all, and 1 to 4 for the dump, flash, special and announce
	 * options wired in setSellCampaignFilterViewStyle.
	 */
	private int currentPromotionType = 0;//当前商品标签中选中的类型  0 默认 全部
	
	/**
	 * Runs when the user picks a label. A cached non-empty list is shown at once and its saved
	 * position is restored; otherwise the label's page, total and position are reset and page 1 is
	 * requested. A label with no entry in labelPromotionListMap does nothing.
	 */
	AdapterView.OnItemSelectedListener labelItemSelectedListener =
			new AdapterView.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView<?> parent, //类别滚动浏览选择事件
    				View view, int position, long id) {
    		emptyDataLayout.setVisibility(View.GONE);//view首先隐藏
    		labelAdapter.setSelectItem(position);//gallery显示当前选中项
    		// The campaign filter only combines with "全部": choosing, say, a clothing label while
    		// the flash filter (2) is on puts the type back to 0, so that label loads unfiltered.
    		if(position != 0){//类别滚动为全部时可与筛选同时使用,否则重置筛选状态
    			currentPromotionType = 0;
				setFilterSelectBg(currentPromotionType);
    		}
    		if(storeLabelList != null && storeLabelList.size() > 0
    				&& storeLabelList.get(position)!=null){
    			StoreLabel label = storeLabelList.get(position);
    			currentStoreLabelId = label.getTagId();
    			if(labelPromotionListMap != null && labelPromotionListMap.get(currentStoreLabelId)!=null){
    				// get() returns null once the collector has cleared the list, which sends
    				// control to the else branch and reloads the label from page 1.
    				List<SalePromotion> promotionList = labelPromotionListMap.get(currentStoreLabelId).get();
	    			if(promotionList != null && promotionList.size() > 0){
	    				promotionAdapter.list = promotionList;
	    				promotionAdapter.notifyDataSetChanged();
	    				Integer selectedIndex = labelPromotionSelectedIndex.get(currentStoreLabelId);
	    				// The saved position may be past the end of what the gallery now holds, so
	    				// it is restored only when it is in range.
	    				if(selectedIndex != null && promotionGallery.getCount() > selectedIndex){
	    					promotionGallery.setSelection(selectedIndex);//恢复该类别上次选中的位置
	    				}
	    			}else{
	    				promotionAdapter.list = null;
	    				promotionAdapter.notifyDataSetChanged();
	    				// These resets must happen before the request, because
	    				// getPromotionListByLabel reads page 1 and count 0 from these maps for the
	    				// new request.
	    				labelPromotionPageNumMap.put(currentStoreLabelId, 1);
						labelPromotionListCountMap.put(currentStoreLabelId,0);
						labelPromotionSelectedIndex.put(currentStoreLabelId, 0);
	    				getPromotionListByLabel(label,currentPromotionType);
	    			}
    			}	            	
    		}
    	}
    	
    	public void onNothingSelected(AdapterView<?> parent) {
    		emptyDataLayout.setVisibility(View.GONE);//view首先隐藏
    	}
    };
    
    /**
     * Left empty; label changes are handled by the selection listener above.
     */
    AdapterView.OnItemClickListener labelItemClickListener = 
        new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
        	
        }
    };

    AdapterView.OnItemSelectedListener promotionItemSelectedListener = 
    	new AdapterView.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView<?> parent, View view,
    		int position,long id) {
    		// Stores the position for the current label and rewrites the "第n/total" text.
    		setPageIndexView(position);
    	}
        public void onNothingSelected(AdapterView<?> parent) {
        	pageContent.setText(null);
        }
    };
    
    /**
     * Opens the promotion detail dialog for the tapped item and reports the open, with brand,
     * store and promotion ids, as a page view to the analytics tracker.
     */
    AdapterView.OnItemClickListener promotionItemClickListener = 
        new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                final int position, long id) {
        	List<SalePromotion> promotionList = promotionAdapter.list;
        	// The position is checked against the adapter's own list so a tap during a reload
        	// cannot index past it.
        	if(position >= 0 && promotionList != null && promotionList.size() > position){
        		SalePromotion promotion = promotionList.get(position);
        		if(promotion != null){
            		//弹出优惠砍卡信息页面
           		 	SalePromotionDialogFront dialogFront = 
           		 			new SalePromotionDialogFront(StoreHomeActivity.this,
           		 					StoreHomeActivity.this, null, promotion,
           		 					imageLoader, storeMain,StoreHomeActivity.this.getApplication());
           		 	dialogFront.show();
           		 	//google汇报事件
            		Waiter.getGoogleAnalyticsTracker().trackPageView(
            				"/android/storeHome_openSalesDetailEvent/brandId/"+storeMain.getBrandId()
            				+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
        		}  
        	}
        }
    };
    
    AdapterView.OnItemSelectedListener couponItemSelectedListener = 
    	new AdapterView.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    		// Same page text as the promotion gallery; position 0 in a 7-item gallery shows
    		// "第1/7".
    		int totalCount = couponGallery.getCount();
    		pageContent.setText("第"+(position+1)+"/"+totalCount);
    	}
    	public void onNothingSelected(AdapterView<?> parent) {
    		pageContent.setText(null);
    	}
    };
    
    AdapterView.OnItemClickListener couponItemClickListener = 
        new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
       	 	// The dialog receives the coupon and its position in the adapter list.
       	 	List<Coupon> couponList = couponAdapter.couponList;
       	 	if(position >= 0 && couponList!= null && couponList.size() > position ){
       	 		Coupon coupon = couponList.get(position);
       	 		if(coupon != null){
       	 			//弹出优惠券信息页面
	       	 		CouponDetailDialogFront dialogFront = new CouponDetailDialogFront(StoreHomeActivity.this, 
	       	 				coupon,imageLoader,StoreHomeActivity.this,position,StoreHomeActivity.this.getApplication());
	       	 		dialogFront.show();
	       	 		//google汇报事件
					Waiter.getGoogleAnalyticsTracker().trackPageView(
							"/android/storeHome_openCouponDetailEvent/brandId/"+storeMain.getBrandId()
							+"/storeId/"+storeMain.getStoreId()+"/couponId/"+coupon.getCouponId());
       	 		}
       	 	}
        }
    };
    
    AdapterView.OnItemSelectedListener chopCardItemSelectedListener = 
    	new AdapterView.OnItemSelectedListener() {
    	public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    		// Besides the page text, the position is remembered so getChopCardList can restore it
    		// after resetting the adapter.
    		int totalCount = chopCardGallery.getCount();
    		pageContent.setText("第"+(position+1)+"/"+totalCount);
    		chopcardCurrentSelectedIndex = position;
    	}
    	public void onNothingSelected(AdapterView<?> parent) {
    		pageContent.setText(null);
    	}
    };
    
    AdapterView.OnItemClickListener chopCardItemClickListener = 
        new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
       	 	//暂无动作
        }
    };
	
    /**
     * Each tab listener acts only when switching from another tab, so tapping the visible tab
     * neither reloads nor logs an event. showGallery loads the tab's data if its list is still
     * empty and restyles the tabs.
     */
    View.OnClickListener productTabButtonListener =
    		new View.OnClickListener(){
    	public void onClick(View v) {
    		if(showType != 0){
    			showType = 0;
    			showGallery();
    			pageContent.setText(null);
    			// The filter bar is styled again from the cached counts because the coupon and
    			// chop card tabs hid it.
    			if(campaignCountVO != null){
    				setSellCampaignFilterViewStyle(campaignCountVO);
    			}
    			//google汇报事件
       		 	Waiter.getGoogleAnalyticsTracker().trackPageView(
       		 			"/android/storeHome_salesTabClickEvent/brandId/"+storeMain.getBrandId()
       					+"/storeId/"+storeMain.getStoreId());
    		}		
    	}
    	
    };
    View.OnClickListener couponTabButtonListener = 
    		new View.OnClickListener(){
    	public void onClick(View v) {
    		if(showType != 1){
    			showType = 1;
    			showGallery();
    			pageContent.setText(null);
    			// The campaign filter applies only to promotions, so its list and arrow are hidden
    			// on this tab.
    			showHiddenSellCampaignFilter(false);
    			sellCampaignFilterClickLayout.setVisibility(View.GONE);
    			//google汇报事件
       		 	Waiter.getGoogleAnalyticsTracker().trackPageView(
       		 			"/android/storeHome_couponTabClickEvent/brandId/"+storeMain.getBrandId()
       					+"/storeId/"+storeMain.getStoreId());		
    		}    		
    	}
    };
    View.OnClickListener chopCardTabButtonListener =
    		new View.OnClickListener(){
    	public void onClick(View v) {
    		if(showType != 2){
    			showType = 2;
    			showGallery();
    			pageContent.setText(null);
    			showHiddenSellCampaignFilter(false);
    			sellCampaignFilterClickLayout.setVisibility(View.GONE);
    			//google汇报事件
       		 	Waiter.getGoogleAnalyticsTracker().trackPageView(
       		 			"/android/storeHome_chopCardTabClickEvent/brandId/"+storeMain.getBrandId()
       					+"/storeId/"+storeMain.getStoreId());	
    		}
    		
    	}
    };
	/**
	 * Starts PromotionGridActivity with a ManyPicVO holding the store, the labels, each label's
	 * cached list, totals and page numbers, and the campaign counts when known, so the grid can
	 * continue from what this screen already loaded.
	 */
	View.OnClickListener gridViewButtonListener = 
    	new View.OnClickListener(){
    	public void onClick(View v) {
    		Intent intent = new Intent(StoreHomeActivity.this, PromotionGridActivity.class);
			ManyPicVO vo = new ManyPicVO();
			vo.setStoreMain(storeMain);//门店信息等放到vo中
			vo.setStoreLabelList(storeLabelList);//门店类别信息
			Map<Long, List<SalePromotion>> salePromotionMap = new HashMap<Long, List<SalePromotion>>();
			// Only labels that have an entry in labelPromotionListMap are copied; with no labels
			// loaded just the "全部" entry under -1 is passed.
			if(storeLabelList != null && storeLabelList.size() > 0){//将对应类别的商品传过去(没有类别时只传全部)
				for(int i=0;i<storeLabelList.size();i++){
					StoreLabel storeLabel = storeLabelList.get(i);
					if(storeLabel != null && labelPromotionListMap.get(storeLabel.getTagId()) != null){
						salePromotionMap.put(storeLabel.getTagId(), labelPromotionListMap.get(storeLabel.getTagId()).get());	
					}
				}
			}else{
				if(labelPromotionListMap.get(-1L) != null){
					salePromotionMap.put(-1L, labelPromotionListMap.get(-1L).get());
				}
			}
			vo.setLabelPromotionList(salePromotionMap);
			vo.setLabelPromotionListCount(labelPromotionListCountMap);//将对应类别商品总数传过去
			vo.setLabelPromotionPageNum(labelPromotionPageNumMap);
			if(campaignCountVO != null){
				vo.setCampaignCountVO(campaignCountVO);
			}
			intent.putExtra("label_promotion_manypic", vo);
			startActivity(intent);
    	}
    };
    
    /**
     * Toggles whether the user likes the store. The call to StoreService runs on a plain thread
     * and its outcome reaches the UI through a Handler built here on the main thread: 200 like
     * succeeded, 300 like failed, 400 unlike succeeded, 500 unlike failed.
     */
    View.OnClickListener likeStoreButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			boolean isLoginIn = Waiter.isLoginIn(StoreHomeActivity.this.getApplicationContext());
			// Without a login the user is sent to the login prompt and no request is made.
			if(!isLoginIn && alertDialog != null){
	    		Waiter.alertToLogin(StoreHomeActivity.this, alertDialog,StoreHomeActivity.this.getApplication());
	    		return;
	    	}
			final Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 200){
						likedButton.setBackgroundResource(R.drawable.tabbar_like_y);
						storeMain.setIsLiked(1);
						Toast.makeText(StoreHomeActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
					}
					if(msg.what == 300){
						// Failure text prefers the service's own errorMessage, then a no-network
						// message, then a generic failure.
						if(StoreService.errorMessage != null){
			    			Toast.makeText(StoreHomeActivity.this, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
		    			}else{
		    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
		    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
		    				}else{
		    					Toast.makeText(StoreHomeActivity.this, R.string.collect_fail, Toast.LENGTH_SHORT).show();
		    				}
		    			}
					}
					if(msg.what == 400){
						likedButton.setBackgroundResource(R.drawable.tabbar_like_n);
						storeMain.setIsLiked(0);
						Toast.makeText(StoreHomeActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
					}
					if(msg.what == 500){
						if(StoreService.errorMessage != null){
			    			Toast.makeText(StoreHomeActivity.this, StoreService.errorMessage, Toast.LENGTH_SHORT).show();
		    			}else{
		    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
		    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
		    				}else{
		    					Toast.makeText(StoreHomeActivity.this, R.string.collect_fail, Toast.LENGTH_SHORT).show();
		    				}
		    			}
					}
				}
			};
			// isLiked of 0 means like; any other value, null included, takes the unlike path. Both
			// paths show the same "collecting" toast but log different analytics events.
			Integer isLiked = storeMain.getIsLiked();
			if(isLiked != null  && isLiked == 0){
				Toast.makeText(StoreHomeActivity.this, R.string.collecting, Toast.LENGTH_SHORT).show();
				//google汇报事件
	       		Waiter.getGoogleAnalyticsTracker().trackPageView(
	       				"/android/storeHome_mainView_collectEvent/brandId/"+storeMain.getBrandId()
	       				+"/storeId/"+storeMain.getStoreId());
			}else{
				Toast.makeText(StoreHomeActivity.this, R.string.collecting, Toast.LENGTH_SHORT).show();
				//google汇报事件
	       		Waiter.getGoogleAnalyticsTracker().trackPageView(
	       				"/android/storeHome_mainView_cancleCollectEvent/brandId/"+storeMain.getBrandId()
	       				+"/storeId/"+storeMain.getStoreId());
			}
			new Thread(){
				public void run() {
					int result;
					// Read again on the worker thread; on success the handler writes the new state
					// back into storeMain, so the next tap goes the other way.
					Integer isLiked = storeMain.getIsLiked();
					if(isLiked != null  && isLiked == 0){
						LikeStoreVO likeStoreVO = new LikeStoreVO();
						likeStoreVO.storeId = storeMain.getStoreId().toString();
						likeStoreVO.brandId = storeMain.getBrandId().toString();
						likeStoreVO.shopName = storeMain.getStoreName();
						result = StoreService.getInstance().likeStore(likeStoreVO,
								StoreHomeActivity.this,
								StoreHomeActivity.this.getApplication());			
						// A result of 0 from likeStore or cancelLikeStore counts as success; any
						// other value is reported as a failure.
						if(result == 0){
							handler.sendEmptyMessage(200);
						}else{
							handler.sendEmptyMessage(300);
						}						
					}else{
						result = StoreService.getInstance().cancelLikeStore(storeMain.getStoreId().toString(),
								StoreHomeActivity.this,
								StoreHomeActivity.this.getApplication());
						if(result == 0){
							handler.sendEmptyMessage(400);
						}else{
							handler.sendEmptyMessage(500);
						}						
					}										    		
				};
			}.start();
		}
	};
    
	//进入该门店的问卷列表页面
	View.OnClickListener surveyButtonListener = new View.OnClickListener() {
		// Opens the survey list for this store, passing the whole StoreMain as "store_main".
		public void onClick(View view) {
			Intent intent = new Intent(StoreHomeActivity.this,SurveyListByStoreActivity.class);
			intent.putExtra("store_main", storeMain);
			startActivity(intent);
		}
	};
	View.OnClickListener shoppingCarButtonListener = new View.OnClickListener() {
		public void onClick(View view) {
			Intent intent = new Intent(StoreHomeActivity.this,ShoppingCarActivity.class);
			intent.putExtra("store_main", storeMain);
			startActivity(intent);
		}
	};
	/**
	 * Opens the store pocket after the same login check as the like button, passing only brand,
	 * store, names and brand user id in a StoreMainVO.
	 */
	View.OnClickListener storePocketButtonListener = 
			new View.OnClickListener(){
    	public void onClick(View v) {
    		boolean isLoginIn = Waiter.isLoginIn(StoreHomeActivity.this.getApplicationContext());
	    	if(!isLoginIn && alertDialog != null){
	    		Waiter.alertToLogin(StoreHomeActivity.this, alertDialog,StoreHomeActivity.this.getApplication());
	    		return;
	    	}
    		Intent intent = new Intent(StoreHomeActivity.this, StorePocketActivity.class);
			StoreMainVO storeMainVO = new StoreMainVO();
			storeMainVO.setBrandId(storeMain.getBrandId());
			storeMainVO.setStoreId(storeMain.getStoreId());
			storeMainVO.setBrandName(storeMain.getBrandName());
			storeMainVO.setStoreName(storeMain.getStoreName());
			storeMainVO.setBrandUserId(storeMain.getBrandUserId());
			intent.putExtra("store_main_vo", storeMainVO);
			startActivity(intent);
    	}
    };    
    /**
     * Reads the two intent extras, then builds views, fills them and starts the first loads, wires
     * listeners, styles the top bar, and logs the screen view for this brand and store.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_home);       
        Intent intent = getIntent();
        storeMain = (StoreMain)intent.getSerializableExtra("store_main");//门店信息
        storeAllContentCount = (StoreAllContentCount)intent.getSerializableExtra("store_all_content_count");//门店全部内容数量
        setUpView();
        setViewData();
        setUpListener();
        setTopView();        
        Waiter.getGoogleAnalyticsTracker().trackPageView(
				"/android/"+"storeHome"+"/mainView"+"/brandId/"+
				storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId());
    }
    
    /**
     * isRefresh is a public static flag; clearing it before the reload keeps the next resume from
     * reloading again. The cart count is fetched on every resume, so it also updates after
     * returning from the cart.
     */
    protected void onResume(){
    	super.onResume();
    	if(isRefresh){//刷新
    		isRefresh = false;
    		refreshCurrentList();
    	}
    	getShoppingCarCount();
    }
    
    /**
     * Finds every view and builds the adapters with null lists and the four per-label maps; it
     * must run before setViewData, which starts loads that write into them.
     */
    private void setUpView() {
    	storeExplainLayout = (RelativeLayout)findViewById(R.id.store_home_explain_layout);
        storeLogoView = (ImageView)findViewById(R.id.store_home_logo_img);
        storeNameView = (TextView)findViewById(R.id.store_home_store_name);
        storeAddressView = (TextView)findViewById(R.id.store_home_store_address);
        storeBusinessHours = (TextView)findViewById(R.id.store_home_store_business_hours);
        storeIsOpen = (TextView)findViewById(R.id.store_home_store_is_open);
        pageContent = (TextView)findViewById(R.id.store_home_promotion_page_content);
        
        productTabButton = (Button)findViewById(R.id.store_home_product_tab_button);
        couponTabButton = (Button)findViewById(R.id.store_home_coupon_tab_button);
        chopCardTabButton = (Button)findViewById(R.id.store_home_chopcard_tab_button);
        labelJianTouView = (ImageView)findViewById(R.id.store_home_category_gallery_jiantou_m);
        labelGallery = (MyGallery)findViewById(R.id.store_home_category_gallery);
        promotionGallery = (MyGallery)findViewById(R.id.store_home_products_gallery);
        gridViewButton = (Button)findViewById(R.id.store_home_gridview_button);
        storePocketButton = (Button)findViewById(R.id.store_home_storepack_button);
        shoppingCarButton = (Button)findViewById(R.id.store_home_shoppingcar_button);
        surveyButton = (Button)findViewById(R.id.store_home_survey_button);
        likedButton = (Button)findViewById(R.id.store_home_liked_button);
        shoppingCarCountView = (TextView)findViewById(R.id.store_home_shoppingcar_count);
        
        couponGallery = (MyGallery)findViewById(R.id.store_home_coupon_gallery);
        chopCardGallery = (MyGallery)findViewById(R.id.store_home_chopcard_gallery);
        
        labelPromotionPageNumMap = new HashMap<Long,Integer>();
        labelPromotionListMap = new HashMap<Long,SoftReference<List<SalePromotion>>>();
        labelPromotionListCountMap = new HashMap<Long,Integer>();
        labelPromotionSelectedIndex = new HashMap<Long,Integer>();
        
        imageLoader = new AsyncImageLoader();//图片加载对象
                        
        //更多视图
    	getMoreLayout = (LinearLayout) findViewById(R.id.store_home_products_getmore_layout);
    	getMoreProgress = (ProgressBar) findViewById(R.id.store_home_products_getmore_progressBar);
    	getMoreTips = (TextView) findViewById(R.id.store_home_products_getmore_tips);
    	        
        // Each gallery gets its adapter and both listeners here, so a selection fired by a later
        // setSelection already reaches the listeners above.
        labelAdapter = new StoreProductLabelsAdapter(this, null);
        labelGallery.setAdapter(labelAdapter);	    		
		labelGallery.setOnItemSelectedListener(labelItemSelectedListener);
		labelGallery.setOnItemClickListener(labelItemClickListener);
	    
        promotionAdapter = new StorePromotionAdapter(this, null,promotionGallery,imageLoader);
        promotionGallery.setAdapter(promotionAdapter);
        promotionGallery.setOnItemSelectedListener(promotionItemSelectedListener);
        promotionGallery.setOnItemClickListener(promotionItemClickListener);
        
        couponAdapter = new StoreCouponAdapter(this, null,couponGallery,imageLoader);
        couponGallery.setAdapter(couponAdapter);
        couponGallery.setOnItemSelectedListener(couponItemSelectedListener);
        couponGallery.setOnItemClickListener(couponItemClickListener);
        
        chopCardAdapter = new StoreChopCardAdapter(this, null,chopCardGallery,
        		imageLoader,storeMain, StoreHomeActivity.this, this.getApplication());
        chopCardGallery.setAdapter(chopCardAdapter);
        chopCardGallery.setOnItemSelectedListener(chopCardItemSelectedListener);
        chopCardGallery.setOnItemClickListener(chopCardItemClickListener);
        
        // Empty lists make showGallery see size 0 and trigger the first load for whichever tab is
        // shown.
        storeLabelList = Waiter.getEmptyList();//先设置一个空集合
        couponList = Waiter.getEmptyList();
        chopCardList = Waiter.getEmptyList();
        View topView = findViewById(R.id.store_home_top_panel);
        leftButton = (Button)topView.findViewById(R.id.top_button_left);
        rightButton = (Button)topView.findViewById(R.id.top_button_right);
        topText = (TextView)topView.findViewById(R.id.top_title);
        rightLoadBar = (ProgressBar)topView.findViewById(R.id.top_progressBar_right);
        
        alertDialog = new AlertDialog.Builder(this);
        progressDialog = new ProgressDialog(this);
        // The progress dialog can be dismissed with Back but not by touching outside it.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle(R.string.please_wait);
        
        //下面是设置打折优惠过滤器使用
        sellCampaignLayout = (LinearLayout)findViewById(R.id.store_home_sellcampaign_layout);
        sellCampaignFilterClickLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_filter_click_layout);
        sellCampaignCountView = (TextView)findViewById(R.id.store_home_sellcampaign_filter_count);
        sellCampaignSelectLayout = (LinearLayout)findViewById(R.id.store_home_sellcampaign_select_layout);
        sellCampaignSelectAllLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_select_all_layout);
        sellCampaignSelectDumpLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_select_dump_layout);
        sellCampaignSelectDumpCountView = (TextView)findViewById(R.id.store_home_sellcampaign_select_dump_count);
        sellCampaignSelectFlashLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_select_flash_layout);
        sellCampaignSelectFlashCountView = (TextView)findViewById(R.id.store_home_sellcampaign_select_flash_count);
        sellCampaignSelectSpecialLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_select_special_layout);
        sellCampaignSelectSpecialCountView = (TextView)findViewById(R.id.store_home_sellcampaign_select_special_count);
        sellCampaignSelectHeraldLayout = (RelativeLayout)findViewById(R.id.store_home_sellcampaign_select_herald_layout);
        sellCampaignSelectHeraldCountView = (TextView)findViewById(R.id.store_home_sellcampaign_select_herald_count);
        
        productTabCountView = (TextView)findViewById(R.id.store_home_product_tab_counttext);//门店商品数量显示
        couponTabCountView = (TextView)findViewById(R.id.store_home_coupon_tab_counttext);//门店优惠券数量显示
        chopCardTabCountView = (TextView)findViewById(R.id.store_home_chopcard_tab_counttext);//门店砍卡数量显示
       
        emptyDataLayout = (LinearLayout)findViewById(R.id.store_home_emptydata_layout);//门店商品优惠砍卡列表无数据提示层
        emptyDataTipsText = (TextView)findViewById(R.id.store_home_emptydata_tipstext);//门店商品优惠砍卡列表无数据提示文本
    }
    
    /**
     * Wires the three get-more callbacks, the tab and bottom buttons, and the header click.
     */
    private void setUpListener() {
    	
    	promotionGallery.setOnGetMoreListener(new MyGallery.OnGetMoreListener() {//获得更多时的请求动作
    		public void getMore() {
    			// A label whose page was never set up has no entry, and then get-more does
    			// nothing.
    			Integer page = labelPromotionPageNumMap.get(currentStoreLabelId);
				if(page != null){
					int thisPage = page;
					// The page is raised before the request so getPromotionListByLabel reads the
					// new page; for example page 2 becomes 3, and if page 3 comes back empty or
					// fails rollbackPageForSalePromotion puts it back to 2.
					thisPage++;
					labelPromotionPageNumMap.put(currentStoreLabelId, thisPage);
					// The StoreLabel object for the current id is looked up because
					// getPromotionListByLabel takes a label, not an id.
					for(StoreLabel storeLabel : storeLabelList){
						if(storeLabel.getTagId() == currentStoreLabelId){
							showGetMoreLayout();
							getPromotionListByLabel(storeLabel,currentPromotionType);
							break;
						}	
					}
				}
				
    		}
        });
    	couponGallery.setOnGetMoreListener(new MyGallery.OnGetMoreListener() {//获得更多时的请求动作
    		public void getMore() {
    			// Raised first so getCouponList sends the next page; rollbackPageForCoupon undoes
    			// it on an empty or failed reply.
    			couponPageIndex++;
    			showGetMoreLayout();
    			getCouponList();
    		}
        });
    	chopCardGallery.setOnGetMoreListener(new MyGallery.OnGetMoreListener() {//获得更多时的请求动作
    		public void getMore() {
    			chopCardPageIndex++;
    			showGetMoreLayout();
    			getChopCardList();    			
    		}
        });
    	
    	productTabButton.setOnClickListener(productTabButtonListener);
    	couponTabButton.setOnClickListener(couponTabButtonListener);
    	chopCardTabButton.setOnClickListener(chopCardTabButtonListener);//切换到砍卡列表
    	
    	likedButton.setOnClickListener(likeStoreButtonListener);//喜欢门店
		surveyButton.setOnClickListener(surveyButtonListener);//进入与该门店相关的问卷列表页面
		shoppingCarButton.setOnClickListener(shoppingCarButtonListener);//点击进入该门店的购物车
		storePocketButton.setOnClickListener(storePocketButtonListener);//优惠券、积卡收藏
		storeExplainLayout.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				Intent intent = new Intent(StoreHomeActivity.this,StoreDetailActivity.class);//进入门店详细信息
				intent.putExtra("store_main", storeMain);
				startActivity(intent);
			}
		});
    }
    
    /**
     * Styles the shared top bar: a back button on the left and a refresh button on the right sized
     * 32 by 31 dp with a 10 dp right margin, aligned right and centred vertically.
     */
    private void setTopView(){
    	leftButton.setBackgroundResource(R.drawable.btn_back_selector);
        leftButton.setText(R.string.back);        
        leftButton.setVisibility(View.VISIBLE);
        
        int dp32 = AppTools.dip2px(this, 32);
        int dp31 = AppTools.dip2px(this, 31);
        int dp10 = AppTools.dip2px(this, 10);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dp32,dp31);
        params.setMargins(0, 0, dp10, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        rightButton.setLayoutParams(params);
        rightButton.setBackgroundResource(R.drawable.btn_re);
        
        leftButton.setOnClickListener(new View.OnClickListener() {//返回
			public void onClick(View v) {
				StoreHomeActivity.this.finish();
			}
		});
        
        rightButton.setOnClickListener(new View.OnClickListener() {//刷新
			public void onClick(View v) {
				// Refreshes whichever tab is visible and the tab counts.
				refreshCurrentList();
			}
		});
    }
    
    /**
     * Fills the header from storeMain, starts the campaign-count request, sets tab counts, picks
     * the opening tab and shows it.
     */
    private void setViewData() {
    	if(storeMain != null){//支店信息
	    	AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			// A drawable already in the loader's cache comes back at once and is set below;
			// otherwise the callback sets it when the download finishes.
			Drawable cachedDraw = asyncImageLoader.loadDrawableForRoundAndBorder(
					storeMain.getSmallLogo(), storeLogoView, 5,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedDraw != null) {
				storeLogoView.setImageDrawable(cachedDraw);
			}
	        storeNameView.setText(storeMain.getStoreName());
	        storeAddressView.setText(storeMain.getStoreAddress());			        
	        storeBusinessHours.setText(storeMain.getBusinessHours());
	        int isOpen = storeMain.getIsOpen();
			// 1 shows open in green, 0 shows closed in red, and any other value is shown as open.
			switch(isOpen){
				case 1://开店
					storeIsOpen.setText(R.string.open_business);
					storeIsOpen.setTextColor(getResources().getColor(R.color.green));
					break;
				case 0://闭店
					storeIsOpen.setText(R.string.close_business);
					storeIsOpen.setTextColor(getResources().getColor(R.color.red_cc));
					break;
				default:
					storeIsOpen.setText(R.string.open_business);
					storeIsOpen.setTextColor(getResources().getColor(R.color.green));
			}
	        topText.setText(storeMain.getBrandName());		        
	        if(storeMain.getIsLiked() != null  && storeMain.getIsLiked() == 1){
	        	likedButton.setBackgroundResource(R.drawable.tabbar_like_y);
	        }else{
				likedButton.setBackgroundResource(R.drawable.tabbar_like_n);
			}
	        //设置下面的打折FilterView
	        setSellCampaignFilterView();
    	}
    	if(storeAllContentCount != null){//相关数量
    		Integer salePromotionCount = storeAllContentCount.getSalePromotionCount();
	        Integer couponCount = storeAllContentCount.getCouponCount();
	        Integer chopCardCount = storeAllContentCount.getChopCardCount();
	        setTabCount(storeAllContentCount);
	        // The opening tab is the first with a count above zero, in the order promotions,
	        // coupons, chop cards; null counts as empty. For counts 0, 3, 5 it is the coupon tab;
	        // for 0, 0, 0 it falls back to promotions.
	        if(salePromotionCount != null && salePromotionCount > 0){
	        	showType = 0;//显示商品界面
	        }else{
	        	showType = 1;//显示优惠
	        	if(couponCount != null && couponCount > 0){
	        		
	        	}else{
	        		showType = 2;//显示积卡
	        		if(chopCardCount != null && chopCardCount > 0){
		        		
		        	}else{
		        		showType = 0;//显示商品界面 
		        	}
	        	}
	        }
    	}
        // Called even without counts, in which case showType keeps its default 0 and the promotion
        // tab is shown.
        showGallery();
    }
    
    
    
    /**
     * Shows the tab chosen by showType, starting its first load when its list is still empty, and
     * restyles the tabs at once without waiting for the data.
     */
    private void showGallery(){
    	emptyDataLayout.setVisibility(View.GONE);//隐藏空提示信息
    	switch(showType){
		case 0://显示商品界面
	    	//提取门店商品类别信息与tab信息
	        if(storeLabelList == null || storeLabelList.size() == 0){
				// The progress dialog is shown only when not already showing and the activity is
				// not finishing.
				if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
					progressDialog.setMessage("正在为您加载数据，请稍等...");
					progressDialog.show();
				}
				getLabelsList();//获得门店商品类别信息
			}
	        choiceWhich();
			break;
		case 1://显示优惠
			if(couponList == null || couponList.size() == 0){
				if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
					progressDialog.setMessage("正在为您加载数据，请稍等...");
					progressDialog.show();
				}
				getCouponList();//加载现在门店下当前支持可用优惠						
			}
			choiceWhich();
			break;
		case 2://显示积卡
			if(chopCardList == null || chopCardList.size() == 0){
				if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
					progressDialog.setMessage("正在为您加载数据，请稍等...");
					progressDialog.show();
				}
				getChopCardList();
			}
			choiceWhich();
			break;
    	}
    }
    
    /**
     * Only restyles: the chosen tab's button and count text get the active look, the other
     * galleries are hidden, and the grid button is live only on the promotion tab.
     */
    private void choiceWhich(){
    	switch(showType){
		case 0://显示商品界面
			productTabButton.setBackgroundResource(R.drawable.mendian_tab_shangpin);			
			couponTabButton.setBackgroundResource(R.drawable.mendian_tab_youhui_hui);
			chopCardTabButton.setBackgroundResource(R.drawable.mendian_tab_jizhang_hui);
			labelGallery.setVisibility(View.VISIBLE);//显示类别
	    	labelJianTouView.setImageResource(R.drawable.jiantou_m);//滚轮旁显示
	    	promotionGallery.setVisibility(View.VISIBLE);//显示商品
	        couponGallery.setVisibility(View.GONE);//隐藏优惠
	        chopCardGallery.setVisibility(View.GONE);	        
	        gridViewButton.setOnClickListener(gridViewButtonListener);
	    	// Alpha 255 marks the grid button usable; 125 dims it on the coupon and chop card
	    	// tabs, where its listener is removed.
	    	gridViewButton.getBackground().setAlpha(255);
	    	
	    	productTabCountView.setTextColor(getResources().getColor(R.color.grey_ededed));//设置字色
			couponTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));
			chopCardTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));
			break;
		case 1://显示优惠
			productTabButton.setBackgroundResource(R.drawable.mendian_tab_shangpin_hui);			
			couponTabButton.setBackgroundResource(R.drawable.mendian_tab_youhui);
			chopCardTabButton.setBackgroundResource(R.drawable.mendian_tab_jizhang_hui);
			labelGallery.setVisibility(View.GONE);//隐藏类别
	    	labelJianTouView.setImageResource(R.drawable.jiantou_n);//隐藏显示
	    	promotionGallery.setVisibility(View.GONE);//隐藏商品
	        couponGallery.setVisibility(View.VISIBLE);//显示优惠
	        chopCardGallery.setVisibility(View.GONE);
	        gridViewButton.setOnClickListener(null);
	    	gridViewButton.getBackground().setAlpha(125);
	    	
	    	productTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));//设置字色
			couponTabCountView.setTextColor(getResources().getColor(R.color.grey_ededed));
			chopCardTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));
			break;
		case 2://显示积卡
			productTabButton.setBackgroundResource(R.drawable.mendian_tab_shangpin_hui);			
			couponTabButton.setBackgroundResource(R.drawable.mendian_tab_youhui_hui);
			chopCardTabButton.setBackgroundResource(R.drawable.mendian_tab_jizhang);
			labelGallery.setVisibility(View.GONE);
	    	labelJianTouView.setImageResource(R.drawable.jiantou_n);
	    	promotionGallery.setVisibility(View.GONE);
	        couponGallery.setVisibility(View.GONE);
	        chopCardGallery.setVisibility(View.VISIBLE);
	        gridViewButton.setOnClickListener(null);
	    	gridViewButton.getBackground().setAlpha(125);
	    	
	    	productTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));//设置字色
			couponTabCountView.setTextColor(getResources().getColor(R.color.grey_868585));
			chopCardTabCountView.setTextColor(getResources().getColor(R.color.grey_ededed));
			break;
    	}
    }
    
    
   
    //获得门店内该门店标签信息
    private void getLabelsList(){
		// Nothing is requested without storeMain, since the brand id comes from it.
		if(storeMain != null){
			startLoading();
			new AsyncTask<Void, Void, Integer>() {
				protected Integer doInBackground(Void... params) {
					return StoreService.getInstance().getStoreLabels(
							storeMain.getBrandId(),
							StoreHomeActivity.this,
							StoreHomeActivity.this.getApplication());
				}
				@Override
				protected void onPostExecute(Integer result) {
					completeLoading();					
					if (result != null && result == 0) {
						// The service leaves its result in the static StoreLabel.getLabelList
						// rather than returning it; a null list becomes an empty one so the "全部"
						// label can still be added.
						storeLabelList = StoreLabel.getLabelList();
						if(storeLabelList == null){
							storeLabelList = new ArrayList<StoreLabel>();
						}
						//创造一个全部分类
						StoreLabel newLabel = new StoreLabel();
						// The synthetic label uses tag id -1, the key that the rest of the screen
						// treats as all promotions.
						newLabel.setTagId(-1L);
						newLabel.setTagName("全部");
						storeLabelList.add(0,newLabel);						
						labelAdapter.list = storeLabelList;	
						labelAdapter.notifyDataSetChanged();						
						if(storeLabelList != null && storeLabelList.size() > 0){
							// Selecting index 0 fires labelItemSelectedListener, which finds the
							// empty list set below for -1 and requests its first page.
							labelGallery.setSelection(0);//默认选择第一个标签
							//获取标签对应的推广活动内容
							for(StoreLabel label : storeLabelList){//将标签id和对应的推广活动分页内容和总数初始化对应存放List	
								// Every label starts at page 1 with an empty cached list and a
								// total of 0.
								labelPromotionPageNumMap.put(label.getTagId(), 1);
								labelPromotionListMap.put(label.getTagId(),
										new SoftReference<List<SalePromotion>>(Waiter.getEmptyList()));
								labelPromotionListCountMap.put(label.getTagId(), 0);
							}
						}								
					} else { //显示错误信息
		     			// Same error order as elsewhere: the service's message, then no network,
		     			// then a generic error.
		     			if(StoreService.errorMessage != null){
		        			Toast.makeText(StoreHomeActivity.this, 
		        					StoreService.errorMessage, Toast.LENGTH_LONG).show();
		    			}else{
		    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
		    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
		    				}else{
		    					Toast.makeText(StoreHomeActivity.this, 
		    							R.string.error, Toast.LENGTH_SHORT).show();
		    				}
		    			}			 
					}
				}
			}.execute();
		}	
    }
    
    
    //获得标签下推广活动信息(某个标签以及promotionType属性过滤条件)
    private void getPromotionListByLabel(final StoreLabel label,final int promotionType){
    	// Starts one page request for a label; the page and total are read from the per-label
    	// maps, so callers set those first. With a null label the "全部" entries under -1 are used.
    	startLoading();  
    	// Stored before the task runs because doInBackground reads the field, not the parameter.
    	currentPromotionType = promotionType;
    	final Long tagId = label != null ? label.getTagId() : Long.valueOf(-1L);
    	// A filter change or refresh puts a new list under the label, so a reply for the old one
    	// is dropped.
    	final SoftReference<List<SalePromotion>> requestRef = labelPromotionListMap.get(tagId);
    	new AsyncTask<StoreLabel, Void, PromotionMainListResult>() {
			protected PromotionMainListResult doInBackground(StoreLabel... params) {
				PromotionMainListResult promotionMainListResult = null;
				if(storeMain != null){
					StoreLabel label = params[0];
					PromotionListVO vo = new PromotionListVO();
					vo.brandUserId = storeMain.getBrandUserId();
					vo.brandId = storeMain.getBrandId();
					vo.storeId = storeMain.getStoreId();
					if(label != null){
						vo.tagId = label.getTagId();
						vo.pageIndex = labelPromotionPageNumMap.get(label.getTagId());
						vo.count = labelPromotionListCountMap.get(label.getTagId());
					}else{
						vo.pageIndex = labelPromotionPageNumMap.get(-1L);
						vo.count = labelPromotionListCountMap.get(-1L);
					}
					vo.type = currentPromotionType;
					// For the announce filter (4) the count sent is the announce total from the
					// campaign counts instead of the label's stored total.
					if(currentPromotionType == 4 && campaignCountVO!= null){
						vo.count = campaignCountVO.getAnnounce();//获取预告全部数量
					}
					// The service answers with a PromotionMainListResult, or null on failure,
					// which onPostExecute treats as an error.
					promotionMainListResult = PromotionService.getInstance().getPromotionByLabel(vo, StoreHomeActivity.this.getApplication());
				}
				return promotionMainListResult;
			}
			@Override
			protected void onPostExecute(PromotionMainListResult promotionMainListResult) {
				// A discarded reply also skips completeLoading and hiddenGetMoreLayout; the newer
				// request that replaced the list does those when it answers.
				if(labelPromotionListMap.get(tagId) != requestRef){
					return;
				}
				completeLoading();
				hiddenGetMoreLayout(promotionGallery);//不论是否获得更多触动加载完成
				if(promotionMainListResult != null){//服务器返回
					// The server's total is stored so the next page request sends it back.
					labelPromotionListCountMap.put(tagId, promotionMainListResult.getPromotionCount());
					List<SalePromotion> addList = promotionMainListResult.getPromotionList();
					if(addList != null && addList.size() > 0){
						// New items are appended to the cached list; when the collector has
						// already cleared it, the new page alone becomes the cached list.
						if(labelPromotionListMap.get(tagId)!= null && labelPromotionListMap.get(tagId).get()!= null){
							labelPromotionListMap.get(tagId).get().addAll(addList);//加到原有list后
						}else{
							labelPromotionListMap.put(tagId, new SoftReference<List<SalePromotion>>(addList));
						}
						//如果是当前显示的内容,将其应用
						if(tagId != null && tagId.longValue() == currentStoreLabelId.longValue()){
							promotionAdapter.list = labelPromotionListMap.get(tagId).get();
							promotionAdapter.notifyDataSetChanged();
						}						
						emptyDataLayout.setVisibility(View.GONE);//隐藏空提示信息
					}else{
						// The empty tip appears only for an empty first page with nothing on
						// screen; an empty later page means the end was reached and only the page
						// number is rolled back.
						if(labelPromotionPageNumMap.get(tagId)!= null && labelPromotionPageNumMap.get(tagId) == 1){
							if(promotionAdapter.list == null || promotionAdapter.list.size() == 0){
								emptyDataTipsText.setText(R.string.empty_product_in_store);
								emptyDataLayout.setVisibility(View.VISIBLE);//显示空提示信息
							}						
						}
						rollbackPageForSalePromotion(tagId);
					}
				}else{//提示错误信息
					rollbackPageForSalePromotion(tagId);
					if(PromotionService.errorMessage != null){
	        			Toast.makeText(StoreHomeActivity.this, 
	        					PromotionService.errorMessage, Toast.LENGTH_LONG).show();
	    			}else{
	    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
	    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_LONG).show();
	    				}else{
	    					Toast.makeText(StoreHomeActivity.this, 
	    							R.string.error, Toast.LENGTH_SHORT).show();
	    				}
	    			}
				}
				// The total has changed, so the "第n/total" text is rewritten for the current
				// selection.
				setPageIndexView(promotionGallery.getSelectedItemPosition());
			}					
		}.execute(label);
    }
    
  
    //获取优惠券
    private void getCouponList(){
    	// Requests coupon page couponPageIndex for this store, sending the known total, and
    	// appends the result to couponList.
    	startLoading();  
    	new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				Integer resultCode = null;
				if(storeMain != null){
					PagingVO vo = new PagingVO();
					vo.pageIndex = couponPageIndex;
					vo.count = couponCount;
					resultCode = CouponService.getInstance().getCouponListByStore(
							storeMain.getStoreId(),
							vo, 
							StoreHomeActivity.this,
							StoreHomeActivity.this.getApplication());
				}
				return resultCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				hiddenGetMoreLayout(couponGallery);
				if (result != null && result == 0) {
					// The service leaves the total and the page in static fields on Coupon, which
					// are read here right after success.
					couponCount = Coupon.getStoreCouponCount();
					List<Coupon> addList = Coupon.getStoreCouponList();
					if(addList != null && addList.size() > 0){
						couponList.addAll(addList);
						couponAdapter.couponList = couponList;
						couponAdapter.notifyDataSetChanged();
						emptyDataLayout.setVisibility(View.GONE);//隐藏空提示信息
					}else{
						// As with promotions, the tip appears only for an empty first page; an
						// empty later page just steps the page back.
						if(couponPageIndex == 1){
							emptyDataTipsText.setText(R.string.empty_coupon_in_store);
							emptyDataLayout.setVisibility(View.VISIBLE);//显示空提示信息
						}
						rollbackPageForCoupon();
					}
				} else {
					rollbackPageForCoupon();
					if(CouponService.errorMessage != null){
	        			Toast.makeText(StoreHomeActivity.this, 
	        					CouponService.errorMessage, Toast.LENGTH_SHORT).show();
	    			}else{
	    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
	    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
	    				}else{
	    					Toast.makeText(StoreHomeActivity.this, 
	    							R.string.error, Toast.LENGTH_SHORT).show();
	    				}
	    			}
				}
			}					
		}.execute();
    }
    
    //获取积卡
    private void getChopCardList(){
    	// Requests chop card page chopCardPageIndex, appends it to chopCardList and rebuilds the
    	// gallery, keeping the selected position.
    	startLoading();
    	new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... params) {
				Integer resultCode = null;
				if(storeMain != null){
					PagingVO vo = new PagingVO();
					vo.pageIndex = chopCardPageIndex;
					vo.count = chopCardCount;
					resultCode = ChopCardService.getInstance().getChopCardListByStore(
							storeMain.getStoreId(), 
							vo, 
							StoreHomeActivity.this,
							StoreHomeActivity.this.getApplication());
				}
				return resultCode;
			}
			@Override
			protected void onPostExecute(Integer result) {
				completeLoading();
				hiddenGetMoreLayout(chopCardGallery);
				if (result != null && result == 0) {
					chopCardCount = ChopCard.getChopcardListCount();
					List<ChopCard> addList = ChopCard.getChopcardList();				
					// The static holder is cleared once read, since onActivityResult also reads
					// ChopCard.getChopcardList for its own request.
					ChopCard.setChopcardList(null);//取走里面的列表
					if(addList != null && addList.size() > 0){
						chopCardList.addAll(addList);
						chopCardAdapter.chopCardList = chopCardList;
						// setAdapter rebuilds the gallery from the start, so the next lines put
						// the selection back; for example with index 9 and 20 cards now loaded,
						// item 10 stays selected.
						chopCardGallery.setAdapter(chopCardAdapter);	
						if(chopCardGallery.getCount() > chopcardCurrentSelectedIndex){
						    chopCardGallery.setSelection(chopcardCurrentSelectedIndex);//恢复原先选中的位置
					 	}
						emptyDataLayout.setVisibility(View.GONE);//隐藏空提示信息
					}else{
						if(chopCardPageIndex == 1){
							emptyDataTipsText.setText(R.string.empty_chopcard_in_store);
							emptyDataLayout.setVisibility(View.VISIBLE);//显示空提示信息
						}
						rollbackPageForChopCard();
					}
				} else{
					rollbackPageForChopCard();
					if(ChopCardService.errorMessage != null){
	        			Toast.makeText(StoreHomeActivity.this, 
	        					ChopCardService.errorMessage, Toast.LENGTH_SHORT).show();
	    			}else{
	    				if(!Waiter.netWorkAvailable(StoreHomeActivity.this)){
	    					Toast.makeText(StoreHomeActivity.this, R.string.not_network, Toast.LENGTH_SHORT).show();
	    				}else{
	    					Toast.makeText(StoreHomeActivity.this, 
	    							R.string.error, Toast.LENGTH_SHORT).show();
	    				}
	    			}
				}
			}					
		}.execute();
    }
    
    /**
     * The tab counts are requested first; their task runs independently of the list reload that
     * follows.
     */
    private void refreshCurrentList(){
    	selectStoreAllContentCount();//获取门店内数量 
    	switch(showType){
			case 0://显示商品界面
				refreshPromotionList(currentPromotionType);//当前是商品信息界面
				break;
			case 1://显示优惠
				refreshCouponList();//当前状态是优惠信息列表界面
				break;
			case 2://显示积卡
				refreshChopCardList();//当前状态是积卡信息列表界面
				break;
    	}
    }
    
    /**
     * Reloads the current label from page 1 with the given filter. Putting a new empty list under
     * the label also makes any reply still in flight for it fail the identity check and be
     * dropped. When labels are not loaded yet, the labels are fetched instead.
     */
    private void refreshPromotionList(int promotionType){
    	labelPromotionPageNumMap.put(currentStoreLabelId, 1);
    	labelPromotionListCountMap.put(currentStoreLabelId, 0);
    	if(storeLabelList != null && storeLabelList.size() != 0){
    		for(StoreLabel storeLabel : storeLabelList){
				// If the current id matches no label, only the page and total are reset and
				// nothing is requested.
				if(storeLabel.getTagId() == currentStoreLabelId){
					labelPromotionListMap.put(currentStoreLabelId, new SoftReference<List<SalePromotion>>(Waiter.getEmptyList()));
					promotionAdapter.list = null;
					promotionAdapter.notifyDataSetChanged();
					getPromotionListByLabel(storeLabel,promotionType);
					break;
				}	
			}
    	}else{
    		if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
    			progressDialog.setMessage("正在为您加载数据，请稍等...");
    			progressDialog.show();
    		}
    		getLabelsList();
    	}
    }
    
    /**
     * Resets coupon paging and swaps in a new empty list so getCouponList starts again from page
     * 1.
     */
    private void refreshCouponList(){
    	couponPageIndex = 1;
		couponCount = 0;
		couponList = Waiter.getEmptyList();//清空所有数据
		if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
			progressDialog.setMessage("正在为您加载数据，请稍等...");
			progressDialog.show();
		}
		getCouponList();
    }
    
    /**
     * Same reset as for coupons, with a toast saying a refresh is under way.
     */
    public void refreshChopCardList(){
    	chopCardPageIndex = 1;
		chopCardCount = 0;
		chopCardList = Waiter.getEmptyList();//清空所有数据
		Toast.makeText(StoreHomeActivity.this, R.string.refreshing, Toast.LENGTH_LONG).show();
		if(progressDialog != null && !progressDialog.isShowing() && this != null && !this.isFinishing()){
			progressDialog.setMessage("正在为您加载数据，请稍等...");
			progressDialog.show();
		}
		getChopCardList();
    }
    
    
    //加载数据更新时使用,隐藏刷新按钮,显示进度条
    private void startLoading(){
    	rightLoadBar.setVisibility(View.VISIBLE);
    	rightButton.setVisibility(View.INVISIBLE);
    }
    //加载数据完成,显示刷新按钮,隐藏进度条
    private void completeLoading(){
    	rightLoadBar.setVisibility(View.GONE);
    	rightButton.setVisibility(View.VISIBLE);
    	// The dialog is dismissed only if showing and the activity is not finishing.
    	if(progressDialog != null && progressDialog.isShowing() && 
    			this != null && !this.isFinishing()){
			progressDialog.dismiss();
		}
    }
    
    //滚动结束,设置选中视图的页索引
    private void setPageIndexView(int position){
    	labelPromotionSelectedIndex.put(currentStoreLabelId, position);
    	int totalCount = promotionGallery.getCount();
    	pageContent.setText("第"+(position+1)+"/"+totalCount);
    }
    
    //下面几个方法主要用于上拉更多 加载更多显示与隐藏、数据回滚
    private void showGetMoreLayout(){
    	getMoreLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Called after every load, success or not, so the footer is hidden and the gallery is told the
     * get-more load ended.
     */
    private void hiddenGetMoreLayout(MyGallery gallery){
    	getMoreLayout.setVisibility(View.GONE);
    	gallery.onGetMoreComplete();
    }
    /**
     * Undoes a get-more step but never goes below 1: page 3 becomes 2, page 1 stays 1. A label
     * with no entry is left alone.
     */
    private void rollbackPageForSalePromotion(Long tagId){
    	Integer page = labelPromotionPageNumMap.get(tagId);
    	if(page != null && page > 1){
			int pageNum = page;
			pageNum--;
			labelPromotionPageNumMap.put(tagId,pageNum);
		}
    }
    private void rollbackPageForCoupon(){
		if(couponPageIndex > 1){
			couponPageIndex--;	
		}
    }
    private void rollbackPageForChopCard(){
		if(chopCardPageIndex > 1){
			chopCardPageIndex--;
		}
    }
    
    //显示该门店下购物车内总数
    public void getShoppingCarCount(){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int count = msg.what;
				// A count of 0 or below hides the badge and resets its text to "0".
				if(count > 0){
					shoppingCarCountView.setVisibility(View.VISIBLE);
					shoppingCarCountView.setText(new Integer(count).toString());
				}else{
					shoppingCarCountView.setVisibility(View.INVISIBLE);
					shoppingCarCountView.setText("0");
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				int count = ShoppingCarService.getInstance().getShoppingCarCountByStore(storeMain.getStoreId(),
									StoreHomeActivity.this,StoreHomeActivity.this.getApplication());
				handler.sendEmptyMessage(count);
			}
		}.start();
	}
    
    /**
     * For request code 111 the chop card shown in the adapter's dialogObtained is fetched again
     * for the user, and the dialog is refreshed with the first card returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 111){
    		//重新获取已领取积卡的信息并刷新弹出框
    		if(progressDialog != null && this != null && !this.isFinishing()){
    			progressDialog.setMessage(getString(R.string.refreshing));
    			progressDialog.show();
    		}
    		new AsyncTask<Void,Void,Integer>(){
    			@Override
    			protected Integer doInBackground(Void... params) {
    				// The ids come from the card already shown in the dialog, so the reply
    				// replaces that same card.
    				String promotionId = chopCardAdapter.dialogObtained.chopCard.getChopcardId();
    				String taskId = chopCardAdapter.dialogObtained.chopCard.getTaskId();
    				return ChopCardService.getInstance().getUserChopCardByPromotionId(
    						promotionId, taskId, StoreHomeActivity.this,
    						StoreHomeActivity.this.getApplication());
    			}
				@Override
				protected void onPostExecute(Integer result) {
					if(progressDialog != null && progressDialog.isShowing()){
		    			progressDialog.dismiss();
		    		}
					// Like the list loader, the reply is read from the static
					// ChopCard.getChopcardList after a result of 0.
					if(result != null && result == 0){						
						List<ChopCard> chopCardList = ChopCard.getChopcardList();
						if(chopCardList != null && chopCardList.size() > 0){
							ChopCard chopCard = chopCardList.get(0);
							if(chopCard != null){
								chopCardAdapter.dialogObtained.chopCard = chopCard;
								chopCardAdapter.dialogObtained.setViewData();
								chopCardAdapter.dialogObtained.openSubCardView();
							}
						}
					}
				}
    		}.execute();
    	}
    }
	
    /**
     * Fields of the campaign filter bar shown on the promotion tab: a tap area with an arrow, a
     * total, and a sliding list of options with their counts.
     */
    private RelativeLayout sellCampaignFilterClickLayout;//显示箭头
    private TextView sellCampaignCountView;//显示的内容总结
    private LinearLayout sellCampaignLayout;//整体
    private LinearLayout sellCampaignSelectLayout;//显示可选择的内容
    private RelativeLayout sellCampaignSelectAllLayout;//包含全部的整体
    private RelativeLayout sellCampaignSelectDumpLayout;//包含甩卖的整体
    private TextView sellCampaignSelectDumpCountView;//显示甩卖总数
    private RelativeLayout sellCampaignSelectFlashLayout;//闪购
    private TextView sellCampaignSelectFlashCountView;//显示闪购总数
    private RelativeLayout sellCampaignSelectSpecialLayout;//特殊
    private TextView sellCampaignSelectSpecialCountView;//显示特殊总数
    private RelativeLayout sellCampaignSelectHeraldLayout;//预告
    private TextView sellCampaignSelectHeraldCountView;//显示预告总数
    private TextView productTabCountView;//显示商品总数
    private TextView couponTabCountView;//显示优惠总数
    private TextView chopCardTabCountView;//显示积卡总数
    
    /**
     * Campaign counts from the last successful request; reused when returning to the promotion
     * tab, passed to the grid screen, and read for announce requests.
     */
    private CampaignCountVO campaignCountVO;
    /**
     * Fetches the campaign counts for this store id and styles the filter bar once they arrive; a
     * null result changes nothing.
     */
    private void setSellCampaignFilterView(){
    	new AsyncTask<Long, Void, CampaignCountVO>(){
			@Override
			protected CampaignCountVO doInBackground(Long... params) {
				return PromotionService.getInstance().getSellCampaignCount(params[0], StoreHomeActivity.this.getApplication());
			}
			@Override
			protected void onPostExecute(CampaignCountVO result) {
				if(result != null){					
					campaignCountVO = result;
					setSellCampaignFilterViewStyle(result);
				}
			}
    	}.execute(storeMain.getStoreId());
    }
    /**
     * Shows the filter bar only when the total is above zero, starting with the option list
     * collapsed. The "all" option always gets type 0; each other option gets its click listener
     * only when its count is above zero, otherwise it just shows "0". With a null or zero total
     * the views are left as they are.
     */
    private void setSellCampaignFilterViewStyle(CampaignCountVO result){
    	Integer totalCount = result.getTotal();
		Integer dumpCount = result.getDump();
		Integer flashCount = result.getFlash();
		Integer specialCount = result.getSpecial();
		Integer announceCount = result.getAnnounce();				
		if(totalCount != null && totalCount > 0){					
			sellCampaignLayout.setVisibility(View.VISIBLE);
			sellCampaignSelectLayout.setVisibility(View.GONE);
			sellCampaignCountView.setText(totalCount.toString());
			sellCampaignFilterClickLayout.setVisibility(View.VISIBLE);
			sellCampaignFilterClickLayout.setOnClickListener(filterLayoutShowFlagListener);
			sellCampaignSelectAllLayout.setOnClickListener(new PromotionTypeClickListener(0));
			//甩卖
			if(dumpCount != null && dumpCount > 0){					
				sellCampaignSelectDumpCountView.setText(dumpCount.toString());
				sellCampaignSelectDumpLayout.setOnClickListener(new PromotionTypeClickListener(1));
			}else{
				sellCampaignSelectDumpCountView.setText("0");
			}
			//闪购
			if(flashCount != null && flashCount > 0){					
				sellCampaignSelectFlashCountView.setText(flashCount.toString());
				sellCampaignSelectFlashLayout.setOnClickListener(new PromotionTypeClickListener(2));
			}else{
				sellCampaignSelectFlashCountView.setText("0");
			}
			//特殊
			if(specialCount != null && specialCount > 0){					
				sellCampaignSelectSpecialCountView.setText(specialCount.toString());
				sellCampaignSelectSpecialLayout.setOnClickListener(new PromotionTypeClickListener(3));
			}else{
				sellCampaignSelectSpecialCountView.setText("0");
			}		
			//预告
			if(announceCount != null && announceCount > 0){					
				sellCampaignSelectHeraldCountView.setText(announceCount.toString());
				sellCampaignSelectHeraldLayout.setOnClickListener(new PromotionTypeClickListener(4));
			}else{
				sellCampaignSelectHeraldCountView.setText("0");
			}
		}
    }
    /**
     * Applies one campaign type to the "全部" label: it empties that label's cached list, highlights
     * the option, selects label 0, reloads if "全部" was already current, and collapses the option
     * list.
     */
    protected class PromotionTypeClickListener implements View.OnClickListener{  
    	public int promotionType;//活动类型
    	protected PromotionTypeClickListener(int promotionType) {  
			this.promotionType = promotionType;  
    	}  
		public void onClick(View v) {
			currentPromotionType = promotionType;
			// A new empty list under -1 also makes any reply still in flight for "全部" fail the
			// identity check and be dropped.
			labelPromotionListMap.put(-1L, new SoftReference<List<SalePromotion>>(Waiter.getEmptyList()));//将promotionList置为空
			setFilterSelectBg(promotionType);
			if(labelGallery.getCount() >= 0){
				labelGallery.setSelection(0);
			}
			currentPromotionType = promotionType;
			// When another label was selected, moving to label 0 fires the label listener, which
			// keeps the type because position 0 skips the reset and finds the emptied list, so it
			// loads itself.
			if(currentStoreLabelId.longValue() == -1L){
				refreshPromotionList(promotionType);
			}//否则由类别选择事件加载全部类别
			if(sellCampaignSelectLayout.getVisibility() == View.VISIBLE){
				showHiddenSellCampaignFilter(false);
			}
		}
    }
    
    /**
     * true slides the option list in and turns the arrow to cuxiao_l; false slides it out and
     * turns it to cuxiao_r.
     */
    private void showHiddenSellCampaignFilter(boolean flag){//显示或隐藏打折筛选列表
    	if(flag){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_right_show);
			sellCampaignSelectLayout.startAnimation(animation);//开启进入动画
			sellCampaignFilterClickLayout.setBackgroundResource(R.drawable.cuxiao_l);
			sellCampaignSelectLayout.setVisibility(View.VISIBLE);
		}else{
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_left_hidden);
			sellCampaignSelectLayout.startAnimation(animation);//开启退出动画
			sellCampaignFilterClickLayout.setBackgroundResource(R.drawable.cuxiao_r);
			sellCampaignSelectLayout.setVisibility(View.GONE);
		}	
    }
    /**
     * All four options are reset to the base colour first, then only the chosen one is
     * highlighted; type 0 leaves none highlighted.
     */
    private void setFilterSelectBg(int promotionType){
    	sellCampaignSelectDumpLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		sellCampaignSelectFlashLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		sellCampaignSelectSpecialLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		sellCampaignSelectHeraldLayout.setBackgroundColor(getResources().getColor(R.color.orange_ff8400));
		switch(promotionType){
		case 1:
			sellCampaignSelectDumpLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 2:
			sellCampaignSelectFlashLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 3:
			sellCampaignSelectSpecialLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		case 4:
			sellCampaignSelectHeraldLayout.setBackgroundColor(getResources().getColor(R.color.orange_ffb300));
			break;
		}
    }
    
    /**
     * Public and static, so code outside this instance can set it; onResume reads it, clears it
     * and reloads the visible tab.
     */
    public static boolean isRefresh = false;//是否需要刷新
    
    /**
     * Fetches fresh content counts for the tab badges; a null result is stored as well but leaves
     * the badge texts unchanged.
     */
    private void selectStoreAllContentCount(){
    	new AsyncTask<Void,Void,StoreAllContentCount>(){
			@Override
			protected StoreAllContentCount doInBackground(Void... params) {
				return StoreService.getInstance().getStoreAllContentCount(
						storeMain.getBrandUserId(), 
						storeMain.getStoreId(),
						StoreHomeActivity.this.getApplication());
			}
			@Override
			protected void onPostExecute(StoreAllContentCount result) {
				setTabCount(result);
			}
    	}.execute();
    }
    
    /**
     * Also replaces storeAllContentCount. Each count above 99 is shown as "N" so the badge stays
     * short: 150 shows "N", 42 shows "42". A null count leaves its badge as it was.
     */
    private void setTabCount(StoreAllContentCount contentCount){
    	storeAllContentCount = contentCount;
    	if(storeAllContentCount != null){
    		Integer salePromotionCount = storeAllContentCount.getSalePromotionCount();
	    	Integer couponCount = storeAllContentCount.getCouponCount();
	    	Integer chopCardCount = storeAllContentCount.getChopCardCount();
	    	if(salePromotionCount != null){
	    		if(salePromotionCount > 99){
	    			productTabCountView.setText("N");//对应数字文字
	    		}else{
	    			productTabCountView.setText(salePromotionCount.toString());
	    		}
	    	}
	    	if(couponCount != null){
	    		if(couponCount > 99){
	    			couponTabCountView.setText("N");//对应数字文字
	    		}else{
	    			couponTabCountView.setText(couponCount.toString());
	    		}
	    	}
	    	if(chopCardCount != null){
	    		if(chopCardCount > 99){
	    			chopCardTabCountView.setText("N");//对应数字文字
	    		}else{
	    			chopCardTabCountView.setText(chopCardCount.toString());
	    		}
	    	}
    	}
    }
    
    
    /**
     * Tapping the filter arrow toggles the option list between shown and hidden.
     */
    View.OnClickListener filterLayoutShowFlagListener = new View.OnClickListener(){
		public void onClick(View v) {			
			if(sellCampaignSelectLayout.getVisibility() == View.GONE){//如果不可见显示可见
				showHiddenSellCampaignFilter(true);
			}else{
				showHiddenSellCampaignFilter(false);
			}
		}
    };
}
