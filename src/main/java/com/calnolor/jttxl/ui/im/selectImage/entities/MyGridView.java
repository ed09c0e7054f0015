/*
 * Grid view that measures itself to the full height of its content instead of a scrollable window.
 */
package com.calnolor.jttxl.ui.im.selectImage.entities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context) {
        super(context);
    }

    /**
     * MeasureSpec packs the mode into the top two bits, so Integer.MAX_VALUE >> 2 is the largest
     * size that fits; with AT_MOST the grid reports the height of all its rows.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the grid take its full height so it can sit inside a scroll view
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
