/*
 * Downloads one file over HTTP into a "download" folder under the app's files directory on a
 * background AsyncTask, then unzips a file from the app's databases folder into that same folder.
 * The constructor either starts the task, reports success at once, or posts a missing-attachment
 * message. DownLoadTask reports progress, end of stream and errors as messages 1, 2 and 3 to
 * DownloadHandler, which runs the unzip or calls the PriorityListener. The handler binds to the
 * Looper of the thread that builds this object, so construction needs a Looper thread such as the
 * main thread.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.calnolor.jttxl.ui.im.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdressDownLoad {
	PriorityListener listener;
	private String downloadUrl;
	private String savePath;
	/**
	 * Set from the response's Content-Length, which is -1 when the server sends none.
	 */
	private int fileLength;
	/**
	 * The name passed to the constructor, used for the existence check and as the zip name in
	 * unzipFile; it is separate from the name taken from the URL when saving.
	 */
	private String fileName;
	// 处理下载进度、完成和失败的消息
	private Handler handler = new DownloadHandler(this);
	Context context;
	DownLoadTask downloadTask;
	
    class DownLoadTask extends AsyncTask{
    	AdressDownLoad downloader;
    	
		@Override
		protected Object doInBackground(Object... params) {
			// The cast works because execute receives the String[] itself as its varargs array;
			// downloadFile reads the owner's fields, not these values.
			return downloadFile((String[]) params);
		}

		@Override
		protected void onCancelled() {
            Log.d("debug","onCancelled");
            downloader.listener.onFailure();
            super.onCancelled();
        }
	    
        /*
         *在后台处理下载并保存到本地  
         */
        protected String downloadFile(String... params) {  
            URL url = null;  
            InputStream is = null;  
            FileOutputStream fos = null;  
            int count = 0;  
            HttpURLConnection conn = null;  
            try {  
                url = new URL(downloader.downloadUrl.split("@@")[0]);   //把下载地址转码成url对象，用来下载  

                File file = new File(downloader.savePath);   //保存路径  
                if (!file.exists()) {  
                    file.mkdir();  
                }

                long start = System.currentTimeMillis();  
                String fileName = downloader.downloadUrl.split("@@")[0].substring(downloader.downloadUrl.split("@@")[0].lastIndexOf("/") + 1);   //文件名字  
                File uploadfile = new File(downloader.savePath, fileName);  
                // RandomAccessFile in "rw" mode writes over an existing file without truncating
                // it, so deleting first stops a shorter download from keeping old trailing bytes.
                if (uploadfile.exists()) {  
                	uploadfile.delete();  
                }  
  
                conn = (HttpURLConnection) url.openConnection();  
                // Connect and read each time out after 5000 ms; a timeout lands in the catch block
                // and posts message 3.
                conn.setConnectTimeout(5000);  
                conn.setReadTimeout(5000);  
                conn.connect();  
                downloader.fileLength = conn.getContentLength();  
                is = conn.getInputStream();  
                
                if (uploadfile.exists()) {  
                	uploadfile.delete();  
                }  
                RandomAccessFile randomAccessFile = new RandomAccessFile(uploadfile, "rw");   //以随机可读写模式创建文件  
                BufferedInputStream bufferedInputStream = new BufferedInputStream(is);

                int len = 0;  
                byte[] buffer = new byte[1024];  
                // Copies in 1024-byte chunks, posting message 1 with the running count in arg1 on
                // each pass; a read returning zero or less ends the loop with message 2, which
                // starts the unzip on the handler's thread.
                while (true) {  
                    len = is.read(buffer);  
                    count += len;  

                    Thread.sleep(1); 
                    Message msg = new Message();  
                    msg.what = 1;  
                    msg.arg1 = count;  
                    downloader.handler.sendMessage(msg);
                    if (len <= 0) {  
                        downloader.handler.sendEmptyMessage(2);
                        randomAccessFile.close();  
                        bufferedInputStream.close();  
                        break;  
                    }  
                    randomAccessFile.write(buffer, 0, len);    //把缓冲区的数据写到文件里面  
                }  
  
            } catch (Exception e) {  
                // Any failure from URL parsing to writing posts message 3, which shows a toast and
                // calls onFailure.
                e.printStackTrace();  
                downloader.handler.sendEmptyMessage(3);  
            } finally {  
                try {  
                    if (is != null) {  
                        is.close();  
                        if (fos != null) {  
                            fos.close();  
                        }  
                        if(conn!=null){
                            conn.disconnect();
                        }  
  
                    }  
                } catch (IOException e) {  
                    e.printStackTrace();  
                }  
            }  
            return null;  
        }  
    }
	
    public AdressDownLoad(Context context, String downloadUrl, String name, PriorityListener downloadListener) {
		super();
		this.context = context;
		this.listener = downloadListener;
		this.downloadUrl = downloadUrl;
		String path = context.getFilesDir().getPath().toString();
		this.savePath = path+"/download";
		this.fileName = name;
		
		// "0" marks a missing attachment; message 5 is queued and handled only after the
		// constructor returns.
		if("0".equals(downloadUrl)){
			handler.sendEmptyMessage(5);
			return;
		}

        // If a file already exists at savePath/fileName, the download is skipped and success is
        // reported synchronously inside the constructor.
        boolean file_exist = ZipUtils.isExists(savePath + "/" + fileName);
        if (!file_exist){
            downloadTask = new DownLoadTask();
            downloadTask.downloader = this;
            downloadTask.execute(new String[]{downloadUrl, name});
        }else {
            this.listener.onSuccess();
        }
	}

    public interface PriorityListener{

    		public void onSuccess();
    		
    		public void onFailure();
    }
	    
    /**
     * Retries synchronously on any exception: count starts at 0 and the recursion stops once count
     * reaches 4, so there are at most five attempts before message 3 reports failure.
     */
    final void unzipFile(final String path, final String filename, final String save, final int count){
        try {
            File file_zip = new File(path + "/" + filename + "/" + fileName);
            ZipUtils.upZipFile(file_zip, save);
            listener.onSuccess();

        }
        catch (Exception e) {
            if(count < 4){
                unzipFile(path, filename, save, count+1);
            }else{
                handler.sendEmptyMessage(3);
            }
            e.printStackTrace();
        }

    }

	static class DownloadHandler extends Handler {
		AdressDownLoad downloader;

		DownloadHandler(AdressDownLoad downloader) {
			this.downloader = downloader;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					int length = msg.arg1;
					break;
				case 2:
					String dataDir = downloader.context.getApplicationInfo().dataDir;
					String path = dataDir + "/databases";
					downloader.unzipFile(dataDir, "databases", path, 0);
					break;
				case 3:
					Toast.makeText(downloader.context, "下载失败", Toast.LENGTH_SHORT).show();
					downloader.listener.onFailure();
					break;
				case 4:
					Toast.makeText(downloader.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
					downloader.listener.onFailure();
					break;
				case 5:
					Toast.makeText(downloader.context, "附件不存在", Toast.LENGTH_SHORT).show();
					downloader.downloadTask.onCancelled();
					downloader.listener.onFailure();
					break;
			}
		}
	}

}
