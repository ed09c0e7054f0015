/*
 * Shows a horizontal breadcrumb trail in which each name from a list of WeixinInfo or
 * BaseContactBean becomes a TextView in one inner horizontal LinearLayout. The last crumb is
 * restyled as the current level and scrolled into view, and a tap reports the crumb's position to
 * an OnItemClickListener. Each set call first moves the old crumbs onto a stack, so createItemView
 * reuses them before it inflates new ones.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.List;
import java.util.Stack;

public class AddressNavigationView extends HorizontalScrollView implements OnClickListener {
	/**
	 * This is the only child of the scroll view, and every crumb is added here rather than to the
	 * scroll view itself.
	 */
	LinearLayout layoutContainer;
	/**
	 * Field initializers run after the super constructor and before initLayout, so this drawable
	 * already exists when initLayout reads its minimum height.
	 */
	private Drawable separatorDrawable = getResources().getDrawable(
			R.drawable.bread_bg_1);
	/**
	 * Holds crumbs removed by recycleItems, and createItemView pops from here before it inflates a
	 * new one.
	 */
	private Stack<View> recycledViews = new Stack<View>();
	private OnItemClickListener itemClickListener;

	public AddressNavigationView(Context context) {
		super(context);
		initLayout();
	}

	public AddressNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public AddressNavigationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLayout();
	}

	@SuppressLint("NewApi")
	public AddressNavigationView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initLayout();
	}

	private void initLayout() {
		this.layoutContainer = new LinearLayout(getContext());
		this.layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.layoutContainer.setBackgroundResource(R.drawable.bread_bg_2);
		this.layoutContainer.setGravity(Gravity.CENTER_VERTICAL);
		// The container is made exactly as tall as the separator image, so the crumbs line up with
		// its artwork.
		super.addView(this.layoutContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				separatorDrawable.getMinimumHeight()));
	}

	/**
	 * Replaces all crumbs. An empty list leaves the bar blank, and the list itself must not be
	 * null.
	 */
	public void setWeixinNotes(List<WeixinInfo> addresses) {
		if (layoutContainer != null) {
			recycleItems();
			if (!addresses.isEmpty()) {
				addWeixinItems(addresses);
				highlightLastItem();
			}
		}
	}

	private void addWeixinItems(List<WeixinInfo> addresses) {
		for (WeixinInfo address : addresses) {
			// Entries that are null or have an empty name get no crumb, so crumb indexes then
			// count only the entries shown.
			if(address != null && !TextUtils.isEmpty(address.getMemberName())){
				View itemView = createItemView(address.getMemberName());
				this.layoutContainer.addView(itemView);
			}
			
		}
	}

	public void setContactNotes(List<BaseContactBean> addresses) {
		if (layoutContainer != null) {
			recycleItems();
			if (!addresses.isEmpty()) {
				addContactItems(addresses);
				highlightLastItem();
			}
		}
	}

	private void highlightLastItem() {
		// Only the last crumb changes: it loses its trailing separator, and its blue link colour
		// becomes dark grey.
		TextView item = (TextView) this.layoutContainer
				.getChildAt(layoutContainer.getChildCount() - 1);
		if (item != null) {
			item.setTextColor(Color.rgb(63, 63, 63));
			item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			// The scroll is posted so it runs after the new children are laid out, because
			// scrolling now would use the old content width.
			this.post(new Runnable() {

				@Override
				public void run() {
					AddressNavigationView.this.fullScroll(View.FOCUS_RIGHT);
				}

			});
		}

	}

	private void addContactItems(List<BaseContactBean> addresses) {
		for (BaseContactBean address : addresses) {
			View itemView = createItemView(address.getName());
			this.layoutContainer.addView(itemView);
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		itemClickListener = onItemClickListener;
	}

	private View createItemView(String name) {
		TextView itemView = null;
		if (!recycledViews.isEmpty()) {
			// A reused crumb may be the one highlightLastItem stripped, so the separator is put
			// back on its right side.
			itemView = (TextView) recycledViews.pop();
			itemView.setCompoundDrawablesWithIntrinsicBounds(null, null,
					separatorDrawable, null);
		}
		if (itemView == null) {
			itemView = (TextView) inflate(getContext(),
					R.layout.address_navigation_item, null);
		}
		// Every crumb starts as a blue link, and highlightLastItem then darkens only the final
		// one.
		itemView.setTextColor(Color.rgb(87, 128, 227));
		itemView.setOnClickListener(this);
		itemView.setText(name);
		return itemView;
	}

	private void recycleItems() {
		for (int i = 0; i < this.layoutContainer.getChildCount(); i++) {
			recycledViews.add(this.layoutContainer.getChildAt(i));
		}
		this.layoutContainer.removeAllViews();
	}

	@Override
	public void onClick(View v) {
		if (this.layoutContainer != null && this.itemClickListener != null) {
			// The index is the crumb's position in the container, with 0 for the leftmost crumb.
			int index = this.layoutContainer.indexOfChild(v);
			this.itemClickListener.onItemClick(v, index);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View v, int index);
	}
}
