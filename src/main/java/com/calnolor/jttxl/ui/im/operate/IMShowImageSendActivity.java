/*
 * Previews a photo whose path arrives in "theThumbnail", lets the user rotate it in 90-degree
 * steps, and returns it to the caller. On open it decodes the file with
 * `Constant.ImageValue.createRgb565Options()` and shows it at the screen size less a margin. It
 * also writes a smaller copy through `ThumbnailUtils.savePic_2` and keeps that copy's bytes in
 * `tempBytes`. Send returns `RESULT_OK` with the original path, the smaller copy's path and its
 * bytes. The edit layout and the back key both delete the two files and finish without setting a
 * result. On API levels above 9 the thread policy is set to `permitAll`.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;

import java.io.File;

/**
 * [Description:] 图片详情页面
 */
@SuppressLint("NewApi")
public class IMShowImageSendActivity extends BaseActivity {

    private ImageView imageView;
    private LinearLayout editLayout;
    TextView sendButton;
    ImageView rotateButton;
    boolean isChoice;
    String pathPlaceholder = "";
    int screenWidth = 0; // 屏幕宽
    int screenHeight = 0; // 屏幕高
    String thumbnailPath = ""; // 原始图片地址
    String tempPath = ""; // 比原始图片小的尺寸
    byte[] tempBytes = new byte[] {}; // 拍摄照片的byte数据
    Bitmap bitmap = null; // 原始图片
    String currentNum = ""; // 记录的索引

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 取得屏宽和高
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read before `super.onCreate`; `initView` uses it to size the image view.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_show_image_send);
        // The decoding, saving and file reads in `initView` and `rotateBitmap` run on the main
        // thread under this policy.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        thumbnailPath = intent.getStringExtra("theThumbnail");
        currentNum = intent.getStringExtra("currentNum");
        isChoice = intent.getBooleanExtra("isChoice", false);
        imageView = (ImageView) findViewById(R.id.iv_image);

        sendButton = (TextView) findViewById(R.id.video_recorder_send);
        rotateButton = (ImageView) findViewById(R.id.iv_rotating);
        editLayout = (LinearLayout) findViewById(R.id.btn_edit);

        bitmap = ImageUtils.getBitmap(thumbnailPath, Constant.ImageValue.createRgb565Options()); // 原始图片

        // An empty path finishes the page. `finish()` does not return, but no listeners are
        // attached in this branch.
        if (thumbnailPath.equals("")) {
            finish();
        } else {

            imageView.setImageBitmap(bitmap);
            // Leaves a 40-pixel horizontal and 80-pixel vertical margin. For example, a 1080x1920
            // screen gives a 1040x1840 view.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth - 40, screenHeight - 80)); // 添加显示出来的
            // 保存中等图保存
            tempPath = (ThumbnailUtils.savePic_2(thumbnailPath)); // 获取小图
            if (new File(tempPath).exists()){
                tempBytes = FileUtils.readFileToBytes(new File(tempPath));
            }

            editLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling deletes both the file at `thumbnailPath` and the smaller copy
                    // before closing.
                    File file = new File(thumbnailPath);
                    File temp = new File(tempPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    if (temp.exists()) {
                        temp.delete();
                    }
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The caller receives the three extras "theThumbnail", "theTemps" (bytes) and
                    // "theTemp" (path).
                    Intent intent = new Intent();
                    intent.putExtra("theThumbnail", thumbnailPath);
                    intent.putExtra("theTemps", tempBytes);
                    intent.putExtra("theTemp", tempPath);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out); // finish 退出激活的当前活动界面
                }
            });

            rotateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap rotates the current bitmap by 90 more degrees, so four taps bring
                    // it back to its starting orientation.
                    bitmap = rotateBitmap(90);
                }
            });

        }

    }

    // 旋转图片
    private Bitmap rotateBitmap(int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Uses the full bitmap with filtering on. A 90-degree turn swaps the output dimensions, so
        // a 400x300 image becomes 300x400.
        Bitmap rb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(rb);
        // Saves the rotated bitmap over the file at thumbnailPath.
        ImageUtils.save(rb, thumbnailPath, Bitmap.CompressFormat.PNG);
        // The smaller copy is rebuilt from thumbnailPath and tempBytes is reread from it.
        tempPath = (ThumbnailUtils.savePic_2(thumbnailPath)); // 获取小图
        // As in `initView`, `tempBytes` keeps its previous contents when the smaller copy is
        // missing.
        if (new File(tempPath).exists()){
            tempBytes = FileUtils.readFileToBytes(new File(tempPath));
        }
        return rb;
    }

    /** 返回按钮监听 **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backConsumed = false;
        // The back key does the same cleanup as the edit layout: both image files are deleted
        // before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            File file = new File(thumbnailPath); // 原始图片
            File temp = new File(tempPath); // 压缩图片
            if (file.exists()) {
                file.delete();
            }
            if (temp.exists()) {
                temp.delete();
            }

            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            backConsumed = true;
        }
        return backConsumed;
    }
}
