/*
 * Shows a chop card passed in the launching Intent as a stack of overlapping brand card heads
 * above a wallet panel. The wallet panel lists the reward points, the reward products or a store
 * reward remark, and the collection rules. onCreate reads the card, binds views in setUpView,
 * fills them through setViewData when a card is present, and wires the back button. Each head gets
 * a TakeOutCardListener that pulls that card out into the current-card view, and touching the
 * wallet bottom puts it back. When the public isRefresh flag is true on resume, the card is
 * reloaded through ChopCardService, the views are rebuilt, and the card recorded in
 * openingSubCardView is pulled out again.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.User;
import com.drarolia.android.listener.OpenWebViewListener;
import com.drarolia.android.listener.TakeOutCardListener;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.UserPromotionListQueryVO;
import com.drarolia.android.widget.MyGrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyChopCardAwardExplainActivity extends Activity {
	
	private RelativeLayout parentCardLayout;// 大的卡片

	private RelativeLayout cardHeadLayout;// 大卡片中卡头
	
	private View currentCardView;// 当前卡片的view视图
	
	private TextView  currentCardIndexNumView;// 当前卡的排名

	private TextView currentCardBrandNameView;// 当前卡的品牌名称

	private TextView  currentCardDefinedRuleView;// 当前卡的单独规则

	private TextView  currentCardRuleView;// 当前卡的集章规则

	private TextView  currentCardShowUseAddressView;// 当前商圈的地址

	private LinearLayout currentCardCheckProductLayout;// 当前卡查看产品LinearLayout
	
	private MyGrid currentCheckProductGridView; //当前卡的查看产品的gridview视图

	private RelativeLayout walletBottomLayout;// 中央的钱包图片

	private LinearLayout currentCardLayout;// 当前的卡

	private LinearLayout walletBgLayout;// 钱包背景
	
	private TextView awardPointView;
	
	private LinearLayout awardProductLayout;
	
	private LinearLayout awardDescLayout;
	
	private TextView awardDescView;
	
	private TextView chopCardRuleView;
	
	private LayoutInflater inflater;
	
	private ProgressDialog progress;
	
	/**
	 * openSubCardView reads this head's tags R.id.zero (its TakeOutCardListener) and R.id.one (its
	 * card id), as set in subBrandCardItemFactory. It is null while no card is pulled out, and
	 * InsertCardTouchListener clears it.
	 */
	public RelativeLayout openingSubCardView;// 记录被正在打开的子品牌卡
	
	private AsyncImageLoader imageLoader;
	
	/**
	 * Read and reset in onResume; while it is true, the next resume reloads the card from the
	 * service.
	 */
	public boolean isRefresh=false;
	
	/**
	 * 50dp converted to pixels; the vertical step between stacked heads and between the stack and
	 * the wallet panel.
	 */
	int itemMargin;

	
	/**
	 * May be null when the extra is missing, and every view-filling step is skipped in that case;
	 * refreshViewData replaces it with the reloaded card.
	 */
	private ChopCard chopCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chop_card_awarded_explain);
		this.chopCard=(ChopCard)this.getIntent().getSerializableExtra("chop_card");
		
		this.setUpView();
		// setViewData and the methods it calls dereference chopCard without checks, so they only
		// run when a card came in.
		if(this.chopCard!=null){
			this.setViewData();
		}
		this.setUpListener();
		
		if(this.chopCard!=null){
			// The tracked page path carries both the card id and the current user's id.
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myChopCardDetailView/chopCardId/"+this.chopCard.getChopcardId()+"/userId/"+User.getInstance().getId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before reloading so that each request triggers a single refresh.
		if(this.isRefresh){
			this.isRefresh=false;
			this.refreshViewData();
		}
	}
	
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;

	private void setUpView(){

		// 大的卡片
		parentCardLayout = (RelativeLayout) this.findViewById(R.id.chop_card_awarded_explain_parentcard_layout);
		// 大的卡片的子品牌卡
		cardHeadLayout = (RelativeLayout) this.findViewById(R.id.chop_card_awarded_explain_cardhead_layout);
		// 钱包图层
		walletBgLayout = (LinearLayout) this.findViewById(R.id.chop_card_awarded_explain_wallet_bg_layout);

		walletBottomLayout = (RelativeLayout) this.findViewById(R.id.chop_card_awarded_explain_walletbottom_layout);
		
		// The award and rule views live inside this included wallet layout, so they are looked up
		// from it rather than from the activity.
		View walleBgView=this.findViewById(R.id.chop_card_awarded_explain_wallet_bg_view);
		
		this.awardPointView=(TextView)walleBgView.findViewById(R.id.wallet_bg_chopcard_awardpoint);//集完后赠送的积分
		
		this.awardProductLayout=(LinearLayout)walleBgView.findViewById(R.id.wallet_bg_chopcard_award_layout);//集完后赠送的产品
		
		this.awardDescLayout=(LinearLayout)walleBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc_layout);
		
		this.awardDescView=(TextView)walleBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc); //集完后赠送的描述
		
		this.chopCardRuleView=(TextView)walleBgView.findViewById(R.id.wallet_bg_chopcard_rule); //集章规则
		
		// 当前的卡片
		this.currentCardLayout = (LinearLayout) this.findViewById(R.id.chop_card_awarded_explain_currentcard_layout);

		// 当前的卡片view
		currentCardView = this.findViewById(R.id.chop_card_awarded_explain_currentcard_view);

		// 当前品牌卡的在当前层次的排名
		currentCardIndexNumView = (TextView) currentCardView.findViewById(R.id.chopcard_card_item_indexnum_text);

		// 当前品牌卡的品牌名称
		currentCardBrandNameView = (TextView) currentCardView.findViewById(R.id.chopcard_card_item_brandname_text);

		// 当前品牌卡的单独规则
		currentCardDefinedRuleView = (TextView) currentCardView.findViewById(R.id.chopcard_card_item_definedrule);

		// 当前品牌卡的集章规则
		currentCardRuleView = (TextView) currentCardView.findViewById(R.id.chopcard_card_item_choprule);

		currentCardCheckProductLayout = (LinearLayout) currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_layout);
		
		// 当前品牌卡的商圈的地址
		currentCardShowUseAddressView = (TextView) currentCardView.findViewById(R.id.chopcard_card_item_usestoreaddress);
		
		this.currentCheckProductGridView=(MyGrid)currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_gridview);
		
		
		View topView = this.findViewById(R.id.chop_card_awarded_explain_top_panel);

		leftButton = (Button) topView.findViewById(R.id.top_button_left);

		rightButton = (Button) topView.findViewById(R.id.top_button_right);

		topTitle = (TextView) topView.findViewById(R.id.top_title);

		// chopCard has already been read in onCreate before setUpView runs, so the title can use
		// it here.
		this.setTopView();// 设置顶部栏

		// Reused by refreshViewData; back can cancel it but a touch outside cannot.
		progress = new ProgressDialog(this);
		
		progress.setCancelable(true);
		
		progress.setCanceledOnTouchOutside(false);
		
		progress.setTitle(R.string.refreshing);
		
		progress.setMessage(this.getString(R.string.please_wait));
		
		this.inflater=LayoutInflater.from(this);
		
		this.itemMargin=AppTools.dip2px(this,50);
		
		// One loader is handed to every TakeOutCardListener that subBrandCardItemFactory creates.
		this.imageLoader=new AsyncImageLoader();
		
	}

	private void setUpListener() {

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				MyChopCardAwardExplainActivity.this.finish();
				
			}
		});
		
	}
	
	/*
	* 设置品牌卡头部的内容
	*/
	private void setTopView() {

		if (this.chopCard != null) {
			topTitle.setText(chopCard.getChopcardName());
		}
		leftButton.setVisibility(View.VISIBLE);

		leftButton.setText(R.string.back);

		leftButton.setBackgroundResource(R.drawable.btn_back);

		// Alpha 170 of 255 leaves the back button background partly transparent.
		leftButton.getBackground().setAlpha(170);

		rightButton.setVisibility(View.INVISIBLE);
	}

	/*
	 * 当前品牌卡的内容显示
	 */
	private void setViewData() {

		// Initial state shows the card stack and wallet panel and hides the opened card and wallet
		// bottom; InsertCardTouchListener returns to this same state.
		currentCardLayout.setVisibility(View.GONE);

		walletBottomLayout.setVisibility(View.GONE);

		cardHeadLayout.setVisibility(View.VISIBLE);

		walletBgLayout.setVisibility(View.VISIBLE);

		parentCardLayout.setVisibility(View.VISIBLE);

		this.setAwardPointContent(); //钱包顶部显示赠送的集章积分描述
		
		this.setAwardProductContent();//钱包顶部显示赠送的集章产品内容
		
		this.setChopRuleAndChopBrandItem();// 显示子品牌卡的集章规则

		
		// Each call, including each refresh, installs a new listener that replaces the previous
		// one.
		this.walletBottomLayout.setOnTouchListener(new InsertCardTouchListener());

	}
	
	/*
	 * 集取后，显示赠送的积分
	 */
	private void setAwardPointContent() {
		
		// 集取后，赠送的积分描述
		StringBuffer awardPointDesc = new StringBuffer();
		// Each point type is appended only when it is non-null and positive. With a brand point of
		// 20 and a starry point of 0, only the brand part appears; if neither qualifies, the text
		// is empty.
		if(this.chopCard.getAwardBrandPoint()!=null&&this.chopCard.getAwardBrandPoint()>0)
		awardPointDesc.append(this.getString(R.string.obtain) + this.chopCard.getAwardBrandPoint().toString() + this.getString(R.string.brand_point));
		if(this.chopCard.getAwardStarryPoint()!=null&&this.chopCard.getAwardStarryPoint()>0)
			awardPointDesc.append("\t"+this.getString(R.string.obtain) + this.chopCard.getAwardStarryPoint().toString()+this.getString(R.string.xdb));
		
		this.awardPointView.setText(awardPointDesc);	
	}
	
	private void setAwardProductContent(){
	    // Only an isShopAward of exactly 0 lists award products; null or any other value shows the
	    // store remark instead.
	    if(this.chopCard.getIsShopAward()!=null&&this.chopCard.getIsShopAward()==0){
			this.awardDescLayout.setVisibility(View.GONE);
			// Cleared first so that a rebuild after refresh does not duplicate items.
			this.awardProductLayout.removeAllViews();
			List<ChopCard.Award> awardList=this.chopCard.getAward();
		    for(int i=0;awardList!=null&&i<awardList.size();i++){
		    	ChopCard.Award award=awardList.get(i);
		    	if(award!=null){
		    		View productItemView=this.inflater.inflate(R.layout.chopcard_wallet_award_item, null);
		    		TextView awardNameView=(TextView)productItemView.findViewById(R.id.chopcard_wallet_award_item_awardname);
		    		TextView marketPriceView=(TextView)productItemView.findViewById(R.id.chopcard_wallet_award_item_marketprice);
		    		TextView awardNumView=(TextView)productItemView.findViewById(R.id.chopcard_wallet_award_item_awardnum);
		    		awardNameView.setText(award.getAwardName());
		    		if(award.getMarketPrice()!=null)
		    		marketPriceView.setText("价值:"+award.getMarketPrice());
		    		if(award.getAwardNum()!=null)
		    		awardNumView.setText("完成集章可得"+award.getAwardNum()+"份");
		    		// 赠送的是商品的处理
		    		if(award.getType()!=null){
		    			// A type other than goods or coupon falls back to 0, the same as goods; a
		    			// null type gets no click listener at all.
		    			int openType=0;
		    			if("goods".equals(award.getType())){
		    				openType=0;
		    			}else if("coupon".equals(award.getType())){
		    				openType=1;
		    			}
		    			// A null product id is passed as an empty string.
		    			productItemView.setOnClickListener(new OpenWebViewListener(this,openType,award.getAwardProductId()!=null?award.getAwardProductId().toString():""));
		    		}
		    		this.awardProductLayout.addView(productItemView);
		    	}
		    }   
		}else{
			this.awardDescLayout.setVisibility(View.VISIBLE);
			this.awardDescView.setText("到门店获取奖励("+this.chopCard.getAwardRemark()+")");
		}
	}
	
	/*
	 * 显示集章规则和品牌卡
	 */
	private void setChopRuleAndChopBrandItem() {
		
		// Old heads are removed so that a rebuild replaces the stack rather than adding to it.
		this.cardHeadLayout.removeAllViews();
		
		ChopCard.PromotionSet promotionSet=this.chopCard.getPromotionSet(); 
		

		RelativeLayout.LayoutParams walletBgLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		ArrayList<ChopCard> subList = this.chopCard.getSubList();
		if (subList != null && subList.size() > 0) {
			// The wallet sits below all heads; with 3 sub cards its top margin is 3 × itemMargin,
			// i.e. 150dp in pixels.
			walletBgLayoutParams.setMargins(0, subList.size()*this.itemMargin,0, 0);
			this.walletBgLayout.setLayoutParams(walletBgLayoutParams);
			
			for (int i = 0; i < subList.size(); i++) {
				ChopCard subChopCard=subList.get(i);
				View subBrandCardItem=this.subBrandCardItemFactory(subChopCard,i,true);
				cardHeadLayout.addView(subBrandCardItem);
				// For multi-brand cards the rule text omits the activation and same-day lines that
				// the single-card branch adds.
				if(promotionSet!=null){
					StringBuffer pSet=new StringBuffer();
					pSet.append(promotionSet.getSequenceDesc()+"\n");//添加集取顺序
					if(this.chopCard.getPoints()!=null && this.chopCard.getPoints()>0){
						pSet.append(this.chopCard.getPointsDesc()+"\n");//添加集取品牌赠送的积分
					}	
					if(promotionSet.getRepeatJoinDesc()!=null)
					pSet.append(promotionSet.getRepeatJoinDesc()); 
					this.chopCardRuleView.setText(pSet); 
				}
			}
		} else {// 没有子品牌卡
			// A card without sub cards shows one head built from itself with isSubCard false, so
			// the wallet moves down one step.
			walletBgLayoutParams.setMargins(0, this.itemMargin,0, 0);
			this.walletBgLayout.setLayoutParams(walletBgLayoutParams);
			View subBrandCardItem=this.subBrandCardItemFactory(this.chopCard,0,false);
			cardHeadLayout.addView(subBrandCardItem);
			
			if(promotionSet!=null){
				StringBuffer pSet=new StringBuffer();
				// The activation lines are added only when activation is exactly 1.
				if(promotionSet.getActivation()!=null&&promotionSet.getActivation()==1){
					pSet.append(promotionSet.getActivationDesc()+"\n");// 添加是否需要激活的描述
					pSet.append(promotionSet.getActiveCollectDesc()+"\n");//添加激活后是否能立即集章的描述
				}
				pSet.append(promotionSet.getSequenceDesc()+"\n");//添加集取顺序
				pSet.append(promotionSet.getRepeatOneDayDesc()+"\n"); //添加同一天是否可以集取多个品牌描述
				if(this.chopCard.getPoints()!=null && this.chopCard.getPoints()>0){
					pSet.append(this.chopCard.getPointsDesc()+"\n");//添加集取品牌赠送的积分
				}	
				if(promotionSet.getRepeatJoinDesc()!=null)
				pSet.append(promotionSet.getRepeatJoinDesc());
				this.chopCardRuleView.setText(pSet); 
			}	
		}

	}
	
	/*
	 * 子品牌卡的生成工厂
	 */
	private View subBrandCardItemFactory(ChopCard subChopCard,int i, boolean isSubCard){
		View cardHeadView=this.inflater.inflate(R.layout.card_head_item, null);
		RelativeLayout colorBg=(RelativeLayout)cardHeadView.findViewById(R.id.card_head_item_bg);
		TextView indexNumView = (TextView) cardHeadView.findViewById(R.id.card_head_item_indexnum_text);
		TextView brandNameView = (TextView) cardHeadView.findViewById(R.id.card_head_item_brandname_text);
		
		// Colors cycle every four heads: index 5 gives 5 % 4 = 1, green.
		int modNum = i % 4;
		switch (modNum) {
			case 0:
				colorBg.setBackgroundResource(R.drawable.card_bg_blue);
				break;
			case 1:
				colorBg.setBackgroundResource(R.drawable.card_bg_green);
				break;
			case 2:
				colorBg.setBackgroundResource(R.drawable.card_bg_red);
				break;
			case 3:
				colorBg.setBackgroundResource(R.drawable.card_bg_orange);
				break;
		}
		// Shows a 1-based rank, so a stored rank of 2 displays "3"; a non-sub card or a null rank
		// displays "1".
		String rank="1";
		// Defaults to the parent card's brand; sub cards override it with their own.
		String brandName=this.chopCard.getBrandName();
		if (subChopCard.getRank() != null&&isSubCard) {
			int indexNum = subChopCard.getRank()+1;
			rank=new Integer(indexNum).toString();
			indexNumView.setText(rank);
		}else{
			indexNumView.setText(rank);
		}
		
		if (isSubCard) {
			brandName=subChopCard.getBrandName();
			brandNameView.setText(brandName);
		}else{
			brandNameView.setText(brandName);
		}
		
		// The listener gets the head, its card, the displayed rank and name, the color index and
		// every current-card view, so it can fill and show the pulled-out card.
		TakeOutCardListener takeOutCardListener=new TakeOutCardListener(cardHeadView, subChopCard, rank, brandName, isSubCard, modNum, this,  this.parentCardLayout,
				this.walletBottomLayout, this.currentCardLayout, this.currentCardView, this.currentCardIndexNumView, this.currentCardBrandNameView, this.currentCardDefinedRuleView,
				this.currentCardRuleView, this.currentCardShowUseAddressView,this.currentCheckProductGridView,this.imageLoader);
		
		takeOutCardListener.setMyChopCardExplainRefreshObj( this,colorBg);
		
		colorBg.setOnTouchListener(takeOutCardListener);
		// These tags let openSubCardView find the listener and match the card id after a refresh.
		colorBg.setTag(R.id.zero, takeOutCardListener);
		colorBg.setTag(R.id.one, subChopCard.getChopcardId());
		// Heads are 80dp tall but are offset by only itemMargin × i, so they overlap; for example,
		// i = 2 gives a top margin of 100dp.
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,AppTools.dip2px(this, 80));
		layoutParams.setMargins(0, itemMargin*i, 0, 0);
		cardHeadView.setLayoutParams(layoutParams);
		
		return cardHeadView;
	}
	
	/*
	 * 打开子品牌卡的查看明细界面
	 */
	public void openSubCardView() {
		if (this.openingSubCardView != null) {
			
				TakeOutCardListener takeOutCardListener=(TakeOutCardListener) this.openingSubCardView.getTag(R.id.zero);
				String subChopCardId=(String)this.openingSubCardView.getTag(R.id.one);
				if (takeOutCardListener != null) {
					// A matching parent id means a single-card stack; otherwise the sub list is
					// searched so that the listener gets the freshly loaded object with that id.
					if(this.chopCard.getChopcardId()!=null&&this.chopCard.getChopcardId().equals(subChopCardId)){
						takeOutCardListener.setTakeOutChopCard(this.chopCard);
					}else{
						ArrayList<ChopCard> subChopCardList=this.chopCard.getSubList();
						Iterator<ChopCard> iterator=subChopCardList.iterator();
						while(iterator.hasNext()){
							ChopCard subChopCard=iterator.next();
							if(subChopCard!=null&&subChopCard.getChopcardId()!=null&&subChopCard.getChopcardId().equals(subChopCardId)){
								takeOutCardListener.setTakeOutChopCard(subChopCard);
								break;
							}
						}
					}
					// A synthesized ACTION_DOWN at 0,0 replays the pull-out on the recorded head,
					// now carrying the updated card data.
					takeOutCardListener.onTouch(this.openingSubCardView, MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				}
		}	
	}
	

	private void refreshViewData() {
		// The dialog is only shown while the activity is not finishing.
		if (this.progress != null && this != null && !this.isFinishing())
			progress.show();// 显示进度条
		new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				
				// Queries a single record, page 1 with size 1, matched by this card's promotion id
				// and task id.
				UserPromotionListQueryVO vo = new UserPromotionListQueryVO();
				
				vo.setPageIndex(1);
				
				vo.setPageSize(1);
				
				vo.setPromotionId(MyChopCardAwardExplainActivity.this.chopCard.getChopcardId());
				
				vo.setTaskId(MyChopCardAwardExplainActivity.this.chopCard.getTaskId());
				
				vo.setCount(1);

				// Returns a status code; the loaded cards are read afterwards from the static
				// ChopCard.getChopcardList.
				return ChopCardService.getInstance().getUserChopCardList(vo, MyChopCardAwardExplainActivity.this.getApplicationContext(), MyChopCardAwardExplainActivity.this.getApplication());
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (MyChopCardAwardExplainActivity.this.progress != null && MyChopCardAwardExplainActivity.this != null && !MyChopCardAwardExplainActivity.this.isFinishing())
					progress.dismiss();// 关闭进度条
				// Any result other than 0, or an empty list, leaves the current card and views
				// unchanged.
				if (result != null && result == 0) {
					List<ChopCard> userProList = ChopCard.getChopcardList();
					if (userProList != null && userProList.size() > 0) {
						ChopCard card = userProList.get(0);
						if (card != null) {
							// The card is replaced before rebuilding, and the rebuild comes before
							// reopening, because openSubCardView matches ids against
							// this.chopCard.
							MyChopCardAwardExplainActivity.this.chopCard=card;
							MyChopCardAwardExplainActivity.this.setViewData();
							MyChopCardAwardExplainActivity.this.openSubCardView();
						}
					}
				}
			}
			
		}.execute();
	}
	
	/*
	 * 钱包触摸事件：收回当前打开的卡
	 */
	class InsertCardTouchListener implements View.OnTouchListener{
		
		Animation bottomTopMoveAnim = AnimationUtils.loadAnimation(MyChopCardAwardExplainActivity.this,R.anim.bottom_top_move_slow);// 获取动画
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN clears the opened card and restores the stack view, returning true so
			// the gesture is consumed. ACTION_UP and every other action return false.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				MyChopCardAwardExplainActivity.this.openingSubCardView=null;// 清空
				MyChopCardAwardExplainActivity.this.walletBottomLayout.setVisibility(View.GONE);
				MyChopCardAwardExplainActivity.this.parentCardLayout.setVisibility(View.VISIBLE);
				MyChopCardAwardExplainActivity.this.currentCardLayout.setVisibility(View.GONE);
				return true;
			case MotionEvent.ACTION_UP:
				break;
			}
			return false;
		}
		
	}

}
