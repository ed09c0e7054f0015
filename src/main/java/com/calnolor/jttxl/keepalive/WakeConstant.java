package com.calnolor.jttxl.keepalive;

public class WakeConstant {
	
	public WakeConstant() {}
	
}
