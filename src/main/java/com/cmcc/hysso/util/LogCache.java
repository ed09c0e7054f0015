/*
 * Keeps pending logs as one JSON array string in log preferences and decides, from limits pushed
 * by the server, which of them to hand out for upload. cacheLog and restoreLogs append to that
 * array. getCachedLogs and splitCacheByTime take out a batch and write back the rest, so a log is
 * handed out only once unless it is restored. The limit fields are static and keep their defaults
 * until loadLimits runs, which saveUploadConfig does after storing a new config. Stored stamps add
 * an hourly throttle for config checks and a daily count of uploads over mobile data.
 */
package com.cmcc.hysso.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cmcc.hysso.request.RequestMessage;
import com.cmcc.hysso.sdk.auth.ResultJsonBuilder;

public class LogCache {

    /**
     * The daily allowance used by the mobile-upload counter; loadLimits overwrites it from
     * "limitm".
     */
    public static int maxLogCount = 10;
    /**
     * Age after which a cached log is due for upload: 7 days by default, replaced by limitn days
     * in loadLimits.
     */
    private static long cacheExpireMillis = 7 * 24 * 60 * 60 * 1000L;
    //max number of cached logs.
    public static int maxCacheSize = 20 * 1000;

    /**
     * The first call stores the current hour stamp and returns true. Later calls in the same hour
     * return false, and the first call after the stamp changes stores the new stamp and returns
     * true again.
     */
    public static boolean shouldCheckUploadConfig(Context context) {
        String strNowHour = PrefsUtil.getLogValue(context, "lastcheckuploadconfigtime");
        String currentHourStamp = CommonUtil2.currentHourStamp();

        if (TextUtils.isEmpty(strNowHour)) {
            PrefsUtil.putLogValue(context, "lastcheckuploadconfigtime", currentHourStamp);
            return true;
        } else {
            if (strNowHour.equals(currentHourStamp)) {
                //ignore: now is the same hour, and we had checked log-upload-config already.
                return false;
            } else {
                //hour changed, should check log config, and set "lastcheckuploadconfigtime" to currentHourStamp.
                PrefsUtil.putLogValue(context, "lastcheckuploadconfigtime", currentHourStamp);
                return true;
            }
        }
    }

    /**
     * All four flags default to enabled, so uploads go on until a stored config sets the key to
     * "0".
     */
    public static boolean isSizeLimitEnabled(Context context) {
        return isUploadEnabled(context, "sizelimit", true);
    }

    public static boolean isTimeLimitEnabled(Context context) {
        return isUploadEnabled(context, "timelimit", true);
    }

    public static boolean isCrashLogEnabled(Context context) {
        return isUploadEnabled(context, "crashlog", true);
    }

    public static boolean isNorLogEnabled(Context context) {
        return isUploadEnabled(context, "norlog", true);
    }

    /**
     * 是否上传指定的配置，需提供相应的key。
     *
     * @param context
     * @param key
     * @param defaultVal
     * @return
     */
    private static boolean isUploadEnabled(Context context, String key, boolean defaultVal) {
        if (context != null && !TextUtils.isEmpty(key)) {
            String config = PrefsUtil.getLogValue(context, key);
            if (!TextUtils.isEmpty(config)) {
                // Any nonzero integer enables the key; a stored value that is not a number throws
                // NumberFormatException to the caller.
                defaultVal = Integer.valueOf(config) != 0;
                if (!defaultVal) {
                    Logger.warn(key + " upload is disabled, ignoring...");
                }
            }
        }
        return defaultVal;
    }

    /**
     * 获取当天在移动网络下剩余可上传的日志数量
     *
     * @param context
     * @return
     */
    public static int getUploadedInMobile(Context context) {
        // The stored value is today's formatNowDefault string followed by the count already used.
        // With maxLogCount 10, today's string plus "3" gives 7 remaining; a missing value, an
        // unparseable count or a value from another day gives the full allowance.
        String uploaded = PrefsUtil.getLogValue(context, "uploadedinmobile");
        String currentDay = CommonUtil2.formatNowDefault();
        int uploadCount = maxLogCount;
        if (!TextUtils.isEmpty(uploaded)) {
            if (uploaded.startsWith(currentDay)) {//当前一天
                String count = uploaded.substring(currentDay.length());
                if (TextUtils.isEmpty(count)) {
                    uploadCount = maxLogCount;
                } else {
                    try {
                        uploadCount = maxLogCount - Integer.valueOf(count);
                    } catch (Exception e) {
                        uploadCount = maxLogCount;
                    }
                }
            } else {//非当前一天
                uploadCount = maxLogCount;
            }
        } else {
            uploadCount = maxLogCount;
        }
        return uploadCount;
    }

