/*
 * Shows a stamp card's reward, rule text and stacked brand card headers, then at once submits the
 * e-tickets from the Intent to collect stamps on a background task. onCreate reads the ticket ids
 * and the serialized card, builds the views in setUpView, fills them in setViewData, and only then
 * calls collectChop, which needs the progress dialog and views to exist. On a successful result
 * the returned card replaces the chopCard field and setViewData runs again to redraw. Each failure
 * path ends by finishing the activity; the per-ticket failure path finishes only after its dialog
 * button is pressed. Headers are stacked by a fixed pixel step held in itemMargin, and the wallet
 * area is pushed down by the same step for each header.
 */
package com.drarolia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.entity.CollectChopCardResult;
import com.drarolia.android.listener.OpenWebViewListener;
import com.drarolia.android.listener.TakeOutCardListener;
import com.drarolia.android.service.ChopCardService;
import com.drarolia.android.vo.CollectChopCardByEticketVO;
import com.drarolia.android.widget.MyGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * (立即领取集章卡活动)集章卡详细页面
 */
public class CollectChopCardDetailActivity extends Activity{

	private LinearLayout awardDescLayout;
	private TextView awardDescView;
	private LinearLayout awardProductLayout;
	private TextView awardPointView;
	
    /**
     * Ticket ids from the Intent extra "eticketIds"; collectChop sends nothing when this is null
     * or empty.
     */
    private long[] eticketIds;
    /**
     * Card being shown; after a successful collect it is replaced by the card in the result, so
     * every later render reads the newer data.
     */
    private ChopCard chopCard;
	private AsyncImageLoader imageLoader;
	private LayoutInflater inflater;
	private ProgressDialog progress;
	private Button leftButton;
	private Button rightButton;
	private TextView topTitle;
	
	private RelativeLayout parentCardLayout;
	private RelativeLayout cardHeadLayout;
	private LinearLayout walletBgLayout;
	private RelativeLayout walletBottomLayout;
	private TextView chopCardRuleView;
	
	private LinearLayout currentCardLayout;
	private View currentCardView;
	private TextView currentCardIndexNumView;
	private TextView currentCardBrandNameView;
	private TextView currentCardDefinedRuleView;
	private TextView currentCardRuleView;
	private LinearLayout currentCardCheckProductLayout;
	private TextView currentCardShowUseAddressView;
	private MyGrid currentCheckProductGridView;
	
	public  RelativeLayout openingSubCardView;
	
