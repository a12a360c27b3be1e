package com.drarolia.android.wheel.widget;

/**
 * 监听项的单击事件
 */
public interface OnWheelClickedListener {
    /**
     * 滚轮项单击时的回调
     * @param wheel 滚轮视图
     * @param itemIndex 被单击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
