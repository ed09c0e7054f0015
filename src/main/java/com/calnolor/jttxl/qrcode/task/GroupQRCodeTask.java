package com.calnolor.jttxl.qrcode.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.network.view.INetworkView;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;

/**
 * Shows a group's invitation QR code. It asks the chat server for the group (GroupOp.queryTaskInfo,
 * RequestAction type 9); the invitation token comes back either in that response's JSON ("token") or
 * pushed as RequestAction type 9, which OtherActionHandler broadcasts under {@link #TAG} with extra
 * "token". The code holds {@link #buildContent(String, String)}; GroupQRCodeDecodeTask reads it back.
 */
public class GroupQRCodeTask {

    public static final String TAG = "com.calnolor.jttxl.qrcode.GROUP_QRCODE_TOKEN";
    static final String CONTENT_TYPE = "vwt_group";
    private static final long TIMEOUT_MS = 15000;

    private final String taskId;
    private final ImageView imageView;
    private final Context context;
    private final INetworkView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean done;

    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            showCode(intent.getStringExtra("token"));
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            fail("获取群二维码超时，请稍后再试");
        }
    };

    public GroupQRCodeTask(String taskId, ImageView imageView, Context context, INetworkView view) {
        this.taskId = taskId;
        this.imageView = imageView;
        this.context = context;
        this.view = view;
        start();
    }

    /** QR text of a group invitation. */
    public static String buildContent(String taskId, String token) {
        JSONObject o = new JSONObject();
        o.put("type", CONTENT_TYPE);
        o.put("taskId", taskId);
        o.put("token", token);
        o.put("corpId", LoginUtil.getEnterpriseCorpId());
        return o.toJSONString();
    }

    private void start() {
        long id;
        try {
            id = Long.parseLong(taskId);
        } catch (Exception e) {
            fail("群组信息有误");
            return;
        }
        if (view != null) {
            view.showLoading("正在获取群二维码…");
        }
        context.registerReceiver(tokenReceiver, new IntentFilter(TAG));
        handler.postDelayed(timeout, TIMEOUT_MS);
        GroupOp.getInstance(context).queryTaskInfo(id, LoginUtil.getMemberId(context), new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String content, long serverTime) {
                String token = null;
                try {
                    JSONObject o = JSON.parseObject(content);
                    token = o == null ? null : o.getString("token");
                } catch (Exception ignored) {
                    // the token comes as a push then
                }
                if (!TextUtils.isEmpty(token)) {
                    showCode(token);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                fail(TextUtils.isEmpty(msg) ? "获取群二维码失败" : msg);
            }
        });
    }

    private void showCode(final String token) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done || TextUtils.isEmpty(token)) {
                    return;
                }
                finish();
                int size = imageView.getWidth() > 0 ? imageView.getWidth()
                        : (int) (220 * context.getResources().getDisplayMetrics().density);
                Bitmap bitmap = EncodingUtils.createQRCode(buildContent(taskId, token), size, size, null);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else if (view != null) {
                    view.showToast3("生成群二维码失败");
                }
            }
        });
    }

    private void fail(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                finish();
                if (view != null) {
                    view.showToast3(message);
                }
            }
        });
    }

    private void finish() {
        done = true;
        handler.removeCallbacks(timeout);
        try {
            context.unregisterReceiver(tokenReceiver);
        } catch (IllegalArgumentException ignored) {
            // never registered
        }
        if (view != null) {
            view.hideLoading();
        }
    }
}
