/*
 * Wraps one named private SharedPreferences file with a single shared editor that each setter
 * fills and commits at once. Most keys are prefixed with the current member id from LoginUtil, so
 * frequent contacts, download ids and read announcements are kept per user. face_effects and
 * float_window are shared by all users of the file. Lists are stored as delimited strings: each
 * contact id ends with a comma, each download id ends with a semicolon, and read announcement ids
 * are wrapped in semicolons.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;

public class SharePreferenceUtil {
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    @NotProguard
    public SharePreferenceUtil(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    //    表情特效ID
    public int getFaceEffects(){
        return prefs.getInt("face_effects",3);
    }

    public void addGeneralContact(String memberId) {
        // Appends the id plus a comma without checking for duplicates; adding a then b gives
        // "a,b,".
        editor.putString(LoginUtil.getCurrentMemberId() + "_all_general_contact", prefs.getString(LoginUtil.getCurrentMemberId() + "_all_general_contact", "") + memberId + ",");
        editor.commit();
    }

    public String getGeneralContacts() {
        return prefs.getString(LoginUtil.getCurrentMemberId() + "_all_general_contact", "");
    }

    public boolean containsGeneralContact(String memberId) {

        String generalContacts = getGeneralContacts();

        if (StringUtils.isEmpty(generalContacts)) {
            return false;
        } else {
            // split drops the trailing empty piece, so "a,b," yields two entries.
            String[] contacts = generalContacts.split(",");
            if (contacts == null || contacts.length <= 0) {
                return false;
            }
            for (int i = 0; i < contacts.length; i++) {
                if (memberId.equals(contacts[i])) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rebuilds the list without any copy of memberId and without empty pieces, e.g. "a,b,a," minus
     * a becomes "b,". Returns true whenever a non-empty list was rewritten, even if the id was not
     * in it.
     */
    public boolean removeGeneralContact(String memberId) {
        boolean result = false;
        String tmpContacts = getGeneralContacts();
        if (StringUtils.isEmpty(tmpContacts)) {
            result = false;
        } else {
            String[] contacts = tmpContacts.split(",");
            if (contacts == null || contacts.length <= 0) {
                result = false;
            } else {
                StringBuffer list = new StringBuffer();
                for (int i = 0; i < contacts.length; i++) {
                    if (!StringUtils.isEmpty(contacts[i]) && !memberId.equals(contacts[i])) {
                        list.append(contacts[i] + ",");
                    }
                }
                editor.putString(LoginUtil.getCurrentMemberId() + "_all_general_contact", list.toString());
                editor.commit();
                result = true;
            }
        }
        return result;
    }

    public void clearGeneralContacts() {
        editor.putString(LoginUtil.getCurrentMemberId() + "_all_general_contact", "");
        editor.commit();
    }

    public void setFloatWindow(boolean result) {
        editor.putBoolean("float_window", result);
        editor.commit();
    }

    public boolean isFloatWindow() {
        // Defaults to true when never set.
        return this.prefs.getBoolean("float_window", true);
    }

    public void addDownloadId(long downloadId) {
        // Appends to the current list, so ids 5 then 9 give "5;9;".
        editor.putString(LoginUtil.getCurrentMemberId() + "_downloadId", getDownloadId() + downloadId + ";");
        editor.commit();
    }

    public String getDownloadId() {
        return prefs.getString(LoginUtil.getCurrentMemberId() + "_downloadId", "");
    }

    public void clearDownloadId() {
        editor.putString(LoginUtil.getCurrentMemberId() + "_downloadId", "");
        editor.commit();
    }

    /** Marks an announcement as read (the H5 announcement page reports it, function 21). */
    public void saveAnnouncementId(long announcementId) {
        String key = LoginUtil.getCurrentMemberId() + "_read_announcements";
        // The default ";" makes every stored id sit between two semicolons, e.g. ";5;12;", so a
        // check for ";2;" cannot match inside 12.
        String ids = prefs.getString(key, ";");
        if (!ids.contains(";" + announcementId + ";")) {
            editor.putString(key, ids + announcementId + ";");
            editor.commit();
        }
    }

    public boolean isAnnouncementRead(long announcementId) {
        return prefs.getString(LoginUtil.getCurrentMemberId() + "_read_announcements", ";")
                .contains(";" + announcementId + ";");
    }
}
