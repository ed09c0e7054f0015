/*
 * Builds the full-screen picture view for one chat image inside an IMShowImageActivity: it
 * inflates its layout into itself and shows the image from a local file, a base64 payload or a
 * download. showImage chooses the source. downloadImage streams a file into cameraDir on an
 * AsyncTask and reports back through handler messages, which switch the loading and image views on
 * the UI thread. Once an image is shown, a tap closes the activity and a long press opens a save
 * dialog; saveImage then writes into Constant.externalPicturePath and posts message 5 or 6. The
 * bitmap field holds the last decoded image and is shared by display, rotation and saving.
 */
package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.operate.IMShowImageActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 聊天内容通用布局及事件监听
 */
@SuppressLint("ViewConstructor")
public class CommonIMLayout extends RelativeLayout {
    private RelativeLayout rootLayout, loadingLayout;
    private ProgressBar loadProgress;
    private ImageView imageView, tempImage;
    private ProgressBar downloadProgress;
    private TextView progressText;
    private TextView failText;
    private DisplayImageOptions displayOptions;

    /**
     * Owner activity, used to close the screen, show toasts and send the media-scan broadcast.
     */
    IMShowImageActivity activity = null;
    /**
     * Replaced by each decode and rotation; saveImage writes this in preference to copying the
     * source file.
     */
    Bitmap bitmap = null;

    String imagePath = "";
    /**
     * Downloads and the cached lookup in showImage use this directory, naming each file by the
     * text after the last "/" of its path.
     */
    String cameraDir = Constant.getUserRootPath() + ".Camera/";
    /**
     * Message codes: 1 progress, 2 download saved (obj is the path), 3 download failed, 4 rotate
     * by 90 degrees, 5 image saved (obj is the target path), 6 nothing to save.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新进度
                case 1:
                    // A progress update means the download is running, so any failure text is
                    // hidden.
                    failText.setVisibility(View.GONE);
                    downloadProgress.setProgress(downloadPercent);
                    progressText.setText(downloadPercent + "%");
                    break;
                // 文件下载完毕
                case 2:
                    loadProgress.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    failText.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    final String path = msg.obj.toString();
                    // The path arrives as msg.obj from downloadImage and is also captured for the
                    // long-press save.
                    bitmap = ImageUtils.getBitmap(path,
                            Constant.ImageValue.createRgb565Options(), 1572864L);

                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_in,
                                    R.anim.push_out);
                        }
                    });

                    imageView
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    // Returning true consumes the long press, so no normal
                                    // click is delivered afterwards.
                                    showSaveDialog(path);
                                    return true;
                                }
                            });
                    break;
                // 图片下载失败
                case 3:
                    // Only the spinner is hidden; the loading layout and its preview stay visible.
                    loadProgress.setVisibility(View.GONE);
                    break;
                // 旋转图片
                case 4:
                    // Needs bitmap to be set, because rotateBitmap reads its width and height.
                    bitmap = rotateBitmap(90);
                    // Keeps the rotated bitmap in the ACache under the "bitmapTemp" key.
                    cache.put("bitmapTemp", bitmap);
                    break;
                case 5:
                    Toast.makeText(activity, "图片已保存到" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    //存放在图库中
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scan broadcast lets the media library pick up the new file so that
                    // galleries list it.
                    intent.setData(Uri.fromFile(new File(msg.obj.toString())));
                    activity.sendBroadcast(intent);
                    break;
                case 6:
                    Toast.makeText(activity, "图片不存在", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    ACache cache;

    public CommonIMLayout(IMShowImageActivity activity) {
        super(activity);
        this.activity = activity;
        // A single ACache obtained from the activity context, used by the rotate message.
        cache = ACache.get(activity);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The views must be looked up here before showImage or any handler message uses them.
        initLayout(activity);
    }

    private void initLayout(Context context) {
        LayoutParams lParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

            // Inflated without a parent, so the root gets explicit MATCH_PARENT params when it is
            // added below.
            rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                    R.layout.work_commonlayout_chat_1, null);
        addView(rootLayout, lParams);

        // findViewById on this layout searches the inflated children that were just added.
        imageView = (ImageView) findViewById(R.id.iv_image);
        loadingLayout = (RelativeLayout) findViewById(R.id.imageView2);
        tempImage = (ImageView) findViewById(R.id.iv_image_temp);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
        downloadProgress.setMax(100);
        loadProgress = (ProgressBar) findViewById(R.id.load_progressBar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        failText = (TextView) findViewById(R.id.load_fail);
    }

    /**
     * Rotates the current bitmap by degree into a new, filtered bitmap and shows it; for example,
     * a 400x300 image becomes 300x400 at 90 degrees.
     */
    private Bitmap rotateBitmap(int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(canvasBitmap);

        return canvasBitmap;
    }

