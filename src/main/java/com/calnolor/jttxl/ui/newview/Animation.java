package com.calnolor.jttxl.ui.newview;

public interface Animation {
    /**
     * Update the image tracked by the animator.
     * @param imageView the imageView.
     * @param howLong time since last frame.
     * @return false, when the animation is complete.
     */
    public boolean update(GestureImageView imageView, long howLong);

}
