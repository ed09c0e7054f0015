/*
 * Does the work for a new room off the main thread. It runs createGroupAndInvite, stores a fresh
 * MultiUserChat for the room JID in activity.chat, calls openRoomSession with that JID, and sends
 * what=1 with the room id to uiHandler, which dismisses the progress dialog and opens the chat.
 */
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

  SearchPersonCreateRoomThread(SearchPersonConfirmClickListener listener, String roomId, String roomName, String roomDescription, String groupFlag, int roomType)
  {
    this.listener = listener;
    this.roomId = roomId;
    this.roomName = roomName;
    this.roomDescription = roomDescription;
    this.groupFlag = groupFlag;
    this.roomType = roomType;
  }

  @Override
  public void run()
  {
    SearchPersonConfirmClickListener.createGroupAndInvite(this.listener, this.roomId, this.roomName, this.roomDescription, this.listener.activity.selectedList, this.groupFlag);
    // The JID is rebuilt exactly as createGroupAndInvite builds it, so both refer to the same
    // conference room.
    String roomJid = this.roomId + "@conference.127.0.0.1";
    XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
    this.listener.activity.chat = new MultiUserChat(connectionManager.getConnection(), roomJid);
    // activity.chat is assigned before openRoomSession runs.
    this.listener.activity.openRoomSession(roomJid);
    Message msg = new Message();
    msg.what = 1;
    msg.obj = this.roomId;
    this.listener.activity.uiHandler.sendMessage(msg);
  }
}
