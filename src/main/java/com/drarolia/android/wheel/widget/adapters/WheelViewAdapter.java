package com.drarolia.android.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a wheel with item views by index. A non-null convertView may be reused instead of
 * creating a new view, and registered observers are notified of data changes.
 */
public interface WheelViewAdapter {
    /**
     * 返回项的个数
     * @return 项目个数
     */
    public int getItemsCount();

    /**
     * 根据项的索引返回项视图
     * @param index 项的索引
     * @param convertView 可复用的旧视图，如果它为空，创建一个新的视图
     * @param parent 视图将依附于它结构的视图组
     * @return 指定索引项的视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回一个空的项视图
     * @param convertView 可复用的旧视图，如果它为空，创建一个新的视图
     * @param parent 视图将依附于它结构的视图组
     * @return 空项视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 在适配器上注册数据集观察者
     * @param observer 要注册的数据集观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 从适配器上注销数据集观察者
     * @param observer 要注销的数据集观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
