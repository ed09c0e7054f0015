/*
 * Keeps an in-memory list of member models and draws it into the activity's meetingGroupLinear
 * container as rows of four equal-width cells. The last cell is an add button that shows how many
 * more members can be invited. Callers fill the list with the data methods and then call
 * initMember to redraw; only removal redraws on its own. A long press on any cell toggles a shared
 * remove mode and redraws, and a click in that mode removes the tapped member, redraws and fires
 * the Changed callback. The list can also be exported as '#'-joined strings or as Member request
 * objects.
 */
package com.rennodor.anhui.huiyilibrary.view.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.MemberBasicModel;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;

import java.util.ArrayList;
import java.util.List;

public class PeopleListManager {
	/**
	 * Backing list for every render and export; index 0 is treated as the user, who can never be
	 * removed or marked for removal. onDestory sets it to null.
	 */
	private ArrayList<MemberBasicModel> senderPhoneList = new ArrayList<MemberBasicModel>();// 参与人的电话号码数组列表
	private String tempStrs;
	public Changed chan;
	private int number;
	private Activity context = null;
	private StartActivityListener startActivityListener;
	/**
	 * Shared by all cells: when true, each cell except index 0 shows its remove marker and a click
	 * removes that member. A long press toggles it, and a single removal resets it.
	 */
	private boolean isRemoveMemberState;// 是否处于移除人状态

	public interface StartActivityListener {
		public void action();
	}

	public interface Changed {
		public void chang();
	}

	public PeopleListManager(Activity context) {
		this.context = context;
	}

