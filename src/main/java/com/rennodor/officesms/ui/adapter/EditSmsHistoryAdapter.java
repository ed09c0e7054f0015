/*
 * Lists SmsRec records on the SMS edit screen. Each row shows the message text, its last edit
 * time, an optional scheduled-send time and an avatar. Tapping the text or the status view calls
 * activity.gotoStatus with the record's uuid. A long press copies the text to the clipboard. Rows
 * reuse recycled views through a view holder kept in the view's tag.
 */
package com.rennodor.officesms.ui.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.dao.SmsRec;
import com.rennodor.officesms.ui.activity.EditOfficeSmsActivity;
import com.rennodor.officesms.util.TimeUtil;

import java.util.ArrayList;

public class EditSmsHistoryAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<SmsRec> items;
	private EditOfficeSmsActivity activity;

	public EditSmsHistoryAdapter(EditOfficeSmsActivity activity,
			ArrayList<SmsRec> items) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
		CustomViewHolder viewHolder = null;
		// A new row inflates the layout once and stores its child views in the holder. A recycled
		// row takes the holder from its tag.
		if (convertView == null) {
			viewHolder = new CustomViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_lv_edit_sms,
					null);
			viewHolder.avatarImg = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewHolder.sendTimeTxt = (TextView) convertView
					.findViewById(R.id.tv_send_time);
			viewHolder.contentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_cont);
			viewHolder.timerImg = (ImageView) convertView
					.findViewById(R.id.iv_time);
			viewHolder.bookTimeTxt = (TextView) convertView
					.findViewById(R.id.tv_book_time);

			viewHolder.status = (TextView) convertView
					.findViewById(R.id.status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomViewHolder) convertView.getTag();
		}

		final SmsRec smsItem = items.get(position);

		String contentStr = smsItem.getContent();
		// The edit time is stored as a string and parsed as a long. A null or non-numeric value
		// throws NumberFormatException, and the row fails to bind.
		long lastestEditTimeLong = Long.parseLong(smsItem
				.getLastestEditTime());
		String lastestEditTimeStr = TimeUtil
				.long2StringHHmm(lastestEditTimeLong);
		boolean isToday = TimeUtil.isToday(lastestEditTimeLong);

		// For a time on the current day, the first ten characters of the TimeUtil string are
		// dropped and only the rest is shown.
		if (isToday) {// 今天
			lastestEditTimeStr = lastestEditTimeStr.substring(10);
		}


		final String content = contentStr;

		String bookSend = smsItem.getTimer();
		// A null or empty timer hides both the timer icon and its text. Otherwise the raw timer
		// string is shown. Both branches set visibility because a recycled row may keep the state
		// of the row it showed before.
		if (bookSend == null || (bookSend != null && bookSend.length() == 0)) {
			viewHolder.timerImg.setVisibility(View.GONE);
			viewHolder.bookTimeTxt.setVisibility(View.GONE);
		} else {
			viewHolder.timerImg.setVisibility(View.VISIBLE);
			viewHolder.bookTimeTxt.setVisibility(View.VISIBLE);
			viewHolder.bookTimeTxt.setText(bookSend);
		}
		viewHolder.sendTimeTxt.setText(lastestEditTimeStr);
		viewHolder.contentTxt.setText(contentStr);
		// Every row asks for the same avatar, built from the user fields in Common, not from
		// anything in the record.
		OfficeSmsInterfaceService.getListener().loadAvatarByMemberId(
				Common.userId, Common.userName, Common.phoneNum,
				viewHolder.avatarImg);

		// Listeners are set on every bind so they hold this position's smsItem. A recycled view
		// therefore never opens the status of an earlier record.
		viewHolder.contentTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				activity.gotoStatus(smsItem.getUuid());

			}
		});

		viewHolder.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.gotoStatus(smsItem.getUuid());

			}
		});

		viewHolder.contentTxt.setOnLongClickListener(new View.OnLongClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onLongClick(View v) {
				// Uses the older android.text.ClipboardManager, which is why the deprecation
				// warning is suppressed. It copies the text captured for this row.
				ClipboardManager cmb = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(content);
				Toast.makeText(activity, "已复制", Toast.LENGTH_SHORT).show();
				// Returning true consumes the long press, so the click listener on the same view
				// does not also fire gotoStatus.
				return true;
			}
		});

		return convertView;
	}

	private class CustomViewHolder {
		ImageView avatarImg;
		TextView sendTimeTxt;
		RelativeLayout contentLayout;
		TextView contentTxt;
		ImageView timerImg;
		TextView bookTimeTxt;
		TextView status;
	}

}
