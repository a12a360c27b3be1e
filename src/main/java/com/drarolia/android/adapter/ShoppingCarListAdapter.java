/*
 * Binds each shopping-cart entry to a list row that shows either one product (promotion type 0) or
 * a bundle, with a quantity stepper, a delete button and a selection checkbox. The plus and minus
 * clicks go through minusBuyNum or plusBuyNum to setTotalPriceContent. That method rewrites the
 * row's totals, stores the changed entity back into the list, redraws the list, asks the activity
 * to recompute the cart total and hands the list back to it as carList. A delete logs an analytics
 * page view, then calls the service on a background task and removes the row only if the result is
 * 0. checkedMap holds one selection flag per row position, and the overridden notifyDataSetChanged
 * sets any missing flag to true before each redraw.
 */
package com.drarolia.android.adapter;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarolia.android.R;
import com.drarolia.android.activity.ShoppingCarActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.ShoppingCar;
import com.drarolia.android.entity.ShoppingCar.Product;
import com.drarolia.android.service.ShoppingCarService;
import com.drarolia.android.vo.DeleteShoppingCarVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShoppingCarListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The same list object is assigned to activity.carList after every quantity change and every
	 * delete, so the adapter and the activity share it.
	 */
	public List<ShoppingCar> list;
	private Context context;
	private Application application;
	ShoppingCarActivity activity;
	/**
	 * Selection flag per row position. A position with no entry leaves its checkbox as it was when
	 * bound. After a delete, the entries are shifted so that each flag stays with its row.
	 */
	public HashMap<Integer, Boolean> checkedMap;
	/**
	 * Controls only whether getView shows the delete button, so a change shows up on the next
	 * redraw.
	 */
	public boolean isEdite = false;
	
	public ShoppingCarListAdapter(Context context, List<ShoppingCar> list,
			ShoppingCarActivity activity,Application application) {
		this.list = list;
		this.context = context;
		this.application = application;
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		checkedMap = new HashMap<Integer, Boolean>();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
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
        // A position outside the list, or a null entry, returns convertView unchanged, which can
        // be null.
        if (list != null && list.size() > 0 && list.size() > position) {
        	final ShoppingCar car = list.get(position);
        	if (car!=null) {
        		// Rows are recycled, so every branch below sets each view's text, visibility and
        		// listeners again rather than relying on what a previous row left behind.
        		if (convertView == null) {
            		convertView = inflater.inflate(
            				R.layout.shoppingcar_list_item, null);
            	}
            	
        		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.shoppingcar_list_item_checkbox);
        		
        		TextView productNameView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_productname);
        		
        		TextView kindNameView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_kindname);
        		
        		TextView productDetailView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_productdetail);
        		
        		ImageView minusView = (ImageView) convertView
    			.findViewById(R.id.shoppingcar_list_item_minus_view);
        		
        		ImageView plusView = (ImageView) convertView
    			.findViewById(R.id.shoppingcar_list_item_plus_view);
        		
        		final TextView buyNumView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_buynum_text);
        		
        		TextView unitPriceView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_unitprice_text);
        		
        		final TextView totalRMBView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_totalprice_rmb);
        		
        		final TextView totalXDBView = (TextView) convertView
    			.findViewById(R.id.shoppingcar_list_item_totalprice_xdb);
        		
        		Button deleteButton = (Button) convertView.findViewById(R.id.shoppingcar_list_item_deletebutton);
        		
        		//checkBox Init
        		if(checkedMap.get(position) != null){
        			// The tag is set before setChecked so that the recycled checkbox's old
        			// listener, which still holds the previous row's position, sees a different
        			// tag and does not write that old position's flag.
        			checkBox.setTag(position);
        			boolean checkFlag = checkedMap.get(position);
        			checkBox.setChecked(checkFlag);
        		}
        		
        		//delete按钮
        		if(isEdite){
        			deleteButton.setVisibility(View.VISIBLE);
        		}else{
        			deleteButton.setVisibility(View.GONE);
        		}
        		
        		List<Product> productList = car.getProductList();
        		
        		// Only promotion type 0 counts as a single product. Any other value, including
        		// null, takes the bundle branch.
        		if(car.getPromotionType()!=null && car.getPromotionType()==0){ //单品
        			
        			productDetailView.setVisibility(View.GONE);
        			
	        		if (productList != null && productList.size() > 0) {
	        			
	        			// A single-product entry shows only the first element of its product list.
	        			Product product = productList.get(0);
	        			if(product != null) {
	        				productNameView.setText(product.getProductName());
	        				//商品种类和有效期 
	        				kindNameView.setText(product.getProductType() + "\t" + product.getTimeName());
	        				//购买数量
	        				final Product p = product;
	        				buyNumView.setText(p.getProductBuyNum().toString());
	        				//商品品价格
	        				unitPriceView.setText(p.getProductPrice() + context.getString(R.string.yuan));
	        				//商品总价，人民币
	        				Float totalRMB = AppTools.getTotalPrice(p.getProductBuyNum(), p.getProductPrice());
	        				totalRMBView.setText(totalRMB + context.getString(R.string.yuan));
	        				//商品总价，喜点币
	        				Float totalXDB = totalRMB * 100f;
	        				totalXDB = AppTools.formatMoneyFloat(totalXDB);
	        				totalXDBView.setText(totalXDB.intValue() + context.getString(R.string.xdb));
	        				
	        				//减号事件
	        				minusView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									minusBuyNum(buyNumView, totalRMBView, 
											totalXDBView, p, position, car);
								}
							});
	        				//加号事件
	        				plusView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									plusBuyNum(buyNumView, totalRMBView, 
											totalXDBView, p, position, car);
								}
							});
	        			}
	        		}
        		
        		} else { //组合
        			
        			productDetailView.setVisibility(View.VISIBLE);
        			
        			productNameView.setText(car.getPromotionName());
        			kindNameView.setText(null);
        			
        			//购买数量
        			buyNumView.setText(car.getPromotionBuyNum().toString());
	
        			//商品品价格
	        		unitPriceView.setText(car.getPromotionPrice() + context.getString(R.string.yuan));
	        				
	        		//商品总价，人民币
	        		Float totalRMB = AppTools.getTotalPrice(car.getPromotionBuyNum(), car.getPromotionPrice());
	        		totalRMBView.setText(totalRMB + context.getString(R.string.yuan));
	        		
	        		//商品总价，喜点币
	        		Float totalXDB = totalRMB * 100f;
	        		totalXDB = AppTools.formatMoneyFloat(totalXDB);
	        		totalXDBView.setText(totalXDB.intValue() + context.getString(R.string.xdb));
	        		
	        		//商品详情
	        		StringBuffer productDetail = new StringBuffer();
	        		// Builds one line per non-null product (name, type and time name, separated by
	        		// tabs), with a newline between consecutive indexes.
	        		for (int i = 0; productList != null && i < productList.size(); i++){
	        			Product product = productList.get(i);
	        			if(product != null) {
	        				productDetail.append(product.getProductName() + "\t\t" 
	        						+ product.getProductType() + "\t" + product.getTimeName());
	        				if(i < productList.size() -1){
	        					productDetail.append("\n");
	        				}
	        			}
	        		}
	        		productDetailView.setText(productDetail);
	        		
	        		//减号事件
	        		minusView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Bundles pass a null product. The quantity methods read product
								// only in their promotion-type-0 branch, so null is never used
								// here.
								minusBuyNum(buyNumView, totalRMBView, 
										totalXDBView, null, position, car);
							}
						});
	        				//加号事件
	        		plusView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								plusBuyNum(buyNumView, totalRMBView, 
										totalXDBView, null, position, car);
							}
						});
        		}       		
        		
        		//删除事件
        		deleteButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						deleteShoppingCarItem(car, position);
					}
				});
        		
        		//选择商品事件
        		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Acts only when the tag matches the position captured at binding. This
						// keeps a reused checkbox from writing its flag to another row.
						Integer index =(Integer)checkBox.getTag();
						if(index != null && index == position){
	                		checkedMap.put(position,isChecked);
	                		// The cart total depends on the checked rows, so it is recomputed
	                		// after every change.
	                		activity.computeTotalPrice();
	                	}
					}
				});
	            return convertView;
        	}
        }
		return convertView;
	}
	
	//购买数量减1
	private void minusBuyNum(TextView buyNumView, TextView totalPriceView,
			TextView totalXDBView, Product product, int position, ShoppingCar car){
		// The current count is read from the row's text, not from the entity, so the text must
		// hold an integer. new Integer throws NumberFormatException otherwise.
		String buyNumStr = buyNumView.getText().toString();
		// The lower bound is 1 unless the product (single) or the cart entry (bundle) gives a
		// minimum. For example, with the text "3" and a minimum of 1 the count becomes 2, while
		// the text "1" changes nothing.
		int minBuyNum = 1;
		if(car.getPromotionType() != null && car.getPromotionType() == 0) {
			if(product.getMinBuyNum() != null){
				minBuyNum = product.getMinBuyNum();
			}
		} else {
			if (car.getMinBuyNum() != null) {
				minBuyNum = car.getMinBuyNum();
			}
		}
		
		if (buyNumStr != null && !"".equals(buyNumStr.trim())) {
			int buyNum = new Integer(buyNumStr);
			if (buyNum > minBuyNum) {
				buyNum--; //购买数量减1
				buyNumView.setText(new Integer(buyNum).toString());
				//计算商品总价
				setTotalPriceContent(buyNum, product, totalPriceView, totalXDBView, position, car);
			}
		}
	}
	
	//购买数量加1
	private void plusBuyNum(TextView buyNumView, TextView totalPriceView,
			TextView totalXDBView, Product product, int position, ShoppingCar car){
		String buyNumStr = buyNumView.getText().toString();
		// The upper bound is 99 unless the product or the cart entry gives a maximum. For example,
		// the text "99" stays at 99 by default.
		int maxBuyNum = 99;
		if(car.getPromotionType() != null && car.getPromotionType() ==0){
			if(product.getMaxBuyNum() != null){
				maxBuyNum = product.getMaxBuyNum();
			}
		} else {
			if (car.getMaxBuyNum() != null) {
				maxBuyNum = car.getMaxBuyNum();
			}
		}
		if (buyNumStr != null && !"".equals(buyNumStr.trim())) {
			int buyNum = new Integer(buyNumStr);
			if (buyNum < maxBuyNum) {
				buyNum++; // 购买数量加1
				buyNumView.setText(new Integer(buyNum).toString());
				// 计算商品总价
				setTotalPriceContent(buyNum, product, totalPriceView, totalXDBView, position, car);
			}
		}
	}
	
	//计算商品总价
	private void setTotalPriceContent(Integer buyNum, Product product, TextView totalPriceView, 
			TextView totalXDBView, int position, ShoppingCar car){
		// For a single product, the new count is written into the product, and the entry's product
		// list is replaced by a new list holding only that product.
		if(car.getPromotionType() != null && car.getPromotionType() ==0) {
			Float totalPrice = AppTools.getTotalPrice(buyNum, product.getProductPrice());
			totalPriceView.setText(totalPrice.toString() + context.getString(R.string.yuan));
			//商品总价，喜点币
	        Float xdb = totalPrice * 100f;
	        xdb = AppTools.formatMoneyFloat(xdb);
	        totalXDBView.setText(xdb.intValue() + context.getString(R.string.xdb));
	        //修改product购买数量
	        product.setProductBuyNum(buyNum);
	        List<Product> pList = new ArrayList<Product>();
	        pList.add(product);
	        car.setProductList(pList);
	        
		} else {
			Float totalPrice = AppTools.getTotalPrice(buyNum, car.getPromotionPrice());
			totalPriceView.setText(totalPrice.toString() + context.getString(R.string.yuan));
			
			//商品总价，喜点币
	        Float xdb = totalPrice * 100f;
	        xdb = AppTools.formatMoneyFloat(xdb);
	        totalXDBView.setText(xdb.intValue() + context.getString(R.string.xdb));
	        //修改product购买数量
	        car.setPromotionBuyNum(buyNum);
		}
		// position is the one captured when the row was bound. The entity is written back only
		// while that index still exists in the list.
		if (list != null && list.size() > 0 && list.size() > position) {
			
			//将尚购物车实体添加到site中
			list.set(position, car);
			
			// This calls the overridden method, so checkedMap is filled in before the list
			// redraws.
			notifyDataSetChanged();
			//刷新购物车总价
			activity.computeTotalPrice();
			
			//将购物车实体set到ShoppingCarActivity.carList中
			activity.carList = list;
		}
	}
	
	//删除购物车项
	private void deleteShoppingCarItem(final ShoppingCar car, final int position){
		//删除利用google analytics进行统计
		Toast.makeText(context, "删除...", Toast.LENGTH_SHORT).show();
		
		if (list != null && list.size() > position) {
			ShoppingCar deleteCar = list.get(position);
			//单品才有productId
			String trackProductId = "-1";
			// For a bundle, or a single entry without a usable first product, the tracked product
			// id stays "-1".
			if(deleteCar.getPromotionType()!=null
					&& deleteCar.getPromotionType() == 0
					&& deleteCar != null && deleteCar.getProductList()!=null
					&& deleteCar.getProductList().size() >0
					&& deleteCar.getProductList().get(0) != null){
				trackProductId = deleteCar.getProductList().get(0).getProductId();
			}
			// The page-view path is built from the activity's storeMain brand and store ids plus
			// the entry's promotion id and product id.
			Waiter.getGoogleAnalyticsTracker().trackPageView("/android/shoppingCarView_deleteEvent/brandId/"
					+ activity.storeMain.getBrandId()
					+ "/storeId/"
					+ activity.storeMain.getStoreId()
					+ "/promotionId/"
					+ deleteCar.getPromotionId()
					+ "/productId/"
					+ trackProductId);
		}
		
		// doInBackground sends a request for this entry's single shopping-car id. onPostExecute
		// runs on the UI thread, so it can change the list and the views.
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				DeleteShoppingCarVO vo = new DeleteShoppingCarVO();
				vo.setStoreId(car.getStoreId());
				Long[] scIds = new Long[1];
				scIds[0] = car.getShoppingCarId();
				vo.setShoppingCarIds(scIds);
				return ShoppingCarService.getInstance().deleteShoppingCarItem(
						vo, context,application);
			}

			@Override
			protected void onPostExecute(Integer result) {
				// A result of 0 means success. The row is removed only then, and only if the row
				// is still in the list. Any other result, or null, shows
				// ShoppingCarService.errorMessage.
				if (result!=null && result == 0) {
					int index = list != null ? list.indexOf(car) : -1;
					if (index >= 0) {
						// Removes by the row's current place in the list, not by the position
						// captured when the row was bound.
						list.remove(index);
						//其后各项的勾选随之前移
						for (int i = index; i < list.size(); i++) {
							// Moves each later flag down by one. For example, with flags {0:true,
							// 1:false, 2:true}, deleting index 0 leaves {0:false, 1:true}.
							checkedMap.put(i, checkedMap.get(i + 1));
						}
						// Drops the last key, which is now one past the end of the list.
						checkedMap.remove(list.size());
						notifyDataSetChanged();
						activity.computeTotalPrice();
						// 将购物车实体set到ShoppingCarActivity.carList中
						activity.carList = list;
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// The message shown is the service's static errorMessage.
					Waiter.alertErrorMessage(ShoppingCarService.errorMessage, context);
				}
			}
		}.execute();
		
	}
	
	/**
	 * The flags are filled in before the super call so that getView finds an entry for every row
	 * it binds.
	 */
	public void notifyDataSetChanged() {
		initCheckedMap();
		super.notifyDataSetChanged();
    }
    
    /**
     * Positions without an entry become true, and existing entries keep their value. Entries are
     * keyed by position; a delete moves the later entries up with their rows.
     */
    private void initCheckedMap(){
    	
    	// Only keys 0 to size−1 are visited, so keys past the end of the list are left untouched.
    	for(int i=0; checkedMap!=null && list!=null && i< list.size() ; i++){
    	//设置默认购物车的全选
    		if(checkedMap.get(i) == null){
    			checkedMap.put(i, true);
    		} else if (checkedMap.get(i)) {
    			checkedMap.put(i, true);
    		} else {
    			checkedMap.put(i, false);
    		}
		}
    }
}
