/*
 * Handler that forwards the bitmap in Message.obj to an onImageLoaderListenerNext, together with
 * its stored url and list position.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

class ImageResultHandler extends Handler {
    ImageDownLoader.onImageLoaderListenerNext listener;

    String url;

    int position;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        listener.onImageLoaded(position, (Bitmap) msg.obj, url);
    }
}
