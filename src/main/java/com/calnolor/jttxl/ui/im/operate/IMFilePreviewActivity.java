/*
 * Shows one file message from the local message store and either opens its saved copy or downloads
 * it. The `choice_info` extra holds a session id, a partner and an integer, joined by "#", and
 * these pick the message. `onCreate` fetches `MessageManager` only for the accepted caller names,
 * then runs `initViews`, `initData` and `setListeners` in that order; `initData` sets
 * `chatEntity`, `downloadUrl`, `localFile` and `downloaded`, and `updateView` renders them. The
 * operate button either opens `localFile` or starts `downloadFile`, whose background task reports
 * to `handler` with what 1 for progress, 2 with the saved path and 4 on failure. On success the
 * handler writes the new path and name into `chatEntity` and stores it through `updateChatEntity`.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.util.FileIconUtils;
import com.calnolor.jttxl.util.Toast;
import com.calnolor.jttxl.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: 文件信息预览页
 */
public class IMFilePreviewActivity extends BaseActivity {

    /** data **/
    ChatEntity chatEntity; // 页面传递的message数据格式
    /**
     * Typed as Object and cast to MessageManager where used; only set when activityName is empty
     * or names IMDetailActivity or ServiceNoIMActivity, so every cast sits behind that same check.
     */
    Object messageManager;
    String downloadUrl = ""; // 文件的下载地址
    File localFile = null; // 文件保存到本地的文件路径
    boolean downloaded; // 文件是否已经下载
    String fileName = "";
    String activityName = "";

    /** UI **/
    private ImageView fileIcon;
    private TextView fileNameText;
    private TextView fileSizeText;
    LinearLayout downloadLayout;
    private ProgressBar downloadProgress;
    private TextView progressText;
    private LinearLayout editLayout;
    Button operateButton;

    /**
     * Created while the activity is constructed on the main thread, so it handles messages there.
     * The download task posts what codes 1, 2 and 4 here so that views are changed only on that
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the shared `progress` field rather than `msg.obj`; the task sets the
                    // field before sending.
                    downloadProgress.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 2:
                    Toast.makeText(IMFilePreviewActivity.this, "文件已保存到" + msg.obj.toString(), Toast.DURATION_SHORT).show();
                    if (chatEntity != null) {
                        // `msg.obj` is the `file.getPath()` string set by the download task, which
                        // may carry a "(n)" suffix from `getUniqueFile`.
                        String filePathLocal = msg.obj.toString();
                        chatEntity.setAudioInfo(filePathLocal);
                        chatEntity.setTvInfoDes(new File(filePathLocal).getName());
                        // With `audioInfo` now holding the local path, a later `initData` for this
                        // message takes the already-downloaded branch.
                        updateChatEntity();
                    }
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    downloaded = true;
                    // Refreshed from `chatEntity` so that the name and icon shown by `updateView`
                    // follow the saved file's name.
                    fileName = chatEntity.getTvInfoDes();
                    updateView();
                    break;
                case 4:
                    Toast.makeText(IMFilePreviewActivity.this, "文件下载失败", Toast.DURATION_SHORT).show();
                    downloadLayout.setVisibility(View.GONE);
                    operateButton.setVisibility(View.VISIBLE);
                    // Puts the button back into download mode so another tap retries the download.
                    downloaded = false;
                    operateButton.setText("下载原文件");
                    break;
            }
        }
    };

    /*** 更新下载进度 ***/
    private int progress = 0;

    /*********************************************************
     * [生命周期] [生命周期]  Life Cycle
     ********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_show_file_info);
        activityName  = getIntent().getStringExtra("activityName");
        // `messageManager` stays null for any other caller name, and every later cast repeats this
        // same check.
        if (StringUtils.isEmpty(activityName) || activityName.equals(IMDetailActivity.class.getName())
                || activityName.equals(ServiceNoIMActivity.class.getName())) {
            messageManager = MessageManager.getInstance(this);
        }
        // `initViews` must come first because `initData` ends with `updateView`, which writes into
        // these views.
        initViews();
        initData();
        setListeners();
    }

    /*********************************************************
     * [初始化] [Initial Data] Initial Data
     ********************************************************/

