/*
 * Shows a chat video message. A "#"-separated key from the launching intent loads the matching
 * chat record through the message manager, whose Base64 thumbnail is decoded into the picture
 * view. If a local copy exists it is used; otherwise the video is downloaded from the resolved URL
 * on a background task. That task reports percent progress and completion to the main-thread
 * handler, which stores the saved path as the record's content, persists it and swaps the progress
 * pie for the video view. Tapping the picture hands the content path to an external player, and
 * leaving always returns result code 19999.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 视频播放界面
 */
public class IMShowVideoActivity extends BaseActivity {
    ACache cache;
    ChatEntity chatEntity;
    private LinearLayout editLayout;
    String videoUrl = "";
    ImageView videoPicView;
    String activityName = "";
    /**
     * Typed as Object and assigned a MessageManager only when activityName is empty or names one
     * of the two chat screens; every use casts it under that same condition.
     */
    Object messageManager;//消息操作类

    /**
     * 消息更新
     */
    Handler handler = new Handler() {

        // Runs on the main thread. For what 1 it redraws the pie from the shared progress field,
        // not from msg.obj. For what 2, obj carries the saved file path.
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The download thread writes progress before sending this message, so the
                    // value read here is at least as new as the message.
                    progressView.setProgress(progress);//更改进度
                    break;
                case 2: {//下载完毕
                    if (chatEntity != null) { // 本地视频文件存储路径
                        // Content then holds the local path, which the picture click later opens
                        // as a file.
                        chatEntity.setContent(msg.obj.toString());
                        saveMessage();
                    }
                    String imgUrl = chatEntity.getAudioInfo();
                    if (imgUrl != null) {
                        try {
                            //解码
                            byte[] outP = Base64.decode(imgUrl, Base64.NO_WRAP);
                            // An empty decode result is skipped, and decode or bitmap errors are
                            // swallowed, so a bad thumbnail leaves the current picture in place.
                            if (outP != null && outP.length != 0) {
                                //设置视频图片
                                videoPicView.setImageBitmap(ImageUtils.getBitmap(outP, 0, Constant.ImageValue.getDefaultValue()));
                            }

                        } catch (Exception e) {
                        }
                    }

                    // Hiding the pie and showing the video view only happens here, so a failed
                    // download leaves the pie on screen.
                    progressView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);//切换到显示播放视频界面
                }

