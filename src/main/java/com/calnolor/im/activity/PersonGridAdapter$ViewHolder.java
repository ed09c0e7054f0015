package com.calnolor.im.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one grid cell's views so they are found once per cell.
 */
class PersonGridAdapter$ViewHolder
{
  public ImageView avatarView;
  public ImageButton deleteButton;
  public TextView nameText;
  public ImageView statusIcon;
  public ImageView badgeIcon;
}
