package com.calnolor.im.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that passes paste actions to a listener when one is set.
 */
public class PasteEditText
  extends EditText
{
  private OnEditTextPasteListener pasteListener;

  public PasteEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onTextContextMenuItem(int id)
  {
    boolean handled;
    // 16908322 is android.R.id.paste; without a listener the default paste runs.
    if ((id == 16908322) && (this.pasteListener != null))
    {
      handled = true;
      ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService("clipboard");
      // Throws if the clipboard holds no text, because getText() then returns null.
      this.pasteListener.onPaste(clipboard.getText().toString());
    }
    else
    {
      handled = super.onTextContextMenuItem(id);
    }
    return handled;
  }
}
