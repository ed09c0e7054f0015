/*
 * Dialog button handler that logs in to the cloud disk: it shows a loading dialog, posts a login
 * XML built from the activity's context, and handles the decoded reply in a callback. A reply that
 * parses to a bean with a login id is reported as "200". In that case it also sets isCloudOn,
 * saves a preference flag and opens CloudDiskActivity with the three beans taken from the reply.
 * The callback works through the same activity reference, writing its fields and calling its
 * methods.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.content.DialogInterface;
import android.content.Intent;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.model.bean.CloudRool;
import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.model.bean.ServerinfoBean;
import com.calnolor.jttxl.model.bean.UserExtInfoBean;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;

class CloudLoginClickListener implements DialogInterface.OnClickListener {
    WorkGridActivity activity;

    CloudLoginClickListener(WorkGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog goes in the activity's loadingDialog field rather than a local, so code
        // outside this listener can reach it.
        activity.loadingDialog = new LoadingDialog(activity.context, R.style.dialogNeed, "正在自动登录云盘...");
        activity.loadingDialog.show();
        String cloudmsg = CloudToolUtilXml.buildLoginXml(activity.context);
        CloudInterfaceTool.postAndDecode(cloudmsg, "https://aas.caiyun.feixin.10086.cn/tellin/thirdlogin.do", new CloudICallBack() {
            @Override
            public void onSuccess2(String result) {
                CloudRool cloudRool = CloudInterfaceTool.parseCloudRool(result);
                // A reply that fails to parse and one without a login id get the same "-111" code
                // as a failed request.
                if (cloudRool == null || !cloudRool.isLoginId()) {
                    activity.showCloudLoginResult("-111");
                    return;
                }
                RootBean rootBean = cloudRool.getRootBean();
                ServerinfoBean serverinfoBean = cloudRool.getServerinfoBean();
                UserExtInfoBean userExtInfoBean = cloudRool.getUserExtInfoBean();
                activity.showCloudLoginResult("200");
                activity.isCloudOn = true;
                // isCloudOn lives only on the activity, while "isOnEventCloud" is also saved to
                // preferences.
                SPUtils.put(activity.context, "isOnEventCloud", true);
                Intent intent = new Intent(activity, CloudDiskActivity.class);
                intent.putExtra("rootBean", rootBean);
                intent.putExtra("serverinfoBean", serverinfoBean);
                intent.putExtra("userExtInfoBean", userExtInfoBean);
                intent.putExtra("isFirst", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }

            @Override
            public void onFailure(String result) {
                activity.showCloudLoginResult("-111");
            }
        });
    }
}
