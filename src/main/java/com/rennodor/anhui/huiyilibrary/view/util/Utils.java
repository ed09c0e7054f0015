package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;

/**
 * 工具：dp转px（与ToastUtils.dip2px相同）
 */
public class Utils {

    /**
     * Rounding and density handling come entirely from ToastUtils.dip2px.
     */
    public static int dip2px(Context context, float dpValue) {
        return ToastUtils.dip2px(context, dpValue);
    }
}
