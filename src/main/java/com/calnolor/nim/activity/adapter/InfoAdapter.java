package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.nim.model.DetailVo;

import java.util.List;

/**
 * Lines of one page of a person's profile (label and value). On someone else's profile
 * (selfFlag "0") a phone number has "电话" and "短信" actions.
 */
public class InfoAdapter extends BaseAdapter {
	private Context context;
	private List<DetailVo> items;
	private int page;
	private String selfFlag;

	public InfoAdapter(Context context, List<DetailVo> items, int page, String selfFlag) {
		this.context = context;
		this.items = items;
		this.page = page;
		this.selfFlag = selfFlag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		final DetailVo item = items.get(position);
		TextView label = new TextView(context);
		label.setText(item.getLabel());
		label.setTextColor(Color.parseColor("#888888"));
		// A fixed 64 dp label column lines the values up. The value's weight of 1 takes the rest
		// of the row.
		row.addView(label, new LinearLayout.LayoutParams((int) (64 * density), ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView value = new TextView(context);
		value.setText(item.getValue());
		value.setTextColor(Color.parseColor("#333333"));
		row.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// Only phone lines get the actions. Any selfFlag other than "1", including null, shows
		// them.
		if (item.getType() == DetailVo.TYPE_PHONE && !"1".equals(selfFlag)) {
			TextView call = action("电话", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only fills in the dialer; the user still places the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.getValue()));
					// The context may not be an Activity, and starting an activity from a
					// non-Activity context needs a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			TextView sms = action("短信", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "smsto:" opens a messaging app addressed to this number.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.getValue()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			row.addView(call);
			row.addView(sms);
		}
		return row;
	}

	/**
	 * This builds a text-only, link-coloured button with 8 dp padding on each side.
	 */
	private TextView action(String text, View.OnClickListener listener) {
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(Color.parseColor("#2A7FD4"));
		button.setPadding(pad, 0, pad, 0);
		button.setOnClickListener(listener);
		return button;
	}
}
