/*
 * Checks a picked file's byte length from the bundle, rejects files over 5 MiB or empty ones with
 * a toast, and otherwise stores the path on the activity and shows only the file name.
 */
package com.calnolor.jttxl.ui.im.work;

import android.os.Bundle;
import android.widget.Toast;

import com.calnolor.jttxl.ui.im.file.CallbackBundle;

class AttachmentSelectCallback implements CallbackBundle {
    /**
     * Must be set before onFileSelected runs, because the callback writes attachmentPath and
     * attachmentText on it directly.
     */
    NewCreateTaskActivity activity;
    @Override
    public void onFileSelected(Bundle bundle) {
        if (5 * 1024 * 1024 < bundle.getLong("length")) {
            Toast.makeText(activity, "附件不能大于5M,请重新选择", 200).show();
        } else if (0 == bundle.getLong("length")) {
            Toast.makeText(activity, "不能上传空文件，请重新选择", 200).show();
        } else {
            activity.attachmentPath = bundle.getString("path");
            activity.attachmentText.setText(activity.attachmentPath.subSequence(activity.attachmentPath.lastIndexOf("/") + 1, activity.attachmentPath.length()));
        }
    }
}
