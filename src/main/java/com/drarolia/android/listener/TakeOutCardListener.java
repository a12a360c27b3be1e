/*
 * Turns a touch on one card head into the open-card view. On the first event of a gesture, it
 * fills the current-card views it was given with this head's number, brand, colour, rules,
 * use-address link and product grid. It then hides the stacked cards and writes cardBackLayout
 * into whichever host was registered. The constructor only stores references. One of the three
 * set…RefreshObj calls must follow for the host record and the grid's host links to be filled.
 * setTakeOutChopCard swaps the card between touches. Listeners built with the same current-card
 * views overwrite each other's content, so the last head touched is the one shown.
 */
package com.drarolia.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.ChopCardDetailDialogObtained;
import com.drarolia.android.activity.ChopCardUseAddressActivity;
import com.drarolia.android.activity.CollectChopCardDetailActivity;
import com.drarolia.android.activity.MyChopCardAwardExplainActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.adapter.ChopCardProductGridAdapter;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.widget.MyGrid;

/**
 * 从钱包中取出集章卡: touch handler on a card head in the chop card wallet
 * (ChopCardDetailDialogObtained, CollectChopCardDetailActivity, MyChopCardAwardExplainActivity).
 * ACTION_DOWN hides the stack, draws the card into the host's current card views with its stamp
 * slots or products, and records the head in the host's openingSubCardView so that a refresh can
 * reopen it. The host's InsertCardTouchListener puts the card back.
 */
public class TakeOutCardListener implements View.OnTouchListener {
	
	/**
	 * Read only in onTouch, so a card swapped in by setTakeOutChopCard appears on the next touch,
	 * not at once.
	 */
	private ChopCard chopCard;
	private String indexNum;
	private String brandName;
	private boolean isSubCard;
	/**
	 * Selects the card background. Only the values 0 to 3 have a colour.
	 */
	private int modNum;
	private Context context;
	
	private RelativeLayout parentCardLayout;
	private RelativeLayout walletBottomLayout;
	private LinearLayout currentCardLayout;
	private View currentCardView;
	private TextView currentCardIndexNumView;
	private TextView currentCardBrandNameView;
	private TextView currentCardDefinedRuleView;
	private TextView currentCardRuleView;
	private TextView currentCardShowUseAddressView;
	private MyGrid currentCheckProductGridView;
	private AsyncImageLoader imageLoader;
	
	//需要刷新的页面,只有设置的那个不为null
	private StoreHomeActivity storeHomeActivity;
	private ChopCardDetailDialogObtained chopCardDetailDialogObtained;
	private CollectChopCardDetailActivity collectChopCardDetailActivity;
	private MyChopCardAwardExplainActivity myChopCardAwardExplainActivity;
	/**
	 * Written by each of the three set methods, so the last one called decides which layout is
	 * recorded as the opened card.
	 */
	private RelativeLayout cardBackLayout;
	
	public TakeOutCardListener(View cardHead, ChopCard chopCard, String indexNum, String brandName, boolean isSubCard, int modNum, Context context,
			RelativeLayout parentCardLayout, RelativeLayout walletBottomLayout, LinearLayout currentCardLayout, View currentCardView,
			TextView currentCardIndexNumView, TextView currentCardBrandNameView, TextView currentCardDefinedRuleView, TextView currentCardRuleView,
			TextView currentCardShowUseAddressView, MyGrid currentCheckProductGridView, AsyncImageLoader imageLoader) {
		this.chopCard = chopCard;
		this.indexNum = indexNum;
		this.brandName = brandName;
		this.isSubCard = isSubCard;
		this.modNum = modNum;
		this.context = context;
		this.parentCardLayout = parentCardLayout;
		this.walletBottomLayout = walletBottomLayout;
		this.currentCardLayout = currentCardLayout;
		this.currentCardView = currentCardView;
		this.currentCardIndexNumView = currentCardIndexNumView;
		this.currentCardBrandNameView = currentCardBrandNameView;
		this.currentCardDefinedRuleView = currentCardDefinedRuleView;
		this.currentCardRuleView = currentCardRuleView;
		this.currentCardShowUseAddressView = currentCardShowUseAddressView;
		this.currentCheckProductGridView = currentCheckProductGridView;
		this.imageLoader = imageLoader;
	}
	
	/**
	 * 门店首页的已领取集章卡弹出框
	 */
	public void setStoreChopCardRefreshObj(StoreHomeActivity storeHomeActivity, ChopCardDetailDialogObtained chopCardDetailDialogObtained, RelativeLayout cardBackLayout) {
		// storeHomeActivity is only handed to the product grid adapter. The record of the opened
		// card goes to the dialog, not to this activity.
		this.storeHomeActivity = storeHomeActivity;
		this.chopCardDetailDialogObtained = chopCardDetailDialogObtained;
		this.cardBackLayout = cardBackLayout;
	}
	
	/**
	 * 使用电子票后的自动集章页面
	 */
	public void setAutoCollectRefreshObj(CollectChopCardDetailActivity collectChopCardDetailActivity, RelativeLayout cardBackLayout) {
		this.collectChopCardDetailActivity = collectChopCardDetailActivity;
		this.cardBackLayout = cardBackLayout;
	}
	
