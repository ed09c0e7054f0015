/*
 * Sends one chat message over XMPP in the background and records whether it went out. send encodes
 * the entity's extra text with UnicodeUtily, picks the route by chatType (0 direct chat, 1 group
 * room, 2 private chat inside a room when jid holds a slash) and sets the entity's status to 1 on
 * success or 2 on failure. onPostExecute, on the UI thread, saves that status through the DAO,
 * refreshes the adapter and restores the list's first visible row.
 */
package com.calnolor.im.activity;

import android.os.AsyncTask;
import android.view.ViewTreeObserver;

import com.wbtech.common.NetworkState;
import com.calnolor.nim.utily.UnicodeUtily;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

//异步发送消息
class ChattingSendMessageToXmpp extends AsyncTask
{
    final ChattingActivity activity;
    private ChatMsgEntity message;

    public ChattingSendMessageToXmpp(ChattingActivity activity, ChatMsgEntity entity)
    {
        this.activity= activity;
        this.message = entity;
    }

    private Integer send()
    {
        String text = UnicodeUtily.encode(message.getExtra());
        // 0 means failed and 1 sent; it becomes message status 2 or 1 below.
        int status = 0;

        try
        {
            XMPPConnection connection = activity.xmppConnectionManager.getConnection();   
            boolean isConnected = connection.isConnected();
            if (isConnected)
            {
                // ensureSession is called for every connected send, before the route is chosen.
                activity.ensureSession(activity.jid);

                if (activity.chatType == 0)
                {
                    // For one-to-one chats the peer is added as a friend first when missing.
                    if (!ChattingActivity.hasFriend(activity.jid))
                    {
                        ChattingActivity.addFriend(activity.jid);
                    }
                    Message sMessage = new Message(activity.jid, org.jivesoftware.smack.packet.Message.Type.chat);  
                    sMessage.setBody(text);
                    connection.sendPacket(sMessage);
                    status = 1;  
                }
                else if (activity.chatType == 1)
                {
                    // A null room info counts as failure and nothing is sent.
                    if (ChattingActivity.multiUserChatManager.fetchRoomInfo(connection, activity.jid) == null)
                    {
                        status = 0;  
                    }
                    else
                    {
                        // Joins with the current mobile as nickname only when the room is not yet
                        // joined.
                        if (!activity.multiUserChat.isJoined())
                        {
                            String mobile = ChattingActivity.sqlTemplate.getCurrentMobile();
                            activity.multiUserChat.join(mobile);
                        }
                        activity.multiUserChat.sendMessage(text);
                        status = 1;   
                    }
                }
                else if (activity.chatType == 2 && (activity.jid.contains("/")))
                {
                    // For type 2 the jid is room/occupant, and the part before the slash names the
                    // room; r@c/n gives r@c.
                    if (ChattingActivity.multiUserChatManager.fetchRoomInfo(connection, activity.jid.split("/")[0]) == null)
                    {
                        status = 0;     
                    }
                    else
                    {
                        if (!activity.multiUserChat.isJoined())
                        {
                            String mobile = ChattingActivity.sqlTemplate.getCurrentMobile();
                            activity.multiUserChat.join(mobile);
                        }
                        // The private chat is created with the full room/occupant jid.
                        activity.multiUserChat.createPrivateChat(activity.jid, null).sendMessage(text);      
                        status = 1;  
                    }
                }
                else
                {
                    // Any other chat type, or type 2 without a slash, ends with status 1 and no
                    // packet is sent.
                    status = 1;  
                }
            }
            else
            {
                // When disconnected and net state is 2, link state is set to 8 and a reconnect
                // starts while the message still counts as failed; with another net state status
                // stays 0.
                if (NetworkState.getNetState() == 2 && !connection.isConnected())
                {
                    NetworkState.setServerLinkState(activity.getBaseContext(), 8); 
                    connection.connect();
                    status = 0;  
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // String.valueOf turns a null message into the text null, so these comparisons cannot
            // throw.
            if ((new StringBuilder(String.valueOf(e.getMessage()))).toString().equals(
                    "Not connected to server.") || (new StringBuilder(String.valueOf(e.getMessage()))).toString().equals("Not logged in to server."))
            {
                // Only these two messages set link state 8, but every exception marks the message
                // failed.
                NetworkState.setServerLinkState(activity.getBaseContext(), 8);
            }
            status = 0;   
        }

        if (status == 0)
            message.setStatus(2);
        else
            message.setStatus(1);

        try
        {
            // Short pause after the attempt; the return value is always 1 and the real outcome
            // travels in the message status.
            Thread.sleep(300);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        return 1;
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        return send();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Stores the status set by send before the adapter redraws the row.
        activity.appHolder.dbFactory.chatMsgDAO.updateSendStatus(message);
        activity.adapter.notifyDataChanged();
        // Captures the current first visible row so it can be restored after the adapter refresh.
        final int position = activity.listView.getFirstVisiblePosition();
        activity.listView.post(new SelectionRunnable(this, position));
        // The pre-draw listener cancels draws until that row is first visible again, then removes
        // itself.
        activity.listView.getViewTreeObserver().addOnPreDrawListener(new SelectionPreDrawListener(this, position));
    }

    static class SelectionRunnable implements Runnable
    {
        final ChattingSendMessageToXmpp sendTask;
        private final int position;

        SelectionRunnable(ChattingSendMessageToXmpp sendTask, int position)
        {
            this.sendTask= sendTask;
            this.position = position;
        }

        public void run()
        {
            sendTask.activity.listView.setSelection(position);
        }
    }

    static class SelectionPreDrawListener implements ViewTreeObserver.OnPreDrawListener
    {
        final ChattingSendMessageToXmpp sendTask;
        private final int position;

        SelectionPreDrawListener(ChattingSendMessageToXmpp sendTask, int position)
        {
            this.sendTask= sendTask;
            this.position = position;
        }

        public boolean onPreDraw()
        {
            if (sendTask.activity.listView.getFirstVisiblePosition() == position)
            {
                sendTask.activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }

            return false;
        }
    }
}
