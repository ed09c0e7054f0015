/*
 * Backs the call search with two in-memory lists. Phone contacts are read once from the system
 * contacts provider when the model is built, and recent call records are merged in on each
 * refresh. A search copies matching entries into a new list and leaves the sources unchanged.
 * After merging, recent entries with a member id get an avatar from a member lookup on the loading
 * thread.
 */
package com.calnolor.jttxl.ui.voip.search.model;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.model.CallVoipRecordModel;
import com.calnolor.jttxl.model.bean.VoipContactBean;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds recent calls and phone contacts in memory and filters them by substring. Both lists are
 * filled on background or callback threads; recentContacts is locked on itself while it is filled
 * or searched.
 */
public class VoipContactModel implements IVoipContactModel {

    /**
     * Grows across refreshes and is never cleared; an entry whose phone number is already present
     * is merged into the existing one, not added again.
     */
    private List<VoipContactSearchBean> recentContacts = new ArrayList<>();
    /**
     * Filled once and asynchronously, so a search that runs before the query completes sees an
     * empty list and gets null back.
     */
    private List<VoipContactSearchBean> localContacts = new ArrayList<>();

    public VoipContactModel() {
        loadLocalContacts();
    }

    @Override
    public List<VoipContactSearchBean> searchRecent(String pattern) {
        synchronized (recentContacts) {
            return filterContacts(recentContacts, pattern);
        }
    }

    @Override
    public List<VoipContactSearchBean> searchLocal(String pattern) {
        return filterContacts(localContacts, pattern);
    }

    @Override
    public void refresh() {
        loadRecentContacts();
    }

    private void loadLocalContacts() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // onQueryComplete reads columns by position (0 _ID, 1 DISPLAY_NAME, 2 NUMBER), so
        // reordering this array breaks the mapping.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone
                .DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key",
                ContactsContract.CommonDataKinds.Phone
                .CONTACT_ID,
        };

	                // 系统方式获取手机联系人
        new AsyncQueryHandler(VWeChatApplication.getInstance().getContentResolver()) {
            // Runs on the thread whose looper the handler was created on. Each phone row becomes a
            // type-2 entry whose memberId is the row's _ID. Spaces are stripped from the number,
            // so "138 0000 1111" is stored and matched as "13800001111".
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                for (; cursor.moveToNext();) {
                    VoipContactSearchBean contact = new VoipContactSearchBean();
                    contact.setMemberId(cursor.getString(0));
                    contact.setName(cursor.getString(1));
                    contact.setPhoneNum(cursor.getString(2).replaceAll(" ", ""));
                    contact.setType(2);
                    localContacts.add(contact);
                }
                // Closed only after every row has been copied into localContacts.
                cursor.close();

            }
        }.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    /**
     * Each call starts a new thread and returns at once, so results of a refresh show up only in
     * later searches.
     */
    private void loadRecentContacts(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<VoipContactBean> contacts = CallVoipRecordModel.getInstance().getRecords();
                List<String> memberIds = new ArrayList<>();
                VoipContactSearchBean contact;
                int index;
                // A new phone number is appended as type 1. For a number already listed, only a
                // missing memberId is filled in, so the first record's name and call time stay.
                // For example, records A(123, no id) then B(123, id 7) add A, then give it id 7
                // and queue 7 for the avatar lookup.
                synchronized (recentContacts) {
                for(VoipContactBean c:contacts){
                    contact = new VoipContactSearchBean(c);
                    index = recentContacts.indexOf(contact);
                    if(index==-1){
                        contact.setType(1);
                        recentContacts.add(contact);
                        if (StringUtils.isNotEmpty(c.getMemberId())) {
                            memberIds.add(c.getMemberId());
                        }
                    } else if (StringUtils.isEmpty(recentContacts.get(index).getMemberId()) && StringUtils.isNotEmpty(contact.getMemberId())){
                        recentContacts.get(index).setMemberId(contact.getMemberId());
                        memberIds.add(contact.getMemberId());
                    }
                }
                }
                // The member lookup runs outside the lock, so searches are not held up by it. Each
                // returned member sets the avatar on the first bean with the same member id.
                if(!memberIds.isEmpty()){
                    List<WeixinInfo> members = new WeixinService().getMembersByIds(memberIds);
                    if (members != null && !members.isEmpty()){
                        for (WeixinInfo info: members){
                            synchronized (recentContacts) {
                            for (VoipContactSearchBean bean: recentContacts){
                                if (info.getId().equals(bean.getMemberId())){
                                    bean.setAvatar(info.getAvatar());
                                    break;
                                }
                            }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null, not an empty list, when the source is null or empty or the pattern is null;
     * otherwise it returns a new, possibly empty list. Matching is a case-sensitive substring test
     * on number or name. An entry with a null number, or with a null name when its number does not
     * match, throws, is logged and is skipped.
     */
    private List<VoipContactSearchBean> filterContacts(List<VoipContactSearchBean> source, String pattern) {
        List<VoipContactSearchBean> contacts = null;
        if(source != null && !source.isEmpty() && pattern != null){
            contacts = new ArrayList<>();
            for(VoipContactSearchBean contact: source){
                try {
                    if (contact.getPhoneNum().contains(pattern) || contact.getName().contains
                            (pattern)) {
                        contacts.add(contact);
                    }
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return contacts;
    }
}
