package com.calnolor.nim.utily;

import android.content.Context;
import android.text.Spannable;

/**
 * Puts emoji images over the emoji characters of a text. The image of code point U+1F436 is the
 * drawable "emoji_1f436" of this app; emoji without such a drawable stay as text.
 */
public class EmojiconHandler {

	/**
	 * Scans the whole text; earlier EmojiconSpans are removed first, so edits are redrawn.
	 */
	public static void addEmojis(Context context, Spannable text, int emojiSize) {
		if (text == null) {
			return;
		}
		EmojiconSpan[] oldSpans = text.getSpans(0, text.length(), EmojiconSpan.class);
		for (EmojiconSpan span : oldSpans) {
			text.removeSpan(span);
		}
		int length = text.length();
		int index = 0;
		while (index < length) {
			// codePointAt joins a surrogate pair, so skip is 2 for emoji above U+FFFF and the span
			// covers both chars.
			int codePoint = Character.codePointAt(text, index);
			int skip = Character.charCount(codePoint);
			// Chars up to 0xff (ASCII and Latin-1) never get a resource lookup.
			if (codePoint > 0xff) {
				int resId = context.getResources().getIdentifier(
						"emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
				// getIdentifier gives 0 when no drawable of that name exists.
				if (resId != 0) {
					text.setSpan(new EmojiconSpan(context, resId, emojiSize), index, index + skip,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			index += skip;
		}
	}
}
