/*
 * A named worker thread that drives one Animation on a GestureImageView. While active, run calls
 * update with the time since the last step, redraws, then waits in 32 ms slices until the view
 * reports a draw. After update returns false, it sleeps on its monitor until activate or finish
 * wakes it. play swaps in a new animation and restarts the timing; finish ends the thread.
 */
package com.rennodor.votelibrary.ui;

public class Animator extends Thread {
    private boolean running = false;
    private boolean active = false;
    /**
     * Reset by activate, so the first step measures from activation: activated at 1000 and stepped
     * at 1016 gives update a delta of 16.
     */
    private long lastTime = -1;
    private GestureImageView view;
    private Animation animation;

    public Animator (GestureImageView view, String name) {
        super(name);
        this.view = view;
    }

    public void run () {
        running = true;
        while (running) {
            while (active && animation != null) {
                long millis = System.currentTimeMillis();
                active = animation.update(view, millis - lastTime);
                view.redraw();
                lastTime = millis;
                // Repeats waitForDraw(32) until it returns true; an interrupt stops the animation
                // instead.
                while (active) {
                    try {
                        if (view.waitForDraw(32)) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }
            synchronized (this) {
                // Checked under the lock because finish is synchronized too: if finish ran first,
                // the loop skips wait instead of blocking forever.
                if (running) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public synchronized void finish () {
        running = false;
        active = false;
        notifyAll();
    }

    public void play (Animation animation) {
        if (active) cancel();
        this.animation = animation;
        activate();
    }

    public synchronized void activate () {
        lastTime = System.currentTimeMillis();
        active = true;
        notifyAll();
    }

    public void cancel () {
        active = false;
    }
}
