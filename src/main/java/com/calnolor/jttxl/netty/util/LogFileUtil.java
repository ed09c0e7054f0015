/*
 * Appends timestamped lines to text files, one file per day and category, in a folder under
 * external storage named by the app version. Each log method builds the folder path, creates the
 * folder if it is missing, and opens a FileWriter in append mode on "<yyyy-MM-dd>_<suffix>.txt".
 * It then writes one or more CRLF-terminated lines and closes the writer. Any exception inside the
 * try goes to handleException, whose body is empty, so logging never throws to callers. A single
 * shared instance is obtained through getInstance, and deleteOldLogs and deleteCrashLogs prune old
 * files.
 */
package com.calnolor.jttxl.netty.util;

import android.os.Environment;

import com.rennodor.utils.AppUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 维护一套完整的Log Util
 */
public class LogFileUtil {

    /**
     * Root path, made of the external storage path plus Constant.crashLogDir. getLogDir adds a
     * version-name folder under it, but deleteCrashLogs scans this root directly.
     */
    final String logDir;
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully built object.
     */
    private volatile static LogFileUtil instance = null;

    private LogFileUtil() {
        logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + Constant.crashLogDir;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops a second construction when two threads both passed the outer check.
     */
    public static LogFileUtil getInstance() {
        if (instance == null) {
            synchronized (LogFileUtil.class) {
                if (instance == null) {
                    instance = new LogFileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void log(String msg) {

        // The current user name goes into the file name, so each user gets a separate daily file,
        // "<yyyy-MM-dd>_<name>.txt".
        writeLog(msg, LoginUtil.getCurrentUserName());

    }

    public void writeLog(String msg, String UserName) {
        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSS ");

        // Both formatters are created on each call, so no SimpleDateFormat object is shared
        // between threads.
        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // A resulting line reads "<yyyy-MM-dd HH:mm:ss.SSSS> USERID:<id> <msg>". "SSSS" pads
            // milliseconds to four digits, so 5 ms prints as "0005".
            msg = "USERID:" + LoginUtil.getCurrentMemberId() + " " + msg;
            Date nowDate = new Date();
            // Append mode (true) lets calls on the same day add to one file. The file name is
            // rebuilt from the current date, so the first call after midnight starts a new file.
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_" + UserName + ".txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void logHttp(String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // Unlike log, the HTTP line also ends with the network type and the user name,
            // separated by tabs, in a file shared by all users.
            msg = "USERID:" + LoginUtil.getCurrentMemberId() + " " + msg;
            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_HTTP.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\t当前网络：" + LoginUtil.getNetworkType() + "\t当前用户：" + LoginUtil.getCurrentUserName()
                    + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void logAddress(String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // Same line layout as logHttp, but written to the ADDRESS file.
            msg = "USERID:" + LoginUtil.getCurrentMemberId() + " " + msg;
            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_ADDRESS.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\t当前网络：" + LoginUtil.getNetworkType()
                    + "\t当前用户：" + LoginUtil.getCurrentUserName() + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void logPhone(String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // Phone lines carry only the timestamp, member id and message.
            msg = "USERID:" + LoginUtil.getCurrentMemberId() + " " + msg;
            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_PHONE.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     * @param module
     */
    public void logOther(String module, String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // The module name is placed after the message, because every module shares the single
            // "_other" file. For example, module "x" with msg "y" gives "USERID:<id> y module:x".
            msg = "USERID:" + LoginUtil.getCurrentMemberId() + " " + msg
                    + " module:" + module;
            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_other.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void logSn(String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // This prefix uses a full-width colon "：", so a search for "USERID:" in SN logs does
            // not match these lines.
            msg = "USERID：" + LoginUtil.getCurrentMemberId() + " " + msg;

            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_SN.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 记录软件异常各种基本信息
     */
    public void logError() {
        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        // Writes five lines, all with the same timestamp: CPU, memory, device, network and user.
        // It takes no caller message.
        try {
            Date nowDate = new Date();

            File destDir = new File(getLogDir());

            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_ERROR.txt", true);
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getCpuInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getMemoryInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getDeviceInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate) + "当前网络："
                    + InfoManager.getNetworkType() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate) + "当前用户："
                    + LoginUtil.getCurrentUserName() + "\r\n");

            fileWriterM.close();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 记录软件异常各种基本信息
     */
    public void logErrorWithStatus(String throwable) {
        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        try {
            Date nowDate = new Date();

            File destDir = new File(getLogDir());

            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_ERROR.txt", true);
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getCpuInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getMemoryInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate)
                    + InfoManager.getDeviceInfo() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate) + "当前网络："
                    + InfoManager.getNetworkType() + "\r\n");
            fileWriterM.write(dateFormat.format(nowDate) + "当前用户："
                    + LoginUtil.getCurrentUserName() + "\r\n");
            // The only difference from logError is this sixth line, which records the passed
            // string under its label.
            fileWriterM.write(dateFormat.format(nowDate) + "当前用户Status高度："
                    + throwable + "\r\n");

            fileWriterM.close();
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Every log method's catch block ends here, so write or open failures are dropped with no
     * trace.
     */
    public void handleException(Exception e) {
    }

    /**
     * 打印日志
     *
     * @param msg
     */
    public void logAddressRead(String msg) {

        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // 格式化时间
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");

        File destDir = new File(getLogDir());

        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try {
            // Uses the same full-width colon prefix as logSn.
            msg = "USERID：" + LoginUtil.getCurrentMemberId() + " " + msg;

            Date nowDate = new Date();
            FileWriter fileWriterM = new FileWriter(getLogDir()
                    + simpleDateFormat.format(nowDate) + "_AddressRead.txt", true);
            fileWriterM.write(dateFormat.format(nowDate) + msg + "\r\n");
            fileWriterM.close();

        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * 获取当前小时数
     */
    public int getHourOfDay() {
        // Returns 0–23 in the default time zone of the device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    private String getLogDir() {
        // The version name is part of the path, so after an app update new logs go to a new folder
        // and deleteOldLogs only prunes the current version's folder.
        return logDir + AppUtils.getVersionName(VWeChatApplication.getInstance())
                + "/";
    }

    /**
     * 删除旧的log文件
     *
     * @param curTime
     */
    public void deleteOldLogs(long curTime) {
        File[] files = new File(getLogDir()).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, and then
        // nothing is deleted.
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            String shortName = files[i].getName();
            long lastModified = files[i].lastModified();
            // Names containing any of 年, 月 or 日 are removed whatever their age.
            if (shortName.contains("年") || shortName.contains("月")
                    || shortName.contains("日")) {
                files[i].delete();
            }
            // 3天前日志删除
            if (!shortName.startsWith("crash") && (curTime - lastModified) >= 3 * 24 * 60 * 60 * 1000) {
                files[i].delete();
            }

        }
    }

    /*
     * 删除崩溃文件及带下划线的日志文件
     */
    public void deleteCrashLogs() {
        // Works on the root logDir, not the version folder, and removes entries whose names start
        // with "crash" or contain "_", which includes the daily category files named by the log
        // methods.
        File folder = new File(logDir);
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().startsWith("crash")
                        || files[i].getName().contains("_")) {
                    files[i].delete();
                }
            }
        }
    }


}
