/*
 * Opens a named attachment from a per-user TaskAttachment folder, downloading it first when it is
 * not there yet. The constructor does all the work. It checks that the final path and a
 * "_"-prefixed temporary path both resolve inside the folder. It then either opens the existing
 * file or shows a loading dialog and starts LoadAttachTask. The task writes the download to the
 * temporary file on a background thread, then on the UI thread renames it to the final name and
 * opens it or shows a failure toast; it reads the outer activity, dialog and target file.
 */
package com.calnolor.jttxl.androidrn.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 往app本地下载附件，已经下载过的，就直接用手机程序打开
 */
public class AttachmentDownloadAndOpenUtil {
    private LoadingDialog loadingDialog;
    private Activity activity;

    /**
     * FILE_PATH is declared further down, but field initializers run before this body, so it is
     * already set here.
     */
    public AttachmentDownloadAndOpenUtil(Activity activity, String fileName, String url) {
        this.activity = activity;
        mDirectoryFile = new File(FILE_PATH);
        if (!mDirectoryFile.exists()) {
            mDirectoryFile.mkdirs();
        }
        // A null or empty name skips all file work and only shows the no-attachment toast.
        if (fileName != null && !"".equals(fileName)) {
            mAttachmentFile = new File(mDirectoryFile.getAbsoluteFile() + File.separator + fileName);
            String tempPath = mDirectoryFile.getAbsoluteFile() + File.separator + "_" + fileName;
            // Both paths are checked, so a name such as "../x" cannot place either file outside
            // the folder; if either check fails, the failure toast appears and nothing is
            // downloaded.
            if (!isInsideDirectory(mDirectoryFile, mAttachmentFile)
                    || !isInsideDirectory(mDirectoryFile, new File(tempPath))) {
                Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
            } else if (mAttachmentFile.exists()) {
                CommonUtils.openFile(activity.getApplication(), mAttachmentFile);
            } else {
                //开始下载
                loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
                // The dialog object is created either way, and the download starts even when the
                // dialog is not shown.
                if (!activity.isFinishing()) {
                    loadingDialog.show();
                }
                mLoadTask = new LoadAttachTask(tempPath, URLConnect.resolveUrl(url));
                mLoadTask.execute();
            }
        } else {
            Toast.makeText(activity, "暂无附件", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the added separator keeps a
     * sibling such as TaskAttachment2 from passing as inside TaskAttachment. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private final String FILE_PATH = Constant.getUserRootPath() + "TaskAttachment/";
    private File mDirectoryFile = null;
    private File mAttachmentFile = null;
    private LoadAttachTask mLoadTask;

    public class LoadAttachTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * download_precent moves only once progress has grown at least five points past it;
         * isFinish serves as a stop flag in the loop and as the task's result.
         */
        private int download_precent = 0;
        private boolean isFinish = false;
        private File tempFile;
        private String attachmentPath;
        private String url;

        /**
         * attachmentPath is the temporary path; the file gets its final name only after a
         * successful download.
         */
        public LoadAttachTask(String attachmentPath, String url) {
            this.attachmentPath = attachmentPath;
            this.url = url;
            isFinish = false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet getReq = new HttpGet(url);
                HttpResponse response = httpClient.execute(getReq);
                int statusCode = response.getStatusLine().getStatusCode();
                // Any status outside 200 to 299 fails the download before any file is touched.
                if (statusCode < 200 || statusCode >= 300) {
                    return false;
                }
                HttpEntity entity = response.getEntity();
                long entityLength = entity.getContentLength();
                InputStream inStream = entity.getContent();
                if (inStream != null) {
                    tempFile = new File(this.attachmentPath);
                    // A temporary file left by an earlier attempt is deleted, so the write starts
                    // from an empty file.
                    if (!tempFile.exists()) {
                    } else {
                        tempFile.delete();
                    }
                    tempFile.createNewFile();
                    BufferedInputStream in = new BufferedInputStream(inStream);
                    FileOutputStream fileOut = new FileOutputStream(tempFile);
                    BufferedOutputStream bout = new BufferedOutputStream(fileOut);
                    byte[] buffer = new byte[1024];
                    long downLoadLength = 0;
                    int readLength;
                    while ((readLength = in.read(buffer)) != -1) {
                        if (isFinish) {
                            break;
                        }
                        bout.write(buffer, 0, readLength);
                        downLoadLength += readLength;
                        // Example: 512 bytes read of a 2048-byte entity gives 25.
                        int precent = (int) (((double) downLoadLength / entityLength) * 100); //得到下载百分比
                        if (isCancelled()) break;
                        publishProgress(precent);
                        if (precent - download_precent >= 5)
                            download_precent = precent;
                    }
                    // Reached when the stream ends or after either break, so a cancelled loop also
                    // sets true.
                    isFinish = true;
                    bout.flush();
                    bout.close();
                    fileOut.flush();
                    fileOut.close();
                    inStream.close();
                    in.close();
                }
            } catch (Exception e) {
                // Any exception, such as a failed connection or write, makes the result false.
                isFinish = false;
            }
            // A null content stream leaves isFinish false.
            return isFinish;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On success the temporary file is renamed before opening; if the activity is
            // finishing, the rename still happens but nothing is shown.
            if (isFinish) {
                tempFile.renameTo(mAttachmentFile);
                if (!activity.isFinishing()) {
                    loadingDialog.dismiss();
                    FileUtils.openFile(activity, mAttachmentFile);
                }
            } else {
                if (!activity.isFinishing()) {
                    loadingDialog.dismiss();
                    Toast.makeText(activity, "文件下载失败", Toast.LENGTH_SHORT).show();
                }
            }
        }

        protected void onCancelled() {
            cancel(true);
        }
    }
}
