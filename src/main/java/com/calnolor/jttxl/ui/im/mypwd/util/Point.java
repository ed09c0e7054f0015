/*
 * Mutable point with public float coordinates, down and up counters starting at zero, and static
 * mode values 0, 1 and 2.
 */
package com.calnolor.jttxl.ui.im.mypwd.util;

/** 
 * 点
 */
public class Point {
	public static int MODE_NONE=0;
	public static int MODE_DRAG=1;
	public static int MODE_ZOOM=2;
	public int downCount=0;
	public int upCount=0; 
	public float x;
	public float y;
	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
	public Point()
	{
		
	}
}
