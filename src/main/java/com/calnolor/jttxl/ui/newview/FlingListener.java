/*
 * Gesture listener that records the velocities of the most recent fling so they can be read
 * afterwards through the getters.
 */
package com.calnolor.jttxl.ui.newview;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlingListener extends GestureDetector.SimpleOnGestureListener {

    private float velocityX;
    private float velocityY;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Returning true tells the GestureDetector the fling was consumed.
        return true;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

}
