/*
 * Read-only counterpart of EmojiconEditText: each setText turns the string into emoji spans sized
 * by textSize. The constructors set textSize from the Emojicon attribute or from the current text
 * size.
 */
package com.calnolor.nim.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.nim.utily.EmojiconHandler;
import com.calnolor.nim.utily.StringUtily;

public class EmojiconTextView extends TextView
{
	private int textSize;

	public EmojiconTextView(Context context)
	{
		super(context);
		applyAttributes(null);
	}

	public EmojiconTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(attrs);
	}

	public EmojiconTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	private void applyAttributes(AttributeSet attrs)
	{
		if (attrs == null) {
			textSize = (int)getTextSize();
			setText(getText());
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		textSize = (int)a.getDimension(0, getTextSize());
		a.recycle();
		// Redone after textSize is assigned, so text set during construction is converted at that
		// size.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType bufferType)
	{
		// toString discards any spans on the input, and a null text throws here.
		SpannableString spannable = StringUtily.toEmojiSpans(getContext(), text.toString());
		SpannableStringBuilder spannable2 = new SpannableStringBuilder(spannable);
		EmojiconHandler.addEmojis(this.getContext(), spannable2, textSize);
		super.setText(spannable2, bufferType);
	}

}
