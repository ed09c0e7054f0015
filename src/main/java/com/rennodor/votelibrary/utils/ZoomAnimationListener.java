/*
 * Callbacks: onZoom takes a scale and two floats, onComplete takes none.
 */
package com.rennodor.votelibrary.utils;

public interface ZoomAnimationListener {
    void onComplete();
    void onZoom(float scale, float trangX, float trangY);
}
