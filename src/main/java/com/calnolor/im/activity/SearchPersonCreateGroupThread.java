/*
 * Runs createGroup off the main thread with the activity's current selectedList. It then sends
 * what=1 carrying the room id to uiHandler, which opens the chat screen and finishes the activity.
 */
package com.calnolor.im.activity;

import android.os.Message;

class SearchPersonCreateGroupThread extends Thread
{
  final SearchPersonConfirmClickListener listener;
  private final String roomId;
  private final String roomName;
  private final String roomDescription;
  private final String groupFlag;

  SearchPersonCreateGroupThread(SearchPersonConfirmClickListener listener, String roomId, String roomName, String roomDescription, String groupFlag)
  {
    this.listener = listener;
    this.roomId = roomId;
    this.roomName = roomName;
    this.roomDescription = roomDescription;
    this.groupFlag = groupFlag;
  }

  @Override
  public void run()
  {
    SearchPersonConfirmClickListener.createGroup(this.listener, this.roomId, this.roomName, this.roomDescription, this.listener.activity.selectedList, this.groupFlag);
    // The result goes through uiHandler so that the dialog and the activity change happen on the
    // main thread.
    Message msg = new Message();
    msg.what = 1;
    msg.obj = this.roomId;
    this.listener.activity.uiHandler.sendMessage(msg);
  }
}
