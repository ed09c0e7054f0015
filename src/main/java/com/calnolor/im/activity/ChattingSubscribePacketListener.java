/*
 * Handles presence packets for friend requests. A subscribe request is answered with both a
 * subscribe and a subscribed presence to the sender, and a toast names the accepted sender; a
 * subscribed presence produces a toast saying the sender is now a friend. Other presence types are
 * ignored.
 */
package com.calnolor.im.activity;

import android.widget.Toast;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class ChattingSubscribePacketListener implements PacketListener
{
    final ChattingActivity activity;
    private final XMPPConnection connection;
    ChattingSubscribePacketListener(ChattingActivity activity, XMPPConnection connection)
    {
        this.activity= activity;
        this.connection = connection;
    }

    public void processPacket(Packet packet)
    {
        // Any packet that is not a Presence throws ClassCastException here.
        Presence presence = (Presence)packet;

        if(presence.getType() == org.jivesoftware.smack.packet.Presence.Type.subscribe)
        {
            // Subscribing back and then approving gives both sides a subscription.
            Presence sPresence = new Presence(org.jivesoftware.smack.packet.Presence.Type.subscribe);
            sPresence.setTo(packet.getFrom());
            connection.sendPacket(sPresence);
            Presence sPresence2 = new Presence(org.jivesoftware.smack.packet.Presence.Type.subscribed);
            sPresence2.setTo(packet.getFrom()); 
            connection.sendPacket(sPresence2);
            // Built before posting and final so the runnable can read it.
            final String message = (new StringBuilder("同意")).append(packet.getFrom()).append("请求加为好友!").toString();
            // processPacket runs on the packet reader thread; the toast is shown on the UI thread.
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else if(presence.getType() == org.jivesoftware.smack.packet.Presence.Type.subscribed)     
        {
            final String message = (new StringBuilder("已和")).append(packet.getFrom()).append("成为好友!").toString();
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
