/*
 * Declares one animation step; update reports whether to keep running.
 */
package com.rennodor.votelibrary.ui;

public interface Animation {

    public boolean update (GestureImageView imageView, long millis);
}
