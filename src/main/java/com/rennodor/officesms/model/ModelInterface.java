package com.rennodor.officesms.model;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.rennodor.officesms.model.bean.po.DeptInfo;
import com.rennodor.officesms.model.bean.po.MemInfo;
import com.rennodor.officesms.model.bean.to.req.QuerySendStatusReqBody;
import com.rennodor.officesms.model.bean.to.req.QuerySignReqBody;
import com.rennodor.officesms.model.bean.to.req.QuerySmsPmsnReqBody;
import com.rennodor.officesms.model.bean.to.req.SendSmsReqBody;
import com.rennodor.officesms.model.tool.ContactData;

import java.util.ArrayList;

/**
 * 功能：办公短信需要宿主应用实现的接口
 */
public interface ModelInterface {

	/**
	 * 选择联系人，结果以requestCode返回（resultCode 4，键sendNames）
	 */
	void selectContact(Activity activity, int requestCode, ArrayList<String> selectedName);

	/**
	 * Every method here is reached through OfficeSmsInterfaceService.getListener(), so an
	 * implementation has to be registered before any screen uses it.
	 */
	void loadAvatarByMemberId(String memberId, String memberName, String memberNum, ImageView avatarIV);

	void showConfirmDialog(Context mContext, String buttonTextLeft, String content, AlertDlgOkBtnOnClickListener listener);

	/**
	 * 以下请求返回原始响应串，失败时为null
	 */
	String sendSms(String funcId, SendSmsReqBody sendSmsReqBody);

	String querySmsSendStatus(String funcId, QuerySendStatusReqBody querySendStatusReqBody);

	String querySmsPermission(String funcId, QuerySmsPmsnReqBody querySmsPmsnReqBody);

	String querySign(String funcId, QuerySignReqBody querySignReqBody);

	/**
	 * BaseStatusFragment drops members for which this returns null, and shows the member id when
	 * the returned name is null.
	 */
	ContactData queryMemberInfo(String memberId);

	MemInfo queryMemInfo(String memberId);

	ArrayList<DeptInfo> querySortOrgNums(ArrayList<String> orgNums);

	String queryTopPartId();

	ArrayList<String> querySortOrgIds(String orgId);

	/**
	 * 保存到统一消息列表
	 */
	boolean saveMsgList(int systemHandleType, String msg, String messageID);

	/**
	 * 确认框确定按钮监听
	 */
	interface AlertDlgOkBtnOnClickListener {
		void onClick();
	}
}
