/*
 * Feeds the in-meeting member grid, where position 0 is an add cell and each later position p
 * shows member p - 1. The add cell shows how many more people can be invited against a cap of 7.
 * It forwards taps to the registered AddMemberButtonListener, but only for the meeting creator and
 * only while room remains. Member cells show the name, the avatar from the InterfaceService
 * listener and a voice-state icon. Tapping a member's avatar asks MeetingActivity to open a popup
 * for that member's index.
 */
package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.vo.MeetingMem;
import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;

import java.util.List;

/**
 * @Description 需添加显示会议成员的适配器
 *
 *
 */
public class MeetingMemListAdapter extends BaseAdapter {
	private List<MeetingMem> mems;
	private LayoutInflater inflater;
	private MeetingActivity meetingActivity;
	private AddMemberButtonListener addMemberButtonListener;

	/**
	 * 第一项为加号，其余为会议成员
	 * @param meetingActivity
	 * @param mems
	 */
	public MeetingMemListAdapter(MeetingActivity meetingActivity, List<MeetingMem> mems) {
		this.meetingActivity = meetingActivity;
		inflater = LayoutInflater.from(meetingActivity);
		this.mems = mems;
	}

	@Override
	public int getCount() {
		// One extra slot is always reserved for the add cell, so a null list still yields a single
		// cell.
		return mems == null ? 1 : mems.size() + 1;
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

		// Every row is inflated fresh and convertView is ignored, because the add cell and member
		// cells use different layouts.
		View rowView = null;

		if (position == 0) {
			rowView = inflater.inflate(R.layout.view_lv_meeting_add_mem, null);
			ImageButton addMemBtn = (ImageButton) rowView.findViewById(R.id.ibtn_add_mem);
			TextView txt_invite_count = (TextView) rowView.findViewById(R.id.txt_invite_count);
			// 该会创建后可邀请的人数
			int leftCount = 7 - (mems == null ? 0 : mems.size());
			// With 3 members, leftCount is 7 - 3 = 4 and the label reads 可邀请4人; with a null list
			// it is 7.
			txt_invite_count.setText("可邀请"+ leftCount +"人");

			// 创建会议者才有邀请权限
			if (MeetingActivity.ISNOT_DOMINANT) {
				// When the static ISNOT_DOMINANT flag is set, the whole add cell is hidden and no
				// click listener is attached.
				addMemBtn.setVisibility(View.GONE);
				txt_invite_count.setVisibility(View.GONE);
				rowView.setVisibility(View.GONE);
			} else {
				// 点击加号添加成员
				addMemBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap is dropped when no listener is registered, or when 7 -
						// mems.size() is 0 or less; for example, 7 members means no callback.
						if (addMemberButtonListener != null) {
							// 如果可邀请人数等于0 不进行事件的触发
							if (7 - mems.size() > 0)
								addMemberButtonListener.onClick();
						}
					}
				});
			}

		} else {
			rowView = inflater.inflate(R.layout.item_gv_meeting_mem, null);
			final ImageView avatarImg = (ImageView) rowView.findViewById(R.id.img_avatar_mem);
			
			TextView nameTxt = (TextView) rowView.findViewById(R.id.txt_name_mem);
			ImageView stateImg = (ImageView) rowView.findViewById(R.id.iv_state_flag);
			
			// Subtracting 1 undoes the add-cell shift, so grid position 1 shows the first member.
			MeetingMem mem = mems.get(position - 1);
			String memName = mem.getMemName();
			String phoneNum = mem.getPhoneNum();
			String memberId = mem.getMemberId();
			// COMING hides the icon but keeps its space, while NORMAL and MUTE show different
			// voice icons; any other state leaves the icon as inflated.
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
			avatarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup receives the member's index in mems, not the grid position.
					meetingActivity.showPopup(position - 1, avatarImg);
				}
			});
		}
		
		return rowView;
	}

	/**
	 * 注册div+ 的监听事件
	 * @param addMemBtn
     */
	public void addAddMemberButtonListener(AddMemberButtonListener addMemBtn) {
		// Only one listener is kept, and each call replaces the previous one.
		addMemberButtonListener =  addMemBtn;
	}

	public interface AddMemberButtonListener{
		void onClick();
	}
}
