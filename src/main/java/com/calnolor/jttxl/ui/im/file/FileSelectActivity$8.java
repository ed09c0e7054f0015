package com.calnolor.jttxl.ui.im.file;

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

/**
 * Upload callback. The first response supplies the redirect URL and task id, the second confirms,
 * and the file is then posted to the redirect URL.
 */
class FileSelectActivity$8 implements CloudICallBack {

    Context context;

    File file;

    FileSelectActivity activity;

    String catalogId;

    String filePath;

    String fileName;

    int fileSize;

    @Override
    public void onSuccess2(String val) {
        UploadBean uploadBean = CloudInterfaceTool
                .parseUploadBean(val);
        NewContentBean uploadNewBean = uploadBean.getNewContentBean();
        UploadResultBean uploadResultBean = uploadBean
                .getUploadResultBean();

        String redirectUrl = uploadResultBean.getRedirectionUrl();
        // The server task id is Base64-encoded with flag 0 (DEFAULT), whose output ends with a
        // newline.
        String uploadTaskId = new String(Base64.encode(uploadResultBean.getUploadTaskID().getBytes(), 0));
        String xml = CloudToolUtilXml.buildUploadFileXml(
                1, fileSize, "",
                catalogId, filePath, fileName,
                fileSize);
        CloudInterfaceTool.uploadFileAsync(file, xml,
                redirectUrl, uploadTaskId,
                "0", "1", SPUtils.getString3(context,"getTokenCloud")
                , String.valueOf(fileSize),
                uploadNewBean.getContentName(),
                new CloudICallBack() {

                    @Override
                    public void onSuccess2(String arg0) {
                        UploadBean resultBean = CloudInterfaceTool
                                .parseResultBean(arg0);
                        // getResult() is called only when resultBean is not null.
                        ResultBean aResultBean = resultBean != null
                                ? resultBean.getResult() : null;
                        if (resultBean != null
                                && aResultBean != null) {
                            String result = aResultBean.getResultCode();
                            // Only result code "0" proceeds to the file post. Any other code
                            // produces no callback, so onUploadFinished is never reached and the
                            // loading dialog stays open.
                            if (result.equals("0")) {
                                File file = new File(filePath);
                                AsyncHttpClient client = new AsyncHttpClient();
                                try {
                                    RequestParams params = new RequestParams();
                                    params.put("file",
                                            file);
                                    client.post(redirectUrl,
                                            params,
                                            new AsyncHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(
                                                        int arg0,
                                                        String arg1) {
                                                    super.onSuccess(
                                                            arg0,
                                                            arg1);
                                                    // Only an HTTP 200 reports completion. Other success
                                                    // codes leave the activity open.
                                                    if (200 == arg0) {
                                                        activity.onUploadFinished("", 200);
                                                    }
                                                }
                                            });
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    activity.onUploadFinished("", -111);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(String arg0) {
                        activity.onUploadFinished(arg0, -1);

                    }
                });

    }

    @Override
    public void onFailure(String arg0) {
        // A failure at the first step is reported as -102. The activity shows a network message
        // only when the text is exactly "Network is unreachable".
        activity.onUploadFinished(arg0, -102);

    }
}
