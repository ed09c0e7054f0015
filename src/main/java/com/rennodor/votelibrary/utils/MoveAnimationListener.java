/*
 * Single callback receiving an x and a y movement value.
 */
package com.rennodor.votelibrary.utils;

public interface MoveAnimationListener {

	public void onMove(float x, float y);
}
