package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.nim.manager.ImgCacheManager;
import com.calnolor.nim.model.NoticeModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Enterprise notices, oldest first: time, title, picture and summary of each.
 */
public class NoticeAdapter extends BaseAdapter {
	private Context context;
	private List<NoticeModel> notices;
	private ImageLoader imageLoader;

	public NoticeAdapter(Context context, List<NoticeModel> notices, ImageLoader imageLoader) {
		this.context = context;
		this.notices = notices;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// notices must not be null. The cards follow the list order as given.
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setPadding(pad, pad, pad, pad);
		NoticeModel notice = notices.get(position);

		TextView time = new TextView(context);
		time.setText(notice.getTime());
		time.setTextColor(Color.parseColor("#999999"));
		card.addView(time);
		TextView title = new TextView(context);
		title.setText(notice.getTitle());
		title.setTextColor(Color.parseColor("#222222"));
		title.setTextSize(17);
		card.addView(title);
		// NoticeModel turns a missing picture into "", so such notices get no picture row.
		if (!TextUtils.isEmpty(notice.getImgUrl())) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The picture spans the full width and is a fixed 140 dp high. CENTER_CROP cuts off
			// what does not fit.
			card.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (140 * density)));
			// The view is added to the card first; the loader fills it in later.
			imageLoader.displayImage(notice.getImgUrl(), image, ImgCacheManager.getDisplayOptions());
		}
		TextView summary = new TextView(context);
		summary.setText(notice.getSummary());
		summary.setTextColor(Color.parseColor("#555555"));
		card.addView(summary);
		return card;
	}
}
