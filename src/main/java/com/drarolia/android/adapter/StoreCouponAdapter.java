/*
 * Binds coupons to gallery cells. getView reuses a cell through a holder kept in the view tag,
 * then fills in the coupon image from the shared AsyncImageLoader, the coupon name and a pick-up
 * badge. Each image request tags the ImageView with the trimmed big-image URL. When a download
 * finishes, the callback searches the gallery by that tag, so only a cell still showing that URL
 * receives the drawable. Positions past the end of the list, and null coupons, leave the passed
 * view untouched.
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
import com.drarolia.android.entity.Coupon;
import com.drarolia.android.widget.MyGallery;

import java.util.List;

public class StoreCouponAdapter extends BaseAdapter {
	private Context context;
	public List<Coupon> couponList;
	private MyGallery couponGallery;
	/**
	 * Holder of the cell bound most recently; every getView call reassigns it, so it is only
	 * meaningful within one call.
	 */
	private ItemClass itemClass;// 优惠券信息
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;

	/**
	 * Construction Method
	 * 
	 * @param con
	 * @param list
	 * @param gallery
	 * @param loader
	 */
	public StoreCouponAdapter(Context con, List<Coupon> list, MyGallery gallery, AsyncImageLoader loader) {
		context = con;
		couponList = list;
		couponGallery = gallery;
		inflater = LayoutInflater.from(con);
		imageLoader = loader;
	}

	@Override
	public int getCount() {
		return couponList != null ? couponList.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		Object obj = null;
		// An empty list or an index past the end returns null instead of throwing.
		if (couponList != null && couponList.size() > 0 && couponList.size() > index) {
			obj = couponList.get(index);
		}
		return obj;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (couponList != null && couponList.size() > 0 && couponList.size() > position) {
			Coupon coupon = couponList.get(position);
			if (coupon != null) {
				// A fresh cell looks up its child views once and stores them as its tag; a
				// recycled cell reuses that holder.
				if (view == null) {
					view = inflater.inflate(R.layout.coupon_gallery_item, null);
					itemClass = new ItemClass();
					itemClass.couponImageView = (ImageView) view.findViewById(R.id.coupon_gallery_item_couponimg);
					itemClass.couponNameView = (TextView) view.findViewById(R.id.coupon_gallery_item_couponname);
					itemClass.isPickUpView = (ImageView) view.findViewById(R.id.coupon_gallery_item_is_pickup);
					view.setTag(itemClass);
				} else {
					itemClass = (ItemClass) view.getTag();
				}

				if (coupon.getBigImage() != null && !"".equals(coupon.getBigImage().trim())) {
					itemClass.couponImageView.setTag(coupon.getBigImage().trim());
					Drawable cachedDraw =
							imageLoader.loadDrawableForRoundAndBorder(coupon.getBigImage().trim(), itemClass.couponImageView,
									10, new AsyncImageLoader.ImageCallback() {

										@Override
										public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
											if (couponGallery != null && imageDrawable != null) {
												// The tag set just before the request is what
												// findViewWithTag matches here; if the cell has
												// since been rebound to another URL, no view matches
												// and the drawable is dropped.
												ImageView headImg =
														(ImageView) couponGallery.findViewWithTag(imageUrl);
												if (headImg != null) {
													headImg.setImageDrawable(imageDrawable);
												}
											}
										}

									});
					// A cached drawable is shown at once; otherwise the old image is cleared until
					// the callback delivers the new one.
					if (cachedDraw != null) {
						itemClass.couponImageView.setImageDrawable(cachedDraw);
					} else {
						itemClass.couponImageView.setImageDrawable(null);
					}
				} else {
					// A blank or whitespace-only URL skips loading and clears the tag and image,
					// so a recycled cell neither shows an earlier coupon's picture nor matches a
					// late callback.
					itemClass.couponImageView.setTag(null);
					itemClass.couponImageView.setImageDrawable(null);
				}

				// 设置优惠券名称
				itemClass.couponNameView.setText(coupon.getCouponName());

				// Only a value of exactly 1 shows the badge; null or any other value hides it.
				if (coupon.getIsPickUp() != null && coupon.getIsPickUp() == 1) {
					itemClass.isPickUpView.setVisibility(View.VISIBLE);
				} else {
					itemClass.isPickUpView.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}

	class ItemClass { // 优惠券信息

		ImageView couponImageView; // 优惠券的片段

		RelativeLayout discountLayout; // 显示折扣的布局控件

		TextView couponNameView; // 优惠券名称

		TextView discountView; // 折扣

		ImageView isPickUpView;// 是否支持自取

	}
}