	/**
	 * Rebuilds the whole grid from senderPhoneList: member i goes to row i/4, column i%4, and the
	 * add button takes slot index size. With 6 members, rows 0 and 1 hold indices 0-3 and 4-5 and
	 * the button lands in row 1, column 2. With 4 members, a new row 1 is created for the button
	 * at column 0. An empty list yields one row holding only the button.
	 */
	public void initMember() {
		LayoutInflater infla = LayoutInflater.from(context);
		// 设置好布置的层
		LinearLayout meetingGroup = (LinearLayout) context.findViewById(R.id.meetingGroupLinear);

		// Clearing first lets repeated calls redraw without stacking old rows.
		meetingGroup.removeAllViews();
		tempStrs = "";
		LinearLayout viewGroup = new LinearLayout(context);

		if (senderPhoneList == null) {
			senderPhoneList = new ArrayList<MemberBasicModel>();
		}
		int i = 0;
		for (i = 0; i < senderPhoneList.size(); i++) {
			if (i % 4 == 0) {
				meetingGroup.getChildAt(0);
				viewGroup = newMemberRow(context);
				meetingGroup.addView(viewGroup, i / 4);
			}

			RelativeLayout rl = (RelativeLayout) infla.inflate(R.layout.select_sender_huiyi,
					null);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1);
			rl.setLayoutParams(param);

			// The tag holds the list position that the click handler removes, so it must match
			// senderPhoneList when the click happens; each redraw reassigns it.
			rl.setTag(i);
			rl.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 1修改内容
					isRemoveMemberState = !isRemoveMemberState;
					// 2刷新显示
					initMember();
					return false;
				}
			});
			rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isRemoveMemberState) {
						Integer i = (Integer) v.getTag();
						if (i == 0) {
							// 如果是第0个，是自己。不可以删除自己。
						} else {
							isRemoveMemberState = false;// 点击了一个条目只能移除一个人 用点击这个下条目就取消处于删除状态
							removeMember(i, context);
						}
					}
				}
			});

			try {
				viewGroup.addView(rl, i % 4);
			} catch (IndexOutOfBoundsException ee) {
				continue;
			}

			MemberBasicModel model = senderPhoneList.get(i);
			// The inflated cell layout must keep the image, the name text and the remove marker as
			// children 0, 1 and 2.
			ImageView image = (ImageView) rl.getChildAt(0);
			String name = "";
			// A null entry still gets a cell, with a default head and a placeholder name, instead
			// of a loaded avatar.
			if (model == null) {
				tempStrs += senderPhoneList.get(i) + ",";
				DefaultHeadUtil.getInstance(context).drawHead("0", "未知", image);
				name="未知";
			} else {
				InterfaceService.getListener().loadAvatarByMemberId(model.getMemberId(), model.getMemberName(),
						model.getPhone(), image);
				name = model.getMemberName();
			}

			TextView personName = (TextView) rl.getChildAt(1);
			personName.setText(name);
			personName.setTextColor(context.getResources().getColor(R.color.background_item_w));

			View ivRemove = rl.getChildAt(2);
			if (isRemoveMemberState && i > 0) {
				ivRemove.setVisibility(View.VISIBLE);
			} else {
				ivRemove.setVisibility(View.INVISIBLE);
			}

		}
		//添加最后的空布局
		if (i % 4 == 0) {
			viewGroup = newMemberRow(context);
			meetingGroup.addView(viewGroup, i / 4);
		}
		if (senderPhoneList.size() > 1) {
		}
		viewGroup.addView(newAddMember(context), i % 4);

	}
	
	private LinearLayout newMemberRow(Context context){
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams LParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(LParam);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setWeightSum(4);
		ll.setPadding(5, 5, 5, 5);
		ll.setBackgroundColor(context.getResources().getColor(R.color.title_blue));
		return ll;
	}
	/**
	 * 添加参与人按钮
	 * 
	 * @return
	 */
	private View newAddMember(Context context) {
		LayoutInflater infla = LayoutInflater.from(context);
		/* 发起新会议添加参与人 */
		RelativeLayout rl = (RelativeLayout) infla.inflate(R.layout.select_sender, null);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		rl.setLayoutParams(param);

		ImageView image = (ImageView) rl.getChildAt(0);
		// Remaining invites are 8 minus the list size, so 5 members give 3. Above 8 members the
		// count goes negative and the icon and label stay as inflated.
		number = 8 - senderPhoneList.size();

		if (number >= 0) {
			image.setImageResource(R.drawable.add_to);

			String addNum = "可邀请" + number + "人";

			TextView number = (TextView) rl.getChildAt(1);
			number.setText(addNum);
			number.setTextColor(context.getResources().getColor(R.color.background_item_w));
			number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 设置字号14
		}
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (startActivityListener != null) {
					startActivityListener.action();
				}
			}
		});
		return rl;
	}

	/**
	 * Out-of-range positions are ignored, but the Changed listener is notified either way.
	 */
	private void removeMember(int position, Activity context) {
		if (position < senderPhoneList.size()) {
			senderPhoneList.remove(position);
			initMember();
		}
		if (chan != null) {
			chan.chang();
		}
	}

	/**
	 * Rounds to the nearest pixel: 5dp at density 1.5 gives (int)(7.5 + 0.5) = 8.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 移除参与人按钮
	 * 
	 * @return
	 */
	private View newRemoveMember(Context context) {

		ImageButton removePhone = new ImageButton(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		int px = dip2px(context, 5);
		params.setMargins(0, px, 0, 0);
		removePhone.setLayoutParams(params);

		removePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		LinearLayout lr = newMemberLinearLayout(context);
		lr.addView(removePhone);

		return lr;
	}

	private LinearLayout newMemberLinearLayout(Context context) {
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		ll.setLayoutParams(param);
		ll.setOrientation(LinearLayout.VERTICAL);
		return ll;
	}

	public void setWhellStartActivity(StartActivityListener startActivityListener) {
		this.startActivityListener = startActivityListener;

	}

	public void onDestory() {
		this.context = null;
		this.senderPhoneList = null;
	}

	/**
	 * 数据清空
	 */
	public void dataClear() {
		senderPhoneList.clear();
	}

	/**
	 * 对数据执行一个插入操作
	 */
	public void dataAddAll(ArrayList<MemberBasicModel> newMobArray) {
		senderPhoneList.addAll(newMobArray);
	}

	/**
	 * 对数据执行一个添加操作
	 */
	public void dataAdd(MemberBasicModel mob) {
		senderPhoneList.add(mob);
	}

	/**
	 * 添加ZIJI
	 */
	public void dataAddFirst(MemberBasicModel mob) {
		senderPhoneList.add(0, mob);
	}

	/**
	 * Returns the live list, so changes made through it show on the next initMember.
	 */
	public ArrayList<MemberBasicModel> getAllDataList() {
		return senderPhoneList;
	}

	/**
	 * 获取所有的组织成员
	 * 
	 * @return : list of "memberId#memberName#avatar#phone#shortNumber#email"
	 */
	public ArrayList<String> getModelMembers() {
		ArrayList<String> listTitle = new ArrayList<String>();

		// Each entry is dereferenced, so the list must hold no null members here.
		for (int i = 0; i < senderPhoneList.size(); i++) {
			MemberBasicModel mob = senderPhoneList.get(i);
			listTitle.add(mob.getMemberId() + "#" + mob.getMemberName() + "#" + mob.getAvatar() + "#"
					+ mob.getPhone() + "#" + mob.getShortNumber() + "#" + mob.getEmail());
		}

		return listTitle;
	}

	/**
	 * 获取Http所有的组织成员
	 * 
	 * @return : List of Member<br>
	 */
	public List<Member> getHttpModelMembers() {
		List<Member> members = new ArrayList<Member>();

		for (int i = 0; i < senderPhoneList.size(); i++) {
			Member m = new Member();

			MemberBasicModel mob = senderPhoneList.get(i);

			m.setMemberName(mob.getMemberName());
			m.setTel(mob.getPhone());
			// Every member gets the same fixed ability value 3 and carries its member id as app
			// info.
			m.setAbility(3);
			m.setAppInfo(mob.getMemberId());

			members.add(m);
		}

		return members;
	}

	/**
	 * Fragment 数据改变event
	 */
	public void setOnChangedListener(Changed chan) {
		this.chan = chan;
	}
}
