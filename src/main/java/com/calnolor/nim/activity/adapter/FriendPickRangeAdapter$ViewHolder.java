package com.calnolor.nim.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

 /**
  * Caches a row's name text and selection icon for reuse.
  */
 class FriendPickRangeAdapter$ViewHolder {
    public ImageView selectedIcon;
    public TextView nameText;
}
