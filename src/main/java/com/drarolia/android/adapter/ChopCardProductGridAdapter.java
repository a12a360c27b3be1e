/*
 * Backs a grid for one chop card in one of two modes chosen by productType. Mode 0 draws
 * productNum stamp slots, and the first completeNum of them show as stamped. Mode 1 draws one cell
 * per product, with an image loaded in the background and a stamped count. Cells that still have
 * stamps left get a ProductShowDCodeListener, which packs a task code, name and description into a
 * ChopCardProductVO and opens ChopCardTwoDCodeActivity. After each launch the listener raises
 * refresh flags for the store home and chop card screens. Cell views are reused through an
 * ItemClass holder kept in each view's tag.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.ChopCardTwoDCodeActivity;
import com.drarolia.android.activity.MyChopCardActivity;
import com.drarolia.android.activity.MyChopCardAwardExplainActivity;
import com.drarolia.android.activity.StoreHomeActivity;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.entity.ChopCard;
import com.drarolia.android.vo.ChopCardProductVO;

import java.util.List;

/**
 * <p>
 * 	Grid of chop card stamp slots or products; tapping an open one shows its 2D code.
 * </p>
 * 
 */
public class ChopCardProductGridAdapter extends BaseAdapter {
	
	/**
	 * Construction method
	 * @param productType 0 shows productNum stamp slots, 1 shows the products of productList
	 */
	public ChopCardProductGridAdapter(Context context, List<ChopCard.ChopCardProduct> productList, int productType, int productNum, int completeNum, AsyncImageLoader imageLoader, ChopCard chopCard, StoreHomeActivity storeHomeActivity, MyChopCardAwardExplainActivity myChopCardAwardExplainActivity) {
		// Either activity reference may be null; they only decide how the code screen is launched
		// and which refresh flags are raised.
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.productList = productList;
		this.productType = productType;
		this.productNum = productNum;
		this.completeNum = completeNum;
		this.imageLoader = imageLoader;
		this.chopCard = chopCard;
		this.storeHomeActivity = storeHomeActivity;
		this.myChopCardAwardExplainActivity = myChopCardAwardExplainActivity;
	}

	@Override
	public int getCount() {
		int count = 0;
		// Mode 0 counts slots from productNum whatever productList holds; mode 1 counts products,
		// giving 0 for a null list; any other mode gives an empty grid.
		switch (productType) {
		case 0:
			count = productNum;
			break;
		case 1:
			if (productList != null) {
				count = productList.size();
			}
			break;
		default:
			break;
		}
		return count;
	}
	

