/*
 * Fills a GridView with coupons, each cell showing a thumbnail, brand name, coupon name and a
 * deadline tip. getView inflates a cell once, keeps its views in an ItemClass holder stored as the
 * tag, and rebinds them from the coupon at that position on every call. The thumbnail goes through
 * the AsyncImageLoader passed in, requested by the small-image URL, which is also set as the
 * ImageView tag.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.Coupon;

import java.util.Date;
import java.util.List;

public class MyCouponGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private AsyncImageLoader imageLoader;
	private GridView gridView;
	public List<Coupon> couponList;
	/**
	 * Reassigned on every bind; it holds only the holder of the cell being filled.
	 */
	private ItemClass itemClass;

	public MyCouponGridAdapter(Context context,List<Coupon> couponList,AsyncImageLoader imageLoader,GridView gridView) {
		this.context = context;
		this.couponList = couponList;
		inflater = LayoutInflater.from(context);
		this.gridView = gridView;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return couponList != null ? couponList.size() : 0;
	}

	@Override
	public Coupon getItem(int position) {
		// Null for a null or empty list or for a position at or past the end.
		Coupon obj = null;
		if (couponList != null && couponList.size() > 0
				&& couponList.size() > position) {
			obj = couponList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Without an item at the position, the incoming view is returned as is and may be null.
		if (couponList != null && couponList.size() > 0
				&& couponList.size() > position) {
			Coupon coupon = couponList.get(position);
			if (coupon != null) {
				if (view == null) {
					view = inflater.inflate(
							R.layout.grid_layout_item_sandwich, null);

					itemClass = new ItemClass();
					itemClass.brandNameView = (TextView) view.findViewById(R.id.grid_layout_item_sandwich_toptips_name);
					itemClass.couponImageView = (ImageView) view.findViewById(R.id.grid_layout_item_sandwich_big_img);
					itemClass.deadlineTipsView = (ImageView) view.findViewById(R.id.grid_layout_item_sandwich_deadline_img);
					itemClass.couponNameView = (TextView) view.findViewById(R.id.grid_layout_item_sandwich_bottomtips_name);
					

					view.setTag(itemClass);
				} else {
					itemClass = (ItemClass) view.getTag();
				}

				// Placeholder first and tag cleared, so a reused cell never shows the previous
				// coupon's image while this one loads or when this coupon has none.
				itemClass.couponImageView.setImageResource(R.drawable.photo_no_s);
				itemClass.couponImageView.setTag(null);
				if (coupon.getSmallImage() != null && !"".equals(coupon.getSmallImage().trim())) {
					itemClass.couponImageView.setTag(coupon.getSmallImage());
					Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(coupon.getSmallImage(), itemClass.couponImageView, 10,new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								// If this cell no longer carries this URL, the loaded image is
								// discarded.
								ImageView iv = imageUrl.equals(imageView.getTag()) ? imageView : null;
								if(iv!=null){
									iv.setImageDrawable(imageDrawable);
								}
							}
						}
					});
					// A non-null return is usable and shown at once; otherwise the callback sets
					// the image later if the tag still matches.
					if (cachedDraw != null) {
						itemClass.couponImageView.setImageDrawable(cachedDraw);
					}
				}
				itemClass.brandNameView.setText(coupon.getBrandName());
				itemClass.couponNameView.setText(coupon.getCouponName());
				// A null or non-positive deadline always hides the tip. Otherwise
				// AppTools.isNearingDeadline, given 7, the deadline and the current time in
				// milliseconds, decides whether the tip shows.
				if(coupon.getDeadline()!=null&&coupon.getDeadline()>0){
					long deadline = coupon.getDeadline();
					long nowTime = new Date().getTime();
					if(AppTools.isNearingDeadline(7, deadline, nowTime)){
						itemClass.deadlineTipsView.setVisibility(View.VISIBLE);
					}else{
						itemClass.deadlineTipsView.setVisibility(View.GONE);
					}
				}else{
					itemClass.deadlineTipsView.setVisibility(View.GONE);
				}
			}

		}

		return view;
	}

	class ItemClass {
		public TextView brandNameView;
		public ImageView couponImageView;
		public ImageView deadlineTipsView;
		public TextView couponNameView;
	}

}
