/*
 * A vertical letter index drawn on an ImageButton: its height is split into 30 equal cells,
 * letters are drawn from the third cell down, and a touch's y position picks the letter under it.
 * Every touch event over a letter sends that letter to the listener. The current pick is drawn
 * highlighted while the finger moves, and lifting the finger clears the pick and tells the
 * listener. setup supplies the listener and, optionally, a different letter set no longer than the
 * default.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.calnolor.jttxl.managecompany.model.IQuickListener;

public class QuickAlphabeticBar extends ImageButton {

    /**
     * The default set of 27 entries, "#" then A to Z; its length is also the upper limit for
     * arrays given to setup.
     */
    private static final String[] ALPHABET = new String[] {
            "#","A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    private String[] letters = ALPHABET;
    private IQuickListener listener;
    private Paint paint = new Paint();
    private float cellHeight;
    private float height;
    /**
     * -1 means no letter is highlighted.
     */
    private int selectedIndex = -1;

    public QuickAlphabeticBar(Context context) {
        super(context);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(IQuickListener listener, String... letters) {
        this.listener = listener;
        // A null array or one longer than 27 is ignored and the current letters stay; any shorter
        // array, even an empty one, replaces them.
        if (letters != null && letters.length <= ALPHABET.length) {
            this.letters = letters;
        }
        // Size 20 is only a starting value, because onLayout resets the text size from the view's
        // height.
        initPaint();
        invalidate();
    }

    private void initPaint() {
        paint.setTextSize(20);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        height = getHeight();
        // Thirty cells leave room for two top cells plus all 27 default letters, with one cell
        // spare; for a height of 600, cellHeight is 20 and the text size is min(600/36 = 16,
        // width/2).
        cellHeight = height / 30f;
        paint.setTextSize(Math.min((int) height / 36, getWidth() / 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelectedIndex = selectedIndex;
        // letters start two cells below the top edge
        final int c = (int) (y / cellHeight) - 2;
        // This fires on every event inside the letter range, including repeated moves within one
        // cell and the final ACTION_UP.
        if (c > -1 && c < letters.length) {
            final String name = letters[c];
            if (listener != null) {
                listener.onQuickSelect(name);
            }
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Requiring c > 0 means index 0 ("#" by default) is reported to the listener but never
            // highlighted; redrawing only when the index changes avoids a redraw for each move
            // within a cell.
            if (oldSelectedIndex != c && c > 0 && c < letters.length) {
                selectedIndex = c;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // Clears the pick and tells the listener the touch has ended.
            selectedIndex = -1;
            if (listener != null) {
                listener.onQuickAction();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (oldSelectedIndex != c && c > 0 && c < letters.length) {
                selectedIndex = c;
                invalidate();
            }
            break;
        } 
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        for (int i = 0; i< letters.length; i++) {
            // Reset to grey for each letter because the single Paint is shared across the loop.
            paint.setColor(Color.rgb(128, 128, 128));
            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#00BFFF"));
                paint.setFakeBoldText(true);
            }
            // Centres the letter: half the view width (integer division) minus half the measured
            // text width.
            final float xPos = width /2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of cell i + 2; for example, i = 0 with cellHeight 20
            // gives 60, matching the touch mapping, where cell 2 is index 0.
            final float yPos = cellHeight * (i + 2 + 1);
            canvas.drawText(letters[i], xPos, yPos,  paint);
        }
    }

}