    // 初始化UI
    private void initViews() {
        fileIcon = (ImageView) findViewById(R.id.iv_file_icon);
        fileNameText = (TextView) findViewById(R.id.tv_file_name);
        fileSizeText = (TextView) findViewById(R.id.tv_file_size);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download);
        downloadProgress = (ProgressBar) findViewById(R.id.pb_download);
        // A maximum of 100 matches the percentage that `downloadFile` computes.
        downloadProgress.setMax(100);
        progressText = (TextView) findViewById(R.id.tv_progress);
        editLayout = (LinearLayout) findViewById(R.id.btn_edit);
        operateButton = (Button) findViewById(R.id.btn_operate);
    }

    // 初始化数据
    private void initData() {
        String choice_info = getIntent().getStringExtra("choice_info");
        // With no selection the page closes with result code 19999. `finish()` does not return
        // early, so `onCreate` still goes on to `setListeners`.
        if (choice_info == null || "".equals(choice_info)) {
            setResult(19999, new Intent());
            finish();
        } else {
            // Expected form is "sessionId#partner#number". For example, "s1#p1#3" leads to
            // `getChatEntity("s1", "p1", 3)`.
            String[] spIds = choice_info.split("#");
            if (StringUtils.isEmpty(activityName) || activityName.equals(IMDetailActivity.class.getName())
                    || activityName.equals(ServiceNoIMActivity.class.getName())) {
                chatEntity = ((MessageManager) messageManager).getChatEntity(spIds[0], spIds[1],
                        new Integer(spIds[2]).intValue());
            }
            // A download URL is built only when `reserve2` is non-empty and `reserve1` equals
            // "200"; otherwise `downloadUrl` stays "".
            if (StringUtils.isNotEmpty(chatEntity.getReserve2()) && chatEntity.getReserve1().equals("200")) {
                downloadUrl = URLConnect.resolveUrl(chatEntity.getReserve2());
            }
            String audioInfo = chatEntity.getAudioInfo();
            fileName = chatEntity.getTvInfoDes();

            // 下载消息
            if (chatEntity.getIsComeMsg().equals("false")) {
                // When `isComeMsg` is "false`", `audioInfo` is taken as the local path whatever
                // its value.
                localFile = new File(audioInfo);
                downloaded = true;
            } else if (audioInfo != null && !"".equals(audioInfo)) {
                localFile = new File(audioInfo);
                downloaded = true;
            } else {
                // Keeps only the last name segment. For example, `fileName` "a/b/report.pdf" gives
                // `localFile` "<user root>fileDownload/report.pdf".
                localFile = new File(Constant.getUserRootPath() + "fileDownload/", new File(fileName).getName());
                downloaded = false;
            }
            updateView();

        }
    }

    // 初始化视图
    void updateView() {
        fileIcon.setBackgroundResource(FileIconUtils.getFileIcon(fileName));

        fileNameText.setText(fileName);

        // `showImage` is parsed as a decimal byte count. For example, "2048" is turned into a
        // readable size by `byteCountToDisplaySize`.
        String text = FileUtils.byteCountToDisplaySize(Long.parseLong(chatEntity.getShowImage()));
        fileSizeText.setText(text);

        if (downloaded) {
            operateButton.setText("用其他应用打开");
        } else {
            operateButton.setText("下载原文件");
        }

    }

    // 添加控件监听器
    private void setListeners() {
        // The edit layout works as a close control and returns result code 19999, as the back key
        // does.
        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(19999, new Intent());
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });

        operateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (downloaded) {
                    if (localFile != null) {
                        FileUtils.openFile(IMFilePreviewActivity.this, localFile);
                    }
                } else {
                    // The progress panel takes the button's place until handler message 2 or 4
                    // restores it.
                    downloadLayout.setVisibility(View.VISIBLE);
                    operateButton.setVisibility(View.GONE);
                    downloadFile(downloadUrl, fileName);
                }
            }

        });
    }

    /**
     * <p>
     * 构建一个不重复的文件地址，在文件名后面追加(n)
     * </p>
     *
     * @return 一个不重复的文件地址
     */
    public static File getUniqueFile(File file) {
        // When the file exists, tries "name(1).ext", then "name(2).ext" and so on under "<user
        // root>fileDownload/" until a path is free. For example, if "report.pdf" and
        // "report(1).pdf" both exist, the result is "report(2).pdf". A file that does not exist is
        // returned unchanged.
        int i = 0;
        if (file.exists()) {
            boolean u_ = true;
            String newName = "";
            while (u_) {
                i++;
                newName = Constant.getUserRootPath() + "fileDownload/"
                        + FileUtils.getFileNosSuffix(file.getName()) + "(" + i + ").";
                // 重命名后的文件名
                newName = newName + FileUtils.getSuffix(file.getName());

                if (new File(newName).exists()) {// 存在
                    u_ = true;
                } else {
                    u_ = false;
                }
            }
            // After the loop, `newName` holds the first candidate that does not exist.
            file = new File(newName);// 重新生成文件名
        }
        return file;
    }

    /** 下载文件 **/
    void downloadFile(final String downloadUrl, final String fileName) {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // This is the same base path that `initData` uses for `localFile`.
                File file = new File(Constant.getUserRootPath() + "fileDownload/", new File(fileName).getName());

                int count = 0;
                // The directory is created before the stream opens so that `FileOutputStream` can
                // create the file.
                File file2 = new File(Constant.getUserRootPath() + "fileDownload/");
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                try {
                    // An existing file with the same name is left alone, and a numbered name is
                    // used instead.
                    file = IMFilePreviewActivity.getUniqueFile(file);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection conection = (HttpURLConnection) url.openConnection();
                    conection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int lenghtOfFile = conection.getContentLength();

                    // download the file
                    FileOutputStream out = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(out);

                    InputStream is = conection.getInputStream();
                    BufferedInputStream in = new BufferedInputStream(is);
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = in.read(data)) != -1) {
                        total += count;
                        bos.write(data, 0, count);
                        // publishing the progress....
                        int curPorgress = (int) (total * 100 / lenghtOfFile);
                        // A message is posted only once the percentage has grown by at least 5
                        // since the last post, which keeps the number of handler messages small.
                        if ((curPorgress - progress) >= 5) {
                            progress = curPorgress;
                            Message msg = handler.obtainMessage(1, progress);
                            handler.sendMessage(msg);
                        }
                    }
                    bos.flush();
                    bos.close();
                    out.flush();
                    out.close();
                    is.close();
                    in.close();
                    conection.disconnect();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = file.getPath();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e("IMFilePreviewActivity", e.toString() + "文件下载及保存时出现异常！");
                    handler.sendEmptyMessage(4);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Writes the changed `chatEntity` back through `MessageManager`, and only for the same caller
     * names for which `messageManager` was set.
     */
    void updateChatEntity() {
        // The database is updated only when the page was opened from the chat detail or the
        // service-number chat screen.
        if (StringUtils.isEmpty(activityName) || activityName.equals(IMDetailActivity.class.getName())
                || activityName.equals(ServiceNoIMActivity.class.getName())) {
            ((MessageManager) messageManager).updateChatEntity(chatEntity);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only the first back-key event is handled; repeats and other keys return false and fall
        // through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(19999, new Intent());
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            b = true;
        }
        return b;
    }

}
