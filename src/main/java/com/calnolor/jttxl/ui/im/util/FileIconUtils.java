package com.calnolor.jttxl.ui.im.util;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;

import java.util.Map;

/**
 * 文件类型图标：按扩展名取 FileSelectActivity 的图标表
 */
public class FileIconUtils {

    public static Map<String, Integer> fileTypeMap() {
        // The map is built anew on each call.
        return FileSelectActivity.createIconMap();
    }

    /**
     * 文件名的扩展名对应的图标，未知类型为 filelook_icon_unknow
     */
    public static int getFileIcon(String fileName) {
        String suffix = "";
        if (fileName != null) {
            // Uses the last dot, so "a.tar.gz" gives "gz". No dot or a trailing dot gives "",
            // which maps to the unknown icon.
            int idx = fileName.lastIndexOf('.');
            if (idx >= 0) {
                suffix = fileName.substring(idx + 1);
            }
        }
        Map<String, Integer> map = fileTypeMap();
        Integer icon = map.get(suffix);
        if (icon == null) {
            // Exact key first, then lower case, so "PDF" still finds "pdf".
            icon = map.get(suffix.toLowerCase());
        }
        return icon != null ? icon : R.drawable.filelook_icon_unknow;
    }
}
