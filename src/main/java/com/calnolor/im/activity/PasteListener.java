/*
 * Handles paste into the chat input by replacing any selected text with the pasted string
 * converted to emoji spans, so pasted tokens show as images.
 */
package com.calnolor.im.activity;

import android.text.Editable;

import com.calnolor.im.util.OnEditTextPasteListener;
import com.calnolor.nim.utily.StringUtily;

/**
 * 检测粘贴事件
 */
class PasteListener implements OnEditTextPasteListener
{
	final GroupChattingActivity activity;
	/**
	 *  表情转化
	 */
	@Override
	public final void onPaste(String pasted)
	{
		int start = activity.inputEdit.getSelectionStart();
		int end = activity.inputEdit.getSelectionEnd();
		Editable editable = activity.inputEdit.getText();
		// With no selection, start equals end and the text is inserted at the cursor.
		if (start != end) {
			editable.delete(start, end);
		}
		editable.insert(start, StringUtily.toEmojiSpans(activity.getBaseContext(), pasted));
	}
	
	PasteListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
