/*
 * Shows store cards grouped by brand. Each group row holds the brand name, an optional subtotal
 * and a nested ListView filled by a new StoreCardListAdapter. The nested list's height is set from
 * an estimate of 80 dip per row plus dividers, so all of its rows are laid out inside the group
 * row. Tapping a card opens MyStoreCardDetailActivity with that card as an extra and logs a page
 * view that includes the user id.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.MyStoreCardDetailActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.MyStoreCardGroupByBrand;
import com.drarolia.android.entity.StoreCard;
import com.drarolia.android.entity.User;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreCardGroupByBrandAdapter extends BaseAdapter {

	
	private LayoutInflater inflater;
	public ArrayList<MyStoreCardGroupByBrand> list;
	private Context context;
	private AsyncImageLoader imageLoader;
	private ListView listView;
	/**
	 * The holder for the group view currently being bound, reassigned on every getView call.
	 */
	private ItemClass itemClass;
	private HashMap<Integer, View> storeCardGroupViewMap = new HashMap<Integer, View>();
	
	public StoreCardGroupByBrandAdapter(Context context,
			ArrayList<MyStoreCardGroupByBrand> list, AsyncImageLoader imageLoader,
			ListView listView) {
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.imageLoader = imageLoader;
		this.listView = listView;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// getView looks up a group view by position in this map and does not use convertView.
		View groupView = storeCardGroupViewMap.get(position);
		if (list != null && list.size() > 0 && list.size() > position) {
			MyStoreCardGroupByBrand storeCardGroupByBrand = list.get(position);
			if (storeCardGroupByBrand != null) {
				// A new view gets a fresh holder stored as its tag, and an existing view gets its
				// holder back from the tag.
				if (groupView == null) {
					groupView = inflater.inflate(R.layout.eticket_list_group, null);
					itemClass = new ItemClass();
					//商家名称
					itemClass.brandNameView = 
							(TextView) groupView.findViewById(R.id.eticket_list_group_title);
					//小计
					itemClass.totalCountView = 
							(TextView) groupView.findViewById(R.id.eticket_list_group_count);
					//分组列表
					
					itemClass.storeCardListView = 
							(ListView) groupView.findViewById(R.id.eticket_list_group_listview);
					
					groupView.setVisibility(View.VISIBLE);
					groupView.setTag(itemClass);
					
				} else {
					itemClass = (ItemClass) groupView.getTag();
				}
				
				itemClass.brandNameView.setText(storeCardGroupByBrand.getBrandName());
				// With no detail count, the subtotal text is cleared so that no earlier text
				// remains.
				if(storeCardGroupByBrand.getStoreCardDetailCount() != null){
					itemClass.totalCountView.setText("小计：" + storeCardGroupByBrand.getStoreCardDetailCount());
				} else {
					itemClass.totalCountView.setText(null);
				}
				
				
				ArrayList<StoreCard> storeCardList = storeCardGroupByBrand.getStoreCardList();
				// A new nested adapter is built on every bind, and it receives the outer listView
				// rather than the nested one.
				StoreCardListAdapter storeCardListAdapter = new StoreCardListAdapter(
						context, storeCardList, imageLoader, listView);
				itemClass.storeCardListView.setAdapter(storeCardListAdapter);
				
				// 计算ListView高度，动态设置ListView高度
				setListViewHeightBasedOnChildren(itemClass.storeCardListView);
				
				//储值卡列表项点击事件监听
				OnItemClickListener storeCardListItemClickListener = new StoreCardListItemClickListener(
						itemClass.storeCardListView,
						storeCardList);
				itemClass.storeCardListView
						.setOnItemClickListener(storeCardListItemClickListener);
			}
		}
		return groupView;
	}
	
	/**
	 * Sets the height from an estimate rather than a measurement: 80 dip per row plus one divider
	 * between each pair of rows. For example, 3 rows with a divider height of 2 give 3 ×
	 * dip2px(80) + 4 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		//获得子项的高度，单位：dip
		int listItemHeight = 80;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			//预估子项高度
			totalHeight += AppTools.dip2px(context, listItemHeight);
		}
		LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so count - 1 of them (none for an empty list) are added.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	
	class ItemClass {
		TextView brandNameView; // 商家
		TextView totalCountView; // 小计
		ListView storeCardListView;
	}
	
	/**
	 * One listener per group, holding that group's card list and nested ListView.
	 */
	class StoreCardListItemClickListener implements OnItemClickListener {
		private ListView listView;
		private ArrayList<StoreCard> storeCardList;

		public StoreCardListItemClickListener(ListView listView,
				ArrayList<StoreCard> storeCardList) {
			this.listView = listView;
			this.storeCardList = storeCardList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Click positions include header views, so the header count is subtracted to get the
			// card's index.
			int headerCount = listView.getHeaderViewsCount();
			if (storeCardList != null
					&& storeCardList.size() > position - headerCount) {
				StoreCard storeCard = storeCardList.get(position - headerCount);
				if (storeCard != null) {
					Intent intent = new Intent(context,
							MyStoreCardDetailActivity.class);

					// The card is passed as the "store_card" extra, so StoreCard must be
					// Serializable or Parcelable for putExtra to accept it.
					intent.putExtra("store_card", storeCard);
					context.startActivity(intent);
					//记录访问某个商家订单列表的次数
					Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_itemClickEvent/brandOrderList/userId/"+User.getInstance().getId());
				}
			}
		}

	}
}
