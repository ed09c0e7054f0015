package com.calnolor.im.service;

import com.calnolor.video.VenusActivity;

class IMChatService$1 implements Runnable { 
		@Override
		public void run() {
			VenusActivity.getInstance().nativesendeventstring(
					4098, "");
		}
	}