	@Override
	public Object getItem(int position) {
		
		ChopCard.ChopCardProduct product = null;
		
		// Only mode 1 has items; mode 0 slots, unknown modes and out-of-range positions all yield
		// null.
		switch (productType) {
		case 0:
			break;
		case 1:
			if (productList != null && productList.size() > 0 && productList.size() > position) {		
				product = productList.get(position);
			}
			break;
		default:
			product = null;
			break;
		}
		return product;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		View imageView = null;
		
		if (productType == 0) {
			if (view == null) {
				imageView = inflater.inflate(R.layout.chop_card_check_product_item, null);
				itemClass = new ItemClass();
				itemClass.productImg = (ImageButton)imageView.findViewById(R.id.chop_card_check_product_item_productimage_imagebutton);
				
				imageView.setTag(itemClass);
			} else {
				imageView = view;
				itemClass = (ItemClass)imageView.getTag();
			}
			// Visibility, image and listener are set on every bind because a recycled cell may
			// carry state from another position.
			itemClass.productImg.setVisibility(View.VISIBLE);
			// Slots below completeNum count as stamped; with productNum 5 and completeNum 2,
			// positions 0 and 1 show the stamped image and positions 2 to 4 stay clickable.
			if (completeNum > position) {
				itemClass.productImg.setImageResource(R.drawable.img_ka_yes);
				// Clears any listener a recycled cell carried, so a stamped slot opens nothing.
				itemClass.productImg.setOnClickListener(null);
			} else {			
				itemClass.productImg.setImageResource(R.drawable.img_ka);
				// Slot clicks carry no product, so the listener falls back to the card's own task
				// code.
				itemClass.productImg.setOnClickListener(new ProductShowDCodeListener(0, null));
			}
		} else if (productType == 1) {
			imageView = view;
			
			if (productList != null && productList.size() > 0 && productList.size() > position) {
				ChopCard.ChopCardProduct product = productList.get(position);
				if (product != null) {
					if (view == null) {
						imageView = inflater.inflate(R.layout.chop_card_check_product_item, null);
						itemClass = new ItemClass();
						itemClass.productImg = (ImageButton)imageView.findViewById(R.id.chop_card_check_product_item_productimage_imagebutton);
						itemClass.productImgBrother = (ImageView)imageView.findViewById(R.id.chop_card_check_product_item_productimage_imageview);				
						itemClass.tipsImg = (ImageView)imageView.findViewById(R.id.chop_card_check_product_item_tipsimage_iv);
						itemClass.checkNumText = (TextView)imageView.findViewById(R.id.chop_card_check_product_item_checknum_tv);
						imageView.setTag(itemClass);
					} else {
						imageView = view;
						itemClass = (ItemClass)imageView.getTag();
					}
					// The drawable is cleared first so a recycled cell does not show the previous
					// product's picture while the new one loads.
					itemClass.productImgBrother.setVisibility(View.VISIBLE);
					itemClass.productImgBrother.setImageDrawable(null);
					// The expected image URL is stored under a key on the view so a late callback
					// can tell whether the view has since been rebound to another product.
					itemClass.productImgBrother.setTag(R.id.chop_card_check_product_item_productimage_imageview, product.getProductImage() + "_50.jpg");
					
	                Drawable cacheDraw = imageLoader.loadDrawableForRoundAndBorder(product.getProductImage() + "_50.jpg", itemClass.productImgBrother, 10, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							// The image is applied only if the view still expects this URL; a load
							// that finishes after the cell was reused for another product is
							// dropped.
							if (imageDrawable != null && imageUrl != null && imageUrl.equals(imageView.getTag(R.id.chop_card_check_product_item_productimage_imageview))) {
						    	imageView.setImageDrawable(imageDrawable);
							} 
						}
					});
					// A non-null return is treated as an image that is already available, and it
					// is shown at once.
					if (cacheDraw != null) {
						itemClass.productImgBrother.setImageDrawable(cacheDraw);
					}
					
					// A missing num counts as 0, and the stamped count is capped at num; for num 3
					// and completeNum 5 the cell shows 3.
					int productNumTemp = product.getNum() != null ? product.getNum() : 0;
					int cheackNumTemp = product.getCompleteNum();
					cheackNumTemp = cheackNumTemp > productNumTemp ? productNumTemp : cheackNumTemp;
					// Both tips start hidden, and at most one of the branches below shows them. A
					// fully stamped single-stamp product shows only the plain stamped mark. A
					// product needing more than one stamp shows the tip mark with the count as
					// soon as it has any stamp.
					itemClass.tipsImg.setVisibility(View.GONE);
					itemClass.checkNumText.setVisibility(View.GONE);
					if (productNumTemp == 1 && productNumTemp == cheackNumTemp) {
						itemClass.tipsImg.setVisibility(View.VISIBLE);
						itemClass.tipsImg.setImageResource(R.drawable.img_ka_yes);
					}
					
					if (cheackNumTemp == 1 && productNumTemp > 1) {
						itemClass.tipsImg.setVisibility(View.VISIBLE);
						itemClass.tipsImg.setImageResource(R.drawable.img_ka_yes_tips);
						itemClass.checkNumText.setVisibility(View.VISIBLE);
						itemClass.checkNumText.setText("" + cheackNumTemp);
					} 
					
					if (cheackNumTemp > 1) {
						itemClass.tipsImg.setVisibility(View.VISIBLE);
						itemClass.tipsImg.setImageResource(R.drawable.img_ka_yes_tips);
						itemClass.checkNumText.setVisibility(View.VISIBLE);
						itemClass.checkNumText.setText("" + cheackNumTemp);
					}
					
					// Only products with stamps still missing are clickable: num 3 with 1 stamped
					// opens the code screen, num 3 with 3 stamped does not, and num 0 never does.
					if (productNumTemp > cheackNumTemp) {
						itemClass.productImgBrother.setOnClickListener(new ProductShowDCodeListener(1, product));
					} else {
						itemClass.productImgBrother.setOnClickListener(null);
					}
					
				}
				
			}
		}
		
		return imageView;
	}
	
	
	/**
	 * Marks the store home and chop card pages for refresh
	 */
	private void readyRefreshView() {
		if (storeHomeActivity != null) {
			StoreHomeActivity.isRefresh = true;
		}
		if (myChopCardAwardExplainActivity != null) {
			MyChopCardActivity.isRefresh = true;
			myChopCardAwardExplainActivity.isRefresh = true;
		}
	}
	
	
	/**
	 * Holds the cell mode and, for mode 1, the product whose code is shown; mode 0 listeners carry
	 * a null product.
	 */
	class ProductShowDCodeListener implements View.OnClickListener {
		
		int productType;
		ChopCard.ChopCardProduct product;
		
		public ProductShowDCodeListener(int productType, ChopCard.ChopCardProduct product) {
			this.productType = productType;
			this.product = product;
		}

		@Override
		public void onClick(View v) {
			// ps may be null; together with the card's promotionActivation it decides whether the
			// code screen activates a promotion or checks a stamp.
			Intent intent = new Intent(context, ChopCardTwoDCodeActivity.class);
			ChopCardProductVO chopCardProductVO = new ChopCardProductVO();
			ChopCard.PromotionSet ps = chopCard.getPromotionSet();
			
			switch (productType) {
			
			case 0:
				// Without a task code there is nothing to show, so a toast appears and nothing is
				// launched or flagged.
				if (chopCard.getTaskCode() == null || "".equals(chopCard.getTaskCode())) {
					Toast.makeText(context, R.string.this_product_cannot_stamp, Toast.LENGTH_SHORT).show();
					break;
				}
				chopCardProductVO.setTaskCode(chopCard.getTaskCode());
				chopCardProductVO.setShowName(chopCard.getChopcardName());
				
				// To judge whether we should show promotion or stamp
				if (ps != null && ps.getActivation() != null && ps.getActivation().intValue() == 1 && chopCard.getPromotionActivation() != null && chopCard.getPromotionActivation().intValue() == 0) {
					// The activation text is chosen only when the promotion set is active (1) and
					// this card has not activated it (0); null values fall through to the stamp
					// text.
					chopCardProductVO.setShowDesc(context.getString(R.string.show_two_d_code_activate)); 
				} else {
					chopCardProductVO.setShowDesc(context.getString(R.string.show_two_d_code_check)); 
				}
				
				intent.putExtra("chop_card_product_vo", chopCardProductVO);
				 // From the store home, the code screen is started for a result with request code
				 // 111 so that activity can react when it closes; otherwise a plain start is used.
				 if (storeHomeActivity != null) {
					 storeHomeActivity.startActivityForResult(intent, 111);
				 } else {
					 context.startActivity(intent); 
				 }
				// Flags are raised only on paths that launched the code screen; the toast paths
				// break out before reaching this.
				readyRefreshView();
				break;
			case 1:
				// While a promotion awaits activation, the card's task code and name are used and
				// the product's own code is ignored, with no empty check.
				if (ps != null && ps.getActivation() != null && ps.getActivation().intValue() == 1 && chopCard.getPromotionActivation() != null && chopCard.getPromotionActivation().intValue() == 0) {
					chopCardProductVO.setTaskCode(chopCard.getTaskCode());
					chopCardProductVO.setShowName(chopCard.getChopcardName());
					chopCardProductVO.setShowDesc(context.getString(R.string.show_two_d_code_activate));
				} else {
					// A blank or whitespace-only product task code blocks the launch with a toast.
					if (product.getTaskCode() == null || "".equals(product.getTaskCode().trim())) {
						Toast.makeText(context, R.string.this_product_cannot_stamp, Toast.LENGTH_SHORT).show();
						break;
					}
					chopCardProductVO.setTaskCode(product.getTaskCode());
					chopCardProductVO.setShowName(product.getProductName());
					chopCardProductVO.setShowDesc(context.getString(R.string.show_two_d_code_check));
				}
				
				
				intent.putExtra("chop_card_product_vo", chopCardProductVO);
				
				if (storeHomeActivity != null) {
					 storeHomeActivity.startActivityForResult(intent, 111);
				 } else {
					 context.startActivity(intent); 
				 }
				readyRefreshView();
				break;
			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * View holder stored in each cell's tag; mode 0 cells look up only productImg, while mode 1
	 * cells look up all four views.
	 */
	class ItemClass {
		ImageButton productImg;
		ImageView productImgBrother;
		ImageView tipsImg;
		TextView checkNumText;
	}
	
	private Context context;
	private LayoutInflater inflater;
	private List<ChopCard.ChopCardProduct> productList;
	/**
	 * 0 for stamp slots and 1 for products; it is fixed at construction.
	 */
	private int productType = 0;
	private int productNum;
	private int completeNum;
	/**
	 * Scratch reference to the holder of the cell currently being bound, overwritten on every
	 * getView call.
	 */
	private ItemClass itemClass;
	AsyncImageLoader imageLoader;
	private ChopCard chopCard;
	private StoreHomeActivity storeHomeActivity;
	private MyChopCardAwardExplainActivity myChopCardAwardExplainActivity;

}
