/*
 * Runs a loop in which, while animating, it passes the milliseconds since the previous frame to
 * the current Animation's update, redraws the view, then waits in 32 ms steps until waitForDraw
 * returns true. When update returns false, the thread blocks in wait until startAnimation or
 * stopAnimation notifies it. setAnimation swaps the animation and restarts frame timing.
 * stopAnimation ends the loop permanently.
 */
package com.calnolor.jttxl.ui.newview;

/**
 * Thread that drives an {@link Animation} on a {@link GestureImageView} and redraws it each frame.
 */
public class Animator extends Thread {

    private GestureImageView imageView;

    private Animation animation;

    private boolean running = false;
    private boolean animating = false;

    private long lastFrameTime = -1;

    public Animator(GestureImageView imageView, String name) {
        super(name);
        this.imageView = imageView;
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            while (animating && animation != null) {
                long time = System.currentTimeMillis();
                // The delta is measured from lastFrameTime, which startAnimation resets, so the
                // first frame after a start sees only the time since that start.
                animating = animation.update(imageView, (time - lastFrameTime));
                imageView.redraw();

                lastFrameTime = time;
                while (animating) {
                    try {
                        if (imageView.waitForDraw(32))
                            break;
                    } catch (InterruptedException e) {
                        // An interrupt during the draw wait ends only the current animation, not
                        // the thread.
                        animating = false;
                    }
                }
            }

            synchronized (this) {
                // Rechecking running while holding the lock means a stopAnimation that already ran
                // skips the wait, so the thread exits.
                if (running) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public synchronized void stopAnimation() {
        running = false;
        animating = false;
        notifyAll();
    }

    public void setAnimation(Animation animation) {
        if (animating)
            pauseAnimation();
        this.animation = animation;
        startAnimation();
    }

    public synchronized void startAnimation() {
        lastFrameTime = System.currentTimeMillis();
        animating = true;
        notifyAll();
    }

    public void pauseAnimation() {
        animating = false;
    }

}
