package com.rennodor.votelibrary.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框：宿主应用统一的提示框（com.calnolor.jttxl.ui.dialog.MyAlertDialog），另可设点外部是否关闭
 */
public class MyAlertDialog {

    public static class Builder extends com.calnolor.jttxl.ui.dialog.MyAlertDialog.Builder {

        private boolean canceledOnTouchOutside = false;
        /**
         * Tells "never set" apart from "set to false", so the parent's default stays unless the
         * setter was called.
         */
        private boolean hasCanceledOnTouchOutside = false;

        public Builder(Context context) {
            super(context);
        }

        /**
         * 点对话框外部是否关闭，create时生效
         */
        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            this.hasCanceledOnTouchOutside = true;
            return this;
        }

        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            // Applied only here, so calling the setter after create does not affect that dialog.
            if (hasCanceledOnTouchOutside) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            return dialog;
        }
    }
}
