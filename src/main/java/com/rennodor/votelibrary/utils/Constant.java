/*
 * Builds a per-user directory path on external storage: the storage root, then /V_WeChat/, then
 * the phone number, each part ending with a separator. A null number becomes empty, so the path
 * ends /V_WeChat//.
 */
package com.rennodor.votelibrary.utils;

import android.os.Environment;

import java.io.File;

public class Constant {

    /**
     * Takes the number from VoteUtil.getUserPhone(); with "123" the result is the storage root
     * followed by /V_WeChat/123/.
     */
    public static String filePath() {
        String file_name = "/V_WeChat" + File.separator;
        String tel = VoteUtil.getUserPhone();
        if (null == tel) {
            tel = "";
        }
        file_name += tel + File.separator;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + file_name;

        return path;
    }

    public static String filePath(String tel) {
        String file_name = "/V_WeChat" + File.separator;
        if (null == tel) {
            tel = "";
        }
        file_name += tel + File.separator;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + file_name;

        return path;
    }
}
