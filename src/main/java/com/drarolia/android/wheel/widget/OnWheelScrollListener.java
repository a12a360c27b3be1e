package com.drarolia.android.wheel.widget;

/**
 * Receives callbacks when a wheel view starts and stops scrolling.
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时的回调
     * @param wheel 滚轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动结束时的回调
     * @param wheel 滚轮视图
     */
    void onScrollingFinished(WheelView wheel);
}
