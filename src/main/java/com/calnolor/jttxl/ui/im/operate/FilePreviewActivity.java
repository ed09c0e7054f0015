/*
 * Screen that shows a chat file's icon, name and size and either opens a local copy or downloads
 * the file. onCreate binds the views, reads fileUrl, fileName and fileSize from the launching
 * Intent, and calls refreshView. refreshView looks for a matching file in the user's fileDownload
 * folder and labels the operate button. Pressing the button opens that file or starts an AsyncTask
 * download. The background thread reports through progressHandler with what 1 for progress, 2 for
 * success with the saved path and 4 for failure, and the handler updates the progress row and the
 * button on the main thread.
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
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.util.FileIconUtils;
import com.calnolor.jttxl.util.Toast;
import com.calnolor.jttxl.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FilePreviewActivity extends BaseActivity
{
    private ImageView iconImage;
    private TextView nameText;
    private TextView sizeText;
    LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private LinearLayout editButtonLayout;
    Button operateButton;
    /**
     * Holds the resolved URL. localFile is non-null only while a downloaded copy matching fileName
     * and fileSize has been found.
     */
    String fileUrl = "";
    File localFile = null;
    String fileName = "";
    long fileSize = 0;
    /**
     * Created on the main thread during construction, so messages sent from doInBackground are
     * handled on the UI thread, where touching views is allowed.
     */
    Handler progressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                // Shows the progress field written by the download thread; msg.obj is not read.
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                break;
            case 2:
                // msg.obj carries the path the download wrote to.
                Toast.makeText(FilePreviewActivity.this, "文件已保存到" + msg.obj.toString(), 1500).show();
                progressLayout.setVisibility(View.GONE);
                operateButton.setVisibility(View.VISIBLE);
                File temFile = new File(msg.obj.toString());
                // The copy is found by size as well as name, so a download whose byte count
                // differs from fileSize is not treated as present; refreshView then repeats the
                // same search.
                localFile = findDownloadedFile(temFile, fileSize);
                refreshView();
                break;
            case 4:
                Toast.makeText(FilePreviewActivity.this, "文件下载失败", Toast.DURATION_SHORT).show();
                // refreshView puts the button label back to match whatever copy is on disk.
                progressLayout.setVisibility(View.GONE);
                operateButton.setVisibility(View.VISIBLE);
                refreshView();
                break;
            default:
                break;
            }
        }
    };
    /**
     * Last percentage sent to the handler; only the download thread writes it.
     */
    private int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_show_file_info);
        // initViews must run before readIntent, because readIntent calls refreshView, which writes
        // to the views.
        initViews();
        readIntent();
        setListeners();

    }

    private void initViews()
    {
        iconImage = (ImageView)findViewById(R.id.iv_file_icon);
        nameText = (TextView)findViewById(R.id.tv_file_name);
        sizeText = (TextView)findViewById(R.id.tv_file_size);

        progressLayout = (LinearLayout)findViewById(R.id.ll_download);
        progressBar = (ProgressBar)findViewById(R.id.pb_download);
        progressBar.setMax(100);
        progressText = (TextView)findViewById(R.id.tv_progress);
        editButtonLayout = (LinearLayout)findViewById(R.id.btn_edit);
        operateButton = (Button)findViewById(R.id.btn_operate);

    }

    private void readIntent()
    {
        Intent i = getIntent();
        String url = i.getStringExtra("fileUrl");
        fileName = i.getStringExtra("fileName");
        // The fileSize extra must be a decimal string; a missing or non-numeric value throws
        // NumberFormatException and onCreate fails.
        fileSize = new Long(i.getStringExtra("fileSize"));
        fileUrl = URLConnect.resolveUrl(url);
        refreshView();
    }

    void refreshView()
    {
        iconImage.setBackgroundResource(FileIconUtils.getFileIcon(fileName));
        nameText.setText(fileName);
        String size = FileUtils.byteCountToDisplaySize(fileSize);
        sizeText.setText(size);
        // The path is built from the Intent's file name. A name that resolves outside
        // fileDownload, such as "../x.txt", leaves localFile null.
        File file = new File(Constant.getUserRootPath() + "fileDownload/" + fileName);
        if (isInsideDir(new File(Constant.getUserRootPath() + "fileDownload/"), file))
        {
            localFile = findDownloadedFile(file, fileSize);
        }
        else
        {
            localFile = null;
        }
        // The button text switches between opening the local copy and downloading the original.
        if (localFile != null)
        {
            operateButton.setText("用其他应用打开");
        }
        else
        {
            operateButton.setText("下载原文件");
        }
    }

    private static boolean isInsideDir(File dir, File file)
    {
        try
        {
            // Canonical paths resolve ".." and symbolic links first. The added separator keeps a
            // sibling such as "fileDownload2/a" from matching the prefix of "fileDownload". If
            // resolving fails, the file counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Returns the first file in tempFile's folder whose length equals fileSize and whose name
     * contains the string FileUtils.getFileNosSuffix returns for tempFile's name. It returns null
     * when the folder is missing or nothing matches. The platform defines no order for listFiles,
     * so when several files match, which one is returned is not fixed.
     */
    public static File findDownloadedFile(File tempFile, long fileSize)
    {
        String fileName = FileUtils.getFileNosSuffix(tempFile.getName());
        if (!tempFile.getParentFile().isDirectory())
        {
            return null;
        }
        File[] tmpFiles = tempFile.getParentFile().listFiles();
        for (File tmpFile : tmpFiles)
        {
            // Both tests must hold; a name match with a different size is skipped.
            boolean sizeEqual = tmpFile.length() == fileSize;
            boolean nameEqual = tmpFile.getName().contains(fileName);
            if (sizeEqual && nameEqual)
            {
                return tmpFile;
            }
        }
        return null;
    }

    private void setListeners()
    {
        editButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes the screen with the push animations, like the back key does.
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);

            }
        });
        operateButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens an existing copy. Otherwise it swaps the button for the progress row, so
                // no second download starts from the button while one runs.
                if (localFile != null)
                {
                    FileUtils.openFile(FilePreviewActivity.this, localFile);
                }
                else
                {
                    progressLayout.setVisibility(View.VISIBLE);
                    operateButton.setVisibility(View.GONE);
                    downloadFile(fileUrl, fileName);
                }
            }
        });
    }

    /**
     * 
     * 功能描述： 文件下载
     * 
     * @param urlPath
     *            url地址
     * @param fileName
     *            文件名称
     */
    void downloadFile(final String urlPath, final String fileName)
    {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                File result = new File(Constant.getUserRootPath() + "fileDownload/", fileName);
                File file = new File(Constant.getUserRootPath() + "fileDownload/");
                // The same containment check runs before any network access; a name that leads
                // outside fileDownload reports failure with what 4.
                if (!isInsideDir(file, result))
                {
                    progressHandler.sendEmptyMessage(4);
                    return null;
                }
                if (!file.exists())
                {
                    file.mkdirs();
                }
                try
                {
                    URL url = new URL(urlPath);
                    HttpURLConnection conn;
                    conn = (HttpURLConnection)url.openConnection();
                    conn.connect();
                    // getContentLength returns -1 when the server sends no length.
                    int totalLength = conn.getContentLength();
                    FileOutputStream fos = new FileOutputStream(result);
                    BufferedOutputStream bfos = new BufferedOutputStream(fos);
                    InputStream inputStream = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(inputStream);
                    int len = 0;
                    int readLength = 0;
                    byte[] buffer = new byte[1024];
                    while ((len = bis.read(buffer)) != -1)
                    {
                        bfos.write(buffer, 0, len);
                        readLength += len;
                        // The percentage is bytes read over Content-Length; for example, 51 200 of
                        // 1 024 000 bytes gives 5.
                        int pro = (int)(((double)readLength / (double)totalLength) * 100);
                        // A message is posted only when progress gains at least 5 points, about 20
                        // updates per download. With no Content-Length the value is negative and
                        // no progress is posted.
                        if (pro - progress >= 5)
                        {
                            progress = pro;
                            Message msg = progressHandler.obtainMessage(1, (Integer)progress);
                            progressHandler.sendMessage(msg);
                        }
                    }
                    // Flushing and closing bfos writes the last buffered bytes before success is
                    // reported.
                    bfos.flush();
                    bfos.close();
                    fos.flush();
                    fos.close();
                    inputStream.close();
                    bis.close();
                    conn.disconnect();
                    Message msg = new Message();
                    msg.what = 2;
                    // The saved path goes to the handler's success case, which searches next to it
                    // for the finished file.
                    msg.obj = result.getPath();
                    progressHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    Log.e("FilePreviewActivity", e.toString() + "文件下载及保存时出现异常！");
                    // Any exception, such as a malformed URL or a network error, reports failure
                    // with what 4.
                    progressHandler.sendEmptyMessage(4);
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * 
     * 功能描述： 监听返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event finishes the screen, with the same animation as the edit
        // button; repeats and other keys return false.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0)
        {
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }
}
