/*
 * Keeps one Netty TCP client connection that exchanges length-prefixed protobuf Packet messages
 * with the server. connect replaces any previous channel and event loop, installs varint framing,
 * the protobuf codec and the handler list given earlier through setHandlers, then blocks its
 * calling thread until the channel closes. On the way out it shuts the loop down and, while the
 * saved login state is still set and the network is up, asks ConnUtil.ensureConnected to connect
 * again. The send methods write request packets on the shared static channel, and logout clears
 * the login state before closing so that this reconnect is skipped.
 */
package com.calnolor.jttxl.netty.connection;

import android.content.Context;

import com.google.protobuf.ByteString;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.MessageType;
import com.calnolor.jttxl.netty.bean.LoginParam;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

import java.util.ArrayList;
import java.util.List;

public class ChatConnection {
	/**
	 * Static, so the loop and the channel are shared by every ChatConnection object;
	 * closeConnection nulls both, which makes isConnected report false.
	 */
	static EventLoopGroup eventLoopGroup;
	private static Channel channel;
	/**
	 * Volatile so the double-checked creation in getInstance never hands out a partly built
	 * object; closeConnection resets it to null, so the next getInstance builds a new object.
	 */
	private static volatile ChatConnection instance = null;
	LoginSharedPre loginSharedPre;
	/**
	 * Appended after the codecs each time a channel is initialized, so replacing the list only
	 * affects channels set up later.
	 */
	List<ChannelInboundHandlerAdapter> handlers = new ArrayList<ChannelInboundHandlerAdapter>();

	private ChatConnection() {
	}

