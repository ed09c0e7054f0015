/*
 * Holds the signed-in user's member id, phone and name in static fields shared across the vote
 * module, along with interface codes, camera storage paths and date helpers. These fields have no
 * initial value, so the setters must run before VoteHttpUtil or ThumbnailUtil read them.
 */
package com.rennodor.votelibrary.utils;

import android.content.Context;
import android.os.Environment;

import com.rennodor.votelibrary.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VoteUtil{

    /**
     * Read by VoteHttpUtil for the userId field and by ThumbnailUtil for generated file names.
     */
    public static String USER_MEMBERID;
    public static String USER_PHONE;
    public static String USER_NAME;
    // 默认手势密码待机时间为5min
    public static final long GESTURES_TIME = 5 * 60 * 1000;

    /**
     * 创建投票接口
     */
    public static final String VOTE_CREATE_VOTE="VOTE01";

    /**
     * 删除投票接口
     */
    public static final String VOTE_DELETE_VOTE = "VOTE02";
    /**
     * 开启投票接口
     */
    public static final String VOTE_START_VOTE = "VOTE03";

    /**
     * 查询已发送任务列表接口
     */
    public static final String VOTE_GET_SEND_VOTE_LIST="VOTE04";

    /**
     * 查询已接收任务列表接口
     */
    public static final String VOTE_GET_RECIVE_VOTE_LIST="VOTE05";

    /**
     * 查询任务详情接口
     */
    public static final String VOTE_GET_VOTE_DETAIL="VOTE06";

    /**
     * 查询任务参与人接口
     */
    public static final String VOTE_GET_VOTE_JOIN_PERSONS="VOTE07";


    public static final String VOTE_GET_VOTE_PIC = "upload";

    /**
     * 参会情况接口
     */
    public static final String VOTE_SIGN="VOTE008";



    /**
     * Computed once during class initialization, before any setter of this class can run, so
     * filePath() sees a null phone and the path is the V_WeChat folder, an empty phone segment, a
     * separator and .Camera/temp/; later setUserPhone calls leave it unchanged.
     */
    public static final String PATH_CAMERA_TEMP = filePath() +  ".Camera/temp/";
    public static final String PATH_CAMERA = filePath() +  ".Camera/";
    public static String getUserName() {
        return USER_NAME;
    }
    public static void setUserName(String userName) {
        USER_NAME = userName;
    }
    public static String getUserMemberid() {
        return USER_MEMBERID;
    }

    public static void setUserMemberid(String userMemberid) {
        USER_MEMBERID = userMemberid;
    }

    public static String getUserPhone() {
        return USER_PHONE;
    }

    public static void setUserPhone(String userPhone) {
        USER_PHONE = userPhone;
    }

    public static String filePath() {
        // With phone value abc the result ends in /V_WeChat/abc/ under external storage.
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/";
        String phone = VoteUtil.getUserPhone();
        return savePath + (phone == null ? "" : phone) + File.separator;
    }


    public static  boolean isToday(long time) {
//获取当前系统时间
        Calendar   calendar = Calendar.getInstance();

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 2 becomes 3; the unpadded year-3-7 style string still
        // parses, and reformatting pads both sides so they compare by calendar day.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String format_time = year + "-" + month + "-" + day;

        Date time2 = toDate2(format_time);

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");

        String tiem_str = format1.format(new Date(time));

        String time2_str = format1.format(time2);

        return (tiem_str.equals(time2_str));

    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {

            return new SimpleDateFormat("yyyy-MM-dd");

        }

    };

    /**
     * 将字符串(yyyy-MM-dd)转换为日期
     *
     * @param sdate
     *            日期文本
     * @return 日期，解析失败时为null
     *
     */

    public static Date toDate2(String sdate) {

        try {

            return dateFormater2.get().parse(sdate);

        } catch (ParseException e) {

            return null;

        }

    }
    public static boolean  isAnhui(Context context){
        // True only when the package name matches one of the two package-name string resources.
        if(context.getPackageName().equals(context.getResources().getString(R.string.anhui_packagename)) || context.getPackageName().equals(context.getResources().getString(R.string.anhui_packagename2))){
            return true;
        }
        return false;
    }
}
