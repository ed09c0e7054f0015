/*
 * Refreshes a cached splash image on a background AsyncTask. refreshSplashCache reads a serialized
 * SplashPic record from the app's files directory, named splash plus cacheSuffix. If there is no
 * record, its key differs from this task's key, or the image under SPLASH_DIR/folderName is
 * missing, it downloads the image with saveSplashPic and writes a new record. The static helpers
 * wrap file streams in buffered Java object serialization streams and can be used on their own.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.ui.im.workplatform.dao.SplashPic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class UpdateBgTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Both paths are computed once, when the class is loaded, from the external storage root.
     */
    public static final String SPLASH_PIC_PATH = Environment.getExternalStorageDirectory().toString() + "/splash/" + "splash_pic.jpg";
    public static final String SPLASH_DIR = Environment.getExternalStorageDirectory().toString() + "/splash";
    private String picUrl, key, folderName, cacheSuffix;
    private Context context;

    public UpdateBgTask(String key, String picUrl, Context context, String folderName, String cacheSuffix) {
        this.key = key;
        this.picUrl = picUrl;
        this.context = context;
        this.folderName = folderName;
        this.cacheSuffix = cacheSuffix;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return refreshSplashCache(params);
    }

    protected Boolean refreshSplashCache(Void... params) {
        try {
            SplashPic pic = (SplashPic) readObjectFromFile(context.getFilesDir() + "/splash" + cacheSuffix);
            if (pic != null) {
                // A stored record is replaced only when its key differs or the image file has
                // gone; otherwise nothing is downloaded.
                if (!pic.getKey().equals(key) || !new File(SPLASH_DIR + "/" + folderName + "/splash_pic.jpg").exists()) {
                    SplashPic splashPic = new SplashPic(SPLASH_PIC_PATH, picUrl);
                    // The image is fetched before the record is written, so an exception from
                    // saveSplashPic skips the write and is caught below.
                    saveSplashPic(key, folderName);
                    writeObjectToFile(splashPic, context.getFilesDir() + "/splash" + cacheSuffix);
                }
            } else {
                SplashPic splashPic = new SplashPic(SPLASH_PIC_PATH, picUrl);
                saveSplashPic(key, folderName);
                writeObjectToFile(splashPic, context.getFilesDir() + "/splash" + cacheSuffix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception is printed, and the task finishes with null rather than a Boolean value.
        return null;
    }

    /**
     * 写入Java序列化对象到文件
     *
     * @param obj 序列化对象
     */
    public static void writeObjectToFile(Object obj, String file) throws IOException {
        writeObject(obj, new FileOutputStream(file));
    }

    /**
     * 写入Java序列化对象
     *
     * @param obj 序列化对象
     */
    public static void writeObject(Object obj, OutputStream os) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(toBufferedOutput(os));
        out.writeObject(obj);
        // Closing the object stream also flushes the buffer and closes the file stream it wraps.
        out.close();
    }

    /**
     * 级联转化为BufferedOutputStream以提高写入效率
     */
    public static OutputStream toBufferedOutput(OutputStream os) {
        // A stream that is already buffered is returned as it is, avoiding a second buffer layer.
        return (os instanceof BufferedOutputStream) ? os : new BufferedOutputStream(os);
    }

    /**
     * 读取Java序列化对象
     */
    public static Object readObject(InputStream is) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(toBufferedInput(is));
        Object obj = in.readObject();
        in.close();
        return obj;
    }

    /**
     * 级联转化为BufferedInputStream以提高读取效率
     */
    public static InputStream toBufferedInput(InputStream is) {
        return (is instanceof BufferedInputStream) ? is : new BufferedInputStream(is);
    }

    /**
     * 读取Java序列化对象
     */
    public static Object readObjectFromFile(String file) throws IOException, ClassNotFoundException {
        File f = new File(file);
        // A missing file yields null instead of an exception, which refreshSplashCache treats as
        // no record.
        return fileExists(f) ? readObject(new FileInputStream(file)) : null;
    }

    public static boolean fileExists(File file) {
        return null != file && file.exists();
    }

    public static boolean saveSplashPic(String url, String folderName) {
        String savePath = SPLASH_DIR + "/" + folderName + "/" + "splash_pic.jpg";
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
        if (bitmap == null) {
            // Retries once when the first synchronous load returns no bitmap.
            bitmap = ImageLoader.getInstance().loadImageSync(url);
        }
        // The bitmap is saved with PNG compression at SPLASH_DIR/folderName/splash_pic.jpg.
        return ImageUtils.save(bitmap, savePath, Bitmap.CompressFormat.PNG);
    }
}
