package com.calnolor.jttxl.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.ArrayList;
import java.util.List;

/** SMS helpers of the chat screens. */
public class Util {

    private Util() {
    }

    /**
     * Phone numbers of a chat's other members: the group's stored member ids (chat list entry,
     * reserve1, ','-separated) looked up in the address book; for a one-to-one chat the chat id itself.
     */
    public static ArrayList<String> getMsisdnList(Context context, String chatId) {
        ArrayList<String> numbers = new ArrayList<String>();
        if (TextUtils.isEmpty(chatId)) {
            return numbers;
        }
        String self = LoginUtil.getMemberId(context);
        List<String> ids = new ArrayList<String>();
        ChatListInfo info = MessageManager.getInstance(context).getChatListInfo(chatId, self);
        if (info != null && !TextUtils.isEmpty(info.getReserve1())) {
            // Splits on both ',' and ';'; blank ids from ",," are skipped below.
            for (String id : info.getReserve1().split("[,;]")) {
                ids.add(id.trim());
            }
        } else {
            // No chat entry or no stored members: treated as a one-to-one chat whose id is the
            // peer's id.
            ids.add(chatId);
        }
        WeixinService service = new WeixinService();
        for (String id : ids) {
            // The user's own id is skipped, so the message never goes back to the sender.
            if (TextUtils.isEmpty(id) || id.equals(self)) {
                continue;
            }
            WeixinInfo member = service.getMemberById(id, context);
            String tel = member != null ? member.getTelNum() : null;
            // Not in the address book but the id looks like a number (optional '+', 5 or more
            // digits): the id itself is used.
            if (TextUtils.isEmpty(tel) && id.matches("\\+?\\d{5,}")) {
                tel = id;
            }
            // Duplicate numbers are dropped; first-seen order is kept.
            if (!TextUtils.isEmpty(tel) && !numbers.contains(tel)) {
                numbers.add(tel);
            }
        }
        return numbers;
    }

    /** Opens the SMS app with the recipients and the text filled in (the user sends it). */
    public static void sendSms(Context context, List<String> numbers, String content) {
        StringBuilder to = new StringBuilder();
        if (numbers != null) {
            for (Object n : numbers) {
                if (n == null || n.toString().length() == 0) {
                    continue;
                }
                if (to.length() > 0) {
                    // Recipients are joined with ';' in one smsto: URI.
                    to.append(';');
                }
                to.append(n.toString());
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to));
        intent.putExtra("sms_body", content);
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