                break;
                default:
                    break;
            }
        }
    };
    private ImageView videoView;
    private ProgressPieView progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cache = ACache.get(this);
        setContentView(R.layout.im_show_video);
        // On API levels above 9 this thread policy permits everything, so disk and network calls
        // on the UI thread are not flagged.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The same three-way check on activityName is repeated in loadVideoInfo and saveMessage;
        // all three must stay in step with this one.
        activityName = getIntent().getStringExtra("activityName");
        if (StringUtils.isEmpty(activityName)
                || activityName.equals(IMDetailActivity.class.getName())
                || activityName.equals(ServiceNoIMActivity.class.getName())) {
            messageManager = MessageManager.getInstance(this);
        }

        // initViews must come first, because loadVideoInfo writes into videoPicView, progressView
        // and videoView.
        initViews();
        loadVideoInfo();
    }

    private void loadVideoInfo() {
        // The key must have at least three "#" parts with a numeric third, e.g. "a#b#3" gives ids
        // "a", "b" and int 3; fewer parts or a non-number throws.
        String choiceInfo = getIntent().getStringExtra("choice_info");
        if (choiceInfo != null && !"".equals(choiceInfo)) {
            String[] stirng = choiceInfo.split("#");
            // chatEntity is only loaded when the activity was opened from IMDetailActivity or
            // ServiceNoIMActivity, or with no activityName at all. From any other caller it stays
            // null, and the getReserve2 call below throws.
            if (StringUtils.isEmpty(activityName)
                    || activityName.equals(IMDetailActivity.class.getName())
                    || activityName.equals(ServiceNoIMActivity.class.getName())) {
                chatEntity = ((MessageManager) messageManager).getChatEntity(
                        stirng[0], stirng[1],
                        new Integer(stirng[2]).intValue());
            }

            // videoUrl is set only when reserve2 is non-empty and reserve1 equals "200"; otherwise
            // it stays "" and the download below fails inside its catch.
            if (StringUtils.isNotEmpty(chatEntity.getReserve2()) && chatEntity.getReserve1().equals("200")) {
                videoUrl = URLConnect.resolveUrl(chatEntity.getReserve2());
            }
            String imgUrl = chatEntity.getAudioInfo();
            if (imgUrl != null) {
                try {
                    //解码base 64
                    byte[] outP = Base64.decode(imgUrl, Base64.NO_WRAP);
                    if (outP != null && outP.length != 0) {
                        //设置视频图片
                        videoPicView.setImageBitmap(ImageUtils.getBitmap(outP, 0, Constant.ImageValue.getDefaultValue()));
                    }

                } catch (Exception e) {

                }
            }


            // Only the file name of the stored content is reused, e.g. content
            // "/sdcard/x/clip.mp4" becomes the root path plus ".Video/clip.mp4".
            String path = Constant.getUserRootPath() + ".Video/" + new File(chatEntity.getContent()).getName();
            // Content "temp" or a missing cached file starts a download. Otherwise only the pie is
            // hidden and the video view keeps its layout visibility.
            if (chatEntity.getContent().equals("temp") || !(new File(path).exists())) {//不存在视频临时文件
                progressView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                downloadVideo(videoUrl);

            } else {//存在本地视频文件
                progressView.setVisibility(View.GONE);
            }
        } else {
            // Empty or absent choice_info finishes at once with the same 19999 code used by back
            // and edit.
            setResult(19999, new Intent());
            finish();
        }
    }

    private void initViews() {
        videoView = (ImageView) findViewById(R.id.iv_video);
        progressView = (ProgressPieView) findViewById(R.id.progressPieView);
        // The pie shows text while progress changes and switches to its image once complete.
        progressView.setOnProgressListener(new ProgressPieView.OnProgressListener() {

            public void onProgressChanged(int current, int total) {
                if (!progressView.isTextShowing()) {
                    progressView.setShowText(true);
                    progressView.setShowImage(false);
                }
            }

            public void onProgressCompleted() {
                if (!progressView.isImageShowing()) {
                    progressView.setShowImage(true);
                }
                progressView.setShowText(false);
            }

        });

        videoPicView = (ImageView) findViewById(R.id.ll_vedio_pic);
        videoPicView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(
                        Uri.fromFile(new File(chatEntity.getContent())),
                        "video/*");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("播放失败");
                    e.printStackTrace();
                }
            }
        });
        editLayout = (LinearLayout) findViewById(R.id.btn_edit);
        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same result code and transition as the back key in onKeyDown.
                setResult(19999, new Intent());
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
    }

    /**
     * 进度值
     */
    private int progress = 0;

    /**
     * 下载视频
     *
     * @param videoUrl :视频下载url
     */
    void downloadVideo(final String videoUrl) {
        // Progress is not sent through AsyncTask's own update callbacks; the background thread
        // posts to handler instead.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String lastFlag = "";
                if (videoUrl != null && videoUrl.length() != 0) {
                    lastFlag = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
                }
                String targeFile = Constant.getUserRootPath() + ".Video/" + lastFlag;
                //文件下载成功后存放的位置
                File targetfile = new File(Constant.getUserRootPath() + ".Video/", lastFlag);

                File parent = new File(targetfile.getParent());

                // Creates the .Video directory on first use so the FileOutputStream below can
                // open.
                if (!parent.exists()) // 目标文件所在目录不存在，创建
                {
                    parent.mkdirs();
                }
                HttpURLConnection httpConnection = null;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                FileOutputStream fos = null;
                InputStream inputStream = null;

                try {
                    URL url = new URL(videoUrl);
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.connect();

                    // This is the Content-Length header value, used only as the divisor for the
                    // percent below; it is -1 when the server does not send a length.
                    int fileSize = httpConnection.getContentLength();//文件总的size
                    int bufferSize = 0;
                    fos = new FileOutputStream(targetfile);
                    bos = new BufferedOutputStream(fos);

                    inputStream = httpConnection.getInputStream();
                    bis = new BufferedInputStream(inputStream);

                    byte[] buffer = new byte[1024];
                    int c = 0;
                    while ((c = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, c);
                        bufferSize += c;
                        // With fileSize 10000 and bufferSize 2048 this gives 20. A message is sent
                        // only when the percent rises at least 2 above the last sent value, so at
                        // most about 50 updates go out.
                        int percents = (bufferSize * 100 / fileSize);
                        if ((percents - progress) >= 2) {
                            progress = percents;
                            // progress is boxed into obj, but handleMessage reads the field
                            // instead.
                            Message message = handler.obtainMessage(1, progress);
                            handler.sendMessage(message);
                        }
                    }

                    // Streams are flushed and closed before message 2 is sent, so the file is
                    // complete when the handler records its path.
                    bos.flush();
                    bos.close();
                    fos.flush();
                    fos.close();
                    inputStream.close();
                    bis.close();
                    httpConnection.disconnect();
                    //发生给handler的参数
                    Message message = new Message();
                    message.what = 2;
                    // targeFile is the same location as targetfile, passed as a string for
                    // setContent.
                    message.obj = targeFile;
                    handler.sendMessage(message);

                } catch (Exception e) {

                    // A failure is only logged. No message 2 is sent, so the record is not updated
                    // and the pie stays visible.
                    Log.e("IMShowVideoActivity", e.toString() + "视频下载及保存时出现异常！");
                }
                return null;
            }

        }.execute();


    }

    /**
     * Persists the updated record only when the manager was created in onCreate; otherwise the new
     * path lives only in memory.
     */
    void saveMessage() {
        if (StringUtils.isEmpty(activityName)
                || activityName.equals(IMDetailActivity.class.getName())
                || activityName.equals(ServiceNoIMActivity.class.getName())) {
            ((MessageManager) messageManager).updateChatEntity(chatEntity);
        }

    }

    /**
     * Only the first back press, with a repeat count of 0, is consumed. Held-back repeats and all
     * other keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean keyReturn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
                if (event.getRepeatCount() == 0) {
                    setResult(19999, new Intent());
                    finish();
                    overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    keyReturn = true;
                }
                break;
            default:
                break;
        }
        return keyReturn;
    }
}