    /**
     * 显示图片
     *
     * @param fileUrl 图片base64编码串或图片地址
     * @param base64Content 图片本地路径或下载Url
     */
    public void showImage(String fileUrl, final String base64Content) {
        // By the code, the second argument serves as the file path and the download URL, while the
        // first is tried as base64 data and, if that fails, used as the thumbnail URL.
        final String path = base64Content;
        File cacheImage = new File(path);
        // An existing local file is decoded and shown directly, with no download.
        if (cacheImage.exists()) {
            loadProgress.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

            bitmap = ImageUtils.getBitmap(path,
                    Constant.ImageValue.createRgb565Options(), 1572864L);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_in,
                            R.anim.push_out);
                }
            });

            imageView
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showSaveDialog(path);
                            return true;
                        }
                    });
        } else {
            // 文件不存在,则先解码并显示
            byte[] decodeBytes = null;
            try {
                // A decoding error is logged and leaves decodeBytes null, which selects the URL
                // branch below.
                decodeBytes = Base64.decode(fileUrl, Base64.NO_WRAP);
            } catch (Exception e) {
                // Base64解码异常
                LogFileUtil.getInstance().handleException(e);
            }

            if (decodeBytes == null) {
                loadingLayout.setVisibility(View.VISIBLE);
                // fileUrl is loaded into tempImage as a placeholder while the full file downloads
                // from path.
                ImageLoader.getInstance().displayImage(fileUrl, tempImage, displayOptions);
                downloadImage(path);
            } else {
                // The decoded bytes give an immediate preview in tempImage while the loading
                // layout stays up.
                imageView.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                bitmap = ImageUtils.getBitmap(decodeBytes, 0,
                        Constant.ImageValue.createRgb565Options());
                tempImage.setImageBitmap(bitmap);
                //直接从File中读图片
                String fileName = "";
                if (path != null && !(path.length() == 0)) {
                    // Uses the same naming as downloadImage, so a file it saved earlier is found
                    // here.
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                }
                File cacheFile = new File(cameraDir+fileName);

                // Reuses a file already downloaded into cameraDir instead of fetching it again.
                if(cacheFile.exists()){
                    loadProgress.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    final String path2 = cameraDir+fileName;
                    bitmap = ImageUtils.getBitmap(path2,
                            Constant.ImageValue.createRgb565Options(), 1572864L);
                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_in,
                                    R.anim.push_out);
                        }
                    });

                    imageView
                            .setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    showSaveDialog(path2);
                                    return true;
                                }
                            });
                }else{
                    // No cached copy exists, so the base64 preview stays up until message 2 or 3
                    // arrives.
                    downloadImage(path);
                }
            }
        }
    }

    public void showSaveDialog(String path) {
        // Splitting the single label on ";" yields a one-item list for the dialog.
        final String[] items = "保存图片"
                .split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this.activity);
        builder.setCancelable(true);
        final String finalPath = path;
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The action is chosen by label text, so a label changed in items must be changed
                // here too.
                if (items[i].equals("保存图片")) {
                    saveImage(finalPath);
                }
            }
        });
        builder.create().show();
    }

    /**
     * 保存图片
     *
     * @param bitmap 要保存的图片
     * @param path 目标文件
     */
    public static void saveBitmap(Bitmap bitmap, File path) {
        // Creates the public picture directory whether or not path lies inside it, removes any
        // existing target, then writes the bitmap as PNG; the quality of 100 has no effect because
        // PNG is lossless. Open and write errors are only printed.
        File f = new File(Constant.externalPicturePath);
        if (!f.exists()) {
            f.mkdirs();
        }

        if (path.exists()) {
            path.delete();
        }

        try {
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片
     */
    private void saveImage(String path) {
        // Example: "/x/.Camera/abc" gives "abc.jpg", and "abc.jpg" gives "abc.jpg.jpg".
        String fileName = "";
        if (path != null && !(path.length() == 0)) {
            fileName = path.substring(path.lastIndexOf("/") + 1);
            fileName = fileName + ".jpg";
        }

        File image = new File(path);
        // && binds tighter than ||, so this branch runs when path is non-empty or the file exists.
        if (path != null && !("".equals(path))||image.exists()) {
            // The decoded bitmap is preferred over the source file, so an image rotated through
            // message 4 is saved rotated.
            if (bitmap != null) {
                saveBitmap(bitmap, new File(Constant.externalPicturePath,
                        fileName));// 保存文件
            } else {
                try {
                    // Without a bitmap, the source file is copied byte for byte under the new
                    // name.
                    if (image.exists()) {
                        File newImage = new File(Constant.externalPicturePath,
                                fileName);
                        FileUtils.copyFile(image, newImage);// 保存文件
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Message 5 is posted so that the toast and the media scan run on the UI thread.
            Message message = new Message();
            message.what = 5;
            message.obj = Constant.externalPicturePath + fileName;
            handler.sendMessage(message);
        } else {
            // Message 6 shows a toast instead of saving.
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 值记录图片下载的百分比，是为了避免更新progressbar过于频繁
     */
    private int downloadPercent = 0;

    /**
     * 下载并保存文件
     */
    void downloadImage(final String url) {
        // Same download routine as the work-circle viewer, but it writes into cameraDir; progress
        // and results go through handler, and downloadPercent is written here and read on the UI
        // thread.
        new AsyncTask<Void, Integer, Void>() {
            protected Void doInBackground(Void... params) {
                String fileName = "";
                if (url != null && !(url.length() == 0)) {
                    fileName = url.substring(url.lastIndexOf("/") + 1);
                }

                File dir = new File(cameraDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                String filePath = cameraDir + fileName;
                // 输出的文件
                File file = new File(cameraDir, fileName);

                int bytesum = 0;
                int count = 0;
                try {
                    URL imageUrl = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) imageUrl
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();

                    FileOutputStream fos = new FileOutputStream(file);
                    // 输出到文件
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    // 输入流
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

                    // 缓存
                    byte[] hex = new byte[1024];
                    int len = -1;

                    // 读取数据
                    while ((len = bis.read(hex)) != -1) {
                        bos.write(hex, 0, len);

                        bytesum += len;
                        // Example: with a content length of 500000, after 25600 bytes count is
                        // 5.12, truncated to 5, which posts the first update.
                        count = (int) (((double) bytesum / length) * 100);

                        // 百分比增长至少5时才通知更新进度
                        if (count - downloadPercent >= 5) {
                            // Only a rise of at least 5 points posts message 1, so the progress
                            // bar is not updated on every read.
                            downloadPercent = count;
                            Message message = handler.obtainMessage(1,
                                    downloadPercent);
                            handler.sendMessage(message);
                        }
                    }

                    // Streams are closed before message 2 is sent, so the handler decodes a
                    // complete file.
                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    is.close();
                    bis.close();

                    conn.disconnect();

                    Message message = new Message();
                    message.what = 2;
                    message.obj = filePath;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Log.e("CommonLayout",
                            e.toString() + "图片下载及保存时出现异常！");

                    // Deletes a partly written file so that showImage does not later treat it as a
                    // cached download.
                    if(new File(cameraDir, fileName).exists()){
                        new File(cameraDir, fileName).delete();
                    }

                    // Message 3 only hides the spinner; the preview and the loading layout remain.
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }

                return null;
            }
        }.execute();
    }
}
