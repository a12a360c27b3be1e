/*
 * Shows e-tickets grouped by brand; each row holds the brand name, a subtotal and a nested
 * ListView driven by its own EticketListAdapter. The nested list is sized to fit all its rows, so
 * the outer list scrolls as one, and a tap on it opens MyEticketDetailActivity for the chosen
 * ticket. filterType is copied into every nested adapter when a group row is built.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.activity.MyEticketDetailActivity;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.common.AsyncImageLoader;
import com.drarolia.android.common.Waiter;
import com.drarolia.android.entity.Eticket;
import com.drarolia.android.entity.MyEticketGroupByBrand;
import com.drarolia.android.entity.User;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 按品牌分组显示电子票适配器
 * </p>
 *
 */
public class EticketGroupByBrandAdapter extends BaseAdapter {

	public EticketGroupByBrandAdapter(Context context, List<MyEticketGroupByBrand> eticketGroupList, AsyncImageLoader asyncImageLoader, ListView parentListView) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = eticketGroupList;
		this.imageLoader = asyncImageLoader;
		this.listView = parentListView;
	}


	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		MyEticketGroupByBrand eitcketItem = null;
		if (list != null && list.size() > 0 && list.size() > position) {
			eitcketItem = list.get(position);
		}
		return eitcketItem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Row reuse comes from eticketGroupViewMap, keyed by position, and not from the recycled
		// view passed in; a missing entry means a fresh group layout is inflated.
		View _view = eticketGroupViewMap.get(position);

		if (list != null && list.size() > 0 && list.size() > position) {
			MyEticketGroupByBrand eitcketGroupByBrand = list.get(position);
			if (eitcketGroupByBrand != null) {
				if (_view == null) {
					_view = inflater.inflate(R.layout.eticket_list_group, null);
					itemClass = new ItemClass();
					itemClass.brandNameView = (TextView)_view.findViewById(R.id.eticket_list_group_title);
					itemClass.totalCountView = (TextView)_view.findViewById(R.id.eticket_list_group_count);
					itemClass.eticketListView = (ListView)_view.findViewById(R.id.eticket_list_group_listview);
					_view.setVisibility(View.VISIBLE);
					_view.setTag(itemClass);
				} else {
					itemClass = (ItemClass)_view.getTag();
				}


				itemClass.brandNameView.setText(eitcketGroupByBrand.getBrandName());
				// A null subtotal clears the text so a reused row does not keep another brand's
				// count.
				if (eitcketGroupByBrand.getEticketDetailCount() != null) {
					itemClass.totalCountView.setText("小计：" + eitcketGroupByBrand.getEticketDetailCount());
				} else {
					itemClass.totalCountView.setText(null);
				}

				List<Eticket> eticketList = eitcketGroupByBrand.getEticketList();
				// A new nested adapter and click listener are made on every bind, so the nested
				// list always reflects the group's current ticket list.
				EticketListAdapter eticketListAdapter = new EticketListAdapter(this.context, eticketList, imageLoader, itemClass.eticketListView);
				eticketListAdapter.filterType = filterType;
				itemClass.eticketListView.setAdapter(eticketListAdapter);

				// The height is set after the adapter, since the row count is read from that
				// adapter.
				setListViewHeightBasedOnChildren(itemClass.eticketListView);

				 AdapterView.OnItemClickListener etiketListItemClickListener = new EticketListItemClickListener(itemClass.eticketListView, eticketList);

				 itemClass.eticketListView.setOnItemClickListener(etiketListItemClickListener);
			}
		}

		return _view;
	}

	 /**
	  * Sets the list height to a fixed AppTools.dip2px value for 80 per row plus dividers, without
	  * measuring rows. For example, if that value is 160 and the divider is 2, three rows give
	  * 3*160 + 2*2 = 484. An empty list gets height 0, as Math.max keeps the divider term from
	  * going negative.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {
		    // 获取ListView对应的Adapter
		    ListAdapter listAdapter = listView.getAdapter();
		    if (listAdapter == null) {
		        // pre-condition
		        return;
		    }

		    int totalHeight = 0;
		    int count = AppTools.dip2px(context, 80);
		    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
		        totalHeight += count; // 统计所有子项的总高度
		    }

		    ViewGroup.LayoutParams params = listView.getLayoutParams();
		    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		    // listView.getDividerHeight()获取子项间分隔符占用的高度
		    // params.height最后得到整个ListView完整显示需要的高度
		    listView.setLayoutParams(params);
		}

	class EticketListItemClickListener implements AdapterView.OnItemClickListener {
		private ListView listView;
		private List<Eticket> eticketList;

		public EticketListItemClickListener(ListView listView, List<Eticket> eticketList) {
			this.listView = listView;
			this.eticketList = eticketList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include header rows, so the header count is subtracted to index
			// eticketList; only the upper end is checked.
			int headerViewsCount = listView.getHeaderViewsCount();
			if (eticketList != null && eticketList.size() > position - headerViewsCount) {
				Eticket __eitcket = eticketList.get(position - headerViewsCount);
				if (__eitcket != null) {
					Intent intent = new Intent(context, MyEticketDetailActivity.class);
					intent.putExtra("eticket", __eitcket);
					// The page view is tracked after the detail screen is started and is tagged
					// with the current user's id.
					context.startActivity(intent);
					 // Google Analytics
	                 Waiter.getGoogleAnalyticsTracker().trackPageView("/android/myEticketView_itemClickEvent/brandOrderList/userId/" + User.getInstance().getId());
				}
			}
		}

	}

	class ItemClass {
		TextView brandNameView;
		TextView totalCountView;
		ListView eticketListView;
	}

	/**
	 * Read only when a group row is built, so a change applies only to rows bound afterwards.
	 */
	public int filterType = 0;

	private ItemClass itemClass;

	/**
	 * Read by getView as a per-position view cache.
	 */
	private HashMap<Integer, View> eticketGroupViewMap = new HashMap<Integer, View>();
	public  List<MyEticketGroupByBrand> list;
	private Context context;
	private LayoutInflater inflater;
	private AsyncImageLoader imageLoader;
	private ListView listView;
}
