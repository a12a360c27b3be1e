package com.drarolia.android.wheel.widget;

/**
 * 滚轮适配器接口
 */
public interface WheelAdapter {
    /**
     * 返回项的个数
     * @return 项目个数
     */
    int getItemsCount();

    /**
     * 返回指定索引处的项文本
     * @param index 项的索引
     * @return 位于指定索引下的项目文本
     */
    String getItem(int index);

    /**
     * 返回适配器中项文本的最大长度。
     * 如果你的适配器结构都是一样的，例如，“01”、“02”到“59”，那么它应该返回一个值为
     * 2，这将用于加速滚轮布局。
     * @return 适配器最大的项目文本长度
     */
    int getMaximumLength();
}
