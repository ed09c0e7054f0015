/*
 * Builds a sign query from the current member and corp ids, sends it through InterfaceService with
 * code 14002 on the calling thread, and hands the raw reply to the activity's signHandler as
 * Message.obj.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.os.Message;

import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.QuerySignReqBody;
import com.calnolor.jttxl.LoginUtil;

class QuerySignRunnable implements Runnable {
    WorkGridActivity activity;

    @Override
    public void run() {
        QuerySignReqBody body = new QuerySignReqBody();
        body.setUserId(LoginUtil.getCurrentMemberId());
        body.setCorpId(LoginUtil.getEnterpriseCorpId());
        String result = InterfaceService.getListener().query(
                "14002", body);
        Message msg = new Message();
        msg.obj = result;
        activity.signHandler.sendMessage(msg);
    }
}
