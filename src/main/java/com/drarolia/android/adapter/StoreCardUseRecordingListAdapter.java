/*
 * Adapts a list of store card use records to list rows. Each row shows the use time, the store
 * name and the amount spent. Rows are recycled through a ViewHolder kept as the view's tag, and
 * every field is rebound on each call.
 */
package com.drarolia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarolia.android.R;
import com.drarolia.android.common.AppTools;
import com.drarolia.android.entity.StoreCardUseRecord;

import java.util.ArrayList;

/**
 * 响当当卡使用记录适配器.
 * 
 */
public class StoreCardUseRecordingListAdapter extends BaseAdapter {

    /**
     * Holder of the row bound most recently, reassigned on every getView call.
     */
    private ViewHolder viewHolder;

    private Context context;// 运行上下文

    private LayoutInflater inflater;// 视图容器

    /**
     * Public and read on each call, so changes show up on the next getCount or getView.
     */
    public ArrayList<StoreCardUseRecord> useRecordList;// 响当当卡使用记录对象集

    public StoreCardUseRecordingListAdapter(Context context, ArrayList<StoreCardUseRecord> useRecordList) {
        this.context = context;
        this.useRecordList = useRecordList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return useRecordList != null ? useRecordList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        StoreCardUseRecord item = null;
        // Positions at or past the end yield null; a null list also yields null.
        if (useRecordList != null && useRecordList.size() > position) {
            item = useRecordList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For an out-of-range position or a null record, convertView is returned as passed in,
        // possibly null.
        if (useRecordList != null && useRecordList.size() > 0 && useRecordList.size() > position) {
            // 获取当前要渲染的ListItem所对应的数据
            StoreCardUseRecord item = useRecordList.get(position);

            if (item != null) {
                // 优化listview
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.storecard_use_record_list_item, null);

                    viewHolder = new ViewHolder();

                    // 使用时间
                    viewHolder.useTimeView = (TextView) convertView
                            .findViewById(R.id.storecard_use_record_list_item_usedate);

                    // 使用商家
                    viewHolder.useStoreView = (TextView) convertView
                            .findViewById(R.id.storecard_use_record_list_item_store);

                    // 使用金额
                    viewHolder.useMoneyView = (TextView) convertView
                            .findViewById(R.id.storecard_use_record_list_item_money);

                    // Keeping the holder as the tag lets recycled rows skip the view lookups.
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // 使用时间
                viewHolder.useTimeView.setText(item.getUseTimeDesc());

                // 使用商家
                viewHolder.useStoreView.setText(item.getStoreName());

                // 使用金额
                Float usedMoney = item.getUsedMoney();
                // Only a positive amount is shown, prefixed with a minus sign as money leaving the
                // card. For example, 20 becomes "-" plus AppTools.formatMoneyFloat(20) plus the
                // currency string.
                if (usedMoney != null && usedMoney > 0) {
                    viewHolder.useMoneyView.setText("-" + AppTools.formatMoneyFloat(item.getUsedMoney()) + context.getString(R.string.yuan));
                } else {
                    // Null or non-positive amounts clear the text, so a recycled row does not keep
                    // an earlier record's amount.
                    viewHolder.useMoneyView.setText(null);
                }

            }
        }

        return convertView;
    }

    /**
     * 响当当卡使用记录ListView中的每一项ListItem，定义了Item布局中的对象列表
     * 
     */
    class ViewHolder {
        TextView useTimeView;// 使用时间
        TextView useStoreView;// 使用商家
        TextView useMoneyView;// 使用金额
    }
}
