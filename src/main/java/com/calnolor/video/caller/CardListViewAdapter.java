package com.calnolor.video.caller;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the caller card: name and mobile of each matching employee.
 */
public class CardListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Employee> items;

	public CardListViewAdapter(Context context, List<Employee> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty one.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView comes from this adapter's own rows, which are always TextViews.
		TextView row = (TextView) convertView;
		if (row == null) {
			row = new TextView(context);
			row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			// Padding is 6 dp, e.g. 12 px at density 2.0.
			int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
		}
		Employee employee = items.get(position);
		// Two spaces separate name and mobile; a null field shows as "null".
		row.setText(employee.getName() + "  " + employee.getMobile());
		return row;
	}
}
