/*
 * Shows toasts with R.layout.toast through the single enum constant BUILDER, which holds one
 * inflated view, text view and Toast shared by all callers. Constructing ToastUtils runs init and
 * must happen before any showToast, since the view fields stay null until then. Each construction
 * replaces them with views from the newer context.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class ToastUtils {

    public enum ToastMsg{
        BUILDER;
        private android.widget.Toast toast;
        private TextView tv;
        private View view;
        private void init(Context context){
            view = LayoutInflater.from(context).inflate(R.layout.toast,null);
            tv = (TextView) view.findViewById(R.id.tv_toast);
            toast = new android.widget.Toast(context);
            toast.setView(view);
        }

        public void showToast(CharSequence message, int duration){
            // Empty text is skipped; text toasts show centred, offset 40 px down.
            if (message.length()==0){
                return;
            }
            tv.setText(message);
            toast.setDuration(duration);
            toast.setGravity(Gravity.CENTER, 0, 40);
            toast.show();
        }

        public void showToast(int message,int duration){
            // A resource id of 0 is skipped; resource toasts sit at the bottom centre.
            if (message==0){
                return;
            }
            tv.setText(message);
            toast.setDuration(duration);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
            toast.show();
        }
    }

    public ToastUtils(Context context) {
        ToastMsg.BUILDER.init(context);
    }

    public void show(String message) {
        ToastMsg.BUILDER.showToast(message, android.widget.Toast.LENGTH_SHORT);
    }

}
