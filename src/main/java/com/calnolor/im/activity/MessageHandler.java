/*
 * Applies messages posted to the activity's handler. what 16 carries a JSON string whose "nname"
 * renames the group, what 17 carries text shown as a toast, and other codes are ignored.
 */
package com.calnolor.im.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面消息处理
 */
class MessageHandler extends Handler
{

    final GroupChattingActivity activity;
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 16: // 群组改名
                String result = (String)msg.obj;
                JSONObject json = null;
                try {
                    // Malformed JSON or a missing "nname" key lands in the catch and leaves the
                    // name unchanged.
                    json = new JSONObject(result);
                    String nname = json.getString("nname");
                    activity.updateGroupName(nname);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 17: // 其它提示
                String strMsg = (String)msg.obj;
                Toast.makeText(activity, strMsg, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }

	MessageHandler(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
