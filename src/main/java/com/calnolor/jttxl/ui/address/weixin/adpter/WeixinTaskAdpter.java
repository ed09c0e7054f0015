/*
 * Binds a list of WeixinInfo entries to rows of a simpler layout, with group rows for type 0 and
 * person rows for any other type. Group rows show the name, with the person count appended only
 * when that count string is non-empty. Person rows show name, stored phone number and an avatar
 * loaded through HeadIconLoader, with no check on whether the number may be shown. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

/**
 * Simpler adapter for the group and person rows of the given list.
 */
public class WeixinTaskAdpter extends BaseAdapter
{

	private LayoutInflater inflater;

	private List<WeixinInfo> infos;

	/**
	 * The list is held by reference, so later changes to it only show after notifyDataSetChanged.
	 */
	public WeixinTaskAdpter(List<WeixinInfo> infos, Context context)
	{
		this.inflater = LayoutInflater.from(context);
		this.infos = infos;
	}

	@Override
	public int getCount()
	{
		return infos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return infos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a fresh row is inflated and searched; a recycled row brings its holder back through
		// getTag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.weixin_address_list_item, null);
			holder = new ViewHolder();
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.linear_group);
			holder.personLayout = (LinearLayout) convertView.findViewById(R.id.linear_person);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
			holder.personalImage = (ImageView) convertView.findViewById(R.id.personal_image);
			holder.personalName = (TextView) convertView.findViewById(R.id.personal_name);
			holder.personalNumber = (TextView) convertView.findViewById(R.id.personal_number);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// 分组条目
		if (infos.get(position).getType() == 0)
		{
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.personLayout.setVisibility(View.GONE);
			String personNum = infos.get(position).getPersonNum();
			// E.g. name "Dev" with count "8" gives "Dev(8人)", and an empty count gives "Dev".
			if (StringUtils.isEmpty(personNum))
			{
				holder.groupName.setText(infos.get(position).getMemberName());
			}
			else
			{
				holder.groupName.setText(infos.get(position).getMemberName() + "(" + personNum + "人)");
			}

		}
		else
		{
			holder.groupLayout.setVisibility(View.GONE);
			holder.personLayout.setVisibility(View.VISIBLE);
			holder.personalName.setText(infos.get(position).getMemberName());
			// The number is shown exactly as stored, for every person row.
			holder.personalNumber.setText(infos.get(position).getTelNum());
			WeixinInfo AllBeanInfo = infos.get(position);
			// 加载头像，显示
			HeadIconLoader.getInstance().loadHeadIcon(AllBeanInfo.getTelNum(), AllBeanInfo.getMemberName(), AllBeanInfo.getAvatar(), holder.personalImage);
		}
		return convertView;
	}

	private static class ViewHolder
	{

		// 分组
		LinearLayout groupLayout;
		TextView groupName;
		ImageView groupImage;

		LinearLayout personLayout;
		// 个人
		ImageView personalImage;
		TextView personalName;
		TextView personalNumber;

	}

}
