package com.rennodor.anhui.huiyilibrary.view.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 默认头像：交给投票模块的DefaultHeadUtil绘制（宿主应用启动时已初始化投票模块）
 */
public class DefaultHeadUtil {

    private static DefaultHeadUtil instance = new DefaultHeadUtil();

    /**
     * The context is unused; the same instance is always returned.
     */
    public static DefaultHeadUtil getInstance(Context context) {
        return instance;
    }

    public void drawHead(String number, String name, ImageView imageView) {
        com.rennodor.votelibrary.utils.DefaultHeadUtil.getInstance().drawHead(number, name, imageView);
    }
}
