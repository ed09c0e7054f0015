package com.calnolor.jttxl.view;

/** Told which page a paged view (guide pages) has settled on. */
public interface OnViewChangeListener {
    /**
     * Called with the index of the page the view settled on.
     */
    void onViewChanged(int page);
}
