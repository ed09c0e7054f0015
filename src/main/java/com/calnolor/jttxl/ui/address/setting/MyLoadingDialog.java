/*
 * Shows a dialog with a line of text and a spinning image. The constructor inflates the layout and
 * keeps both views. Each window focus change writes message into the text view and restarts the
 * spinner's frame animation.
 */
package com.calnolor.jttxl.ui.address.setting;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class MyLoadingDialog extends Dialog{
    private TextView messageView;
    private ImageView spinnerView;
    String message;
    
    /**
     * Shows the message and starts the spinner animation when the window focus changes.
     * @param hasFocus Whether focus is on.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        messageView.setText(message);
        //只有在这个方法中，开始动的图片才能跟随着启动，否则会不跟着启动
        spinnerView.setBackgroundResource(R.drawable.spinner_small);
        // The cast succeeds only if spinner_small is a frame-animation drawable; any other type
        // throws ClassCastException here.
        AnimationDrawable spinner = (AnimationDrawable) spinnerView.getBackground();
        spinner.start();

        super.onWindowFocusChanged(hasFocus);
    }

    protected MyLoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.activity_wait_dialog);
        messageView = (TextView) findViewById(R.id.txt_desc);
        spinnerView = (ImageView) findViewById(R.id.welcomeLoading);
    }
}
