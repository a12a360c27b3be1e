package com.drarolia.android.wheel.widget;

/**
 * 滚轮改变监听器
 */
public interface OnWheelChangedListener {
    /**
     * 滚轮值变化的回调函数
     *
     * @param wheel 值发生改变的滚轮视图
     * @param oldValue 上一滚轮值
     * @param newValue 新滚轮值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
