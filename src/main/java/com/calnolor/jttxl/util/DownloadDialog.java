/*
 * Shows a download dialog whose background task fetches a URL into a file under a save directory
 * and reports progress to a ProgressHandler, which updates the dialog's bar and texts. The
 * constructor creates that handler and links it back to the dialog. The task reads the dialog's
 * url, savePath, progressBar and cancelled flag through its own dialog field. Stopping always goes
 * through the task's onCancelled, which sets the shared flag that ends the copy loop after the
 * current chunk. Messages use code 1 for progress, 2 for end of stream, 3 for general failure, 4
 * for a refused connection and 5 for a missing file.
 */
package com.calnolor.jttxl.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadDialog extends Dialog implements DialogInterface {

    /**
     * Receives progress and status codes from the background thread; a Handler built without a
     * Looper binds to the thread that constructs the dialog.
     */
    private Handler handler;

    private String savePath;


    ProgressBar progressBar;
    TextView statusText;
    TextView percentText;

    String url;

    DownLoadTask task;

    Context context;

    /**
     * Written by DownLoadTask.onCancelled and read by the copy loop's condition after every chunk.
     */
    private boolean cancelled;

    /**
     * The handler gets its dialog link here, before any task can post to it.
     */
    protected DownloadDialog(Context context, String url, String savePath) {
        super(context);
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        ProgressHandler progressHandler = new ProgressHandler();
        progressHandler.dialog = this;
        this.handler = progressHandler;
    }

    /**
     * Its dialog field must be set before execution; doInBackground ignores its String arguments
     * and uses the dialog's url and savePath.
     */
    class DownLoadTask extends AsyncTask<String, Integer, String> {
        DownloadDialog dialog;

        protected String doInBackground(String... str) {
            RandomAccessFile raf = null;
            int count;
            HttpURLConnection connection = null;
            InputStream input =  null;
            try {
                try {
                    String enUrl = URLEncoder.encode(dialog.url.substring(dialog.url.lastIndexOf("/") + 1), "UTF-8").replace("+", "%20");//对文件名称进行编码 ；

                    URL url = new URL(dialog.url.substring(0, dialog.url.lastIndexOf("/")) + "/" + enUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // The content length becomes the bar's maximum; HttpURLConnection reports -1
                    // when the server sends no length.
                    count = connection.getContentLength();
                    // 给下载给出的最大进度值
                    dialog.progressBar.setMax(count);
                    // 打开网络输入流
                    input = connection.getInputStream();

                    int quantity = 0;
                    File file = new File(dialog.savePath);
                    // mkdir creates only the last directory level of savePath.
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // The local file keeps the raw, unencoded name from the URL.
                    String name = dialog.url.substring(dialog.url.lastIndexOf("/") + 1);
                    File file1 = new File(dialog.savePath, name);
                    // Opened with "rw" and emptied first, so a longer existing file keeps no old
                    // tail past the new bytes.
                    raf = new RandomAccessFile(file1, "rw");
                    raf.setLength(0);
                    byte[] data = new byte[1024];
                    int size;

                    // 如果线程被中断，从异常中退出线程执行
                    // 增加线程中断的标识，当被要手动取消的时候，将终止线程
                    do {
                        // A read of -1 marks end of stream and takes the else branch, which posts
                        // code 2 and leaves the loop.
                        size = input.read(data);
                        // 将获取来的流写入文件
                        quantity += size;
                        Thread.sleep(1);
                        // Each chunk posts a fresh code-1 message carrying the cumulative byte
                        // count under "size".
                        Message m = new Message();
                        m.what = 1;
                        m.getData().putInt("size", quantity);
                        dialog.handler.sendMessage(m);
                        if (size > 0) {
                            raf.write(data, 0, size);
                        } else {
                            dialog.handler.sendEmptyMessage(2);
                            break;
                        }
                    } while (!dialog.cancelled);
                    // 关闭网络输入流
                    input.close();
                    raf.close();
                    connection.disconnect();

                } catch (FileNotFoundException e) {
                    // Raised by getInputStream for a missing remote resource or by
                    // RandomAccessFile when the local file cannot be opened; it sits before
                    // IOException because it is a subclass.
                    dialog.handler.sendEmptyMessage(5);
                } catch (ConnectException e) {
                    // ConnectException and MalformedURLException are also IOException subclasses,
                    // so they must be caught before it to keep their own codes.
                    dialog.handler.sendEmptyMessage(4);
                } catch (MalformedURLException e) {
                    dialog.handler.sendEmptyMessage(3);
                } catch (IOException e) {
                    dialog.handler.sendEmptyMessage(3);
                } catch (InterruptedException e) {
                    dialog.handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    dialog.handler.sendEmptyMessage(3);
                }
            } finally {
                // Cleanup depends on input alone: it runs whenever the network stream was opened,
                // including after a failure mid-copy.
                if (input != null) {
                    try {
                        input.close();
                        if (raf != null) {
                            raf.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The result is always null; the UI learns the outcome only through handler messages.
            return null;
        }

        /**
         * Called directly by CancelClickListener and ProgressHandler, not only by AsyncTask, so
         * setting the flag here is what stops the copy loop.
         */
        @Override
        protected void onCancelled() {
            Log.d("debug", "onCancelled");
            dialog.cancelled = true;
            super.onCancelled();
        }
    }

    public interface PriorityListener {
    }

}
