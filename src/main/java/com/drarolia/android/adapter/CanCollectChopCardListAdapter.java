/*
 * Binds a list of ChopCard entries to ListView rows, each showing a logo, name, validity period, a
 * status badge, a progress count and a collect button. Rows are recycled through an ItemViewClass
 * holder kept in each row's tag. Logos load through an AsyncImageLoader whose callback searches
 * the visible children for the view tagged with the logo URL, so a late image only reaches rows
 * currently showing that URL. The eticketIds array and the owning activity are held untouched
 * until a collect click, which forwards the ids with the card to CollectChopCardDetailActivity and
 * finishes the activity.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.CanCollectChopCardListActivity;
import com.drarolia.android.activity.CollectChopCardDetailActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.ChopCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CanCollectChopCardListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Read on every getCount and getView call, with null treated as an empty list.
	 */
	public ArrayList<ChopCard> list;
	private Context context;
	ListView listView;
	/**
	 * Points at the holder of the row being bound and is overwritten on each getView call, so it
	 * only means something inside that call.
	 */
	private ItemViewClass itemClass;
	AsyncImageLoader imageLoader;
	/**
	 * Not read by the adapter itself; sent as the "eticketIds" extra on each collect click.
	 */
	private long[] eticketIds;
	private CanCollectChopCardListActivity activity;
	
	public CanCollectChopCardListAdapter(Context context, ArrayList<ChopCard> list,ListView listView,long[] eticketIds,CanCollectChopCardListActivity activity) { 
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = new AsyncImageLoader();
		this.listView = listView;
		
		this.eticketIds = eticketIds;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ChopCard getItem(int position) { 
		ChopCard pro = null;
		// Returns null when the list is null or empty, or when position is at or past its end.
		if (list != null && list.size() > 0 && list.size() > position) {
			 pro = list.get(position);
		}
		 
		return pro;
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids change whenever the list is reordered.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View iView = convertView;
		
		// If the position is out of range or the card is null, the row comes back exactly as
		// passed in, neither inflated nor bound.
		if (list != null && list.size() > 0 && list.size() > position) {
			ChopCard chopCard = list.get(position);
			
			if(chopCard!=null){
				if (iView == null) {
					iView = inflater.inflate(R.layout.can_collect_chopcard_list_item, null);
					itemClass = new ItemViewClass();

					itemClass.imgView = (ImageView) iView.findViewById(R.id.can_colletc_chopcard_list_item_logo_iv);
					itemClass.brandNameView = (TextView) iView.findViewById(R.id.can_colletc_chopcard_list_item_brandname_tv);
					itemClass.chopcardNameView = (TextView) iView.findViewById(R.id.can_colletc_chopcard_list_item_cardname_tv);
					itemClass.deadlineView = (TextView) iView.findViewById(R.id.can_colletc_chopcard_list_item_deadline_show);
					itemClass.remarkView = (ImageView) iView.findViewById(R.id.chop_card_list_item_rotate_remark_tv);
					itemClass.overNumView = (TextView) iView.findViewById(R.id.can_colletc_chopcard_list_item_wallet_over_num_tv);
					itemClass.countNumView = (TextView) iView.findViewById(R.id.can_colletc_chopcard_list_item_wallet_count_num_tv);
					itemClass.progressBar = (ProgressBar) iView.findViewById(R.id.can_colletc_chopcard_list_item_wallet_get_progress);
					
					itemClass.collectButton = (Button) iView.findViewById(R.id.can_collect_chopcard_list_item_collectbutton);
					
					// Keeping the holder in the tag lets a recycled row skip all the findViewById
					// lookups.
					iView.setTag(itemClass);
				} else {
					itemClass = (ItemViewClass) iView.getTag();
				}
				//如果需要激活并且已经激活，则显示已激活标示
				Integer activateFlag = chopCard.getPromotionActivation();
				// Defaults to 0 when the card has no PromotionSet, which the badge check reads as
				// "no activation needed"; a null from getActivation is treated the same.
				Integer needActivate = 0;
				ChopCard.PromotionSet promotionSet = chopCard.getPromotionSet();
				if(promotionSet!=null){
					needActivate = promotionSet.getActivation();
				}
				
				//判断是否需要显示已获取的奖励标志
				Integer awardFlag = chopCard.getIsAward();
				// The award badge wins: a card that is both awarded and activated shows only the
				// award badge. The activated badge needs both flags equal to 1, and in every other
				// case the badge is hidden so a recycled row drops the previous card's badge.
				if(awardFlag!=null&&awardFlag.intValue()==1){//领取了奖励 
					itemClass.remarkView.setVisibility(View.VISIBLE);
					itemClass.remarkView.setBackgroundResource(R.drawable.taskaward);
				} else if (needActivate!=null&&needActivate.intValue()==1
						&&activateFlag!=null&&activateFlag.intValue()==1) {
					itemClass.remarkView.setVisibility(View.VISIBLE);
					itemClass.remarkView.setBackgroundResource(R.drawable.taskactived);
				}  else {
					itemClass.remarkView.setVisibility(View.GONE);
				}
				
				// Placeholder and tag are reset before loading, so a recycled row loses the old
				// logo and no longer matches callbacks for the old URL.
				itemClass.imgView.setImageResource(R.drawable.photo_no_s);
				final String imageUrl = chopCard.getLogoFileSmall();
				itemClass.imgView.setTag(imageUrl);
				// 设置图片信息的获取与显示
		        Drawable cachedDraw = imageLoader.loadDrawable(imageUrl, itemClass.imgView, false,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(
							Drawable imageDrawable,ImageView imageView, String imageUrl) {
						if(imageDrawable!=null){
							for (int i = 0; i < listView.getChildCount(); i++) {
								ImageView imageViewByTag = (ImageView) listView.getChildAt(i).findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						}
					}
				});
		        if(cachedDraw!=null){
		        	itemClass.imgView.setImageDrawable(cachedDraw);
		        }
		        
		        itemClass.chopcardNameView.setText(chopCard.getChopcardName());
		        Long startTime = chopCard.getStartTime();
		        Long deadline = chopCard.getDeadline();

		        // A range is shown only when both timestamps are positive; if either is missing or
		        // not positive the card reads as never expiring. The range is highlighted while
		        // the deadline is still ahead and greyed once it has passed.
		        if(startTime!=null&&startTime>0&&deadline!=null&&deadline>0){
		        	String st = AppTools.timestamp2StringForDate(startTime);
			        String dd = AppTools.timestamp2StringForDate(deadline);
			        itemClass.deadlineView.setText(st + context.getString(R.string.until)+ dd);  
			        long nowTime = new Date().getTime();
			        if(deadline!=null&&deadline>nowTime){
			        	itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.juhuang));
			        }else{
			        	itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.grey_7d));
			        }
		        }else{
		        	itemClass.deadlineView.setText(R.string.never_expires);
		        	itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.juhuang));
		        }
		        //优惠券进度
		        int countNum; // 总数
		        int completeNum; // 已完成数
		        // The totals come straight from the PromotionSet only when its bounded value is 0;
		        // a null or other value, or no set at all, falls through to summing the products.
		        if(promotionSet!=null&&promotionSet.getBounded()!=null&&promotionSet.getBounded()==0){
		        	countNum = promotionSet.getProductNum();
			        completeNum = promotionSet.getCompleteNum();
		        }else{
		        	countNum = 0;
		        	completeNum = 0;
		        	List<ChopCard.ChopCardProduct> productList = chopCard.getProductList();
		        	// Example: products (num 3, complete 5) and (num 2, complete 1) give countNum
		        	// 5 and completeNum 3 + 1 = 4, since each completion is capped at its own num;
		        	// a null num adds nothing to either total.
		        	for(int p=0;productList!=null&&p<productList.size();p++){
		        		ChopCard.ChopCardProduct product = productList.get(p);
		        		if(product.getNum()!=null&&product.getNum()>0){
		        			countNum += product.getNum();
		        		}
		        		if(product.getNum()!=null&&product.getCompleteNum()!=null&&product.getCompleteNum()>0){
		        			if(product.getCompleteNum()>product.getNum()){
		        				completeNum += product.getNum();
		        			}else{
		        				completeNum += product.getCompleteNum();
		        			}
		        		}
		        	}
		        }
		       
		        // The count and progress are written only when count is positive and not below
		        // completed; otherwise they are cleared. Progress is scaled
		        // to 80: 4 of 5 gives round(0.8 × 80) = 64.
		        if (countNum > 0 && countNum >= completeNum) {
		        	itemClass.overNumView.setText(new Integer(completeNum).toString());
		        	itemClass.countNumView.setText("/" + countNum);
		            if (countNum != completeNum) {
		                float ratio = (new Float(completeNum)/(new Float(countNum)));
		                float maxWidth = new Float(80);
		                float tempWidth = ratio * maxWidth;
		                int viewWidth = Math.round(tempWidth);
		                itemClass.progressBar.setProgress(viewWidth);
		            } else {
		            	itemClass.progressBar.setProgress(80);
		            }
		        } else {
		        	itemClass.overNumView.setText("");
		        	itemClass.countNumView.setText("");
		        	itemClass.progressBar.setProgress(0);
		        }
		        
		        // A fresh listener is set on every bind so a recycled row's button refers to the
		        // card now shown, not the one first bound to it.
		        itemClass.collectButton.setOnClickListener(new CollectButtonListener(chopCard));
			}
		}
		return iView;
	}
	
	// 手动领取优惠券按钮事件
	class CollectButtonListener implements View.OnClickListener {
		ChopCard chopCard; 
		public CollectButtonListener(ChopCard chopCard){
			this.chopCard = chopCard;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CollectChopCardDetailActivity.class);
			intent.putExtra("eticketIds", eticketIds);
			// Putting the whole card in as an extra requires ChopCard to be Serializable or
			// Parcelable, and finishing the list activity means backing out of the detail screen
			// does not return to this list.
			intent.putExtra("chop_card", chopCard);
			context.startActivity(intent);
			activity.finish();
		}

	}

	/**
	 * One instance per inflated row, stored in the row's tag and fetched again when the row is
	 * recycled.
	 */
	class ItemViewClass{
		ImageView imgView;
		TextView brandNameView;
		TextView chopcardNameView;
		TextView deadlineView;
		ImageView remarkView;
		TextView overNumView;
		TextView countNumView;
		ProgressBar progressBar;
		
		Button collectButton;
	}

}
