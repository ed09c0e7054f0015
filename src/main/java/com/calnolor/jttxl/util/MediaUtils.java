/*
 * Classifies file extensions as "audio", "video" or "photo" through a static lookup table, and
 * extracts the last segment of a file path.
 */
package com.calnolor.jttxl.util;

import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaUtils {
	/**
	 * Keys are lower-case extensions; getMediaType lower-cases its input to match them.
	 */
	private static Map<String, String> EXTENSION_TYPES = new HashMap<String, String>();
	static {
		EXTENSION_TYPES.put("mp3", "audio");
		EXTENSION_TYPES.put("mid", "audio");
		EXTENSION_TYPES.put("midi", "audio");
		EXTENSION_TYPES.put("asf", "audio");
		EXTENSION_TYPES.put("wm", "audio");
		EXTENSION_TYPES.put("wma", "audio");
		EXTENSION_TYPES.put("wmd", "audio");
		EXTENSION_TYPES.put("amr", "audio");
		EXTENSION_TYPES.put("wav", "audio");
		EXTENSION_TYPES.put("3gpp", "audio");
		EXTENSION_TYPES.put("mod", "audio");
		EXTENSION_TYPES.put("mpc", "audio");

		EXTENSION_TYPES.put("fla", "video");
		EXTENSION_TYPES.put("flv", "video");
        // This repeats the earlier "audio" entry, so "wav" stays "audio".
        EXTENSION_TYPES.put("wav", "audio");
		EXTENSION_TYPES.put("wmv", "video");
		EXTENSION_TYPES.put("avi", "video");
		EXTENSION_TYPES.put("rm", "video");
		EXTENSION_TYPES.put("rmvb", "video");
		EXTENSION_TYPES.put("3gp", "video");
		EXTENSION_TYPES.put("mp4", "video");
		EXTENSION_TYPES.put("mov", "video");
		EXTENSION_TYPES.put("swf", "video");
        // The literal key "null" holds the fallback that getMediaType returns for a null
        // extension.
        EXTENSION_TYPES.put("null", "video");

        EXTENSION_TYPES.put("jpg", "photo");
        EXTENSION_TYPES.put("jpeg", "photo");
        EXTENSION_TYPES.put("png", "photo");
        EXTENSION_TYPES.put("bmp", "photo");
        EXTENSION_TYPES.put("gif", "photo");
    }

	public static String getMediaType(String extension) {
        //获取媒体类型
		String type = EXTENSION_TYPES.get("null");
		if(extension != null)
			type = EXTENSION_TYPES.get(extension.toLowerCase());
		
		return type;
	}

    public static String getFileName(String filePath) {
        String fileName = "";
        int count;
        if(StringUtils.isEmpty(filePath)) {
            return fileName;
        }
        // Without a separator, lastIndexOf returns -1 and the whole string comes back. Example:
        // "dir/sub/a.jpg" gives "a.jpg", a path ending in a separator gives "", and null or empty
        // input gives "".
        count = filePath.lastIndexOf(File.separator);
        fileName = filePath.substring(count + 1);
        return fileName;
    }
}
