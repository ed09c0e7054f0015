/*
 * Shows a text message in a custom layout through one Toast kept per ToastUtils instance. The
 * Toast is created on first use, centered with a 70dp vertical offset and a long duration. Later
 * calls inflate a fresh layout and swap it in before showing.
 */
package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;

public class ToastUtils {

    private Toast toast = null;

    public void showToast(String content, Context ctx) {
        View layout = LayoutInflater.from(ctx).inflate(
                R.layout.book_reading_seekbar_toast, null);
        TextView mToastChapterName = (TextView) layout
                .findViewById(R.id.chapterName);
        mToastChapterName.setText(content);
        // Reusing the one Toast means each new message replaces the view on the same Toast object.
        if (toast == null) {
            toast = new Toast(ctx);
            toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0,
                    dip2px(ctx, 70));
            toast.setDuration(Toast.LENGTH_LONG);
        }
        if (toast.getView() != null) {
            ViewParent viewParent = toast.getView().getParent();
        }
        toast.setView(layout);
        toast.show();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
