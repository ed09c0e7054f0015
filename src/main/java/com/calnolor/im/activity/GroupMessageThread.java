/*
 * Sends the text typed in the group chat input to each member JID as a separate one-to-one chat
 * message over the shared XMPP connection, running off the UI thread. On any exception it sets the
 * message entity's status to 2, saves that status and refreshes the chat list.
 */
package com.calnolor.im.activity;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.nim.utily.UnicodeUtily;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息发送控制线程
 */
class GroupMessageThread extends Thread
{
	final GroupChattingActivity activity;
	final ChatMsgEntity entity;
	public void run()
	{
		try
		{
			//使用连接管理器
            XMPPConnection connection = activity.xmppConnectionManager.getConnection();
			
            if(activity.isConnected())
            {
            	String to = null;
            	// The text is read before the clear is posted to the handler, so the input box
            	// still holds it at this point.
            	String sendText = activity.inputEdit.getText().toString();
            	//清空输入框        
				activity.handler.post(new ClearInputRunnable(GroupMessageThread.this));
				for (int i=0; i<activity.memberJids.size(); i++) {
					to = activity.memberJids.get(i);
					if (!GroupChattingActivity.isGroupMember(to)) {
						GroupChattingActivity.deleteMember(to);
					}
					Message message = new Message(to, Message.Type.chat);
					// Each member gets the same body, passed through UnicodeUtily.encode before
					// sending.
					message.setBody(UnicodeUtily.encode(sendText));
		            //发送消息
		            connection.sendPacket(message);
				}
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed send shows the message as failed, so it can be sent again.
			entity.setStatus(2);
			IMSQLiteTemplate.updateMessageStatus(entity);
			activity.chatAdapter.notifyDataChanged();
		}
	}
	
	GroupMessageThread(GroupChattingActivity activity, ChatMsgEntity entity){
		super();
		this.activity = activity;
		this.entity = entity;
	}
}
