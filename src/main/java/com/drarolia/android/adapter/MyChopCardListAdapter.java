/*
 * Shows cards in a ListView, each row with a logo, brand and card names, a validity period, a
 * status badge and collection progress. getView reuses rows through an ItemViewClassForPromotion
 * holder kept in the row tag, and binds a row only when its card carries a promotion set. Logos
 * come through an AsyncImageLoader that the adapter builds for itself. The logo URL is stored as
 * the ImageView tag so a late callback can tell whether the row still shows that card.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.ChopCard;

import java.util.Date;
import java.util.List;

/**
 * 类功能说明 推广列表
 */
public class MyChopCardListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	public List<ChopCard> list;
	private ItemViewClassForPromotion itemClass;
	/**
	 * Created by the constructor, so each adapter instance has its own loader.
	 */
	AsyncImageLoader imageLoader;
	ListView listView;

	public MyChopCardListAdapter(Context context, List<ChopCard> list,
							 ListView listView) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;

		imageLoader = new AsyncImageLoader();
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public ChopCard getItem(int position) {

		ChopCard pro = null;
		// Positions at or past the end, or a null or empty list, return null.
		if (list != null && list.size() > 0 && list.size() > position) {
			pro = list.get(position);
		}
		return pro;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (list != null && list.size() > 0 && list.size() > position) {
			ChopCard userPro = list.get(position);
			if (userPro != null) {
				if (view == null) {
					view = inflater.inflate(R.layout.chop_card_list_item_wallet,
							null);
					itemClass = new ItemViewClassForPromotion();
					itemClass.imgView = (ImageView) view
							.findViewById(R.id.chop_card_list_item_logo_iv);
					itemClass.brandNameView = (TextView) view
							.findViewById(R.id.chop_card_list_item_brandname_tv);
					itemClass.chopcardNameView = (TextView) view
							.findViewById(R.id.chop_card_list_item_cardname_tv);
					itemClass.deadlineView = (TextView) view
							.findViewById(R.id.chop_card_list_item_deadline_show);
					itemClass.remarkView = (ImageView) view
							.findViewById(R.id.chop_card_liat_item_rotate_remark_tv);
					itemClass.overNumView = (TextView) view
							.findViewById(R.id.chop_card_list_item_wallet_over_num_tv);
					itemClass.countNumView = (TextView) view
							.findViewById(R.id.chop_card_list_item_wallet_count_num_tv);
					itemClass.progressBar = (ProgressBar) view
							.findViewById(R.id.chop_card_list_item_wallet_get_progress);

					view.setTag(itemClass);
				} else {
					itemClass = (ItemViewClassForPromotion) view.getTag();
				}

				ChopCard.PromotionSet proSet = userPro.getPromotionSet();
				// All binding below needs a promotion set; without one, the row's views are not
				// touched.
				if (proSet != null) {
					Integer activateFlag = userPro.getPromotionActivation();
					Integer needActivate = proSet.getActivation();
					Integer awardFlag = userPro.getIsAward();
					// An award badge takes priority. The activated badge needs both the set to
					// require activation and the card to be activated, so activation 1 with flag 0
					// hides the badge.
					if(awardFlag!=null&&awardFlag==1){//已经领奖
						itemClass.remarkView.setVisibility(View.VISIBLE);
						itemClass.remarkView.setBackgroundResource(R.drawable.taskaward);
					}else if(needActivate!=null&&needActivate==1&&activateFlag!= null && activateFlag == 1){// 已激活
						itemClass.remarkView.setVisibility(View.VISIBLE);
						itemClass.remarkView.setBackgroundResource(R.drawable.taskactived);
					} else {// 未激活
						itemClass.remarkView.setVisibility(View.GONE);
					}

					// The placeholder goes in first and the tag is replaced or cleared on every
					// bind, so an older callback for this reused row no longer matches and cannot
					// overwrite this logo.
					itemClass.imgView.setImageResource(R.drawable.photo_no_s);
					String imageUrl = userPro.getLogoFileSmall();
					if (imageUrl != null && !"".equals(imageUrl.trim())) {
						itemClass.imgView.setTag(imageUrl);
						Drawable cachedDraw = imageLoader.loadDrawable(
								imageUrl, itemClass.imgView, false,
								new AsyncImageLoader.ImageCallback() {

									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											ImageView imageView,
											String imageUrl) {
										if (imageDrawable != null) {
											ImageView iv = imageUrl.equals(imageView.getTag()) ? imageView : null;
											if(iv!=null){
												iv.setImageDrawable(imageDrawable);
											}
										}
									}
								});
						// A non-null return is a ready image and is shown at once; otherwise the
						// callback fills it in later.
						if (cachedDraw != null) {
							itemClass.imgView.setImageDrawable(cachedDraw);
						}
					} else {
						itemClass.imgView.setTag(null);
					}
					itemClass.brandNameView.setText(userPro.getBrandName());
					itemClass.chopcardNameView.setText(userPro.getChopcardName());

					Long startTime = userPro.getStartTime();
					Long deadline = userPro.getDeadline();
					// Both times must be positive to show a period; otherwise the card reads as
					// never expiring, in the highlight color.
					if (startTime != null && startTime > 0
							&& deadline != null && deadline > 0) {
						String st = AppTools
								.timestamp2StringForDate(startTime);
						String dd = AppTools
								.timestamp2StringForDate(deadline);
						itemClass.deadlineView.setText(st
								+ context.getString(R.string.until)
								+ dd);
						
						// The deadline is compared with new Date().getTime(), so it is taken as
						// epoch milliseconds. A deadline still ahead gets the highlight color and
						// a passed one gets grey.
						long nowTime = new Date().getTime();
						if(deadline!=null&&deadline>nowTime){
							itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.juhuang));
						}else{
							itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.grey_7d));
						}
					} else {
						itemClass.deadlineView
								.setText(R.string.never_expires);
						itemClass.deadlineView.setTextColor(context.getResources().getColor(R.color.juhuang));
					}

					Integer countNum = userPro.getTotalNeedNum();
					Integer completeNum = userPro.getCollectNum();
					// Counts are shown only when the total is positive and not below the collected
					// count; anything else blanks both texts and sets progress to 0.
					if (countNum != null && completeNum != null && countNum > 0
							&& countNum >= completeNum) {
						itemClass.overNumView.setText(completeNum.toString());
						itemClass.countNumView.setText("/"
								+ countNum);
						// Partial progress is rounded to a whole percent: 3 of 8 gives 0.375 × 100
						// = 37.5, which Math.round makes 38. Equal counts go straight to 100.
						if (countNum.intValue() != completeNum.intValue()) {
							float collected = Float.valueOf(completeNum);
							float total = Float.valueOf(countNum);
							float ratio = collected / total;
							float hundred = Float.valueOf(100).floatValue();
							float percent = ratio * hundred;
							int progress = Math.round(percent);
							itemClass.progressBar.setProgress(progress);
						} else {
							itemClass.progressBar.setProgress(100);
						}
					} else {
						itemClass.overNumView.setText("");
						itemClass.countNumView.setText("");
						itemClass.progressBar.setProgress(0);
					}
				}
			}
		}

		return view;
	}

	class ItemViewClassForPromotion {
		ImageView imgView;
		TextView brandNameView;
		TextView chopcardNameView;
		TextView deadlineView;
		ImageView remarkView;
		TextView overNumView;
		TextView countNumView;
		ProgressBar progressBar;
	}

}
