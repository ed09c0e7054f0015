/*
 * Keeps one persistent identifier per install, held both in a shared preferences entry and in a
 * file on external storage named after the IMEI. getDeviceId2 checks preferences first, then the
 * file, and makes a random UUID when neither yields a usable value. saveDeviceId then writes the
 * result back to whichever stores need it. getDeviceIdFile rebuilds the file path through getImei
 * on each call.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class AOEHelperUtils {
    // 这个字符串用于存储，在sd卡和shareprefrence中的文件名所用
    public static String prefName = "AoiData";
    // 基础文件路径
    public static final String baseDir = Environment.getExternalStorageDirectory().toString() + "/data/";

    // 获取EHelper---------------------------------------------------------------------------------------------------------

    /**
     * 获取系统设置共享参数
     * 
     * @param cx
     *            应用程序上下文
     * @param name
     *            共享参数名称
     * @param mode
     *            共享模式（未使用）
     * @return 共享参数
     */
    public static SharedPreferences getPreferences(Context cx, String name, int mode) {
        SharedPreferences pref = null;
        // The mode argument is ignored: API level 11 and above open the file with
        // MODE_MULTI_PROCESS, older levels with MODE_PRIVATE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 多进程，android3.0以下默认MODE_MULTI_PROCESS属性支持多进程
            pref = cx.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        } else {
            pref = cx.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * 获取DeviceID,用于保存用户唯一标识
     * 
     * 先从preferences中获取，没有则从sd卡文件中读取，读取失败或编号太长则生成一个新ID，
     * 并保存到preferences和文件中。
     * */
    public static String getDeviceId2(Context context) {
        String id = ""; // id

        boolean need_new = false; // 是否需要写入文件
        boolean need_preferences = true; // 是否需要更新preferences

        // 先从preferences中获取
        id = getPreferences(context, prefName, Context.MODE_PRIVATE).getString("device_id", "");

        // 根据IMEI生成文件名
        File file = getDeviceIdFile(context);

        if (id == null || id.equals("")) // preferences没有
        {

            String sdCardState = Environment.getExternalStorageState();
            // Without mounted external storage a UUID is made but need_new stays false, so it is
            // saved only to preferences and no file is written.
            if (sdCardState.equals(Environment.MEDIA_MOUNTED)) { // sd卡已挂载

                try {
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        // The new file is empty; saveDeviceId writes the id into it later on a
                        // background thread.
                        file.createNewFile();
                        need_new = true; // 创建了就要生成新的
                    } else {

                        id = readDeviceIdFromFile(context);
                        // id长度不能超过40
                        if (id == null || id.equals("") || id.length() > 40) {
                            // A UUID string is 36 characters, within this limit.
                            need_new = true;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure creating or reading the file falls back to a fresh UUID rather
                    // than an error.
                    need_new = true;
                }

                // 新ID
                if (need_new) {
                    id = UUID.randomUUID().toString();
                }

            } else { // 否则直接生成新的
                id = UUID.randomUUID().toString();
            }

        } else { // preferences已有，不需要保存，但仍写入文件
            need_preferences = false;
            // The preferences id is written to the file again on every such call, overwriting
            // whatever the file holds.
            need_new = true;
        }
        // Cases: with storage mounted and no file, a new UUID goes to both stores; with
        // preferences empty and a file holding a valid id, that id is copied into preferences and
        // the file is left alone; with an id in preferences, it is returned and the file is
        // rewritten.
        saveDeviceId(need_preferences, need_new, id, file, context);
        return id;
    }

    /**
     * 保存设备ID
     * 
     * @param need_preferences
     *            是否保存到preferences
     * @param need_new
     *            是否写入文件
     * @param id
     *            设备ID
     * @param file
     *            保存设备ID的文件
     * @param context
     *            应用程序上下文
     */
    private static void saveDeviceId(boolean need_preferences, final boolean need_new, final String id,
            final File file, final Context context) {
        // 保存到preferences
        if (need_preferences) {
            // commit() writes synchronously, so the id is in preferences before getDeviceId2
            // returns.
            getPreferences(context, prefName, Context.MODE_PRIVATE).edit().putString("device_id", id).commit();
        }
        // 写入文件
        if (need_new) {
            // The file write runs on a new thread, so getDeviceId2 returns before it finishes and
            // write errors are only printed.
            new Thread() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    try {
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            file.createNewFile();
                        }
                        // FileOutputStream truncates the file, so the id replaces earlier content
                        // instead of being appended.
                        fos = new FileOutputStream(file);
                        fos.write(id.getBytes());

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }.start();
        }
    }

    /**
     * 从sdcard中读取DeviceId
     * */
    public static String readDeviceIdFromFile(Context context) {
        // Returns an empty string when the file is missing or unreadable, which getDeviceId2
        // treats as needing a new id.
        String result = "";
        String id = "";
        FileInputStream fis = null;

        StringBuffer buffer = new StringBuffer();
        try {
            File file = getDeviceIdFile(context);
            fis = new FileInputStream(file);
            byte[] bs = new byte[128];
            int count = 0;

            while ((count = fis.read(bs)) != -1) {
                buffer.append(new String(bs, 0, count));
            }
            id = buffer.toString();

            result = id;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return result;
    }

    /**
     * 获取存储设备ID的文件
     */
    public static File getDeviceIdFile(Context context) {
        String imei = getImei(context);
        // The file name is the IMEI itself, inside a fixed subdirectory under baseDir.
        File file = new File(baseDir + "com.chinamobile.contacts.im" + "/" + imei);
        return file;
    }

    /**
     * 获取 IMEI
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        return deviceId;
    }

}
