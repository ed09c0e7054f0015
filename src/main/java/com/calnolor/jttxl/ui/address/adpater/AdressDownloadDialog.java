/*
 * Shows a dialog that downloads one HTTP file into a save directory and reports progress through a
 * Handler. The background task reads the response in 1024-byte chunks and posts message codes to
 * ProgressHandler: 1 with the running byte count, 2 at end of stream, and 3, 4 or 5 on failure.
 * ProgressHandler updates the bar and texts, shows toasts, and calls the listener's onComplete. On
 * failure it calls the task's onCancelled, which closes the dialog, calls the listener's onCancel
 * and sets the flag the loop checks. progressBar, statusText, percentText, downloadTask and
 * listener must be assigned before the task runs.
 */
package com.calnolor.jttxl.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdressDownloadDialog extends Dialog implements
		DialogInterface {
	/**
	 * 进度条
	 */
	ProgressBar progressBar;
	/** 目标 地址 */
	String downloadUrl;
	Context context;
	TextView statusText;
	DownLoadTask downloadTask;
	/** 下载文件存放的目录 */
	private String saveDirectory;
	private Handler handler;
	TextView percentText;

	/**
	 * Set only by onCancelled; the download loop reads it after writing each chunk.
	 */
	private boolean cancelled;

	PriorityListener listener;

	public interface PriorityListener {
		public void onComplete();
		public void onCancel();
	}

	/**
	 * Links a new ProgressHandler back to this dialog so messages from the background thread reach
	 * its views and fields.
	 */
	protected AdressDownloadDialog(Context context, String downloadUrl, String saveDirectory) {
		super(context);
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveDirectory = saveDirectory;
		ProgressHandler progressHandler = new ProgressHandler();
		progressHandler.dialog = this;
		this.handler = progressHandler;
	}

	/**
	 * AsyncTask<Params,Progress,Result>: Params 启动任务执行的输入参数，比如HTTP请求的URL。
	 * Progress 后台任务执行的百分比。 Result
	 * 后台执行任务最终返回的结果，比如String。AsyncTask的执行分为四个步骤，每一步都对应一个回调方法，
	 * 需要开发者重写这些方法： onPreExecute(), 该方法将在执行实际的后台操作前被UI thread调用。
	 * 可以在该方法中做一些准备工作，如在界面上显示进度条等。 doInBackground(Params...),将在onPreExecute
	 * 方法执行后马上执行，该方法运行在后台线程中。这里将主要负责执行那些很耗时的后台计算工作。
	 * 可以调用publishProgress方法来更新实时的任务进度。
	 * onProgressUpdate(Progress...),在publishProgress方法被调用后，UI
	 * thread将调用这个方法从而在界面上展示任务的进展情况，例如通过一个进度条进行展示。 onPostExecute(Result),
	 * 在doInBackground 执行完成后，onPostExecute 方法将被UI thread调用，
	 * 后台的计算结果将通过该方法传递到UI thread.
	 * 
	 */
	class DownLoadTask extends AsyncTask<String, Integer, String> {
		AdressDownloadDialog dialog;

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection conn = null;
			RandomAccessFile threadFile = null;
			InputStream inputStream = null;
			int range = 0;
			try {
				URL url = new URL(dialog.downloadUrl.split("@@")[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// getContentLength gives -1 when the server sends no length, and that value
				// becomes the bar's maximum.
				int max = conn.getContentLength();
				dialog.progressBar.setMax(max);
				inputStream = conn.getInputStream();
				File fileFilename = new File(dialog.saveDirectory);
				if (!fileFilename.exists())
					fileFilename.mkdir();
				// The saved name is the text after the last "/", so the example above is written
				// to saveDirectory/b.pdf.
				File file = new File(
						dialog.saveDirectory,
						dialog.downloadUrl
								.split("@@")[0]
								.substring(
										(dialog.downloadUrl.split("@@")[0]
												.lastIndexOf("/") + 1)));
				threadFile = new RandomAccessFile(file, "rw");
				// Truncates an existing file of the same name so no old bytes are left past the
				// new content.
				threadFile.setLength(0);
				byte[] buf = new byte[1024];
				while (true) {
					int len = inputStream.read(buf);
					range += len;
					Thread.sleep(1);
					// The size message is sent before the end-of-stream test, so the handler also
					// receives the final total.
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putInt("size", range);
					dialog.handler.sendMessage(msg);

					// read returns -1 at end of stream, and message 2 then dismisses the dialog.
					if (len <= 0) {
						dialog.handler.sendEmptyMessage(2);
						break;
					}
					threadFile.write(buf, 0, len);
					// Cancellation takes effect only at a chunk boundary, after the current chunk
					// is written.
					if (dialog.cancelled)
						break;
				}
				inputStream.close();
				threadFile.close();
				conn.disconnect();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
				dialog.handler.sendEmptyMessage(5);
			} catch (ConnectException e) {
				dialog.handler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				dialog.handler.sendEmptyMessage(3);
			} catch (IOException e) {
				dialog.handler.sendEmptyMessage(3);
			} catch (InterruptedException e) {
				dialog.handler.sendEmptyMessage(3);
			} catch (Exception e) {
				dialog.handler.sendEmptyMessage(3);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						if (threadFile != null)
							threadFile.close();
						if (conn != null)
							conn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			Log.d("debug", "onCancelled");
			dialog.cancel();
			dialog.dismiss();
			dialog.listener.onCancel();
			dialog.cancelled = true;
			super.onCancelled();
		}

	}

	/**
	 * 取消 点击事件
	 * 
	 */
	static class CancelClickListener implements View.OnClickListener {
		AdressDownloadDialog dialog;

		@Override
		public void onClick(View view) {
			dialog.downloadTask.onCancelled();
		}
	}

	/**
	 * Handler 接受 改变的 信息 作出中样更改
	 *
	 */
	static class ProgressHandler extends Handler {
		AdressDownloadDialog dialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载完成
			case 2:
				dialog.dismiss();
				break;
			// 下载失败
			case 3:
				Toast.makeText(dialog.context, "下载失败", Toast.LENGTH_SHORT).show();
				dialog.downloadTask.onCancelled();
				break;
			// 连接异常
			case 4:
				Toast.makeText(dialog.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
				dialog.downloadTask.onCancelled();
				break;
			// 附件不存在
			case 5:
				Toast.makeText(dialog.context, "附件不存在", Toast.LENGTH_SHORT).show();
				dialog.downloadTask.onCancelled();
				break;
			case 1:
				// With size 51200 and max 102400, the status reads "下载中...50k/100k" (integer
				// division by 1024) and the percent reads "50%".
				int size = msg.getData().getInt("size");
				dialog.progressBar.setProgress(size);
				dialog.statusText.setText("下载中..."
						+ dialog.progressBar.getProgress() / 1024 + "k/"
						+ dialog.progressBar.getMax() / 1024 + "k");
				dialog.percentText.setText(""
						+ (int) (((float) dialog.progressBar.getProgress() / (float) dialog.progressBar
								.getMax()) * 100.0f) + "%");
				// Completion is detected only when the reported progress equals the content
				// length.
				if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
					Toast.makeText(dialog.context, "下载完成", Toast.LENGTH_SHORT).show();
					dialog.listener.onComplete();
				}
				break;
			}
		}
	}

}
