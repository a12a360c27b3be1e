/*
 * Builds a full-screen dialog that shows an obtained stamp card: the award line, the award rows or
 * a shop-pickup note, the collection rules, and a stack of coloured card heads. The constructor
 * creates and fills the dialog only when the card is non-null, and show() then displays it. Each
 * card head carries a TakeOutCardListener plus tags holding that listener and the card id.
 * openSubCardView reads those tags back, points the listener at the matching card and replays a
 * press. InsertCardTouchListener on the wallet bottom restores the stacked view and clears
 * openingSubCardView.
 */
package com.drarolia.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.listener.OpenWebViewListener;
import com.drarolia.android.listener.TakeOutCardListener;
import com.drarolia.android.widget.MyGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds every view reference it looks up, so initDialog must run before setViewData or any helper
 * that touches these fields.
 */
public class ChopCardDetailDialogObtained {
	private Context context;
	private LayoutInflater inflater;
	
	public ChopCard chopCard;

	private RelativeLayout cardHeadLayout;
	private RelativeLayout parentCardLayout;
	private TextView chopCardRuleView;
	private TextView awardPointView;//获取的星点和会员点
	private LinearLayout awardProductLayout;//云片购商品奖励
	private TextView awardDescView;//获取到门店领取的奖励描述
	private LinearLayout awardDescLayout;//获取到门店领取的奖励描述LAYOUT
	
	//当前的子品牌
	private View currentCardView;
	private TextView currentCardIndexNumView;
	private TextView currentCardBrandNameView;
	private TextView currentCardDefinedRuleView;//集章规则
	private TextView currentCardRuleView;//集章要求
	private TextView currentCardShowUseAddressView;
	private MyGrid currentCheckProductGridView;
	private LinearLayout currentCardCheckProductLayout;
	private LinearLayout currentCardLayout;

	private LinearLayout walletBgLayout;
	private RelativeLayout walletBottomLayout;
	private Dialog myDialog = null;
	private ImageView closeView = null;
	/**
	 * Vertical step in pixels between stacked card heads (50dp converted), also used to push the
	 * wallet background below the stack.
	 */
	int itemMargin;
	
    StoreHomeActivity storeHomeActivity;
    String storeBrandName;
    
    private AsyncImageLoader imageLoader;
	/**
	 * Card head whose press openSubCardView replays; the wallet-bottom ACTION_DOWN handler resets
	 * it to null.
	 */
	public RelativeLayout openingSubCardView;
	
	public ChopCardDetailDialogObtained(Context context,ChopCard chopCard, 
			AsyncImageLoader imageLoader, StoreHomeActivity storeHomeActivity,String storeBrandName) {
		this.context = context;
		this.chopCard = chopCard;
		this.imageLoader = imageLoader;
		this.inflater = LayoutInflater.from(context);
        this.storeHomeActivity = storeHomeActivity;
        this.storeBrandName = storeBrandName;
        this.itemMargin = AppTools.dip2px(context, 50);
        
		// With a null card no dialog is built, so myDialog stays null and show() does nothing, and
		// all view fields stay null.
		if(this.chopCard != null){
			initDialog();
			setViewData();
		}else{
			Toast.makeText(context, "当前页面数据有误，请稍后再试哦", Toast.LENGTH_SHORT).show();
		}
	}

	private void initDialog() {
		myDialog = new Dialog(context, R.style.dialog);
		Window window = myDialog.getWindow();
		WindowManager.LayoutParams lpa = window.getAttributes();
		lpa.gravity = Gravity.CENTER;
		window.setAttributes(lpa);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Full screen width, with height following the content.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		myDialog.setContentView(R.layout.chop_card_awarded_explain_store);
		myDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		
		closeView = (ImageView)myDialog.findViewById(R.id.chop_card_awarded_explain_store_close_img);
		parentCardLayout = (RelativeLayout)myDialog.findViewById(R.id.chop_card_awarded_explain_store_parentcard_layout);
		cardHeadLayout = (RelativeLayout)myDialog.findViewById(R.id.chop_card_awarded_explain_store_cardhead_layout);
		walletBgLayout = (LinearLayout)myDialog.findViewById(R.id.chop_card_awarded_explain_store_wallet_bg_layout);
		walletBottomLayout = (RelativeLayout)myDialog.findViewById(R.id.chop_card_awarded_explain_store_walletbottom_layout);
		
		// The award and rule views are found inside the included wallet background view rather
		// than from the dialog root.
		View walletBgView = myDialog.findViewById(R.id.chop_card_awarded_explain_store_wallet_bg_view);
		awardPointView = (TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_awardpoint);
		awardProductLayout = (LinearLayout)walletBgView.findViewById(R.id.wallet_bg_chopcard_award_layout);
		awardDescLayout = (LinearLayout)walletBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc_layout);
		awardDescView = (TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc);
		chopCardRuleView = (TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_rule);
		
