package com.rennodor.anhui.huiyilibrary.voicenotice.util;

import android.content.Context;

/**
 * 提示框：与宿主应用统一的提示框（com.calnolor.jttxl.ui.dialog.MyAlertDialog）相同
 */
public class MyAlertDialog {

    /**
     * Adds nothing; all behaviour comes from the parent builder.
     */
    public static class Builder extends com.calnolor.jttxl.ui.dialog.MyAlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
