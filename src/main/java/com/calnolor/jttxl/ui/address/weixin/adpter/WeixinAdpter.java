/*
 * Binds a list of WeixinInfo entries to list rows. Each row is either a group row (type 0) or a
 * person row (any other type), and both use one inflated layout whose sections are shown or
 * hidden. Group rows show either a department icon with a stored member count looked up by the
 * entry's id, or the company logo with the bare name. Person rows show name, department, duty and
 * avatar, and the phone number is blanked unless the entry is the logged-in member or
 * LoginUtil.resolveRoleAuth returns 0. Row views are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.model.CorpCustomModel;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.workplatform.adapter.GridAdapter;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.ScrollListviewDelete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeixinAdpter extends GridAdapter
{
	private LayoutInflater inflater;
	private List<WeixinInfo> pendingList = new ArrayList<WeixinInfo>();
	private List<WeixinInfo> dataList = new ArrayList<WeixinInfo>();
	/**
	 * Overwritten on every getView call, so it only ever holds the entry of the row bound most
	 * recently, not per-row state.
	 */
	private WeixinInfo currentInfo;
	private Context context4;
	AddressSharedPre sharedPre;
	/**
	 * Keyed by phone number concatenated with avatar string; getView empties it whenever it holds
	 * more than 80 entries before adding the next one, so it peaks at 81.
	 */
	public Map<String, Object> avatarCache = new HashMap<String, Object>();// 头像缓存map

	/**
	 * Only swaps the list reference; the list view redraws only after notifyDataSetChanged is
	 * called.
	 */
	public void setDataList(List<WeixinInfo> dataList)
	{
		this.dataList = dataList;
	}

	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
	}

	WeixinService weixinService = new WeixinService();

	/**
	 * The list is held by reference, not copied; sharedPre is built from the same context and
	 * supplies the per-department counts read in getView.
	 */
	public WeixinAdpter(List<WeixinInfo> list4, Context context)
	{
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.dataList = list4;
		this.context4 = context;
		sharedPre = new AddressSharedPre(context);
	}

	@Override
	public int getCount()
	{

		// The row count follows the backing list directly, so the list must be non-null before the
		// adapter is attached.
		return this.dataList.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return dataList.get(arg0);

	}

	@Override
	public long getItemId(int arg0)
	{

		// The position doubles as the id, so ids change when the list changes.
		return arg0;
	}
	String emptyText="";
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Child views are looked up only for a fresh row; recycled rows reuse the holder from the
		// tag, so each branch below sets every visibility it depends on.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weixin_address_list_item_all, null);
			holder = new ViewHolder();
			holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.linear_group);
			holder.personLayout = (LinearLayout) convertView.findViewById(R.id.linear_person);
			holder.generalContactLayout = (LinearLayout) convertView.findViewById(R.id.ll_general_contact);
			holder.generalContactList = (ScrollListviewDelete) convertView.findViewById(R.id.general_contact_list);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupImage = (ImageView) convertView.findViewById(R.id.group_image);
			holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.personalImage = (ImageView) convertView.findViewById(R.id.personal_image);
			holder.personalName = (TextView) convertView.findViewById(R.id.personal_name);
			holder.personalNumber = (TextView) convertView.findViewById(R.id.personal_number);
			holder.partName = (TextView) convertView.findViewById(R.id.part_name);
			holder.dutyName = (TextView) convertView.findViewById(R.id.duty_name2);
			holder.groupImageView = convertView.findViewById(R.id.group_image);
			holder.btnManagement = convertView.findViewById(R.id.btn_management);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		currentInfo = dataList.get(position);
		if (currentInfo.getType() == 0) {
			convertView.setBackgroundResource(R.drawable.group_item_click_color);
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.personLayout.setVisibility(View.GONE);
			String corpId = currentInfo.getId();//当前企业或部门Id
			// A stored count of -1 is treated as no count for this id.
			int num = sharedPre.getIntByKey(corpId);
			String groupText;
			// The department style needs both a stored count and a parent id other than "1"; e.g.
			// count 12 with parent "5" shows "name(12人)", while parent "1" or count -1 shows the
			// company logo and the bare name. Group entries must have a non-null parent id.
			if(num!=-1&&!currentInfo.getParentId().equals("1")){
				holder.generalContactLayout.setVisibility(View.GONE);
				holder.iconImage.setBackgroundResource(R.drawable.per_group_address);
				String deptUrl = CorpCustomModel.getInstance().getDeptUrl(currentInfo.getCorpId());
				String basePath=URLConnect.getUrlForPath(context4, deptUrl);
				// The image URL is the base path from URLConnect followed by the relative path;
				// the drawable passed alongside it differs per row style.
				String url=basePath+deptUrl;
				setImage(holder.iconImage, R.drawable.per_group_address, url);
				groupText = currentInfo.getMemberName() + "(" + num + "人)";
			}else{
				String logo =CorpCustomModel.getInstance().getCorpUrl(currentInfo.getCorpId());
				String basePath=URLConnect.getUrlForPath(context4, logo);
				String url=basePath+logo;
				setImage(holder.iconImage, R.drawable.company_icon, url);
				groupText = currentInfo.getMemberName();
				if(position==dataList.size()-1){
					holder.generalContactLayout.setVisibility(View.GONE);//隐藏通讯录入口
				}
				holder.generalContactLayout.setVisibility(View.GONE);
			}
			
			holder.groupName.setText(groupText);
		} else {
			holder.generalContactLayout.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.personal_item_click_color);
			holder.groupLayout.setVisibility(View.GONE);
			holder.personLayout.setVisibility(View.VISIBLE);

			String userId = LoginUtil.getMemberId(context4);// 当前用户
			String userId2 = currentInfo.getId();
			// A missing login id becomes "" so the equals check below cannot throw and never
			// matches.
			userId = userId == null ? "" : userId;
			if (userId.equals(userId2)) {
				holder.personalNumber.setText(currentInfo.getTelNum());
			}
			else {
				// 判断当前成员信息是否隐藏
				String corpId = currentInfo.getCorpId();
				int roleAuth = currentInfo.getRoleAuth();
				int visitAuth = currentInfo.getVisitAuth();

				int resolveRoleAuth = LoginUtil.resolveRoleAuth(corpId, roleAuth, visitAuth);
				// Any non-zero resolved value hides the number; the empty text is set explicitly
				// so a recycled row does not keep the previous person's number.
				if (resolveRoleAuth == 0) {
					holder.personalNumber.setText(currentInfo.getTelNum());
				} else {
					holder.personalNumber.setText("");
				}
			}

			holder.personalName.setText(currentInfo.getMemberName());
			WeixinInfo AllBeanInfo = currentInfo;
			if (avatarCache.size() > 80)
				avatarCache.clear();
			// E.g. size 81 clears the map and this put leaves 1 entry; size 80 is not over the
			// limit, so the put makes 81.
			avatarCache.put(AllBeanInfo.getTelNum() + AllBeanInfo.getAvatar(), AllBeanInfo.getAvatar());
			// 部门和公司职位设值
			holder.partName.setText(AllBeanInfo.getPartName());
			holder.dutyName.setText(AllBeanInfo.getDuty());
			// 加载头像，显示
			HeadIconLoader.getInstance().loadHeadIcon(AllBeanInfo.getTelNum(), AllBeanInfo.getMemberName(), AllBeanInfo.getAvatar(), holder.personalImage);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per view.
	 */
	private static class ViewHolder
	{
		View groupImageView;
		View btnManagement;
		TextView partName;
		TextView dutyName;
		// 分组
		LinearLayout groupLayout;
		TextView groupName;
		ImageView groupImage;
		LinearLayout personLayout;
		// 个人
		ImageView personalImage;
		TextView personalName;
		TextView personalNumber;
		LinearLayout generalContactLayout;//通讯录入口
		ImageView iconImage;
		com.calnolor.jttxl.view.ScrollListviewDelete generalContactList;
	}

}
