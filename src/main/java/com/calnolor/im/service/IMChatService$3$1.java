package com.calnolor.im.service;

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.im.muc.MultiUserChatManager;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;

class IMChatService$3$1 implements InvitationListener { 
							IMChatService$3$1(
									IMChatService$3 muc) { 
								this.outer = muc;
							}


							@Override
							public void invitationReceived(
									Connection conn, String room,
									String inviter, String reason,
									String password,
									Message message) {
								MultiUserChatManager
										.joinRoom(
												conn,
												room,
												IMSQLiteTemplate
														.getCurrentMobile());

							}
							final IMChatService$3 outer; 
						}
