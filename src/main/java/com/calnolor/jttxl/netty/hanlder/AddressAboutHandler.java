/*
 * Netty inbound handler that reacts to server requests about the address book. An
 * AddressUpdateAction request queues an AddressCheckTask on this handler's own single-thread
 * executor, so checks run off the event loop one at a time in arrival order. Its listener
 * broadcasts an address-update intent when the task succeeds, completes or hits a network error.
 * MemberActiveAction requests stop here and other requests go to the next handler. Packets of any
 * other message type are dropped without being passed on.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Intent;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.presenter.ITaskListener;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.MessageType;
import com.calnolor.jttxl.ui.address.db.AddressCheckTask;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddressAboutHandler extends ChannelInboundHandlerAdapter {
	private ExecutorService executor;

	public AddressAboutHandler() {
		executor = Executors.newSingleThreadExecutor();
	}

	// 每当从服务端读到客户端写入信息时，
	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		// Relies on ProtobufDecoder earlier in the pipeline having turned the frame into a Packet.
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
		switch (type) {
		case REQUEST:
			if (head.equals(Packet.Head.AddressUpdateAction)) {
				executor.execute(new AddressCheckTask(new ITaskListener() {
					
					@Override
					public void onTimeout() {
						
					}
					
					@Override
					public void onProgress(int progress) {
						
					}
					
					@Override
					public void onNoUpdate() {
						
					}
					
					@Override
					public void onNoData() {
						
					}
					
					@Override
					public void onNetworkError() {
						sendAddressUpdateBroadcast();
						
					}
					
					@Override
					public void onMessage(String message) {
						
					}
					
					@Override
					public void onComplete() {
						sendAddressUpdateBroadcast();
						
					}
					
					@Override
					public void onSuccess() {
						sendAddressUpdateBroadcast();
						
					}
					
					@Override
					public int getState() {
						return 3;
					}
					
					@Override
					public void setUpdateCount(int count) {
						
					}
				}));
				// Runs on the event loop right after queueing, before the task has finished.
				UpdateTaskPresenter.getInstance().refreshUpdateBox();
			} else if (head.equals(Packet.Head.MemberActiveAction)) {
				// 成员激活消息不再向下传递
			} else {
				ctx.fireChannelRead(packet);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 广播：通知联系人更新
	 */
	private void sendAddressUpdateBroadcast() {
		// Shares its action with GroupInfoHandler's broadcasts; receivers tell them apart by the
		// type extra.
		Intent intent = new Intent("com.calnolor.jttxl.V1");
		intent.putExtra("type", 20);
		intent.putExtra("isHasNew", false);
		VWeChatApplication.getInstance().sendBroadcast(intent);
	}

}
