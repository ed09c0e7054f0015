package com.calnolor.im.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;

/**
 * Sets an avatar from a local file path once it is available; obj must be the target ImageView and
 * data must hold "path".
 */
class PersonGridAdapter$1 extends Handler
{
  final PersonGridAdapter adapter;

  PersonGridAdapter$1(PersonGridAdapter paramPersonGridAdapter)
  {
    this.adapter = paramPersonGridAdapter;
  }

  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    String str = paramMessage.getData().getString("path");
    ImageView localImageView = (ImageView)paramMessage.obj;
    File localFile = new File(str);
    // An empty or missing file has length 0, so the view keeps its current image instead of
    // showing a blank one.
    if (localFile.length() > 0L)
      localImageView.setImageURI(Uri.fromFile(localFile));
  }
}
