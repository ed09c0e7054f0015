/*
 * Shows a custom-layout toast through one shared instance. makeText cancels any toast still
 * showing, builds a fresh one from R.layout.toast_xml and stores the text and duration. show fills
 * toastContentTextView and displays it. Because the instance is shared, a later makeText before
 * show replaces the earlier text.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class Toast {

    /**
     * 0 and 1 match the platform's LENGTH_SHORT and LENGTH_LONG values, which setDuration expects.
     */
    public static int DURATION_SHORT = 0;
    public static int DURATION_LONG = 1;

    private static Toast instance = null;

    private android.widget.Toast toast = null;

    private String text = null;

    private int duration = DURATION_SHORT;

    public static Toast makeText(Context context, String text, int duration) {
        if (instance == null) {
            instance = new Toast();
        }
        instance.text = text;
        instance.duration = duration;

        if (instance.toast != null) {
            // Cancelling first means only the newest message stays on screen.
            instance.toast.cancel();
        }

        instance.toast = new android.widget.Toast(context);

        instance.initView(context);
        return instance;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast_xml, null);

        toast = new android.widget.Toast(context);
        toast.setView(v);
    }

    public void show() {
        display(text, duration);
    }

    private void display(String text, int duration) {
        toast.setDuration(duration);
        View view = toast.getView();
        TextView textview = (TextView) view.findViewById(R.id.toastContentTextView);
        textview.setText(text);
        toast.show();
    }
}
