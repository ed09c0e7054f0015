package com.calnolor.jttxl.adapter.MeCustomerManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.BusinessInfo;
import com.calnolor.jttxl.util.URLConnect;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 业务资讯列表：标题、时间、内容摘要和配图
 */
public class BusinessInfoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BusinessInfo> infos;

	public BusinessInfoListAdapter(Context context, ArrayList<BusinessInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setInfos(ArrayList<BusinessInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.businessinfo_list_item, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.businessinfo_title);
			holder.timeText = (TextView) convertView.findViewById(R.id.businessinfo_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.businessinfo_content);
			holder.image = (ImageView) convertView.findViewById(R.id.businessinfo_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessInfo info = infos.get(position);
		holder.titleText.setText(info.getTitle());
		holder.timeText.setText(info.getTime());
		holder.contentText.setText(info.getContent());
		// reserve2 保存配图地址，没有配图时不显示
		if (TextUtils.isEmpty(info.getReserve2())) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(URLConnect.resolveUrl(info.getReserve2()), holder.image);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView titleText;
		TextView timeText;
		TextView contentText;
		ImageView image;
	}
}
