/*
 * Uploads one local file to the cloud disk in the background and drives the progress ring of the
 * matching CloudDiskAdapter row. doInBackground starts a chain of asynchronous requests: it asks
 * for an upload task, sends the task parameters to the returned redirect address, then posts the
 * file there. While that runs, it publishes a simulated progress value every 800 ms. The callbacks
 * and the polling loop share a one-element array, and the loop ends once a callback or a lost
 * network sets it to 100. Each progress value is written to the DirectoryInfo's priority, which
 * the adapter reads when it redraws, and to the row view found by its position tag.
 */
package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rennodor.utils.NetworkUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.model.bean.NewContentBean;
import com.calnolor.jttxl.model.bean.ResultBean;
import com.calnolor.jttxl.model.bean.UploadBean;
import com.calnolor.jttxl.model.bean.UploadResultBean;
import com.calnolor.jttxl.netty.util.SimpleSaveMsgUtil;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class CloudUploadTask extends AsyncTask<DirectoryInfo, Integer, Integer> {

    /**
     * Views recorded by CloudDiskAdapter.getView, searched by position tag on each progress
     * update.
     */
    private List<View> itemViews;
    /**
     * Adapter position of the row being uploaded, compared with the tag that getView sets.
     */
    private Integer position;
    private DirectoryInfo directoryInfo;
    private Context context;
    private Integer catalogType;
    private String fileName;

    public CloudUploadTask(List<View> mItemViews, Integer mposition, Integer mCatalogType, Context mContext, String mFileName) {
        itemViews = mItemViews;
        position = mposition;
        catalogType = mCatalogType;
        context = mContext;
        fileName = mFileName;
    }

    @Override
    protected Integer doInBackground(DirectoryInfo... params) {
        return upload(params);
    }

    protected Integer upload(DirectoryInfo... params) {

        Log.e("CloudUploadTask", "start");
        // Only the first argument is uploaded, so execute must be given at least one
        // DirectoryInfo.
        directoryInfo = params[0];
        // A one-element array lets the anonymous listener set a flag that the loop below reads;
        // 100 means the upload chain has ended, whether it succeeded or failed.
        final int[] t = new int[]{0};
        String parentCatalogId = SPUtils.getString3(context, "parentCatalogId");
        String userid = SPUtils.getString3(VWeChatApplication.getInstance().getBaseContext(), "useridCloud");
        // When the stored parent catalog id contains the stored user id, the first occurrence of
        // the user id is removed before the id is sent; contains needs both preference values to
        // be non-null.
        boolean isRoot = parentCatalogId.contains(userid);
        if (isRoot) {
            parentCatalogId = CloudToolUtilXml.removeFirstOccurrence(parentCatalogId, userid);
        }

        File file = new File(directoryInfo.getFilePath());
        String filePath = directoryInfo.getFilePath();
        // The item's content type, which the adapter shows as the title, is passed as the target
        // file argument of both upload requests.
        String tempDestFilePath = directoryInfo.getContentType();
        int temp = 0;

        uploadFile(new loadListener() {
            @Override
            public Integer onSuccess3(Integer res) {
                Log.e("CloudUploadTask", "onsuccess" + res);
                t[0] = 100;
                publishProgress(100);
                SimpleSaveMsgUtil.getInstance().saveCloudMessage(0, " "+fileName+"上传成功", String.valueOf(System.currentTimeMillis()));
                return res;
            }

            @Override
            public Integer onFailed(Integer res) {
                Log.e("CloudUploadTask", "onfailed" + res);
                t[0] = 100;
                publishProgress(100);
                return res;
            }
        }, context, file, parentCatalogId, catalogType, filePath, tempDestFilePath);

        // 上传期间模拟进度，最多到90，直到回调结束或网络不可用
        while (true) {
            // With no network the flag is forced to 100, so this pass returns; the upload
            // callbacks can still arrive later.
            if (!NetworkUtils.isAvailable(context)) {
                showResultToast(null, -102);
                t[0] = 100;
                publishProgress(100);
            }
            // One step per 800 ms pass, e.g. about 24 s in the ring shows 30; the value then holds
            // at 90, and the loop returns 100 on every outcome.
            temp++;
            if (temp > 90) temp = 90;
            // Checked before publishing, so a lower value is never drawn after the final 100.
            if (t[0] == 100) return 100;
            publishProgress(temp);
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        //按position标记查找对应的view
        View targetView = null;
        for (int i = 0; i < itemViews.size(); i++) {
            if (position != null && position.equals(itemViews.get(i).getTag(R.id.clouddisk_listview))) {
                targetView = itemViews.get(i);
                break;
            }
        }
        if (targetView != null) {
            CloudDiskAdapter.ViewHolder vh = (CloudDiskAdapter.ViewHolder) targetView.getTag();
            vh.progressView.setVisibility(View.VISIBLE);
            vh.progressView.setProgress(values[0]);
            // 100 hides the ring right after setting it, so an ended upload, failed or not, leaves
            // no ring on the row.
            if (values[0] == 100) {
                Log.e("CloudUploadTask", "onProgressUpdate100");
                vh.progressView.setVisibility(View.INVISIBLE);
            }
        }

        // Stored on the data item so the adapter draws the same progress when the row is bound
        // again, and 100 hides the ring there too.
        directoryInfo.setPriority(values[0]);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        //获得返回数据后更新UI
        onUploadFinished(integer);

    }

    protected void onUploadFinished(Integer result) {
        // Runs on the UI thread after doInBackground; it repeats the final 100 and sets priority
        // to 100 directly.
        publishProgress(100);
        Log.e("CloudUploadTask", "更新数据源信息" + result);
        directoryInfo.setPriority(100);
    }


    //上传文件
    private void uploadFile(final loadListener mlistener, final Context mContext, final File file, final String destCatlogId, final int CatlogTypes, final String filePath, final String targetFileTmp) {
        // First request: the upload XML built from catalog id, type and file path goes to the
        // upload service with the stored token.
        String uploadUrl = CloudToolUtilXml.buildUploadFileXml(1, CatlogTypes, "", destCatlogId, filePath, targetFileTmp, CatlogTypes);
        CloudInterfaceTool.postXmlAsync(file, uploadUrl, "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IUploadAndDownload", SPUtils.getString3(mContext, "getTokenCloud"), new CloudICallBack() {
            @Override
            public void onSuccess2(String response) {
                UploadBean mUpLoadBean = CloudInterfaceTool.parseUploadBean(response);
                NewContentBean newContentBean = mUpLoadBean.getNewContentBean();
                //从服务端拿到上传任务ID和redirectUrl
                UploadResultBean uploadResultBean = mUpLoadBean.getUploadResultBean();
                final String redirectUrl = uploadResultBean.getRedirectionUrl();
                String uploadTaskID = uploadResultBean.getUploadTaskID();
                // The task id is Base64-encoded before it is sent with the second request.
                final String uploadTaskID2 = new String(Base64.encode(uploadTaskID.getBytes(), Base64.DEFAULT));

                // The same XML is rebuilt for the second request to the redirect address.
                String interfaceParam = CloudToolUtilXml.buildUploadFileXml(1, CatlogTypes, "", destCatlogId, filePath, targetFileTmp, CatlogTypes);
                //upload to redirectUrl
                CloudInterfaceTool.uploadFileAsync(file, interfaceParam, redirectUrl, uploadTaskID2, "0", "1", SPUtils.getString3(mContext, "getTokenCloud"), String.valueOf(CatlogTypes), newContentBean.getContentName(), new CloudICallBack() {
                    @Override
                    public void onSuccess2(String str) {
                        UploadBean res = CloudInterfaceTool.parseResultBean(str);
                        ResultBean resultBean = res == null ? null : res.getResult();
                        if (res == null || resultBean == null) {
                            //上传失败
                            showResultToast(str, -1);
                            mlistener.onFailed(-1);
                        } else {
                            // Only result code "0" continues to send the file. Any other code, or
                            // a missing result, reports a failure to the listener.
                            if (resultBean.getResultCode().equals("0")) {
                                //正常上传返回了信息
                                File file1 = new File(filePath);
                                // Third step posts the file as a multipart field named "file" to
                                // the redirect address; only HTTP status 200 counts as success.
                                AsyncHttpClient client = new AsyncHttpClient();
                                String urlStr = redirectUrl;
                                try {
                                    RequestParams params = new RequestParams();
                                    params.put("file", file1);
                                    client.post(urlStr, params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, String content) {
                                            super.onSuccess(statusCode, content);
                                            if (200 == statusCode) {
                                                showResultToast("", 200);
                                                mlistener.onSuccess3(200);
                                            } else {
                                                showResultToast("", -1);
                                                mlistener.onFailed(-1);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, String content) {
                                            super.onFailure(error, content);
                                            showResultToast(content, -1);
                                            mlistener.onFailed(-1);
                                        }
                                    });
                                } catch (FileNotFoundException e) {
                                    // RequestParams.put throws FileNotFoundException when the path
                                    // has no file; that case is reported as -111.
                                    e.printStackTrace();
                                    showResultToast("", -111);
                                    mlistener.onFailed(-111);

                                }
                            } else {
                                showResultToast(str, -1);
                                mlistener.onFailed(-1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String str) {
                        showResultToast(str, -1);
                        mlistener.onFailed(-1);
                    }
                });
            }

            @Override
            public void onFailure(String str) {
                // A failure of the first request is reported as a network problem (-102), while
                // later failures use -1.
                showResultToast(str, -102);
                mlistener.onFailed(-102);
            }
        });
    }

    /**
     * Maps result codes to toast texts: 200 success, -102 network, -111 file not found, and -1 or
     * any other code the generic failure text; str is not read.
     */
    private void showResultToast(String str, int res) {
        if (res == 200) {
            CommonUtils.showToast(context, "文件上传成功");
        } else if (res == -102) {
            CommonUtils.showToast(context, "请检查您的网络状态");
        } else if (res == -1) {
            CommonUtils.showToast(context, "文件上传失败");
        } else if (res == -111) {
            CommonUtils.showToast(context, "文件未找到");
        } else {
            CommonUtils.showToast(context, "文件上传失败");
        }
    }

    /**
     * Callback from uploadFile into the polling loop; uploadFile ignores the values its methods
     * return.
     */
    interface loadListener {
        Integer onSuccess3(Integer res);

        Integer onFailed(Integer res);
    }

}
