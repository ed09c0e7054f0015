/*
 * Once an invite code request finishes, dismisses ShareUtil's loading dialog and opens the SMS
 * composer for the stored contacts. On success it first stores the returned code; on failure the
 * message uses whatever inviteCode was set earlier.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import android.app.Activity;

import com.calnolor.jttxl.netty.util.ChatUtil;

import java.util.List;

final class InviteCodeCallback implements ChatUtil.ResultCallback {
    Activity activity;
    List list;

    @Override
    public void onSuccess(String result) {
        ShareUtil.loadingDialog.dismiss();
        ShareUtil.inviteCode = result;
        ShareUtil.sendInviteSms(activity, list);
    }

    @Override
    public void onFailure(int errCode, String msg) {
        ShareUtil.loadingDialog.dismiss();
        ShareUtil.sendInviteSms(activity, list);
    }
}
