/*
 * Sends a request packet over the chat connection and blocks the calling thread until a reply
 * arrives, the network drops, or 30 seconds pass. It is a lazily made singleton; another thread
 * hands in the reply through setResponse, and sendRequest polls that one shared slot every 500 ms.
 * Overlapping calls read the same slot, and a reply whose id differs from the caller's yields code
 * 3.
 */
package com.calnolor.jttxl.netty.common;

import android.content.Context;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Response;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.util.ConnUtil;

public class ReqServerBack {

    /**
     * 请求服务器超时时间 单位毫秒  30000 ms = 30s
     */
    public final long timeoutMillis = 30 * 1000;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ReqServerBack instance = null;
    private Context context;

    // 用于承接消息返回
    public volatile Response response = null;

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    private ReqServerBack(Context context) {
        this.context = context.getApplicationContext();
    }
    public static ReqServerBack getInstance(Context context) {
        Log.e("ReqServerBack",context.getClass().getName());
        if(instance == null) {
            synchronized (ReqServerBack.class) {
                if (instance == null) {
                    instance = new ReqServerBack(context);
                }
            }
        }
        return instance;
    }

    /**
     * 同步，获取的数据通过回调接口回传
     *
     * @param requestId 期望返回的请求ID
     * @param head 请求包头
     * @param body 请求包体
     * @param callback 同步回调接口
     * 错误返回码：1 网络失败 2 服务请求超时 3 网络返回请求多数统一ID混乱
     */

    public void sendRequest(String requestId, Packet.Head head, final ByteString body, ResponseCallback callback) {
        // Cleared before sending so a reply left from an earlier call is not taken as this one's.
        setResponse(null);
        ChatConnection.getInstance().sendPacket(context.getApplicationContext(),head,body);
        long sendMillis = System.currentTimeMillis();

        // With 30000 ms and 500 ms sleeps this loop polls about 60 times before falling through to
        // code 2.
        while (System.currentTimeMillis() - sendMillis <= timeoutMillis) {
            //当服务器数据返回时response不为空，跳出循环，说明有返回数据，若超出时间则认为请求超时
            Response response = getResponse();
            if (response != null) {
                if(requestId.equals( response.getRequestId())){
                    setResponse(null);
                    callback.onResponse(response);
                }else {
                    setResponse(null);
                    callback.onFailure(3);
                }
                return;
            }
            // Checked on every pass; when the network is down the call fails at once with code 1
            // instead of waiting out the timeout.
            if(ConnUtil.isNetworkAvailable(context)){
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // 被中断时继续轮询
                }
            }else{
                callback.onFailure(1);
                return;
            }
        }
        callback.onFailure(2);
    }

    /**
     * Each sendRequest call that returns normally reaches one of these methods once, on the
     * caller's own thread.
     */
    public interface  ResponseCallback {
         void onFailure(int code);
         void onResponse( Response response);
    }
}
