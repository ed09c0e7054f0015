package com.calnolor.jttxl.ui.setting;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.service.IMService;

import java.io.File;

/**
 * Wipes the logged-in member's local data: messages, unread counts and the whole user root folder,
 * then reports success through the activity handler.
 */
class AboutActivity$5 implements Runnable
{
    AboutActivity activity;

    @Override
    public void run()
    {
        // Clears the current user's messages, unread counts and local files
        activity.messageManager.deleteByLogin(LoginUtil.getMemberId(activity.ctx), activity.ctx);
        IMService.clearAllUnread(activity);
        activity.deleteRecursively(new File(Constant.getUserRootPath()));
        // The dialog is closed before sendEmptyMessage(1), so the "delete succeeded" toast appears
        // after the dialog is gone.
        activity.loadingDialog.dismiss();
        activity.loadingDialog.cancel();
        // what 1 makes the handler show the success toast; it is sent whether or not the deletions
        // actually succeeded.
        activity.handler.sendEmptyMessage(1);
    }
}
