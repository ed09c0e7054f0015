/*
 * Binds a contact selection list of WeixinInfo rows: a group header for type 0 and a person row
 * with a check box for any other type. Each person's tick comes from the hosting
 * WeixinSelectorAddressActivity's selectedNames, which getView reads by casting the Context, and
 * is mirrored into the public checkedStates map. Phone numbers show only on the signed-in member's
 * own row or when LoginUtil grants viewing rights. In worker-invite mode, JSON cached in ACache
 * gives a per-phone status that marks and dims matching rows.
 */
package com.calnolor.jttxl.ui.address.selector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.WeixinSelectorAddressActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录加载人员信息
 */
public class WeixinSelectorAdpter extends BaseAdapter {

	private List<WeixinInfo> items = new ArrayList<WeixinInfo>();
	/**
	 * Maps each bound person's '#'-joined key to "1" for ticked or "0" for not, rewritten from
	 * selectedNames on every bind; rows never bound have no entry.
	 */
	public Map<String, Object> checkedStates = new HashMap<String, Object>();
	/**
	 * Keyed by phone joined directly to avatar, with the avatar as value; for example, phone 1 and
	 * avatar x store key "1x" with value "x".
	 */
	public Map<String, Object> avatarCache = new HashMap<String, Object>();

	private LayoutInflater inflater;

	private Context context;

	String filterText;

	public WeixinSelectorAdpter(List<WeixinInfo> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	public void setData(List<WeixinInfo> items) {
		this.items = items;
		filterText = "";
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weixin_address_list_item_forselector, null);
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
		// 类型为0时显示组布局，否则显示人员布局
		if(items.get(position).getType() == 0) {
			// Both parts' visibility is reset on every bind since a recycled view may have shown
			// the other kind of row.
			viewHolder.groupLayout.setVisibility(View.VISIBLE);
			viewHolder.personLayout.setVisibility(View.GONE);
			//设置显示组信息
			viewHolder.groupName.setText(items.get(position).getMemberName());
		} else {

			//设置显示联系人详细信息
			viewHolder.groupLayout.setVisibility(View.GONE);
			viewHolder.personLayout.setVisibility(View.VISIBLE);
			viewHolder.personalName.setText(items.get(position).getMemberName());
			
			String userId = LoginUtil.getMemberId(context);
			// A null member id becomes "" so the equals call below cannot throw.
			userId=(userId==null?"":userId);
			if(userId.equals(items.get(position).getId())){
				viewHolder.personalNumber.setText(items.get(position).getTelNum());
			}else{
				// For other people the number is shown only when resolveRoleAuth returns 0 for the
				// row's corp id, role and visit rights. Any other result blanks the text, which
				// also clears a number left by a recycled view.
				int lookPhone = LoginUtil.resolveRoleAuth(items.get(position).getCorpId(), items.get(position).getRoleAuth(), items.get(position).getVisitAuth());
				if(lookPhone==0){
					viewHolder.personalNumber.setText(items.get(position).getTelNum());//有查看权限的人显示电话号码
				}else{
					viewHolder.personalNumber.setText("");
				}
			}
			
			// The item's own email is overwritten with "" when StringUtils.isEmpty reports it
			// empty, so the shared model changes and the key below gets an empty last segment.
			if(StringUtils.isEmpty(items.get(position).getEmail())){
				items.get(position).setEmail("");
			}
			final String checkKey = items.get(position).getMemberName()
				+"#"+items.get(position).getTelNum()+"#"+items.get(position).getId()+"#"+items.get(position).getAvatar()+"#"+items.get(position).getEmail();
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			if (checkedStates.get(checkKey) != null) {
				if (checkedStates.get(checkKey).equals("0")) {
					viewHolder.checkBox.setChecked(false);
					viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
				} else {
					viewHolder.checkBox.setChecked(true);
					viewHolder.checkBox.setButtonDrawable(R.drawable.check_remember);
				}
			} else {
				viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
			}
			// selectedNames settles the final state: whatever the lookup above set, this branch
			// writes "1" or "0" back for the key and sets the box and its drawable to match.
			if(((WeixinSelectorAddressActivity) context).selectedNames.contains(checkKey)){
				checkedStates.put(checkKey, "1");
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setButtonDrawable(R.drawable.check_remember);
			}else{
				checkedStates.put(checkKey, "0");
				viewHolder.checkBox.setChecked(false);
				viewHolder.checkBox.setButtonDrawable(R.drawable.check_unremember);
			}
			final WeixinInfo childItem = items.get(position);
			
			ACache aCache = ACache.getInstance();
			// Markers are handled only in worker-invite mode; the JSON is read from ACache and
			// parsed again on each person-row bind.
			if(((WeixinSelectorAddressActivity)context).isWorkerInvite){
				String aStr = aCache.getAsString("isAddressSelect");
				HashMap<String ,Integer> activeStatueMap=new HashMap<String ,Integer>();
				Gson gson=new Gson();
				
				// Gson returns null for a null string, which the null check below allows for.
				activeStatueMap=gson.fromJson(aStr,
						new TypeToken<HashMap<String ,Integer>>(){}.getType());
				String errorStr = aCache.getAsString("isAddressSelectError");
				boolean isActiveStatueError = false;
				if(StringUtils.isNotBlank(errorStr)&&errorStr.equals("true")){
					isActiveStatueError = true;
				}
				int activeStatue=-1;
				boolean isContainKey=false;
				if(activeStatueMap!=null&&activeStatueMap.size()>0){
					// The scan stops at the first key equal to the row's phone number, so it acts
					// as a lookup by phone number.
					for(String key:activeStatueMap.keySet()){
						if(!TextUtils.isEmpty(checkKey)&&key.equals(childItem.getTelNum())){
							isContainKey=true;
							activeStatue=activeStatueMap.get(key);
							break;
						}
					}
				}
				// A found key or the error flag marks and dims the row. Status 1 gets the
				// activated icon and 2 the invitation icon. Any other value, such as -1 when only
				// the error flag is set, leaves the tag's background unchanged while still showing
				// it at half opacity.
				if(isContainKey||isActiveStatueError){
					if(activeStatue==1){
						//显示已激活的标志
						viewHolder.activatedTv.setBackgroundResource(R.drawable.icon_activated);
					}else if(activeStatue==2){
						//显示已邀请的标志
						viewHolder.activatedTv.setBackgroundResource(R.drawable.icon_invitation);
					}
					viewHolder.personLayout.setAlpha(0.5f);
					viewHolder.activatedTv.setVisibility(View.VISIBLE);
				}else{
					// Without a match the row returns to full opacity and the tag is hidden,
					// undoing a recycled row's marking.
					viewHolder.personLayout.setAlpha(1f);
					viewHolder.activatedTv.setVisibility(View.GONE);
				}
			}
			
			avatarCache.put(childItem.getTelNum()+childItem.getAvatar(), childItem.getAvatar());
			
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
