/*
 * Catches exceptions that reach this handler, logs them, closes the channel and has ChatConnection
 * tear down the channel and event loop. Because onDisconnected leaves the login state set, the
 * check at the end of connect can then start a new connection.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;

import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class ExceptionHandler extends ChannelInboundHandlerAdapter {
	Context appContext;
	ACache cache;

	public ExceptionHandler(Context appContext) {
		this.appContext = appContext;
		cache = ACache.get(appContext);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LogFileUtil.getInstance().log("ExceptionHandler NETTY异常" + cause.getMessage());
		LogFileUtil.getInstance().logError();
		ctx.close();
		ChatConnection.getInstance().onDisconnected(appContext);
	}
}
