/*
 * Fetches one value from the server in the background and uses it to choose which invite screen to
 * open. The request carries an empty parameter map. On the main thread the result closes the
 * owning activity's loading dialog. The invite-friends web page opens only when the response code
 * is "0000" and the AES-decrypted body's shareFlag is not "1". Every other outcome opens
 * ShareInfoActivity: a blank result, another code, shareFlag "1", or an exception inside the try
 * block.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.URLConnect;

import java.util.HashMap;

class InviteFriendTask extends AsyncTask<String, Void, String> {
    @Override
    protected String doInBackground(String... params) {
        HashMap<String, String> httpparams = new HashMap<>();
        return HttpUtil.getInstance().requestAes(httpparams, "210011");

    }

    /**
     * Must be assigned before execute(). onPostExecute uses it for the dialog, the AES key lookup,
     * the system URL and every startActivity call.
     */
    MeActivityNew activity;

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before any branch, so the dialog closes whichever screen is opened next.
        activity.loadingDialog.dismiss();
        Intent intent;
        if (StringUtils.isNotBlank(result)) {
            HttpResponse httpResponse = JSON.parseObject(result, HttpResponse.class);
            try {
                if (httpResponse.getResponseCode().equals("0000")) {
                    // The key comes from the activity and the logged-in user name, so the body
                    // only decodes for the account that is currently logged in.
                    String body = AESUtil.decode(AESUtil.getAesKey(activity, LoginUtil.getUserName(activity)), httpResponse.getResponseBody());
                    JSONObject jo_pers = JSON.parseObject(body);
                    String shareFlag = jo_pers.getString("shareFlag");
                    // If the body has no shareFlag, getString returns null and equals throws. The
                    // catch below then opens the share screen.
                    if (shareFlag.equals("1")) {
                        intent = new Intent(activity, ShareInfoActivity.class);
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(activity, ServiceBrowserActivity.class);
                        intent.putExtra("url", URLConnect.getSysUrl(activity) + "h5/html/invitefriends/index.html");
                        activity.startActivity(intent);
                    }
                } else {
                    intent = new Intent(activity, ShareInfoActivity.class);
                    activity.startActivity(intent);
                }
                super.onPostExecute(result);
            } catch (Exception e) {
                intent = new Intent(activity, ShareInfoActivity.class);
                activity.startActivity(intent);
            }
        } else {
            intent = new Intent(activity, ShareInfoActivity.class);
            activity.startActivity(intent);
        }
    }
}
