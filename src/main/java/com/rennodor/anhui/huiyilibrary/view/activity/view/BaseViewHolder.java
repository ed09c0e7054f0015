/*
 * Ties a view layer to an Activity and a presenter, and gives subclasses shortcuts for finding
 * views and reading extras from the activity's launching intent. initListener and refersh do
 * nothing unless overridden.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;

import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;

import java.util.ArrayList;

public abstract class BaseViewHolder<P> implements InterfaceViewHolder<P>{

	Activity activity;
	BasePersenter persenter;
	/**
	 * Private, so every subclass must use the two-argument constructor and supply the activity.
	 */
	private BaseViewHolder() {
	}
	public BaseViewHolder(Activity activity, BasePersenter persenter) {
		this.activity = activity;
		this.persenter = persenter;
	}

	/**
	 * 绑定控件
	 */
	public abstract void bindView() ;
	/**
	 * 是否监听事件类
	 */
	public void initListener() {
		
	};
	/**
	 * 刷新页面数据的方法
	 */
	public void refersh(P p) {
		
	}		

	/**
	 * 查找已有的控件
	 */
	protected View findView(Activity activity ,final int id){
		// Searches the given activity's content and returns null when the id is absent.
		return activity.findViewById(id);
	}
	/**
	 * 查找已有的控件
	 */
	protected View findView(final int id){
		return findView(activity,id);
	}	
	
	/**
	 * 取出intent 中的string
	 */
	protected String getStringExtra(final String key) {
		// Reads from the intent the activity was started with, so only extras present at launch
		// are seen.
		return activity.getIntent().getStringExtra(key);
	}
	/**
	 * 取出intent 中的ParcelableExtra
	 */
	protected <T extends Parcelable> T getParcelableExtra(final String key) {
		return activity.getIntent().getParcelableExtra(key);
	}
	/**
	 * 取出intent 中的parcelable集合
	 */
	protected <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(final String key) {
		return activity.getIntent().getParcelableArrayListExtra(key);
	}
	/**
	 * 取出intent 中的string集合
	 */
	protected ArrayList<String> getStringArrayListExtra(final String key) {
		return activity.getIntent().getStringArrayListExtra(key);
	}
	
	
}
