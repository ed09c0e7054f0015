/*
 * Draws thin separators between RecyclerView items. It takes the theme's listDivider drawable, and
 * with the four-argument constructor also a solid color paint drawn on top. getItemOffsets always
 * reserves dividerSize pixels below each item, while onDraw picks which edge to draw from the
 * orientation: VERTICAL draws lines right of each child and HORIZONTAL draws lines under each
 * child.
 */
package com.calnolor.jttxl.groupmanage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public  class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Single theme attribute read into the divider drawable; index 0 in the TypedArray refers to
     * it.
     */
    private static  final int[] DIVIDER_ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Item的排列样式  有横行 竖行
     */
    private int orientation;
    /**
     *分割线图像
     */
    private Drawable divider;

    /**
     *分割线size，单位px
     */
    private int dividerSize = 2;

    private Paint paint;


    /**
     * Only the two LinearLayoutManager orientations are accepted; any other value throws.
     */
    public RecycleViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;

        // The TypedArray is recycled right after reading, as the framework requires.
        final TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }


    /**
     * Runs the two-argument constructor first for the theme drawable, then sets a size in pixels
     * and a filled anti-aliased paint in the given color.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerSize, int dividerColor){
        this(context,orientation);
        this.dividerSize = dividerSize;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The offset is always at the bottom, whatever the orientation; with the default size of 2
        // px, each item gets 2 px of space below it.
        outRect.set(0,0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL calls drawHorizontal and HORIZONTAL calls drawVertical, so each method is named
        // for the direction it stacks lines, not for the line itself.
        if(orientation == LinearLayoutManager.VERTICAL){
            drawHorizontal(c, parent);
        }else{
            drawVertical(c, parent);
        }

    }

    /**
     * Draws a horizontal band under each visible child, spanning the parent between its paddings;
     * for a child bottom of 120, no margin and size 2, the band runs from y=120 to y=122.
     */
    @SuppressLint("NewApi")
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // The paint exists only with the four-argument constructor, and it is drawn after the
            // drawable, so its color covers the drawable.
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }

    }

    /**
     * Draws a vertical band just right of each visible child, spanning the parent's height between
     * paddings; for a child right edge of 300 and size 2, the band runs from x=300 to x=302.
     */
    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }

    }
}
