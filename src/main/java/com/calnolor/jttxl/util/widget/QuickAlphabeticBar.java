package com.calnolor.jttxl.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.calnolor.jttxl.managecompany.model.IQuickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 列表右侧的字母条：按字母在列表中的起始位置（setAlphaIndexer）定位列表。
 * 字母的绘制和触摸由managecompany的QuickAlphabeticBar完成。
 */
public class QuickAlphabeticBar extends com.calnolor.jttxl.managecompany.view.impl.QuickAlphabeticBar {

	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private ListView listView;

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 定位的列表
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/**
	 * 字母 -> 该字母第一行的位置；字母条只显示有数据的字母
	 */
	public void setAlphaIndexer(HashMap<String, Integer> indexer) {
		// Null is treated as an empty index, so the bar shows no letters.
		alphaIndexer = indexer != null ? indexer : new HashMap<String, Integer>();
		List<String> letters = new ArrayList<String>(alphaIndexer.keySet());
		// Letters are shown in sorted key order.
		Collections.sort(letters);
		setup(new IQuickListener() {
			@Override
			public void onQuickSelect(String s) {
				Integer position = alphaIndexer.get(s);
				if (position != null && listView != null) {
					// Indexer positions count adapter rows only; header views are added to get the
					// list position.
					listView.setSelection(position + listView.getHeaderViewsCount());
				}
			}

			@Override
			public void onQuickAction() {
			}
		}, letters.toArray(new String[letters.size()]));
	}
}
