/*
 * Single-method callback contract; implementers decide what update does when called.
 */
package com.calnolor.jttxl.mail.model;

public interface IEmailUpdate {

	public void update();
	
}
