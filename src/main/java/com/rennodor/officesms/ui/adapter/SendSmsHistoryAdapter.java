/*
 * Lists SmsHistoryItem records. Each row shows a type badge, recipient names, the last edit time
 * and the text. The recipient field is a comma-separated list of member ids. ContactDataParser
 * turns those ids into contacts, ReceiversSortTool reorders them, and the names are joined with
 * commas for display. Rows reuse recycled views through a holder in the tag.
 */
package com.rennodor.officesms.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.bean.vo.SmsHistoryItem;
import com.rennodor.officesms.model.tool.ContactData;
import com.rennodor.officesms.model.tool.ContactDataParser;
import com.rennodor.officesms.model.tool.ReceiversSortTool;
import com.rennodor.officesms.util.TimeUtil;

import java.util.ArrayList;

/**
 * <p>
 * DESC :发送短信
 * </p>
 */
public class SendSmsHistoryAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<SmsHistoryItem> items;

	public SendSmsHistoryAdapter(Context ctx, ArrayList<SmsHistoryItem> items) {
		this.layoutInflater = LayoutInflater.from(ctx);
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
		if (convertView == null) {
			viewHolder = new CustomViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_lv_send_history, null);
			viewHolder.avatarImg = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.receiversTxt = (TextView) convertView
					.findViewById(R.id.tv_receivers);
			viewHolder.lastestEditTimeTxt = (TextView) convertView
					.findViewById(R.id.tv_lastest_edit_time);
			viewHolder.smsDraftTypeTxt = (TextView) convertView
					.findViewById(R.id.tv_type_draft);
			viewHolder.smsTimerTypeTxt = (TextView) convertView
					.findViewById(R.id.tv_type_timer);
			viewHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomViewHolder) convertView.getTag();
		}

		SmsHistoryItem item = items.get(position);
		String contentStr = item.getContent();
		long lastestEditTimeLong = item.getLastestEditTime();
		String receiversStr = item.getReceivers();
		SmsHistoryItem.SmsType smsType = item.getSmsType();

		// Each case sets both badges, so a recycled row never shows a badge left over from another
		// type. A null smsType would throw NullPointerException at the switch.
		switch (smsType) {
		case NORMAL:
			viewHolder.smsDraftTypeTxt.setVisibility(View.GONE);
			viewHolder.smsTimerTypeTxt.setVisibility(View.GONE);
			break;
		case DRAFT:
			viewHolder.smsDraftTypeTxt.setVisibility(View.VISIBLE);
			viewHolder.smsTimerTypeTxt.setVisibility(View.GONE);
			break;
		case TIMER:
			viewHolder.smsDraftTypeTxt.setVisibility(View.GONE);
			viewHolder.smsTimerTypeTxt.setVisibility(View.VISIBLE);
			break;
		}

		// 处理接收人显示问题
		String receivers[] = receiversStr.split(",");
		// Splitting turns the stored string into member ids. For example "a,b" becomes two ids. An
		// empty string still gives one empty id, which is passed to the parser.
		ArrayList<String> receiverIds = new ArrayList<String>();
		for (String memberId : receivers) {
			receiverIds.add(memberId);
		}
		// Resolves ids to contact data. The sort tool then returns the order used for display.
		ArrayList<ContactData> datas = ContactDataParser.parse(receiverIds);
		// 排序
		ReceiversSortTool sortTool = new ReceiversSortTool();
		datas = sortTool.resortContactData(datas);
		String name = "";
		for (ContactData dataItem : datas) {
			name = name + dataItem.getMemberName() + ",";
		}
		// Drops the trailing comma. Names A and B build "A,B," and end as "A,B". The length check
		// keeps an empty result from calling substring(0, -1).
		if (name.length() >= 1)
			name = name.substring(0, name.length() - 1);

		String lastestEditTimeStr = TimeUtil
				.long2StringHHmm(lastestEditTimeLong);
		boolean isToday = TimeUtil.isToday(lastestEditTimeLong);

		if (isToday) {// 今天
			// For a time on the current day, only the part of the TimeUtil string after its first
			// ten characters is shown.
			lastestEditTimeStr = lastestEditTimeStr.substring(10);
		}

		viewHolder.receiversTxt.setText(name);
		viewHolder.lastestEditTimeTxt.setText(lastestEditTimeStr);
		viewHolder.contentTxt.setText(contentStr);
		return convertView;
	}

	private class CustomViewHolder {
		ImageView avatarImg;
		TextView receiversTxt;
		TextView lastestEditTimeTxt;
		TextView contentTxt;
		TextView smsDraftTypeTxt;
		TextView smsTimerTypeTxt;
	}

}
