/*
 * Location callback used by onPhotoTaken when a "wartermark" template is set. On a fix it fills
 * the template, draws it onto the photo at CameraPlugin.mediaPath, and posts PhotoFinishTask to
 * send and record the result. On error it finishes the capture directly, without a watermark. The
 * other fields are carried unchanged into finishPhotoCapture.
 */
package com.jalvilio;

import android.content.Context;

import com.jalvilio.sys.BasicWebViewActivity;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

final class WatermarkedPhotoHandler implements LocationCallback2 {

    private final Context context;
    private final String watermark;
    private final BasicWebViewActivity activity;
    private final Map         params;
    private final int         quality;
    private final boolean     fromDatabase;

    WatermarkedPhotoHandler(String watermark, Context context,
                            BasicWebViewActivity activity, Map params, int quality,
                            boolean fromDatabase) {
        this.watermark = watermark;
        this.context = context;
        this.activity = activity;
        this.params = params;
        this.quality = quality;
        this.fromDatabase = fromDatabase;
    }

    @Override
    public final void onLocation(JSONObject location) {
        try {
            // #pzsj# becomes the current time in yyyy-MM-dd HH:mm:ss form.
            final String wm = this.watermark.replaceAll("#pzsj#",
                                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                                                .format(CommonUtil.currentTimestamp()));
            String pzdd;
            // #pzdd# takes the "dz" address from the location, or a fixed failure text when that
            // key is missing.
            if (location.has("dz"))
                pzdd = wm.replaceAll("#pzdd#", location.getString("dz"));
            else
                pzdd = wm.replaceAll("#pzdd#", "获取地址失败");
            CommonUtil.addWatermark(CameraPlugin.mediaPath, pzdd, this.context);
            // Posted to the main handler because finishPhotoCapture can call webView.loadUrl.
            CoreService.mainHandler.post(new PhotoFinishTask(this, this.context, this.activity, params,
                    this.quality, fromDatabase));
        }
        catch (Exception e) {
            Globals.logError("图片水印", e, this.context);
        }
    }

    @Override
    public final void onError() {
        try {
            CameraPlugin.finishPhotoCapture(this.context, this.activity, this.params, this.quality, this.fromDatabase);
        }
        catch (Exception e) {
            Globals.logError("图片水印", e, this.context);
        }
    }
}
