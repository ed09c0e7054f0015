/*
 * Glide target that rounds each loaded bitmap with ImageUtils.toRound and shows it in the
 * activity's workGridIv, ignoring a null bitmap; activity must be assigned before the load
 * completes.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rennodor.utils.ImageUtils;

class RoundIconTarget extends SimpleTarget<Bitmap> {
    WorkGridActivity activity;

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        showRoundIcon(resource, glideAnimation);
    }

    public void showRoundIcon(Bitmap albumArt, GlideAnimation<? super Bitmap> glideAnimation) {
        if (albumArt != null)
            activity.workGridIv.setImageBitmap(ImageUtils.toRound(albumArt));
    }
}
