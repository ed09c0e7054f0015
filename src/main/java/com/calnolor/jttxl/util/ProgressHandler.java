/*
 * Applies download status messages from DownLoadTask to its DownloadDialog on the handler's
 * thread. Code 1 carries the cumulative byte count and updates the bar, a downloaded-over-total
 * line in kilobytes and a percentage. Code 2 dismisses the dialog. Codes 3 to 5 show a failure
 * toast and call the task's onCancelled to raise the stop flag. The dialog field must be set
 * before any message arrives.
 */
package com.calnolor.jttxl.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ProgressHandler extends Handler {
    DownloadDialog dialog;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // 更新进度
                int size = msg.getData().getInt("size");
                dialog.progressBar.setProgress(size);
                // Integer division truncates to whole kilobytes: 150000 bytes shows as 146k.
                dialog.statusText.setText("下载中..." + (dialog.progressBar.getProgress() / 1024) + "k/"
                        + (dialog.progressBar.getMax() / 1024) + "k");
                // The float cast keeps the fraction: 75000 of 150000 gives 0.5, shown as 50%.
                float result = (float) dialog.progressBar.getProgress() / (float) dialog.progressBar.getMax();
                int p = (int) (result * 100);
                dialog.percentText.setText(p + "%");
                // The completion toast fires only when progress exactly equals the maximum set
                // from the content length.
                if (dialog.progressBar.getProgress() == dialog.progressBar.getMax()) {
                    Toast.makeText(dialog.context, "下载完成", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // 下载完毕后，关闭对话框
                dialog.dismiss();
                break;
            case 3:
                Toast.makeText(dialog.context, "下载失败", Toast.LENGTH_SHORT).show();
                dialog.task.onCancelled();
                break;
            case 4:
                Toast.makeText(dialog.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                dialog.task.onCancelled();
                break;
            case 5:
                Toast.makeText(dialog.context, "附件不存在,请更新文件夹", Toast.LENGTH_SHORT).show();
                dialog.task.onCancelled();
                break;
        }
    }
}
