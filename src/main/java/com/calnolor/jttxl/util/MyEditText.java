/*
 * Extends an emoji-capable edit text so that pasted and typed text passes through ExpressionUtil
 * to show special characters, and lets a layout attribute choose the cursor drawable. Each
 * constructor reads that attribute, paste is intercepted in onTextContextMenuItem, and every text
 * change reruns ExpressionUtil.addEmojis on the full text.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.calnolor.jttxl.R;

import java.lang.reflect.Field;

public class MyEditText extends EmojiconEditText {
    /**
     * Kept so the paste handler can read the clipboard.
     */
    private Context context;
    public MyEditText(Context context) {
        // Delegates to the two-argument constructor with null attributes, which already applies
        // the cursor drawable and stores the context.
        this(context, null);
        this.context = context;
    }
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCursorDrawable(context, attrs);
        this.context = context;
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCursorDrawable(context, attrs);
        this.context = context;
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed;
        // 当点击的是paste时候，我们处理特殊字符显示
        switch (id) {
        // Paste is handled here instead of by the framework: the clipboard text is converted to
        // spans and inserted at the selection start, and returning true skips the default paste.
        case android.R.id.paste:
            // 将特殊字符有效化
            SpannableString span = ExpressionUtil.toSpannable(ExpressionUtil.getClipboardText(context));
            getText().insert(getSelectionStart(), span);
            consumed = true;
            break;
        default:
            consumed = super.onTextContextMenuItem(id);
            break;
        }
        return consumed;
    }
    
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // 将最新输入的文字传递到处理特殊字符的工具处理，然后再将处理后的字符设置到编辑器里
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs after the superclass call on every change and covers the whole Editable, not only
        // the changed range.
        ExpressionUtil.addEmojis(getText());
    }

    private void applyCursorDrawable(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HWEditText);
        // Index 0 of the HWEditText styleable holds the cursor drawable resource; 0 means none was
        // set, so the default cursor is kept.
        int drawableResId = a.getResourceId(0, 0);
        if (drawableResId != 0 ) {
            try {
                // TextView has no public setter for this field, so it is written by reflection; if
                // the field is absent or inaccessible, the stack trace is printed and the default
                // cursor stays.
                Field cursorDrawableRes = 
                TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableRes.setAccessible(true);
                cursorDrawableRes.set(this, drawableResId);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // Reached on every path, so the TypedArray is always returned to the framework after
        // reading.
        a.recycle();
    }
}
