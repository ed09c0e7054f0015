/*
 * Runnable that WatermarkedPhotoHandler posts to the main handler once the watermark is drawn. It
 * runs finishPhotoCapture with the saved arguments and logs any failure.
 */
package com.jalvilio;

import android.content.Context;

import com.jalvilio.sys.BasicWebViewActivity;
import com.jalvilio.sys.util.Globals;

import java.util.Map;

final class PhotoFinishTask implements Runnable{

    private final Context context;
    private final BasicWebViewActivity activity;
    private final Map         params;
    private final int         quality;
    /**
     * True when state came from the database, which selects the page-reload path in
     * finishPhotoCapture.
     */
    private final boolean     fromDatabase;

    PhotoFinishTask(WatermarkedPhotoHandler handler, Context context,
            BasicWebViewActivity activity, Map params, int quality, boolean fromDatabase) {
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.quality = quality;
        this.fromDatabase = fromDatabase;
    }

    @Override
    public final void run() {
        try {
            CameraPlugin.finishPhotoCapture(this.context, this.activity, this.params, this.quality,
                                            this.fromDatabase);
        }
        catch (Exception e) {
            Globals.logError("图片水印", e, this.context);
        }
    }
}
