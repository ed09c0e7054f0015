package com.calnolor.im.activity;

import android.os.Message;

import com.calnolor.nim.manager.XmppConnectionManager;

import org.jivesoftware.smackx.muc.MultiUserChat;

class SearchPersonCreateRoomThread extends Thread
{
  final SearchPersonConfirmClickListener listener;
  private final String roomId;
  private final String roomName;
  private final String roomDescription;
  private final String groupFlag;
  private final int roomType;

  SearchPersonCreateRoomThread(SearchPersonConfirmClickListener paramListener, String paramString1, String paramString2, String paramString3, String paramString4, int paramInt)
  {
    this.listener = paramListener;
    this.roomId = paramString1;
    this.roomName = paramString2;
    this.roomDescription = paramString3;
    this.groupFlag = paramString4;
    this.roomType = paramInt;
  }

  @Override
  public void run()
  {
    SearchPersonConfirmClickListener.createGroupAndInvite(this.listener, this.roomId, this.roomName, this.roomDescription, this.listener.activity.selectedList, this.groupFlag);
    // The room address is built the same way as in createGroupAndInvite, so this chat refers to
    // the new room.
    String str7 = this.roomId + "@conference.127.0.0.1";
    XmppConnectionManager localXmppConnectionManager = XmppConnectionManager.getInstance();
    this.listener.activity.chat = new MultiUserChat(localXmppConnectionManager.getConnection(), str7);
    this.listener.activity.openRoomSession(str7);
    Message localMessage = new Message();
    localMessage.what = 1;
    localMessage.obj = this.roomId;
    this.listener.activity.uiHandler.sendMessage(localMessage);
  }
}
