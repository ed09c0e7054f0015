/*
 * Builds plugin APK names tagged with the host app's versionName and creates that APK on disk by
 * copying a .so file from the app's lib folder into a private plugin directory. soToApk drives the
 * flow: it builds the versioned name and skips the copy when that file already exists. Otherwise
 * it streams the source through copy. Package lookups for the host app and for an archive on disk
 * sit alongside.
 */
package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginUtil {

    /***
     * convert apk plugin name to one with the host app's version name as suffix,
     * like "plugin.apk" to "plugin_<versionName>.apk".
     *
     * @param fileName
     * @return the new name, or null if fileName does not end with ".apk"
     */
    public static String changeToVersionSuffixName(Context context, String fileName) {
        // Worked example: "plugin.apk" with versionName "2.1" gives "plugin_2.1.apk"; null or any
        // name not ending in ".apk" returns null.
        if (fileName != null && fileName.endsWith(".apk")) {
            int point = fileName.indexOf(".apk");
            String version = getHostPackageInfo(context).versionName;
            return fileName.substring(0, point) + "_" + version + ".apk";
        }
        return null;
    }

    public static PackageInfo getHostPackageInfo(Context context) {
        PackageManager manager = null;
        PackageInfo packageInfo = null;
        String pkName = context.getPackageName();
        try {
            manager = context.getPackageManager();
            packageInfo = manager.getPackageInfo(pkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the error is only logged and null is returned to the caller.
            PLog.p("PackageInfo NameNotFoundException");
        }
        return packageInfo;
    }

    public static PackageInfo getPluginPackageInfo(Context context, String apkPath) {
        PackageManager manager = context.getPackageManager();
        // Parses the archive without installing it; GET_ACTIVITIES asks for its activities array
        // to be filled in, and the platform returns null for a file it cannot parse.
        PackageInfo packageInfo = manager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        return packageInfo;
    }

    public static String soToApk(Context context, String fileName) {
        String apkPluginName = changeToVersionSuffixName(context, fileName);
        String apkPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE) + "/" + apkPluginName;
        PLog.p("apkPath=" + apkPath);
        File apkF = new File(apkPath);
        // The name carries the host versionName, so an existing file is reused only within the
        // same host version; after an update the new name is not found and a fresh copy is made.
        if (!apkF.exists()) {
            // Replaces every "apk" substring with "so", so "plugin.apk" becomes "plugin.so".
            String soName = fileName.replace("apk", "so");
            String soPath = context.getDir("sdk_plugins", Context.MODE_PRIVATE).getParentFile().getAbsolutePath() + "/lib/" + soName;
            PLog.p("soPath=" + soPath);
            File f = new File(soPath);
            Log.d("pedometer","so file is exist ? " + f.exists());
            // A missing or unreadable source is only logged and apkPath is still returned, so the
            // returned path does not by itself mean the file exists.
            try {
                copy(new FileInputStream(f), apkF);
            } catch (FileNotFoundException e) {
                PLog.p("SOFileNotFoundException");
            } catch (IOException e) {
                PLog.p("SOFileIOException");
            }
        } else {
            PLog.p("apk plugin already exist");
        }
        return apkPath;
    }

    /**
     * Overwrites dst with all of in, reading 4096 bytes at a time through a 4096-byte output
     * buffer whose contents reach the file on close. Both streams are closed in finally even when
     * a read or write throws, so the caller's stream is consumed and closed here.
     */
    public static void copy(InputStream in, File dst) throws IOException {
        InputStream in1 = in;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dst), 4096);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in1.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            if (in1 != null) {
                in1.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
