/*
 * Feeds the member grid used for pushed meetings. It mirrors MeetingMemListAdapter's member cells,
 * but has no add cell, so position p shows mems.get(p) directly. Each cell shows the name, the
 * avatar loaded through the InterfaceService listener and a voice-state icon. Avatar taps are
 * consumed with no action. An add-member listener can be registered and stored, but getView never
 * reads it.
 */
package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.vo.MeetingMem;
import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;

import java.util.List;

/**
 * @Description 推送需添加显示会议成员的适配器
 *
 */
public class PushMeetingMemListAdapter extends BaseAdapter {
	private List<MeetingMem> mems;
	private LayoutInflater inflater;
	private MeetingActivity meetingActivity;
	private MeetingMemListAdapter.AddMemberButtonListener addMemberButtonListener;

	public PushMeetingMemListAdapter(MeetingActivity meetingActivity, List<MeetingMem> mems) {
		this.meetingActivity = meetingActivity;
		inflater = LayoutInflater.from(meetingActivity);
		this.mems = mems;
	}

	@Override
	public int getCount() {
		// Without an add cell, a null list gives zero cells here rather than one.
		return mems == null ? 0 : mems.size();
	}

	@Override
	public Object getItem(int position) {
		return mems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, so nothing from a recycled view carries over.
		View rowView = inflater.inflate(R.layout.item_gv_meeting_mem, null);
		final ImageView avatarImg = (ImageView) rowView.findViewById(R.id.img_avatar_mem);

		TextView nameTxt = (TextView) rowView.findViewById(R.id.txt_name_mem);
		ImageView stateImg = (ImageView) rowView.findViewById(R.id.iv_state_flag);

		MeetingMem mem = mems.get(position);
		String memName = mem.getMemName();
		String phoneNum = mem.getPhoneNum();
		String memberId = mem.getMemberId();
		// COMING hides the icon but keeps its space, while NORMAL and MUTE pick different voice
		// icons; other states leave the icon as inflated.
		switch (mem.getMeetingMemState()) {
			case COMING:
				stateImg.setVisibility(View.INVISIBLE);
				break;

			case NORMAL:
				stateImg.setVisibility(View.VISIBLE);
				stateImg.setImageResource(R.drawable.voice_meeting);
				break;

			case MUTE:
				stateImg.setVisibility(View.VISIBLE);
				stateImg.setImageResource(R.drawable.voice_meeting_pro);
				break;

			default:
				break;
		}

		nameTxt.setText(memName);
		// 头像显示
		InterfaceService.getListener().loadAvatarByMemberId(memberId, memName, phoneNum, avatarImg);
		// 推送列表中点击头像不做处理
		avatarImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return rowView;
	}

	/**
	 * 注册div+ 的监听事件
	 * @param addMemBtn
	 */
	public void addAddMemberButtonListener(MeetingMemListAdapter.AddMemberButtonListener addMemBtn) {
		// The stored listener is the type declared in MeetingMemListAdapter, not the nested
		// interface below.
		addMemberButtonListener =  addMemBtn;
	}

	public interface AddMemberButtonListener{
		void onClick();
	}
}
