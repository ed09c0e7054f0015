package cn.zendarel.shanpao.pedometerlib.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 把插件apk中的so库复制到插件的native库目录
 */
public class SoLibManager {

    private static SoLibManager sInstance;

    public static SoLibManager getSoLoader() {
        if (sInstance == null) {
            sInstance = new SoLibManager();
        }
        return sInstance;
    }

    /**
     * 复制插件apk中 lib/&lt;本机abi&gt;/ 下的.so文件到 dir；已存在且大小相同的不再复制
     */
    public void copyPluginSoLib(Context context, String apkPath, String dir) throws IOException {
        // Only the primary ABI is matched. With prefix "lib/arm64-v8a/", "lib/arm64-v8a/libx.so"
        // is copied and "lib/armeabi-v7a/libx.so" is skipped.
        String abiPrefix = "lib/" + Build.CPU_ABI + "/";
        ZipFile zip = new ZipFile(apkPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(abiPrefix) || !name.endsWith(".so")) {
                    continue;
                }
                // Folders are flattened: only the part after the last slash is used as the file
                // name in dir.
                File target = new File(dir, name.substring(name.lastIndexOf('/') + 1));
                // Only the size is compared, so a changed library of the same size is not copied
                // again. An unknown entry size (-1) never matches, so the library is always
                // copied.
                if (target.exists() && target.length() == entry.getSize()) {
                    continue;
                }
                PluginUtil.copy(zip.getInputStream(entry), target);
                PLog.p("copy so " + name + " to " + target);
            }
        } finally {
            // Closing in finally releases the apk even when a copy throws.
            zip.close();
        }
    }
}
