/*
 * Handles the confirm button of a cancel-favorite dialog for the contact at index position in the
 * activity's frequent-contact list. It sends the removal request on a background thread and shows
 * a loading dialog while the request runs. On success it drops the contact from the preference
 * cache and from the in-memory list, then redraws the adapter.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

class CancelFavoriteClickListener implements DialogInterface.OnClickListener {
    /**
     * Both fields are assigned by whoever creates the listener; position indexes
     * activity.contactList and is used again for the removal when the request completes.
     */
    WeixinAddressActivity activity;
    int position;
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        //执行取消收藏的操作
        if(activity.contactList != null && activity.contactList.size() > 0){
            // The id is read before the task starts, so the background thread does not touch the
            // list.
            final String memberId = activity.contactList.get(position).getId();
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    //发送取消请求
                    HashMap<String, String> parmas = new HashMap<String, String>();
                    parmas.put("toUserId", memberId);
                    // The map holds the request's only parameter, and the raw response string goes
                    // to onPostExecute on the main thread.
                    return HttpUtil.getInstance().requestAes(parmas,
                            "5008");
                }

                @Override
                protected void onPostExecute(String result) {
                    parseCancelResult(result);
                }

                @Override
                protected void onPreExecute() {
                    activity.loadingDialog = new LoadingDialog(activity, R.style.dialogNeed,
                            "正在删除...");
                    activity.loadingDialog.show();
                    super.onPreExecute();
                }

                protected void parseCancelResult(String result) {
                    // The dialog is closed first so that it closes on success, on failure and on
                    // parse errors alike.
                    if(activity.loadingDialog != null && activity.loadingDialog.isShowing()){
                        activity.loadingDialog.dismiss();
                    }
                    try {
                        JSONObject jsonObj = JSON.parseObject(result);
                        String code = jsonObj.getString("response_code");
                        // Only response code "0000" counts as success; any other code shows the
                        // failure toast, and a response that fails to parse lands in the catch.
                        if("0000".equals(code)){
                            Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            //删除本地对应的联系人，并刷新界面
                            VWeChatApplication.getInstance().getPreferenceUtil().removeGeneralContact(memberId);
                            activity.contactList.remove(position);
                            activity.refreshAdapter();
                        }else{
                            Toast.makeText(activity, "取消收藏失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "服务器响应异常", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            task.execute();
        }
    }
}
