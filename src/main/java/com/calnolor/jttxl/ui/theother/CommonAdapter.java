/*
 * Base adapter for lists that use a single row layout. getView inflates layoutId only when no
 * recycled view is offered, and the subclass's createViewHolder builds a holder that tags itself
 * onto that view. Recycled views fetch the holder back from the tag, and every call ends in
 * bindView. Subclasses supply getCount, getItem and the holder.
 */
package com.calnolor.jttxl.ui.theother;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 通用adapter
 */
public abstract class CommonAdapter extends BaseAdapter {

	private int layoutId;                 //layout资源id
	private LayoutInflater inflater;      //获取LayoutInflater
	protected Context context;
	
	public CommonAdapter(Context context,int layoutId){
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.context = context;
	}
	
	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	public abstract class BaseViewHolder{
		public BaseViewHolder(View view){
			view.setTag(this);
		}
		protected abstract void bindView(int position,View view,ViewGroup parent);
	}
	public abstract BaseViewHolder createViewHolder(View view);
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) { 
		BaseViewHolder holder;
		if(convertView == null){
			// The row is inflated without a parent, so the root layout parameters from the XML are
			// not applied.
			convertView = inflater.inflate(layoutId, null);
			holder = createViewHolder(convertView);
		}else{
			holder = (BaseViewHolder) convertView.getTag();
		}
		holder.bindView(position, convertView, parent);
		return convertView;
	}

}
