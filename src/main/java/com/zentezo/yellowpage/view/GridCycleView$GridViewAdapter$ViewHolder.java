package com.zentezo.yellowpage.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached per cell view through setTag, so recycled views skip findViewById.
 */
class GridCycleView$GridViewAdapter$ViewHolder {
    public TextView nameView;
    public ImageView iconView;

    final GridCycleView$GridViewAdapter adapter;
    GridCycleView$GridViewAdapter$ViewHolder(GridCycleView$GridViewAdapter adapter){
        this.adapter = adapter;
    }

}
