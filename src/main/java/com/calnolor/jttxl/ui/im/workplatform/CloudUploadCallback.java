/*
 * Drives a two-stage cloud-disk upload and reports the outcome to the owning CloudDiskActivity
 * through notifyUploadResult. When the first response arrives, onSuccess2 parses it for a redirect
 * URL and an upload task ID, Base64-encodes the ID and sends an XML request through
 * CloudInterfaceTool.uploadFileAsync. If that reply carries result code "0", the local file is
 * posted as multipart form data to the same redirect URL. Reported codes are 200 for success, -1
 * for a failed or rejected step, -111 for a missing local file and -102 for a failed first stage.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calnolor.jttxl.model.bean.NewContentBean;
import com.calnolor.jttxl.model.bean.ResultBean;
import com.calnolor.jttxl.model.bean.UploadBean;
import com.calnolor.jttxl.model.bean.UploadResultBean;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;

class CloudUploadCallback implements CloudICallBack {
    @Override
    public void onSuccess2(String response) {
        UploadBean uploadBean = CloudInterfaceTool.parseUploadBean(response);
        NewContentBean newContentBean = uploadBean.getNewContentBean();
        UploadResultBean uploadResultBean = uploadBean
                .getUploadResultBean();
        // Declared final so the anonymous callback and response handler below can capture it and
        // post to the same URL.
        final String redirectUrl = uploadResultBean
                .getRedirectionUrl();
        String fileRoutePath = uploadResultBean.getUploadTaskID();

        // Base64.DEFAULT wraps lines and appends a trailing newline, so the encoded task ID ends
        // with a line break when it is sent.
        byte[] bytes_fileRoutePath = Base64
                .encode(
                        fileRoutePath
                                .getBytes(),
                        Base64.DEFAULT);
        String strBase64_fileRoutePath = new String(
                bytes_fileRoutePath);

        // position fills two argument slots of the XML builder, and an empty string fills the
        // third.
        String xml = CloudToolUtilXml.buildUploadFileXml(1,
                position, "", catalogId,
                filePath, fileName,
                position);
        CloudInterfaceTool.uploadFileAsync(file,
                xml,
                redirectUrl,
                strBase64_fileRoutePath,
                "0", "1",
                SPUtils.getString3(context, "getTokenCloud"),
                String.valueOf(position),
                newContentBean.getContentName(),
                new CloudICallBack() {
                    @Override
                    public void onSuccess2(String response) {
                        UploadBean uploadBean = CloudInterfaceTool.parseResultBean(response);
                        ResultBean resultBean = uploadBean != null
                                ? uploadBean.getResult() : null;
                        // A missing bean or missing result is treated as a failure and reported as
                        // -1.
                        if (uploadBean != null && resultBean != null) {
                            // Only result code "0" moves on to the file post; any other code is
                            // reported as -1.
                            if (resultBean.getResultCode().equals(
                                    "0")) {
                                File mFile = new File(filePath);
                                AsyncHttpClient client = new AsyncHttpClient();
                                RequestParams params;
                                try {
                                    params = new RequestParams();
                                    // RequestParams.put throws FileNotFoundException when the file
                                    // at filePath does not exist, which leads to the -111 report.
                                    params.put("file", mFile);
                                    client.post(
                                            redirectUrl,
                                            params,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(
                                                        int statusCode,
                                                        String content) {
                                                    super.onSuccess(statusCode, content);
                                                    // A success callback with a status other than 200
                                                    // reports nothing to the activity.
                                                    if (200 == statusCode) {
                                                        activity.notifyUploadResult("", 200);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Throwable error, String content) {
                                                    activity.notifyUploadResult("", -1);
                                                }
                                            }
                                    );
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    activity.notifyUploadResult("", -111);
                                }
                            } else {
                                activity.notifyUploadResult("", -1);
                            }
                        } else {
                            activity.notifyUploadResult("", -1);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // A failure in the second stage passes its message through with -1, while
                        // a first-stage failure below uses -102, so the activity can tell the two
                        // apart.
                        activity.notifyUploadResult(msg, -1);
                    }
                });
    }

    @Override
    public void onFailure(String msg) {
        activity.notifyUploadResult(msg, -102);
    }

    /**
     * These fields are package-private and are read by both stages, so they must be assigned
     * before the first callback fires.
     */
    File file;
    int position;
    String filePath;
    String fileName;
    String catalogId;
    CloudDiskActivity activity;
    Context context;
}
