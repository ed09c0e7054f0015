/*
 * Callback that receives the clipboard text when a paste action is intercepted.
 */
package com.calnolor.im.util;

public abstract interface OnEditTextPasteListener
{
  public abstract void onPaste(String text);
}
