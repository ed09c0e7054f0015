package com.calnolor.jttxl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的一页：本页的表情（每页 facesPerPage 个），最后一格是删除键
 */
public class GridViewFaceAdapter extends BaseAdapter {

	private final Context context;
	private final List<Integer> faces = new ArrayList<Integer>();

	public GridViewFaceAdapter(Context context, int page) {
		this.context = context;
		int perPage = VWeChatApplication.getInstance().facesPerPage;
		List<Integer> all = new ArrayList<Integer>(VWeChatApplication.getInstance().getEmojiResIds().values());
		// Page p takes indices p*perPage to (p+1)*perPage - 1, cut off at the end of the list. For
		// example, page 2 at 20 per page covers 40..59.
		for (int i = page * perPage; i < all.size() && i < (page + 1) * perPage; i++) {
			faces.add(all.get(i));
		}
	}

	@Override
	public int getCount() {
		// Always perPage + 1 cells: a short last page is padded with empty cells so the delete key
		// stays in the last slot.
		return VWeChatApplication.getInstance().facesPerPage + 1;
	}

	@Override
	public Object getItem(int position) {
		// Null for the padding cells and for the delete key.
		return position < faces.size() ? faces.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 32 dp converted to pixels for this screen.
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (position == VWeChatApplication.getInstance().facesPerPage) {
			imageView.setImageResource(R.drawable.face_delete);
		} else if (position < faces.size()) {
			imageView.setImageResource(faces.get(position));
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
