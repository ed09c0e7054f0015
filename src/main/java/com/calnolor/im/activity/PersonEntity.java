/*
 * A serializable record of four public String fields with no behavior.
 */
package com.calnolor.im.activity;

import java.io.Serializable;

public class PersonEntity implements Serializable{
	
	public String name;
	public String mobile;
	public String department;
	public String title;

}
