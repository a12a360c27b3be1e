/*
 * Binds a list of SalePromotion entries to gallery rows, one promotion_gallery_item per entry.
 * getView reuses recycled rows through an ItemClass holder kept in the view's tag. It then sets a
 * type badge, a discount label, the name, the price text and a large image that comes through the
 * shared AsyncImageLoader. Every optional part is shown or hidden on each bind, because a recycled
 * row still carries the previous entry's state.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.SalePromotion;
import com.drarolia.android.widget.MyGallery;

import java.util.List;

public class StorePromotionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public so callers can read or replace the data; getCount, getItem and getView all treat a
	 * null list as empty.
	 */
	public List<SalePromotion> list;
	private LayoutInflater inflater;
	/**
	 * Holds the row currently being bound; getView reassigns it on every call, so it is only
	 * meaningful during that call.
	 */
	private ItemClass itemClass;
	private AsyncImageLoader imageLoader;
	/**
	 * Searched by the image callback for the view tagged with a loaded URL; while it is null,
	 * asynchronously loaded images are never applied.
	 */
	private MyGallery promotionGallery; 
	public StorePromotionAdapter(Context context, List<SalePromotion> list, MyGallery promotionGallery, AsyncImageLoader imageLoader) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.promotionGallery = promotionGallery;
	}
	
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null instead of throwing; e.g. with three entries,
		// position 3 returns null.
		Object obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// When the position is out of range or the entry is null, convertView is returned as
		// passed in, with no binding done.
		if (list != null && list.size() > 0 && list.size() > position) {
			SalePromotion promotionMain = list.get(position);
			if (promotionMain != null) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.promotion_gallery_item, null);
					itemClass = new ItemClass();
					itemClass.promotionImgView = (ImageView) convertView.findViewById(R.id.promotion_gallery_item_promotionimg);
					itemClass.isCampaignView = (ImageView) convertView.findViewById(R.id.promotion_gallery_item_is_campaign);
					itemClass.discountBgView = (RelativeLayout) convertView.findViewById(R.id.promotion_gallery_item_discount_bg);
					itemClass.discountDescView = (TextView) convertView.findViewById(R.id.promotion_gallery_item_discount_desc);
					itemClass.promotionNameView = (TextView) convertView.findViewById(R.id.promotion_gallery_item_promotionname);
					itemClass.priceDescView = (TextView) convertView.findViewById(R.id.promotion_gallery_item_pricedesc);
					convertView.setTag(itemClass);
				} else {
					itemClass = (ItemClass) convertView.getTag();
				}
				// Each of the codes 101, 102, 103 and 110 selects its own badge drawable; any
				// other code hides the badge, which also clears a badge left by a recycled row.
				int promotionType = promotionMain.getPromotionType();
				if (promotionType == 101) {
					itemClass.isCampaignView.setImageResource(R.drawable.mendian_icon_tehui);
					itemClass.isCampaignView.setVisibility(View.VISIBLE);
				} else if (promotionType == 102) {
					itemClass.isCampaignView.setImageResource(R.drawable.mendian_icon_paoshou);
					itemClass.isCampaignView.setVisibility(View.VISIBLE);
				} else if (promotionType == 103) {
					itemClass.isCampaignView.setImageResource(R.drawable.mendian_icon_shangou);
					itemClass.isCampaignView.setVisibility(View.VISIBLE);
				} else if (promotionType == 110) {
					itemClass.isCampaignView.setImageResource(R.drawable.mendian_icon_xiaofeika);
					itemClass.isCampaignView.setVisibility(View.VISIBLE);
				} else {
					itemClass.isCampaignView.setVisibility(View.GONE);
				}
				//处理促销描述，无有效描述时隐藏
				
				if (promotionMain.getDiscountDesc() != null && !"".equals(promotionMain.getDiscountDesc().trim()) && !"10折".equals(promotionMain.getDiscountDesc().trim()) && !"0折".equals(promotionMain.getDiscountDesc().trim())) {
					// discountDesc takes priority when its trimmed text is non-empty and is
					// neither "10折" nor "0折"; otherwise cheapDesc is used if its trimmed text is
					// non-empty and not "立减0元".
					itemClass.discountBgView.setVisibility(View.VISIBLE);
					itemClass.discountDescView.setVisibility(View.VISIBLE);
					itemClass.discountDescView.setText(promotionMain.getDiscountDesc());
				} else if (promotionMain.getCheapDesc() != null && !"".equals(promotionMain.getCheapDesc().trim())  && !"立减0元".equals(promotionMain.getCheapDesc().trim())) {
					itemClass.discountBgView.setVisibility(View.VISIBLE);
					itemClass.discountDescView.setVisibility(View.VISIBLE);
					itemClass.discountDescView.setText(promotionMain.getCheapDesc().trim());
				} else {
					itemClass.discountBgView.setVisibility(View.GONE);
					itemClass.discountDescView.setVisibility(View.GONE);
					// Clearing the text as well as hiding it keeps a recycled row from holding the
					// previous entry's label.
					itemClass.discountDescView.setText(null);
				}
				
				String bigImageUrl = promotionMain.getPromotionBigImage();
				if (bigImageUrl != null && !"".equals(bigImageUrl.trim())) {
					// Tagging before the load lets the callback find this view by URL; once the
					// row is rebound to another URL its tag changes, so a late result for the old
					// URL no longer matches it.
					itemClass.promotionImgView.setTag(bigImageUrl);
					Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(bigImageUrl, itemClass.promotionImgView, 10, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,  ImageView imageView, String imageUrl) {
								// Looking the view up by URL, rather than drawing into the
								// captured row, applies the image only to a view that is still
								// tagged with that URL.
								if (imageDrawable != null && promotionGallery != null) {
									ImageView imageView2 = (ImageView) promotionGallery.findViewWithTag(imageUrl);
									if (imageView2 != null) {
										imageView2.setImageDrawable(imageDrawable);
									}
								}
							}
					});
					// A non-null return is a drawable that is ready now; otherwise the image is
					// cleared so a recycled row does not show the old picture until the callback
					// fires.
					if (cachedDraw != null) {
						itemClass.promotionImgView.setImageDrawable(cachedDraw);
					} else {
						itemClass.promotionImgView.setImageDrawable(null);
					}
				} else {
					// Without a URL the tag is cleared, so no pending callback can match this
					// view.
					itemClass.promotionImgView.setTag(null);
					itemClass.promotionImgView.setImageDrawable(null);
				}
				itemClass.promotionNameView.setText(promotionMain.getPromotionName());
				itemClass.priceDescView.setText(promotionMain.getPriceDesc());
			}
		}
		
		return convertView;
	}
	
	/**
	 * Caches the six child views found once at inflation; it is stored as the row's tag.
	 */
	class ItemClass {
		ImageView promotionImgView;
		ImageView isCampaignView;
		RelativeLayout discountBgView;
		TextView discountDescView;
		TextView promotionNameView;
		TextView priceDescView;
	}
	
	
	
}
