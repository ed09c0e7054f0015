/*
 * Feeds a selection list of WeixinInfo entries in which each row is either a header or a person
 * with a check box. The constructor casts its Context to ManageAddressSelectActivity, so any other
 * Context makes it throw ClassCastException. On each bind, getView reads that activity's
 * selectedNames to decide whether a person is shown as ticked. Rows reuse recycled views through a
 * ViewHolder kept in each view's tag, and the adapter holds no selection state of its own.
 */
package com.calnolor.jttxl.ui.address.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.selector.ManageAddressSelectActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class ManagerSelectorAdpter extends BaseAdapter {
	/**
	 * Held by reference, not copied; getCount and getItem treat a null list as empty, so no rows
	 * are requested for it.
	 */
	private List<WeixinInfo> items = new ArrayList<WeixinInfo>();
	private LayoutInflater inflater;
	private Context context;
	private ManageAddressSelectActivity activity;
	public ManagerSelectorAdpter(List<WeixinInfo> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.activity=(ManageAddressSelectActivity) context;
	}

	public void setData(List<WeixinInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Child views are looked up once when a row is inflated and cached in the tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.manager_select_item, null);
			viewHolder = new ViewHolder();
			viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.linear_group);
			viewHolder.personLayout = (LinearLayout) convertView.findViewById(R.id.linear_person);
			//组
			viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);

			//人员
			viewHolder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
			viewHolder.personalImage = (ImageView) convertView.findViewById(R.id.personal_image);
			viewHolder.personalName = (TextView) convertView.findViewById(R.id.personal_name);
			viewHolder.activatedTv = (TextView) convertView.findViewById(R.id.activated_or_invitate_tv);
			viewHolder.personalNumber = (TextView) convertView.findViewById(R.id.personal_number);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			viewHolder.partName= (TextView) convertView.findViewById(R.id.part_name);
			viewHolder.dutyName= (TextView) convertView.findViewById(R.id.duty_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 按条目类型显示不同的布局：0为公司，1为分组，其余为人员
		if(items.get(position).getType() == 0) {
			// Both parts' visibility is set on every bind because a recycled view may last have
			// shown the other kind of row.
			viewHolder.groupLayout.setVisibility(View.VISIBLE);
			viewHolder.personLayout.setVisibility(View.GONE);
			//设置显示组信息
			viewHolder.groupName.setText(items.get(position).getMemberName());
			viewHolder.groupIcon.setImageResource(R.drawable.company_icon);
		} else if(items.get(position).getType() == 1) {
			viewHolder.groupLayout.setVisibility(View.VISIBLE);
			viewHolder.personLayout.setVisibility(View.GONE);
			//设置显示组信息
			viewHolder.groupName.setText(items.get(position).getMemberName());
			viewHolder.groupIcon.setImageResource(R.drawable.per_group_address);
		} else {
			final WeixinInfo childItem = items.get(position);
			
			//设置显示联系人详细信息
			viewHolder.groupLayout.setVisibility(View.GONE);
			viewHolder.personLayout.setVisibility(View.VISIBLE);
			viewHolder.personalName.setText(childItem.getMemberName());
			viewHolder.personalNumber.setText(childItem.getTelNum());
			// The key joins name, phone, id, avatar and email with '#', and a null field becomes
			// the text "null". The box is ticked only when selectedNames holds exactly the same
			// string; for example, name A, phone 1, id 7, avatar x and email e give "A#1#7#x#e".
			final String checkKey = childItem.getMemberName()+"#"+childItem.getTelNum()+"#"+childItem.getId()+"#"+childItem.getAvatar()+"#"+childItem.getEmail();
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			
			//人员前面复选框选中状态
			if(activity.selectedNames.contains(checkKey)){
				// No listener is attached here, so the box and its drawable only mirror
				// selectedNames as of this bind.
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setButtonDrawable(R.drawable.check_remember);
			}else{
				viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
			}
			
			// Only a reserveField2 of exactly "0" fades the person row; alpha is reset to 1
			// otherwise so a recycled row does not stay faded.
			if(childItem.getReserveField2()!=null&&childItem.getReserveField2().equals("0")){
				viewHolder.personLayout.setAlpha(0.5f);
			}else{
				viewHolder.personLayout.setAlpha(1f);
			}
			
			viewHolder.dutyName.setText(childItem.getDuty());
			viewHolder.partName.setText(childItem.getPartName());
			
			//头像加载
			HeadIconLoader.getInstance().loadHeadIcon(childItem.getTelNum(),childItem.getMemberName(), childItem.getAvatar(), viewHolder.personalImage);
		}
		return convertView;
	}
	/**
	 * personLayout and checkBox are public so code outside the package can reach them through a
	 * row's tag.
	 */
	public static class ViewHolder{
		 LinearLayout groupLayout;
		 public LinearLayout personLayout;
		 TextView groupName;
		 ImageView groupIcon;
		 ImageView groupImage;
		 ImageView personalImage;
		 TextView personalName;
		 TextView activatedTv;
		 TextView personalNumber;
		 TextView partName;
		 public CheckBox checkBox;
		 TextView dutyName;
	}
	

}