        currentCardLayout = (LinearLayout)myDialog.findViewById(R.id.chop_card_awarded_explain_store_currentcard_layout);
        currentCardView= myDialog.findViewById(R.id.chop_card_awarded_explain_store_currentcard_view);
        currentCardIndexNumView = (TextView)currentCardView.findViewById(R.id.chopcard_card_item_indexnum_text);
        currentCardBrandNameView = (TextView)currentCardView.findViewById(R.id.chopcard_card_item_brandname_text);
        currentCardDefinedRuleView = (TextView)currentCardView.findViewById(R.id.chopcard_card_item_definedrule);
        currentCardRuleView = (TextView)currentCardView.findViewById(R.id.chopcard_card_item_choprule);
        currentCardCheckProductLayout = (LinearLayout)currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_layout);
        currentCardShowUseAddressView = (TextView)currentCardView.findViewById(R.id.chopcard_card_item_usestoreaddress);
        currentCheckProductGridView = (MyGrid)currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_gridview);
		
		closeView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
	}

	public void setViewData() {
		// Initial state: the parent card stack and wallet are shown, and the single-card detail
		// and the wallet bottom are hidden.
		currentCardLayout.setVisibility(View.GONE);
		walletBottomLayout.setVisibility(View.GONE);
		cardHeadLayout.setVisibility(View.VISIBLE);
		walletBgLayout.setVisibility(View.VISIBLE);
		parentCardLayout.setVisibility(View.VISIBLE);
		
		setAwardPointContent();
		setAwardProductContent();
		setChopRuleAndChopBrandItem();
		// Touching the wallet bottom returns from the opened card to the stack.
		walletBottomLayout.setOnTouchListener(new InsertCardTouchListener());
	}
	
	/**
	 * Example: brand point 10 and starry point 5 give obtain+"10"+brand_point, a tab, then
	 * obtain+"5"+xdb. If both are null or at most zero, the text is empty.
	 */
	private void setAwardPointContent(){
		StringBuffer awardPointDesc = new StringBuffer();
		if(chopCard.getAwardBrandPoint() != null && chopCard.getAwardBrandPoint() > 0){
			awardPointDesc.append(context.getString(R.string.obtain) + chopCard.getAwardBrandPoint().toString() + context.getString(R.string.brand_point));
		}
		if(chopCard.getAwardStarryPoint() != null && chopCard.getAwardStarryPoint() > 0){
			awardPointDesc.append("\t" + context.getString(R.string.obtain) + chopCard.getAwardStarryPoint().toString() + context.getString(R.string.xdb));
		}
		awardPointView.setText(awardPointDesc);
	}
	
	private void setAwardProductContent(){
		// Only an explicit 0 lists award rows; null or any other value takes the shop-remark
		// branch.
		if(chopCard.getIsShopAward() != null && chopCard.getIsShopAward() == 0){
	    	awardDescLayout.setVisibility(View.GONE);
	    	// Clearing first keeps repeated calls from stacking duplicate rows.
	    	awardProductLayout.removeAllViews();
	    	List<ChopCard.Award> list = chopCard.getAward();
	    	// A null list adds no rows, and null entries are skipped without breaking the loop.
	    	for(int i=0; list != null && i< list.size(); i++){
		   		ChopCard.Award award = list.get(i);
		   		if(award == null){
		   			continue;
		   		}
		   		View award_rule_item = inflater.inflate(R.layout.chopcard_wallet_award_item, null);
		   		TextView awardnameView = (TextView)award_rule_item.findViewById(R.id.chopcard_wallet_award_item_awardname);
		   		TextView marketpriceView = (TextView)award_rule_item.findViewById(R.id.chopcard_wallet_award_item_marketprice);
		   		TextView awardnumView = (TextView)award_rule_item.findViewById(R.id.chopcard_wallet_award_item_awardnum);
		   		
		   		awardnameView.setText(award.getAwardName());
		   		if(award.getMarketPrice() != null){
		   			marketpriceView.setText("价值:" + award.getMarketPrice());
		   		}
		   		if(award.getAwardNum() != null){
		   			awardnumView.setText("完成集章可得" + award.getAwardNum() + "份");
		   		}
		   		if(award.getType() != null){
		   			// The URL type is 1 only for "coupon". "goods" and any other non-null type
		   			// give 0, and a null product id is passed as an empty string.
		   			int urlType = 0;
		   			if("goods".equals(award.getType())){
		   				urlType = 0;
		   			}else if("coupon".equals(award.getType())){
		   				urlType = 1;
		   			}
		   			award_rule_item.setOnClickListener(new OpenWebViewListener(context, urlType,award.getAwardProductId() != null ? award.getAwardProductId().toString():""));
		   		}
		   		awardProductLayout.addView(award_rule_item);
	    	}
		}else{
			awardDescLayout.setVisibility(View.VISIBLE);
			awardDescView.setText("到门店获取奖励("+chopCard.getAwardRemark()+")");
		}
	}
	
	private void setChopRuleAndChopBrandItem() {
		// Clears earlier heads so a rebuild does not duplicate them.
		cardHeadLayout.removeAllViews();

		ChopCard.PromotionSet promotionSet = chopCard.getPromotionSet();
		
		RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		ArrayList<ChopCard> subChopCard = chopCard.getSubList();
		//子品牌
		if(subChopCard != null && subChopCard.size() > 0){
			
			// Example: 3 sub cards with a 50dp step give a 150dp top margin, placing the wallet
			// under heads sitting at 0, 50 and 100dp.
			param.setMargins(0, subChopCard.size() * itemMargin, 0, 0);
			walletBgLayout.setLayoutParams(param);
			for (int i = 0; i < subChopCard.size(); i++) {
				ChopCard temChopCard = subChopCard.get(i);
				View cardHead = subBrandCardItemFactory(temChopCard, i, true);
				cardHeadLayout.addView(cardHead);

				// The rule text depends only on the parent card and promotionSet, so each pass
				// writes the same text.
				if (promotionSet != null) {
					StringBuffer pSet = new StringBuffer();
					pSet.append(promotionSet.getSequenceDesc() + "\n");
					if (chopCard.getPoints() != null && chopCard.getPoints() > 0) {
						pSet.append(chopCard.getPointsDesc() + "\n");
					}
					if (promotionSet.getRepeatJoinDesc() != null) {
						pSet.append(promotionSet.getRepeatJoinDesc());
					}
					chopCardRuleView.setText(pSet);
				}
			}
			
		}else{//主品牌
			// A lone parent card needs only one step of offset.
			param.setMargins(0, itemMargin, 0, 0);
			walletBgLayout.setLayoutParams(param);

			View cardHead = subBrandCardItemFactory(chopCard, 0, false);
			cardHeadLayout.addView(cardHead);
			if (promotionSet != null) {
				StringBuffer pSet = new StringBuffer();
				// Activation lines appear only when activation is exactly 1. This branch also adds
				// the one-day repeat text, which the sub-brand branch omits.
				if (promotionSet.getActivation() != null && promotionSet.getActivation() == 1) {
					pSet.append(promotionSet.getActivationDesc() + "\n");
					pSet.append(promotionSet.getActiveCollectDesc() + "\n");
				}
				pSet.append(promotionSet.getSequenceDesc() + "\n");
				pSet.append(promotionSet.getRepeatOneDayDesc() + "\n");
				if (chopCard.getPoints() != null && chopCard.getPoints() > 0) {
					pSet.append(chopCard.getPointsDesc() + "\n");
				}
				if (promotionSet.getRepeatJoinDesc() != null) {
					pSet.append(promotionSet.getRepeatJoinDesc());
				}
				chopCardRuleView.setText(pSet);
			}
		}
		
	}

	/**
	 * 创建品牌集章前的页面的集章卡
	 * @param chopCard
	 * @param index
	 * @param isSubCard :是否是子品牌的集章卡
	 * @return
	 */
	private View subBrandCardItemFactory(ChopCard chopCard, int index,boolean isSubCard) {
		// Builds one card head and wires it to open the detail view. The background colour cycles
		// by index, and the number and name come from the card's rank and brand for sub cards, or
		// "1" and the store brand name otherwise. Heads are 80dp tall and offset by index times
		// the step, so with a 50dp step each head covers the bottom 30dp of the one before.
		View cardHead = inflater.inflate(R.layout.card_head_item, null);
		
		RelativeLayout cardBackLayout = (RelativeLayout)cardHead.findViewById(R.id.card_head_item_bg);
		TextView indexNumView = (TextView)cardHead.findViewById(R.id.card_head_item_indexnum_text);
		TextView brandNameView = (TextView)cardHead.findViewById(R.id.card_head_item_brandname_text);
		
		// Colours cycle every four cards: index 5 gives 1, which is green.
		int modNum = (index) % 4;
		switch (modNum) {
		case 0:
			cardBackLayout.setBackgroundResource(R.drawable.card_bg_blue);
			break;
		case 1:
			cardBackLayout.setBackgroundResource(R.drawable.card_bg_green);
			break;
		case 2:
			cardBackLayout.setBackgroundResource(R.drawable.card_bg_red);
			break;
		case 3:
			cardBackLayout.setBackgroundResource(R.drawable.card_bg_orange);
			break;
		}

		String indexNum = "1";
		String brandName = storeBrandName;
		// Example: a sub card with rank 2 shows "3". A parent card, or a sub card with a null
		// rank, shows "1".
		if(chopCard.getRank() != null && isSubCard){
			Integer indexNum2 = chopCard.getRank()+1;
			indexNum = indexNum2.toString();
			indexNumView.setText(indexNum);
		}else{
			indexNumView.setText(indexNum);
		}
		
		//如果是子品牌，品牌名称以子品牌中取
		if(isSubCard){
			brandName = chopCard.getBrandName();
			brandNameView.setText(brandName);
		}else{
			brandNameView.setText(brandName);
		}
		
		//设置监听
		TakeOutCardListener takeCardListener = new TakeOutCardListener(cardHead,chopCard, indexNum, 
				brandName, isSubCard, modNum, context,parentCardLayout,walletBottomLayout, currentCardLayout,
    			currentCardView, currentCardIndexNumView,currentCardBrandNameView,currentCardDefinedRuleView,currentCardRuleView,
    			currentCardShowUseAddressView,currentCheckProductGridView,imageLoader);
		// The listener also receives the activity, this dialog and the background view, so it can
		// call back for refreshes.
		takeCardListener.setStoreChopCardRefreshObj(storeHomeActivity,this,cardBackLayout);
		
		cardBackLayout.setOnTouchListener(takeCardListener);
		//用于下面点击子品章时refresh id
		cardBackLayout.setTag(R.id.zero,takeCardListener);
		// Tag zero holds the listener and tag one the card id; openSubCardView reads both back and
		// casts the id to String.
		cardBackLayout.setTag(R.id.one,chopCard.getChopcardId());
		
		RelativeLayout.LayoutParams  param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,AppTools.dip2px(context, 80));
		param.setMargins(0, itemMargin * index, 0, 0);
		cardHead.setLayoutParams(param);
		return cardHead;
	}

	/**
	 * Replays a press on the remembered card head. If its stored id matches the parent card, the
	 * parent is used. Otherwise the first sub card with an equal id is used, and if none matches,
	 * the listener keeps its current card. Nothing happens when no head is remembered or it has no
	 * listener.
	 */
	public void openSubCardView(){
		if(openingSubCardView != null){
			TakeOutCardListener takeCardListener = (TakeOutCardListener)openingSubCardView.getTag(R.id.zero);
			String chopCardId =(String) openingSubCardView.getTag(R.id.one);
			if(takeCardListener != null){
				if(chopCard.getChopcardId() == null || !chopCard.getChopcardId().equals(chopCardId)){
					ArrayList<ChopCard> subChopCardList = chopCard.getSubList();
					for (ChopCard subChopCard : subChopCardList) {
						if(subChopCard == null 
								|| subChopCard.getChopcardId() == null
								|| !subChopCard.getChopcardId().equals(chopCardId)){
							continue;
						}
						takeCardListener.setTakeOutChopCard(subChopCard);
						break;
					}
				}else{
					takeCardListener.setTakeOutChopCard(chopCard);
				}
				// A synthetic ACTION_DOWN at (0,0) with no meta state, fed directly to the
				// listener as if the user had pressed the head.
				takeCardListener.onTouch(openingSubCardView,MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,0,0,0));
			}
		}
		
	}
	
	public void show(){
		// Guards against the null-card case, where no dialog exists.
		if(myDialog != null){
			myDialog.show();
		}
	}
	
	/**
	 * Resets the dialog to the stacked-card view when the wallet bottom is pressed.
	 */
	class InsertCardTouchListener implements View.OnTouchListener {

		Animation bottomTopMoveAnim;
		public InsertCardTouchListener(){
			bottomTopMoveAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_top_move_slow);
		}
		
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				openingSubCardView = null;
				walletBottomLayout.setVisibility(View.GONE);
				parentCardLayout.setVisibility(View.VISIBLE);
				currentCardLayout.setVisibility(View.GONE);
				// Consuming ACTION_DOWN is what makes the view receive this gesture; every other
				// action returns false.
				return true;
			default:
				return false;
			}
		}
	}
}
