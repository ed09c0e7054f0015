package com.calnolor.im.muc;

import android.os.Bundle;

import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * 专用于对chat的监听
 */
public class MultiUserChatManager$ChatPacketListener implements PacketListener{

	@Override
	public void processPacket(Packet packet) {
		Message message = (Message)packet;  
        String fromName = message.getFrom();  
        if (message.getBody() != null) {  
               Date date;  
               DelayInformation inf = (DelayInformation) message  
                       .getExtension("x", "jabber:x:delay");  
               if (inf != null) {  
                   date = inf.getStamp();  
               } else {  
                   date = new Date();  
               }  
               android.os.Message msg = new android.os.Message();  
               Bundle bu = new Bundle();  
               bu.putString("from", fromName);
               bu.putString("body", message.getBody());  
               msg.setData(bu);  
           }  

	}

}
