package com.calnolor.im.activity;

import android.os.Message;

class SearchPersonActivity$9$2 extends Thread
{
  final SearchPersonActivity$9 listener;
  private final String roomId;
  private final String roomName;
  private final String roomDescription;
  private final String groupFlag;

  SearchPersonActivity$9$2(SearchPersonActivity$9 paramListener, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    this.listener = paramListener;
    this.roomId = paramString1;
    this.roomName = paramString2;
    this.roomDescription = paramString3;
    this.groupFlag = paramString4;
  }

  @Override
  public void run()
  {
    SearchPersonActivity$9.createGroup(this.listener, this.roomId, this.roomName, this.roomDescription, this.listener.activity.selectedList, this.groupFlag);
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = this.roomId;
    this.listener.activity.uiHandler.sendMessage(localMessage);
  }
}
