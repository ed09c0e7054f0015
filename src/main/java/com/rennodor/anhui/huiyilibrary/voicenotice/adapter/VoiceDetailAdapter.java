/*
 * Binds a RecyclerView list of notice delivery results, one row per recipient, showing the
 * recipient's name, avatar and a success or failure label. Each row looks the recipient up through
 * the InterfaceService listener, using account info when it is found and otherwise falling back to
 * the record's phone number.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp;

import java.util.ArrayList;

/**
 * Description：<通知详情适配器><br>
 */
public class VoiceDetailAdapter extends RecyclerView.Adapter {
	private ArrayList<NoticeDetailResp> NotifyRecordList;
	
	/**
	 * Keeps the caller's list reference and redraws every row. A null list shows as empty through
	 * getItemCount.
	 */
	public void setData(ArrayList<NoticeDetailResp> message) {
		this.NotifyRecordList=message;
		notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.voicenotice_detail_item, parent, false));
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ViewHolder nholder = (ViewHolder) holder;
		nholder.init(NotifyRecordList.get(position));
	}
	
	@Override
	public int getItemCount() {
		return NotifyRecordList==null ? 0 : NotifyRecordList.size();
	}
	
	public interface OnItemClick {
		void onItemClick(Object object);
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private String phone;
		private String memberId;
		private String name;
		private NoticeDetailResp bean;
		private TextView NotifyInfo;
		private ImageView memberIcon;
		private TextView part_name;
		
		public ViewHolder(View itemView) {
			super(itemView);
			memberIcon=(ImageView)itemView.findViewById(R.id.notify_image);
			NotifyInfo=(TextView)itemView.findViewById(R.id.notifyInfo);
			part_name=(TextView)itemView.findViewById(R.id.part_name);
			itemView.setOnClickListener(this);
		}
		
		void init(NoticeDetailResp bean) {
			this.bean=bean;
			
			// account info comes back as "name#phone#memberId"
			String str = InterfaceService.getListener().getAccountInfoByMemberId(bean.getAppInfo());
			if(str!=null) {
				// "[#]" is a regex character class matching a literal '#'. The string needs at
				// least three fields, or the indexing below throws.
				String[] result = str.split("[#]");
				name = result[0];
				phone = result[1];
				memberId = result[2];
			} else {
				name = "未知";
				phone = bean.getTel();
				memberId = null;
			}
			
			InterfaceService.getListener().loadAvatarByMemberId(memberId, name, phone, memberIcon);
			NotifyInfo.setText(name);
			// A result of "1" is shown in gray as "成功" (success); any other value is shown in red
			// as "失败" (failure). Both branches set the color because a recycled holder keeps the
			// previous row's color.
			if(bean.getResult().equals("1")) {
				part_name.setTextColor(Color.rgb(160,160,160));
				part_name.setText("成功");
			} else {
				part_name.setTextColor(Color.rgb(241,58,53));
				part_name.setText("失败");
			}
		}
		@Override
		public void onClick(View v) {
		}
	}
}
