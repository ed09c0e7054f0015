/*
 * ListView subclass that changes only measurement; its three constructors pass straight through to
 * ListView.
 */
package com.calnolor.jttxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/*		
 * 名称：AutoListView
 * 作用：在ScrollView嵌套ListView时，显示正常；        
 * 原理：以AT_MOST最大高度测量，展开全部子项。    
 */
public class AutoListView extends ListView {

    public AutoListView(Context context) {
        super(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Shifting right by two keeps the size within the 30 size bits of a MeasureSpec, whose top
        // two bits hold the mode. The parent's height spec is ignored.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
