/*
 * Shows the products of an order in a ListView, reusing rows through an ItemClass holder kept in
 * each row's tag. When isPackSale is 0, a row shows the first product of its entry with that
 * product's kind, quantity and prices. Otherwise the row shows the entry as a package, with its
 * logo, a multi-line list of its products, and its own quantity and prices. Images load through
 * the shared AsyncImageLoader, with a URL tag check that drops late results on recycled rows.
 * While binding, any row marked as not purchasable also clears the activity's isCanBuy flag, so
 * that flag depends on which rows have been rendered.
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
import com.drarolia.android.activity.OrderProductListActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.OrderProductListEntity;

import java.util.List;

public class OrderProductListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the row being bound and is overwritten on every getView call; each row's own holder
	 * lives in its tag.
	 */
	private ItemClass itemClass;
	public List<OrderProductListEntity.PromotionProduct> list;
	private AsyncImageLoader imageLoader;
	private ListView listView;
	/**
	 * The owning screen, whose isCanBuy flag this adapter may clear while binding rows.
	 */
	OrderProductListActivity activity;

	public OrderProductListAdapter(Context context,
			List<OrderProductListEntity.PromotionProduct> list,
			AsyncImageLoader imageLoader, ListView listView,
			OrderProductListActivity activity) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.listView = listView;
		this.activity = activity;
	}

	public int getCount() {
		return (list != null) ? list.size() : 0;
	}

	public Object getItem(int position) {
		OrderProductListEntity.PromotionProduct obj = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			obj = list.get(position);
		}
		return obj;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Out-of-range positions and null entries leave convertView untouched and return it as
		// given.
		if (list != null && list.size() > 0 && list.size() > position) {
			OrderProductListEntity.PromotionProduct obj = list.get(position);
			if (obj != null) {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.order_product_list_item, null);

					// 实例化控件
					itemClass = new ItemClass();
					itemClass.productImageView = (ImageView) convertView
							.findViewById(R.id.order_product_list_item_productimg);
					itemClass.productNameView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_productname);
					itemClass.kindNameView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_kindname);
					itemClass.productDetailView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_productdetail);
					itemClass.buyNumView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_buynum_text);
					itemClass.unitPriceView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_unitprice_text);
					itemClass.totalPriceView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_unittotalprice_text);
					itemClass.remarkView = (TextView) convertView
							.findViewById(R.id.order_product_list_item_remark);
					convertView.setTag(itemClass);
				} else {
					itemClass = (ItemClass) convertView.getTag();
				}
				if (obj.getBuy() != null && obj.getBuy().intValue() == 1) { // 1表示可购买
					itemClass.remarkView.setVisibility(View.INVISIBLE);
				} else if (obj.getBuy() != null && obj.getBuy().intValue() == 0) {
					// 0表示不可购买，显示提示信息
					if (activity.isCanBuy) {
						activity.isCanBuy = false;
					}
					itemClass.remarkView.setVisibility(View.VISIBLE);
					itemClass.remarkView.setText(obj.getMessage());
				} else {
					// A null or unknown buy value is treated like a purchasable one.
					itemClass.remarkView.setVisibility(View.INVISIBLE);
				}

				Integer isPackSale = obj.getIsPackSale();
				// Only an explicit 0 takes the single-product shape; null and every other value
				// fall to the package branch.
				if (isPackSale != null && isPackSale.intValue() == 0) {
					List<OrderProductListEntity.Product> productList = obj
							.getProductList();
					if (productList != null && productList.size() > 0) {
						// Only the first product of the list is shown in this shape; any further
						// entries are not displayed.
						OrderProductListEntity.Product product = productList
								.get(0);

						if (product.getBigImage() != null
								&& !"".equals(product.getBigImage().trim())) {
							// A size suffix is appended to the stored image name, so a bigImage of
							// p42 is requested as p42_60.jpg. That same URL is the tag the
							// callback checks.
							String url = product.getBigImage() + "_60.jpg";
							// The tag is set before loading, so the callback draws on this
							// view only while it still shows this URL.
							itemClass.productImageView.setTag(url);
							Drawable cachedDraw = imageLoader
									.loadDrawableForRoundAndBorder(url,
											itemClass.productImageView, 10,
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
								itemClass.productImageView
										.setImageDrawable(cachedDraw);
							}
						} else {
							// Without an image, the drawable is cleared and the tag is nulled. A
							// recycled row then shows no old picture, and a pending load for its
							// old URL is dropped.
							itemClass.productImageView.setTag(null);
							itemClass.productImageView.setImageDrawable(null);
						}

						itemClass.productNameView.setText(product.getName());
						itemClass.kindNameView.setText(product.getKind());
						// The detail line belongs only to the package shape, so it is hidden here
						// in case the row was recycled from a package.
						itemClass.productDetailView.setVisibility(View.GONE);
						itemClass.buyNumView
								.setText(product.getQuantity().toString());
						itemClass.unitPriceView.setText(product.getSellPrice()
								+ "元/" + product.getStarryPoint() + "星点币");

						// The 星点币 total is the price total times 100, passed through
						// formatMoneyFloat and then truncated by intValue. For example, a total of
						// 25.5 becomes 2550 before formatting.
						Float totalPrice = AppTools.getTotalPrice(
								product.getQuantity(), product.getSellPrice());
						Float totalXDB = totalPrice * 100;
						totalXDB = AppTools.formatMoneyFloat(totalXDB);
						itemClass.totalPriceView.setText(totalPrice + "元/"
								+ totalXDB.intValue() + "星点币");
					}
				} else {
					if (obj.getLogoFile() != null
							&& !"".equals(obj.getLogoFile().trim())) {
						// The package image uses the logo file with the same size suffix and the
						// same tag check as a single product.
						String url = obj.getLogoFile() + "_60.jpg";
						itemClass.productImageView.setTag(url);
						Drawable cachedDraw = imageLoader
								.loadDrawableForRoundAndBorder(url,
										itemClass.productImageView, 10,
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
							itemClass.productImageView
									.setImageDrawable(cachedDraw);
						}
					} else {
						itemClass.productImageView.setTag(null);
						itemClass.productImageView.setImageDrawable(null);
					}

					itemClass.productNameView.setText(obj.getName());
					// The kind slot is cleared so that a recycled row does not keep a product's
					// kind.
					itemClass.kindNameView.setText(null);

					List<OrderProductListEntity.Product> productList = obj
							.getProductList();
					StringBuffer productDetail = new StringBuffer();

					// Each non-null product adds its name, two tabs, its kind and its minimum
					// count, with a missing minNum shown as 1. Entries are separated by newlines:
					// A/small with no minNum and B/large with 2 give A\t\tsmall(1份), then
					// B\t\tlarge(2份) on the next line.
					for (int i = 0; productList != null && i < productList.size(); i++) {
						OrderProductListEntity.Product product = productList
								.get(i);
						if (product != null) {
							Integer minNum = product.getMinNum();
							if (minNum == null) {
								minNum = 1;
							}
							productDetail.append(product.getName() + "\t\t"
									+ product.getKind() + "(" + minNum + "份)");
							if (i < productList.size() - 1) {
								productDetail.append("\n");
							}
						}
					}

					itemClass.productDetailView.setText(productDetail);
					itemClass.productDetailView.setVisibility(View.VISIBLE);
					itemClass.buyNumView.setText(obj.getQuantity().toString());

					Float sellPrice = obj.getSellPrice();
					// The package unit price in 星点币 is sellPrice times 100, rounded. For
					// example, 12.5 gives 1250.
					Float starryPoint = sellPrice * 100;
					itemClass.unitPriceView.setText(sellPrice + "元/"
							+ Math.round(starryPoint) + "星点币");

					// Here the 星点币 amount is rounded with Math.round instead of formatMoneyFloat.
					// For example, a total of 37.5 is shown as 37.5元/3750星点币.
					Float totalPrice = AppTools.getTotalPrice(
							obj.getQuantity(), sellPrice);
					Float totalXDB = totalPrice * 100;
					itemClass.totalPriceView.setText(totalPrice + "元/"
							+ Math.round(totalXDB) + "星点币");
				}
			}
		}
		return convertView;
	}

	/**
	 * The holder is made once per inflated row and kept in its tag, so views are looked up only
	 * when a row is created.
	 */
	class ItemClass {
		ImageView productImageView;

		TextView productNameView;
		TextView kindNameView;
		TextView productDetailView;
		TextView buyNumView;
		TextView unitPriceView;
		TextView totalPriceView;
		TextView remarkView;

	}

}
