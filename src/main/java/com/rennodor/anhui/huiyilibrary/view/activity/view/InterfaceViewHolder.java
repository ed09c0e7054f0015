/*
 * Contract every view holder implements: bind views, load data, attach listeners, refresh from a
 * P.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

public interface InterfaceViewHolder<P> {
	/**
	 * 初始化数据
	 */
	public void initData();

	/**
	 * 绑定控件
	 */
	public void bindView();

	/**
	 * 是否监听事件类
	 */
	public void initListener();

	/**
	 * 刷新页面数据的方法
	 */
	public void refersh(P p);
}
