package com.calnolor.nim.activity;

import android.text.Editable;

import com.calnolor.im.util.OnEditTextPasteListener;
import com.calnolor.nim.utily.StringUtily;

class FriendCircleActivity$3 implements OnEditTextPasteListener {
	final FriendCircleActivity activity;
	FriendCircleActivity$3(
	 	FriendCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPaste(String str) {
		// Pasted text starting with "_img" replaces the whole input with a placeholder instead of
		// being inserted.
		if (str.startsWith("_img")) {
			activity.inputEdit.setText("[图片]");
		} else {
			int selectionFrom = activity.inputEdit.getSelectionStart();
			int selectionTo = activity.inputEdit.getSelectionEnd();
			
			Editable editable = activity.inputEdit.getText();
			
			// A selected range is removed first so the paste replaces it; the insert then happens
			// at the range's start.
			if(selectionFrom != selectionTo)
				editable.delete(selectionFrom, selectionTo);
			
			editable.insert(selectionFrom, StringUtily
					.toEmojiSpans(activity.getBaseContext(), str));
		}
	}
}
