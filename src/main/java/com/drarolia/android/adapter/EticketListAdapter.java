/*
 * Binds e-tickets to ListView rows. getView inflates or reuses a row, keeps its child views in an
 * ItemClass holder set as the row's tag, and fills them from the ticket and its first detail. The
 * thumbnail goes through the shared AsyncImageLoader, and the requested URL is stored as the
 * ImageView tag so a late callback can tell whether the row was rebound. The public filterType,
 * read on every bind, hides gift and award icons for values 3 and 4. The merge icon's touch
 * listener opens EticketMergeActivity with the row's ticket.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.EticketMergeActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.Eticket;

import java.util.List;

public class EticketListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<Eticket> list;
	private Context context;
	/**
	 * Read on each bind, so a change reaches a row only when that row is next bound.
	 */
	public int filterType = 0;
	/**
	 * Scratch slot that getView reassigns on every call; between calls it only points at the last
	 * row bound.
	 */
	private ItemClass itemClass;
	private AsyncImageLoader imageLoader;
	private ListView listView;
	
	public EticketListAdapter(Context context, List<Eticket> list,AsyncImageLoader imageLoader,ListView listView) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Eticket obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions and shift when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// With no item at the position, or a null ticket, the incoming view is returned unchanged
		// and may be null.
		if (list != null && list.size() > 0 && list.size() > position) {
			Eticket eticket = list.get(position);
			if (eticket != null) {
				// A fresh row is inflated and its children looked up once; a recycled row gets
				// them back from its tag.
				if (view == null) {
					view = inflater.inflate(R.layout.eticket_list_item, null);

					itemClass = new ItemClass();
					itemClass.eticketImageView = (ImageView) view.findViewById(R.id.eticket_list_item_eticketimage);
					itemClass.deadlineView = (TextView) view.findViewById(R.id.eticket_list_item_deadline_img);
					itemClass.eticketNameView = (TextView) view.findViewById(R.id.eticket_list_item_eticketname);
					itemClass.picesView = (TextView) view.findViewById(R.id.eticket_list_item_pices);
					itemClass.priceView = (TextView) view.findViewById(R.id.eticket_list_item_price);
					itemClass.createTimeView = (TextView) view.findViewById(R.id.eticket_list_item_createtime);
					itemClass.presentWordView = (TextView) view.findViewById(R.id.eticket_list_item_presentword);
					itemClass.isGiftImageView = (ImageView) view.findViewById(R.id.eticket_list_item_gift_imageview);
					itemClass.mergeIconView = (ImageView) view.findViewById(R.id.eticket_list_item_merge_icon);

					view.setTag(itemClass);
				} else {
					itemClass = (ItemClass) view.getTag();
				}

				// Placeholder and cleared tag go in first, so a recycled row never shows the
				// previous ticket's image while this one loads or when this ticket has none.
				itemClass.eticketImageView.setImageResource(R.drawable.photo_no_s);
				itemClass.eticketImageView.setTag(null);
				String url = eticket.getGoodsImg();
				if (url != null && !"".equals(url.trim())) {
					// Tag and loader both use the suffixed URL, e.g. a goods image "abc" is
					// requested as "abc_60.jpg", so the callback's equality check compares like
					// with like.
					url = url + "_60.jpg";
					itemClass.eticketImageView.setTag(url);
					Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(url, itemClass.eticketImageView, 5, new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								// The captured view gets the image only while it still carries this
								// URL. By callback time the row may show another ticket with
								// another tag; then the image is dropped.
								ImageView iv = imageUrl.equals(imageView.getTag()) ? imageView : null;
								if (iv != null) {
									iv.setImageDrawable(imageDrawable);
								}
							}
						}
					});
					// A non-null return is shown at once; otherwise the placeholder stays until
					// the callback sets the image.
					if (cachedDraw != null) {
						itemClass.eticketImageView.setImageDrawable(cachedDraw);
					}
				}

				itemClass.eticketNameView.setText(eticket.getEticketName());

				Float price = eticket.getPrice();
				Integer starryPoint = eticket.getStarryPoint();
				// Price wins over points. A Float price of 12.5 shows "12.5" plus the yuan string;
				// with no positive price, 300 points show "300" plus the xdb string; neither
				// clears the text.
				if (price != null && price > 0) {
					itemClass.priceView.setText(price + context.getString(R.string.yuan));
				} else if (starryPoint != null && starryPoint > 0) {
					itemClass.priceView.setText(starryPoint + context.getString(R.string.xdb));
				} else {
					itemClass.priceView.setText(null);
				}

				List<Eticket.EticketDetail> detailList = eticket.getDetailList();
				// These start hidden or empty on every bind, so a recycled row shows them only when this
				// ticket calls for it.
				itemClass.presentWordView.setVisibility(View.GONE);
				itemClass.mergeIconView.setVisibility(View.GONE);
				itemClass.isGiftImageView.setVisibility(View.GONE);
				itemClass.picesView.setText(null);
				itemClass.createTimeView.setText(null);
				if (detailList != null && detailList.size() > 0) {
					Integer isMerge = eticket.getIsMerge();
					// A merged ticket shows its merge count with the merge description. Otherwise
					// the count is the number of details: 3 details give "3" plus the unit string,
					// and because that is more than one, the merge icon appears.
					if(isMerge!=null&&isMerge.intValue()==1){
						itemClass.picesView.setText(eticket.getMergeNum()+context.getString(R.string.eticket_unit)+"\t"+context.getString(R.string.eticket_merge_describe));
					}else{
						itemClass.picesView.setText(detailList.size()+context.getString(R.string.eticket_unit));
						if(detailList.size()>1){
							itemClass.mergeIconView.setVisibility(View.VISIBLE);
							// A new listener is set on each bind, so the icon opens the ticket
							// this row shows now, not the one it held before.
							itemClass.mergeIconView.setOnTouchListener(new MergeTouchListener(eticket));
						}
					}
					
					if (detailList.get(0) != null) {
						Eticket.EticketDetail detail = detailList.get(0);
						itemClass.createTimeView.setText(context.getString(R.string.get_time) + AppTools.timestamp2StringForTime(detail.getBuyTime()));
						Integer isGift = detail.getIsGift();
						Integer isAward = detail.getIsAward();
						if (isGift != null && isGift.intValue() == 1) {
							if(isAward!=null&&isAward.intValue()==1){//交易奖券
								// The award icon follows the same filter rule as the gift icon.
								if(!(filterType==3||filterType==4)){
									itemClass.isGiftImageView.setImageResource(R.drawable.icon_jiangli);;
									itemClass.isGiftImageView.setVisibility(View.VISIBLE);
								}
							}else{//非交易奖券
								// filters 3 and 4 do not show the gift icon
								if(!(filterType==3||filterType==4)){
									itemClass.isGiftImageView.setImageResource(R.drawable.icon_liwu);;
									itemClass.isGiftImageView.setVisibility(View.VISIBLE);
								}
								// For a received gift, the count and time lines set above are
								// overwritten with the giver and the receive time.
								itemClass.presentWordView.setVisibility(View.VISIBLE);
								itemClass.presentWordView.setText(context.getString(R.string.present_word) + detail.getPresentWord());
								itemClass.picesView.setText(context.getString(R.string.present_giver) + detail.getPresentGiver());
								itemClass.createTimeView.setText(context.getString(R.string.receive_time) + AppTools.timestamp2StringForTime(detail.getBuyTime()));
							}
						}else{
							itemClass.isGiftImageView.setVisibility(View.GONE);
						}
					}
				}
				
				// Remaining days are shown as given; null or an empty string hides the deadline
				// view.
				if(eticket.getRemainDay()!=null&&!"".equals(eticket.getRemainDay())){
					itemClass.deadlineView.setVisibility(View.VISIBLE);
					itemClass.deadlineView.setText(eticket.getRemainDay());
				}else{
					itemClass.deadlineView.setVisibility(View.GONE);
				}
			}
		}

		return view;
	}
	
	class ItemClass {
		public ImageView eticketImageView;
		public TextView deadlineView;
		public TextView eticketNameView;
		public TextView picesView;
		public TextView priceView;
		public TextView createTimeView;
		public TextView presentWordView;
		public ImageView isGiftImageView;
		public ImageView mergeIconView;
	}
	
	class MergeTouchListener implements View.OnTouchListener{

		Eticket eticket;
		
		public MergeTouchListener(Eticket eticket) {
			super();
			this.eticket = eticket;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean isConsumed = false;
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				Intent intent = new Intent(context,EticketMergeActivity.class);
				intent.putExtra("eticket", eticket);
				context.startActivity(intent);
				isConsumed = true;
			}
			return isConsumed;
		}
		
	}
	
	
}
