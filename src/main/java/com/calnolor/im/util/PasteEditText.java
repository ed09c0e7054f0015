/*
 * EditText that hands paste actions to a registered listener instead of inserting the clipboard
 * text itself. When a listener is set, choosing paste from the menu delivers the clipboard text to
 * onPaste and reports the item as handled. Every other item, and a paste with no listener set,
 * falls back to the default EditText handling.
 */
package com.calnolor.im.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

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
    if ((id == android.R.id.paste) && (this.pasteListener != null))
    {
      handled = true;
      ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService("clipboard");
      // getText() returns null when the clipboard holds no text, which is passed on as empty text.
      CharSequence clip = clipboard.getText();
      this.pasteListener.onPaste(clip == null ? "" : clip.toString());
    }
    else
    {
      handled = super.onTextContextMenuItem(id);
    }
    return handled;
  }
}
