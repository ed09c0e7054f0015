/*
 * Base for the conference-call detail screens. It keeps the chosen participants in a
 * PeopleListManager and seeds that list from the launch intent's history entries plus the current
 * account. It also opens the member selector so the list can be changed. Results come back through
 * refersh: an Intent replaces the whole list, and a PHONESTATE constant's value is shown as a
 * toast and may close the activity. Subclasses must set historyPhoneList before calling
 * getDataFromVchat.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.MemberBasicModel;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;
import com.rennodor.anhui.huiyilibrary.view.util.PeopleListManager;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;

import java.util.ArrayList;

public class BaseDetailHolder extends BaseViewHolder {
	/**
	 * Field initializers run after the BaseViewHolder constructor returns, so activity is already
	 * set when the manager is built.
	 */
	PeopleListManager plm = new PeopleListManager(activity);
	ArrayList<MemberBasicModel> historyPhoneList = new ArrayList<>();

	public BaseDetailHolder(Activity activity, BasePersenter persenter) {
		super(activity, persenter);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initListener() {
		super.initListener();

	}

	@Override
	public void bindView() {
	}

	/**
	 * Sends the current selection, each member in its toString form, to the selector action with
	 * request code 6; refersh rebuilds the list when an Intent with a sendNames extra comes back.
	 */
	protected void startForAddPeople() {
		if (plm != null) {
			ArrayList<String> names = new ArrayList<String>();
			for (MemberBasicModel mm : plm.getAllDataList()) {
				names.add(mm.toString());
			}
			Intent intnt = new Intent();
			intnt.setAction("selector.addressmainselectoractivity");
			intnt.putStringArrayListExtra("sendName", names);// 已选择人员
			intnt.putExtra("isSingle", true);
			intnt.putExtra("personCount", 9); // 最多设置成九个人
			intnt.putExtra("tishi", 8); // 最多9个人，提示设置为8，
			intnt.putExtra("isAboutMe", true);
			intnt.putExtra("closeId", "");
			intnt.putExtra("type", 3);
			intnt.putExtra("hideGroup", true);
			intnt.putExtra("isAllDepart", true);
			intnt.putExtra("isKeepMember", true);
			intnt.putExtra("initCount", 1);
			intnt.putExtra("isAddConference", true);
			intnt.putExtra("isAlone", true);
			activity.startActivityForResult(intnt, 6);
			activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);

		}
	}

	/**
	 * Reads the count from plm at call time, so call this after each change to the list; layouts
	 * without the title view are skipped.
	 */
	protected void refershTitle() {
		TextView tv = (TextView) activity.findViewById(R.id.title_message);
		if (tv != null) {
			if (plm.getAllDataList().size() > 0) {
				tv.setText("已选择" + (plm.getAllDataList().size()) + "人请发起电话会议");
			} else {
				tv.setText("请选择发起电话会议");

			}
		}
	}

	/**
	 * Because the raw BaseViewHolder is extended, this overrides refersh(P). For a non-empty
	 * value, ACTION_PHONE and CANCLE_PHONE toast and close the activity, and APPOINT_PHONE only
	 * toasts. ACTION_PHONE2 and QUERYLIS_PHONE do nothing here.
	 */
	public void refersh(Object obj) {
		if (obj instanceof Intent) {
			Intent data = (Intent) obj;
			refershPeoples(data);
		}
		if (obj instanceof PHONESTATE) {
			String result = ((PHONESTATE) obj).getValue();
			if (result != null && !"".equals(result)) {
				switch ((PHONESTATE) obj) {
				case ACTION_PHONE:
				case CANCLE_PHONE:
				case APPOINT_PHONE:
					new ToastUtils().showToast(result, activity);
					switch ((PHONESTATE) obj) {
					case ACTION_PHONE:
						activity.finish();
						break;
					case CANCLE_PHONE:
						activity.finish();
						break;
					case APPOINT_PHONE:
						break;
					}
					break;

				}
			}
		}
		if (obj instanceof Integer) {
		}
	}

	/**
	 * Enum constants are singletons, so a value set on one is seen by every holder until it is
	 * overwritten; DetailHolder clears it with setValue(null) before a request.
	 */
	public enum PHONESTATE {
		ACTION_PHONE, ACTION_PHONE2, APPOINT_PHONE, QUERYLIS_PHONE, CANCLE_PHONE;
		private String result;

		public String getValue() {
			return result;
		}

		public void setValue(String value) {
			this.result = value;
		}

		private int state;
	}

	/**
	 * 获取传递过来的发起者号码，并查询通讯录转化成模型。
	 */
	protected void getDataFromVchat() {
		//获取当前帐户信息
		MemberBasicModel myAccountModel = parseModel(InterfaceService.getListener().getAccountInfoByMemberId(CommonUtil.curMemberId));
		// If the current account cannot be resolved, nothing is added to plm, not even the history
		// entries.
		if (myAccountModel!=null){
			if (historyPhoneList!=null&&historyPhoneList.size()>0){
				for (int k = 0; k < historyPhoneList.size(); k++) {
					MemberBasicModel phoneModel = historyPhoneList.get(k);
					Log.e("phone", phoneModel.getPhone());
					//查询联系人对应的帐户信息
					String accountInfoOfContacts = InterfaceService.getListener().getAccountInfoByMemberId(phoneModel.getMemberId());
					if (accountInfoOfContacts!=null){
						MemberBasicModel basicMemberModel = parseModel(accountInfoOfContacts);
						if (basicMemberModel!=null){
							// An entry with the user's own phone is not added as a separate
							// member; its name, id, email, avatar and phone are copied onto the
							// account model, so the user appears once.
							if (!myAccountModel.getPhone().equals(basicMemberModel.getPhone())){
								basicMemberModel.setMemberName(phoneModel.getMemberName());
								plm.dataAdd(basicMemberModel);
							}else {
								myAccountModel.setMemberName(phoneModel.getMemberName());
								myAccountModel.setMemberId(phoneModel.getMemberId());
								myAccountModel.setEmail(phoneModel.getEmail());
								myAccountModel.setAvatar(phoneModel.getAvatar());
								myAccountModel.setPhone(phoneModel.getPhone());
							}
						}
					}
				}
			}
			// Added after the loop but placed at the head of the list.
			plm.dataAddFirst(myAccountModel);
		}
	}


	/**
	 * Splits on '#' into positional fields: 0 group id, 1 email, 2 account, 3 avatar, 4 phone.
	 * Missing fields stay empty and extra ones are ignored, so "a#b" gives group id "a", email "b"
	 * and nothing else. A null or empty input returns null.
	 */
	public static MemberBasicModel parseModel(String str){
		MemberBasicModel model = null;
		String groupId = "";
		String account="";
		String Avatar = "";
		String email = "";
		String phone = "";
		String[] strCh = null;

		if(!TextUtils.isEmpty(str)) {
			strCh = str.split("[#]");;
		}
		if(strCh!=null) {
			for(int i=0;i<strCh.length;i++) {
				switch(i) {
				case 0:groupId=strCh[0];break;
				case 1:email=strCh[1];break;
				case 2:account=strCh[2];break;
				case 3:Avatar=strCh[3];break;
				case 4:phone=strCh[4];break;
				}
			}
			model = new MemberBasicModel(account, groupId, Avatar, email, "", phone);
		}
		return model;
	}

	/**
	 * Clears first, so the returned list replaces the selection rather than merging into it;
	 * initMember and the title refresh run only for a non-empty list.
	 */
	protected void refershPeoples(Intent data) {
		plm.dataClear();
		ArrayList<String> arrays = data
				.getStringArrayListExtra("sendNames");
		StringBuffer sb = new StringBuffer();
		for (String s : arrays) {
			MemberBasicModel mbm = MemberBasicModel.toModel(s);
			plm.dataAdd(mbm);

		}
		if (arrays.size() > 0) {
			plm.initMember();
			refershTitle();
		}
	}

}