    /**
     * count is clamped to what remains and then added to what is used. With 10 allowed and 7
     * remaining, count 5 stores 3 + 5 = 8, and count 9 is clamped to 7 and stores 10.
     */
    public static void recordUploadedInMobile(Context context, int count) {
        int curUploaded = getUploadedInMobile(context);
        String currentDay = CommonUtil2.formatNowDefault();
        if (count > curUploaded) {
            count = curUploaded;
        }
        int willUploaded = maxLogCount - curUploaded + count;
        Logger.debug("uploaded in mobile: " + willUploaded);
        PrefsUtil.putLogValue(context, "uploadedinmobile", currentDay + willUploaded);
    }

    /**
     * Keys missing from the config are stored as empty strings. isUploadEnabled treats an empty
     * string as enabled, and loadLimits skips it and keeps the current value.
     */
    public static void saveUploadConfig(Context context, String config) {
        if (!TextUtils.isEmpty(config)) {
            JSONObject json;
            try {
                json = new JSONObject(config);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            String sizelimit = json.optString("sizelimit", "");
            String norlog = json.optString("norlog", "");
            String crashlog = json.optString("crashlog", "");
            String timelimit = json.optString("timelimit", "");
            String limitM = json.optString("limitM", "");
            String limitX = json.optString("limitX", "");
            String limitN = json.optString("limitN", "");
            PrefsUtil.putLogValue(context, "sizelimit", sizelimit);
            PrefsUtil.putLogValue(context, "norlog", norlog);
            PrefsUtil.putLogValue(context, "crashlog", crashlog);
            PrefsUtil.putLogValue(context, "timelimit", timelimit);
            // The limit keys are stored in lower case because that is the form loadLimits reads.
            PrefsUtil.putLogValue(context, "limitm", limitM);
            PrefsUtil.putLogValue(context, "limitx", limitX);
            PrefsUtil.putLogValue(context, "limitn", limitN);
            try {
                // Applying the limits here makes them take effect in this process at once. A
                // non-numeric limit throws part way through, so the fields read before it are
                // already updated.
                loadLimits(context);
            } catch (Exception e) {
                Logger.warn("read log upload config failed....");
            }
        }
    }

    /**
     * An empty stored value keeps the field's current in-memory value; it does not reset the field
     * to its default.
     */
    public static void loadLimits(Context context) {
        String limitM = PrefsUtil.getLogValue(context, "limitm");

        if (!TextUtils.isEmpty(limitM)) {
            maxLogCount = Integer.valueOf(limitM);
            Logger.debug("limit M: " + limitM);
        }

        String limitX = PrefsUtil.getLogValue(context, "limitx");
        if (!TextUtils.isEmpty(limitX)) {
            maxCacheSize = Integer.valueOf(limitX);
            // Zero or a negative value is kept as is, without scaling.
            if (maxCacheSize > 0) {
                maxCacheSize *= 1000;
            }
            Logger.debug("limit X: " + limitX);
        }
        String limitN = PrefsUtil.getLogValue(context, "limitn");
        if (!TextUtils.isEmpty(limitN)) {
            // limitn is a number of days: "3" becomes 3 × 86 400 000 = 259 200 000 ms. The
            // multiplication is done on the long field, so it cannot overflow int.
            cacheExpireMillis = (int) Integer.valueOf(limitN);
            cacheExpireMillis *= 1000L * 60 * 60 * 24;//day-based.
            Logger.debug("limit N: " + limitN);
        }
    }

    /**
     * @param context
     * @return not null;
     */
    public static JSONArray getCachedLogArray(Context context) {
        // Content that cannot be parsed is replaced by an empty array here, while the bad string
        // stays stored until the next write.
        JSONArray logs;
        try {
            String logString = PrefsUtil.getLogValue(context, "logforuploadcontent");
            if (TextUtils.isEmpty(logString)) {
                logs = new JSONArray();
            } else {
                logs = new JSONArray(logString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logs = new JSONArray();
        }
        return logs;
    }

    public static void cacheLog(Context context, JSONObject jsonObject) {
        if (jsonObject != null) {
            Logger.debug("caching: " + jsonObject.toString());
            JSONArray jsonArray = LogCache.getCachedLogArray(context);
            // When the size limit is enabled, a full cache still accepts the log, so it grows past
            // maxCacheSize and getLogsToUpload then forces an upload; when disabled, the new log
            // is dropped.
            if (jsonArray.length() >= maxCacheSize) {
                if (isSizeLimitEnabled(context)) {
                    Logger.debug("log cache is fulled, cache for force uploading ...");
                } else {
                    Logger.debug("log cache is fulled, ignoring this log...");
                    return;
                }
            }
            jsonArray.put(jsonObject);
            Logger.debug("ALL CACHE SIZE: " + jsonArray.length());
            // Each call rewrites the whole array string, so the cost grows with the cache size.
            PrefsUtil.putLogValue(context, "logforuploadcontent", jsonArray.toString());
        }
    }

    /**
     * Puts back logs whose upload failed, after any entries added since. The fullness check looks
     * only at the current size, so a large batch can push the cache past maxCacheSize.
     */
    public static void restoreLogs(Context context, JSONArray cachedLogs) {
        if (cachedLogs != null && cachedLogs.length() > 0) {
            Logger.debug("upload log failed, retry caching : " + cachedLogs.toString());
            JSONArray jsonArray = LogCache.getCachedLogArray(context);
            if (jsonArray.length() >= maxCacheSize) {
                Logger.debug("log cache is fulled, ignoring this log...");
            } else {
                try {
                    for (int i = 0; i < cachedLogs.length(); i++) {
                        jsonArray.put(cachedLogs.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug("ALL CACHE SIZE: " + jsonArray.length());
                PrefsUtil.putLogValue(context, "logforuploadcontent", jsonArray.toString());
            }
        }
    }

    /**
     * Takes up to maxMCount logs whose formatted requestTime contains the given date's string, or
     * that have no date to compare, and stores everything else. When formatDate returns an empty
     * string, entries are taken in scan order until the cap is reached.
     */
    public static JSONArray getCachedLogs(Context context, int maxMCount, boolean desc, Date date) {
        if (maxMCount <= 0) {
            return new JSONArray();
        }
        JSONArray cachedLogs = new JSONArray();
        JSONArray cachedLeft = new JSONArray();
        try {
            JSONArray jsonArray = LogCache.getCachedLogArray(context);
            if (maxMCount > jsonArray.length()) {//get max.
                maxMCount = jsonArray.length();
            }

            String currentDt = CommonUtil2.formatDate(date);
            Logger.debug("getting cache log for: " + currentDt);

            int index = 0;
            if (desc) {
                // In desc mode the newest entries are taken first, and cachedLeft is built in
                // reverse, so the logs left behind are stored newest-first after this call.
                for (int i = jsonArray.length() - 1; i >= index; i--) {
                    JSONObject logObject = (JSONObject) jsonArray.get(i);
                    if (cachedLogs.length() >= maxMCount) {//max amount reached.
                        cachedLeft.put(logObject);
                        continue;
                    } else {//not reached max amont.
                        // getString throws when requestTime is missing; the outer catch then
                        // returns an empty batch before the store is rewritten.
                        String reqDt = logObject.getString("requestTime");
                        if (TextUtils.isEmpty(currentDt) || TextUtils.isEmpty(reqDt)) {
                            cachedLogs.put(logObject);//unknown date object.
                            continue;
                        } else {
                            reqDt = CommonUtil2.formatTimestampString(reqDt);
                            // Matching is a substring test of currentDt within the formatted
                            // request time, so the two formats from CommonUtil2 must line up.
                            if (reqDt.contains(currentDt)) {//today's object.
                                cachedLogs.put(logObject);
                                continue;
                            } else {//not today's object.
                                cachedLeft.put(logObject);
                                continue;
                            }
                        }
                    }
                }
            } else {
                for (int i = index; i < jsonArray.length(); i++) {
                    JSONObject logObject = (JSONObject) jsonArray.get(i);
                    if (cachedLogs.length() < maxMCount) {//max amount not reached.
                        String reqDt = logObject.getString("requestTime");
                        if (TextUtils.isEmpty(currentDt) || TextUtils.isEmpty(reqDt)) {
                            cachedLogs.put(logObject);//unknown date object.
                            continue;
                        } else {
                            reqDt = CommonUtil2.formatTimestampString(reqDt);
                            if (reqDt.contains(currentDt)) {//today's object.
                                cachedLogs.put(logObject);
                                continue;
                            } else {//not today's object.
                                cachedLeft.put(logObject);
                                continue;
                            }
                        }
                    } else {
                        cachedLeft.put(logObject);
                    }
                }
            }
            Logger.debug("log count expected: " + maxMCount);
            Logger.debug("log count getted: " + cachedLogs.length());
            Logger.debug("ALL CACHE SIZE: " + cachedLeft.length());
            // This write-back removes the taken logs from the store; if the upload fails, they
            // come back only through restoreLogs.
            PrefsUtil.putLogValue(context, "logforuploadcontent", cachedLeft.toString());
        } catch (Exception e) {
            // An exception before the write-back returns an empty batch and leaves the stored
            // array as it was.
            cachedLogs = new JSONArray();
        }
        return cachedLogs;
    }

    /**
     * 按指定时间获取要打包的日志。
     *
     * @param context
     * @param maxMCount
     * @param date
     * @return
     */
    private static JSONArray splitCacheByTime(Context context, int maxMCount, Date date) {
        // Takes up to maxMCount logs whose requestTime, read as epoch milliseconds, is before
        // date, and stores the rest.
        JSONArray cachedLogs = new JSONArray();
        if (context == null || date == null) {
            return cachedLogs;
        }

        JSONArray cachedLeft = new JSONArray();
        Calendar calendar = null;
        calendar = Calendar.getInstance();
        JSONArray jsonArray = LogCache.getCachedLogArray(context);
        int index = 0;
        for (int i = index; i < jsonArray.length(); i++) {
            try {
                JSONObject logObject = jsonArray.getJSONObject(i);
                String reqTime = logObject.getString("requestTime");
                if (!TextUtils.isEmpty(reqTime) || cachedLogs.length() >= maxMCount) {//check date.
                    calendar.setTimeInMillis(Long.valueOf(reqTime));
                    // before(date) picks logs older than the cutoff; with the default 7-day
                    // expiry, a log from 8 days ago is taken and one from yesterday stays.
                    if (calendar.getTime().before(date)) {//before expire time only.
                        if (cachedLogs.length() < maxMCount) {//not reached max amont.
                            cachedLogs.put(logObject);
                            continue;
                        } else {
                            cachedLeft.put(logObject);
                            continue;
                        }
                    } else {
                        cachedLeft.put(logObject);
                    }
                } else {
                    //unknown date object.
                    if (cachedLogs.length() < maxMCount) {//get empty time object only when no enough log split by time have been prepared.
                        cachedLogs.put(logObject);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.debug("log count expected: " + maxMCount);
        Logger.debug("log count getted: " + cachedLogs.length());
        Logger.debug("ALL CACHE SIZE: " + cachedLeft.length());
        // As in getCachedLogs, the logs taken out leave the store with this write.
        PrefsUtil.putLogValue(context, "logforuploadcontent", cachedLeft.toString());
        return cachedLogs;
    }

    /**
     * parse the cache and get logs to be uploaded.
     * return null when no need to upload now.
     *
     * @param context
     * @return logs to upload, or null.
     */
    public static JSONArray getLogsToUpload(Context context) {
        // The size rule comes first: once the array holds more than maxCacheSize entries, at most
        // 5 logs are taken from the oldest end.
        if (LogCache.isSizeLimitEnabled(context)) {//upload log when limited by log size enabled.
            JSONArray cachedLogs = LogCache.getCachedLogArray(context);
            if (cachedLogs != null && cachedLogs.length() > LogCache.maxCacheSize) {
                Logger.warn("ATTENTION: log size reach max size, force uploading....");
                return LogCache.getCachedLogs(context, 5, false, null);
            }
        }
        // Otherwise the cutoff is now minus cacheExpireMillis (7 days earlier by default), and up
        // to 5 logs older than it are taken.
        if (LogCache.isTimeLimitEnabled(context)) {//upload log when limited by log time enabled.
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            long current = System.currentTimeMillis();
            calendar.setTimeInMillis(current - LogCache.cacheExpireMillis);
            JSONArray cachedLogs = LogCache.splitCacheByTime(context, 5, calendar.getTime());
            if (cachedLogs != null && cachedLogs.length() > 0) {
                Logger.warn("ATTENTION: log time reach max wait time, force uploading....");
                return cachedLogs;
            }
        }
        // null means neither rule produced logs; splitCacheByTime still rewrites the store even
        // when it returns nothing.
        return null;
    }

    /**
     * Fills in the request log carried in data["logforupload"] with a response time, an optional
     * passid and the command result, then caches it. Returns null when that string is empty or
     * RequestMessage cannot parse it; data must not be null.
     */
    public static JSONObject buildLog(Context context, Bundle data) {
        JSONObject reqJson = null;
        String logforupload = data.getString("logforupload");
        if (TextUtils.isEmpty(logforupload)) {
            Logger.error("log from sso_sdk is empty, ignore...");
        } else {
            RequestMessage requestMessage;
            try {
                requestMessage = new RequestMessage(logforupload);
            } catch (Exception e) {
                e.printStackTrace();
                return reqJson;
            }
            // Stored as epoch milliseconds in string form; LogUploader passes it through
            // formatTimestampString before sending.
            requestMessage.setResponseTime("" + System.currentTimeMillis());
            if (data.containsKey("passid")) {
                String passid = data.getString("passid");
                requestMessage.setPassId(passid);
            }
            JSONObject result = ResultJsonBuilder.commandResult(data);
            requestMessage.setResponse(result);

            reqJson = requestMessage.toJson();
            LogCache.cacheLog(context, reqJson);
        }
        return reqJson;
    }
}
