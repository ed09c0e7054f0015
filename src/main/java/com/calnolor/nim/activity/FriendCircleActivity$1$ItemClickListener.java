package com.calnolor.nim.activity;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;

import com.calnolor.nim.utily.ResolutionUtily;

import java.util.HashMap;

/**
 * Handles taps on the emoji grids: inserts the tapped emoji as a "[name]" token rendered by an
 * image, or deletes backwards at the cursor.
 */
class FriendCircleActivity$1$ItemClickListener implements AdapterView.OnItemClickListener {
	final FriendCircleActivity$1 activity;
	
	FriendCircleActivity$1$ItemClickListener(
	 	FriendCircleActivity$1 activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		HashMap<String, Object> itemMap = (HashMap<String, Object>) arg0.getItemAtPosition(position);
		arg0.getId();
		activity.activity.emojiGrid4.getId();
		// Positions 16 to 19 on page 3 are ignored; position 20 deletes backwards
		if (!(position > 15 && activity.activity.currentPage == 3 && position < 20)) {
			if (position == 20) {
				int cursorPosition = activity.activity.inputEdit.getSelectionStart();
				String content = activity.activity.inputEdit.getText().toString();
				if (cursorPosition > 0) {
					// The character just before the cursor.
					String str = content.substring(cursorPosition - 1, cursorPosition);
					if ("]".equals(str)) {
						// The token removed starts at the nearest "[" before the cursor.
						int start = content.lastIndexOf("[", cursorPosition - 1);
						if (start < 0) start = cursorPosition - 1;
						activity.activity.inputEdit.getText().delete(start, cursorPosition);
					} else {
						activity.activity.inputEdit.getText().delete(cursorPosition - 1, cursorPosition);
					}
				}
			} else {
				Integer ii = (Integer) itemMap.get("ItemImage");
				String fileName = activity.activity.getResources().getResourceName(ii);  
				// Keeps only the entry name after the "type/" part of the full resource name, so
				// the token reads like "[name]".
				fileName = fileName.substring(fileName.lastIndexOf("/")+1);  

				Drawable drawable = activity.activity.getResources().getDrawable(ii);
				// Icon is 24 dp square; at density 1.5 that is 36 pixels.
				int size = (int)(24 * ResolutionUtily.getDensity(activity.activity));
				drawable.setBounds(0, 0, size, size);
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				SpannableString ss = new SpannableString("[" + fileName + "]");
		        // Span covers the brackets too: a name of length 5 gives a 7-character token, so
		        // the image replaces the whole token.
		        ss.setSpan(span, 0, fileName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.activity.inputEdit.append(ss);
			}
		}
	}
}
