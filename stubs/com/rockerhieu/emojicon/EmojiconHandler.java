package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Spannable;

/*
 * Stand-in for the emojicon library (no registry serves it): the called members only. It bundles
 * no emoji images, so Unicode emoji stay as text and the system font draws them.
 */
public final class EmojiconHandler {

    private EmojiconHandler() {
    }

    /**
     * Would put emoji image spans over the Unicode emoji in text; the system font draws them here.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize) {
    }
}
