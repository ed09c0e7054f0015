package com.rennodor.votelibrary.utils;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

    // 得到数据的内容
    public String getItem(int index);
    // 得到最大数据的数量
    public int getItemsCount();
    // 得到正在显示的最大数据的数量(长度)，在外部处理0填补，用于计算，最长长度
    public int getMaximumLength();
}
