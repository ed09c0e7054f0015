/*
 * Shared static x and y offsets that resetOffsets sets back to zero.
 */
package com.calnolor.jttxl.ui.main;

public class AnimationUtil {
    public static int offsetX = 0, offsetY = 0;

    public static void resetOffsets() {
        offsetX = offsetY = 0;
    }
}
