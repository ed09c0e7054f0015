/*
 * Binds ApplicationSquareInfo entries to rows of an app list, reusing row views through a tagged
 * ViewHolder. Each bound row gets two click handlers. Tapping the row opens AppDetailActivity with
 * the app's id, name and status plus the hosting activity's FTP details. Tapping the button hands
 * the row position back to ApplicationSquareActivity.onItemClick. The Context passed in must
 * therefore be an ApplicationSquareActivity, or the casts in the handlers fail.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.applicationSequare.more.AppDetailActivity;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.util.ArrayList;

public class ApplicationSequareAdapter extends BaseAdapter {
	private ArrayList<ApplicationSquareInfo> list;
	private Context context;

	/**
	 * Rebound on every getView call, so it points at the holder of the row bound most recently.
	 */
	public ViewHolder holder = null;

	public ApplicationSequareAdapter(Context con,
			ArrayList<ApplicationSquareInfo> list) {
		context = con;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Listeners are reattached on each bind because a recycled view still carries the previous
		// row's handlers; these final copies let the handlers capture this row's position and
		// info.
		final int position = index;
		final ApplicationSquareInfo info = list.get(index);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.application_square_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.applicationImageView);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.applicationNameTextView);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.applicationTypeTextView);
			holder.downloadButton = (Button) convertView
					.findViewById(R.id.downLoadButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, AppDetailActivity.class);
				ApplicationSquareActivity activity = (ApplicationSquareActivity) context;
				intent.putExtra("app_id", info.getId());
				intent.putExtra("app_name", info.getName());
				intent.putExtra("app_status", info.getDownOrWatch());
				intent.putExtra("app_type", false);
				intent.putExtra("FTP_INFO_IP", activity.ftpIp);
				intent.putExtra("FTP_INFO_PORT", activity.ftpPort);
				intent.putExtra("FTP_INFO_USER", activity.ftpUser);
				intent.putExtra("FTP_INFO_PWD", activity.ftpPassword);
				context.startActivity(intent);
			}
		});
		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ApplicationSquareActivity) context).onItemClick(position);
			}
		});
		if (info != null) {
			String downOrWatch = info.getDownOrWatch();
			// Category "1" always shows the watch label; otherwise the label follows downOrWatch
			// when it matches one of the three localized strings.
			if("1".equals(info.getCategory())){
				holder.downloadButton.setText(R.string.watch);
			}else if (context.getResources().getString(R.string.downLoad).equals(downOrWatch)) {
				holder.downloadButton.setText(R.string.downLoad);
			} else if (context.getResources().getString(R.string.watch).equals(downOrWatch)) {
				holder.downloadButton.setText(R.string.watch);
			} else if (context.getResources().getString(R.string.install).equals(downOrWatch)) {
				holder.downloadButton.setText(R.string.install);
			}
			holder.logo = info.getLogo();
			holder.name = info.getName();
			holder.type = info.getType();
			holder.ftpUrl = info.getFtpUrl();

		}
		String logoUrl = null;
		if (holder.logo != null) {
			// Trims and strips every space, so " a b.png" becomes "ab.png", before the URL is
			// resolved.
			logoUrl = holder.logo.trim().replaceAll(" ", "");
		}

		// The default picture is set first so a recycled row does not keep showing the previous
		// app's icon while the new one loads or when there is no logo.
		holder.icon.setImageResource(R.drawable.default_pic);
		if (StringUtils.isNotEmpty(logoUrl))
			ImageLoaderUtil.displayImage(URLConnect.resolveUrl(logoUrl),holder.icon);

		// Null or empty text is written as "" so that a recycled row's old text is cleared.
		if (holder.name != null && !"".equals(holder.name)) {
			holder.nameView.setText(holder.name.trim());
		} else {
			holder.nameView.setText("");
		}

		if (holder.type != null && !"".equals(holder.type)) {
			holder.typeView.setText(holder.type.trim());
		} else {
			holder.typeView.setText("");
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView typeView;
		public Button downloadButton;

		public String logo;
		public String name;
		public String type;
		public String ftpUrl;
	}

	/**
	 * Only swaps the backing list; the adapter does not notify its observers here.
	 */
	public void setList(ArrayList<ApplicationSquareInfo> list) {
		this.list = list;
	}

}