	/**
	 * Vertical step in pixels between stacked card headers; header i sits i*itemMargin from the
	 * top of the header area.
	 */
	int itemMargin;//每个集章卡项的间距
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chop_card_awarded_explain);
		
		Intent intent=getIntent();
		eticketIds=intent.getLongArrayExtra("eticketIds");
		chopCard=(ChopCard)intent.getSerializableExtra("chop_card");
		
		//初始化界面
		setUpView();
		// Runs before collectChop so the card is drawn from the Intent data while the collect
		// request is still pending.
		setViewData();
		
		//自动集章
		collectChop();
	}
	
	/**
	 * 界面初始化
	 */
	private void setUpView() {
		parentCardLayout=(RelativeLayout)findViewById(R.id.chop_card_awarded_explain_parentcard_layout);
		
		cardHeadLayout=(RelativeLayout)findViewById(R.id.chop_card_awarded_explain_cardhead_layout);
		walletBgLayout=(LinearLayout)findViewById(R.id.chop_card_awarded_explain_wallet_bg_layout);
		walletBottomLayout=(RelativeLayout)findViewById(R.id.chop_card_awarded_explain_walletbottom_layout);
		// The award and rule views are children of the included wallet background view, so they
		// are looked up on that view, not on the activity.
		View walletBgView=findViewById(R.id.chop_card_awarded_explain_wallet_bg_view);
		awardPointView=(TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_awardpoint);
		awardProductLayout=(LinearLayout)walletBgView.findViewById(R.id.wallet_bg_chopcard_award_layout);
		awardDescLayout=(LinearLayout)walletBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc_layout);
		awardDescView=(TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_awarddesc);
		chopCardRuleView=(TextView)walletBgView.findViewById(R.id.wallet_bg_chopcard_rule);
		
		currentCardLayout=(LinearLayout)findViewById(R.id.chop_card_awarded_explain_currentcard_layout);
		// The current-card fields are looked up inside this included view, since its child ids
		// belong to the card item layout.
		currentCardView=findViewById(R.id.chop_card_awarded_explain_currentcard_view);
		currentCardIndexNumView=(TextView)currentCardView.findViewById(R.id.chopcard_card_item_indexnum_text);
		currentCardBrandNameView=(TextView)currentCardView.findViewById(R.id.chopcard_card_item_brandname_text);
		currentCardDefinedRuleView=(TextView)currentCardView.findViewById(R.id.chopcard_card_item_definedrule);
		currentCardRuleView=(TextView)currentCardView.findViewById(R.id.chopcard_card_item_choprule);
		currentCardCheckProductLayout=(LinearLayout)currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_layout);
		currentCardShowUseAddressView=(TextView)currentCardView.findViewById(R.id.chopcard_card_item_usestoreaddress);
		currentCheckProductGridView=(MyGrid)currentCardView.findViewById(R.id.chopcard_card_item_checkproduct_gridview);
		
		//标题
		View topView=findViewById(R.id.chop_card_awarded_explain_top_panel);
		leftButton=(Button)topView.findViewById(R.id.top_button_left);
		rightButton=(Button)topView.findViewById(R.id.top_button_right);
		topTitle=(TextView)topView.findViewById(R.id.top_title);
		// Must come after the three top views are found, because setTopView uses them.
		setTopView();
		
		//加载数据显示的进度条
		progress=new ProgressDialog(this);
		// Neither back nor an outside touch can cancel it, so it stays up until onPostExecute
		// dismisses it.
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		progress.setTitle(R.string.please_wait);
		progress.setMessage("正在盖章...");

		imageLoader=new AsyncImageLoader();
		inflater=LayoutInflater.from(this);
		
		// Converted once here and reused by every margin calculation for headers and the wallet
		// area.
		itemMargin=AppTools.dip2px(this, 50f);
	}
	
	/**
	 * 顶部title初始化
	 */
	private void setTopView(){
		// The title is set only when a card came in the Intent; otherwise the layout's own title
		// text stays.
		if(chopCard!=null){
			topTitle.setText(chopCard.getChopcardName());
		}
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(R.string.back);
		leftButton.setBackgroundResource(R.drawable.btn_back);
		// Alpha 170 out of 255 makes the back button background partly transparent.
		leftButton.getBackground().setAlpha(170);
		rightButton.setVisibility(View.INVISIBLE);
		
		//左侧按钮,编辑返回
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//返回上一页
				finish();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void setViewData(){
		// Resets to the wallet state: the taken-out card panel and the bottom strip are hidden,
		// and the headers and wallet are shown; the same state is restored when the view is
		// redrawn after a successful collect.
		currentCardLayout.setVisibility(View.GONE);
		walletBottomLayout.setVisibility(View.GONE);
		
		cardHeadLayout.setVisibility(View.VISIBLE);
		walletBgLayout.setVisibility(View.VISIBLE);
		
		parentCardLayout.setVisibility(View.VISIBLE);
		
		//设置奖励头部内容
		setAwardPointContent();
		setAwardProductContent();
		
		//设置规则
		setChopRuleAndChopBrandItem();
		// Touching the bottom strip puts a taken-out card back; see InsertCardTouchListener.
		walletBottomLayout.setOnTouchListener(new InsertCardTouchListener());
	}
	
	/**
	 * 设置奖励品牌积分或星点
	 */
	private void setAwardPointContent(){
		// Builds at most two parts, each only for a positive amount; e.g. brand point 10 and
		// starry point 0 give only the brand part, and with both null or zero the text is empty.
		StringBuffer awardPointDesc=new StringBuffer();
		if (chopCard.getAwardBrandPoint() != null
				&& chopCard.getAwardBrandPoint().intValue() > 0) {
			awardPointDesc.append(getString(R.string.obtain)).append(
					chopCard.getAwardBrandPoint().toString())
					.append(getString(R.string.brand_point));
		}
		if (chopCard.getAwardStarryPoint() != null
				&& chopCard.getAwardStarryPoint().intValue() > 0) {
			// A tab is put before the starry part even when no brand part precedes it.
			awardPointDesc.append("\t"+getString(R.string.obtain))
					.append(chopCard.getAwardStarryPoint().toString())
					.append(getString(R.string.xdb));
		}

		awardPointView.setText(awardPointDesc);
	}
	
	/**
	 * 设置获得奖励内容
	 */
	private void setAwardProductContent(){
		//是否在集章卡中展示奖励产品或者优惠券
		if (chopCard.getIsShopAward() != null
				&& chopCard.getIsShopAward().intValue() == 0) {
			// An isShopAward of 0 lists each award as a row; any other value, including null,
			// hides the rows' description and shows the award remark instead.
			awardDescLayout.setVisibility(View.GONE);
			// Cleared first because setViewData runs again after a successful collect and would
			// otherwise append the rows a second time.
			awardProductLayout.removeAllViews();
			
			List<ChopCard.Award> awardList=chopCard.getAward();
			// A null award list gives no rows, and null entries are skipped.
			for (int i = 0; awardList != null && i < awardList.size(); i++) {
				ChopCard.Award award = awardList.get(i);
				if (award != null) {
					View productItemView = inflater.inflate(
							R.layout.chopcard_wallet_award_item, null);
					TextView awardNameView = (TextView) productItemView
							.findViewById(R.id.chopcard_wallet_award_item_awardname);
					TextView marketPriceView = (TextView) productItemView
							.findViewById(R.id.chopcard_wallet_award_item_marketprice);
					TextView awardNumView = (TextView) productItemView
							.findViewById(R.id.chopcard_wallet_award_item_awardnum);
					awardNameView.setText(award.getAwardName());

					if (award.getMarketPrice() != null) {
						marketPriceView.setText("价值:"
								+ award.getMarketPrice());
					}
					
					if (award.getAwardNum() != null) {
						awardNumView.setText("完成集章可得"
								+ award.getAwardNum() + "份");
					}
					
					if (award.getType() != null) {
						// Type "goods" maps to 0 and "coupon" to 1; any other non-null type falls
						// back to 0.
						int openType = 0;
						if ("goods".equals(award.getType())) {
							openType = 0;
						} else if ("coupon".equals(award.getType())) {
							openType = 1;
						}
						// A missing product id is passed to the listener as an empty string.
						OpenWebViewListener openWebViewListener = new OpenWebViewListener(
								this, openType,
								award.getAwardProductId() != null ? award
										.getAwardProductId().toString() : "");
						productItemView
								.setOnClickListener(openWebViewListener);
					}
					awardProductLayout.addView(productItemView);
				}
			}
		} else {
			awardDescLayout.setVisibility(View.VISIBLE);
			awardDescView.setText("到门店获取奖励("+chopCard.getAwardRemark()+")");
		}
	}
	
	/**
	 * 设置主品牌
	 */
	private void setChopRuleAndChopBrandItem() {
		// Cleared because this runs on every setViewData call and headers are added again below.
		cardHeadLayout.removeAllViews();
		
		ChopCard.PromotionSet promotionSet=chopCard.getPromotionSet();
		//设置入口文头
		RelativeLayout.LayoutParams walletBgLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ArrayList<ChopCard> subList=chopCard.getSubList();
		if(subList!=null&&subList.size()>0){
			// The wallet is pushed down one step per header so the headers above it stay visible;
			// e.g. 3 sub-cards give a top margin of 3*itemMargin.
			walletBgLayoutParams.setMargins(0, (subList.size()*itemMargin), 0, 0);
			walletBgLayout.setLayoutParams(walletBgLayoutParams);
			
			for (int index = 0; index < subList.size(); index++) {
				ChopCard subChopCard=subList.get(index);
				View subBrandCardItem=subBrandCardItemFactory(subChopCard, index, true);
				cardHeadLayout.addView(subBrandCardItem);
				
				// Multi-brand rule text: the sequence line, a points line only when points are
				// positive, then the repeat-join line when present; it does not depend on the
				// sub-card, so each pass sets the same text.
				if(promotionSet!=null){
					StringBuffer pSet=new StringBuffer();
					pSet.append(promotionSet.getSequenceDesc()+"\n");//集章顺序
					
					if(chopCard.getPoints()!=null&&chopCard.getPoints().intValue()>0){
						pSet.append(chopCard.getPointsDesc()+"\n");	
					}
					
					if(promotionSet.getRepeatJoinDesc()!=null){
						pSet.append(promotionSet.getRepeatJoinDesc());	
					}
					
					chopCardRuleView.setText(pSet);
				}
			}
		}else{
			// Single card: one header at index 0, drawn from the outer card, and a one-step
			// margin.
			walletBgLayoutParams.setMargins(0, (1*itemMargin), 0, 0);
			walletBgLayout.setLayoutParams(walletBgLayoutParams);
			
			View subBrandCardItem=subBrandCardItemFactory(chopCard, 0, false);
			cardHeadLayout.addView(subBrandCardItem);
			
			if(promotionSet!=null){
				StringBuffer pSet=new StringBuffer();
				// Activation lines come first only when activation equals 1; unlike the
				// multi-brand text, this one also includes the per-day limit line.
				if(promotionSet.getActivation()!=null&&promotionSet.getActivation().intValue()==1){//如果是激活一次
					pSet.append(promotionSet.getActivationDesc()+"\n");//激活描述
					pSet.append(promotionSet.getActiveCollectDesc()+"\n");//激活后描述
				}
				pSet.append(promotionSet.getSequenceDesc()+"\n");//集章顺序
				pSet.append(promotionSet.getRepeatOneDayDesc()+"\n");//一天次数
				
				if(chopCard.getPoints()!=null&&chopCard.getPoints().intValue()>0){
					pSet.append(chopCard.getPointsDesc()+"\n");	
				}
				
				if(promotionSet.getRepeatJoinDesc()!=null){
					pSet.append(promotionSet.getRepeatJoinDesc());	
				}
				
				chopCardRuleView.setText(pSet);
			}
		}
	}
	
	/**
	 * 创建一个集章卡头部单项
	 * @param subChopCard
	 * @param index
	 * @param isSubCard
	 * @return
	 */
	private View subBrandCardItemFactory(ChopCard subChopCard,int index,boolean isSubCard){
		View cardHeadView=inflater.inflate(R.layout.card_head_item, null);
		RelativeLayout colorBg=(RelativeLayout)cardHeadView.findViewById(R.id.card_head_item_bg);
		TextView indexNumView=(TextView)cardHeadView.findViewById(R.id.card_head_item_indexnum_text);
		TextView brandNameView=(TextView)cardHeadView.findViewById(R.id.card_head_item_brandname_text);
		//根据序号循环设置背景色
		int modNum=index % 4;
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
		default:
			break;
		}
		
		// The shown number is rank+1 for a sub-card that has a rank, e.g. rank 2 shows "3";
		// otherwise it is "1". The brand name is the sub-card's for sub-cards and the outer card's
		// otherwise.
		String indexNum="1";
		String brandName=chopCard.getBrandName();
		if(subChopCard.getRank()!=null&&isSubCard){
			int num=subChopCard.getRank().intValue()+1;
			indexNum=new Integer(num).toString();
			indexNumView.setText(indexNum);
		}else{
			indexNumView.setText(indexNum);
		}
		
		if(isSubCard){
			brandName=subChopCard.getBrandName();
			brandNameView.setText(brandName);
		}else{
			brandNameView.setText(brandName);
		}
		
		// The listener gets the computed number, brand name and colour index together with the
		// activity's current-card views and image loader; it is attached to the coloured
		// background only, not the whole item.
		TakeOutCardListener takeOutCardListener=new TakeOutCardListener(cardHeadView,subChopCard,indexNum,brandName,isSubCard,modNum,
				this,parentCardLayout,walletBottomLayout,currentCardLayout,
				currentCardView,currentCardIndexNumView,currentCardBrandNameView,
				currentCardDefinedRuleView,currentCardRuleView,
				currentCardShowUseAddressView,currentCheckProductGridView,imageLoader);
		takeOutCardListener.setAutoCollectRefreshObj(this,colorBg);
		colorBg.setOnTouchListener(takeOutCardListener);
		
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, AppTools.dip2px(this, 80f));
		// Each item is offset by index*itemMargin; with an 80dp height and a 50dp step,
		// consecutive headers overlap into a stack.
		layoutParams.setMargins(0, (itemMargin*index), 0, 0);
		cardHeadView.setLayoutParams(layoutParams);
		
		return cardHeadView;
	}
	
	/**
	 * 集章
	 */
	private void collectChop(){
		// Nothing is sent without tickets and a card; the activity then just shows the Intent
		// data.
		if(eticketIds!=null&&eticketIds.length>0&&chopCard!=null){
			if (progress != null && !progress.isShowing()) {
				// The progress dialog is not shown on an activity that is already finishing.
				if (this != null && !this.isFinishing()) {
					progress.show();
				}
			}

			AsyncTask<Void, Void, CollectChopCardByEticketVO> asyncTask = new AsyncTask<Void, Void, CollectChopCardByEticketVO>() {
				@Override
				protected CollectChopCardByEticketVO doInBackground(Void... arg0) {
					// Runs off the UI thread; the service gets the ticket ids, the card and task
					// ids, and the activity and application.
					return ChopCardService.getInstance()
							.collectChopCardByEticketUse(eticketIds,
									chopCard.getChopcardId(),
									chopCard.getTaskId(),
									CollectChopCardDetailActivity.this,
									getApplication());
				}
				@Override
				protected void onPostExecute(CollectChopCardByEticketVO result) {
					// Dismissed first so every outcome below starts with the progress dialog gone.
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
					}
					if (result != null) {
						boolean successFlag=result.isSuccessFlag();
						if(successFlag){
							ChopCard chopCard=result.getChopCard();
							if(chopCard!=null){
								// The field is replaced before setViewData so the redraw uses the
								// card from the result.
								CollectChopCardDetailActivity.this.chopCard=chopCard;
								//初始化数据
								setViewData();
								
								AlertDialog.Builder alert = new AlertDialog.Builder(
										CollectChopCardDetailActivity.this);
								alert.setTitle(R.string.warm_tips_lable);
								alert.setMessage("集章成功，如果集章全部完成，请向商家出示此页面并领取奖励");
								alert.setCancelable(false);
								alert.setPositiveButton(R.string.I_see, null);
								alert.show();
								
								Waiter.getGoogleAnalyticsTracker().trackPageView("/android/autoCollectChopCard/success");
							}else{
								Waiter.getGoogleAnalyticsTracker().trackPageView("/android/autoCollectChopCard/fail");
								//数据有误
								Toast.makeText(CollectChopCardDetailActivity.this, "数据出错了", Toast.LENGTH_SHORT).show();
								finish();
							}
						}else{
							Waiter.getGoogleAnalyticsTracker().trackPageView("/android/autoCollectChopCard/fail");
							AlertDialog.Builder alert = new AlertDialog.Builder(
									CollectChopCardDetailActivity.this);
							alert.setTitle(R.string.warm_tips_lable);
							// The message has one line per ticket result, numbered by list
							// position from 1; a null entry adds no line but still uses up its
							// number. A fixed hint follows.
							StringBuffer sb=new StringBuffer();
							CollectChopCardResult collectResult=result.getCollectResult();
							ArrayList<CollectChopCardResult.EticketCollectResult> eticketReslutList=collectResult.getEticketReslutList();
							for (int i = 0; eticketReslutList!=null&&i < eticketReslutList.size(); i++) {
								CollectChopCardResult.EticketCollectResult eticketResult=eticketReslutList.get(i);
								if(eticketResult!=null){
									sb.append("第"+(i+1)+"张:"+eticketResult.getCollectMessage()+"\n");
								}
							}
							sb.append("提示：如果集章失败，你可以进入你的集章卡页面继续集章。");
							alert.setMessage(sb);
							alert.setCancelable(false);
							// The activity finishes only when the user presses this button.
							alert.setPositiveButton(R.string.I_see, new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface arg0, int arg1) {
							        finish();//结束自动会签,在我的集章卡页面继续会签
							    }
							});
							alert.show();
						}
					} else {
						// A null result is handled as a failure: ChopCardService.errorMessage goes
						// to the alert helper, then a toast and finish follow.
						Waiter.getGoogleAnalyticsTracker().trackPageView("/android/autoCollectChopCard/fail");
						// 网络错误
						Waiter.alertErrorMessage(ChopCardService.errorMessage,
								CollectChopCardDetailActivity.this);
						//数据有误
						Toast.makeText(CollectChopCardDetailActivity.this, "数据出错了", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			};
			asyncTask.execute();
		}
	}
	
	/**
	 * Puts a taken-out card back: on finger down it hides the bottom strip and the current-card
	 * panel and shows the stacked headers again.
	 */
	class InsertCardTouchListener implements View.OnTouchListener {
		Animation bottomTopMoveAnim=AnimationUtils.loadAnimation(CollectChopCardDetailActivity.this, R.anim.bottom_top_move_slow);
		
		public InsertCardTouchListener() {}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed=false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					walletBottomLayout.setVisibility(View.GONE);
					parentCardLayout.setVisibility(View.VISIBLE);
					currentCardLayout.setVisibility(View.GONE);
					// Only ACTION_DOWN returns true; every other action is reported as not
					// handled.
					isConsumed=true;
					break;
				default:
					break;
			}
			return isConsumed;
		}
	}
	
}
