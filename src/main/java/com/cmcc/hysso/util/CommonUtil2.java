/*
 * Static helpers for random ids, hex text, key-value parsing and date strings. generateDeviceId
 * hashes a dash-free random UUID through Md5Util.getMd5Half and falls back to a fixed string of
 * sixteen zeros when that returns nothing; AuthnHelper uses it as each request's trace id. The
 * date helpers all pass through formatDateWithPattern, which returns null for a null date.
 */
package com.cmcc.hysso.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 公共工具类
 */

public class CommonUtil2 {
	/**
     * 生成设备ID字符串 
     */
    public static String generateDeviceId(){
    	// Falls back to a fixed string of zeros when the hash helper returns null or empty text,
    	// so callers never get null.
    	String dvid = Md5Util.getMd5Half(generateUuid());
        if (TextUtils.isEmpty(dvid)) dvid = "0000000000000000";
        return dvid;
    }
    
    /**
     * 时间戳转换
     * 
     * @param timestamp
     * @return
     */
    public static String formatTimestamp(long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return CommonUtil2.formatDateWithPattern("", calendar.getTime());
    }
    
    /**
     * <p> 毫秒时间字符串转换为格式化时间 </p>
     * @param msTime
     * @return "" or juuid
     */
    public static String formatTimestampString(String msTime){
        String juuid = "";
        // Returns "" for null or empty input, or for a non-numeric string such as "12a"; otherwise
        // it formats the parsed milliseconds.
        if (TextUtils.isEmpty(msTime))
            return juuid;
        long time = 0;
        try
        {
            time = Long.valueOf(msTime);
        }catch (Exception e){
            Logger.warn("time format error");
            return juuid;
        }
        juuid = CommonUtil2.formatTimestamp(time);
        return juuid;
    }
    
    private static String formatDateWithPattern(String pattern, Date date){
        String val = null;
        if (null != date && !TextUtils.isEmpty(pattern))
        {
            val = new SimpleDateFormat(pattern).format(date);
        }
        return val;
    }
    
    /**
     * <p> 时间格式转换 </p>
     * @param date
     * @return juuid
     */
    public static String formatDate(Date date){
        return CommonUtil2.formatDateWithPattern("", date);
    }
    
    
    
    public static String formatHourStamp(Date date){
        return CommonUtil2.formatDateWithPattern("yyyyMMddHH", new Date());
    }
    
    
    /**
     * <p> byte[]转换为大写字符串 </p>
     * @param values
     * @return string
     */
    public static String toHexString(byte[] values){
        // Each byte is masked with 0xFF to its unsigned value 0 to 255 before it is formatted; the
        // joined text is then upper-cased.
        StringBuffer buf = new StringBuffer();
        for (byte b : values){
            buf.append(String.format("", b & 0x0FF));
        }
        
        return buf.toString().toUpperCase();
    }
    
    /**
     * <p> 分组拼接内容解析 </p>
     * @param originValue
     * @param separator
     * @return map
     */
    public static Map<String, String> parseKeyValuePairs(String originValue, String separator){
        // separator is a regex, since String.split takes one. Only items of the form key="value"
        // with a non-empty key are kept, and every quote is removed from the value: a="1",b="2"
        // split on "," gives a to 1 and b to 2. Returns null if either input is null or empty.
        Map<String, String> result = null;
        if (!TextUtils.isEmpty(originValue) && !TextUtils.isEmpty(separator)){
            result = new HashMap<String, String>();
            String array[] = originValue.split(separator);
            for(String tmp : array){
                if(tmp.contains("=")){
                    int idx = tmp.indexOf("=\"");
                    if(idx > 0){
                        String key = tmp.substring(0, idx);
                        String value = tmp.substring(idx + 2);
                        if(!TextUtils.isEmpty(value)){
                            value = value.replace("\"", "");
                        }
                        result.put(key, value);
                    }
                }
            }
        }
        return result;
    }
    
    public static byte[] hexToBytes(String hexString){
        byte[] album = hexString.getBytes();
        int len = album.length;
        // Two characters make one byte, so an odd-length input drops its last character.
        byte[] result = new byte[len / 2];
        for (int i = 0; i < result.length; i++){
            // Each character is decoded alone as a number, and the pair is joined as high << 4 |
            // low; "12" gives the byte 0x12.
            result[i] = (byte) ((Byte.decode(new String("" + new String(new byte[] { album[i * 2] })) + "")).byteValue() << 4 | Byte.decode(new String("" + new String(new byte[] { album[i * 2 + 1] }))));
        }
        return result;
    }
    
    
    /**
     * <p> 8-4-4-4-12 格式生成随机uuid </p>
     * @return uuid
     */
    public static String randomUuid(){
        return UUID.randomUUID().toString();
    }
    
    /**
     * <p> 去掉-生成32位uuid </p>
     * @return uuid
     */
    public static String generateUuid(){
        // Removing the four dashes leaves a 32-character hex string.
        return CommonUtil2.randomUuid().replace("-", "");
    }
    
    public static boolean isValidPattern(String mobile){
        return !TextUtils.isEmpty(mobile) && mobile.matches("");
    }
    
    
    
    /**
     * <p> 当前时间格式化 </p>
     */
    public static String formatNow(){
        return CommonUtil2.formatDateWithPattern("", new Date());
    }
    
    /**
     * <p> 当前时间格式化 </p>
     */
    public static String formatNowDefault(){
        return CommonUtil2.formatDate(new Date());
    }
    
    /**
     * <p> yyyyMMddHH hour stamp </p>
     * @return juuid for hour
     */
    public static String currentHourStamp(){
        return CommonUtil2.formatHourStamp(new Date());
    }
    
}
