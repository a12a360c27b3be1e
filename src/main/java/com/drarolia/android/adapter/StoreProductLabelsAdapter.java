/*
 * Shows store labels as plain TextViews with one highlighted entry. setSelectItem records the
 * selected position and refreshes the list only when that position changes. getView then styles
 * the selected position larger and darker than the rest. Cells are reused directly as TextViews,
 * with no holder.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.entity.StoreLabel;

import java.util.List;

public class StoreProductLabelsAdapter extends BaseAdapter {
    private Context context;
    public List<StoreLabel> list;
    /**
     * Starts at 0, so the first label is highlighted until another is chosen.
     */
    private int selectItem;
    private TextView labelText; // 商品标签名称
    public StoreProductLabelsAdapter(Context context,List<StoreLabel> list) {
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }
    @Override
    public Object getItem(int position) {
    	Object obj = null;
		if(list!=null && list.size()>0 && list.size()>position){
			obj = list.get(position);
		}
		return obj;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void setSelectItem(int selectItem) {
		// Skipping an unchanged value avoids a redundant redraw.
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
   }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if(list != null && list.size()>0 && list.size()>position){
    		StoreLabel info = list.get(position);
    		if (info != null) {
				if (convertView == null) {
					labelText = new TextView(context);
					convertView = labelText;
				} else {
					labelText = (TextView) convertView;
					
				}
				labelText.setText(info.getTagName());
				
				// Both branches set colour and size, so a recycled view never keeps the other
				// style; the selected label gets black_2e at 16sp, the others black_66 at 13sp.
				if (selectItem == position) {
					labelText.setTextColor(context.getResources().getColor(R.color.black_2e));
					labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}else{
					labelText.setTextColor(context.getResources().getColor(R.color.black_66));
					labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				}
			}
    	}
    	return convertView;
    }
}
