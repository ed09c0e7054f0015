/*
 * Keeps the known users as one JSON array string in preferences under "username". Each entry holds
 * username, passid, isMasterPhone, simId and logintype. Per-passid values sit under their own
 * keys: the sequence number under the bare passid and the BTID under "BTID_" plus the passid.
 * Lookups parse the array again on every call and scan it in order, so the first match wins. Other
 * methods store the last used username, SMS destination numbers, update timestamps and the network
 * classification, and the removal paths also clear native keys through KeyHandlerNative.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.CarrierUtils;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoStore {
    private static boolean initialized = false;

    /**
     * reset passid info, and remove the passid from list
     * 
     * @param context
     * @param passid
     */
    public static String resetPassid(Context context, String passid) {
        // Returns the username of the removed entry, or null when passid is empty, no entry has
        // it, or the stored JSON cannot be parsed.
        String username = null;
        if (!TextUtils.isEmpty(passid)) {
            String lastUsername = getLastUsername(context);
            try {
                String userInfoJson = getUserInfoJson(context);
                // contains on the raw string is only a quick pre-check; the exact match is made on
                // each entry's passid field below.
                if (!TextUtils.isEmpty(userInfoJson) && userInfoJson.contains(passid)) {
                    JSONArray remainUsers = new JSONArray();
                    JSONArray usersJSONArray = new JSONArray(userInfoJson);
                    // Each entry with the passid has its sqn reset to 0 and its native key
                    // removed, and it is dropped; all other entries are copied into remainUsers in
                    // their original order.
                    for (int i = 0; i < usersJSONArray.length(); i++) {
                        JSONObject userJSONObject = usersJSONArray.getJSONObject(i);
                        if (passid.equals(userJSONObject.optString("passid"))) {
                            Logger.info("reset passid " + passid + " --- SQN is set to 0");
                            Logger.info("clean passid " + passid + " --- native ks");
                            saveSqn(context, passid, 0l);
                            KeyHandlerNative.removeKs(context, passid);
                            username = userJSONObject.optString("username");
                            // The last used username is cleared only when it belongs to the entry
                            // being removed.
                            if (!TextUtils.isEmpty(lastUsername) && lastUsername.equals(username)) {
                                saveLastUsername(context, "");
                            }

                        } else {
                            // keep the other users
                            remainUsers.put(userJSONObject);
                        }
                    }
                    Logger.info(userInfoJson);
                    // An empty list is written as an empty string rather than "[]", so the isEmpty
                    // checks of readers see no users.
                    userInfoJson = "";
                    if (remainUsers.length() > 0) {
                        userInfoJson = remainUsers.toString();
                    }
                    PrefsUtil.putString(context, "username", userInfoJson);
                    Logger.info(userInfoJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return username;
    }

    /**
     * clean all user info
     * 
     * @param context
     */
    public static void cleanAllUserInfo(Context context) {
        // reset all user sqn
        try {
            // Sequence numbers are reset through saveSqnByUser before the list is wiped, because
            // that lookup needs the list to find each passid.
            String userInfoJson = getUserInfoJson(context);
            if (TextUtils.isEmpty(userInfoJson)) {
                return;
            }
            JSONArray usersJSONArray = new JSONArray(userInfoJson);
            for (int i = 0; i < usersJSONArray.length(); i++) {
                JSONObject userJSONObject = usersJSONArray.getJSONObject(i);
                String username = userJSONObject.optString("username");
                saveSqnByUser(context, username, 0l);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // This still runs after a JSON parse failure, so the list, the last username and all
        // native keys are cleared in every case.
        saveLastUsername(context, "");
        Logger.debug("clean all userinfo.");
        PrefsUtil.putString(context, "username", "");
        KeyHandlerNative.clearAllKs();
    }

    /**
     * get btid by user or simId
     * 
     * @param context
     * @param username
     * @param simId
     * @return
     */
    public static String getBtidByUserOrSimId(Context context, String username, int simId) {
        Logger.debug("getBtidByUserOrSimId username " + username + " simId " + simId);
        // An empty username selects the master entry for the SIM slot; otherwise the entry with
        // that username is used. The result is null when no passid is found.
        String passid = (TextUtils.isEmpty(username)) ? getMasterPassid(context, simId)
                : getPassidByUser(context, username);
        String btid = null;
        if (TextUtils.isEmpty(passid)) {
            Logger.info("getBtidByUserOrSimId get passid is null");
        } else {
            btid = getBtidByPassid(context, passid);
        }
        return btid;
    }

    public static String getBtidByPassid(Context context, String passid) {
        if (TextUtils.isEmpty(passid)) {
            Logger.warn("readBtidByPassid passid is null");
        }
        // A missing BTID comes back as an empty string, not null.
        return PrefsUtil.getString2(context, "BTID_" + passid, "");
    }

    /**
     * get passid from the stored user info by username
     * 
     * @param context
     * @param username
     * @return
     */
    public static String getPassidByUser(Context context, String username) {

        JSONObject jsonObject = getUserByName(context, username);
        String passid = null;
        if (jsonObject != null) {
            Logger.info("get passid by user , USER INFO: " + jsonObject.toString());
            // optString gives "" when the entry has no passid, so callers can receive "" as well
            // as null.
            passid = jsonObject.optString("passid");
        }
        return passid;
    }

    /**
     * 按用户名返回已保存的用户信息
     * 
     * @param context
     * @param username
     * @return
     */
    public static JSONObject getUserByName(Context context, String username) {
        JSONObject resultJSON = null;
        try {
            String userInfoJson = getUserInfoJson(context);
            if (!TextUtils.isEmpty(userInfoJson)) {
                JSONArray jsonArray = new JSONArray(userInfoJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempUserJSONObject = jsonArray.getJSONObject(i);
                    String tempUserName = tempUserJSONObject.optString("username");
                    // The match is exact and case-sensitive, and the first entry with the name is
                    // returned; the result is null when there is no match or on a parse failure.
                    if (tempUserName.equals(username)) {
                        resultJSON = tempUserJSONObject;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJSON;
    }

    /**
     * 按simId返回用户名中不含"@"的用户信息
     * 
     * @param context
     * @param simId
     * @return
     */
    public static JSONObject getUserBySimId(Context context, int simId) {
        JSONObject resultJSON = null;
        try {
            String userInfoJson = getUserInfoJson(context);
            if (!TextUtils.isEmpty(userInfoJson)) {
                JSONArray jsonArray = new JSONArray(userInfoJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempUserJSONObject = jsonArray.getJSONObject(i);
                    // A missing simId defaults to -2, which never equals a valid slot, and names
                    // containing "@" are skipped. For example, simId 1 matches
                    // {"simId":1,"username":"alice"} but not {"simId":1,"username":"alice@x"}.
                    if (simId == tempUserJSONObject.optInt("simId", -2)
                            && !tempUserJSONObject.optString("username").contains("@")) {
                        return tempUserJSONObject;
                    }
                }
                return resultJSON;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJSON;
    }

    /**
     * get master passid by simId
     * 
     * @param context
     * @param simId
     * @return
     */
    public static String getMasterPassid(Context context, int simId) {

        JSONObject masterUserJSONObject = getMasterInfoBySimId(context, simId);
        String passid = null;
        if (null != masterUserJSONObject) {
            Logger.info("Master User INFO: " + masterUserJSONObject.toString());
            passid = masterUserJSONObject.optString("passid");
        }
        return passid;
    }

    /**
     * return master json object includes [username, passid, isMasterPhone,
     * simId, logintype] by simId
     * 
     * @param context
     * @param simId
     * @return
     */
    public static JSONObject getMasterInfoBySimId(Context context, int simId) {
        JSONObject result = null;
        // Only slots 0, 1 and 2 are searched; any other value is logged and gives null.
        if (simId >= 0 && simId <= 2) {
            try {
                JSONArray masterJSONArray = getMasterInfoArray(context);
                if (masterJSONArray != null && masterJSONArray.length() != 0) {
                    for (int i = 0; i < masterJSONArray.length(); i++) {
                        JSONObject masterUserJSONObject = masterJSONArray.getJSONObject(i);
                        // Entries without simId get -1, which can never pass this range check, so
                        // they are never returned.
                        int tempSimId = masterUserJSONObject.optInt("simId", -1);// 默认是-1
                        if (tempSimId == simId) {
                            return masterUserJSONObject;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.warn("getMasterInfoBySimId simid is " + simId + " is illegal.");
        }
        return result;
    }

    /**
     * 返回主号的json array 格式的新对象 结构 [ masterJSONOBJECT, masterJSONOBJECT,
     * masterJSONOBJECT ]
     * 
     * @param context
     * @return
     */
    public static JSONArray getMasterInfoArray(Context context) {
        // Returns a fresh array of the entries flagged as master (empty if none is flagged), or
        // null when no list is stored; after a parse error the partly filled array is returned.
        JSONArray masterJSONArray = new JSONArray();
        try {
            String userInfoJson = getUserInfoJson(context);
            if (!TextUtils.isEmpty(userInfoJson)) {
                JSONArray jsonArray = new JSONArray(userInfoJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempUserJSONObject = jsonArray.getJSONObject(i);
                    boolean isMasterPhone = tempUserJSONObject.optBoolean("isMasterPhone", false);
                    if (isMasterPhone) {
                        masterJSONArray.put(tempUserJSONObject);
                    }
                }
            } else {
                masterJSONArray = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return masterJSONArray;
    }

    /**
     * get sqn as string by passid.
     * 
     * @param context
     * @param passid
     * @return
     */
    public static String getSqnAsString(Context context, String passid) {
        // The sqn is a long stored under the passid itself; when none is stored the result is "0".
        return "" + PrefsUtil.getLong2(context, passid, 0l);
    }

    /**
     * save btid by passid to shared preferences.
     * 
     * @param context
     * @param passid
     * @param btid
     */
    public static void saveBtid(Context context, String passid, String btid) {
        if (!TextUtils.isEmpty(passid) && !TextUtils.isEmpty(btid)) {
            PrefsUtil.putString(context, "BTID_" + passid, btid);
        } else {
            Logger.warn("updateBtidCache save passid or btid is null");
        }
    }

    /**
     * save user info to shared preferences.
     * 
     * @param context
     * @param username
     * @param passid
     * @param ismasterphone
     * @param simId
     * @param logintype
     */
    public static void saveUserInfo(Context context, String username, String passid,
            boolean ismasterphone, int simId, String logintype) {
        // Nothing is written for an empty username or for a simId outside -1..2; -1 is accepted
        // here, although getMasterInfoBySimId only searches 0..2.
        if (TextUtils.isEmpty(username)) {
            Logger.warn("setUserInfo exception simId is " + simId);
        } else if (simId > 2 || simId < -1) {
            Logger.warn("setUserInfo exception simId is " + simId);
        } else {
            try {
                // 读取持久层中已有的所有用户信息.
                String userInfoJson = getUserInfoJson(context);
                // 读取已有的所有用户名称
                List<String> usernameList = getUsernameList(context);
                if (TextUtils.isEmpty(userInfoJson)) {
                    // 如果没有则创建第一条信息.
                    JSONObject newUserJSONObject = new JSONObject();
                    newUserJSONObject.put("username", username);
                    newUserJSONObject.put("passid", passid);
                    newUserJSONObject.put("isMasterPhone", ismasterphone);
                    newUserJSONObject.put("simId", simId);
                    newUserJSONObject.put("logintype", logintype);
                    JSONArray newUserJSONArray = new JSONArray();
                    newUserJSONArray.put(newUserJSONObject);
                    Logger.debug("USER INFO: " + newUserJSONArray.toString());
                    PrefsUtil.putString(context, "username", newUserJSONArray.toString());
                } else if (usernameList == null || usernameList.contains(username)) {
                    JSONArray jsonArray = new JSONArray(userInfoJson);
                    Logger.debug("BEFORE UPDATE USER INFO: " + jsonArray.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tempUserJSONObject = jsonArray.getJSONObject(i);
                        String tempUserName = tempUserJSONObject.optString("username");
                        // Every entry with this username is overwritten, so duplicates all receive
                        // the same values.
                        if (username.equals(tempUserName)) {
                            tempUserJSONObject.put("username", username);
                            tempUserJSONObject.put("passid", passid);
                            tempUserJSONObject.put("isMasterPhone", ismasterphone);
                            tempUserJSONObject.put("simId", simId);
                            tempUserJSONObject.put("logintype", logintype);
                        }
                    }
                    Logger.debug("AFTER UPDATE USER INFO: " + jsonArray.toString());
                    PrefsUtil.putString(context, "username", jsonArray.toString());
                } else {
                    JSONArray jsonArray = new JSONArray(userInfoJson);
                    JSONObject newUserJSONObject = new JSONObject();
                    newUserJSONObject.put("username", username);
                    newUserJSONObject.put("passid", passid);
                    newUserJSONObject.put("isMasterPhone", ismasterphone);
                    newUserJSONObject.put("simId", simId);
                    newUserJSONObject.put("logintype", logintype);
                    jsonArray.put(newUserJSONObject);
                    Logger.debug("USER INFO: " + jsonArray.toString());
                    PrefsUtil.putString(context, "username", jsonArray.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手机数据网络 典型会请求服务器的方式 上行请求（3g 网络直接发送http请求） 下行请求（3g 网络，sms）( wifi 与wap
     * 的情况)
     * 
     * @param networkType
     * @return
     */
    public static boolean isDataNetworkType(String networkType) {
        // True for "datasms", "wap" and "wapInWifi"; "disabled" and "mannal" from getNetworkType
        // give false.
        return "datasms".equals(networkType) || "wap".equals(networkType)
                || "wapInWifi".equals(networkType);
    }

    /**
     * whether is wap network data.
     * 
     * @param context
     * @return
     */
    public static boolean isWapNetwork(Context context) {
        // Needs DeviceInfo's numeric network type to equal 4 and CarrierUtils.isCmccSim to hold.
        return 4 == DeviceInfo.getNetworkType(context)
                && CarrierUtils.isCmccSim(context);
    }

    /**
     * whether is wifi wap network data.
     * 
     * @param context
     * @return
     */
    public static boolean isWifiWap(Context context) {
        return 2 == DeviceInfo.getNetworkType(context)
                && DeviceInfo.isMobileDataEnabled(context) && CarrierUtils.isCmccSim(context);
    }

    /**
     * get network type.
     * 
     * @param context
     * @return
     */
    public static String getNetworkType(Context context) {
        // The checks run in order: type 1 gives "disabled", then the wap check, then a SIM that is
        // not ready gives "mannal", then type 2 with isCmccSim and mobile data enabled gives
        // "wapInWifi"; anything else stays "datasms". Because of this order, a wap network reports
        // "wap" even when the SIM is not ready.
        int type = DeviceInfo.getNetworkType(context);
        String networkType = "datasms";
        if (1 == type) {
            networkType = "disabled";
            Logger.info("network disabled.");
        } else if (isWapNetwork(context)) {
            networkType = "wap";
            Logger.info("wap type.");
        } else if (!DeviceInfo.isSimReady(context)) {
            networkType = "mannal";
            Logger.info("UP type.");
        } else if (2 == type
                && (CarrierUtils.isCmccSim(context) && DeviceInfo.isMobileDataEnabled(context))) {
            networkType = "wapInWifi";
            Logger.info("wap in wifi type.");
        } else {
            Logger.info("smshttp type.");
        }
        return networkType;
    }

    /**
     * get sqn by username
     * 
     * @param context
     * @param username
     * @return
     */
    public static long getSqnByUser(Context context, String username) {
        String passId = getPassidByUser(context, username);
        // Reads the long stored under the user's passid and gives 0 when none is stored.
        long sqn2 = PrefsUtil.getLong2(context, passId, 0l);
        return sqn2;
    }

    /**
     * save sqn by username.
     * 
     * @param context
     * @param username
     * @param sqn
     */
    public static void saveSqnByUser(Context context, String username, long sqn) {
        String passId = getPassidByUser(context, username);
        // A user whose entry has no passid is skipped without any message.
        if (!TextUtils.isEmpty(passId)) {
            PrefsUtil.putLong(context, passId, sqn);
        }
    }

    /**
     * save sqn by passid.
     * 
     * @param context
     * @param passid
     * @param sqn
     */
    public static void saveSqn(Context context, String passid, long sqn) {
        if (!TextUtils.isEmpty(passid)) {
            PrefsUtil.putLong(context, passid, sqn);
        }
    }

    /**
     * get user json array string from shared preferences.
     * 
     * @param context
     * @return
     */
    public static String getUserInfoJson(Context context) {
        // Null when no user list has ever been saved.
        return PrefsUtil.getString2(context, "username", null);
    }

    /**
     * 获取已存在用户的用户名.
     * 
     * @param context
     * @return
     */
    public static List<String> getUsernameList(Context context) {
        List<String> usernameList = new ArrayList<String>();
        try {
            String userInfoJson = getUserInfoJson(context);
            if (!TextUtils.isEmpty(userInfoJson)) {
                JSONArray jsonArray = new JSONArray(userInfoJson);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject tempUserJSONObject = jsonArray.getJSONObject(i);
                    String tempUserName = tempUserJSONObject.optString("username");
                    if (!TextUtils.isEmpty(tempUserName)) {
                        usernameList.add(tempUserName);
                    }
                }
            } else {
                // Null, not an empty list, signals that no JSON is stored or that it failed to
                // parse; an empty list means entries exist but none has a username. saveUserInfo
                // takes null to mean an update in place.
                usernameList = null;
            }
        } catch (JSONException e) {
            usernameList = null;
            Logger.error(e.getLocalizedMessage(), e);
        }
        return usernameList;
    }

    public static String getLastUsername(Context context) {
        return PrefsUtil.getString2(context, "lastusername", null);
    }

    public static void saveLastUsername(Context context, String username) {
        PrefsUtil.putString(context, "lastusername", username);
    }

    /**
     * 从JSON对象中读取simId, 不是0、1、2时返回-1
     * 
     * @param payloadJSONObject
     * @return
     */
    public static int parseSimId(JSONObject payloadJSONObject) {
        // optInt gives 0 for a missing or non-numeric simId, so an object without simId yields 0;
        // only a null object or an out-of-range value yields -1.
        int simId = -1;
        if (payloadJSONObject != null) {
            simId = payloadJSONObject.optInt("simId");
            if (simId != 1 && simId != 2 && simId != 0) {
                simId = -1;
            }
        }
        return simId;
    }

    public static JSONObject getMobileNetworkInfo(Context context) {
        JSONObject simUser = null;
        JSONArray masterInfoArray = getMasterInfoArray(context);
        JSONObject firstUserJSONObject = null;
        // A negative slot from DeviceInfo means any master entry with a username is accepted in
        // the loop below.
        int simId = DeviceInfo.getDefaultDataSimSlot(context);
        Logger.debug("getMobileNetworkSimId " + simId);
        if (masterInfoArray != null) {
            for (int i = 0; i < masterInfoArray.length(); i++) {
                try {
                    simUser = masterInfoArray.getJSONObject(i);
                    if (i == 0) {
                        firstUserJSONObject = simUser;
                    }
                    if ((simId < 0 || simUser.optInt("simId", -1) == simId)
                            && !TextUtils.isEmpty(simUser.optString("username"))) {
                        return simUser;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // When no master entry matches, the first master entry is returned even if it has no
            // username; the result is null when no list is stored or no entry is flagged as
            // master.
            simUser = firstUserJSONObject;
        }
        return simUser;
    }

    /*
     * 获取存储在本地的ks更新时间,默认是-1
     */
    public static long getKsUpdateTime(Context context, String type) {
        // The key is "lastUpdateKsTime" followed by type, so each type keeps its own time; -1
        // means it was never saved.
        return PrefsUtil.getLong2(context, "lastUpdateKsTime" + type, -1L);
    }

    /*
     * 保存ks更新的时间戳
     */
    public static void saveKsUpdateTime(Context context, String type) {
        PrefsUtil.putLong(context, "lastUpdateKsTime" + type,
                System.currentTimeMillis());
    }

    /**
     * For data sms
     */
    public static String getDataSmsDest(Context context) {
        return PrefsUtil.getString2(context, "DATA_SMS_DEST", null);
    }

    public static void saveDataSmsDest(Context context, String dataSmsDest) {
        PrefsUtil.putString(context, "DATA_SMS_DEST", dataSmsDest);
    }

    /**
     * For cmcc network
     */
    public static String getCmccSmsDest(Context context) {
        return PrefsUtil.getString2(context, "CMCC_SMS_DEST", null);
    }

    public static void saveCmccSmsDest(Context context, String mSmsDest) {
        PrefsUtil.putString(context, "CMCC_SMS_DEST", mSmsDest);
    }

    /**
     * For cucc network
     */
    public static String getCuccSmsDest(Context context) {
        return PrefsUtil.getString2(context, "CUCC_SMS_DEST", null);
    }

    public static void saveCuccSmsDest(Context context, String cuSmsDest) {
        PrefsUtil.putString(context, "CUCC_SMS_DEST", cuSmsDest);
    }

    /**
     * For ctcc network
     */
    public static String getCtccSmsDest(Context context) {
        return PrefsUtil.getString2(context, "CTCC_SMS_DEST", null);
    }

    public static void saveCtccSmsDest(Context context, String ctSmsDest) {
        PrefsUtil.putString(context, "CTCC_SMS_DEST", ctSmsDest);
    }

    public static long getLastConfigUpdateTime(Context context) {
        // Epoch milliseconds of the last config save, or -1 if none has been saved.
        return PrefsUtil.getLong2(context, "LAST_CONFIG_CACHE_UPDATE_TIME", -1L);
    }

    public static void saveLastConfigUpdateTime(Context context) {
        PrefsUtil.putLong(context, "LAST_CONFIG_CACHE_UPDATE_TIME",
                System.currentTimeMillis());
    }
}
