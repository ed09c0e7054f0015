/*
 * Builds a full-screen popup that previews an image and offers a button to take a new photo.
 * initFlagImageWindow must be called first: it stores the activity, image source and output path,
 * inflates the layout and wires the views, and the caller shows the returned window. A source
 * containing "http" is loaded with Glide; any other source is decoded as base64 into a bitmap.
 * Taking a photo dismisses the popup and starts the camera for a result, which reaches the
 * activity's onActivityResult under request code 10005.
 */
package com.bramero.library_tbs.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.io.File;

/**
 * 图片展示弹窗，支持网络图片和base64图片
 */
public class FlagImageWindow {
    {
        // The instance initializer assigns the final request code before any method runs, so every
        // read sees 10005.
        CHOOSE_IMAGE_WITH_FLAG = 10005;
    }

    private Activity activity;
    private PopupWindow popupWindow;


    private String IMAGE_PATH = "";
    private String IMAGE_SOURCE = "";
    private ImageView photo_source;
    private final int CHOOSE_IMAGE_WITH_FLAG;

    public PopupWindow initFlagImageWindow(Activity act, String resIds, String path) {
        this.activity = act;
        IMAGE_SOURCE = resIds;
        IMAGE_PATH = path;
        LinearLayout popView = (LinearLayout) LayoutInflater.from(act).inflate(R.layout.flag_image_window, null);
        this.popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setTouchable(true);
        // An opaque white background is set along with outside-touchable, which lets touches
        // outside the popup dismiss it.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        this.popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
        this.popupWindow.update();
        initView(popView);
        return this.popupWindow;
    }

    private void initView(View popView) {


        popView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                // The camera writes the picture to the file at IMAGE_PATH instead of returning it
                // in the result.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(IMAGE_PATH)));
                activity.startActivityForResult(intent, CHOOSE_IMAGE_WITH_FLAG);
            }
        });
        photo_source = (ImageView) popView.findViewById(R.id.photo_source);
        if (WebStringUtils.isNotEmpty(IMAGE_SOURCE)) {
            // The contains check already covers startsWith, so any source with "http" anywhere in
            // it is treated as a URL.
            if (IMAGE_SOURCE.startsWith("http") || IMAGE_SOURCE.contains("http")) {
                Glide.with(activity).load(IMAGE_SOURCE).into(photo_source);
            } else {
                // Base64.decode throws IllegalArgumentException on malformed input, and it is not
                // caught here. If decodeByteArray cannot read the bytes, it returns null and the
                // view is left empty.
                byte[] input = Base64.decode(IMAGE_SOURCE, Base64.DEFAULT);
                if (input != null && input.length != 0) {
                    Bitmap bit = BitmapFactory.decodeByteArray(input, 0, input.length);
                    photo_source.setImageBitmap(bit);
                }
            }
        }

        // Tapping anywhere on the container closes the preview.
        popView.findViewById(R.id.flag_image_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
