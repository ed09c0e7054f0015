/*
 * Wraps the MediaStore image thumbnail lookup in a static helper, marked for API 7, that returns a
 * stored image's thumbnail by its id, kind and decode options.
 */
package com.calnolor.jttxl.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class MethodsCompat {
    /**
     * 获取缩略图
     */
    @TargetApi(7)
    public static Bitmap getImageThumbnail(ContentResolver cr,
            long originalId, int kind, BitmapFactory.Options options) {
        return MediaStore.Images.Thumbnails.getThumbnail(cr, originalId, kind,
                options);
    }
}
