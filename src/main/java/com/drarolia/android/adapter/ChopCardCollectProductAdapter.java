/*
 * Binds a list of ChopCard products to GridView cells, each showing a product image, name, market
 * price and required quantity. The image loader and the grid come from the caller. An image that
 * arrives later is placed on whichever view in the grid carries its URL as tag. Cells are recycled
 * through an ItemClass holder kept in the view tag, and every field is rewritten on each bind so
 * no value carries over between products.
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
import com.drarolia.android.entity.ChopCard;

import java.util.List;

public class ChopCardCollectProductAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<ChopCard.ChopCardProduct> list;
	private Context context;
	/** 商品图片异步加载器 */
	private AsyncImageLoader imageLoader;
	private GridView gridView;
	/**
	 * Points at the holder of the cell being bound and is overwritten on each getView call.
	 */
	private ItemClass itemClass;
	
	
	public ChopCardCollectProductAdapter(Context context, List<ChopCard.ChopCardProduct> productList,AsyncImageLoader imageLoader,GridView gridView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = productList;
		
		// Supplied by the caller rather than created here, so the same loader can serve other
		// views as well.
		this.imageLoader = imageLoader;
		
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
	
	@Override
	public ChopCard.ChopCardProduct getItem(int position) {
		ChopCard.ChopCardProduct object = null;
		// Returns null when the list is null or empty, or when position is at or past its end.
		if (list != null && list.size() > 0 && list.size() > position) {
			object = list.get(position);
		}
		
		return object; 
	}

	@Override
	public long getItemId(int arg0) {
		return arg0; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) { 
		View view = convertView;
		// If the position is out of range or the product is null, the cell comes back as passed
		// in, neither inflated nor bound.
		if (list != null && list.size() > 0 && list.size() > position) {
			ChopCard.ChopCardProduct product = list.get(position);
			if(product!=null){
				if (view == null) {
					view = inflater.inflate(R.layout.subbrand_collect_product_item, null);
					itemClass = new ItemClass();
					itemClass.productImageView = (ImageView) view.findViewById(R.id.subbrand_collect_product_item_productimg);
					itemClass.productNameView = (TextView) view.findViewById(R.id.subbrand_collect_product_item_productname);
					itemClass.marketPriceView = (TextView) view.findViewById(R.id.subbrand_collect_product_item_marketprice);
					itemClass.needNumView = (TextView) view.findViewById(R.id.subbrand_collect_product_item_neednum);
					
					view.setTag(itemClass);
				}else{
					itemClass = (ItemClass) view.getTag();
				}
				
				/* 商品图片处理 */
				String url = product.getProductImage();
				// With a null or blank URL, the image view is reset to the placeholder and its tag
				// cleared, so a recycled cell drops its previous image and tag.
				if (url != null && !"".equals(url.trim())) {
					// A stored value "p1" is requested as "p1_50.jpg", and that suffixed string is
					// also the tag the callback matches on.
					url = url + "_50.jpg";
					itemClass.productImageView.setTag(url);
					itemClass.productImageView.setImageResource(R.drawable.photo_no_s);
					// 设置图片信息的获取与显示
					Drawable cachedDraw = imageLoader.loadDrawableForRoundAndBorder(url,itemClass.productImageView, 5,
							new AsyncImageLoader.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										ImageView imageView, String imageUrl) {
									if (imageDrawable != null) {
										// The view is looked up by tag across the grid instead of
										// using the ImageView handed to the callback, because that
										// cell may have been rebound to another product by the
										// time the image arrives.
										ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
										if (imageViewByTag != null) {
											imageViewByTag.setImageDrawable(imageDrawable);
										}
									}
								}
							});
					if (cachedDraw != null) {
						itemClass.productImageView.setImageDrawable(cachedDraw);
					}
				} else {
					itemClass.productImageView.setTag(null);
					itemClass.productImageView.setImageResource(R.drawable.photo_no_s);
				}
				
				//商品名称
				itemClass.productNameView.setText(product.getProductName());
				//市场价
				if(product.getMarketPrice()!=null){
					// The text joins the price label, a separator string, the formatted amount and
					// the currency unit; a null price clears the text so a recycled cell does not
					// keep the previous product's price.
					itemClass.marketPriceView.setText(context.getString(R.string.market_price)+context.getString(R.string.description)+AppTools.formatMoneyFloat(product.getMarketPrice())+context.getString(R.string.yuan));
				}else{
					itemClass.marketPriceView.setText(null);
				}
				//需消费数量
				if(product.getNum()!=null){
					// Reads as the label, the number, then the unit string; a null num clears the
					// text for the same reason as the price.
					itemClass.needNumView.setText(context.getString(R.string.need_consume_num)+product.getNum()+context.getString(R.string.unit_fen));
				}else{
					itemClass.needNumView.setText(null);
				}
				
			}
		}
		return view;
	}

	/**
	 * One instance per inflated cell, kept in the cell's tag.
	 */
	class ItemClass{
		ImageView productImageView;
		TextView productNameView;
		TextView marketPriceView;
		TextView needNumView;
	}
}
