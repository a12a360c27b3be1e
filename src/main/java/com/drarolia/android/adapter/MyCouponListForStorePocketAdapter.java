/*
 * Binds a list of Coupon objects to the rows of a ListView. getView inflates the coupon row layout
 * only when no recycled view is given, and caches its child views in an ItemClass holder stored as
 * the row's tag. It then fills in the image, the name, the expiry notice and the use counts from
 * the coupon. Thumbnails come from the shared AsyncImageLoader: a cached drawable is drawn at
 * once, and otherwise a callback draws the image later only if the view's tag still holds the same
 * URL.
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
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.Coupon;

import java.util.List;

public class MyCouponListForStorePocketAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	public List<Coupon> list;
	private AsyncImageLoader imageLoader;
	private ListView listView;

	public MyCouponListForStorePocketAdapter(Context context,
			List<Coupon> list, AsyncImageLoader imageLoader, ListView listView) {
		super();
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return (list != null) ? list.size() : 0;
	}

	public Coupon getItem(int position) {
		Coupon obj = null;
		// Returns null, not an exception, when the list is null or the position lies past its end.
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row being bound. It is overwritten on each getView call and is only meaningful
	 * within that call; each row keeps its own holder in its tag.
	 */
	ItemClass itemClass;

	public View getView(int position, View convertView, ViewGroup parent) {
		// If the position is out of range or the coupon is null, nothing is bound and convertView
		// is returned as it came in.
		if (list != null && list.size() > 0 && list.size() > position) {
			Coupon coupon = list.get(position);
			if (coupon != null) {
				if (convertView == null) {
					convertView = inflater
							.inflate(R.layout.eticket_list_item, null);

					// 实例化控件
					itemClass = new ItemClass();
					itemClass.couponImageView = (ImageView) convertView
							.findViewById(R.id.eticket_list_item_eticketimage);
					itemClass.deadlineView = (TextView) convertView
							.findViewById(R.id.eticket_list_item_deadline_img);
					itemClass.couponNameView = (TextView) convertView
							.findViewById(R.id.eticket_list_item_eticketname);
					itemClass.usedNumView = (TextView) convertView
							.findViewById(R.id.eticket_list_item_pices);
					itemClass.priceView = (TextView) convertView
							.findViewById(R.id.eticket_list_item_price);
					itemClass.canUseNumView = (TextView) convertView
							.findViewById(R.id.eticket_list_item_createtime);
					convertView.setTag(itemClass);
				} else {
					itemClass = (ItemClass) convertView.getTag();
				}

				// Resetting to the placeholder first means a recycled row whose coupon has no
				// image does not keep the previous coupon's picture. The null tag also makes any
				// load still pending for the old URL fail its tag check.
				itemClass.couponImageView.setImageResource(R.drawable.photo_no_s);
				itemClass.couponImageView.setTag(null);
				if (coupon.getSmallImage() != null
						&& !"".equals(coupon.getSmallImage().trim())) {
					// The URL tag lets the callback find this view later. If the row is recycled
					// for another coupon, the tag changes and the callback no longer draws on it,
					// so a late image is not drawn on the wrong row.
					itemClass.couponImageView.setTag(coupon.getSmallImage());
					// A non-null return is drawn right away below; on null the placeholder stays
					// until the callback fires.
					Drawable cachedDraw = imageLoader
							.loadDrawableForRoundAndBorder(
									coupon.getSmallImage(),
									itemClass.couponImageView, 10,
									new AsyncImageLoader.ImageCallback() {
										public void imageLoaded(
												Drawable imageDrawable,
												ImageView imageView,
												String imageUrl) {
											if (imageDrawable != null) {
												ImageView imageViewByTag = imageUrl.equals(imageView.getTag()) ? imageView : null;
												if (imageViewByTag != null) {
													imageViewByTag
															.setImageDrawable(imageDrawable);
												}
											}
										}
									});
					if (cachedDraw != null) {
						itemClass.couponImageView.setImageDrawable(cachedDraw);
					}
				}
				itemClass.couponNameView.setText(coupon.getCouponName());

				if (coupon.getDeadline() != null
						&& coupon.getDeadline().longValue() > 0) {
					long deadline = coupon.getDeadline().longValue();
					long nowTime = System.currentTimeMillis();
					// The helper is given 7, the expiry time and the current time. A null result
					// hides the notice, a positive result N reads as N days left, 0 as expiring
					// within 24 hours and -1 as expired.
					Integer remainDay = AppTools.getDeadlineTime(7, deadline,
							nowTime);
					if (remainDay != null) {
						itemClass.deadlineView.setVisibility(View.VISIBLE);
						if (remainDay.intValue() > 0) {
							itemClass.deadlineView.setText(remainDay + "天后过期");
						} else if (remainDay.intValue() == 0) {
							itemClass.deadlineView.setText("24小时内过期");
						} else if (remainDay.intValue() == -1) {
							itemClass.deadlineView.setText("已过期");
						}
					} else {
						itemClass.deadlineView.setVisibility(View.GONE);
					}
				} else {
					itemClass.deadlineView.setVisibility(View.GONE);
				}
				Integer usedNum = coupon.getUsedNum();
				if (usedNum != null && usedNum.intValue() > 0) {
					itemClass.usedNumView.setVisibility(View.VISIBLE);
					itemClass.usedNumView.setText("已用" + usedNum + "次");
				} else {
					// INVISIBLE rather than GONE keeps the view's space in the layout when the
					// coupon has never been used.
					itemClass.usedNumView.setVisibility(View.INVISIBLE);
				}
				Integer canUseNum = coupon.getCanUseNum();
				// A null or non-positive count shows the no-limit text. For example, 3 gives 可用3次,
				// while 0 gives 可用次数 followed by the no_limit string.
				if (canUseNum != null && canUseNum.intValue() > 0) {
					itemClass.canUseNumView.setText("可用" + canUseNum.intValue()
							+ "次");
				} else {
					itemClass.canUseNumView.setText("可用次数"
							+ context.getString(R.string.no_limit));
				}
				// The price slot of the row layout is always hidden in this list.
				itemClass.priceView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * One holder is made per inflated row and kept in its tag, so findViewById runs only when a
	 * row is first created.
	 */
	class ItemClass {
		ImageView couponImageView;
		TextView deadlineView;
		TextView couponNameView;
		TextView usedNumView;
		TextView priceView;
		TextView canUseNumView;
	}

}
