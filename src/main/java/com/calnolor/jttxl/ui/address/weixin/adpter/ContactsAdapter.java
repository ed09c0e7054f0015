/*
 * Feeds the contacts list with rows of ten kinds, choosing each row's layout and view holder from
 * the item's type number (0 to 9) and binding that row's WeixinInfo on every getView. Department
 * rows take their member count from AddressSharedPre, and person and search rows decide through
 * LoginUtil.resolveRoleAuth whether to show a phone number. The type-2 row embeds a second list
 * driven by GeneralContactAdapter over topContacts. Search rows can place a call, which also
 * reports the callee as a recent contact and broadcasts that change, while other fixed rows open
 * their own activity when tapped.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.model.CorpCustomModel;
import com.calnolor.jttxl.ui.address.HttpRecentContacts;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinImGroupSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.sdk.SyncContactActivity;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.ScrollListviewDelete;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsAdapter extends BaseAdapter {

	/**
	 * getItemViewType returns each item's own type, so every type must be between 0 and 9 to fit
	 * this count.
	 */
	private int viewTypeCount = 10;
	private List<WeixinInfo> items;
	/**
	 * Rows of type 2 show these contacts. The list is shared with the GeneralContactAdapter built
	 * in bind, which removes entries from it.
	 */
	private List<WeixinInfo> topContacts = new ArrayList<WeixinInfo>();
	private LayoutInflater inflater;
	private Context context;
	private EnterpriseInfo enterpriseInfo;
	private GeneralContactAdapter generalAdapter;
	private AddressSharedPre sharedPre;

	ExecutorService executor;

	public ContactsAdapter(List<WeixinInfo> items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		sharedPre = new AddressSharedPre(context);
	}

	/**
	 * The int argument is not read. This form makes a one-row list holding a single type-2 item
	 * and shows the given contacts inside that row.
	 */
	public ContactsAdapter(List<WeixinInfo> items, Context context, int i) {
		this.inflater = LayoutInflater.from(context);
		this.items = new ArrayList<WeixinInfo>();
		WeixinInfo weixinInfo = new WeixinInfo();
		weixinInfo.setType(2);
		this.items.add(weixinInfo);
		this.topContacts = items;
		this.context = context;
		sharedPre = new AddressSharedPre(context);
	}

	public ContactsAdapter(List<WeixinInfo> items, List<WeixinInfo> items2,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.topContacts = items2;
		this.context = context;
		sharedPre = new AddressSharedPre(context);

		executor = Executors.newFixedThreadPool(5);
	}

	public void setItems(List<WeixinInfo> items) {
		this.items = items;
	}

	public void setTopContacts(List<WeixinInfo> topContacts) {
		this.topContacts = topContacts;
	}

	public void loadEnterpriseInfo() {
		this.enterpriseInfo = LoginUtil.getEnterpriseInfo();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.items == null ? 0 : this.items.size();
	}

	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
	}

	@Override
	public int getItemViewType(int position) {
		return this.items.get(position).getType();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder = null;
		View view = convertView;
		// A holder is built only when a row is inflated. A reused convertView brings its holder
		// back from its tag, because the list hands back views of the same type.
		if (view == null) {
			switch (getItemViewType(position)) {
			case 0:
				view = this.inflater.inflate(R.layout.weixin_address_dept_item,
						null);
				holder = new DeptViewHolder(view);

				break;
			case 1:
				view = this.inflater.inflate(
						R.layout.weixin_address_person_item, null);
				holder = new PersonViewHolder(view);
				break;
			case 2:
				view = this.inflater.inflate(
						R.layout.weixin_address_top_contacts_item, null);
				holder = new TopContactaViewHolder(view);

				break;
			case 3:
				view = this.inflater.inflate(
						R.layout.weixin_address_yellow_page_item, null);
				holder = new YellowPageViewHolder(view);

				break;
			case 4:
				view = this.inflater.inflate(
						R.layout.weixin_address_group_page_item, null);
				holder = new GroupViewHolder(view);

				break;
			case 5:
				view = this.inflater.inflate(
						R.layout.weixin_address_mine_page_item, null);
				holder = new MinePageViewHolder(view);

				break;
			// Type 6 uses type 5's layout, but its title and icon are filled once here, because
			// MinePageViewHolder.bind sets nothing.
			case 6:
				view = this.inflater.inflate(
						R.layout.weixin_address_mine_page_item, null);
				holder = new MinePageViewHolder(view);
				initMinePage(view, holder);
				break;
			case 7:
				view = this.inflater.inflate(
						R.layout.weixin_address_search_page_item, null);
				holder = new SearchPageViewHolder(view);
				break;
			case 8:
				view = this.inflater.inflate(
						R.layout.weixin_addresss_division_page_item, null);
				holder = new DivisionViewHolder(view);
				break;
			case 9:
				view = this.inflater.inflate(
						R.layout.weixin_address_synccontent_page_item, null);
				holder = new SyncContentViewHolder(view);
				break;
			}
			if (view != null) {
				view.setTag(holder);
			}
		} else {
			holder = (BaseViewHolder) view.getTag();
		}
		if (holder != null) {
			// bind runs for new and reused rows alike, so the row always shows the item at this
			// position.
			holder.bind(this.items.get(position));
		}
		return view;
	}

	private void initMinePage(View view, BaseViewHolder holder) {
		MinePageViewHolder minePageHolder = (MinePageViewHolder)holder;
		
		ImageView imgIcon = (ImageView) view.findViewById(R.id.img_icon);
		TextView groupName = (TextView) view.findViewById(R.id.group_name);
		groupName.setText("我的收藏");
		imgIcon.setBackgroundResource(R.drawable.icon_collection);
	}

	private class DivisionViewHolder extends BaseViewHolder {
		private TextView tv_division;

		DivisionViewHolder(View view) {
			super(view);
			tv_division = (TextView) view.findViewById(R.id.tv_division_item);
		}

		void bind(final WeixinInfo info) {
			tv_division.setText(info.getOrgNum());
		}
	}

	private class MinePageViewHolder extends BaseViewHolder {
		MinePageViewHolder(View view) {
			super(view);
		}

		void bind(WeixinInfo info) {
		}
	}

	private class SyncContentViewHolder extends BaseViewHolder implements
			OnClickListener {
		private ImageView logo;
		private TextView name;
		private View newIcon;

		SyncContentViewHolder(View view) {
			super(view);
			logo = (ImageView) view.findViewById(R.id.logo);
			name = (TextView) view.findViewById(R.id.name);
			newIcon = view.findViewById(R.id.icon_new);
		}

		/**
		 * Sets the click handler, then hides the new badge once the device clock is past a fixed
		 * cutoff parsed from a constant. A parse failure is only printed and leaves the badge as
		 * it was.
		 */
		void bind(final WeixinInfo info) {
			itemView.setOnClickListener(this);

			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMdd");
				Date date = simpleDateFormat.parse("20161001");
				long endMills = date.getTime();

				long currMills = System.currentTimeMillis();
				if (currMills > endMills) {
					newIcon.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SyncContactActivity.class);
			context.startActivity(intent);
		}
	}

	private class GroupViewHolder extends BaseViewHolder implements
			OnClickListener {
		private ImageView logo;
		private TextView name;

		GroupViewHolder(View view) {
			super(view);
			logo = (ImageView) view.findViewById(R.id.logo);
			name = (TextView) view.findViewById(R.id.name);
		}

		void bind(final WeixinInfo info) {
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, RecentContactsActivity.class);
			context.startActivity(intent);
		}
	}

	private class YellowPageViewHolder extends BaseViewHolder implements
			OnClickListener {
		private ImageView logo;
		private TextView name;
		private View newIcon;

		YellowPageViewHolder(View view) {
			super(view);
			logo = (ImageView) view.findViewById(R.id.logo);
			name = (TextView) view.findViewById(R.id.name);
			newIcon = view.findViewById(R.id.icon_new);
		}

		/**
		 * Follows the same badge rule as the sync row, and a tap on this row opens the group
		 * selector instead.
		 */
		void bind(final WeixinInfo info) {
			itemView.setOnClickListener(this);
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyyMMdd");
				Date date = simpleDateFormat.parse("20161001");
				long endMills = date.getTime();

				long currMills = System.currentTimeMillis();
				if (currMills > endMills) {
					newIcon.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					WeixinImGroupSelectorActivity.class);
			context.startActivity(intent);
		}
	}

	private class TopContactaViewHolder extends BaseViewHolder {
		private ScrollListviewDelete mListView;
		private LinearLayout contactsLayout;
		private LinearLayout contactsTitle;
		private ImageView iconArrow;

		TopContactaViewHolder(View view) {
			super(view);
			mListView = (ScrollListviewDelete) view
					.findViewById(R.id.general_contact_list);
			contactsLayout = (LinearLayout) view
					.findViewById(R.id.contacts_layout);
			contactsTitle = (LinearLayout) view
					.findViewById(R.id.contacts_title);
			iconArrow = (ImageView) view.findViewById(R.id.icon_arrow);
		}

		void bind(final WeixinInfo info) {
			// A new GeneralContactAdapter is made on every bind, and its constructor drops
			// contacts without a phone number from topContacts itself. Because of that, positionb
			// below indexes the same filtered list the rows show.
			generalAdapter = new GeneralContactAdapter(topContacts, context);
			mListView.setAdapter(generalAdapter);
			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int positionb, long id) {
							Intent intent = new Intent(context,
									WeixinDetailsActivity.class);
							intent.putExtra("memberId",
									topContacts.get(positionb).getId());
							context.startActivity(intent);
						}
					});
		}

	}

	private class PersonViewHolder extends BaseViewHolder {
		private ImageView imgAvatar;
		private TextView tvName;
		private TextView tvPhone;
		private TextView tvPart;
		private TextView tvDuty;

		PersonViewHolder(View view) {
			super(view);
			imgAvatar = (ImageView) view.findViewById(R.id.personal_image);
			tvName = (TextView) view.findViewById(R.id.personal_name);
			tvPhone = (TextView) view.findViewById(R.id.personal_number);
			tvPart = (TextView) view.findViewById(R.id.part_name);
			tvDuty = (TextView) view.findViewById(R.id.duty_name);
		}

		void bind(WeixinInfo info) {
			// A null member id becomes the empty string so the comparison below can run.
			String currentId = LoginUtil.getMemberId(context);

			if (currentId == null) {
				currentId = "";
			}

			// The user's own row shows the number unless it equals the constant 11111111111. Other
			// rows show it only when resolveRoleAuth returns 0, and any other result leaves it
			// blank.
			if (currentId.equals(info.getId())) {
				if (info.getTelNum().equals("11111111111")) {
					tvPhone.setText("");
				} else {
					tvPhone.setText(info.getTelNum());
				}

			} else {
				int isPhoneMum = LoginUtil.resolveRoleAuth(info.getCorpId(),
						info.getRoleAuth(), info.getVisitAuth());

				if (isPhoneMum == 0) {
					if (info.getTelNum().equals("11111111111")) {
						tvPhone.setText("");
					} else {
						tvPhone.setText(info.getTelNum());
					}
				} else {// 不可见手机号；
					tvPhone.setText("");
				}

			}

			tvName.setText(info.getMemberName());
			tvPart.setText(info.getPartName());
			tvDuty.setText(info.getDuty());

			// 加载头像
			HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(),
					info.getAvatar(), imgAvatar);
		}
	}

	private class SearchPageViewHolder extends BaseViewHolder {
		private ImageView imgAvatar;
		private TextView tvName;
		private TextView tvPhone;
		private TextView tvPart;
		private TextView tvDuty;
		private FrameLayout callPhone;

		SearchPageViewHolder(View view) {
			super(view);
			imgAvatar = (ImageView) view.findViewById(R.id.personal_image);
			tvName = (TextView) view.findViewById(R.id.personal_name);
			tvPhone = (TextView) view.findViewById(R.id.personal_number);
			tvPart = (TextView) view.findViewById(R.id.part_name);
			tvDuty = (TextView) view.findViewById(R.id.position_name);
			callPhone = (FrameLayout) view.findViewById(R.id.call_phone);
		}

		void bind(final WeixinInfo info) {
			// Applies the same phone rule as PersonViewHolder and also binds the call button to
			// this row's info.
			String currentId = LoginUtil.getMemberId(context);
			if (currentId == null) {
				currentId = "";
			}

			if (currentId.equals(info.getId())) {
				if (info.getTelNum().equals("11111111111")) {
					tvPhone.setText("");
				} else {
					tvPhone.setText(info.getTelNum());
				}

			} else {
				int isPhoneMum = LoginUtil.resolveRoleAuth(info.getCorpId(),
						info.getRoleAuth(), info.getVisitAuth());
				if (isPhoneMum == 0) {
					if (info.getTelNum().equals("11111111111")) {
						tvPhone.setText("");
					} else {
						tvPhone.setText(info.getTelNum());
					}

				} else {// 不可见手机号；
					tvPhone.setText("");
				}
			}

			// A new listener is set on each bind, so a reused row calls the contact it now shows.
			callPhone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					callContact(info);
				}

			});

			tvName.setText(info.getMemberName());
			tvPart.setText(info.getPartName());
			tvDuty.setText(info.getDuty());
			// 加载头像
			HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(),
					info.getAvatar(), imgAvatar);

		}
	}

	/**
	 * Builds the number to dial. With the is_add_number preference on, a plus and the stored
	 * country code (86 when blank) go in front, so tel 123 with code 86 gives tel:+86123;
	 * otherwise the stored number is used as is.
	 */
	private void callContact(WeixinInfo address) {
		String phoneNum = "";
		if (SPUtils.getBoolean2(context, "is_add_number")) {
			String countryNumber = SPUtils.getString3(context,
					"country_number");
			if (StringUtils.isBlank(countryNumber)) {
				countryNumber = "86";
			}
			phoneNum = "+" + countryNumber + address.getTelNum();
		} else {
			phoneNum = address.getTelNum();
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ phoneNum));

		// Saves a false flag and the raw number to preferences before dialing.
		SPUtils.put(context, "oppooR9", false);
		SPUtils.put(context, "oppooR9TelNum", address.getTelNum());
		// The context may not be an activity, and starting an activity from a non-activity context
		// requires this new-task flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The recent contact is recorded before the call screen starts.
		recordRecentContact(address.getId());

		// ACTION_CALL dials at once without a confirmation screen and requires the CALL_PHONE
		// permission.
		context.startActivity(intent);
	}

	private void recordRecentContact(String contactId) {

		String currentId = LoginUtil.getMemberId(context);
		// Calls to oneself are not recorded, and a null currentId never matches.
		if (contactId.equals(currentId)) {
			return;
		} else {
			HttpRecentContacts recentContactsHttp = new HttpRecentContacts();
			// Hands the contact to HttpRecentContacts.postRecentContact, then sends a broadcast
			// with a RecentContacts extra so listeners can refresh their recent list.
			recentContactsHttp.postRecentContact(context, contactId);

			Intent recentIntent = new Intent("com.bramero.RecentContactsActivity");
			recentIntent.putExtra("RecentContacts", 1352);
			context.sendBroadcast(recentIntent);
		}

	}

	private class DeptViewHolder extends BaseViewHolder {
		private ImageView img_icon;
		private TextView group_name;
		private View btn_management, group_icon;

		DeptViewHolder(View view) {
			super(view);
			img_icon = (ImageView) view.findViewById(R.id.img_icon);
			group_name = (TextView) view.findViewById(R.id.group_name);
			btn_management = view.findViewById(R.id.btn_management);
			group_icon = view.findViewById(R.id.group_image);
		}

		void bind(final WeixinInfo info) {
			String deptId = info.getId();
			// This is the member count saved for the department, or -1 when none was saved, which
			// the non-company branch would show as "(-1人)".
			int cn = sharedPre.getIntByKey(deptId);

			String orgName;
			// parentId为"1"时显示企业logo
			if (info.getParentId().equals("1")) {
				// The default icon is set first, so a reused row never keeps an earlier row's
				// picture. The remote image replaces it only when the corp has a URL.
				img_icon.setImageResource(R.drawable.company_icon);

				String companyUrl = CorpCustomModel.getInstance().getCorpUrl(
						info.getCorpId());
				if (StringUtils.isNotEmpty(companyUrl)) {
					HeadIconLoader.getInstance().loadHeadIcon(companyUrl, img_icon);
				}

				orgName = info.getMemberName();
			} else {
				img_icon.setImageResource(R.drawable.per_group_address);

				String groupUrl = CorpCustomModel.getInstance().getDeptUrl(info.getCorpId());
				if (StringUtils.isNotEmpty(groupUrl)) {
					HeadIconLoader.getInstance().loadHeadIcon(groupUrl, img_icon);
				}

				// Unless the application hides counts, the count follows the name, so name Sales
				// with cn 12 shows "Sales(12人)".
				if (VWeChatApplication.getInstance().shouldHideMemberCount(context)) {
					orgName = info.getMemberName();
				} else {
					orgName = info.getMemberName() + "(" + cn + "人)";
				}

			}
			group_name.setText(orgName);

		}
	}

	/**
	 * Each row view keeps its holder in its tag. Subclasses look up their widgets once in the
	 * constructor and fill them in bind.
	 */
	private abstract class BaseViewHolder {
		View itemView;

		BaseViewHolder(View view) {
			itemView = view;
		}

		abstract void bind(WeixinInfo info);
	}
}
