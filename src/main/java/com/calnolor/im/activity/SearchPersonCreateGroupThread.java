package com.calnolor.im.activity;

import android.os.Message;

class SearchPersonCreateGroupThread extends Thread
{
  final SearchPersonConfirmClickListener listener;
  private final String roomId;
  private final String roomName;
  private final String roomDescription;
  private final String groupFlag;

  SearchPersonCreateGroupThread(SearchPersonConfirmClickListener paramListener, String paramString1, String paramString2, String paramString3, String paramString4)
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
    SearchPersonConfirmClickListener.createGroup(this.listener, this.roomId, this.roomName, this.roomDescription, this.listener.activity.selectedList, this.groupFlag);
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = this.roomId;
    this.listener.activity.uiHandler.sendMessage(localMessage);
  }
}
