/*
 * Callbacks for each fling step's displacement and for the step that ends it.
 */
package com.rennodor.votelibrary.utils;

public interface FlingAnimationListener {

    public void onMove(float x, float y);

    public void onComplete();
}
