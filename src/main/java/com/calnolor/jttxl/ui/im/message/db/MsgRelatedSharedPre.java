package com.calnolor.jttxl.ui.im.message.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;

/**
 * Stores receipt flags and per-message read and unread member lists in one private preferences
 * file named after this class.
 */
@NotProguard
public class MsgRelatedSharedPre {

    private SharedPreferences prefs;

    final int version = 1;

    public MsgRelatedSharedPre(Context context) {
        try {
            // If this throws, prefs stays null and every later method fails with a
            // NullPointerException.
            prefs = context.getSharedPreferences(MsgRelatedSharedPre.class.getName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String key(String msgId, String imsi) {
        return msgId + "_wait_" + imsi;
    }

    /**
     * The receipt key is msgId + "_wait_" + imsi, so each recipient of a message has its own flag.
     */
    public void markReceiptReceived(String msgId, String imsi) {
        Editor editor = prefs.edit();
        editor.putInt(key(msgId, imsi), version);
        Log.d("receives the message", "回执消息接受响应KEY：" + key(msgId, imsi));
        editor.commit();
    }

    public boolean isReceiptPending(String msgId, String imsi) {
        // Pending means the stored int is not the current version; a missing key reads -1, so an
        // unmarked receipt counts as pending.
        return prefs.getInt(key(msgId, imsi), -1) != version;
    }

    public void clearReceipt(String msgId, String imsi) {
        Editor editor = prefs.edit();
        editor.remove(key(msgId, imsi));
        editor.commit();
    }

    private void removeFromList(String msgId, String remove, String list) {
        // Appending a comma lets the last entry match remove + ",", and collapsing ",," mends the
        // gap. Example: "a,b,c" minus "b" becomes "a,c,". The match is a plain substring, so
        // removing "1" from "11,2" also strips it out of "11".
        list = (list + ",").replace(remove + ",", "").replace(",,", ",");
        StringBuilder sb = new StringBuilder(list);

        //去掉最后的逗号
        if (list.endsWith(",")) {
            sb.replace(sb.length() - 1, sb.length(), "");
        }
        Editor editor = prefs.edit();
        // The unread list is stored under the bare msgId, while the read list uses msgId + "_#".
        editor.putString(msgId, sb.toString());
        editor.commit();
    }

    private void addToList(String msgId, String add, String list) {
        // append a comma separator to a non-empty list
        list = com.rennodor.utils.StringUtils.isEmpty(list) ? list : list + ",";
        StringBuilder sb = new StringBuilder(list);
        // The duplicate check looks for add + "," so an id already present is not appended twice.
        // Example: "a" with add "b" becomes "a,b".
        if (sb.indexOf(add + ",") == -1)
            sb.append(add + ",");

        if (list.endsWith(","))
            sb.replace(sb.length() - 1, sb.length(), "");

        Editor editor = prefs.edit();
        editor.putString(msgId + "_#", sb.toString());
        editor.commit();
    }

    /**
     * The caller passes the list, so an out-of-date list can overwrite newer stored data.
     */
    public void removeSelfFromUnread(String msgId, String list) {
        removeFromList(msgId, LoginUtil.getUserId(), list);
    }

    public void markRead(String msgId, String imsi) {
        // The order matters: the id is removed from unread before being added to read, and both
        // changes are committed at once.
        String unread = getUnreadList(msgId);
        removeFromList(msgId, imsi, unread);
        String read = getReadList(msgId);
        addToList(msgId, imsi, read);
    }

    public String getReadStatus(String msgId) {
        String rdStatus = "";
        int unCount = countUnread(msgId);
        if (unCount == 0) {
            rdStatus = "全部已读";
            // A count of zero deletes the unread key. Only that key is removed, so the read list
            // under "_#" stays.
            clearList(msgId);
        } else {
            rdStatus = unCount + "人未读";
        }
        return rdStatus;
    }

    public String getStatusText(String msgId) {
        String statusText = "未读";

        int unCnt = countUnread(msgId);
        if (unCnt == 0) {
            statusText = "已读";
            clearList(msgId);
        }

        return statusText;
    }

    private int countUnread(String msgId) {
        int res = 0;
        String list = prefs.getString(msgId, "");
        if (!com.rennodor.utils.StringUtils.isEmpty(list))
            res = list.split(",").length;
        return res;

    }

    public String getReadList(String msgId) {
        return prefs.getString(msgId + "_#", "");
    }

    public String getUnreadList(String msgId) {
        return prefs.getString(msgId, "");
    }

    public void clearList(String msgId) {
        Editor editor = prefs.edit();
        editor.remove(msgId);
        editor.commit();
    }
}
