/*
 * Decays a fling frame by frame. Each update turns the current velocities into a displacement for
 * the elapsed milliseconds, reports it, then scales both velocities by factor.
 */
package com.rennodor.votelibrary.utils;

import com.rennodor.votelibrary.ui.Animation;
import com.rennodor.votelibrary.ui.GestureImageView;

public class FlingAnimation implements Animation {

    private float factor = 0.95f;
    private float threshold = 10.0f;
    private float velocityX, velocityY;
    private FlingAnimationListener listener;

    @Override
    public boolean update(GestureImageView view, long deltaTime) {
        float seconds = deltaTime / 1000f;
        // Displacement uses the velocity from before this frame's decay.
        float x = velocityX * seconds;
        float y = velocityY * seconds;
        velocityX *= factor;
        velocityY *= factor;

        // Both axes must stay above threshold to keep moving. At factor 0.95, a velocity of 100 on
        // one axis drops below 10 on the 45th update, which then returns false and calls
        // onComplete.
        boolean moving = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(x, y);
            if (!moving) {
                listener.onComplete();
            }
        }
        return moving;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
