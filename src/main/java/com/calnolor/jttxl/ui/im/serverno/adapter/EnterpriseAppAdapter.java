/*
 * Binds a list of EnterpriseApp entries to list rows, each with an icon and a name, plus either
 * version and size details or an attention toggle, depending on the app's type. setApps
 * deduplicates and sorts the data once, and getView then reads entries by position, reusing row
 * views through a tagged ViewHolder. Tapping a row opens AppDetailActivity, and the row button
 * calls back into the hosting EnterpriseAppActivity. The context passed in must be that activity,
 * because getView casts it both to inflate rows and in the button handler.
 */
package com.calnolor.jttxl.ui.im.serverno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.serverno.EnterpriseAppActivity;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.CircleImageView;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterpriseAppAdapter extends BaseAdapter {

	private Context context;
	private List<EnterpriseApp> apps = new ArrayList<EnterpriseApp>();
	/**
	 * Reassigned on every getView call, so it refers only to the most recently bound row.
	 */
	public ViewHolder holder = null;

	public EnterpriseAppAdapter(Context context, List<EnterpriseApp> data) {
		this.context = context;
		setApps(data);
	}

	// Removes duplicates from the given list, sorts it and uses it as the adapter data
	public void setApps(List<EnterpriseApp> ent) {
		// Duplicates are judged by EnterpriseApp's equals and hashCode, and passing null throws
		// from addAll.
		Set<EnterpriseApp> set = new HashSet<EnterpriseApp>();
		set.addAll(ent);
		// The caller's list is cleared and refilled, so after this call it also holds the
		// deduplicated, sorted entries, while apps keeps its own copy.
		ent.clear();
		ent.addAll(set);
		Collections.sort(ent);
		apps.clear();
		apps.addAll(ent);
	}

	@Override
	public int getCount() {

		return apps.size();
	}

	@Override
	public Object getItem(int position) {

		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final EnterpriseApp app = apps.get(position);
		// Only a fresh row inflates the layout and looks up its views; a recycled row gets its
		// holder back from the tag set here.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = ((EnterpriseAppActivity) context).inflater.inflate(R.layout.enterprise_app_item, null);
			holder.icon = (CircleImageView) convertView.findViewById(R.id.applicationImageView);
			holder.nameText = (TextView) convertView.findViewById(R.id.applicationNameTextView);
			holder.typeText = (TextView) convertView.findViewById(R.id.applicationTypeTextView);
			holder.downloadButton = (Button) convertView.findViewById(R.id.downLoadButton);
			holder.versionText = (TextView) convertView.findViewById(R.id.app_version);
			holder.sizeText = (TextView) convertView.findViewById(R.id.apk_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (app != null) {
			holder.logo = app.getLogo();
			holder.appName = app.getName();
			holder.appType = app.getType();
			holder.ftpUrl = app.getFtpUrl();
			holder.nameText.setText(holder.appName);
			holder.typeText.setVisibility(View.GONE);
			holder.downloadButton.setTag(app.getType());
			// Type "1" rows show version, size and a status-driven button label. For any type, a
			// preset value of "1" hides the button.
			if ("1".equals(app.getType())) {
				if ("1".equals(app.getPreset())) {
					holder.downloadButton.setVisibility(View.GONE);
				} else {
					holder.downloadButton.setVisibility(View.VISIBLE);
				}
				holder.versionText.setVisibility(View.VISIBLE);
				holder.versionText.setText("V" + app.getVersion());
				holder.sizeText.setVisibility(View.VISIBLE);
				// getSize must hold a decimal byte count, or Long.parseLong throws
				// NumberFormatException while the row is being bound.
				holder.sizeText.setText(FileUtils.byteCountToDisplaySize(Long.parseLong(app.getSize())));
				String status = app.getDownOrWatch();
				// The status is matched against the localized resource labels, so getDownOrWatch
				// has to return exactly one of those texts for a label to be set.
				if (context.getResources().getString(R.string.downLoad1).equals(status)) {
					holder.downloadButton.setText(R.string.downLoad1);
				} else if (context.getResources().getString(R.string.watch).equals(status)) {
					holder.downloadButton.setText(R.string.watch);
					// Runs each time a row with this status is bound, including when the list
					// scrolls back to it.
					ServiceNoUtil.updateCorpInfo(true, app.getPackageName(), app.getVersionCode(), app.getId());
				} else if (context.getResources().getString(R.string.install).equals(status)) {
					holder.downloadButton.setText(R.string.install);
				}
			} else {
				if ("1".equals(app.getPreset())) {
					holder.downloadButton.setVisibility(View.GONE);
				} else {
					holder.downloadButton.setVisibility(View.VISIBLE);
				}
				holder.sizeText.setVisibility(View.GONE);
				holder.versionText.setVisibility(View.GONE);
				// For other types the button toggles attention: an isAttention of "1" shows the
				// cancel label, and any other value shows the add label.
				if ("1".equals(app.getIsAttention()))
					holder.downloadButton.setText("取消");
				else
					holder.downloadButton.setText("添加");
			}
		}
		String url = null;
		if (holder.logo != null) {
			// Trims the logo and strips every space from it before it is resolved into an image
			// URL.
			url = holder.logo.trim().replaceAll(" ", "");
		}
		// A type-based default icon is set first so a recycled row does not keep the previous
		// app's picture. The loaded logo replaces it only when a non-empty URL remains.
		if ("1".equals(app.getType())) {
			holder.icon.setImageResource(R.drawable.work_default_1);
		} else if ("2".equals(app.getType())) {
			holder.icon.setImageResource(R.drawable.work_default_2);
		} else if ("3".equals(app.getType())) {
			holder.icon.setImageResource(R.drawable.work_default_3);
		} else {
			holder.icon.setImageResource(R.drawable.application_default_icon);
		}
		if (StringUtils.isNotEmpty(url)) {
			ImageLoaderUtil.displayImage(URLConnect.resolveUrl(url), holder.icon);
		}

		// Listeners are reattached on every bind so a recycled row acts on the app now at this
		// position. Both branches open AppDetailActivity, and only type "1" adds the download
		// status.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if ("1".equals(app.getType())) {
					intent.setClass(context, AppDetailActivity.class);
					intent.putExtra("app_status", app.getDownOrWatch());
				} else {
					intent.setClass(context, AppDetailActivity.class);
				}
				intent.putExtra("appId", app.getId());
				intent.putExtra("app_name", app.getName());
				context.startActivity(intent);
			}
		});

		holder.downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(app.getType())) {
					((EnterpriseAppActivity) context).handleItemAction(position, app.getId());
				} else {
					// The target is the opposite of the current value: "1" becomes "0", and
					// anything else, including null, becomes "1".
					String destAttention;
					if ("1".equals(app.getIsAttention()))
						destAttention = "0";
					else
						destAttention = "1";
					((EnterpriseAppActivity) context).toggleAttention(app.getId(), destAttention, app.getType(), app);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's views and the last bound strings so getView avoids repeated findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public CircleImageView icon;
		public TextView nameText;
		public TextView typeText;
		public Button downloadButton;
		public String logo;
		public String appName;
		public String appType;
		public String ftpUrl;
		public TextView sizeText;
		public TextView versionText;
	}

}
