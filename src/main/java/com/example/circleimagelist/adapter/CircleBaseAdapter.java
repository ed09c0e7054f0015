/*
 * Base type for circle-group adapters: it holds the activity and a display mode that starts as
 * SIMP.
 */
package com.example.circleimagelist.adapter;

import android.app.Activity;

/**
 * 圆角群列表的基础 Adapter ， 包含了各种情况下的显示。 
 * 
 */
public abstract class CircleBaseAdapter {

	public enum CircleShowType {
		SIMP, DOUMBLE, THREE, FOR, MANAGER
	}

	protected Activity activity;

	private CircleShowType showType = CircleShowType.SIMP;
}
