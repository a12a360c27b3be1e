/*
 * Builds a full-width popup for one sales promotion, with a swipeable page per shown product
 * inside a ScrollLayout, and wires its buy, point-exchange, cart, quantity and share controls. The
 * constructor maps the promotion type to a display mode, then setViewData dispatches to one page
 * builder. Each builder inflates the same item layout, fills it and submits a pool task whose
 * result a ShowDescHandler applies on the UI thread. The fields currentProduct, currentSoldAttr,
 * currentAttrIndex and currentKindId carry the selection from page building into the listeners.
 * Buy and exchange end in ensureOrder, which opens the order screen when the market service call
 * succeeds.
 */
package com.drarolia.android.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.ImageUtil;
import com.drarolia.android.common.ThreadPoolHelper;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.OrderProductListEntity;
import com.drarolia.android.entity.Product;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.entity.SoldAttribute;
import com.drarolia.android.entity.StoreMain;
import com.drarolia.android.service.AccountService;
import com.drarolia.android.service.MarketService;
import com.drarolia.android.service.PromotionService;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.vo.AddShoppingCarVO;
import com.drarolia.android.vo.GetOrderProductListVO;
import com.drarolia.android.vo.PromotionProductDetailVO;
import com.drarolia.android.widget.ScrollLayout;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class SalePromotionDialogFront implements Serializable{
	/**
	 * Holds the instance built by the most recent constructor call; each new construction
	 * overwrites it. getThisDialog hands it out, and the public setters and
	 * changeTicketBusinessAttrInfoShow are the members this class offers for use through it.
	 */
	private static SalePromotionDialogFront thisDialog;
	/**
	 *  显示方式，由活动类型决定，对应showStatus
	 *  普通商品（100）
	 *  多规格商品（101、102、103），按是否打包购买区分
	 *  卡业务（110）
	 *  票务业务（120）
	 *  非卖品（199）
	 */
	/*
	 * 普通商品（100）
	 */
	private static final int SHOW_STATUS_NORMAL = 0;
	/*
	 * 打包购买（101、102、103 且需打包购买）
	 */
	private static final int SHOW_STATUS_PACKAGESALE = 1;
	/*
	 * 多商品（101、102、103 且不需打包购买）
	 */
	private static final int SHOW_STATUS_MULTIPSALE = 2;
	/*
	 * 非卖品（199）， 只是显示营销信息
	 */
	private static final int SHOW_STATUS_NOSELL = 3;
	/*
	 * 卡业务（110）， 发售
	 */
	private static final int SHOW_STATUS_CARBUSINESS_PROMOTION = 4;
	
	/*
	 * 票务业务（120）
	 */
	private static final int SHOW_STATUS_TICKETBUSINESS_PROMOTION = 5;
	
	/**
	 * Display mode chosen in initDialog from the promotion type. It stays 0, the normal mode, for
	 * any type code not listed there. setViewData, setStoreCardInfoLayout and ensureOrder all read
	 * it, and ensureOrder passes it on to the order screen.
	 */
	private int showStatus = 0;
	
	/**
	 * Index into currentSoldAttr's attribute list. setTicketBusinessPromotion treats 0 as the
	 * first entry, and ensureOrderForNormalSale reads the same index to pick the attribute whose
	 * ids are ordered.
	 */
	private int currentAttrIndex = 0;//当前展示的票务属性
	
	private SalePromotion promotion;
	/**
	 * Stays null when the constructor gets a null promotion, which is why show checks it before
	 * showing.
	 */
	private Dialog myDialog;
	private ImageView closeView;
	
	private Context context;
	private StoreHomeActivity storeHomeActivity;
	private PromotionGridActivity promotionGridActivity;
	private AsyncImageLoader imageLoader;
	private ScrollLayout scrollLayout;
	private ProgressDialog progress;
	private ExecutorService executor;
	private LayoutInflater inflater;
	/**
	 * Store data used for the cart request ids, the analytics paths and the order screen extra;
	 * every buy, exchange and cart click dereferences it.
	 */
	private StoreMain storeMain;
	/**
	 * Product the single-page listeners act on. setInitProductContent and
	 * setTicketBusinessProductContent set it, and the normal plus, minus, buy and cart listeners
	 * read it at click time, so a later kind pick redirects them.
	 */
	private Product currentProduct;
	private SoldAttribute currentSoldAttr;
	/**
	 * Product id last loaded by setInitProductContent; DialogKindAdapter compares against it to
	 * grey out the kind that is already shown.
	 */
	private Long currentKindId;
	private Application application;
	/**
	 * Created on each share tap and kept in a field so the share task's onPostExecute can send the
	 * request through it after the thumbnail download finishes.
	 */
	private IWXAPI weiXinAPI;
	
	/**
	 * Stores the host activities and data, takes the shared thread pool and prepares the progress
	 * dialog before any page is built, because the order paths show it. Either host activity may
	 * be null; the dismiss listener checks both.
	 */
	public SalePromotionDialogFront(Context context,StoreHomeActivity storeHomeActivity,PromotionGridActivity promotionGridActivity,
									SalePromotion promotion, AsyncImageLoader imageLoader, StoreMain storeMain,Application application){
		thisDialog = this;
		this.context = context;
		this.application = application;
		this.promotion = promotion;
		this.imageLoader = imageLoader;
		this.storeMain = storeMain;	
		this.storeHomeActivity = storeHomeActivity;	
		this.promotionGridActivity = promotionGridActivity;
		this.executor = ThreadPoolHelper.getInstance().getPool();
		this.inflater = LayoutInflater.from(context);
		// Shared by all order paths: the ensureOrderFor methods show it and ensureOrder's
		// onPostExecute dismisses it. It cannot be cancelled by back or by an outside touch, so
		// the user waits for the order call to return.
		progress = new ProgressDialog(context);
		progress.setTitle(R.string.loading);
		progress.setMessage(context.getString(R.string.please_wait));
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		// initDialog must run before setViewData, because it creates scrollLayout and sets
		// showStatus, and setViewData needs both. With a null promotion neither runs and only the
		// toast appears.
		if(promotion!=null){
			initDialog();
			setViewData();
		}else{
			Toast.makeText(context, "当前页面数据有误，请稍后再试哦", Toast.LENGTH_SHORT).show();
		}		
	}	
	
	/**
	 * Creates the dialog window, finds the close button and the scroll container, and maps the
	 * promotion type to showStatus. Type codes 101 to 103 split on the show type: 1 gives package
	 * mode and any other value gives multi-product mode. For example, type 102 with show type 0
	 * becomes SHOW_STATUS_MULTIPSALE. An unlisted type code leaves showStatus at the normal mode.
	 */
	private void initDialog(){
		myDialog = new Dialog(context,R.style.dialog);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
		// The full-screen flag, match-parent width and wrap-content height make the popup span the
		// screen width while its height follows the page content.
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);		
		myDialog.setContentView(R.layout.sale_promotion_dialog_front);
		myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);  
		// Closing the popup asks whichever host activity is present to reload its cart count,
		// since the buttons inside may have added items.
		myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(storeHomeActivity!=null){
					storeHomeActivity.getShoppingCarCount();
				}	
				if(promotionGridActivity!=null){
					promotionGridActivity.getShoppingCarCount();
				}	
			}
		});
		closeView = (ImageView)myDialog.findViewById(R.id.sale_promotion_dialog_front_close_img);
		scrollLayout = (ScrollLayout)myDialog.findViewById(R.id.sale_promotion_dialog_front_scroll_layout);
		closeView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				myDialog.dismiss();			
			}
		});	
		int promotionType = promotion.getPromotionType();
		int isPackageSale = promotion.getShowType();
		if (promotionType == 100){
		    showStatus = SHOW_STATUS_NORMAL;
		}else if(promotionType == 101||promotionType == 102||promotionType == 103){
			showStatus = isPackageSale==1?SHOW_STATUS_PACKAGESALE:SHOW_STATUS_MULTIPSALE;
		}
		else if(promotionType == 110){
			showStatus = SHOW_STATUS_CARBUSINESS_PROMOTION;
		}else if(promotionType == 120){
			showStatus = SHOW_STATUS_TICKETBUSINESS_PROMOTION;
		}else if(promotionType == 199){
			showStatus = SHOW_STATUS_NOSELL;
		}
	}
	
	/**
	 * Card business (110) reuses the normal single-page builder; the card block is switched on
	 * later by setStoreCardInfoLayout, which checks showStatus. After the builder has added its
	 * pages, the scroll layout is reset to page 0 so the first product is in view.
	 */
	private void setViewData(){
		switch(showStatus){
		case SHOW_STATUS_NORMAL:
			showNormalSalePromotion();
			break;
		case SHOW_STATUS_PACKAGESALE:
			showPackageSalePromotion();
			break;
		case SHOW_STATUS_MULTIPSALE:
			showMultiProductSalePromotion();
			break;
		case SHOW_STATUS_NOSELL:
			showNoSellPromotion();
			break;
		case SHOW_STATUS_CARBUSINESS_PROMOTION:
			showNormalSalePromotion();
			break;	
		case SHOW_STATUS_TICKETBUSINESS_PROMOTION:
			setTicketBusinessPromotion();
			break;	
		}	
		scrollLayout.setDefaultScreen(0);
	}
	
	/**
	 * Shows one page for the promotion's main product, which is the first entry whose isMain is 1,
	 * or else the first entry. With more than one product, the kind label and the kind row both
	 * open a chooser listing all products, and a pick reloads this same page. The buy, exchange
	 * and cart buttons read currentProduct at click time. Nothing is added to the scroll layout
	 * when the product list is null or empty.
	 */
	private void showNormalSalePromotion(){
		View productView = inflater.inflate(R.layout.salepromotion_product_item, null);
	
		ImageView  toLeftView= (ImageView)productView.findViewById(R.id.salepromotion_product_item_toleft_img);
		ImageView toRightView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_toright_img);
	
		TextView productNameView = (TextView)productView.findViewById(R.id.salepromotion_product_item_productname);
		ImageView productImageView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_productimg);
		TextView topProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text);
		Button topBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buybutton_top);
		Button topExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_exchangebutton_top);
		Button topAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_addshoppingcar_top);
		
		TextView unitPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice);
		TextView unitPriceStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice_xdb);
		TextView marketPriceLabelView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice_label);
		TextView marketPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice);
		TextView promotionExplainView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_explain_text);
		TextView eticketUseDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_usedate_text);
		TextView promotionAddressView = (TextView)productView.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
		TextView canBuyDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_canbuydate);
		TextView promotionSellNumDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_selldesc);
		RelativeLayout toMoreDetailLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_productdetail_layout);
		TextView isPackageSaleView = (TextView)productView.findViewById(R.id.salepromotion_product_item_ispackagesale);
		RelativeLayout kindLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_product_kind_layout);
		TextView bottomProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text_bottom);
		TextView productKindDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_desc_text);
		
		ImageView minusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img);
		ImageView plusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img);
		TextView totalNumView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text);
		TextView totalPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_price_text);
		TextView totalStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text);
		
		Button bottomBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_buybutton);
		Button bottomExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_exchangebutton);
		Button bottomAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton);
		Button shareWeiXinButton = (Button)productView.findViewById(R.id.salepromotion_product_item_share_weixin);
		List<Product> productList = promotion.getProductList();
		if(productList!=null&&productList.size()>0){//一个活动可能不止一个商品，优先取主商品，否则取第一个
			Product mainProduct = null;
			for(Product tempProduct:productList){
				if(tempProduct!=null&&tempProduct.getIsMain()!=null&&tempProduct.getIsMain().intValue()==1){
					mainProduct = tempProduct;
					break;
				}
			}
			if(mainProduct==null){
				mainProduct = productList.get(0);
			}	
			
			// Runs for every mode that uses this builder, but fills the card block only when
			// showStatus is card business.
			setStoreCardInfoLayout(productView,mainProduct);
			//多属性，绑定事件
		    if(productList.size()==1){
				
				// Visibility is set before setInitProductContent runs, because that method writes
				// the kind texts only while the top kind label is visible; a single product leaves
				// them unwritten.
				topProductKindView.setVisibility(View.GONE);//只有一个商品，则不显示规格选择
				kindLayout.setVisibility(View.GONE);
			}else{//多属性，必须加点击事件
				topProductKindView.setVisibility(View.VISIBLE);
				kindLayout.setVisibility(View.VISIBLE);
				topProductKindView.setOnClickListener(new KindButtonListener(productImageView,
						productNameView, unitPriceView, unitPriceStarryPointView,
						marketPriceLabelView, marketPriceView, eticketUseDateView,
						topProductKindView,bottomProductKindView,productKindDescView,totalNumView,totalPriceView,totalStarryPointView));
			    kindLayout.setOnClickListener(new KindButtonListener(productImageView,
						productNameView, unitPriceView, unitPriceStarryPointView,
						marketPriceLabelView, marketPriceView, eticketUseDateView,
						topProductKindView,bottomProductKindView,productKindDescView,totalNumView,totalPriceView,totalStarryPointView));
			}
			toLeftView.setVisibility(View.INVISIBLE);//单商品，不显示箭头
			toRightView.setVisibility(View.INVISIBLE);
			//初始化界面内容
			setInitProductContent(mainProduct, false, productImageView, productNameView, unitPriceView, unitPriceStarryPointView,
					marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
			// Fills the explanation, buy window, package hint and sales text, which come from the
			// promotion and so read the same on every page.
			setPromotionContext(promotionExplainView, canBuyDateView, isPackageSaleView,promotionSellNumDescView);
			// false selects the non-ticket branch of ensureOrderForNormalSale, which orders with
			// currentProduct's ids.
			topBuyButton.setOnClickListener(new NormalBuyButtonListener(totalNumView,false));
			bottomBuyButton.setOnClickListener(new NormalBuyButtonListener(totalNumView,false));
			topExchangeButton.setOnClickListener(new NormalExchangeButtonListener(totalNumView,false));
			bottomExchangeButton.setOnClickListener(new NormalExchangeButtonListener(totalNumView,false));
			
			topAddShoppingCarButton.setOnClickListener(new NormalAddShoppingCarListener(totalNumView));	
			bottomAddShoppingCarButton.setOnClickListener(new NormalAddShoppingCarListener(totalNumView));	
			
			minusNumView.setOnClickListener(new NormalMinusButtonListener(totalNumView,totalPriceView, totalStarryPointView));			
			plusNumView.setOnClickListener(new NormalPlusButtonListener(totalNumView,totalPriceView, totalStarryPointView));
			
			// currentProduct is read now, not at click time. setInitProductContent has just set it
			// to the main product, so this page shares the main product even after a kind pick.
			shareWeiXinButton.setOnClickListener(new ShareWeiXinListener(currentProduct));		
			// The page is added before its detail arrives; the handler later fills the address
			// text and reveals the detail link on this page's own views.
			scrollLayout.addView(productView);
			final Product product = mainProduct;
			final ShowDescHandler showDescHandler = new ShowDescHandler(toMoreDetailLayout, promotionAddressView);
			// submit needs only a Runnable, so this Thread object is never started; a pool worker
			// calls its run method. The Handler created above binds to the looper of the thread
			// that built the page, so handleMessage touches the views on that thread. The result
			// and the promotion product id travel in a Bundle.
			executor.submit(new Thread(){
				public void run(){
					PromotionProductDetailVO resultVO = PromotionService.getInstance().getPromotionProductDetail(promotion, product, application);
					Message msg = showDescHandler.obtainMessage();  
					Bundle data = new Bundle();
					data.putSerializable("promotion_product_detail", resultVO);
					data.putString("promotion_product_id", product.getPromotionProductId());
					msg.setData(data);
					showDescHandler.sendMessage(msg);
				}
			});
		}
	}
	
	/*
	 * 票务业务营销活动
	 */
	private void setTicketBusinessPromotion(){
		// Builds the single page for a ticket promotion (120). Prices and kind text come from a
		// sold attribute, not from the product: currentSoldAttr if one is set, else the first in
		// the promotion's list, and within it the entry at currentAttrIndex. The kind row opens
		// TicketBusinessAttrChoiceActivity instead of an in-dialog chooser.
		// changeTicketBusinessAttrInfoShow calls this again, and each call inflates a fresh page.
		View productView = inflater.inflate(R.layout.salepromotion_product_item, null);
		
		ImageView  toLeftView= (ImageView)productView.findViewById(R.id.salepromotion_product_item_toleft_img);
		ImageView toRightView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_toright_img);
	
		TextView productNameView = (TextView)productView.findViewById(R.id.salepromotion_product_item_productname);
		ImageView productImageView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_productimg);
		TextView topProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text);
		Button topBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buybutton_top);
		Button topExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_exchangebutton_top);
		Button topAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_addshoppingcar_top);
		
		TextView unitPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice);
		TextView unitPriceStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice_xdb);
		TextView marketPriceLabelView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice_label);
		TextView marketPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice);
		TextView promotionExplainView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_explain_text);
		TextView eticketUseDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_usedate_text);
		TextView promotionAddressView = (TextView)productView.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
		TextView canBuyDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_canbuydate);
		TextView promotionSellNumDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_selldesc);
		RelativeLayout toMoreDetailLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_productdetail_layout);
		TextView isPackageSaleView = (TextView)productView.findViewById(R.id.salepromotion_product_item_ispackagesale);
		RelativeLayout kindLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_product_kind_layout);
		TextView bottomProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text_bottom);
		TextView productKindDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_desc_text);
		
		ImageView minusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img);
		ImageView plusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img);
		TextView totalNumView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text);
		TextView totalPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_price_text);
		TextView totalStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text);
		
		Button bottomBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_buybutton);
		Button bottomExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_exchangebutton);
		Button bottomAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton);
		Button shareWeiXinButton = (Button)productView.findViewById(R.id.salepromotion_product_item_share_weixin);
		
		List<Product> productList = promotion.getProductList();//也许有多个活动商品，取其中一个
		if(productList!=null&&productList.size()>0){
			Product mainProduct = null;
			for(Product tempProduct:productList){
				if(tempProduct!=null&&tempProduct.getIsMain()!=null&&tempProduct.getIsMain().intValue()==1){
					mainProduct = tempProduct;
					break;
				}
			}
			if(mainProduct==null){
				mainProduct = productList.get(0);
			}
			// Without sold attributes, the kind views keep their layout visibility and no
			// attribute content is written, so prices, totals and currentProduct stay as they
			// were.
			if(promotion.getSoldAttrList()!=null&&promotion.getSoldAttrList().size()>0){//有属性时才显示规格信息
				topProductKindView.setVisibility(View.VISIBLE);
				kindLayout.setVisibility(View.VISIBLE);
				SoldAttribute soldAttr = null;
				if(currentSoldAttr==null){//尚未选择属性时取第一个
					soldAttr = promotion.getSoldAttrList().get(0);
				}else{
					soldAttr = currentSoldAttr;
				}
				// This is the same as taking currentAttrIndex directly. An index past the
				// attribute list is tolerated later, where setTicketBusinessProductContent skips
				// the price fill.
				int attrIndex  = 0;//默认在第一个属性中
				if(currentAttrIndex!=0){//若是从其它位置回来，改变到新值
					attrIndex = currentAttrIndex;
				}
				topProductKindView.setOnClickListener(new TicketBusinessTypeChoiceListener());//打开一个新的页面，选择规格
				kindLayout.setOnClickListener(new TicketBusinessTypeChoiceListener());
				//设置商品信息
				setTicketBusinessProductContent(mainProduct, soldAttr, attrIndex, productImageView
						, productNameView, unitPriceView, unitPriceStarryPointView,
						marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
			}
			toLeftView.setVisibility(View.INVISIBLE);//单商品，不显示箭头
			toRightView.setVisibility(View.INVISIBLE);
			setPromotionContext(promotionExplainView, canBuyDateView, isPackageSaleView,promotionSellNumDescView);
			// true makes ensureOrderForNormalSale take the ids from the selected sold attribute
			// rather than from currentProduct.
			topBuyButton.setOnClickListener(new NormalBuyButtonListener(totalNumView,true));
			bottomBuyButton.setOnClickListener(new NormalBuyButtonListener(totalNumView,true));
			topExchangeButton.setOnClickListener(new NormalExchangeButtonListener(totalNumView,true));
			bottomExchangeButton.setOnClickListener(new NormalExchangeButtonListener(totalNumView,true));	
			// The cart listener still reads currentProduct, which setTicketBusinessProductContent
			// points at the product that matches the chosen attribute.
			topAddShoppingCarButton.setOnClickListener(new NormalAddShoppingCarListener(totalNumView));	
			bottomAddShoppingCarButton.setOnClickListener(new NormalAddShoppingCarListener(totalNumView));	
			minusNumView.setOnClickListener(new NormalMinusButtonListener(totalNumView,totalPriceView, totalStarryPointView));			
			plusNumView.setOnClickListener(new NormalPlusButtonListener(totalNumView,totalPriceView, totalStarryPointView));
			// Captures currentProduct as it stands after the attribute fill. When there are no
			// sold attributes it may still be null, and the share listener then ignores taps.
			shareWeiXinButton.setOnClickListener(new ShareWeiXinListener(currentProduct));		
			scrollLayout.addView(productView);
			final Product product = mainProduct;
			final ShowDescHandler showDescHandler = new ShowDescHandler(toMoreDetailLayout, promotionAddressView);
			executor.submit(new Thread(){
				public void run(){
					PromotionProductDetailVO resultVO = PromotionService.getInstance().getPromotionProductDetail(promotion, product, application);
					Message msg = showDescHandler.obtainMessage();  
					Bundle data = new Bundle();
					data.putSerializable("promotion_product_detail", resultVO);
					data.putString("promotion_product_id", product.getPromotionProductId());
					msg.setData(data);
					showDescHandler.sendMessage(msg);
				}
			});
		}	
	}
	
	/*
	 * 改变票务属性后，改变商品显示
	 */
	public void changeTicketBusinessAttrInfoShow(){
		// Rebuilds the ticket page from whatever currentSoldAttr and currentAttrIndex hold, so set
		// them through the public setters first. Removing all views drops the old page, and the
		// rebuild also submits a fresh detail fetch.
		scrollLayout.removeAllViews();
		setTicketBusinessPromotion();
	}
	
	/**
	 * Fills the card block only in card-business mode and hides it otherwise. The card type picks
	 * the starting value that shows: 0 hides both money and times, 1 shows the initial money
	 * through AppTools.formatMoneyFloat with the yuan unit, and 2 shows the initial count with the
	 * times unit. A null or other card type leaves both rows at their layout visibility. The type
	 * text and validity are written in every card case.
	 */
	private void setStoreCardInfoLayout(View productView,Product product){
		LinearLayout storeCardInfoLayout = (LinearLayout)productView.findViewById(R.id.salepromotion_product_item_storecard_info_layout);
		if(showStatus == SHOW_STATUS_CARBUSINESS_PROMOTION){//卡业务，显示特定信息
			storeCardInfoLayout.setVisibility(View.VISIBLE);
			View storeCardInfoView = productView.findViewById(R.id.salepromotion_product_item_storecard_info_view);
			TextView cardTypeView = (TextView)storeCardInfoView.findViewById(R.id.storecard_info_layout_cardtype);
			TextView initMoneyView = (TextView)storeCardInfoView.findViewById(R.id.storecard_info_layout_initmoney);
			TextView initTimesView = (TextView)storeCardInfoView.findViewById(R.id.storecard_info_layout_inittimes);
			TextView deadlineView = (TextView)storeCardInfoView.findViewById(R.id.storecard_info_layout_deadline);
			cardTypeView.setText(new StringBuilder(context.getString(R.string.type_label))
								.append(product.getCardTypeDesc()).toString());
			if(product.getCardType()!=null){
				switch(product.getCardType()){
				case 0:{
					initMoneyView.setVisibility(View.GONE);
					initTimesView.setVisibility(View.GONE);
					break;
				}
				case 1:{
					initMoneyView.setVisibility(View.VISIBLE);
					initTimesView.setVisibility(View.GONE);
					initMoneyView.setText(new StringBuilder(context.getString(R.string.init_money))
								.append(AppTools.formatMoneyFloat(product.getInitMoney())).append(context.getString(R.string.yuan)).toString());
					break;
				}
				case 2:{
					initMoneyView.setVisibility(View.GONE);
					initTimesView.setVisibility(View.VISIBLE);
					initTimesView.setText(new StringBuilder(context.getString(R.string.init_times))
								.append(product.getInitCount()).append(context.getString(R.string.unit_times)).toString());
					break;
				}
				}
			}					
			deadlineView.setText(new StringBuilder(context.getString(R.string.useful_life))
								.append(product.getValidity()).toString());
		}else{
			storeCardInfoLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化商品内容、规格，主要用于多规格
	 * @param product
	 * @param isPackageSale
	 * @param productImageView
	 * @param productNameView
	 * @param unitPriceView
	 * @param unitPriceStarryPointView
	 * @param marketPriceLabelView
	 * @param marketPriceView
	 * @param eticketUseDateView
	 * @param topProductKindView
	 * @param bottomProductKindView
	 * @param productKindDescView
	 * @param totalNumView
	 * @param totalPriceView
	 * @param totalStarryPointView
	 */
	private void setInitProductContent(Product product,boolean isPackageSale,ImageView productImageView,  
			TextView productNameView, TextView unitPriceView,TextView unitPriceStarryPointView,
			TextView marketPriceLabelView, TextView marketPriceView,
			TextView eticketUseDateView, TextView topProductKindView,TextView bottomProductKindView,
			TextView productKindDescView,TextView totalNumView,TextView totalPriceView,TextView totalStarryPointView){	
		//记录当前商品
		currentKindId = product.getProductId();
		// Fills one page for product and records it in currentKindId and currentProduct. In
		// package mode, the name gets the product's minimum count appended, price and quantity
		// come from the promotion, and the market price shows a dash; otherwise they come from the
		// product. The starting quantity is the min buy when above 0, else 1. For example, min buy
		// 3 at price 10 shows 3 and whatever total getTotalPrice gives for 3 and 10.
		currentProduct = product;
		setProductImage(product.getImageBig(), productImageView);
		if(isPackageSale){//多商品的打包出售
			productNameView.setText(new StringBuilder(String.valueOf(product.getProductName())).append("\t(")
								  .append(product.getMinBuy()).append("份)").toString());
			unitPriceView.setText("￥ \t" + promotion.getSellPrice());
			unitPriceStarryPointView.setText("(" + AppTools.rmbToStarryPoint(promotion.getSellPrice())
										+ context.getString(R.string.xdb) + ")");			
			marketPriceView.setText("-");//多商品打包出售，没有市场价
			//初始化购买数量
			int buyNum = 1;
			if(promotion.getMinBuy()!=null&&promotion.getMinBuy().intValue()>0){
				totalNumView.setText(promotion.getMinBuy().toString());
				buyNum = promotion.getMinBuy();
			}else{
				totalNumView.setText("1");
			}
			Float totalPrice = AppTools.getTotalPrice(buyNum, promotion.getSellPrice());
			totalPriceView.setText(new StringBuilder(totalPrice.toString()).append(context.getString(R.string.yuan)).toString());
			totalStarryPointView.setText(new StringBuilder(String.valueOf(AppTools.rmbToStarryPoint(totalPrice))).append(context.getString(R.string.xdb)).toString());
		}else{
			productNameView.setText(product.getProductName());
			unitPriceView.setText("￥ \t" + product.getPrice());
			unitPriceStarryPointView.setText("(" + AppTools.rmbToStarryPoint(product.getPrice())
					+ context.getString(R.string.xdb) + ")");
			// The market price row is hidden when it equals the selling price, compared as floats.
			// Both prices are unboxed here, so both must be non-null.
			if(product.getPrice().floatValue()==product.getMarketPrice().floatValue()){
				marketPriceLabelView.setVisibility(View.INVISIBLE);
				marketPriceView.setVisibility(View.INVISIBLE);
			}else{
				marketPriceLabelView.setVisibility(View.VISIBLE);
				marketPriceView.setVisibility(View.VISIBLE);
				marketPriceView.setText(product.getMarketPrice() + context.getString(R.string.yuan));	
			}				
			//初始化购买数量
			int buyNum = 1;
			if(product.getMinBuy()!=null&&product.getMinBuy().intValue()>0){
				totalNumView.setText(product.getMinBuy().toString());
				buyNum = product.getMinBuy();
			}else{
				totalNumView.setText("1");
			}
			Float totalPrice = AppTools.getTotalPrice(buyNum, product.getPrice());
			totalPriceView.setText(new StringBuilder(totalPrice.toString()).append(context.getString(R.string.yuan)).toString());
			totalStarryPointView.setText(new StringBuilder(String.valueOf(AppTools.rmbToStarryPoint(totalPrice))).append(context.getString(R.string.xdb)).toString());	
		}
		// The use text starts with the validity, then adds the week text and the time text, each
		// on its own line and only when non-blank.
		StringBuffer eticketUseDesc = new StringBuffer();
		eticketUseDesc.append(product.getValidity());//有效期
		if(product.getEticketUseWeekDesc()!=null&&!"".equals(product.getEticketUseWeekDesc().trim())){
			eticketUseDesc.append("\n" + (product.getEticketUseWeekDesc()));
		}
		if(product.getEticketUseTimeDesc()!=null&&!"".equals(product.getEticketUseTimeDesc().trim())){
			eticketUseDesc.append("\n" + (product.getEticketUseTimeDesc()));
		}
		eticketUseDateView.setText(eticketUseDesc);
		if(topProductKindView.getVisibility()==View.VISIBLE){//显示规格时，填入规格信息
			topProductKindView.setText(product.getAttri());
			bottomProductKindView.setText(product.getAttri());
			productKindDescView.setText(product.getAttriDesc());
		}		
	}
	
	/**
	 * Fills the ticket page from soldAttr and the attribute at attrIndex, and records all three as
	 * current. When the index is inside the list, currentProduct switches to the promotion product
	 * whose promotion product id matches the attribute's; the loop does not stop at the first
	 * match, so the last one wins. The unit price and totals then use the attribute's price. The
	 * attribute's time name becomes the use text and, while the kind label is visible, all three
	 * kind texts.
	 */
	private void setTicketBusinessProductContent(Product product,SoldAttribute soldAttr,int attrIndex,ImageView productImageView,
			TextView productNameView,TextView unitPriceView,TextView unitPriceStarryPointView,TextView marketPriceLabelView,TextView marketPriceView,TextView eticketUseDateView
			,TextView topProductKindView,TextView bottomProductKindView,TextView productKindDescView,TextView totalNumView,TextView totalPriceView,TextView totalStarryPointView){
		//记录当前商品与所选属性
		currentProduct = product;
		currentSoldAttr = soldAttr;
		currentAttrIndex = attrIndex;
		setProductImage(product.getImageBig(), productImageView);
		productNameView.setText(product.getProductName());
		int buyNum = 1;
		if(product.getMinBuy()!=null&&product.getMinBuy().intValue()>0){
			totalNumView.setText(product.getMinBuy().toString());
			buyNum = product.getMinBuy();
		}else{
			totalNumView.setText("1");
		}
		SoldAttribute.ProductAttribute showAttr = null;
		ArrayList<SoldAttribute.ProductAttribute> attrList = soldAttr.getAttrList();
		// An index at or past the list size leaves showAttr null, so the price and total views
		// keep whatever they already show.
		if(attrList!=null&&attrList.size()>attrIndex){
			showAttr = attrList.get(attrIndex);
		}
		if(showAttr!=null){
			for(Product attrProduct:promotion.getProductList()){//所选属性对应的商品
				if(showAttr.getPromotionProductId().equals(attrProduct.getPromotionProductId())){
					currentProduct = attrProduct;
				}
			}
			unitPriceView.setText("￥ \t" + AppTools.formatMoneyFloat(showAttr.getProductPrice()));
			unitPriceStarryPointView.setText("(" + AppTools.rmbToStarryPoint(showAttr.getProductPrice())
							+ context.getString(R.string.xdb) + ")");
			Float totalPrice = AppTools.getTotalPrice(buyNum, showAttr.getProductPrice());
			totalPriceView.setText(new StringBuilder(totalPrice.toString()).append(context.getString(R.string.yuan)).toString());
			totalStarryPointView.setText(new StringBuilder(String.valueOf(AppTools.rmbToStarryPoint(totalPrice))).append(context.getString(R.string.xdb)).toString());
		}
		marketPriceLabelView.setVisibility(View.INVISIBLE);//规格没有市场价，直接隐藏
		marketPriceView.setVisibility(View.INVISIBLE);		
		eticketUseDateView.setText(soldAttr.getTimeName());
		if(topProductKindView.getVisibility()==View.VISIBLE){//显示规格时，填入属性名称
			topProductKindView.setText(soldAttr.getTimeName());
			bottomProductKindView.setText(soldAttr.getTimeName());
			productKindDescView.setText(soldAttr.getTimeName());
		}	
	}
	
	/**
	 * Writes the promotion-level texts that every page shares. The buy window joins a non-blank
	 * week text and a non-blank time text with a newline, and falls back to a fixed any-time text
	 * when both are blank. The package hint shows only when the show type is 1. The sales text
	 * view may be null, as the non-sale page passes.
	 */
	private void setPromotionContext(TextView promotionExplainView,TextView canBuyDateView,TextView isPackageSaleView,TextView promotionSellNumDescView){
		promotionExplainView.setText(promotion.getDescribe());//活动说明
		
		StringBuffer buyTimeStr = new StringBuffer();
		if(promotion.getCanBuyWeekDesc()!=null&&!"".equals(promotion.getCanBuyWeekDesc().trim())){
			buyTimeStr.append(new StringBuilder(promotion.getCanBuyWeekDesc()).append("\n").toString());
		}
		if(promotion.getCanBuyTimeDesc()!=null&&!"".equals(promotion.getCanBuyTimeDesc().trim())){
			buyTimeStr.append(promotion.getCanBuyTimeDesc());
		}
		if(buyTimeStr.toString().equals("")){
			buyTimeStr.append("随时");
		}
		canBuyDateView.setText(buyTimeStr);//可购期	
		if(promotion.getShowType().intValue()==1){//打包购买
			isPackageSaleView.setVisibility(View.VISIBLE);
			isPackageSaleView.setText("需要打包购买所有商品" + "\n" + "(左右滑动查看其它商品)");
		}else{
			isPackageSaleView.setVisibility(View.GONE);
		}
		if(promotionSellNumDescView!=null){
			promotionSellNumDescView.setText(promotion.getPromotionSellDesc());//销量
		}
	}
	
	/**
	 * 普通销售的订单确认
	 * @param buyType
	 * @param totalNumView
	 * @param isTicketBusiness
	 */
	private void ensureOrderForNormalSale(String buyType,TextView totalNumView,boolean isTicketBusiness){
		// Builds the order request for a single-page promotion and hands it to ensureOrder with
		// entry 0. For tickets, the promotion, promotion product and product ids come from the
		// attribute at currentAttrIndex in currentSoldAttr, and no ids are set if that lookup
		// fails. Otherwise the ids come from currentProduct. The quantity is parsed from the
		// quantity text, and the product's min buy is used only when the text is blank.
		if(progress!=null&&context!=null){
			progress.show();
		}	
		GetOrderProductListVO vo = new GetOrderProductListVO();	
		Product product = currentProduct;
		if(isTicketBusiness){
			SoldAttribute soldAttr = currentSoldAttr;
			if(soldAttr!=null&&soldAttr.getAttrList()!=null
					&&soldAttr.getAttrList().size()>currentAttrIndex){
				SoldAttribute.ProductAttribute attr = soldAttr.getAttrList().get(currentAttrIndex);
				if(attr!=null){
					vo.setPromotionId(promotion.getPromotionId());
					vo.setPromotionProductId(attr.getPromotionProductId());
					vo.setProductId(attr.getProductId());
				}
			}
		}else{
			vo.setPromotionId(promotion.getPromotionId());
			vo.setPromotionProductId(product.getPromotionProductId());
			vo.setProductId(product.getProductId());
		}
		String buyNumStr = totalNumView.getText().toString();
		Integer buyNum = product!=null?product.getMinBuy():null;
		if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
			buyNum = Integer.valueOf(buyNumStr);
		}
		vo.setNum(buyNum);
		ensureOrder(buyType, vo,0);
	}
	
	/**
	 * 获取待购买商品列表，成功后跳转到订单确认页面
	 * @param buyType
	 * @param vo
	 * @param payEnter
	 */
	private void ensureOrder(final String buyType,final GetOrderProductListVO vo,final int payEnter){		
		// Calls MarketService.getProductListToBuy off the UI thread and passes payEnter through: 0
		// from the single and multi-product paths, 1 from the package path. The progress dialog is
		// dismissed first in every outcome. A result of 0 with a non-null OrderProductListEntity
		// instance opens OrderProductListActivity with the buy type, a fixed source marker, the
		// store and showStatus. Any other outcome shows MarketService.errorMessage.
		new AsyncTask<Void, Void, Integer>(){
			@Override
			protected Integer doInBackground(Void... params) {
				return MarketService.getInstance().getProductListToBuy(vo, payEnter, context, application);
			}	
			@Override
			protected void onPostExecute(Integer result){
				if(progress!=null&&context!=null){
					progress.dismiss();
				}
				if(result!=null&&result==0){
					// A 0 result alone is not enough. The order data is read from the shared
					// OrderProductListEntity instance, and a null instance is treated as a
					// failure.
					OrderProductListEntity resultObj = OrderProductListEntity.getInstance();
					if(resultObj!=null){
						Intent intent = new Intent(context,OrderProductListActivity.class);
						intent.putExtra("order_ensure_buytype", buyType);
						intent.putExtra("come_from", "market");
						intent.putExtra("store_main", storeMain);
						intent.putExtra("show_type", showStatus);
						context.startActivity(intent);
					}else{
						Waiter.alertErrorMessage(MarketService.errorMessage, context);
					}
				}else{
					Waiter.alertErrorMessage(MarketService.errorMessage, context);
				}	
			}	
		}.execute();
	}
	
	/**
	 * 打包销售展示
	 */
	private void showPackageSalePromotion(){
		// Builds one page per product for a package promotion, where the whole set is bought
		// together. Each page shows its own product's name and image, but the prices, quantity
		// limits and order or cart requests use only promotion-level values, so every page's
		// buttons act on the same package. Each page still gets its own detail fetch.
		List<Product> productList = promotion.getProductList();
		for(int i=0;productList!=null&&i<productList.size();i++){
			final Product product =  productList.get(i);
			View productView = inflater.inflate(R.layout.salepromotion_product_item, null);
		
			ImageView  toLeftView= (ImageView)productView.findViewById(R.id.salepromotion_product_item_toleft_img);
			ImageView toRightView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_toright_img);
		
			TextView productNameView = (TextView)productView.findViewById(R.id.salepromotion_product_item_productname);
			ImageView productImageView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_productimg);
			TextView topProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text);
			Button topBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buybutton_top);
			Button topExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_exchangebutton_top);
			Button topAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_addshoppingcar_top);
			
			TextView unitPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice);
			TextView unitPriceStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice_xdb);
			TextView marketPriceLabelView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice_label);
			TextView marketPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice);
			TextView promotionExplainView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_explain_text);
			TextView eticketUseDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_usedate_text);
			TextView promotionAddressView = (TextView)productView.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
			TextView canBuyDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_canbuydate);
			TextView promotionSellNumDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_selldesc);
			RelativeLayout toMoreDetailLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_productdetail_layout);
			TextView isPackageSaleView = (TextView)productView.findViewById(R.id.salepromotion_product_item_ispackagesale);
			RelativeLayout kindLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_product_kind_layout);
			TextView bottomProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text_bottom);
			TextView productKindDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_desc_text);
			
			ImageView minusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img);
			ImageView plusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img);
			final TextView totalNumView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text);
			final TextView totalPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_price_text);
			final TextView totalStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text);
			
			Button bottomBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_buybutton);
			Button bottomExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_exchangebutton);
			Button bottomAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton);
			Button shareWeiXinButton = (Button)productView.findViewById(R.id.salepromotion_product_item_share_weixin);
			
			//打包销售，没有多属性，直接隐藏
			topProductKindView.setVisibility(View.GONE);
			kindLayout.setVisibility(View.GONE);			
			// Arrow rules for n products: the first page shows right only, middle pages show both,
			// and the last page shows left only; for n=3, pages 0, 1 and 2 show right, both and
			// left. With a single product none of the three tests match, and the arrows keep their
			// layout visibility.
			if(i==0&&productList.size()>1){//若是第一个，右侧箭头可见
				toLeftView.setVisibility(View.INVISIBLE);
				toRightView.setVisibility(View.VISIBLE);
			}	
			if(i>0&&i<productList.size()-1){//若是中间，左右箭头全显示
				toLeftView.setVisibility(View.VISIBLE);
				toRightView.setVisibility(View.VISIBLE);
			}	
			if(i>0&&i==productList.size()-1){//若是最后一个，左侧箭头可见
				toLeftView.setVisibility(View.VISIBLE);
				toRightView.setVisibility(View.INVISIBLE);
			}
			//初始化界面内容		
			setInitProductContent(product, true, productImageView, productNameView, unitPriceView, unitPriceStarryPointView,
					marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
			// setInitProductContent, just called, overwrites currentProduct and currentKindId on
			// each pass, so after the loop they hold the last product; the package listeners below
			// do not read them.
			setPromotionContext(promotionExplainView, canBuyDateView, isPackageSaleView,promotionSellNumDescView);
			topBuyButton.setOnClickListener(new PackageSaleBuyButtonListener(totalNumView));	
			bottomBuyButton.setOnClickListener(new PackageSaleBuyButtonListener(totalNumView));	
			topExchangeButton.setOnClickListener(new PackageSaleExchangeButtonListener(totalNumView));	
			bottomExchangeButton.setOnClickListener(new PackageSaleExchangeButtonListener(totalNumView));	
			topAddShoppingCarButton.setOnClickListener(new PackageSaleAddShoppingCarButtonListener(totalNumView));	
			bottomAddShoppingCarButton.setOnClickListener(new PackageSaleAddShoppingCarButtonListener(totalNumView));
			shareWeiXinButton.setOnClickListener(new ShareWeiXinListener(product));	
			// Plus and minus use the promotion's max buy, min buy and sell price, so the limits
			// are the same on every page; with no max buy the cap is 99.
			plusNumView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					plusBuyNum(totalNumView, totalPriceView, totalStarryPointView, promotion.getMaxBuy(),promotion.getSellPrice());
				}
			});
			minusNumView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					minusBuyNum(totalNumView, totalPriceView,totalStarryPointView,promotion.getMinBuy(),promotion.getSellPrice());
				}
			});
			scrollLayout.addView(productView);	
			final ShowDescHandler showDescHandler = new ShowDescHandler(toMoreDetailLayout, promotionAddressView);
			executor.submit(new Thread(){
				public void run(){
					PromotionProductDetailVO resultVO = PromotionService.getInstance().getPromotionProductDetail(promotion, product, application);
					Message msg = showDescHandler.obtainMessage();  
					Bundle data = new Bundle();
					data.putSerializable("promotion_product_detail", resultVO);
					data.putString("promotion_product_id", product.getPromotionProductId());
					msg.setData(data);
					showDescHandler.sendMessage(msg);
				}
			});
		}
	}	
	
	/**
	 * 打包销售的订单确认
	 */
	private void ensureOrderForPackageSale(String buyType,TextView totalNumView){
		// Orders the whole package. Only the promotion id and the quantity are set, with no
		// product ids, and ensureOrder gets entry 1. A non-blank quantity text wins; otherwise the
		// promotion's min buy is used.
		if(progress!=null&&context!=null){
			progress.show();
		}	
		GetOrderProductListVO vo = new GetOrderProductListVO();	
		vo.setPromotionId(promotion.getPromotionId());
		String buyNumStr = totalNumView.getText().toString();
		Integer buyNum = promotion.getMinBuy();
		if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
			buyNum = new Integer(buyNumStr);//已经有数量，直接使用
		}
		vo.setNum(buyNum);
		ensureOrder(buyType, vo,1);
	}
	
	/**
	 * 多商品展示
	 */
	private void showMultiProductSalePromotion(){
		// Builds one page per product for a promotion whose products are bought separately. Each
		// page's buttons and quantity controls are bound to that page's product and quantity view,
		// so they do not rely on currentProduct, which ends up holding the last product.
		List<Product> productList = promotion.getProductList();
		for(int i=0;productList!=null&&i<productList.size();i++){
			final Product product =  productList.get(i);
			View productView = inflater.inflate(R.layout.salepromotion_product_item, null);
		
			ImageView  toLeftView= (ImageView)productView.findViewById(R.id.salepromotion_product_item_toleft_img);
			ImageView toRightView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_toright_img);
		
			TextView productNameView = (TextView)productView.findViewById(R.id.salepromotion_product_item_productname);
			ImageView productImageView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_productimg);
			TextView topProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text);
			Button topBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buybutton_top);
			Button topExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_exchangebutton_top);
			Button topAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_addshoppingcar_top);
			
			TextView unitPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice);
			TextView unitPriceStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice_xdb);
			TextView marketPriceLabelView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice_label);
			TextView marketPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice);
			TextView promotionExplainView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_explain_text);
			TextView eticketUseDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_usedate_text);
			TextView promotionAddressView = (TextView)productView.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
			TextView canBuyDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_canbuydate);
			TextView promotionSellNumDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_selldesc);
			RelativeLayout toMoreDetailLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_productdetail_layout);
			TextView isPackageSaleView = (TextView)productView.findViewById(R.id.salepromotion_product_item_ispackagesale);
			RelativeLayout kindLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_product_kind_layout);
			TextView bottomProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text_bottom);
			TextView productKindDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_desc_text);
			
			ImageView minusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img);
			ImageView plusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img);
			final TextView totalNumView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text);
			final TextView totalPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_price_text);
			final TextView totalStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text);
			
			Button bottomBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_buybutton);
			Button bottomExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_exchangebutton);
			Button bottomAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buy_button_group_shoppingcarbutton);
			Button shareWeiXinButton = (Button)productView.findViewById(R.id.salepromotion_product_item_share_weixin);
			
				
			//多商品展示，没有多属性，直接隐藏
			topProductKindView.setVisibility(View.GONE);
			kindLayout.setVisibility(View.GONE);			
			if(i==0&&productList.size()>1){
				toLeftView.setVisibility(View.INVISIBLE);
				toRightView.setVisibility(View.VISIBLE);
			}	
			if(i>0&&i<productList.size()-1){
				toLeftView.setVisibility(View.VISIBLE);
				toRightView.setVisibility(View.VISIBLE);
			}	
			if(i>0&&i==productList.size()-1){
				toLeftView.setVisibility(View.VISIBLE);
				toRightView.setVisibility(View.INVISIBLE);
			}
			//初始化界面内容		
			setInitProductContent(product, false, productImageView, productNameView, unitPriceView, unitPriceStarryPointView,
					marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
			setPromotionContext(promotionExplainView, canBuyDateView, isPackageSaleView,promotionSellNumDescView);
			topBuyButton.setOnClickListener(new MultiPSaleBuyButtonListener(totalNumView,product));	
			bottomBuyButton.setOnClickListener(new MultiPSaleBuyButtonListener(totalNumView,product));	
			topExchangeButton.setOnClickListener(new MultiPSaleExchangeButtonListener(totalNumView,product));	
			bottomExchangeButton.setOnClickListener(new MultiPSaleExchangeButtonListener(totalNumView,product));	
			topAddShoppingCarButton.setOnClickListener(new MultiPSaleAddShoppingCarButtonListener(totalNumView,product));	
			bottomAddShoppingCarButton.setOnClickListener(new MultiPSaleAddShoppingCarButtonListener(totalNumView,product));	
			shareWeiXinButton.setOnClickListener(new ShareWeiXinListener(product));	
			plusNumView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The cap is the product's max buy, or 99 when unset. A blank quantity text
					// falls back to the min buy, and if that is null too, nothing changes. For
					// example, with max 5, text 4 becomes 5 and the totals are recomputed from the
					// product price, and a further tap at 5 does nothing.
					Integer maxBuy = product.getMaxBuy();
					int maxBuyNum = (maxBuy!=null?maxBuy:99);
					String buyNumStr = totalNumView.getText().toString();
					Integer buyNum = product.getMinBuy();
					if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
						buyNum = new Integer(buyNumStr);
					}
					if(buyNum!=null&&buyNum<maxBuyNum){
						buyNum = buyNum + 1;
						totalNumView.setText(buyNum.toString());
						setTotalPriceContent(buyNum,product.getPrice(),totalPriceView,totalStarryPointView);
					}
				}
			});
			minusNumView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The floor is the product's min buy, or 1 when unset, and the count drops
					// only while above it. For example, with min 2, text 3 becomes 2 and further
					// taps do nothing.
					Integer minBuy = product.getMinBuy();
					int minBuyNum = (minBuy!=null?minBuy:1);
					String buyNumStr = totalNumView.getText().toString();
					Integer buyNum = product.getMinBuy();
					if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
						buyNum = new Integer(buyNumStr);
					}
					if(buyNum!=null&&buyNum>minBuyNum){
						buyNum = buyNum - 1;
						totalNumView.setText(buyNum.toString());
						setTotalPriceContent(buyNum,product.getPrice(),totalPriceView,totalStarryPointView);
					}
				}
			});
	
			// In this mode the show type is not 1, so setPromotionContext has just hidden the
			// hint. This re-shows it with a swipe hint whenever there is more than one page.
			if(productList.size()>1){//多商品展示时，显示滚动信息
				isPackageSaleView.setVisibility(View.VISIBLE);
				isPackageSaleView.setText("左右滑动查看更多商品"); 
			}
			scrollLayout.addView(productView);	
			final ShowDescHandler showDescHandler = new ShowDescHandler(toMoreDetailLayout, promotionAddressView);
			executor.submit(new Thread(){
				public void run(){
					PromotionProductDetailVO resultVO = PromotionService.getInstance().getPromotionProductDetail(promotion, product, application);
					Message msg = showDescHandler.obtainMessage();  
					Bundle data = new Bundle();
					data.putSerializable("promotion_product_detail", resultVO);
					data.putString("promotion_product_id", product.getPromotionProductId());
					msg.setData(data);
					showDescHandler.sendMessage(msg);
				}
			});
		}
	}
	
	/**
	 * 非卖品
	 */
	private void showNoSellPromotion(){
		// Shows the first product as information only. The arrows, quantity row, bottom buttons
		// and top buttons are hidden, and no purchase listener is attached. No detail fetch is
		// submitted, so the detail link and address text keep their layout state. The page is
		// added even when the product list is empty.
		View productView = inflater.inflate(R.layout.salepromotion_product_item, null);
		
		ImageView  toLeftView= (ImageView)productView.findViewById(R.id.salepromotion_product_item_toleft_img);
		ImageView toRightView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_toright_img);
	
		TextView productNameView = (TextView)productView.findViewById(R.id.salepromotion_product_item_productname);
		ImageView productImageView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_productimg);
		TextView topProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text);
		Button topBuyButton = (Button)productView.findViewById(R.id.salepromotion_product_item_buybutton_top);
		Button topExchangeButton = (Button)productView.findViewById(R.id.salepromotion_product_item_exchangebutton_top);
		Button topAddShoppingCarButton = (Button)productView.findViewById(R.id.salepromotion_product_item_addshoppingcar_top);
		
		TextView unitPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice);
		TextView unitPriceStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_unitprice_xdb);
		TextView marketPriceLabelView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice_label);
		TextView marketPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_marketprice);
	
		TextView promotionExplainView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_explain_text);
		TextView eticketUseDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_usedate_text);
		TextView promotionAddressView = (TextView)productView.findViewById(R.id.sale_promotion_dialog_back_promotion_address_text);
		TextView canBuyDateView = (TextView)productView.findViewById(R.id.salepromotion_product_item_promotion_canbuydate);
		RelativeLayout toMoreDetailLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_productdetail_layout);
		TextView isPackageSaleView = (TextView)productView.findViewById(R.id.salepromotion_product_item_ispackagesale);
		RelativeLayout kindLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_product_kind_layout);
		TextView bottomProductKindView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_click_show_text_bottom);
		TextView productKindDescView = (TextView)productView.findViewById(R.id.salepromotion_product_item_product_kind_desc_text);
		
		ImageView minusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_minus_img);
		ImageView plusNumView = (ImageView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_plus_img);
		TextView totalNumView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_choicenum_text);
		TextView totalPriceView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_price_text);
		TextView totalStarryPointView = (TextView)productView.findViewById(R.id.salepromotion_product_item_choicenum_totalprice_group_xdb_text);
		
		RelativeLayout choiceNumLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_choicenum_layout);
		RelativeLayout buttonGroupLayout = (RelativeLayout)productView.findViewById(R.id.salepromotion_product_item_buttongroup_layout);
		
		Button shareWeiXinButton = (Button)productView.findViewById(R.id.salepromotion_product_item_share_weixin);
		toLeftView.setVisibility(View.INVISIBLE);//非卖品，不显示箭头
		toRightView.setVisibility(View.INVISIBLE);
		choiceNumLayout.setVisibility(View.INVISIBLE);//非卖品，不显示购买部分
		buttonGroupLayout.setVisibility(View.INVISIBLE);
		topBuyButton.setVisibility(View.GONE);//非卖品，购买、积分置换、加入购物车都隐藏
		topExchangeButton.setVisibility(View.GONE);
		topAddShoppingCarButton.setVisibility(View.GONE);
		
		topProductKindView.setVisibility(View.GONE);
		kindLayout.setVisibility(View.GONE);
		if(promotion.getProductList()!=null&&promotion.getProductList().size()>0){//非卖品只展示第一个商品
			Product product =  promotion.getProductList().get(0);
			setInitProductContent(product,false, productImageView, productNameView, unitPriceView, unitPriceStarryPointView,
					marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
			setPromotionContext(promotionExplainView, canBuyDateView, isPackageSaleView,null);
			shareWeiXinButton.setOnClickListener(new ShareWeiXinListener(product));
			// This must follow setInitProductContent, which writes the product price into this
			// same view; the text here replaces it with a buy-in-store notice.
			unitPriceView.setText("请到门店购买");
			unitPriceStarryPointView.setVisibility(View.INVISIBLE);
		}
		scrollLayout.addView(productView);			
	}
	
	/**
	 * Does nothing when the constructor got a null promotion, since no dialog was created then.
	 */
	public void show() {
		if(myDialog != null){
			myDialog.show();
		}
	}
	
	/**
	 * Asks the shared loader for a rounded, bordered image. A drawable returned at once is set
	 * here; otherwise the callback sets it when loading finishes. A null or blank URL leaves the
	 * view unchanged.
	 */
	private void setProductImage(String imageUrl,ImageView bigImageView){
		if(imageUrl!=null&&!"".equals(imageUrl.trim())){
			Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(imageUrl, bigImageView,10, new AsyncImageLoader.ImageCallback() {				
				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
					if(imageDrawable!=null&&imageView!=null){
						imageView.setImageDrawable(imageDrawable);
					}
				}
			});
			if(cachedDraw!=null){
				bigImageView.setImageDrawable(cachedDraw);
			}
		}		
	}
	
	/**
	 * Adds one to the quantity text while it is below the cap, which is maxBuy or 99 when null,
	 * and recomputes both totals from unitPrice. A blank text leaves everything unchanged. For
	 * example, text 98 with a null maxBuy becomes 99, and the next tap does nothing.
	 */
	private void plusBuyNum(TextView buyNumView,TextView totalPriceView,TextView totalXDBView,Integer maxBuy,Float unitPrice){
		String buyNumStr = buyNumView.getText().toString();
		int maxBuyNum = (maxBuy!=null?maxBuy:99);
		if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
			int buyNum = new Integer(buyNumStr);
			if(buyNum<maxBuyNum){
				buyNum = buyNum + 1;
				buyNumView.setText(new Integer(buyNum).toString());
				setTotalPriceContent(buyNum,unitPrice,totalPriceView,totalXDBView);
			}
		}
	}
	
	/**
	 * Mirror of plusBuyNum, with minBuy as the floor, or 1 when null; the count drops only while
	 * it is strictly above the floor.
	 */
	private void minusBuyNum(TextView buyNumView,TextView totalPriceView,TextView totalXDBView,Integer minBuy,Float unitPrice){
		String buyNumStr = buyNumView.getText().toString();
		int minBuyNum = (minBuy!=null?minBuy:1);
		if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
			int buyNum = new Integer(buyNumStr);
			if(buyNum>minBuyNum){
				buyNum = buyNum - 1;
				buyNumView.setText(new Integer(buyNum).toString());
				setTotalPriceContent(buyNum,unitPrice,totalPriceView,totalXDBView);
			}
		}
	}
	
	/**
	 * Writes the starting quantity into the view and returns it: minBuyNum as text when above 0,
	 * otherwise 1. For example, null or 0 gives 1, and 4 gives 4.
	 */
	private String initBuyNum(Integer minBuyNum,TextView choiceNumView){
		String minBuy = "1";
		if(minBuyNum!=null&&minBuyNum>0){
			minBuy = minBuyNum.toString();
		}		
		choiceNumView.setText(minBuy);
		return minBuy;
	}
	
	/**
	 * Shows the money total from AppTools.getTotalPrice and a points total computed here as that
	 * money times 100, formatted with formatMoneyFloat and cut to an int. For example, a total of
	 * 12.5 gives 1250 before formatting. The initial fills elsewhere use AppTools.rmbToStarryPoint
	 * instead of this multiplication.
	 */
	private void setTotalPriceContent(Integer buyNum,Float unitPrice,TextView totalPriceView,TextView totalXDBView){
		Float totalPrice = AppTools.getTotalPrice(buyNum, unitPrice);
		totalPriceView.setText(new StringBuilder(totalPrice.toString()).append(context.getString(R.string.yuan)).toString());
		Float xdb = totalPrice*100;
		xdb = AppTools.formatMoneyFloat(xdb);
		totalXDBView.setText(new StringBuilder(String.valueOf(xdb.intValue())).append(context.getString(R.string.xdb)).toString());	
	}
	

	/**
	 * Keeps the page's views so that a pick from the kind chooser can refill the same page. The
	 * chooser lists the promotion's whole product list, with each row labelled by the product's
	 * attribute text.
	 */
	class KindButtonListener implements View.OnClickListener{
		ImageView  productImageView;
		TextView productNameView;
		TextView unitPriceView;
		TextView unitPriceStarryPointView;
		TextView marketPriceLabelView;
		TextView marketPriceView;
		TextView eticketUseDateView;
		TextView topProductKindView;
		TextView bottomProductKindView;
		TextView productKindDescView;
		TextView totalNumView;
		TextView totalPriceView;
		TextView totalStarryPointView;
		public KindButtonListener(ImageView productImageView, 
				TextView productNameView, TextView unitPriceView,TextView unitPriceStarryPointView,
				TextView marketPriceLabelView, TextView marketPriceView,
				TextView eticketUseDateView, TextView topProductKindView,TextView bottomProductKindView,
				TextView productKindDescView,TextView totalNumView,TextView totalPriceView,TextView totalStarryPointView){
			this.productImageView =productImageView;
			this.productNameView = productNameView;
			this.unitPriceView = unitPriceView;
			this.unitPriceStarryPointView = unitPriceStarryPointView;
			this.marketPriceLabelView = marketPriceLabelView;
			this.marketPriceView = marketPriceView;
			this.eticketUseDateView = eticketUseDateView;
			this.topProductKindView = topProductKindView;
			this.bottomProductKindView = bottomProductKindView;
			this.productKindDescView = productKindDescView;
			this.totalNumView = totalNumView;
			this.totalPriceView = totalPriceView;
			this.totalStarryPointView = totalStarryPointView;
		}
		
		/**
		 * A pick reloads the page for that product in non-package form, which also updates
		 * currentProduct and currentKindId, so the quantity, buy and cart buttons follow the pick.
		 * The index is checked again because the list is read at pick time.
		 */
		public void onClick(View v) {
			//弹出规格列表，选中后刷新商品内容
			if(promotion.getProductList()!=null&&promotion.getProductList().size()>0){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);				
				DialogKindAdapter adapter = new DialogKindAdapter(context,promotion.getProductList());			
				alertDialog.setTitle("选择规格")    
		           .setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						if(which>=0&&promotion.getProductList()!=null&&promotion.getProductList().size()>which){
							Product product = promotion.getProductList().get(which);
							if(product!=null){
								setInitProductContent(product,false, productImageView, productNameView, unitPriceView, unitPriceStarryPointView,
										marketPriceLabelView, marketPriceView, eticketUseDateView, topProductKindView, bottomProductKindView, productKindDescView, totalNumView, totalPriceView, totalStarryPointView);
							}							
						}							
					}
				});
				alertDialog.show();
			}
		}	
		
	}
	
	/**
	 * Adapter for the kind chooser. Rows reuse a profile item layout and keep their child views in
	 * an ItemViewClass tag.
	 */
	class DialogKindAdapter extends BaseAdapter {		
		public List<Product> list;
		private LayoutInflater inflater;		
		ItemViewClass itemView;
		public DialogKindAdapter(Context context,List<Product> list){		
			this.list = list;
			this.inflater = LayoutInflater.from(context);
	    }	
		
		public int getCount() {			
			// Zero for a null list, so the chooser then shows no rows.
			return list==null?0:list.size();
		}
	
		public Product getItem(int position) {			
			return list!=null&&list.size()>0&&list.size()>=position-1?list.get(position):null;
		}
	
		public long getItemId(int position) {			
			return position;
		}
	
		/**
		 * The background is reset to the normal selector before the grey one may be applied,
		 * because a recycled row could still be grey from an earlier position. A position outside
		 * the list or a null product returns the incoming view unchanged, which may be null.
		 */
		public View getView(int position, View view, ViewGroup parnet) {
			if(list!=null&&list.size()>0&&list.size()>position){
				Product product = list.get(position);
				if(product!=null){
					if(view==null){
						view = inflater.inflate(R.layout.profile_edit_item, null);
						itemView = new ItemViewClass();				
						itemView.layout = (LinearLayout)view.findViewById(R.id.profile_edit_item_layout);
						itemView.showText = (TextView)view.findViewById(R.id.profile_edit_item_tv);
						view.setTag(itemView);
					}else{				 
						itemView = (ItemViewClass)view.getTag();
					}
					itemView.layout.setBackgroundResource(R.drawable.item_background_selector);
					itemView.showText.setText(product.getAttri());
					if(product.getProductId().equals(currentKindId)){//当前已选中的规格置灰
						itemView.layout.setBackgroundResource(R.drawable.item_background_selector_grey);
					}
				}
			}
			return view;
		}	
	}
	
	/**
	 * View holder kept as the row's tag, so getView finds the children again without another
	 * lookup.
	 */
	class ItemViewClass {
		LinearLayout layout;
		TextView showText;
	}
	
	/**
	 * For a logged-in user, starts the order flow with the payment buy type and records a tracker
	 * page view with the brand, store and promotion ids; otherwise it shows the login prompt. The
	 * flag decides whether ensureOrderForNormalSale reads ids from the ticket attribute or from
	 * currentProduct.
	 */
	class NormalBuyButtonListener implements View.OnClickListener{
		TextView totalNumView;
		boolean isTicketBusiness;
		public NormalBuyButtonListener(TextView totalNumView,boolean isTicketBusiness){
			this.totalNumView = totalNumView;
			this.isTicketBusiness = isTicketBusiness;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){				
				ensureOrderForNormalSale("alipay",totalNumView,isTicketBusiness);	
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_buyEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
	}
	
	/**
	 * Same flow with the exchange buy type. It also refreshes account info on a separate thread
	 * that runs alongside the order request; nothing here waits for it.
	 */
	class NormalExchangeButtonListener implements View.OnClickListener{
		TextView totalNumView;
		boolean isTicketBusiness;
		public NormalExchangeButtonListener(TextView totalNumView,boolean isTicketBusiness){
			this.totalNumView = totalNumView;
			this.isTicketBusiness = isTicketBusiness;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){
				new Thread(){
					public void run(){
						AccountService.getInstance().getAccountInfo(context,application);
					}
				}.start();
				ensureOrderForNormalSale("exchange",totalNumView,isTicketBusiness);	
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_exchangeEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
	}
	
	/**
	 * Reads currentProduct at click time, so after a kind pick the new product's max buy and price
	 * apply; with no current product the tap is ignored.
	 */
	class NormalPlusButtonListener implements View.OnClickListener{
		TextView totalNumView;
		TextView totalPriceView;
		TextView totalStarryPointView;
		public NormalPlusButtonListener(TextView totalNumView,TextView totalPriceView,TextView totalStarryPointView){
			this.totalNumView = totalNumView;
			this.totalPriceView = totalPriceView;
			this.totalStarryPointView = totalStarryPointView;
		}
		@Override
		public void onClick(View v) {
			if(currentProduct==null){
				return;
			}
			plusBuyNum(totalNumView, totalPriceView, totalStarryPointView, currentProduct.getMaxBuy(), currentProduct.getPrice());
		}	
	}
	
	/**
	 * Same as the plus listener, with the current product's min buy as the floor.
	 */
	class NormalMinusButtonListener implements View.OnClickListener{
		TextView totalNumView;
		TextView totalPriceView;
		TextView totalStarryPointView;
		public NormalMinusButtonListener(TextView totalNumView,TextView totalPriceView,TextView totalStarryPointView){
			this.totalNumView = totalNumView;
			this.totalPriceView = totalPriceView;
			this.totalStarryPointView = totalStarryPointView;
		}
		@Override
		public void onClick(View v) {
			if(currentProduct==null){
				return;
			}
			minusBuyNum(totalNumView, totalPriceView, totalStarryPointView, currentProduct.getMinBuy(), currentProduct.getPrice());
		}	
	}
	
	/**
	 * Adds currentProduct to the cart in an AsyncTask with the store's brand user id, store id,
	 * promotion id, the product's ids and the shown quantity, falling back to min buy when the
	 * text is blank. With no current product it sets ShoppingCarService.errorMessage and returns
	 * null, so onPostExecute shows that message. A result of 0 counts as success.
	 */
	class NormalAddShoppingCarListener implements View.OnClickListener{
		TextView totalNumView;
		public NormalAddShoppingCarListener(TextView totalNumView){
			this.totalNumView = totalNumView;
		}
		@Override
		public void onClick(View arg0) {
			Toast.makeText(context, R.string.adding, Toast.LENGTH_SHORT).show();
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_addShoppingCarEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {
					Integer obj = null;
					AddShoppingCarVO vo = new AddShoppingCarVO();
					vo.setBrandUserId(storeMain.getBrandUserId());
					vo.setStoreId(storeMain.getStoreId());
					vo.setPromotionId(promotion.getPromotionId());
					Product product = currentProduct;
					if(product!=null){
						vo.setPromotionPriductId(product.getPromotionProductId());
						vo.setProductId(product.getProductId());
					}else{
						ShoppingCarService.errorMessage = "阿欧，数据不完整，请重新进入门店";
						return obj;
					}
					String buyNumStr = totalNumView.getText().toString();
					Integer buyNum = product.getMinBuy();
					if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
						buyNum = new Integer(buyNumStr);//已经有数量，直接使用
					}
					vo.setNum(buyNum);
					obj = ShoppingCarService.getInstance().addToShoppingCar(vo, context,application);
					return obj;
				}				
				@Override
				protected void onPostExecute(Integer result) {
					if(result!=null&&result.intValue()==0){
						Toast.makeText(context, R.string.add_to_shoppingcar_success, Toast.LENGTH_SHORT).show();
					}else{
						Waiter.alertErrorMessage(ShoppingCarService.errorMessage, context);
					}
				}
			}.execute();
		}	
	}
	
	/**
	 * Adds the whole package. The request carries no product ids, and the quantity falls back to
	 * the promotion's min buy.
	 */
	class PackageSaleAddShoppingCarButtonListener implements View.OnClickListener{
		TextView totalNumView;
		public PackageSaleAddShoppingCarButtonListener(TextView totalNumView){
			this.totalNumView = totalNumView;
		}
		@Override
		public void onClick(View v) {
			Toast.makeText(context, R.string.adding, Toast.LENGTH_SHORT).show();
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_addShoppingCarEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {
					Integer obj = null;
					AddShoppingCarVO vo = new AddShoppingCarVO();
					vo.setBrandUserId(storeMain.getBrandUserId());
					vo.setStoreId(storeMain.getStoreId());
					vo.setPromotionId(promotion.getPromotionId());
					String buyNumStr = totalNumView.getText().toString();
					Integer buyNum = promotion.getMinBuy();
					if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
						buyNum = new Integer(buyNumStr);
					}
					vo.setNum(buyNum);
					obj = ShoppingCarService.getInstance().addToShoppingCar(vo, context,application);
					return obj;
				}				
				@Override
				protected void onPostExecute(Integer result) {
					if(result!=null&&result.intValue()==0){
						Toast.makeText(context, R.string.add_to_shoppingcar_success, Toast.LENGTH_SHORT).show();
					}else{
						Waiter.alertErrorMessage(ShoppingCarService.errorMessage, context);
					}
				}
			}.execute();
		}	
	}
	
	/**
	 * Package-mode buy: a logged-in user goes to ensureOrderForPackageSale with the payment buy
	 * type, and anyone else gets the login prompt.
	 */
	class PackageSaleBuyButtonListener implements View.OnClickListener{
		TextView totalNumView;
		public PackageSaleBuyButtonListener(TextView totalNumView){
			this.totalNumView = totalNumView;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){
				ensureOrderForPackageSale("alipay",totalNumView);
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_buyEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
    }
	
	/**
	 * Package-mode exchange. Like the single-product exchange, it fetches account info on a
	 * parallel thread that the order call does not wait for.
	 */
	class PackageSaleExchangeButtonListener implements View.OnClickListener{
		TextView totalNumView;
		public PackageSaleExchangeButtonListener(TextView totalNumView){
			this.totalNumView = totalNumView;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){
				new Thread(){
					public void run(){
						AccountService.getInstance().getAccountInfo(context,application);
					}
				}.start();
				ensureOrderForPackageSale("exchange",totalNumView);	
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_exchangeEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
    }
	
	/*
	 * 多商品手动传入的订单确认
	 */
	public void ensureOrderForMultiProductSale(String buyType,Product product,String buyNumStr){
		// Orders the given product with its own ids and entry 0. A non-blank buyNumStr wins, else
		// the product's min buy is used. product is dereferenced at once, so callers must pass a
		// non-null one.
		if(progress!=null&&context!=null){
			progress.show();
		}	
		GetOrderProductListVO vo = new GetOrderProductListVO();	
		vo.setPromotionId(promotion.getPromotionId());
		vo.setPromotionProductId(product.getPromotionProductId());
		vo.setProductId(product.getProductId());	
		Integer buyNum = product.getMinBuy();
		if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
			buyNum = new Integer(buyNumStr);
		}
		vo.setNum(buyNum);
		ensureOrder(buyType, vo,0);		
	}
	
	/**
	 * Cart add bound to this page's product, so each page of a multi-product promotion adds its
	 * own item.
	 */
	class MultiPSaleAddShoppingCarButtonListener implements View.OnClickListener{
		TextView totalNumView;
		Product product;
		public MultiPSaleAddShoppingCarButtonListener(TextView totalNumView,Product product){
			this.totalNumView = totalNumView;
			this.product = product;
		}
		@Override
		public void onClick(View v) {
			Toast.makeText(context, R.string.adding, Toast.LENGTH_SHORT).show();
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_addShoppingCarEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			new AsyncTask<Void, Void, Integer>(){
				@Override
				protected Integer doInBackground(Void... params) {
					AddShoppingCarVO vo = new AddShoppingCarVO();
					vo.setBrandUserId(storeMain.getBrandUserId());
					vo.setStoreId(storeMain.getStoreId());
					vo.setPromotionId(promotion.getPromotionId());
					vo.setPromotionPriductId(product.getPromotionProductId());
					vo.setProductId(product.getProductId());
					String buyNumStr = totalNumView.getText().toString();
					Integer buyNum = product.getMinBuy();
					if(buyNumStr!=null&&!"".equals(buyNumStr.trim())){
						buyNum = new Integer(buyNumStr);
					}
					vo.setNum(buyNum);
					return ShoppingCarService.getInstance().addToShoppingCar(vo, context,application);
				}				
				@Override
				protected void onPostExecute(Integer result) {
					if(result!=null&&result.intValue()==0){
						Toast.makeText(context, R.string.add_to_shoppingcar_success, Toast.LENGTH_SHORT).show();
					}else{
						Waiter.alertErrorMessage(ShoppingCarService.errorMessage, context);
					}
				}
			}.execute();
		}	
	}
	
	/**
	 * Reads the quantity text at click time and passes it to ensureOrderForMultiProductSale with
	 * this page's product.
	 */
	class MultiPSaleBuyButtonListener implements View.OnClickListener{
		TextView totalNumView;
		Product product;
		public MultiPSaleBuyButtonListener(TextView totalNumView,Product product){
			this.totalNumView = totalNumView;
			this.product = product;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){
				String buyNumStr = totalNumView.getText().toString();
				ensureOrderForMultiProductSale("alipay",product,buyNumStr);	
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_buyEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
    }
	
	/**
	 * Exchange version of the multi-product buy listener; it also starts the parallel account info
	 * refresh.
	 */
	class MultiPSaleExchangeButtonListener implements View.OnClickListener{
		TextView totalNumView;
		Product product;
		public MultiPSaleExchangeButtonListener(TextView totalNumView,Product product){
			this.totalNumView = totalNumView;
			this.product = product;
		}
		@Override
		public void onClick(View v) {
			if(Waiter.isLoginIn(context)){
				new Thread(){
					public void run(){
						AccountService.getInstance().getAccountInfo(context,application);
					}
				}.start();
				String buyNumStr = totalNumView.getText().toString();
				ensureOrderForMultiProductSale("exchange",product,buyNumStr);	
				Waiter.getGoogleAnalyticsTracker().trackPageView("/android/salesDetailView_exchangeEvent/brandId/"+storeMain.getBrandId()+"/storeId/"+storeMain.getStoreId()+"/promotionId/"+promotion.getPromotionId());
			}else{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				Waiter.alertToLogin(context, alertDialog,application);
			}
		}	
    }
	
	/**
	 * Applies a fetched product detail to one page. With a result, the detail row opens
	 * WebViewActivity on the description URL and becomes visible, and the address text lists every
	 * location. With no result, it shows PromotionService.errorMessage if that is set, else a
	 * no-network toast, else a timeout toast.
	 */
	class ShowDescHandler extends  Handler{
    	RelativeLayout toDescLayout;
    	TextView promotionAddressView;
    	public ShowDescHandler(RelativeLayout toMoreDetailLayout,TextView promotionAddressView){
    		toDescLayout = toMoreDetailLayout;
    		this.promotionAddressView = promotionAddressView;
    	}
    	public void handleMessage(Message msg){
    		Bundle data = msg.getData();
    		PromotionProductDetailVO resultVO = (PromotionProductDetailVO)data.getSerializable("promotion_product_detail");
    		if(resultVO!=null){
    			data.getString("promotion_product_id");
    			Product.ProductDetail productDesc = resultVO.productDetail;
    			if(productDesc!=null){
	    			if(toDescLayout!=null){
	    				// The URL is copied into a final local so the click listener keeps the
	    				// value from this message.
	    				final String url = productDesc.getDescribeUrl();
	    				toDescLayout.setOnClickListener(new View.OnClickListener() {					
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,WebViewActivity.class);
								intent.putExtra("webview_url", url);
								context.startActivity(intent);	
								Waiter.getGoogleAnalyticsTracker().trackPageView("/android/moreDetailView/promotionId/"+promotion.getPromotionId());
							}
						});				
	    				toDescLayout.setVisibility(View.VISIBLE);
	    			}
    			}
    			List<SalePromotion.Location> locationList = resultVO.locationList;
    			StringBuffer locationStr = new StringBuffer();
    			// Each location becomes one line: shop name, a colon, the address, the phone in a
    			// labelled bracket only when non-blank, then a newline. For example, shop A at
    			// road 1 with phone 123 reads A:road 1 followed by the bracketed 123.
    			for(SalePromotion.Location location:locationList){
    				locationStr.append(new StringBuilder(String.valueOf(location.getShopName())).append(":")
    				          .append(location.getAddress()).toString());
    				if(location.getPhone()!=null&&!"".equals(location.getPhone().trim())){
    					locationStr.append("[电话:"+location.getPhone()+"]");
    				}
    				locationStr.append("\n");
    			}
    			promotionAddressView.setText(locationStr);
    		}else{
    			if(PromotionService.errorMessage!=null){
    				Toast.makeText(context, PromotionService.errorMessage, Toast.LENGTH_SHORT).show();
    			}else if(!Waiter.netWorkAvailable(context)){
    				Toast.makeText(context, R.string.not_network, Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(context, "获取活动地址与更多详情超时", Toast.LENGTH_SHORT).show();
    			}
    		}		
    	}
    }

	/**
	 * Shares a product's large image to the WeChat timeline. The product is fixed when the
	 * listener is made, and a null product makes taps do nothing. When the installed app's support
	 * API value is below the checked threshold, a toast is shown instead.
	 */
	class ShareWeiXinListener implements View.OnClickListener {
		Product product;

		public ShareWeiXinListener(Product product){
			this.product = product;
		}

		@Override
		public void onClick(View v) {
			if(product==null){
				return;
			}
			weiXinAPI = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID",false);
			if (weiXinAPI.getWXAppSupportAPI() >= 0x21020001) {//朋友圈分享所需的最低微信版本
				String url = product.getImageBig();

				  try{
						WXImageObject imgObj = new WXImageObject();  
						imgObj.imageUrl = url;
						
						WXMediaMessage msg = new WXMediaMessage();  
						msg.mediaObject = imgObj;
						msg.title =product.getProductName();
						final String imageUrl = url;
						final WXMediaMessage shareMsg = msg;
						// Builds the thumbnail off the UI thread: opens the image URL, decodes it,
						// scales it to 90 by 90, recycles the full bitmap and turns the thumbnail
						// into bytes. Any failure returns null, and the share is then dropped
						// without a message. The stream is closed in every case.
						new AsyncTask<Void, Void, byte[]>(){
							@Override
							protected byte[] doInBackground(Void... params) {
								InputStream in = null;
								try{
									in = new URL(imageUrl).openStream();
									Bitmap bmp = BitmapFactory.decodeStream(in);
									Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
									bmp.recycle();
									return ImageUtil.bmpToByteArray(thumbBmp, true);
								}catch(Exception e){
									e.printStackTrace();
									return null;
								}finally{
									if(in!=null){
										try{
											in.close();
										}catch(IOException e){
											e.printStackTrace();
										}
									}
								}
							}
							@Override
							protected void onPostExecute(byte[] thumbData){
								if(thumbData==null){
									return;
								}
								try{
									shareMsg.thumbData = thumbData;
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("img");
									req.message = shareMsg;
									req.scene = SendMessageToWX.Req.WXSceneTimeline;
									weiXinAPI.sendReq(req);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}.execute();
					
				  }catch(Exception e){  
				    e.printStackTrace();  
					}  
			
				
			} else{
				Toast.makeText(context,"微信版本过低，快更新微信吧", Toast.LENGTH_LONG).show();
			}			
		}			 		
	}
	/**
	 * Makes a request tag from the type followed by the current time in milliseconds, or the time
	 * alone when type is null. For example, type img at 12345 ms gives img12345.
	 */
	private String buildTransaction(final String type) {  
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
  }  


	/**
	 * Opens the attribute choice screen with the promotion as an extra; the dialog's page is not
	 * refreshed here but by changeTicketBusinessAttrInfoShow.
	 */
	class TicketBusinessTypeChoiceListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,TicketBusinessAttrChoiceActivity.class);
			intent.putExtra("promotion", promotion);
			context.startActivity(intent);
		}
	}
	
	/**
	 * The ticket selection that setTicketBusinessPromotion reads. Changing it through these
	 * setters has no visible effect until changeTicketBusinessAttrInfoShow rebuilds the page.
	 */
	public SoldAttribute getCurrentSoldAttr() {
	  return currentSoldAttr;
    }

    public void setCurrentSoldAttr(SoldAttribute currentSoldAttr) {
       this.currentSoldAttr = currentSoldAttr;
    }

    public int getCurrentAttrIndex() {
       return currentAttrIndex;
    }

    public void setCurrentAttrIndex(int currentAttrIndex) {
       this.currentAttrIndex = currentAttrIndex;
    }
    
    /**
     * Returns null until the first instance has been constructed.
     */
    public static SalePromotionDialogFront getThisDialog(){
		return thisDialog;
	}
}
