/*
 * Singleton Android Handler that throttles notification and unread-count updates. Callers queue a
 * NotifyMessage through postMessage or the enqueue methods. Codes 257 and 258 are re-posted as 513
 * and 514 after 100 ms, replacing any still pending, and those then show a notification through
 * NotifySendUtil. Codes 16 and 17 debounce the unread refresh that broadcasts counts to the V1, V2
 * and V3 receivers. setContext must be called first, since the refresh and notification branches
 * use the stored context.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.IMService;

/**
 * netty 收到公众号通知类
 */
public class NotifyMessageHandler extends Handler {
    private Context context;
    /**
     * Created when the class initializes, using the no-argument Handler constructor, so it handles
     * messages on the Looper of the thread that first loads this class.
     */
    private static NotifyMessageHandler instance = new NotifyMessageHandler();
    private int retryCount = 0;
    /**
     * Shared by all enqueue calls, so the last writer wins. Case 17 compares it with the current
     * member id.
     */
    private String accountId = "";

    private NotifyMessageHandler() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public static NotifyMessageHandler getInstance() {
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // Each 16 pushes a pending 17 back to 64 ms from now. Once more than 25 arrive without
            // a refresh resetting the counter, each further 16 sends a 17 at once. Example: in a
            // burst of 30, the first 25 each reschedule one delayed 17, and the 26th sends one
            // immediately without cancelling the delayed one.
            case 16:// 合并频繁的刷新请求，超过25次立即刷新
            {
                retryCount++;
                if (retryCount > 25) {
                    sendEmptyMessage(17);
                } else {
                    removeMessages(17);
                    sendEmptyMessageDelayed(17, 64);
                }
            }
            break;
            case 17:// 更新未读数，更新消息列表
            {

                String currentMemberId = LoginUtil.getMemberId(context);
                // The counter reset and the V1, V2 and V3 broadcasts happen only when the last
                // enqueued accountId matches. Otherwise retryCount keeps growing, and later 16s
                // refresh at once. A 17 sent from case 16 carries no obj, so it adds no TASKID.
                if (accountId.equals(LoginUtil.getCurrentMemberId())) {
                    retryCount = 0;
                    Intent i = new Intent("com.calnolor.jttxl.V3");
                    i.putExtra("type", 3);
                    if (msg.obj instanceof NotifyMessage) {
                        i.putExtra("TASKID", "" + ((NotifyMessage) msg.obj).getTaskId());
                    }
                    context.sendBroadcast(i);
                    Intent i1 = new Intent("com.calnolor.jttxl.V2");
                    i1.putExtra("type", 3);
                    context.sendBroadcast(i1);
                    // The total is cached as text under allCount plus the member id before it is
                    // broadcast as nums.
                    int allCount = IMService.getUnreadTotal(currentMemberId, context);
                    ACache.get(context).put("allCount" + currentMemberId, "" + allCount);
                    Intent intent = new Intent("com.calnolor.jttxl.V1");
                    intent.putExtra("type", 1);
                    intent.putExtra("nums", allCount);
                    context.sendBroadcast(intent);
                }

                {
                    // Sent on every 17, whether or not the account matched.
                    Intent i = new Intent("com.calnolor.jttxl.V2");
                    i.putExtra("type", 18);
                    context.sendBroadcast(i);
                }
            }
            break;
            // Removing any pending 513 before re-posting keeps only the newest high-priority
            // message when several arrive within 100 ms; the earlier ones are never shown. Case
            // 258 does the same with 514 and mode 2.
            case 257: {// 优先级别高的

                Message message = new Message();
                message.what = 513;
                message.obj = msg.obj;
                removeMessages(513);
                sendMessageDelayed(message, 100);
            }
            break;
            case 258: {// 优先级别低的
                Message message = new Message();
                message.what = 514;
                message.obj = msg.obj;
                removeMessages(514);
                sendMessageDelayed(message, 100);
            }
            break;
            case 513:
                dispatchNotify((NotifyMessage) msg.obj, 1);
                break;
            case 514:
                dispatchNotify((NotifyMessage) msg.obj, 2);
                break;
        }
    }

    /**
     * 推送通知栏
     *
     * @param msg  通知消息
     * @param mode 1:高优先级 2:低优先级 3:立即显示
     */
    private void dispatchNotify(NotifyMessage msg, int mode) {

        // init runs before each notification, so NotifySendUtil gets the context currently set
        // here.
        NotifySendUtil.getInstance().init(context);
        NotifySendUtil.getInstance().showNotification(msg, mode);

    }

    /**
     * 抛出通知，低优先级通道
     */
    public void enqueueSecondaryNotify(int type, String title, String msg, String taskId, String accountId) {
        // Overwrites the shared accountId even while an earlier notification is still pending.
        this.accountId = accountId;
        postMessage(258, new NotifyMessage(type, title, msg, taskId));
    }

    public void enqueuePrimaryNotify(int type, String title, String msg, String taskId, String accountId) {
        this.accountId = accountId;
        postMessage(257, new NotifyMessage(type, title, msg, taskId));

    }

    /**
     * Bypasses the queue: it runs at once on the caller's thread with mode 3, and records
     * accountId as the sender instead of in the shared field.
     */
    public void showNotifyNow(int type, String title, String msg, String taskId, String accountId) {
        NotifyMessage m = new NotifyMessage(type, title, msg, taskId);
        m.setSender(accountId);
        dispatchNotify(m, 3);
    }

    /**
     * 抛出通知
     *
     * @param flag 消息类型
     * @param msg  通知消息
     */
    public void postMessage(int flag, NotifyMessage msg) {
        // Sent without delay; handleMessage then routes it by flag on the handler's thread.
        Message message = new Message();
        message.what = flag;
        message.obj = msg;
        sendMessage(message);
    }

}
