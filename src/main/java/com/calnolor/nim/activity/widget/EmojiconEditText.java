/*
 * Edit box that shows emoji as image spans at a set size and can hand paste actions to a listener
 * instead of inserting the clipboard. applyAttributes fixes textSize once at construction, and
 * setText and onTextChanged both reuse it. setText rebuilds the whole text through StringUtily and
 * EmojiconHandler, while each edit reruns addEmojis on the live Editable.
 */
package com.calnolor.nim.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.im.util.OnEditTextPasteListener;
import com.calnolor.jttxl.R;
import com.calnolor.nim.utily.EmojiconHandler;
import com.calnolor.nim.utily.StringUtily;

public class EmojiconEditText extends EditText
{
  private int textSize;
  private OnEditTextPasteListener pasteListener;
  
  public EmojiconEditText(Context context)
  {
    super(context);
    applyAttributes(null);
  }

  public EmojiconEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    applyAttributes(attrs);
  }

  public EmojiconEditText(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    applyAttributes(attrs);
  }
  
  private void applyAttributes(AttributeSet attrs)
  {
    if(attrs == null) {
      textSize = (int)getTextSize();
    } else {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
      // Index 0 of the Emojicon styleable is read as a pixel dimension and truncated to int;
      // without that attribute the view's own text size is used.
      textSize = (int)a.getDimension(0, getTextSize());
      a.recycle();
    }

    // Re-setting the current text runs the overridden setText again now that textSize is assigned,
    // so text from the layout gets emoji at that size.
    setText(getText());
  }
  
  public final void setPasteListener(OnEditTextPasteListener l){
      pasteListener=l;
  }
  
  @Override
  protected void onTextChanged(CharSequence text, int start,
          int lengthBefore, int lengthAfter){
	  int key = textSize;
      Context context = getContext();
      Editable editable = getText();
      // Runs on every change and passes the whole Editable, not just the range from start to
      // lengthAfter.
      EmojiconHandler.addEmojis(context, editable, key);
  }
  
  @Override
  public boolean onTextContextMenuItem(int id) {
      boolean consumed;
      // Only paste is taken over, and only while a listener is set; the field's text is left as is
      // and the listener decides what to insert.
      if (id == android.R.id.paste && pasteListener != null) {
          ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
          // getText() returns null on an empty clipboard, which is passed on as empty text.
          CharSequence clip = clipboard.getText();
          String data = clip == null ? "" : clip.toString();
          pasteListener.onPaste(data);
          consumed = true;
      } else {
          consumed = super.onTextContextMenuItem(id);
      }
      return consumed;
  }
  
  @Override
  public void setText(CharSequence text, TextView.BufferType bufferType){
    // text must not be null, since toString is called on it; any spans it carries are dropped and
    // rebuilt from the plain string.
    SpannableString spannable = StringUtily.toEmojiSpans(getContext(), text.toString());
    SpannableStringBuilder spannable2 = new SpannableStringBuilder(spannable);
    EmojiconHandler.addEmojis(this.getContext(), spannable2, textSize);
    super.setText(spannable2, bufferType);
  }

}
