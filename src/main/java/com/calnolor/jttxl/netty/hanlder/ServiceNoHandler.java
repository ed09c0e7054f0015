/*
 * Netty inbound handler that takes server-pushed protobuf packets for service accounts and
 * business messages. It stores them as chat rows in the local message database, sends Android
 * broadcasts so open screens refresh, and acknowledges each handled request back to the server.
 * channelRead hands every packet to handlePacket. For a ServicePushAction request, handlePacket
 * decodes the JSON content and sends it to savePush, deleteServiceNo or a notification. For a
 * BuinessPushAction request, each type code builds its own conversation row and message entity
 * inline. Packets with other heads are passed down the pipeline. The pushAction and deletedAppId
 * fields are overwritten by every packet, so they only hold meaning within one handlePacket call.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.BasePush;
import com.calnolor.jttxl.netty.bean.ServicePush;
import com.calnolor.jttxl.netty.bean.ServicePush2;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.im.NewsMsg;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkModel;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.util.SPUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Sits in a Netty pipeline and consumes only the two push heads; everything else is forwarded with
 * fireChannelRead so later handlers still receive it.
 */
public class ServiceNoHandler extends ChannelInboundHandlerAdapter {
	ACache cache;
	Context appContext;
	private static int counter=0;
	/**
	 * The context passed here is the one later used for database access, login lookups and every
	 * sendBroadcast, so it should outlive the channel.
	 */
	public ServiceNoHandler(Context context) {
		appContext = context;
		cache = ACache.get(context);
		counter =0;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		// Assumes an earlier pipeline stage has already decoded bytes into VWTProtocol.Packet; any
		// other message type fails this cast, and the cast is outside the try.
		VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
		// Only protobuf body parse errors are caught; such a packet is dropped after the stack
		// trace, and no response is sent for it because sendResponse is never reached.
		try {
			handlePacket(ctx, packet);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Holds the app ID from the most recent type-3 delete push; each new delete replaces it.
	 */
	private String deletedAppId; // 删除的服务号AppID
	/**
	 * The push parsed from the current packet; it is read again at the end of the branch to echo
	 * its request ID in the acknowledgement.
	 */
	private VWTProtocol.ServicePushAction pushAction;

	/**
	 * Dispatches first on the message direction (REQUEST or RESPONSE), then on the packet head;
	 * only REQUEST packets with the two push heads are processed here.
	 */
	public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet)
			throws InvalidProtocolBufferException {
		VWTProtocol.Packet.Head head = packet.getHead();
		switch (packet.getMessageType()) {
		case REQUEST:

			if (head.equals(VWTProtocol.Packet.Head.ServicePushAction)) {

				// parseFrom throws InvalidProtocolBufferException on a malformed body, which
				// propagates out to channelRead before any acknowledgement is sent.
				pushAction = VWTProtocol.ServicePushAction.parseFrom(packet.getBody());
				Object obj = null;
				// Type 1 tries three Gson targets in turn, falling through only when
				// deserialisation throws; for types 2, 3 and any other non-zero type obj stays
				// null, and savePush then stores nothing because null is not a BasePush.
				if (pushAction.getType() == 1) { // 正常消息推送（文本、图文、多图文、音频、视频）
					Gson gson = new Gson();
					try {
						obj = gson.fromJson(pushAction.getContent(),
								BasePush.class);
					} catch (Exception e) {
						try {
							obj = gson.fromJson(pushAction.getContent(),
									ServicePush.class);
						} catch (Exception e1) {
							obj = gson.fromJson(pushAction.getContent(),
									ServicePush2.class);
						}
					}

				} else if (pushAction.getType() == 2) { // 不处理
				} else if (pushAction.getType() == 3) { // 删除服务号
					Log.e("objaa", "delete");
					// Delete pushes carry a JSON object whose appID field names the service
					// account to remove for the push's target role.
					JSONObject jsn = JSON.parseObject(pushAction.getContent());
					deletedAppId = jsn.getString("appID");
					deleteServiceNo(deletedAppId, appContext,
							pushAction.getToRoleId());
				}

				// The server timestamp is the fallback message time for savePush; zero means the
				// server sent none, so the device clock is used instead.
				long sId = pushAction.getServerTime();
				// 服务器时间为0时使用本地时间
				if (0 == sId) {
					sId = System.currentTimeMillis();
				}
				// Type 0 is only a notification: it is shown when the target number equals the
				// logged-in member ID and is never written to the database.
				if (pushAction.getType() == 0) { // 用户差异化特权值

					if (LoginUtil.getMemberId(appContext).equals(pushAction.getToTelNum())) {
						notifyByType("我的特权：" + pushAction.getContent(), "Service_Special_NotifyId",
								"");
					}
				} else {
					// Every non-zero type reaches savePush, including 2 and 3, where the null obj
					// makes savePush return an empty list ID without side effects.
					savePush(obj, pushAction.getToRoleId(), sId);
				}
				// The acknowledgement echoes the request ID and is sent after local processing,
				// including when savePush stored nothing.
				ChatUtil.getInstance(appContext).sendResponse(ctx, packet,

				pushAction.getRequestId());
			} // end if head
			else if (head.equals(VWTProtocol.Packet.Head.BuinessPushAction)) {// 业务推送
				// Business pushes reuse the ServicePushAction message layout; the type code
				// selects the branch, and an unknown code is only acknowledged.
				pushAction = VWTProtocol.ServicePushAction.parseFrom(packet.getBody());
				// 消息广告
				if (pushAction.getType() ==  2001) {

					// The ad's url is passed as the third notifyByType argument, while the fixed
					// "Mesasage_Ad_NotifyId" key selects the ad title.
					JSONObject jsn = JSONObject.parseObject(pushAction
							.getContent());
					String ad_title = jsn.getString("title");
					String webUrl = jsn.getString("url");

					Log.i("BuinessPushAction", "2001:"
							+ pushAction.getToTelNum());
					notifyByType(ad_title, "Mesasage_Ad_NotifyId", webUrl);
				} else if (pushAction.getType() == 2003) { // 消息提醒--只针对本人处理
					// Reminders are shown only when the push targets the logged-in member; pushes
					// for other numbers are still acknowledged below.
					if (LoginUtil.getMemberId(appContext).equals(pushAction.getToTelNum())) {
						JSONObject jsn = JSONObject.parseObject(pushAction
								.getContent());
						String reminder_title = jsn.getString("title");
						String serviceId = jsn.getString("serviceId");

						Log.i("BuinessPushAction", "2003:"
								+ pushAction.getToTelNum());

						notifyByType(reminder_title,
								"Mesasage_Reminders_NotifyId", serviceId);
					}
				} else if (pushAction.getType() == 2002) { // 电子工资条

					// Salary slips share one conversation per login user name: for a user name u1
					// the list ID is "u1salary". The same millisecond string is used as list time,
					// chat time and info time.
					String dateStr = System.currentTimeMillis() + "";
					String strListID = LoginUtil.getUserName(appContext) + "salary";
					NewsMsg mNewsMsg = null;
					try {
						// If the content cannot be parsed, a NewsMsg built from six empty strings
						// stands in, so the entity is still stored with an empty summary.
						mNewsMsg = NewsMsg.parse(pushAction.getContent());
					} catch (Exception e) {
						mNewsMsg = new NewsMsg("", "", "", "", "", "");
					}
					MessageManager dbdb = MessageManager.getInstance(appContext
							.getApplicationContext());
					// The conversation row is looked up by list ID plus recipient number and
					// created on the first message only; later messages reuse the stored row.
					ChatListInfo mChatInfo = dbdb.getChatListInfo(strListID,
							pushAction.getToTelNum());
					if (mChatInfo == null) {
						// 如果第一次接收则需要入服务号列表;并且需要同步本地基本信息
						mChatInfo = new ChatListInfo();
						mChatInfo.setListID(strListID);
						mChatInfo.setSenderId("工资条");// 服务号ID
						mChatInfo.setSenderName("工资条");
						mChatInfo.setLoginNum(pushAction.getToTelNum());// 服务号所属人的手机号
						mChatInfo.setType("1");
						mChatInfo.setIsDel("false");
						mChatInfo.setIsType("6");
						mChatInfo.setIsRead("0");
						mChatInfo.setLastContent("");
						mChatInfo.setLastSenderId("工资条");// 服务号ID
						mChatInfo.setLastSenderName("工资条");
						mChatInfo.setLastTime(dateStr);
						mChatInfo.setBkField("salary");
						dbdb.saveChatListInfo(mChatInfo);
					}
					// Reserve3 tags the message kind for display: this branch sets "12", the vote
					// branch "13", the approval branch "14". The raw push JSON goes into tvInfoDes
					// and the parsed summary into content.
					ChatEntity entity = new ChatEntity();
					entity.setChatTime(dateStr);
					entity.setUuid(pushAction.getRequestId());
					entity.setLoginNum(pushAction.getToTelNum());// 登录手机号
					entity.setNameId(pushAction.getToTelNum());
					entity.setState("false");
					entity.setListId(strListID);// 服务号ID
					entity.setName("工资条");
					entity.setTvInfoTime(dateStr);
					entity.setReserve1("200");
					entity.setReserve2("6");
					entity.setIsComeMsg("true");
					entity.setAudioInfo("");
					entity.setReserve3("12");
					entity.setTvInfoDes(pushAction.getContent());// 消息内容
					String dd = mNewsMsg.getSummary();
					entity.setContent(dd);// 消息
					try {
						// A positive talk ID means the insert succeeded. Only then is the
						// conversation row refreshed and are broadcasts sent; failures are logged
						// and swallowed, so the acknowledgement below still goes out.
						int talkID = dbdb.saveChatEntity(entity);
						if (talkID > 0) {
							LogFileUtil.getInstance().logSn("服务号入库talkId:" + talkID);
							mChatInfo.setIsDel("false");
							mChatInfo.setLastTime(dateStr);
							mChatInfo.setLastContent(dd);
							dbdb.updateListInfoOnReceive(mChatInfo);
							// The unread total is read after the list row is updated, so the count
							// sent in the V1 broadcast includes the new message.
							int sum = IMService.getUnreadTotal(
									pushAction.getToTelNum(), appContext);
							// Refresh broadcasts are sent only when the recipient is the logged-in
							// member. The order is: the ServiceNoIMActivity action with type 3, V2
							// with type 3, V1 with type 1 and the unread count, then V2 with type
							// 18.
							if (pushAction.getToTelNum().equals(LoginUtil.getMemberId(appContext))) {

								Intent mIt2 = new Intent(
										ServiceNoIMActivity.class.getName());
								mIt2.putExtra("type", 3);
								appContext.sendBroadcast(mIt2);

								Intent mIt3 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt3.putExtra("type",
										3);
								appContext.sendBroadcast(mIt3);

								Intent mIneMain = new Intent(
										"com.calnolor.jttxl.V1");
								mIneMain.putExtra("type",
										1);
								mIneMain.putExtra("nums", sum);
								appContext.sendBroadcast(mIneMain);

								Intent mIt4 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt4.putExtra("type",
										18);
								appContext.sendBroadcast(mIt4);
							}
						}
					} catch (Exception e) {
						LogFileUtil.getInstance().logSn("服务号异常:" + e.getMessage());
					}

				} else if (pushAction.getType() == 2004) { // 投票
					// On a JSONException both content and vote id stay empty strings, and the vote
					// message is still stored with empty text.
					String content = "";
					String sId = "";
					try {
						org.json.JSONObject jsn;
						jsn = new org.json.JSONObject(pushAction.getContent());
						content = jsn.getString("content");
						sId = jsn.getString("id");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String dateStr = System.currentTimeMillis() + "";
					// The vote conversation is keyed by recipient number plus "vote", not by user
					// name as the salary branch is.
					String strListID = pushAction.getToTelNum() + "vote";
					MessageManager dbdb = MessageManager.getInstance(appContext
							.getApplicationContext());
					ChatListInfo mChatInfo = dbdb.getChatListInfo(strListID,
							pushAction.getToTelNum());
					if (mChatInfo == null) {
						// 如果第一次接收则需要入服务号列表;并且需要同步本地基本信息
						mChatInfo = new ChatListInfo();
						mChatInfo.setListID(strListID);
						mChatInfo.setSenderId("投票");// 服务号ID
						mChatInfo.setSenderName("投票");
						mChatInfo.setLoginNum(pushAction.getToTelNum());// 服务号所属人的手机号
						mChatInfo.setType("1");
						mChatInfo.setIsDel("false");
						mChatInfo.setIsType("6");
						mChatInfo.setIsRead("0");
						mChatInfo.setLastContent(content);
						mChatInfo.setLastSenderId("投票");// 服务号ID
						mChatInfo.setLastSenderName("投票");
						mChatInfo.setLastTime(dateStr);
						mChatInfo.setBkField("vote");
						// Reserve3 on the list row holds the vote id; it is set again after each
						// successful insert, so the row points at the latest vote.
						mChatInfo.setReserve3(sId);
						dbdb.saveChatListInfo(mChatInfo);
					}
					ChatEntity entity = new ChatEntity();
					entity.setChatTime(dateStr);
					entity.setUuid(pushAction.getRequestId());
					entity.setLoginNum(pushAction.getToTelNum());// 登录手机号
					entity.setNameId(pushAction.getToTelNum());
					entity.setState("false");
					entity.setListId(strListID);// 服务号ID
					entity.setTvInfoTime(dateStr);
					entity.setReserve1("200");
					entity.setReserve2("6");
					// This sets the sender name on the list row, not on the entity; it is
					// persisted only through updateListInfoOnReceive after a successful insert.
					mChatInfo.setSenderName("投票");
					entity.setIsComeMsg("true");
					entity.setAudioInfo("");
					entity.setReserve3("13");
					entity.setTvInfoDes(content);// 消息内容
					entity.setContent(content);
					entity.setContent123(content);
					entity.setName("投票");
					try {
						int talkID = dbdb.saveChatEntity(entity);
						if (talkID > 0) {
							LogFileUtil.getInstance().logSn("服务号入库talkId:" + talkID);
							mChatInfo.setIsDel("false");
							mChatInfo.setLastTime(dateStr);
							mChatInfo.setLastContent(content);
							mChatInfo.setReserve3(sId);
							dbdb.updateListInfoOnReceive(mChatInfo);
							int sum = IMService.getUnreadTotal(
									pushAction.getToTelNum(), appContext);
							if (pushAction.getToTelNum().equals(LoginUtil.getMemberId(appContext))) {

								Intent mIt2 = new Intent(
										ServiceNoIMActivity.class.getName());
								mIt2.putExtra("type", 3);
								appContext.sendBroadcast(mIt2);

								Intent mIt3 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt3.putExtra("type",
										3);
								appContext.sendBroadcast(mIt3);

								Intent mIneMain = new Intent(
										"com.calnolor.jttxl.V1");
								mIneMain.putExtra("type",
										1);
								mIneMain.putExtra("nums", sum);
								appContext.sendBroadcast(mIneMain);

								Intent mIt4 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt4.putExtra("type",
										18);
								appContext.sendBroadcast(mIt4);
							}
						}
					} catch (Exception e) {
						LogFileUtil.getInstance().logSn("服务号异常:" + e.getMessage());
					}

				} else if (pushAction.getType() == 2345) { // 运营短信审批
					// For approval pushes the JSON serviceId serves as both the conversation list
					// ID and the key used to look up the service account's display name.
					String content = "";
					String sId = "";
					try {
						org.json.JSONObject jsn;
						jsn = new org.json.JSONObject(pushAction.getContent());
						content = jsn.getString("content");
						sId = jsn.getString("serviceId");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					String sName = SNManage.getInstance().getCollectionApp(sId)
							.getName();
					// The notification is raised before storage, with the fixed proposer "运营短信审批",
					// which notifyByType checks before any service ID.
					notifyByType(sName + ":" + content, sId,
							"运营短信审批");

					// 消息入库
					String dateStr = System.currentTimeMillis() + "";
					MessageManager dbdb = MessageManager.getInstance(appContext
							.getApplicationContext());
					// Unlike the other business branches, this conversation is keyed by the
					// service ID itself, so all approvals from one service account share a row.
					ChatListInfo mChatInfo = dbdb.getChatListInfo(sId,
							pushAction.getToTelNum());
					if (mChatInfo == null) {
						// 如果第一次接收则需要入服务号列表;并且需要同步本地基本信息
						mChatInfo = new ChatListInfo();
						mChatInfo.setListID(sId);
						mChatInfo.setSenderId(sName);// 服务号ID
						mChatInfo.setSenderName(sName);
						mChatInfo.setLoginNum(pushAction.getToTelNum());// 服务号所属人的手机号
						mChatInfo.setType("1");
						mChatInfo.setIsDel("false");
						mChatInfo.setIsType("6");
						mChatInfo.setIsRead("0");
						mChatInfo.setLastContent(content);
						mChatInfo.setLastSenderId(sName);// 服务号ID
						mChatInfo.setLastSenderName(sName);
						mChatInfo.setLastTime(dateStr);
						mChatInfo.setBkField("message_shenpi");
						dbdb.saveChatListInfo(mChatInfo);
					}

					// The marker is also set on a row loaded from the database, so the object
					// handed to updateListInfoOnReceive carries "message_shenpi" either way.
					mChatInfo.setBkField("message_shenpi");

					ChatEntity entity = new ChatEntity();
					entity.setChatTime(dateStr);
					entity.setUuid(pushAction.getRequestId());
					entity.setLoginNum(pushAction.getToTelNum());// 登录手机号
					entity.setNameId(pushAction.getToTelNum());
					entity.setState("false");
					entity.setListId(sId);// 服务号ID
					entity.setTvInfoTime(dateStr);
					entity.setReserve1("200");
					entity.setReserve2("6");
					mChatInfo.setSenderName(sName);
					entity.setIsComeMsg("true");
					entity.setAudioInfo("");
					entity.setReserve3("14");
					// The full push JSON is kept in tvInfoDes, while content and content123 hold
					// only the extracted text.
					entity.setTvInfoDes(pushAction.getContent());// 消息内容
					entity.setContent(content);
					entity.setContent123(content);
					entity.setName(sName);
					try {
						int talkID = dbdb.saveChatEntity(entity);
						if (talkID > 0) {
							LogFileUtil.getInstance().logSn("服务号入库talkId:" + talkID);
							mChatInfo.setIsDel("false");
							mChatInfo.setLastTime(dateStr);
							mChatInfo.setLastContent(content);
							dbdb.updateListInfoOnReceive(mChatInfo);
							int sum = IMService.getUnreadTotal(
									pushAction.getToTelNum(), appContext);
							if (pushAction.getToTelNum().equals(LoginUtil.getMemberId(appContext))) {

								Intent mIt2 = new Intent(
										ServiceNoIMActivity.class.getName());
								mIt2.putExtra("type", 3);
								appContext.sendBroadcast(mIt2);

								Intent mIt3 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt3.putExtra("type",
										3);
								appContext.sendBroadcast(mIt3);

								Intent mIneMain = new Intent(
										"com.calnolor.jttxl.V1");
								mIneMain.putExtra("type",
										1);
								mIneMain.putExtra("nums", sum);
								appContext.sendBroadcast(mIneMain);

								Intent mIt4 = new Intent(
										"com.calnolor.jttxl.V2");
								mIt4.putExtra("type",
										18);
								appContext.sendBroadcast(mIt4);
							}
						}
					} catch (Exception e) {
						LogFileUtil.getInstance().logSn("服务号异常:" + e.getMessage());
					}

				} else if (pushAction.getType() == 2005) { // 健康计步
					
					 // Step-ranking pushes go to a conversation keyed by recipient number plus
					 // "step_ranking". The preview is always "[应用消息]", and the raw content is
					 // stored unchanged for the display screen to read.
					 String dateStr = System.currentTimeMillis() + "";
					 String strListID = pushAction.getToTelNum() +"step_ranking";
					 MessageManager dbdb = MessageManager.getInstance(appContext  .getApplicationContext());
					 ChatListInfo mChatInfo = dbdb.getChatListInfo(strListID,  pushAction.getToTelNum());
					 if (mChatInfo == null) {

					 // 如果第一次接收则需要入服务号列表;并且需要同步本地基本信息
					 mChatInfo = new ChatListInfo();
					 mChatInfo.setListID(strListID);
					 mChatInfo.setSenderId("健康计步");// 服务号ID
					 mChatInfo.setSenderName("健康计步");
					  mChatInfo.setLoginNum(pushAction.getToTelNum());//服务号所属人的手机号
					  mChatInfo.setType("1");
					  mChatInfo.setIsDel("false");
					  mChatInfo.setIsType("6");
					  mChatInfo.setIsRead("0");
					 mChatInfo.setLastContent("[应用消息]");
					 mChatInfo.setLastSenderId("健康计步");//服务号ID
					 mChatInfo.setLastSenderName("健康计步");
					 mChatInfo.setLastTime(dateStr);
					 mChatInfo.setBkField("step_ranking");

					 mChatInfo.setReserve3("");
					 dbdb.saveChatListInfo(mChatInfo);
					 }
					  ChatEntity entity = new  ChatEntity();
					  entity.setChatTime(dateStr);
					  entity.setUuid(pushAction.getRequestId());
					  entity.setLoginNum(pushAction.getToTelNum());//登录手机号
					  entity.setNameId(pushAction.getToTelNum());
					   entity.setState("false");
					    entity.setListId(strListID);//服务号ID
					   entity.setTvInfoTime(dateStr);
					   entity.setReserve1("200");
					 entity.setReserve2("6");
					 mChatInfo.setSenderName("健康计步");
					  entity.setIsComeMsg("true");
					 entity.setAudioInfo("");
					 // Unlike the other branches, which use literal codes, the message kind comes
					 // from ChatType.STEP_SERVICE.
					 entity.setReserve3( ChatType.STEP_SERVICE.getValue());
					  entity.setTvInfoDes("[应用消息]");//消息内容
					 entity.setContent(pushAction.getContent());
					 entity.setContent123(pushAction.getContent());
					  entity.setName("健康计步");
					 try {
					 int talkID = dbdb.saveChatEntity(entity);
					    if (talkID>0) {
							   LogFileUtil.getInstance().logSn("服务号入库talkId:"+talkID);
					     mChatInfo.setIsDel("false");
					     mChatInfo.setLastTime(dateStr);
							mChatInfo.setLastContent("[应用消息]");
					     mChatInfo.setReserve3("");
					     dbdb.updateListInfoOnReceive(mChatInfo);
						  int sum = IMService.getUnreadTotal(pushAction.getToTelNum(), appContext);
						  if (pushAction.getToTelNum().equals(LoginUtil.getMemberId(appContext))) {

							   Intent mIt2 = new Intent(
									   ServiceNoIMActivity.class.getName());
							   mIt2.putExtra("type", 3);
							   appContext.sendBroadcast(mIt2);

							   Intent mIt3 = new Intent(
									   "com.calnolor.jttxl.V2");
							   mIt3.putExtra("type",
									   3);
							   appContext.sendBroadcast(mIt3);

							   Intent mIneMain = new Intent(
									   "com.calnolor.jttxl.V1");
							   mIneMain.putExtra("type",
									   1);
							   mIneMain.putExtra("nums", sum);
							   appContext.sendBroadcast(mIneMain);

							   Intent mIt4 = new Intent(
									   "com.calnolor.jttxl.V2");
							   mIt4.putExtra("type",
									   18);
							   appContext.sendBroadcast(mIt4);
						  }
					    }
					 } catch ( Exception e) {
					 LogFileUtil.getInstance().logSn("服务号异常:"+e.getMessage());
					 }
			
				}

				// 通知服务端已经收到推送消息，将消息的ID回传给服务端
				ChatUtil.getInstance(appContext).sendResponse(ctx, packet,pushAction.getRequestId());

			}// endif
			else {
				// A REQUEST with any other head belongs to another handler, so it is passed on
				// without an acknowledgement from here.
				ctx.fireChannelRead(packet);
			}
			break;

		case RESPONSE:
			// Responses to service pushes are consumed with no action; responses with other heads
			// are forwarded.
			if (head.equals(VWTProtocol.Packet.Head.ServicePushAction)) {

			} else {
				ctx.fireChannelRead(packet);
			}
			break;

		default:
			break;
		}
	}

	// 删除服务号：记录已删除的ID，清除本地会话及工作台应用
	public void deleteServiceNo(String deletedAppId, Context context,
			String memberId) {
		// DEL_SNIDS holds deleted IDs as a semicolon-terminated list, for example "a1;" becomes
		// "a1;b2;" after deleting b2. A missing entry is treated as empty.
		ACache cache = ACache.get(context);
		String ids = cache.getAsString("DEL_SNIDS");
		if (ids == null) {
			ids = "";
		}
		StringBuilder sb = new StringBuilder(ids);
		// The check is a plain substring test, so an ID that already occurs in the stored text,
		// even inside a longer ID, is not appended again.
		if (!sb.toString().contains(deletedAppId)) {
			sb.append(deletedAppId + ";");
		}
		cache.put("DEL_SNIDS", sb.toString());
		MessageManager dbdb = MessageManager.getInstance(context);
		// Removes the conversation row and its messages for this app ID and member, then drops the
		// matching workbench entries held in the application instance.
		dbdb.deleteListAndDetails(deletedAppId, memberId);
		removeWorkModelsByAppId(deletedAppId);

		// The member comparison uses the handler's own appContext. The V1 broadcast sends a count
		// of 0 rather than a recomputed unread total.
		if (memberId.equals(LoginUtil.getMemberId(appContext))) {
			Intent intent = new Intent("com.calnolor.jttxl.V2");
			intent.putExtra("type", 3);
			context.sendBroadcast(intent);
			Intent mIneMain = new Intent("com.calnolor.jttxl.V1");
			mIneMain.putExtra("type", 1);
			mIneMain.putExtra("nums", 0);
			context.sendBroadcast(mIneMain);
		}

	}

	/**
	 * Walks the application-wide workModels collection and removes every model whose app ID
	 * matches, using the iterator so removal does not disturb the loop.
	 */
	public void removeWorkModelsByAppId(String appId) {
		Iterator<WorkModel> it = VWeChatApplication.getInstance().workModels
				.iterator();
		while (it.hasNext()) {
			WorkModel model = it.next();
			String appIdStr = model.getApp_id();
			if (appIdStr.equals(appId)) {
				it.remove();
				// Models of type 1 or 2 also have an entry in contactMap keyed by the same app ID,
				// which is removed with them.
				if (model.getType() == 2 || model.getType() == 1) {
					VWeChatApplication.getInstance().contactMap.remove(model
							.getApp_id());
				}
			}
		}
	}

	/**
	 * 保存服务号推送消息
	 * 
	 * @param object
	 * @param svNo
	 * @param sId
	 * @return 服务号列表ID
	 */
	String savePush(Object object, String svNo, long sId) {
		// Returns the conversation list ID the push was filed under. It returns an empty string
		// when the object is not a BasePush or the service type is "4".
		String strListID="";
		if (object instanceof BasePush) {
			BasePush push = (BasePush) object;
			String messageUUID = push.getMsgUUID();
			// The message time defaults to the server time from handlePacket. It is replaced by
			// the push's own create time for every service except "冲浪新闻".
			String dateStr = "" + sId;
			String msgBodyStr = "";
			String servName = push.getServiceName();
			try {
				// When isTelnumPush is 1 the message is filed under the logged-in member ID
				// instead of the push's role ID. Any exception leaves svNo unchanged.
				int isTelnum = push.getIsTelnumPush();
				if (isTelnum == 1) {
					svNo = LoginUtil.getMemberId(appContext);
				}
			} catch (Exception e) {

			}
			if (!"冲浪新闻".equals(servName)) {
				dateStr = "" + push.getCreateTime();
			}
			strListID = push.getServiceId();
			// Content may be a list of ContentData, which is re-serialised to JSON, or a plain
			// string; the failed list cast falls back to the string cast.
			try {
				@SuppressWarnings("unchecked")
				ArrayList<ServicePush2.ContentData> body = (ArrayList<ServicePush2.ContentData>) push
						.getContent();
				msgBodyStr = new Gson().toJson(body, new TypeToken<List<ServicePush2.ContentData>>() {
				}.getType());
			} catch (Exception e) {
				msgBodyStr = (String) push.getContent();
			}

			/** 消息入库 */
			MessageManager dbdb = MessageManager.getInstance(appContext
					.getApplicationContext());
			ChatListInfo mChatInfo = dbdb.getChatListInfo(push.getServiceId(),
					svNo);
			LogFileUtil.getInstance().logSn("服务号ID:" + push.getServiceId() + " msgID:" + push.getMsgUUID() + "  本地是否存在:" + (mChatInfo == null ? "不存在" : "存在"));
			// Service type "4" pushes are logged above but never stored, and the method returns an
			// empty list ID for them.
			if ("4".equals(push.getServiceType())) {
				// 服务类型为4的消息不入库
				strListID = "";
			} else {
				if (mChatInfo == null) {
					// 如果第一次接收则需要入服务号列表;并且需要同步本地基本信息
					mChatInfo = new ChatListInfo();
					mChatInfo.setListID(push.getServiceId());
					// New rows default to sender "system". They become "customer" only when the
					// service ID matches the KHJL import app's ID; any exception in that lookup
					// keeps "system".
					mChatInfo.setSenderId("system");
					try {
						if (push.getServiceId().equals(
								SNManage.getInstance().getKhjlImportApp()
										.getAppId())) {
							mChatInfo.setSenderId("customer");
						}
					} catch (Exception e) {
					}
					mChatInfo.setSenderName(push.getServiceName());
					mChatInfo.setLoginNum(svNo);
					mChatInfo.setType("1");
					mChatInfo.setReserve1(push.getLogoAddr());
					mChatInfo.setIsDel("false");
					mChatInfo.setReserve3(push.getServiceType() + "");
					mChatInfo.setIsType("6");
					mChatInfo.setIsRead("0");
					mChatInfo.setLastContent(push.getMainTitle());

					mChatInfo.setLastSenderId(push.getServiceId());
					mChatInfo.setLastSenderName(push.getServiceName());
					// The new row's last time is the device clock; after a successful insert it is
					// overwritten with dateStr.
					mChatInfo.setLastTime(System.currentTimeMillis() + "");
					dbdb.saveChatListInfo(mChatInfo);

				}

				ChatEntity entity = new ChatEntity();
				entity.setChatTime(dateStr);
				entity.setContent(msgBodyStr);
				entity.setLoginNum(svNo);// 登录手机号
				entity.setNameId(svNo);
				entity.setState("false");
				entity.setListId(strListID);// 服务号ID
				entity.setTvInfoDes(push.getMainTitle());
				entity.setTvInfoTime(push.getCreateTime() + "");
				entity.setReserve1("200");
				entity.setReserve2("6");
				entity.setUuid(messageUUID);
				entity.setName(servName);
				entity.setIsComeMsg("true");
				// "news" messages show only the main title as preview. Other types recompute the
				// body and pick reserve3 from the type code; a type not listed here leaves
				// reserve3 unset.
				if (push.getMsgType().equals("news")) {
					entity.setReserve3("10");
					msgBodyStr = push.getMainTitle();

				} else {
					try {
						@SuppressWarnings("unchecked")
						ArrayList<ServicePush2.ContentData> body = (ArrayList<ServicePush2.ContentData>) push
								.getContent();
						msgBodyStr = new Gson().toJson(body, new TypeToken<List<ServicePush2.ContentData>>() {
						}.getType());
					} catch (Exception e) {
						msgBodyStr = (String) push.getContent();
					}
					if (push.getMsgType().equals("text")) {
						entity.setShowImage("");
						entity.setReserve3("1");
					} else if (push.getMsgType().equals("2")) {
						entity.setContent("temp");
						entity.setAudioInfo("");
						entity.setShowImage(msgBodyStr);
						entity.setReserve3("2");
						entity.setReserve1("sending");
					} else if (push.getMsgType().equals("3")) {
						// Type "3" needs a body with at least two '#'-separated parts: "cap#img"
						// gives content "cap" and image "img".
						entity.setContent(msgBodyStr.split("#")[0]);
						entity.setShowImage(msgBodyStr.split("#")[1]);
						entity.setAudioInfo("");
						entity.setReserve3("3");
						entity.setReserve1("sending");
					} else if (push.getMsgType().equals("4")) {
						entity.setShowImage("");
						entity.setAudioInfo("");
						entity.setReserve3("4");
					} else if (push.getMsgType().equals("5")) {
						entity.setContent("temp");
						entity.setShowImage(msgBodyStr);
						entity.setAudioInfo("");
						// Type "5" keeps the whole body as the image field and needs at least
						// three parts: for "a#b#c" the description becomes "c".
						entity.setTvInfoDes(msgBodyStr.split("#")[2]);
						entity.setReserve3("5");
						entity.setReserve1("sending");
					} else if (push.getMsgType().equals("6")) {
						// Type "6" splits the body into content, description and image, so it
						// needs at least three '#'-separated parts.
						entity.setContent(msgBodyStr.split("#")[0]);
						entity.setTvInfoDes(msgBodyStr.split("#")[1]);
						entity.setShowImage(msgBodyStr.split("#")[2]);
						entity.setAudioInfo("");
						entity.setReserve3("6");
					} else if (push.getMsgType().equals("notice")) {// 公告
						entity.setAudioInfo("");
						entity.setReserve3("11");
						entity.setTvInfoDes(msgBodyStr);
						String content1 = push.getMainTitle();
						String uuid1 = push.getMsgUUID();
						entity.setContent(content1);
						msgBodyStr = content1;
					}

				}
				try {
					// Only a positive talk ID refreshes the list row with dateStr and msgBodyStr
					// as preview. Any exception in storage, broadcasting or notifying is logged
					// and swallowed.
					int talkID = dbdb.saveChatEntity(entity);
					if (talkID > 0) {
						LogFileUtil.getInstance().logSn(
								"服务号入库talkId:" + talkID);
						mChatInfo.setIsDel("false");
						mChatInfo.setLastTime(dateStr);
						mChatInfo.setLastContent(msgBodyStr);

						dbdb.updateListInfoOnReceive(mChatInfo);
						int sum = IMService.getUnreadTotal(svNo, appContext);
						// For the logged-in member, the same four refresh broadcasts as the
						// business branches are sent. A per-service notification is then chosen by
						// service name.
						if (svNo.equals(LoginUtil.getMemberId(appContext))) {
							Intent mIt2 = new Intent(ServiceNoIMActivity.class
									.getName());
							mIt2.putExtra("type", 3);
							appContext.sendBroadcast(mIt2);

							Intent mIt3 = new Intent(
									"com.calnolor.jttxl.V2");
							mIt3.putExtra("type",
									3);
							appContext.sendBroadcast(mIt3);

							Intent mIneMain = new Intent(
									"com.calnolor.jttxl.V1");
							mIneMain.putExtra("type",
									1);
							mIneMain.putExtra("nums", sum);
							appContext.sendBroadcast(mIneMain);

							Intent mIt4 = new Intent(
									"com.calnolor.jttxl.V2");
							mIt4.putExtra("type",
									18);
							appContext.sendBroadcast(mIt4);

							if ("冲浪新闻".equals(servName)) {
								 handleNews(msgBodyStr, entity.getListId(),
								 svNo);
							} else if ("139邮箱".equals(servName)) {
								 // The 139 mailbox alert depends on a per-user preference keyed by
								 // the current user name plus "mailbox_alert139"; only the exact
								 // string "true" enables it.
								 String mailbox = SPUtils.getString3(
								 VWeChatApplication.getInstance()
								 .getApplicationContext(),
								 LoginUtil.getCurrentUserName() + "mailbox_alert139");
								 if (!TextUtils.isEmpty(mailbox)
								 && mailbox.equals("true")) {
									 notifyMailbox139(msgBodyStr,
											  entity.getListId(), svNo);
								 }
							} else if ("我的通信服务".equals(servName)) {
								 notifyCommService(msgBodyStr, entity.getListId(),
								 svNo);
							} else {
								 notifyGeneric(msgBodyStr, entity.getListId(),
								 svNo);
							}
						}

					}

				} catch (Exception e) {
					LogFileUtil.getInstance().logSn("服务号异常:" + e.getMessage());
				}
			}
		}
		return strListID;
	}
	
	/******************** 通知 ******************************/
	private void handleNews(String content_news, String list_id,
			String svNo) {
	}

	/**
	 * Shows the mailbox push body under the "139邮箱" title through showNotification, so it is
	 * queued rather than shown at once.
	 */
	private void notifyMailbox139(String content_news, String list_id,
			String svNo) {
		try {
			 showNotification(R.drawable.icon_v, "139邮箱",
						content_news, LoginActivity.class, list_id, svNo);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void notifyGeneric(String content_news, String list_id,
			String svNo) {
	}

	/**
	 * Uses fixed title and text; the pushed body is not shown in this notification.
	 */
	private void notifyCommService(String content_news, String list_id,
			String svNo) {
		try {
			 showNotification(R.drawable.icon_v, "我的通讯服务",
						"我的通讯服务", LoginActivity.class, list_id, svNo);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The proposer is checked first, so "运营短信审批" wins whatever serviceId is. Otherwise serviceId
	 * must equal one of three fixed keys, or nothing is shown; any exception is swallowed.
	 */
	private void notifyByType(String msg, String serviceId, String proposer) {
		// 广告--消息平台
		try {
			if (proposer.equals("运营短信审批")) {
				NotifyMessageHandler.getInstance().showNotifyNow(
						R.drawable.icon_v, "运营短信审批", msg, serviceId, proposer);
			} else if (serviceId.equals("Mesasage_Ad_NotifyId")) {
				NotifyMessageHandler.getInstance().showNotifyNow(
						R.drawable.icon_v, "消息广告", msg, serviceId, proposer);
			}
			// 差异化特权
			else if (serviceId.equals("Service_Special_NotifyId")) {
				NotifyMessageHandler.getInstance().showNotifyNow(
						R.drawable.icon_v, "差异化特权", msg, serviceId, proposer);
			}
			// 日程提醒--消息平台
			else if (serviceId.equals("Mesasage_Reminders_NotifyId")) {

				NotifyMessageHandler.getInstance().showNotifyNow(
						R.drawable.icon_v, "日程提醒", msg, serviceId, proposer);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * 显示消息通知
	 * 
	 * @param iconid
	 * @param title
	 * @param msg
	 * @param classname
	 * @param list_id
	 * @param svNo
	 * @throws ClassNotFoundException
	 */
	public static void showNotification(int iconid, String title, String msg,
			Class<?> classname, String list_id, String svNo) throws ClassNotFoundException {
		// Queues the notice with enqueueSecondaryNotify, unlike notifyByType's showNotifyNow. Only
		// the icon, title, message, list ID and number are passed on.
		NotifyMessageHandler.getInstance().enqueueSecondaryNotify(iconid,
				title, msg, list_id, svNo);
	}
}