	/**
	 * 我的集章卡详细页面
	 */
	public void setMyChopCardExplainRefreshObj(MyChopCardAwardExplainActivity myChopCardAwardExplainActivity, RelativeLayout cardBackLayout) {
		this.myChopCardAwardExplainActivity = myChopCardAwardExplainActivity;
		this.cardBackLayout = cardBackLayout;
	}
	
	/**
	 * Replaces the card drawn on the next take-out, after the host has reloaded it.
	 */
	public void setTakeOutChopCard(ChopCard chopCard) {
		this.chopCard = chopCard;
	}
	
	/**
	 * Fills the shared views before making them visible, so the card appears with this head's
	 * content and never with content left from the previous one.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN takes the card out and is consumed.
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		
		currentCardIndexNumView.setText(indexNum);
		currentCardBrandNameView.setText(brandName);
		// The drawn card keeps the colour of its head.
		switch (modNum) {
		// 0 to 3 map to blue, green, red and orange. Any other value, such as 4, matches no case,
		// and the view keeps whatever background it already had, possibly from an earlier card.
		case 0:
			currentCardView.setBackgroundResource(R.drawable.card_bg_blue);
			break;
		case 1:
			currentCardView.setBackgroundResource(R.drawable.card_bg_green);
			break;
		case 2:
			currentCardView.setBackgroundResource(R.drawable.card_bg_red);
			break;
		case 3:
			currentCardView.setBackgroundResource(R.drawable.card_bg_orange);
			break;
		}
		
		//单独规则
		currentCardDefinedRuleView.setText(chopCard.getDescription());
		// May be null. In that case the rule row is hidden and the grid falls back to type 1 with
		// zero counts.
		ChopCard.PromotionSet promotionSet = chopCard.getPromotionSet();
		// A sub card shows its own collect order. The main card's rules are already in the wallet.
		if (isSubCard && promotionSet != null) {
			// For example, a sub card with a promotion set shows its sequence text. A main card,
			// or a sub card whose set is null, hides the row.
			currentCardRuleView.setVisibility(View.VISIBLE);
			currentCardRuleView.setText(promotionSet.getSequenceDesc());
		} else {
			currentCardRuleView.setVisibility(View.GONE);
		}
		
		//可使用门店地址
		final String chopCardId = chopCard.getChopcardId();
		// Each touch replaces the previous click listener. The id is captured now, so a later
		// setTakeOutChopCard changes the linked card only at the next take-out.
		currentCardShowUseAddressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ChopCardUseAddressActivity.class);
				intent.putExtra("chop_card_id", chopCardId);
				context.startActivity(intent);
			}
		});
		
		// Bounded 0 collects productNum stamps of any product; otherwise (also when unset) the
		// bound products are shown one by one.
		int productType = 1;
		int productNum = 0;
		int completeNum = 0;
		// The null check comes before == 0 because comparing a null Integer would throw while
		// unboxing. For example, bounded 0 with productNum 5 and completeNum 2 gives type 0 with 5
		// and 2. Bounded 1 or null keeps type 1 with 0 and 0. Bounded 0 with a null productNum
		// gives type 0 with 0 slots.
		if (promotionSet != null && promotionSet.getBounded() != null && promotionSet.getBounded() == 0) {
			productType = 0;
			if (promotionSet.getProductNum() != null) {
				productNum = promotionSet.getProductNum();
			}
			if (promotionSet.getCompleteNum() != null) {
				completeNum = promotionSet.getCompleteNum();
			}
		}
		// storeHomeActivity and myChopCardAwardExplainActivity are passed as stored. Either or
		// both are null unless the matching set method was called.
		currentCheckProductGridView.setAdapter(new ChopCardProductGridAdapter(context, chopCard.getProductList(), productType, productNum,
				completeNum, imageLoader, chopCard, storeHomeActivity, myChopCardAwardExplainActivity));
		
		// The stack is hidden and the wallet bottom and current card are shown only after every
		// view above is filled.
		parentCardLayout.setVisibility(View.GONE);
		walletBottomLayout.setVisibility(View.VISIBLE);
		currentCardLayout.setVisibility(View.VISIBLE);
		
		//记录被打开的卡
		if (chopCardDetailDialogObtained != null) {
			// When no set method was called, all three host checks fail and nothing is recorded.
			// When cardBackLayout is null, a null is written.
			chopCardDetailDialogObtained.openingSubCardView = cardBackLayout;
		}
		if (collectChopCardDetailActivity != null) {
			collectChopCardDetailActivity.openingSubCardView = cardBackLayout;
		}
		if (myChopCardAwardExplainActivity != null) {
			myChopCardAwardExplainActivity.openingSubCardView = cardBackLayout;
		}
		// Consuming ACTION_DOWN makes Android send the rest of the gesture to this view. The early
		// return above then leaves those later events unconsumed, so they go on to the view's own
		// handling.
		return true;
	}
}