	public static ChatConnection getInstance() {
		if (instance == null) {
			synchronized (ChatConnection.class) {
				if (instance == null) {
					instance = new ChatConnection();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a REQUEST packet with the given head and body; when both signature checks pass, the
	 * second app id wins because it is set last. Returns true only when the packet was handed to
	 * an open, active channel, and writeAndFlush is asynchronous, so true does not mean delivered.
	 * Any exception, including one from a channel not yet created, yields false.
	 */
	public boolean sendPacket(Context context, Head head, ByteString body) {
		boolean isSuccess = false;
		try {
			Packet.Builder packetBuilder = Packet.newBuilder();
			packetBuilder.setMessageType(MessageType.REQUEST);
			packetBuilder.setHead(head);

			if (VWeChatApplication.getInstance().isPackageSign(VWeChatApplication.getInstance())) {
				packetBuilder.setAppId("OLE");
			}
			if (VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getInstance())) {
				packetBuilder.setAppId("ZHX");
			}
			packetBuilder.setBody(body);

			if (channel.isOpen() && channel.isActive()) {
				channel.writeAndFlush(packetBuilder);
				isSuccess = true;
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 发送附带文件数据的请求
	 */
	public boolean sendPacketWithFile(Context context, Head head, ByteString body, byte[] fileData) {
		boolean isSuccess = false;
		try {
			Packet.Builder packetBuilder = Packet.newBuilder();
			packetBuilder.setMessageType(MessageType.REQUEST);
			packetBuilder.setHead(head);
			if (VWeChatApplication.getInstance().isPackageSign(VWeChatApplication.getInstance())) {
				packetBuilder.setAppId("OLE");
			}
			if (VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getInstance())) {
				packetBuilder.setAppId("ZHX");
			}
			packetBuilder.setBody(body);
			// Same steps as sendPacket, with the file bytes copied into the packet's file field.
			packetBuilder.setFileData(ByteString.copyFrom(fileData));

			if (channel.isOpen() && channel.isActive()) {
				channel.writeAndFlush(packetBuilder);
				isSuccess = true;
			}
		} catch (Exception e) {
			isSuccess = false;
		}
		return isSuccess;
	}

	public synchronized void connect(LoginParam loginParam) {
		// 先执行一次关闭连接
		closeConnection();
		loginSharedPre = new LoginSharedPre(loginParam.getCtx().getApplicationContext());
		try {
			eventLoopGroup = new NioEventLoopGroup();
			// Client服务启动器
			Bootstrap bootstrap = new Bootstrap();
			bootstrap.group(eventLoopGroup);
			bootstrap.channel(NioSocketChannel.class);
			bootstrap.option(ChannelOption.TCP_NODELAY, true);
			bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000);
			// 设置管道
			bootstrap.handler(new ChannelInitializer(){

				@Override
				protected void initChannel(Channel ch) throws Exception {
					initPipeline((SocketChannel)ch);
				}
				
				// 1.初始化管道
                protected void initPipeline(SocketChannel ch) {
                    // 1.1在管道中添加Decode【解码】
                    ch.pipeline().addLast(new ProtobufVarint32FrameDecoder());
                    // Inbound order matters: the frame decoder splits the stream by its varint
                    // length prefix before ProtobufDecoder parses each frame as a Packet.
                    // Outbound, ProtobufEncoder serializes first (it accepts the builder passed by
                    // the send methods) and the prepender then adds the length.
                    ch.pipeline().addLast(new ProtobufDecoder(VWTProtocol.Packet.getDefaultInstance()));

                    // 1.2在管道中添加Encode【编码】
                    ch.pipeline().addLast(new ProtobufVarint32LengthFieldPrepender());
                    ch.pipeline().addLast(new ProtobufEncoder());
                    if (handlers != null){
                    	//添加handler
                    	for (int i = 0; i < handlers.size(); i++) {
							// Custom handlers follow the codecs, so each receives decoded Packet
							// objects, in list order.
							ch.pipeline().addLast(handlers.get(i));
						}
                    }
                }
			});
			// 连接服务端
			ChannelFuture future = bootstrap.connect(loginParam.getIp(), loginParam.getPort()).sync();
			// The closeFuture wait below blocks until the channel closes, so connect does not
			// return while the connection is up.
			channel = future.channel();
			// 等待连接关闭
			channel.closeFuture().sync();
		} catch (InterruptedException e) {
			ConnUtil.logError("connection im server error." + "host:{" + loginParam.getIp() + "},port:{"
					+ loginParam.getPort() + "}", e);
			LogFileUtil.getInstance().log("connection im server error." + "host:{" + loginParam.getIp() + "},port:{"
					+ loginParam.getPort() + "e:" + e + "}");
		} finally {
			LogFileUtil.getInstance().log("ChatConnection...连接已经断开...在不在在登陆状态中：" + loginSharedPre.isLogonState());
			ConnUtil.logDebug("...连接已经断开...在不在在登陆状态中：" + loginSharedPre.isLogonState());
			try {
				eventLoopGroup.shutdownGracefully().sync();
			} catch (InterruptedException e) {
				ConnUtil.logError(
						"connection shutdown error." + "host:{" + loginParam.getIp() + "},port:{" + loginParam.getPort()
								+ "}",
						e);

				LogFileUtil.getInstance()
						.log("connection im server error." + "host:{" + loginParam.getIp() + "},port:{"
								+ loginParam.getPort() + "e:" + e + "}");
			} catch (Exception e) {
				LogFileUtil.getInstance().log("netty出现异常"
						+ "e:" + e);
			} finally {
				// 仍在登录状态且网络可用时重新连接
				if (loginSharedPre.isLogonState() && ConnUtil.isNetworkAvailable(VWeChatApplication.getInstance())) {
					// onDisconnected keeps the login state, so a dropped connection reconnects
					// here; logout clears it first, so no reconnect follows.
					ConnUtil.ensureConnected(VWeChatApplication.getInstance());
				}
			}
		}
	}

	public boolean isConnected() {
		// True only with a live channel and an event loop that has not fully terminated.
		return channel != null && eventLoopGroup != null && channel.isOpen() && channel.isActive()
				&& !eventLoopGroup.isTerminated();
	}

	public synchronized void onDisconnected(Context context) {
		ConnUtil.logDebug("...连接被断开：" + context.getClass().getName());
		closeConnection();
	}

	public synchronized void logout(Context context) {
		LoginSharedPre loginSharedPre = new LoginSharedPre(context);
		loginSharedPre.clearLogonState();
		loginSharedPre.clearFirstLogin();

		ConnUtil.logDebug("...注销连接被断开：" + context.getClass().getName());
		closeConnection();
	}

	private synchronized void closeConnection() {
		// 先执行一次关闭连接
		if (channel != null) {
			// Errors while closing are ignored so that the loop shutdown below still runs.
			try {
				// Channel close后不能重用，需丢弃
				channel.disconnect();
				channel.close();
				channel = null;
			} catch (Exception e) {
			}
		}
		if (eventLoopGroup != null) {
			eventLoopGroup.shutdownGracefully();
			eventLoopGroup = null;
		}
		instance = null;
	}

	public void setHandlers(List<ChannelInboundHandlerAdapter> handlers) {
		this.handlers = handlers;
	}
}
