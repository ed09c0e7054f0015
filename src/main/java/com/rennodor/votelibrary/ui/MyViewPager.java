package com.rennodor.votelibrary.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片浏览的ViewPager：与宿主应用的MyViewPager相同（图片放大时不翻页）
 */
public class MyViewPager extends com.calnolor.jttxl.ui.im.webview.MyViewPager {

    /**
     * Only forwards constructors; the two-argument one is used for XML inflation.
     */
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
