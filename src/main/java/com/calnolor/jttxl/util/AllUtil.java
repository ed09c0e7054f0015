/*
 * Static helpers for server traffic and time display: decoding JSON responses through AESUtil,
 * fetching a trip URL in the background, turning an encoded gzip payload into an AddressBookEntry,
 * and formatting timestamp strings. The keys come from AESUtil for the user name LoginUtil
 * returns, so every decode depends on the current user. Both time formatters share one parsing
 * path that accepts epoch milliseconds or "yyyy-MM-dd HH:mm:ss" text.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.ui.address.db.AddressBookEntry;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class AllUtil {

    /**
     * Both constants are picked once, at class initialization, by the application's signature
     * check, so the application instance must exist before this class is first used.
     */
    public static final String appId = VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getAppContext())?"<APP_ID_ALT>":"<APP_ID>";
    public static final String aesKey = VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getAppContext())?"<AES_KEY_ALT>":"<AES_KEY>";
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * Decodes only the "response_body" string with the current user's key and parses the plaintext
     * as a new JSON object; the response's other fields are dropped.
     */
    public static JSONObject decryptResponse(Context context, JSONObject response) {
        String key = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
        String body = response.getString("response_body");
        JSONObject object = JSON.parseObject(AESUtil.decode(key, body));
        return object;
    }


    /**
     * Sends the user name and type as a "21008" request off the main thread, then passes the
     * outcome to callback.onSuccess on the main thread. Failures also arrive through onSuccess as
     * the fixed strings below, so callers must tell them apart from a real URL by their text.
     */
    public static void requestTripUrl(final String type, final ChatUtil.ResultCallback callback) {
        new AsyncTask<Void,Void,String>(){

            @Override
            protected String doInBackground(Void... params) {
                Map<String, Object> param_map = new HashMap<String, Object>();
                param_map.put("tel_number", LoginUtil.getUserName(VWeChatApplication.getAppContext()));
                param_map.put("type",type);
                String result = HttpUtil.getInstance().requestAes(param_map, "21008");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if(StringUtils.isNotBlank(result)){
                    try {
                        JSONObject object = JSON.parseObject(result);
                        // A missing response_code throws here and, like any missing nested field,
                        // ends in the "response error" branch.
                        if(object.getString("response_code").equals("0000")) {
                            // The URL sits three levels deep: response_body, then tripURL, then
                            // that object's own response_body string.
                            String tripURL = object.getJSONObject("response_body").getJSONObject("tripURL").getString("response_body");
                            callback.onSuccess(tripURL);
                        }else {
                            callback.onSuccess("request failed");
                        }
                    } catch (Exception e) {
                        callback.onSuccess("response error");
                    }
                }else {
                    callback.onSuccess("request no response");
                }
            }
        }.execute();
    }


    /**
     * Synchronized on the class, so concurrent decodes run one at a time. Decodes the string to
     * bytes, gunzips them in memory and maps the JSON to AddressBookEntry; data that is not valid
     * gzip throws IOException to the caller.
     */
    public synchronized static AddressBookEntry decodeAddressBookEntry(android.content.Context context, String addressBookEntry, int type) throws IOException {
        String aesKey = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
        byte[] decryptBytes = AESUtil.decodea(aesKey, addressBookEntry);
        GZIPInputStream gzipInputStream = null;
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream inputStream = null;
        byte[] bytes;
        String str = null;
        try {
            outputStream = new ByteArrayOutputStream();
            inputStream = new ByteArrayInputStream(decryptBytes);
            gzipInputStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // read returns -1 only at the end of the gzip stream; each chunk of up to 1024 bytes
            // is appended.
            while ((offset = gzipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, offset);
            }
            bytes = outputStream.toByteArray();
            outputStream.flush();
            gzipInputStream.close();
            inputStream.close();
            outputStream.close();
            str = new String(bytes);
        } finally {
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
        AddressBookEntry entry = JSON.parseObject(bytes, AddressBookEntry.class, Feature.AutoCloseSource);
        return entry;

    }

    /**
     * Returns "" for null or empty input, "HH:mm" for today, the yesterday label for the previous
     * day of the same month, and "yyyy-MM-dd" otherwise.
     */
    public static String formatDisplayTime(String timestampString) {
        Calendar dateCalendar = Calendar.getInstance();//当前时间
        String lastTime = "";
        SimpleDateFormat timestampFormat_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timestampFormat_today = new SimpleDateFormat("HH:mm");
        SimpleDateFormat timestampFormat_yestoday = new SimpleDateFormat("yyyy-MM-dd");

        Long timestamp = 0L;
        Calendar messageCalendar = Calendar.getInstance();
        Date date = new Date();
        if (null != timestampString && !"".equals(timestampString)) {
            // Text without a hyphen is read as epoch milliseconds and falls back to now if it is
            // not a number. Text with a hyphen, including a negative number such as "-5", goes to
            // the date pattern, and a parse failure leaves date at now, so it shows as today.
            if (timestampString.indexOf("-") < 0) {
                try {
                    timestamp = Long.parseLong(timestampString);
                    date.setTime(timestamp);
                } catch (NumberFormatException e) {
                    date.setTime(System.currentTimeMillis());
                }
            } else {
                try {
                    date = timestampFormat_new.parse(timestampString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            messageCalendar.setTime(date);

            int messageYear = messageCalendar.get(Calendar.YEAR);
            int dateYear = dateCalendar.get(Calendar.YEAR);

            int messageMonth = messageCalendar.get(Calendar.MONTH) + 1;
            int dateMonth = dateCalendar.get(Calendar.MONTH) + 1;

            int messageDay = messageCalendar.get(Calendar.DATE);
            int dateDay = dateCalendar.get(Calendar.DATE);


            // 当消息年月日都与当前不一致时，都展示年月日：
            if ((messageYear == dateYear) && (messageMonth == dateMonth) && (messageDay == dateDay)) {
                lastTime = timestampFormat_today.format(date);
            } else if ((messageYear == dateYear) && (messageMonth == dateMonth) && (dateDay - messageDay == 1)) {
                // Only day numbers within one month are compared. With today on the 15th, a
                // message on the 14th shows yesterday and one on the 13th shows a full date; when
                // today is the 1st, a message from the last day of the previous month also shows a
                // full date.
                lastTime = "昨天";
            } else {
                lastTime = timestampFormat_yestoday.format(date);
            }
        }
        return lastTime;
    }

    /**
     * Parses its input the same way as formatDisplayTime, but every branch returns the full
     * "yyyy-MM-dd HH:mm:ss" text. The branches differ only in which preference flag they store as
     * true: today, yesterday or older.
     */
    public static String formatMessageTime(String timestampString, Context context) {
        Calendar dateCalendar = Calendar.getInstance();//当前时间
        String lastTime = "";
        SimpleDateFormat timestampFormat_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat timestampFormat_today = new SimpleDateFormat("HH:mm");
        SimpleDateFormat timestampFormat_yestoday = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timestampFormat_qiantian = new SimpleDateFormat("MM-dd HH:mm:ss");

        Long timestamp = 0L;
        Calendar messageCalendar = Calendar.getInstance();
        Date date = new Date();
        if (null != timestampString && !"".equals(timestampString)) {
            if (timestampString.indexOf("-") < 0) {
                try {
                    timestamp = Long.parseLong(timestampString);
                    date.setTime(timestamp);
                } catch (NumberFormatException e) {
                    date.setTime(System.currentTimeMillis());
                }
            } else {
                try {
                    date = timestampFormat_new.parse(timestampString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            messageCalendar.setTime(date);

            int messageYear = messageCalendar.get(Calendar.YEAR);
            int dateYear = dateCalendar.get(Calendar.YEAR);

            int messageMonth = messageCalendar.get(Calendar.MONTH) + 1;
            int dateMonth = dateCalendar.get(Calendar.MONTH) + 1;

            int messageDay = messageCalendar.get(Calendar.DATE);
            int dateDay = dateCalendar.get(Calendar.DATE);


            if ((messageYear == dateYear) && (messageMonth == dateMonth) && (messageDay == dateDay)) {
                lastTime = timestampFormat_new.format(date);
                // These flags are only ever set to true here, so after several calls more than one
                // of them can be true.
                SPUtils.put(context,"isjintian",true);
            } else if ((messageYear == dateYear) && (messageMonth == dateMonth) && (dateDay - messageDay == 1)) {
                lastTime = timestampFormat_new.format(date);
                SPUtils.put(context,"iszuotian",true);

            } else {
                lastTime = timestampFormat_new.format(date);
                SPUtils.put(context,"isqiantian",true);
            }
        }
        return lastTime;
    }

    /**
     * Uses a caller-supplied key, unlike decryptResponse, and parses the whole plaintext as JSON.
     */
    public static JSONObject decryptJson(String key , String encypter){
        String json = AESUtil.decode(key, encypter);
        JSONObject object = JSON.parseObject(json);
        return object;
    }

}
