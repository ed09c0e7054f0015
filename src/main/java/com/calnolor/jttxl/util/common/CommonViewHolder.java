/*
 * Holds the views of one adapter row. obtain inflates a row only when the adapter has no view to
 * recycle and keeps the holder in that view's tag, so recycled rows return the same holder.
 * getView caches findViewById results by id.
 */
package com.calnolor.jttxl.util.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CommonViewHolder {

	public final View itemView;
	private Map<Integer, View> viewCache;

	private CommonViewHolder(View itemView) {
		this.viewCache = new HashMap<Integer, View>();
		this.itemView = itemView;
	}

	/**
	 * A non-null convertView must have come from an earlier obtain call, since its tag is cast to
	 * CommonViewHolder.
	 */
	public static CommonViewHolder obtain(View convertView, ViewGroup parent,int layoutId) {
		if (convertView == null) {
			// attachToRoot is false, so the adapter's parent attaches the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			convertView.setTag(new CommonViewHolder(convertView));
		}
		return (CommonViewHolder) convertView.getTag();
	}

	public View getView(int viewId) {
		// A null lookup result is not cached, so an id that is missing from the row is searched
		// again on every call.
		if (viewCache.get(viewId) == null) {
			viewCache.put(viewId, itemView.findViewById(viewId));
		}
		return viewCache.get(viewId);
	}

	public TextView getTextView(int viewId) {
		return (TextView) getView(viewId);
	}
	
	public ImageView getImageView(int viewId){
		return (ImageView) getView(viewId);
	}
	
	public CheckBox getCheckBox(int viewId){
		return (CheckBox) getView(viewId);
	}
}
