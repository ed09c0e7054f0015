/*
 * Animation that moves by a fling velocity in units per second. Each frame it reports the distance
 * covered to the listener, then scales both velocities by 0.95, ending once an axis falls to 10 or
 * below.
 */
package com.calnolor.jttxl.ui.newview;

public class FlingAnimation implements Animation {
    private float velocityX;
    private float velocityY;

    private float friction = .95f;
    private float minVelocity = 10f;

    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView imageView, long timeDelta) {
        // A velocity of 1000 per second over a 16 ms frame gives a step of 16.
        float seconds = timeDelta / 1000f;
        float x = velocityX * seconds;
        float y = velocityY * seconds;

        velocityX *= friction;
        velocityY *= friction;

        // Both axes must stay above 10, so a mostly horizontal fling stops once its vertical speed
        // drops to 10 or below. A speed of 500 becomes 475 after one frame.
        boolean shouldAnimate = Math.abs(velocityX) > minVelocity
                && Math.abs(velocityY) > minVelocity;
        if (listener != null) {
            listener.onFlingUpdate(x, y);
            if (!shouldAnimate)
                listener.onFlingEnd();
        }
        return shouldAnimate;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
