package com.calnolor.nim.activity.adapter;

import android.widget.ImageView;
import android.widget.TextView;

 /**
  * Holds a row's child views so a recycled row skips findViewById.
  */
 class FriendMsgListAdapter$ViewHolder {
    public TextView timeText;
    public TextView contentText;
    public TextView nameText;
    public ImageView pictureView;
    public ImageView iconView;
}
