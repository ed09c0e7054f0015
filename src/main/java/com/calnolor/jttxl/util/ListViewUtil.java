/*
 * Sizes a ListView so it shows every row at once: each adapter view is measured, and the summed
 * height plus dividers is set as the list's layout height.
 */
package com.calnolor.jttxl.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// Any exception, for example from null layout params, is swallowed before setLayoutParams
		// runs, so the height stays unchanged.
		try {
			// 获取ListView对应的Adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}

			// Each row is built fresh without a recycled view and measured with unspecified width
			// and height. Example: three rows of 100 px and a 2 px divider give 300 + 2 × 2 = 304.
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			int divideH = listView.getDividerHeight();
			// 这里是填入分隔线的高度
			params.height = totalHeight + (divideH * Math.max(0, listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		} catch (Exception e) {
		}
	}
}
