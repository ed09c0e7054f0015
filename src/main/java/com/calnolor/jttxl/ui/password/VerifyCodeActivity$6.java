package com.calnolor.jttxl.ui.password;

import android.content.DialogInterface;

// 点击后关闭验证码界面
class VerifyCodeActivity$6 implements DialogInterface.OnClickListener {

    /**
     * Set by the caller before the listener is used; a null activity makes onClick throw.
     */
    VerifyCodeActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
