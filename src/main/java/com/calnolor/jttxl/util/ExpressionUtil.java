/*
 * Turns bracketed emoticon codes in message text into inline image spans sized to the
 * small_face_rect dimension, then passes the same text to EmojiconHandler for Unicode emoji.
 * parseExpressions and addEmojis find "[...]" tokens with the same pattern and send each match to
 * applyEmojiSpan. That method looks the token up in the application's emoji resource map, takes
 * the bitmap from ACache or decodes the resource, scales it and attaches an ImageSpan over the
 * token. toSpannable wraps a plain string for addEmojis, and getClipboardText is a separate helper
 * for trimmed clipboard text.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * Read once when the class loads, in pixels, so the application instance must exist before
     * this class is first used.
     */
    public static final float smallFaceRect = VWeChatApplication.getInstance().getResources().getDimension(R.dimen.small_face_rect);

    private static final ACache cache = ACache.getInstance();

    public static SpannableStringBuilder parseExpressions(
            SpannableStringBuilder spannableStringBuilder,
            Map<String, SpannableStringBuilder> expressionsContent) {
        // Non-greedy with no whitespace allowed inside, so "[a][b]" yields two matches and "[a b]"
        // yields none.
        Matcher m = Pattern.compile("\\[(\\S+?)\\]").matcher(
                spannableStringBuilder);
        boolean flag = false;
        while (m.find()) {
            flag = true;
            applyEmojiSpan(m, spannableStringBuilder);
        }
        // Set when any bracket token matched, even if no image span was applied; the plain text is
        // the map key.
        if (flag) {
            expressionsContent.put(spannableStringBuilder.toString(),
                    spannableStringBuilder);
        }
        EmojiconHandler.addEmojis(
                VWeChatApplication.getInstance(),
                spannableStringBuilder,
                (int) VWeChatApplication.getInstance().getResources()
                        .getDimension(R.dimen.small_face_rect), 0);
        return spannableStringBuilder;
    }

    /**
     * 装换emoji表情文字
     */
    private static void applyEmojiSpan(Matcher emojiConMatcher,
                                       Spannable spannable) {
        // group(0) keeps the brackets, so map and cache keys are in the bracketed form, e.g.
        // "[smile]".
        String emojiFlag = emojiConMatcher.group(0);
        int start = emojiConMatcher.start();
        int end = emojiConMatcher.end();

        // 对consumeText过滤掉不显示为表情图标的文字表情，如[基友]过滤掉
        if (end - start < 8
                && VWeChatApplication.getInstance().getEmojiResIds()
                .containsKey(emojiFlag)) {
            // On a cache miss the bitmap is decoded from its resource id; the decoded bitmap is
            // not written back to the cache here.
            Bitmap emoji = cache.getAsBitmap(emojiFlag);
            if (emoji == null) {
                int emojiIndex = VWeChatApplication.getInstance()
                        .getEmojiResIds()
                        .get(emojiFlag);
                emoji = BitmapFactory.decodeResource(VWeChatApplication
                                .getInstance().getResources(),
                        emojiIndex);
            }

            // decodeResource can return null, in which case the token stays as text.
            if (emoji != null) {
                int originHeight = emoji.getHeight();
                int originWidth = emoji.getHeight();
                float updateRect = smallFaceRect;
                // 调整emoji表情为统一大小
                Matrix matrix = new Matrix();
                // Both axes scale to smallFaceRect: a 64 px source with a 32 px rect gives a
                // factor of 0.5.
                matrix.postScale(updateRect / originHeight, updateRect / originWidth);
                Bitmap scaled = Bitmap.createBitmap(emoji, 0, 0, originWidth, originHeight,
                        matrix, true);
                // Exclusive on both ends, so text inserted at either edge of the token does not
                // join the image span.
                spannable.setSpan(
                        new ImageSpan(VWeChatApplication.getInstance(),
                                scaled, ImageSpan.ALIGN_BOTTOM),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    public static SpannableString toSpannable(String originalMessage) {
        // Null is treated as an empty message.
        if (originalMessage == null) {
            originalMessage = "";
        }
        // 首先检查整个消息内容是否有[ ]
        if (originalMessage.startsWith("[") && originalMessage.endsWith("]")) {
            originalMessage += " ";
        }
        SpannableString spannableString = SpannableString.valueOf(originalMessage);
        ExpressionUtil.addEmojis(spannableString);
        return spannableString;
    }

    /**
     * Applies spans in place on any Spannable, without the map caching that parseExpressions does.
     */
    public static void addEmojis(Spannable text) {
        Matcher m = Pattern.compile("\\[(\\S+?)\\]").matcher(text);
        while (m.find()) {
            applyEmojiSpan(m, text);
        }
        EmojiconHandler.addEmojis(
                VWeChatApplication.getInstance(),
                text,
                (int) VWeChatApplication.getInstance().getResources()
                        .getDimension(R.dimen.small_face_rect), 0);
    }

    /**
     * An empty clipboard yields "", and other text is returned trimmed.
     */
    public static String getClipboardText(Context context) {
        ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText returns null on an empty clipboard, which is read as empty text.
        CharSequence clipText = copy.getText();
        String clipString = clipText == null ? "" : clipText.toString().trim();
        return clipString;
    }
}
