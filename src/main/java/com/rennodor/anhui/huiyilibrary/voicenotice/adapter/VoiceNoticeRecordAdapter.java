/*
 * Binds the list of sent notices. Each row shows the current user's avatar, either the notice text
 * or a voice icon, and the send time shortened to month, day, hour and minute. Tapping a row
 * passes its bound SendNotifyReq to an optional OnItemClick listener.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;

import java.util.ArrayList;

/**
 * Description：<通知列表适配器><br>
 */
public class VoiceNoticeRecordAdapter extends RecyclerView.Adapter {
	private ArrayList<SendNotifyReq> NotifyRecordList;
	private OnItemClick itemClick;
	
	public void setData(ArrayList<SendNotifyReq> message) {
		this.NotifyRecordList=message;
		notifyDataSetChanged();
	}
	
	public void setItemClick(OnItemClick itemClick) {
		this.itemClick=itemClick;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.voicenotice_record_item, parent, false));
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		ViewHolder nholder=(ViewHolder)holder;
		nholder.init(NotifyRecordList.get(position));
	}
	
	@Override
	public int getItemCount() {
		return NotifyRecordList==null ? 0 : NotifyRecordList.size();
	}
	
	
	// drops the year prefix and the trailing seconds
	private static String formatDateTime(String inputCome) {
		// For "yyyy-MM-dd HH:mm:ss", this starts after the first '-' and stops three characters
		// early, giving "MM-dd HH:mm". With no '-', indexOf returns -1, so only the last three
		// characters are dropped. Input shorter than three characters throws.
		String time = inputCome.substring(inputCome.indexOf("-") + 1,inputCome.length() - 3);
		return time;
	}
	
	public interface OnItemClick {
		void onItemClick(Object object);
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private SendNotifyReq bean;
		private TextView NotifyInfo;
		private ImageView memberIcon;
		private TextView part_name;
		private ImageView voice_image;
		
		public ViewHolder(View itemView) {
			super(itemView);
			memberIcon=(ImageView)itemView.findViewById(R.id.notify_image);
			NotifyInfo=(TextView)itemView.findViewById(R.id.notifyInfo);
			part_name=(TextView)itemView.findViewById(R.id.part_name);
			voice_image=(ImageView)itemView.findViewById(R.id.voice_image);
			itemView.setOnClickListener(this);
		}
		
		void init(SendNotifyReq bean) {
			this.bean=bean;
			
			// Every row gets the logged-in user's avatar from the CommonUtil fields, not an avatar
			// for a per-record member.
			InterfaceService.getListener().loadAvatarByMemberId(CommonUtil.curMemberId,CommonUtil.curUserName,CommonUtil.curUserPhoneNum,memberIcon);

			String notify = bean.getNotifyInfo();
			// Non-empty text shows the text and hides the voice icon. Null or empty text is
			// treated as a voice notice: the text is cleared for recycled rows and the icon is
			// shown.
			if(notify!=null && notify.length()>0){
				NotifyInfo.setText(bean.getNotifyInfo());
				voice_image.setVisibility(View.GONE);
			}else{
				NotifyInfo.setText(null);
				voice_image.setVisibility(View.VISIBLE);
			}
			
			// Replacing 'T' turns an ISO-style "dateTtime" value into the space-separated form
			// that formatDateTime expects.
			part_name.setText(formatDateTime(bean.getNotify_Time().replace("T", " ")));
		}
		
		@Override
		public void onClick(View v) {
			// Taps are ignored until setItemClick has been given a listener.
			if(itemClick!=null) {
				itemClick.onItemClick(bean);
			}
		}
	}
}
