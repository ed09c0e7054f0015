/*
 * Strips a leading "service_no" prefix and returns the rest as a plain integer string, or the
 * input unchanged.
 */
package com.calnolor.jttxl.ui.im.model;

import com.rennodor.utils.StringUtils;

public class IMServiceNoUtil {

    public static String normalizeServiceNo(String serviceNo) {
        String result = serviceNo;
        if(StringUtils.isNotEmpty(serviceNo) && serviceNo.startsWith("service_no")){
            try {
                // For example, "service_no007" gives 7 and so "7"; a non-numeric, empty or
                // out-of-int-range suffix throws, and the input is kept.
                int no = Integer.valueOf(serviceNo.substring("service_no".length()));
                result = no+"";
            } catch (Exception e) {
            }
        }
        return result;
    }
}
