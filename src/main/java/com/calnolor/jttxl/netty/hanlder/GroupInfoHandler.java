/*
 * Processes group change notices carried in TaskGroup packets. A TaskGroup request is parsed and
 * mapped to a local chat list id built from the task id and the recipient. It then gets
 * type-specific handling: a deletion broadcast for type 3, a removed-member notice for type 10,
 * group notices for types 4 to 8, and removal of the local chat for type 6. After that it updates
 * or creates the local ChatListInfo row. Once parsing succeeds, a response is always sent back,
 * and refresh broadcasts go out when the recipient is the logged-in member. A TaskGroup response
 * is handed to ReqServerBack, and every other head is passed down the pipeline.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;

import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.MessageType;
import com.calnolor.jttxl.netty.VWTProtocol.Response;
import com.calnolor.jttxl.netty.VWTProtocol.TaskGroup;
import com.calnolor.jttxl.netty.common.ReqServerBack;
import com.calnolor.jttxl.netty.sharepre.GroupSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.IMUtil;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoHandler extends ChannelInboundHandlerAdapter {
	Context appContext;
	ACache cache;
	GroupSharedPre groupSharedPre;

	public GroupInfoHandler(Context appContext) {
		this.appContext = appContext;
		cache = ACache.get(appContext);
		groupSharedPre = new GroupSharedPre(appContext);
	}

	// 每当从服务端读到客户端写入信息时，
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		Packet packet = (Packet) msg;
		try {
			handlePacket(ctx, packet);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		}
	}

	public void handlePacket(ChannelHandlerContext ctx, Packet packet) throws InvalidProtocolBufferException {
		Head head = packet.getHead();
		MessageType type = packet.getMessageType();
		MessageManager messageManager = MessageManager.getInstance(appContext);
		switch (type) {
		case REQUEST:
			if (head.equals(Packet.Head.TaskGroup)) {
				// A body that fails to parse throws out to channelRead, where it is only printed,
				// so no response is sent for it.
				TaskGroup taskGroup = TaskGroup.parseFrom(packet.getBody());
				String memberId = LoginUtil.getMemberId(appContext);
				String thisMemberId = taskGroup.getTo();
				boolean canSendMsg = true;
				if (taskGroup != null) {
					try {
						String listID = IMUtil.first("" + taskGroup.getTaskId(), thisMemberId);
						ChatListInfo chatListInfo = messageManager.getChatListInfo(listID, thisMemberId);

						// Last server time saved for this list; compared below so that only a
						// newer notice overwrites the stored row.
						long currentTime = groupSharedPre.getGroupTime(listID);
						if (taskGroup.getType() == 3) {
							Intent intent = new Intent("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity");
							intent.putExtra("deletedGroupId", taskGroup.getTaskId());
							appContext.sendBroadcast(intent);
						}
						if (taskGroup.getType() == 10 && chatListInfo != null && chatListInfo.getReserve1() != null) {
							String[] memberNew = taskGroup.getTaskMembers().split(",");
							String[] memberOld = chatListInfo.getReserve1().split(",");
							// Only a shrinking member list is diffed. Example: old a,b,c and new
							// a,c give the removed list [b], so members becomes b.
							if (memberNew.length < memberOld.length) {
								List<String> list = new ArrayList<String>();
								for (int i = 0; i < memberOld.length; i++) {
									for (int j = 0; j < memberNew.length; j++) {
										if (memberOld[i].equals(memberNew[j])) {
											break;
										} else {
											// An old member is added only after being compared
											// with the last new member without a match, so each
											// missing id is added once.
											if (j == memberNew.length - 1) {
												list.add(memberOld[i]);
											}
										}
									}
								}

								String members = new String();
								int num = list.size();
								for (int i = 0; i < num; i++) {
									if (i != num - 1) {
										members += list.get(i) + ",";
									} else {
										members += list.get(i);
									}
								}
								// Broadcasts the deletion when the joined removed ids contain the
								// recipient id, tested with contains on the string.
								if (members.contains(thisMemberId)) {
									Intent intent = new Intent("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity");
									intent.putExtra("deletedGroupId", taskGroup.getTaskId());
									appContext.sendBroadcast(intent);
								}

								ChatManager chatManager = new ChatManager(appContext);
								chatManager.sendGroupNotice(6, taskGroup.getTaskId() + "",
										taskGroup.getFrom(), members, taskGroup.getServerTime() + "", thisMemberId);
							}
						}
						// Stays -1 unless the type is 4 to 8; a missing row is created below only
						// when it is -1.
						int type_tem = -1;
						if (taskGroup.getType() == 4 || taskGroup.getType() == 5
								|| taskGroup.getType() == 6 || taskGroup.getType() == 7
								|| taskGroup.getType() == 8) {
							type_tem = taskGroup.getType();
							if (StringUtils.isNotEmpty(taskGroup.getFrom())) {
								String persons = "";
								// The recipient is among the members acted on.
								if (taskGroup.getOperationMembers().contains(thisMemberId)) {
									if (taskGroup.getType() == 4) {
										// Type 4 lists the remaining members without the logged-in
										// member. For members a,b,c and member b, the string
										// becomes a,b,c, then a,c, then a,c once the trailing
										// comma is cut. type_tem is reset so a missing row can be
										// created.
										String newList = taskGroup.getTaskMembers();
										if (!newList.endsWith(",")) {
											newList += ",";
										}
										newList = newList.replace(memberId + ",", "");
										if (newList.endsWith(",")) {
											persons = newList.substring(0, newList.length() - 1);
										} else {
											persons = newList;
										}
										type_tem = -1;
									} else {
										// When the logged-in member is the one acted on in type 6,
										// the local chat and its unread count are cleared, and
										// canSendMsg blocks further row updates.
										if (taskGroup.getType() == 6 && memberId.equals(thisMemberId)) {
											canSendMsg = false;
											messageManager.deleteListAndDetails(listID, thisMemberId);
											IMService.resetChatCount(listID, appContext);
											Intent intent = new Intent("com.calnolor.jttxl.V1");
											intent.putExtra("type", 3);
											intent.putExtra("nums", 0);
											appContext.sendBroadcast(intent);
										}
										persons = taskGroup.getOperationMembers();
									}
								} else {
									persons = taskGroup.getOperationMembers();
								}

								ChatManager chatManager = new ChatManager(appContext);
								chatManager.sendGroupNotice(type_tem, taskGroup.getTaskId() + "",
										taskGroup.getFrom(), persons, taskGroup.getServerTime() + "", thisMemberId);

							} else if (taskGroup.getType() == 6) {
								// Without a sender, type 6 always clears the local chat, but
								// broadcasts the zero count only for the logged-in member.
								canSendMsg = false;
								messageManager.deleteListAndDetails(listID, thisMemberId);
								IMService.resetChatCount(listID, appContext);
								if (memberId.equals(thisMemberId)) {
									Intent intent = new Intent("com.calnolor.jttxl.V1");
									intent.putExtra("type", 3);
									intent.putExtra("nums", 0);
									appContext.sendBroadcast(intent);
								}

							}
						}

						// The new time is saved before the row is touched, so a repeated or older
						// notice takes the else branch.
						if ((currentTime == 0 || currentTime < taskGroup.getServerTime()) && canSendMsg) {
							groupSharedPre.saveGroupTime(listID, taskGroup.getServerTime());
							if (chatListInfo != null) {
								chatListInfo.setLoginNum(thisMemberId);
								chatListInfo.setSenderId(taskGroup.getTaskName());
								chatListInfo.setSenderName(taskGroup.getTaskName());
								chatListInfo.setReserve1(taskGroup.getTaskMembers());
								chatListInfo.setIsDel("false");
								chatListInfo.setReserve2(taskGroup.getCreateUserTel());
								messageManager.updateListInfoSender(chatListInfo);
							} else {
								if (type_tem == -1) {
									saveNewGroupInfo(taskGroup, listID, thisMemberId, messageManager);
								}
							}
						} else if (canSendMsg) {
							// For a notice that is not newer, only a missing row is created or a
							// deleted one is restored; its other fields stay.
							if (chatListInfo == null)
								saveNewGroupInfo(taskGroup, listID, thisMemberId, messageManager);
							else if (!"false".equals(chatListInfo.getIsDel())) {
								chatListInfo.setIsDel("false");
								messageManager.updateListInfoSender(chatListInfo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// 回复服务端已收到该消息
						ChatUtil.getInstance(appContext).sendResponse(ctx, packet, taskGroup.getRequestId());
						// The acknowledgement above runs even when processing threw; the
						// broadcasts below go out only when the recipient is the logged-in member.
						if (memberId.equals(thisMemberId)) {
							Intent intent = new Intent("com.calnolor.jttxl.V3");
							intent.putExtra("type", 3);
							intent.putExtra("canSendMsg", canSendMsg);
							appContext.sendBroadcast(intent);
							Intent intent3 = new Intent("com.calnolor.jttxl.V2");
							intent3.putExtra("type", 3);
							appContext.sendBroadcast(intent3);
							Intent intent5 = new Intent("refreshChatList");
							intent5.putExtra("refresh", true);
							appContext.sendBroadcast(intent5);
						}
					}
				}
				break;
			} else {
				ctx.fireChannelRead(packet);
				break;
			}

		case RESPONSE:
			if (head.equals(Packet.Head.TaskGroup)) {
				// Response bodies under the TaskGroup head are parsed and handed to ReqServerBack.
				Response response = Response.parseFrom(packet.getBody());
				ReqServerBack.getInstance(appContext).setResponse(response);
			} else {
				ctx.fireChannelRead(packet);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh row with fixed flag strings. The server time serves as both the last time and
	 * the third reserve field, and the member list is set only when it is not empty.
	 */
	private void saveNewGroupInfo(TaskGroup taskGroup, String listID, String thisMemberId,
			MessageManager messageManager) {
		ChatListInfo chatListInfo;
		chatListInfo = new ChatListInfo();
		chatListInfo.setIsDel("false");
		chatListInfo.setListID(listID);
		chatListInfo.setSenderId(taskGroup.getTaskName());
		chatListInfo.setSenderName(taskGroup.getTaskName());
		chatListInfo.setLastTime(taskGroup.getServerTime() + "");
		chatListInfo.setLoginNum(thisMemberId);
		if (!StringUtils.isEmpty(taskGroup.getTaskMembers())) {
			chatListInfo.setReserve1(taskGroup.getTaskMembers());
		}
		chatListInfo.setReserve2(taskGroup.getCreateUserTel());
		chatListInfo.setReserve3(taskGroup.getServerTime() + "");
		chatListInfo.setType("2");
		chatListInfo.setIsType("1");
		chatListInfo.setIsRead("0");
		messageManager.saveChatListInfo(chatListInfo);
	}
}
