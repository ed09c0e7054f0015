/*
 * Downloads one file over FTP with Apache Commons Net, resuming from the size of an existing local
 * file and reporting progress to a Handler. Callers connect with connectAndLogin, call
 * downloadFile, then disconnect. A flag on the application object can stop a transfer between
 * reads. Each progress Message carries a MessageObj with total and downloaded sizes in megabytes,
 * and the outcome comes back as a DownloadStatus.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.VWeChatApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class ContinueFTP {
	public FTPClient ftpClient = new FTPClient();
	public DecimalFormat decimalFormat = new DecimalFormat("#.##");
	public Handler handler;

	public ContinueFTP(Handler handler) {
		this.handler = handler;
		// Echoes every FTP command and reply to standard output.
		ftpClient.addProtocolCommandListener(new PrintCommandListener(
				new PrintWriter(System.out), true));
	}

	public boolean connectAndLogin(String host, int port, String userName,
			String password) throws IOException {
		ftpClient.connect(host, port);
		ftpClient.setControlEncoding("UTF-8");
		// A negative connect reply or a failed login closes the connection and returns false;
		// connect itself throws IOException when the host can't be reached.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
				&& ftpClient.login(userName, password)) {
			return true;
		} else {
			disconnect();
			return false;
		}
	}

	public DownloadStatus downloadFile(String remote, String local)
			throws IOException {
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		DownloadStatus result = null;
		FTPFile[] ftpFiles = ftpClient.listFiles(new String(remote
				.getBytes("UTF-8"), "iso-8859-1"));
		
		// Anything but exactly one listing entry, including a path that lists several entries, is
		// reported as Remote_File_Noexist.
		if (ftpFiles.length != 1) {
			result = DownloadStatus.Remote_File_Noexist;
			return result;
		}

		long lRemoteSize = ftpFiles[0].getSize();
		if (lRemoteSize > EyouthTools.getInstance().getSdAvailableSize()) {
			result = DownloadStatus.SD_MEMERY_NOT_ENOUGH;
			return result;
		}
		File f = new File(local);
		if (f.exists()) {
			long localSize = f.length();
			if (localSize >= lRemoteSize) {// 已经下载完成
				result = DownloadStatus.Local_Bigger_Remote;
				return result;
			}
			FileOutputStream out = new FileOutputStream(f, true);
			// Tells the server to start sending at byte localSize, so the appended stream
			// continues where the partial file ends.
			ftpClient.setRestartOffset(localSize);
			InputStream in = ftpClient.retrieveFileStream(new String(remote
					.getBytes("UTF-8"), "iso-8859-1"));
			byte[] bytes = new byte[1024];
			// step is one hundredth of the remote size, and at least 1. A message is sent whenever
			// localSize/step grows: a 5,000,000-byte file gives step 50,000, and a partial
			// 1,200,000-byte file starts at 24.
			long step = Math.max(lRemoteSize / 100, 1);
			long process = localSize / step;
			while (true) {
				int c = in.read(bytes);
				// A set enabledFlag stops the loop early; the streams are then closed and the
				// result still comes from completePendingCommand.
				if (c == -1||VWeChatApplication.getInstance().enabledFlag) {
					break;
				}
				out.write(bytes, 0, c);
				localSize += c;
				long nowProcess = localSize / step;
				if (nowProcess > process) {
					process = nowProcess;
					Message msg = new Message();
					MessageObj messageObj = new MessageObj();
					messageObj.totalMegabytes = lRemoteSize / (1024 * 1024.0);
					messageObj.downloadedMegabytes = localSize
							/ (1024 * 1024.0);
					msg.obj = messageObj;
					handler.sendMessage(msg);
				}
			}
			in.close();
			out.close();
			// completePendingCommand must follow retrieveFileStream to read the server's final
			// reply before the client can send another command.
			result = (ftpClient.completePendingCommand() ? DownloadStatus.Download_From_Break_Success
					: DownloadStatus.Download_From_Break_Failed);
		} else {
			OutputStream out = new FileOutputStream(f);
			InputStream in = ftpClient.retrieveFileStream(new String(remote
					.getBytes("UTF-8"), "iso-8859-1"));
			byte[] bytes = new byte[1024];
			long step = Math.max(lRemoteSize / 100, 1);
			long process = 0;
			long currentSize = 0;
			while (true) {
				int c = in.read(bytes);
				if (c == -1||VWeChatApplication.getInstance().enabledFlag||!VWeChatApplication.getInstance().initialized) {
					break;
				}
				out.write(bytes, 0, c);
				currentSize += c;
				long nowProcess = currentSize / step;
				if (nowProcess > process) {
					process = nowProcess;
					Message msg = new Message();
					MessageObj messageObj = new MessageObj();
					messageObj.totalMegabytes = lRemoteSize / (1024 * 1024.0);
					messageObj.downloadedMegabytes = currentSize
							/ (1024 * 1024.0);
					msg.obj = messageObj;
					handler.sendMessage(msg);
				}
			}
			in.close();
			out.close();
			result = (ftpClient.completePendingCommand() ? DownloadStatus.Download_New_Success
					: DownloadStatus.Download_New_Failed);
		}
		// The stop flag is cleared only here, so the early returns above leave it as it was.
		VWeChatApplication.getInstance().enabledFlag = false;
		return result;

	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	public class MessageObj {
		public double downloadedMegabytes;
		public double totalMegabytes;
	}
}
