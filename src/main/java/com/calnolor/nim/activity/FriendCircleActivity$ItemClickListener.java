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
 * Same emoji insert/delete behavior as the per-grid listener, but reading the activity field
 * directly; activity must be set before a click arrives.
 */
class FriendCircleActivity$ItemClickListener implements AdapterView.OnItemClickListener {
	FriendCircleActivity activity;
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		HashMap<String, Object> itemMap = (HashMap<String, Object>) arg0.getItemAtPosition(position);
		arg0.getId();
		activity.emojiGrid4.getId();
		// Positions 16 to 19 on page 3 are ignored; position 20 deletes backwards
		if (!(position > 15 && activity.currentPage == 3 && position < 20)) {
			if (position == 20) {
				int cursorPosition = activity.inputEdit.getSelectionStart();
				String content = activity.inputEdit.getText().toString();
				if (cursorPosition > 0) {
					// The character just before the cursor.
					String str = content.substring(cursorPosition - 1, cursorPosition);
					if ("]".equals(str)) {
						int start = content.lastIndexOf("[", cursorPosition - 1);
						if (start < 0) start = cursorPosition - 1;
						activity.inputEdit.getText().delete(start, cursorPosition);
					} else {
						activity.inputEdit.getText().delete(cursorPosition - 1, cursorPosition);
					}
				}
			} else {
				Integer ii = (Integer) itemMap.get("ItemImage");
				String fileName = activity.getResources().getResourceName(ii);  
				// Strips the "type/" prefix of the full resource name.
				fileName = fileName.substring(fileName.lastIndexOf("/")+1);  

				Drawable drawable = activity.getResources().getDrawable(ii);
				int size = (int)(24 * ResolutionUtily.getDensity(activity));
				drawable.setBounds(0, 0, size, size);
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
				SpannableString ss = new SpannableString("[" + fileName + "]");
		        // Spans the whole "[name]" token, brackets included, so it renders as one image.
		        ss.setSpan(span, 0, fileName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				activity.inputEdit.append(ss);
			}
		}
		
	}
}
