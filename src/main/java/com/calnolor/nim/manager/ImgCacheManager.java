/*
 * Configures and initializes the process-wide Universal Image Loader singleton, and provides its
 * default display options. It also resolves a gallery pick Intent to a filesystem path through
 * MediaStore. A ImgCacheManager must be constructed before getImageLoader is used to display
 * images, because the constructor is what calls init on the shared loader.
 */
package com.calnolor.nim.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;

public class ImgCacheManager {

    Context context;
    ImageLoaderConfiguration config;

    public ImgCacheManager(Context context) {
        this.context = context;
        // Loader threads run at priority NORM_PRIORITY - 2, which is 3, so image work yields to
        // the UI. With LIFO, the most recently requested images load first. Disk cache files are
        // named by an MD5 hash of the image URI.
        config = new ImageLoaderConfiguration.Builder(this.context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheExtraOptions(540, 960)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDisplayOptions())
                .memoryCacheSize(10240)
                .memoryCacheSizePercentage(65)
                .discCacheFileCount(200)
                .threadPoolSize(5)
                .build();

        // init configures the shared ImageLoader, so the config built here applies to every caller
        // of getImageLoader.
        ImageLoader.getInstance().init(config);
        L.disableLogging();
    }


    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Returns null when the Intent has no data Uri or the query finds no row. Otherwise it returns
     * the "_data" column of the first matching row.
     */
    public static String getImagePath(Context context, Intent intent) {
        String imagePath = null;
        Uri uri = intent.getData();
        if (null != uri) {
            String url = uri.toString();
            String img_path = url;
            String[] filePathColumn = {"_data"};
            Cursor cursor;
            // Document-provider URIs carry "type:id" in their last segment, sometimes
            // percent-encoded. For example, ".../document/image%3A42" becomes "image:42", which
            // gives id "42", and that id is looked up in external images.
            if (url.contains("com.android.providers.media.documents")) {
                String id = null;
                if (!TextUtils.isEmpty(img_path)) {
                    String wholeID = img_path
                            .substring(img_path.lastIndexOf("/") + 1);
                    if (wholeID.contains("%3A")) {
                        wholeID = wholeID.replace("%3A", ":");
                    }
                    id = wholeID.split(":")[1];// 解析出id
                }
                String sel = MediaStore.Images.Media._ID + "=?";
                cursor = context
                        .getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                filePathColumn, sel, new String[]{id}, null);
            } else {
                // Other URIs are queried directly for their "_data" column.
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            }
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Images are cached in memory and on disk. RGB_565 uses 2 bytes per pixel instead of 4, and
     * IN_SAMPLE_INT decodes images scaled down by an integer factor to save memory.
     */
    public static DisplayImageOptions getDisplayOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        return options;
    }
}
