/*
 * Plain holder of five public string fields, each starting as an empty string.
 */
package com.calnolor.video.luatojava;

public class Contact {

	public String name = "";
	public String mobile = "";
	public String type = "";
	public String date = "";
	public String read = "";
}
