package com.calnolor.nim.utily;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.calnolor.video.VenusApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtily {

	/**
	 * Each [name] is resolved first as a drawable name in package com.calnolor.jttxl, then as a
	 * numeric resource id. Tokens that do not resolve stay as text. Images are sized 24 dp.
	 */
	public static SpannableString toEmojiSpans(Context ctx, String src) {
		SpannableString span = new SpannableString(src);
		// match method
		Pattern mEmojiTitle = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		Matcher textMather = mEmojiTitle.matcher(span);
		while (textMather.find()) {
			String match = textMather.group();
			String str = match.replace("[", "").replace("]", "");

			int start = textMather.start();
			// Never true after a successful find; kept only as a guard.
			if (start < 0) {
				continue;
			}

			// resolve resource method
			int resId = ctx.getResources().getIdentifier(str, "drawable", "com.calnolor.jttxl");

			// decode by number
			if (resId == 0) {
				try {
					resId = Integer.parseInt(str);
				} catch (Exception e) {
					continue;
				}
			}

			// format span
			Drawable drawable;
			try {
				drawable = ctx.getResources().getDrawable(resId);
			} catch (Exception e) {
				continue;
			}
			if (drawable == null) {
				continue;
			}
			int paddingDimen = (int)(24 * ResolutionUtily.getDensity(ctx));
			drawable.setBounds(0, 0, paddingDimen, paddingDimen);
			span.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start,
					start + match.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 解析表情，替换为对应的表情名字
	 * @param src
	 * @return
	 */
	public static String replaceEmojiWithText(String src){
		// match method
		if (src != null && (src.startsWith("_img") || src.startsWith("img_"))) {
			return "[图片]";
		}
		String res = src;
		Pattern mEmojiTitle = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		Matcher textMather = mEmojiTitle.matcher(src);
		while (textMather.find()) {
			String match = textMather.group();
			String str = match.replace("[", "").replace("]", "");

			int start = textMather.start();
			if (start < 0) {
				continue;
			}

			// resolve resource method
			int resId = VenusApplication.getInstance().getResources().getIdentifier(str, "drawable", "com.calnolor.jttxl");

			// decode by number
			if (resId == 0) {
				try {
					resId = Integer.parseInt(str);
				} catch (Exception e) {
					continue;
				}
			}

			// replace changes every occurrence of the bracketed token only.
			res = res.replace(match, "[表情]");
		}
		return res;
	}
	
}
