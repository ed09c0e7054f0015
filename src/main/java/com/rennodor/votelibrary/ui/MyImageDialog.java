package com.rennodor.votelibrary.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rennodor.votelibrary.R;

/**
 * 查看选项大图的对话框：在(x, y)处显示图片，点图片关闭
 */
public class MyImageDialog extends Dialog {

    public MyImageDialog(Context context, int theme, int x, int y, String picUrl) {
        super(context, theme);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(context).load(picUrl).placeholder(R.drawable.im_pic_load).error(R.drawable.im_pic_fail).into(imageView);
        // Tapping the image dismisses the dialog; a touch outside cancels it through
        // setCanceledOnTouchOutside below.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window window = getWindow();
        // A transparent window background means only the image shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        // x and y are offsets relative to the window gravity, not absolute screen coordinates.
        lp.x = x;
        lp.y = y;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }
}
