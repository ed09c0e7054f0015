/*
 * Builds a table of city cells in code. createTable walks the list and opens a new horizontal row
 * every colum items, with a horizontal divider between rows. addCityItem adds an equally weighted
 * cell, plus a vertical divider unless the cell ends its row. The last row is padded with
 * invisible cells, so its cells keep the same width as in full rows. A click on a cell maps its
 * view id back to the list index and reports the city's name and id to the listener set through
 * setCityNameListener.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CityEntity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.ApplicationUtils;

import java.util.ArrayList;

public class CityTableLayout {
	private Context context;
	private int textColor = Color.rgb(227, 227, 227);
	private int textSize = 15;
	private int dividerColor = Color.rgb(227, 227, 227);
	ICityName cityNameListener;

	public CityTableLayout(Context context) {
		this.context = context;
	}

	private LinearLayout addRow(TableLayout table) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		table.addView(row, params);
		return row;
	}

	private void addCityItem(final int i, final int colum,
			final LinearLayout ll, final ArrayList<CityEntity> list,
			int visibility) {
		final LinearLayout item = new LinearLayout(context);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 100);
		item.setOrientation(LinearLayout.VERTICAL);
		// The view id carries the list index, so the click handler can look the city up;
		// cityNameListener must be set before any click.
		item.setId(i);
		item.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cityNameListener.onCityClicked(list.get(item.getId()).getName(), list
						.get(item.getId()).getCityId());
			}
		});

		TextView tv = new TextView(context);
		tv.setLines(2);
		tv.setPadding(0, 12, 0, 12);
		tv.setTextColor(textColor);
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		// Only visible cells get text; padding ids need not be valid list indexes, so no city is
		// looked up for them.
		if (visibility == View.VISIBLE) {
			tv.setText(ApplicationUtils.trimDistrictSuffix(list.get(i)
					.getName()));
		}
		item.addView(tv);
		ll.addView(item, itemParams);

		// Skips the divider after the last column: with colum 3, ids 2, 5 and 8 get none.
		if (i % colum != colum - 1) {// 最后一列不用添加
			ImageView v = new ImageView(context);
			ViewGroup.LayoutParams paramsDivider = new ViewGroup.LayoutParams(2,
					ViewGroup.LayoutParams.MATCH_PARENT);
			v.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.asp_yp_divider_vertical_line));
			ll.addView(v, paramsDivider);
			v.setVisibility(visibility);
		}
		item.setVisibility(visibility);
	}

	private void addDivider(LinearLayout ll) {
		ImageView v = new ImageView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		v.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.asp_yp_divider_line));
		ll.addView(v, params);

	}

	public TableLayout createTable(final ArrayList<CityEntity> list,
			final int colum) {
		TableLayout table = new TableLayout(context);

		LinearLayout row = null;

		for (int i = 0; i < list.size(); i++) {
			// colum must be positive; an empty list returns an empty table.
			if (i % colum == 0) {
				if (i != 0) {
					addDivider(table);
				}
				row = addRow(table);
			}
			addCityItem(i, colum, row, list, View.VISIBLE);
		}
		// 用不可见的格子补齐最后一行
		if (list.size() % colum != 0) {
			// Padding ids start at colum-1, so the divider test still yields colum-1 dividers:
			// with colum 3 and 4 cities, real cell 3 gets a divider, pad id 2 gets none, and pad
			// id 3 gets one.
			for (int i = 0; i < colum - list.size() % colum; i++) {
				addCityItem(i + (colum - 1), colum, row, list,
						View.INVISIBLE);
			}
		}
		return table;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setCityNameListener(ICityName lis) {
		this.cityNameListener = lis;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setDividerColor(int textColor) {
		this.dividerColor = textColor;
	}

	public interface ICityName {
		public void onCityClicked(String cityName, int cityId);
	}

}
