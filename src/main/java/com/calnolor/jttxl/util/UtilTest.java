/*
 * Stores a chat-cache entry for a group and broadcasts an update of type 3.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.service.IMService;

import java.util.Map;

public class UtilTest {
    public static void notifyMessage(Context context, String groupid, String title, long time) {
        Map groupRemindFlag = IMService.getChatCache(groupid, context);
        // The entry is 0#time#flag#title, e.g. time 42 with no flag and title Hi gives 0#42#0#Hi.
        // The flag comes from the group's cache map under the Integer key 2.
        String key = "0" + "#";
        Object atKey = "";
        if (groupRemindFlag != null && !groupRemindFlag.isEmpty()) {
            int atType = 2;
            atKey = groupRemindFlag.get(atType);
            key += time + "#" + (atKey != null ? atKey : "0") + "#";
        } else {
            key += time + "#0#";
        }
        key += title;

        IMService.saveChatCache("" + groupid, key, context);

        Intent intent = new Intent("com.calnolor.jttxl.V2");
        intent.putExtra("type", 3);
        context.sendBroadcast(intent);
    }
}
