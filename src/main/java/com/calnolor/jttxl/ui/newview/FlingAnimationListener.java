/*
 * Receives each frame's dx and dy, then onFlingEnd when motion stops.
 */
package com.calnolor.jttxl.ui.newview;

public interface FlingAnimationListener {
    public void onFlingUpdate(float dx, float dy);

    public void onFlingEnd();
}
