package com.calnolor.jttxl.qrcode.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.network.view.INetworkView;

/**
 * Handles a scanned QR text: a group invitation (GroupQRCodeTask.buildContent) joins the group
 * through GroupOp.joinTask with its token; a web address opens in the browser; anything else is
 * shown as is.
 */
public class GroupQRCodeDecodeTask {

    private final String result;
    private final Activity activity;
    private final INetworkView view;

    public GroupQRCodeDecodeTask(String result, Activity activity, INetworkView view) {
        this.result = result;
        this.activity = activity;
        this.view = view;
        decode();
    }

    private void decode() {
        if (TextUtils.isEmpty(result)) {
            view.showToast3("未识别到二维码内容");
            return;
        }
        JSONObject o = null;
        try {
            o = JSON.parseObject(result);
        } catch (Exception ignored) {
            // not JSON
        }
        if (o != null && GroupQRCodeTask.CONTENT_TYPE.equals(o.getString("type"))) {
            join(o.getString("taskId"), o.getString("token"), o.getString("corpId"));
            return;
        }
        if (result.startsWith("http://") || result.startsWith("https://")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
                return;
            } catch (Exception ignored) {
                // no browser: show the text
            }
        }
        view.showToast3(result);
    }

    private void join(String taskId, String token, String corpId) {
        long id;
        try {
            id = Long.parseLong(taskId);
        } catch (Exception e) {
            view.showToast3("无效的群二维码");
            return;
        }
        if (!TextUtils.isEmpty(corpId) && !corpId.equals(LoginUtil.getEnterpriseCorpId())) {
            view.showToast3("该群不属于当前企业，无法加入");
            return;
        }
        view.showLoading("正在加入群聊…");
        GroupOp.getInstance(activity).joinTask(id, LoginUtil.getMemberId(activity), token, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String content, long serverTime) {
                done("已加入群聊");
            }

            @Override
            public void onFailure(int code, String msg) {
                done(TextUtils.isEmpty(msg) ? "加入群聊失败" : msg);
            }
        });
    }

    private void done(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.hideLoading();
                view.showToast3(message);
            }
        });
    }
}
