/*
 * Downloads the update package named by owner.updateInfo into PluginList's download directory,
 * reporting through state shared with the PluginList owner. It writes owner.progress as a
 * percentage, posts message 1 to owner.handler after each read and 0 when the stream ends, and
 * stops copying once owner.cancelled turns true. Without mounted external storage it shows a
 * dialog instead; other failures go to Globals.logError.
 */
package com.jalvilio;

import android.app.AlertDialog;
import android.os.Environment;

import com.jalvilio.sys.util.Globals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新安装包的线程
 * 
 */
final class DownloadTask implements Runnable
{
	private PluginList owner;
	DownloadTask(PluginList pluginList)
	{
		owner = pluginList;
	}
	@Override
	public final void run()
	{
		//判断SD卡是否存在
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
		{// 检测sd是否可用
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
			builder.setTitle("提示");
			builder.setCancelable(false);
			builder.setMessage("当前设备无SD卡，数据无法下载");
			builder.setPositiveButton("确定", new DismissClickListener(this));
			builder.show();
			return;
		}
		try
		{
			URL url = new URL(owner.updateInfo.downloadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.connect();
			int length = con.getContentLength();
			InputStream is = con.getInputStream();
			File file = new File(PluginList.getDownloadDir());
			if (!file.exists())
			{
				file.mkdir();
			}
			String apkFile = PluginList.getDownloadDir() + owner.updateInfo.fileName;
			File ApkFile = new File(apkFile);
			// Canonical paths resolve segments such as .. in the file name, so a name that would
			// land outside the download directory is refused before anything is written.
			if (!isInsideDir(file, ApkFile))
			{
				is.close();
				throw new IOException("invalid file name: " + owner.updateInfo.fileName);
			}
			FileOutputStream fos = new FileOutputStream(ApkFile);
			int count = 0;
			byte buf[] = new byte[1024];
			do
			{
				int numread = is.read(buf);
				count += numread;
				// Float division gives a whole percentage, e.g. 512 of 2048 bytes yields 25.
				owner.progress = (int) (((float) count / length) * 100);
				owner.handler.sendEmptyMessage(1);
				if (numread <= 0)
				{
					owner.handler.sendEmptyMessage(1);
					owner.handler.sendEmptyMessage(0);
					break;
				}
				fos.write(buf, 0, numread);
			} while (!owner.cancelled);
		}
		catch (Exception e)
		{
			Globals.logError("下载更新包", e, owner.context);
		}
	}
	private static boolean isInsideDir(File dir, File target) throws IOException
	{
		String base = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as dl2 from passing as inside dl by plain
		// prefix match.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return target.getCanonicalPath().startsWith(base);
	}
}
